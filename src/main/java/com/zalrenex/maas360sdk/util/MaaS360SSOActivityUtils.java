/*
 * Hooks activity lifecycle callbacks to enforce single sign-on and a rooted-device rule through
 * the SDK's shared singletons. On resume and on each user interaction, it first launches
 * BlankMaskingActivity if the SSO timer has expired and auto-enforcement is on. It then asks
 * MaaS360SDK to check SSO, under the same auto-enforce flag. The rooted-device override wipes app
 * data only when the enforcement flag, the policy and the device state all agree.
 */
package com.zalrenex.maas360sdk.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.dlpsdk.MaaS360DLPSDKActivityUtils;
import com.zalrenex.maas360.android.dlpsdk.MaaS360DLPSDKUtils;
import com.zalrenex.maas360.util.Maas360Logger;
import com.zalrenex.maas360sdk.core.BlankMaskingActivity;
import com.zalrenex.maas360sdk.core.MaaS360SDKContextWrapper;
import com.zalrenex.maas360sdk.exception.MaaS360SDKNotActivatedException;
import com.zalrenex.maas360sdk.external.MaaS360SDK;

public class MaaS360SSOActivityUtils extends MaaS360DLPSDKActivityUtils {

	private static final String TAG = MaaS360SSOActivityUtils.class
			.getSimpleName();

	public static final MaaS360SSOActivityUtils sharedInstance = new MaaS360SSOActivityUtils();

	@Override
	public void onCreate(Activity activity) {
		super.onCreate(activity);
	}

	@Override
	public void onResume(Activity activity) {
		super.onResume(activity);
		startMaskingActivity(activity);
		// Both helpers catch the not-activated exception and only log it, so an unactivated SDK
		// does not break the resume callback.
		checkForSSO();
	}

	@Override
	public void onUserInteraction(Activity activity) {
		// Runs the same mask-then-check sequence as onResume, so an expired timer is also acted on
		// at the next touch.
		startMaskingActivity(activity);
		checkForSSO();
	}

	private void checkForSSO() {
		try {
			if (MaaS360SDKContextWrapper.getSharedInstance(true)
					.getAutoEnforceInfo().shouldAutoEnforceSSO()) {
				MaaS360SDK.checkForSSO();
			}
		} catch (MaaS360SDKNotActivatedException sdkException) {
			Maas360Logger.e(TAG, sdkException);
		}
	}

	@Override
	protected void handleRootedDeviceRestriction(Context context) {
		try {
			boolean shouldApplyRootedDeviceRestriction = MaaS360SDKContextWrapper
					.getSharedInstance(false).getAutoEnforceInfo()
					.shouldAutoEnforceRootedDeviceRestriction();
			// If either object is missing, the method logs and returns without wiping, even when
			// enforcement is on.
			if (null == MaaS360SDK.getPolicy()
					|| null == MaaS360SDK.getDeviceSecurityInfo()) {
				Maas360Logger.e(TAG, "Policy/Security info is null.");
			} else {
				// All three checks must pass, so a rooted device is left alone unless both the
				// auto-enforce flag and the policy call for restriction.
				if (shouldApplyRootedDeviceRestriction
						&& MaaS360SDK.getPolicy().shouldRestrictRootedDevice()
						&& MaaS360SDK.getDeviceSecurityInfo().isDeviceRooted()) {
					Maas360Logger
							.i(TAG,
									"Device rooted and restriction is on. Applying rooted device restriction.");
					MaaS360DLPSDKUtils.wipeAppData(context);
				}
			}
		} catch (MaaS360SDKNotActivatedException e) {
			Maas360Logger.e(TAG, "SDK not activated");
		}
	}

	private static void startMaskingActivity(Activity activity) {
		try {
			// The && short-circuits, so the context wrapper is consulted, and can throw the
			// not-activated exception, only after the timer has expired.
			if (MaaS360SDK.hasSSOTimerExpired()
					&& MaaS360SDKContextWrapper.getSharedInstance(false)
							.getAutoEnforceInfo().shouldAutoEnforceSSO()) {
				Maas360Logger.d(TAG, "Starting masking activity");
				final Intent intent = new Intent(activity, BlankMaskingActivity.class);
				activity.startActivity(intent);
			}
		} catch (MaaS360SDKNotActivatedException e) {
			Maas360Logger.e(TAG, "SDK not activated");
		} catch (ActivityNotFoundException e) {
			Maas360Logger.w(TAG, "Masking activity not found");
		}
	}
}
