package android.sec.clipboard.data.list;

import android.content.Context;
import android.sec.clipboard.data.ClipboardData;

import com.zalrenex.maas360.util.Maas360Logger;

/**
 * An HTML fragment on the clipboard. Its plain text, given to the String constructor or SetText,
 * is kept in mValuePlainText. The constructor taking a Context only logs an error and keeps
 * nothing.
 */
public class ClipboardDataHTMLFragment extends ClipboardData {

	public static final String TAG = ClipboardDataHTMLFragment.class.getSimpleName();

	private String mValuePlainText;

	public ClipboardDataHTMLFragment(){
	}
	
	public ClipboardDataHTMLFragment(String plainText) {
		mValuePlainText = plainText;
	}
	
	public ClipboardDataHTMLFragment(Context context, String htmlText) {
		Maas360Logger.e(TAG,"This class is created for compile time only, should not be loaded during runtime");
	}
	
	/**
	 * Always reports success, though the fragment is not stored.
	 */
	public boolean SetHTMLFragment(CharSequence htmlFragment) {
        return true;
	}
	
	public boolean SetText(CharSequence text) {
		mValuePlainText = text == null ? null : text.toString();
		return true;
	}
	
    /**
     * Returns the plain text kept in mValuePlainText.
     */
    public String getText()
    {
    	return mValuePlainText;
    }
}
