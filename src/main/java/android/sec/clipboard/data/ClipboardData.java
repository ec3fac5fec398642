package android.sec.clipboard.data;

import com.zalrenex.maas360.util.Maas360Logger;

/**
 * Base of the clipboard data types; stores nothing. The constructor taking a format and GetText
 * only log an error, and GetText always returns null, so callers must handle a null text.
 */
public class ClipboardData {

	private static final String TAG = ClipboardData.class.getSimpleName();

	public ClipboardData(){
	}
	
	public ClipboardData(String format){
		Maas360Logger.e(TAG,"This class is created for compile time only, should not be loaded during runtime");
	}
	
	public CharSequence GetText(){
		Maas360Logger.e(TAG,"This class is created for compile time only, should not be loaded during runtime");
		return null;
	}
}
