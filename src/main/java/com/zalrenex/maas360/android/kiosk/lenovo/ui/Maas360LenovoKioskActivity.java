/*
 * Acts as the kiosk home screen. Each resume starts the user app named in policy, unless ten or
 * more home presses have been counted while admin bypass is on; in that case a passcode dialog is
 * flagged and shown in onPostResume. onNewIntent counts home presses, refreshes and applies policy
 * on a new-app broadcast, and otherwise reinitializes the SDK. A correct passcode disables kiosk
 * mode and starts a home intent. A wrong passcode or cancel relaunches the user app. Static fields
 * keep the press timing and the pending-prompt flag across instances.
 */
package com.zalrenex.maas360.android.kiosk.lenovo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalrenex.maas360.android.kiosk.lenovo.KioskPolicyValidations;
import com.zalrenex.maas360.android.kiosk.lenovo.MaaS360SDKPolicyAutoEnforceInfo;
import com.zalrenex.maas360.android.kiosk.lenovo.Maas360LenovoKioskApplication;
import com.zalrenex.maas360.android.kiosk.lenovo.R;
import com.zalrenex.maas360.android.kiosk.lenovo.dao.PolicyDao;
import com.zalrenex.maas360.util.Maas360Logger;
import com.zalrenex.maas360sdk.external.MaaS360SDK;

public class Maas360LenovoKioskActivity extends Activity implements android.view.View.OnClickListener {

	public static final int POLICY_UPDATED = 0;
	public static final String NEW_KIOSK_AUTO_LAUNCH_APP_AVAILABLE = "newKiskAutoLaunchAppAvailable";
	public static final String IS_IN_MAINTAINENCE = "isInMaintanenceMode";
	
	public static final String SHOULD_LISTEN_RESUME = "shouldListenResume";

	private static String TAG = Maas360LenovoKioskActivity.class.getSimpleName();
	/**
	 * Public and static; home presses are counted only while this is true.
	 */
	public static boolean shouldAllowAdminBypass = false;
	/**
	 * Read only by launchApp; while it is true, no app is launched.
	 */
	private static boolean isInMaintainenceMode = false;
	/**
	 * Set by onResume when the press threshold is reached and cleared by promptForPIN, so the
	 * dialog is built only after the activity has fully resumed.
	 */
	private static boolean isPendingDisableAdminMode = false;
	private Dialog dialog; 
	private EditText password;
	private Button submit;
	private Button cancel;
	
	/**
	 * Time of the last counted home press, compared against the 10-second window on the next
	 * press.
	 */
	private static long lastHomeEventTime = 0L;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kiosk_activity);
		// The SDK is initialized and policy fetched here, before the first onResume tries to
		// launch the user app.
		initializeSDK();
	}

	@Override
	public void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		
		if (intent != null) {
			if (shouldAllowAdminBypass && null != intent.getCategories() && intent.getCategories().contains(Intent.CATEGORY_HOME)) {
				
				// Home presses more than 10 seconds apart restart the count
				if(lastHomeEventTime+10000L < System.currentTimeMillis()) {
					Maas360LenovoKioskApplication.homePressCount = 0;
				}
				
				lastHomeEventTime = System.currentTimeMillis();
				
				// Example: presses at 0 s, 4 s and 9 s raise the count to 3; a press at 25 s is
				// outside the window, so the count resets and becomes 1.
				Maas360LenovoKioskApplication.homePressCount++;
			} else if("com.zalrenex.maas360.android.lenovo.kiosk.NEW_APP_AVAILABLE".equals(intent.getAction())) {
				((Maas360LenovoKioskApplication)getApplication()).fetchLatestPolicy();
				// Policy is applied after it is fetched, so launchApp reads the package for the
				// newly available app.
				KioskPolicyValidations.applyPolicy();
				launchApp();
			} else {
				// Any other intent, including home presses while bypass is off, re-runs SDK
				// initialization and the policy fetch.
				initializeSDK();
			}
		} else {
			initializeSDK();
		}
	}
	
	private void initializeSDK() {
		try {
			MaaS360SDK.initSDK(Maas360LenovoKioskApplication.getInstance(), "appKey", "licenseKey", Maas360LenovoKioskApplication.getInstance(), new MaaS360SDKPolicyAutoEnforceInfo());
			Maas360Logger.i(TAG, "Requested to initialize the SDK");
		} catch (Exception e) {
			Maas360Logger.e(TAG, "Exception while initializing SDK", e);
		}
		
		((Maas360LenovoKioskApplication)getApplication()).fetchLatestPolicy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Below ten presses the user app is brought back in front; at ten or more the app is not
		// launched and the prompt waits for onPostResume.
		if(Maas360LenovoKioskApplication.homePressCount < 10) {
			launchApp();
		} else {
			isPendingDisableAdminMode = true;
		}
		
		// A dialog left showing from an earlier resume is dismissed here, before onPostResume may
		// build a new one.
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		if(isPendingDisableAdminMode) {
			promptForPIN();
		}
	}
	
	@Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onBackPressed() {
		// Overridden so does not call super.onBackPressed();
	}

	private void promptForPIN() {
		// The flag and count are cleared before the dialog is shown, so whatever the outcome, ten
		// more presses are needed for the next prompt.
		isPendingDisableAdminMode = false;
		Maas360LenovoKioskApplication.homePressCount = 0;
		
		// A dialog that is already showing is kept rather than stacked with a second one.
		if(dialog == null || !dialog.isShowing()) {
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.kiosk_pin);
			dialog.setTitle("Admin Passcode");
			// Not cancelable, so back presses and outside touches do not close it; only the two
			// buttons do.
			dialog.setCancelable(false);
			password = (EditText) dialog.findViewById(R.id.kiosk_admin_password_passowrd);
			submit = (Button) dialog.findViewById(R.id.kiosk_admin_password_submit_button);
			cancel = (Button) dialog.findViewById(R.id.kiosk_admin_password_cancel_button);
			dialog.getWindow().setBackgroundDrawableResource(R.color.white);
			dialog.show();
			submit.setBackgroundColor(getResources().getColor(
					R.color.white));
			cancel.setBackgroundColor(getResources().getColor(
					R.color.white));
			// Both buttons route to this activity's onClick, which tells them apart by view id.
			submit.setOnClickListener(this);
			cancel.setOnClickListener(this);
		}
	}

	private void launchApp() {
		if(!isInMaintainenceMode){
			// The package is read from the policy store on each call; a missing key means nothing
			// is launched.
			final String packageToLaunch = PolicyDao.getInstance(getApplicationContext()).getAllPolicyValues().get("kioskUserAppPackageName");
			if(packageToLaunch != null) {
				try {
					final Intent launcher = getPackageManager().getLaunchIntentForPackage(packageToLaunch);
					if(launcher != null) {
						// getLaunchIntentForPackage returns null when the package has no
						// launchable activity, and that case is skipped silently.
						startActivity(launcher);
					}
				} catch (Exception e) {
					Maas360Logger.e(TAG, "Unable to get launcher application:" + packageToLaunch);
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.kiosk_admin_password_submit_button) {
			// If no passcode is stored, equals against null is false, so the kiosk stays locked.
			final String adminDefinedPasscode = PolicyDao.getInstance(getApplicationContext()).getAllPolicyValues().get("adminDefinedPasscode");
			final String usrEnteredPassword = password.getText().toString();
			// The field is cleared before the comparison result is used, so the next prompt starts
			// empty.
			password.setText("");
			if( usrEnteredPassword.equals(adminDefinedPasscode)) {
				Maas360Logger.i(TAG, "User entered Correct password, disabling Kiosk Mode");
				dialog.dismiss();
				KioskPolicyValidations.disableKioskMode();
				// After kiosk mode is disabled, a plain home intent lets the system pick a home
				// activity, and then this activity finishes.
				final Intent intent = new Intent();
			    intent.setAction(Intent.ACTION_MAIN);
			    intent.addCategory(Intent.CATEGORY_HOME);
			    startActivity(intent);
			    Maas360LenovoKioskApplication.homePressCount = 0;
				finish();
			} else {
				// A wrong passcode just returns to the user app; the press count was already reset
				// in promptForPIN.
				dialog.dismiss();
				launchApp();
			}
		} else {
			// Any other clicked view, which here is the cancel button, behaves like a wrong
			// passcode.
			dialog.dismiss();
			launchApp();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed here so its window does not outlive the activity.
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		
	}
}
