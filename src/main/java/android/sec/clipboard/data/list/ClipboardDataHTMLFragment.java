package android.sec.clipboard.data.list;

import android.content.Context;
import android.sec.clipboard.data.ClipboardData;

import com.zalrenex.maas360.util.Maas360Logger;

/**
 * Constructors and SetText only log an error and keep none of their arguments.
 */
public class ClipboardDataHTMLFragment extends ClipboardData {

	public static final String TAG = ClipboardDataHTMLFragment.class.getSimpleName();

	public ClipboardDataHTMLFragment(){
		Maas360Logger.e(TAG,"This class is created for compile time only, should not be loaded during runtime");
	}
	
	public ClipboardDataHTMLFragment(String plainText) {
		Maas360Logger.e(TAG,"This class is created for compile time only, should not be loaded during runtime");
	}
	
	public ClipboardDataHTMLFragment(Context context, String htmlText) {
		Maas360Logger.e(TAG,"This class is created for compile time only, should not be loaded during runtime");
	}
	
	/**
	 * Always reports success, though the fragment is not stored.
	 */
	public boolean SetHTMLFragment(CharSequence paramCharSequence) {
        return true;
	}
	
	public boolean SetText(CharSequence paramCharSequence) {
		Maas360Logger.e(TAG,"This class is created for compile time only, should not be loaded during runtime");
		return false;
	}
	
    /**
     * Always returns an empty string, whatever was passed to a constructor or setter.
     */
    public String getText()
    {
    	return "";
    }
}
