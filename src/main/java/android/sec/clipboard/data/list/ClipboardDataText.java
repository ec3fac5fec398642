package android.sec.clipboard.data.list;

import android.content.Context;
import android.sec.clipboard.data.ClipboardData;

import com.zalrenex.maas360.util.Maas360Logger;

/**
 * No member keeps text. The constructors and SetText only log an error, and SetText always returns
 * false.
 */
public class ClipboardDataText extends ClipboardData {

	public static final String TAG = ClipboardDataText.class.getSimpleName();

	public ClipboardDataText(){
		Maas360Logger.e(TAG,"This class is created for compile time only, should not be loaded during runtime");
	}
	
	public ClipboardDataText(String plainText) {
		Maas360Logger.e(TAG,"This class is created for compile time only, should not be loaded during runtime");
	}
	
	public ClipboardDataText(Context context, String htmlText) {
		Maas360Logger.e(TAG,"This class is created for compile time only, should not be loaded during runtime");
	}

	public boolean SetText(CharSequence paramCharSequence) {
		Maas360Logger.e(TAG,"This class is created for compile time only, should not be loaded during runtime");
		return false;
	}
	
	@Override
	public CharSequence GetText() {
		// Uses the base behaviour, which logs an error and returns null.
		return super.GetText();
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
