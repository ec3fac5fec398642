/*
 * Wraps a real ClipboardManager and hides copied text while copy-paste restriction is in force. On
 * set, the real text goes to the store in MaaS360ClipboardUtils and the delegate receives only the
 * localized blocked message with the original label and MIME type. On get, a delegate clip holding
 * that message is swapped back for the stored text. The restriction checker and the shared
 * instance are static and set from outside.
 */
package com.zalrenex.maas360.copyblocker;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.ServiceManager.ServiceNotFoundException;

public class CustomClipboardManager extends ClipboardManager {

    public static String MAAS_360_MIME_TYPE_IDENTIFIER = "maas360:content:clipboard:";
    /**
     * Only the three-argument constructor sets this. Both clipboard methods call through it, so an
     * instance built without a delegate cannot be used.
     */
    private ClipboardManager delegatingClipboard = null; 
    private static CustomClipboardManager instance;
    private Context mContext = null;
    private static ICopypasteRestrictChecker copyPasteRestrictChecker;
    
    private CustomClipboardManager(Context context, Handler handler) throws ServiceNotFoundException {
        super(context, handler);
        // Kept for the MaaS360ClipboardUtils calls, which use it for the content resolver.
        mContext = context;
    }
    
    public static void setCopyPasteRestrictChecker(ICopypasteRestrictChecker checker){
        copyPasteRestrictChecker = checker;
        // Passes the same checker on, so both clipboard wrappers follow one restriction source.
        SamsungClipboardManager.setCopyPasteRestrictChecker(checker);
    }

    public CustomClipboardManager(Context context, Handler handler, ClipboardManager delegate) throws ServiceNotFoundException {
        this(context, handler);
        delegatingClipboard = delegate;
    }
    
    public static CustomClipboardManager getInstance(){
        // Null until setInstance has been called.
        return instance;
    }
    
    public static void setInstance(CustomClipboardManager clipboardManager){
    	instance = clipboardManager;
    }
    
    @Override public void setPrimaryClip(ClipData clip) {
        // A missing checker counts as restricted, so blocking is the default until a checker is
        // installed.
        if (copyPasteRestrictChecker == null || copyPasteRestrictChecker.isDataProtectionRestrictCopyPaste()) {
            // Only the first item is read, and its text is kept. A null text is stored as an empty
            // string.
            String clipText = clip.getItemAt(0).getText() == null ? "" : clip.getItemAt(0).getText().toString();
            MaaS360ClipboardUtils.updateClipDataInMaaS(mContext, clipText);
            String blockedText = MaaS360ClipboardUtils.getClipboardBlockedText(mContext);
            ClipData.Item item = new ClipData.Item(blockedText);
            ClipData customClip = new ClipData(clip.getDescription().getLabel(), new String[] {
            				clip.getDescription().getMimeType(0)
            		}, item);
            delegatingClipboard.setPrimaryClip(customClip);
        } else {
            delegatingClipboard.setPrimaryClip(clip);
        }
    }

    @Override public ClipData getPrimaryClip() {
        ClipData clipData;
        
        if (copyPasteRestrictChecker == null || copyPasteRestrictChecker.isDataProtectionRestrictCopyPaste()) {
            ClipData clip = delegatingClipboard.getPrimaryClip();
            if(clip == null){
                clipData = null;
            }else{
                // A null first item gives "", which never equals the blocked message, so the
                // delegate's clip is returned unchanged.
                CharSequence clipText = clip.getItemAt(0) == null ? "" : clip.getItemAt(0).getText();
                String blockedText = MaaS360ClipboardUtils.getClipboardBlockedText(mContext);
                
                // The match uses the current locale's message. If the language changed between
                // copy and paste, the message differs and the placeholder text is returned as it
                // is.
                if (blockedText.equals(clipText)) {
                    clipText = MaaS360ClipboardUtils.getClipDataFromMaaS(mContext);
                    ClipData.Item item = new ClipData.Item(clipText);
                    clipData = new ClipData(clip.getDescription().getLabel(), new String[] {
                    		clip.getDescription().getMimeType(0)
                    }, item);
                }else{
                    clipData = clip;
                }
            }
        } else {
            clipData = delegatingClipboard.getPrimaryClip();
        }
        return clipData;
    }
}
