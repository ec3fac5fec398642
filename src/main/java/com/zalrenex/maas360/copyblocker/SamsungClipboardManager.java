/*
 * Wraps a Samsung ClipboardExManager so that, while copy-paste restriction applies, copied text is
 * stored through MaaS360ClipboardUtils and the shared clipboard only receives a blocked-text
 * placeholder. On paste, a clip matching that placeholder is swapped back for the stored text. A
 * static checker decides on each call, and the restriction is treated as on while no checker is
 * set.
 */
package com.zalrenex.maas360.copyblocker;

import android.content.Context;
import android.os.Handler;
import android.sec.clipboard.ClipboardExManager;
import android.sec.clipboard.data.ClipboardData;
import android.sec.clipboard.data.list.ClipboardDataHTMLFragment;
import android.sec.clipboard.data.list.ClipboardDataText;

import com.zalrenex.maas360.util.Maas360Logger;

import java.lang.reflect.Field;

/**
 * Intercepts copy and paste operations and delegates the calls for Copy, Paste to a wrapped
 * {@link ClipboardExManager}.
 */
public class SamsungClipboardManager extends ClipboardExManager {

    private final static String TAG = "SamsungClipboardManager";
    private static SamsungClipboardManager instance;
    private ClipboardExManager delegatingClipboardManager = null;
    private static ICopypasteRestrictChecker copyPasteRestrictChecker;

    private Context mContext = null;

    /**
     * Only the three-argument constructor calls this, and it then sets the delegate that setData
     * and getData forward to.
     */
    private SamsungClipboardManager(Context ctx, Handler handler) {
        super(ctx, handler);
        this.mContext = ctx;
    }
    public SamsungClipboardManager(Context ctx, Handler handler, ClipboardExManager clipboardExManager) {
        this(ctx, handler);
        delegatingClipboardManager = clipboardExManager;
    }

    public static SamsungClipboardManager getInstance() {
        return instance;
    }

    public static void setInstance(SamsungClipboardManager instance) {
        SamsungClipboardManager.instance = instance;
    }

    /**
     * Static, so one checker governs every instance.
     */
    public static void setCopyPasteRestrictChecker(ICopypasteRestrictChecker copyblockerRestrictChecker) {
        SamsungClipboardManager.copyPasteRestrictChecker = copyblockerRestrictChecker; 
    }

    @Override
    public boolean setData(Context context, ClipboardData clipboardData) {
    	// A null checker counts as restricted, so copies are blocked until a checker is installed.
    	if(copyPasteRestrictChecker==null || copyPasteRestrictChecker.isDataProtectionRestrictCopyPaste()){
    		
    		// Stays empty for clip types other than plain text and HTML fragments, so only an
    		// empty string is stored for them.
    		CharSequence copiedData = "";
    		
    		if(clipboardData instanceof ClipboardDataText)
    			copiedData = ((ClipboardDataText)clipboardData).GetText();
    		else if(clipboardData instanceof ClipboardDataHTMLFragment)
    			copiedData = ((ClipboardDataHTMLFragment)clipboardData).getText();
    		
    		// A null text is stored as an empty string.
    		String data = copiedData == null ? "" : copiedData.toString();
    		MaaS360ClipboardUtils.updateClipDataInMaaS(mContext, data);	
    		
    		// The real text has already been kept aside, and only the placeholder reaches the
    		// delegate; getData later recognizes it by exact string equality.
    		String blockedText = MaaS360ClipboardUtils.getClipboardBlockedText(mContext);
    		ClipboardDataText clipboardDataText = new ClipboardDataText();
    		clipboardDataText.SetText(blockedText);
    		delegatingClipboardManager.setData(context.getApplicationContext(), clipboardDataText);
    	}
    	else{
    		delegatingClipboardManager.setData(context, clipboardData);
    	}
    	
        
        // Returns true on both paths, whatever the delegate did.
        return true;
    }

 
    @Override
    public ClipboardData getData(Context context, int index) {
    	try{
	    	ClipboardData clipboardData = null;
	    	if(copyPasteRestrictChecker==null || copyPasteRestrictChecker.isDataProtectionRestrictCopyPaste()){
	    		clipboardData = delegatingClipboardManager.getData(context.getApplicationContext(), index);
	    		
	    		// An empty clipboard slot passes straight through as null.
	    		if(clipboardData == null) {
	    			return null;
	    		}
	    		
	    		if(clipboardData instanceof ClipboardDataText) {
		            // Only text equal to the placeholder is replaced; text that differs from it is
		            // returned unchanged.
		            if(MaaS360ClipboardUtils.getClipboardBlockedText(mContext).equals(((ClipboardDataText)clipboardData).GetText())) {
		            	String data = MaaS360ClipboardUtils.getClipDataFromMaaS(mContext);
		                ((ClipboardDataText)clipboardData).SetText(data);
		            }
	    		} else if(clipboardData instanceof ClipboardDataHTMLFragment) {
	    			// The fragment's plain text is read and rewritten through its private field
	    			// mValuePlainText by reflection; if that field is absent, the exception is
	    			// caught below and null is returned.
	    			Field plainTextField = clipboardData.getClass().getDeclaredField("mValuePlainText");
	    			plainTextField.setAccessible(true);
	    			String dataOnPrimaryClip =(String) plainTextField.get(clipboardData);  
		            if(MaaS360ClipboardUtils.getClipboardBlockedText(mContext).equals(dataOnPrimaryClip)) {
		            	String data = MaaS360ClipboardUtils.getClipDataFromMaaS(mContext);
		                plainTextField.set(clipboardData, data);
		            }
	    		} else {
	    			// Other clip types are replaced by the text stored in MaaS360
	    			String data = MaaS360ClipboardUtils.getClipDataFromMaaS(mContext);
	                ClipboardDataText dataText = new ClipboardDataText();
	                dataText.SetText(data);
	                clipboardData = dataText;
	    		}
	    	}
	    	else{
	    		clipboardData = delegatingClipboardManager.getData(context.getApplicationContext(), index);
	    	}
	    	
	        return clipboardData;
    	}catch(Exception e)
    	{
    		// Any exception is logged and the method returns null rather than a partial clip.
    		Maas360Logger.e(TAG, "Could not set paste data to clipboard: ",e);
    	}
        return null;
    }    
    
}
