/*
 * Stand-in for the device maker's extended clipboard service ("clipboardEx"): keeps the latest clip
 * set on it and hands it back. The text calls of android.text.ClipboardManager go through
 * setData and getData, so a subclass that overrides those sees them too.
 */
package android.sec.clipboard;

import android.content.Context;
import android.os.Handler;
import android.sec.clipboard.data.ClipboardData;
import android.sec.clipboard.data.list.ClipboardDataHTMLFragment;
import android.sec.clipboard.data.list.ClipboardDataText;

public class ClipboardExManager extends android.text.ClipboardManager {

    private final Context mContext;
    private ClipboardData mClipboardData;

    public ClipboardExManager(Context context, Handler handler) {
        mContext = context;
    }

    /**
     * Keeps clipboardData as the clip, in place of the one before.
     *
     * @return true
     */
    public synchronized boolean setData(Context context, ClipboardData clipboardData) {
        mClipboardData = clipboardData;
        return true;
    }

    /**
     * @param index which clip to get; the stand-in keeps only the latest, which it returns for
     * any index
     * @return a copy of the latest clip, as a device's service hands out the clip by value, so
     * that a caller changing it leaves the kept clip as it is; null when none was set
     */
    public synchronized ClipboardData getData(Context context, int index) {
        if (mClipboardData instanceof ClipboardDataText) {
            ClipboardDataText copy = new ClipboardDataText();
            copy.SetText(mClipboardData.GetText());
            return copy;
        }
        if (mClipboardData instanceof ClipboardDataHTMLFragment) {
            return new ClipboardDataHTMLFragment(((ClipboardDataHTMLFragment) mClipboardData).getText());
        }
        return mClipboardData;
    }

    @Override
    public CharSequence getText() {
        ClipboardData clipboardData = getData(mContext, 0);
        return clipboardData == null ? null : clipboardData.GetText();
    }

    @Override
    public void setText(CharSequence text) {
        ClipboardDataText clipboardDataText = new ClipboardDataText();
        clipboardDataText.SetText(text);
        setData(mContext, clipboardDataText);
    }

    @Override
    public boolean hasText() {
        return getText() != null;
    }
}
