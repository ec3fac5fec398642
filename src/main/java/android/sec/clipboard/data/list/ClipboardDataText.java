package android.sec.clipboard.data.list;

import android.content.Context;
import android.sec.clipboard.data.ClipboardData;

import com.zalrenex.maas360.util.Maas360Logger;

/**
 * Plain text on the clipboard: keeps the text given to the String constructor or SetText. The
 * constructor taking a Context only logs an error and keeps nothing.
 */
public class ClipboardDataText extends ClipboardData {

	public static final String TAG = ClipboardDataText.class.getSimpleName();

	private CharSequence mValue;

	public ClipboardDataText(){
	}
	
	public ClipboardDataText(String plainText) {
		mValue = plainText;
	}
	
	public ClipboardDataText(Context context, String htmlText) {
		Maas360Logger.e(TAG,"This class is created for compile time only, should not be loaded during runtime");
	}

	public boolean SetText(CharSequence text) {
		mValue = text;
		return true;
	}
	
	@Override
	public CharSequence GetText() {
		return mValue;
	}
	
	/**
	 * Always returns null, so callers must not dereference the result.
	 */
	public static ClipboardDataText getInstance()
	{
		Maas360Logger.e(TAG,"This class is created for compile time only, should not be loaded during runtime");
		return null;
	}
}
