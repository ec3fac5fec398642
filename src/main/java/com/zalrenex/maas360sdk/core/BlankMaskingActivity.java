/*
 * Full-screen blank white activity that covers the app while single sign-on may be needed. On
 * resume and on each user interaction, it finishes unless the SDK reports an expired SSO timer
 * with auto-enforcement on, in which case it starts the SDK's SSO check. A local SSO-complete
 * broadcast also finishes it. The receiver is registered in onCreate and removed in onDestroy.
 */
package com.zalrenex.maas360sdk.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.zalrenex.maas360.util.Maas360Logger;
import com.zalrenex.maas360sdk.exception.MaaS360SDKNotActivatedException;
import com.zalrenex.maas360sdk.external.MaaS360SDK;

public class BlankMaskingActivity extends Activity {

	private static final String TAG = BlankMaskingActivity.class.getSimpleName();
	public static final String FINISH_MASKING_ACTIVITY = "FINISH_MASKING_ACTIVITY";
	public static final String SSO_CHECK_COMPLETE_ACTION = "SSO_CHECK_COMPLETE";
	private IntentFilter filter = new IntentFilter();

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		LinearLayout parentLayout = new LinearLayout(this.getApplicationContext());
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		parentLayout.setLayoutParams(params);
		parentLayout.setBackgroundColor(Color.WHITE);
		setContentView(parentLayout);
		// Only the SSO-complete action is added. Because the local broadcast manager is used, only
		// broadcasts sent inside this app reach the receiver.
		filter.addAction(SSO_CHECK_COMPLETE_ACTION);
		
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
		
		// Zero for both animations shows the mask with no transition.
		this.overridePendingTransition(0, 0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		checkForSSO();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate so the receiver does not outlive the activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Each touch re-runs the check, so the mask closes as soon as SSO is no longer required.
		checkForSSO();
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (!TextUtils.isEmpty(intent.getAction())) {
					// A null intent or an empty action is ignored, and the action match ignores
					// case.
					if (intent.getAction().equalsIgnoreCase(SSO_CHECK_COMPLETE_ACTION)) {
						Maas360Logger.d(TAG, "Receiver : finishing masking activity");
						BlankMaskingActivity.this.finish();
					}
				}
			}
		}
	};

	private void checkForSSO() {
		try {
			// Both must hold to keep the mask up. If either is false, the mask finishes at once.
			if (MaaS360SDK.hasSSOTimerExpired() && MaaS360SDKContextWrapper.getSharedInstance(false)
					.getAutoEnforceInfo().shouldAutoEnforceSSO()) {
				
				Maas360Logger.d(TAG, "Checking for SSO.");
				MaaS360SDK.checkForSSO();
			} else {
				
				Maas360Logger.d(TAG, "Timer has not expired, finish.");
				this.finish();
			}
		} catch (MaaS360SDKNotActivatedException e) {
			Maas360Logger.e(TAG, "SDK not activated");
			this.finish();
		}
	}
}
