/*
 * Turns MaaS360 SDK callbacks into actions on the wrapped app's shared application object:
 * retrying or failing activation, blocking or re-evaluating the UI, wiping app data, and showing
 * Enterprise Gateway toasts and dialogs. Activation failures that look temporary post a Runnable
 * to a main-thread Handler after a delay, and that Runnable starts a new activator task on the
 * application's activation executor. A later activation success cancels any pending retry. Policy,
 * security info and selective wipe changes all pass through one helper that either shows the
 * blocking UI or broadcasts a re-evaluation request. Most other callbacks only log their payload,
 * serialized to JSON with Gson at debug level.
 */
package com.zalrenex.maas360sdk.appwrap;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zalrenex.maas360.android.dlpsdk.MaaS360DLPSDKUtils;
import com.zalrenex.maas360.android.dlpsdk.eg.EnterpriseGatewayServiceState;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360AppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceIdentityAttributes;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SelectiveWipeStatus;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserInfo;
import com.zalrenex.maas360.android.ipc.util.AuthenticationStatus;
import com.zalrenex.maas360.android.ipc.util.DeactivationReason;
import com.zalrenex.maas360.android.ipc.util.SelectiveWipeReasons;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;
import com.zalrenex.maas360.util.Maas360Logger;
import com.zalrenex.maas360sdk.appwrap.activities.MaaS360AppWrapActivityUtils;
import com.zalrenex.maas360sdk.core.MaaS360SDKContextWrapper;
import com.zalrenex.maas360sdk.external.IMaaS360SDKListener;
import com.zalrenex.maas360sdk.external.MaaS360SDK;
import com.google.gson.Gson;

public class MaaS360AppWrapSDKListener implements IMaaS360SDKListener {

	private static final String loggerName = MaaS360AppWrapSDKListener.class
			.getSimpleName();

	/**
	 * Bound to the main looper, so retries run on the UI thread and can be cancelled with
	 * removeCallbacks from any callback here.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * One Runnable instance is reused on purpose, because removeCallbacks matches by object
	 * identity and a fresh instance per failure could not be cancelled.
	 */
	private final RetryMaaSConnection retryMaaSConnection = new RetryMaaSConnection();

	/**
	 * Called when SDK activation fails
	 */
	@Override
	public void onActivationFailed(AuthenticationStatus authenticationStatus,
			String errorMessage) {
		String failureReason = "";
		switch (authenticationStatus) {
		case MAAS_CONTAINER_BLOCKED:
			failureReason = "MaaS app container blocked";
			break;
		case MAAS_NOT_INSTALLED:
			failureReason = "MaaS not installed";
			break;
		case MAAS_NOT_INITIALIZED:
			failureReason = "MaaS app not yet initialized";
			break;
		case MAAS_NOT_ENROLLED:
			failureReason = "MaaS not enrolled";
			break;
		case UNABLE_TO_CONNECT_MAAS:
			failureReason = "Remote Connection to MaaS failed";
			break;
		case INVALID_SDK_VERSION:
			failureReason = "SDK version is invalid";
			break;
		case AUTHENTICATION_FAILED:
			failureReason = "Auth failed";
			break;
		case AUTHENTICATION_SUCCESSFUL:
		case AUTHENTICATION_SUCCESSFUL_KEY_EXCHANGE_NEEDED:
			return;
		// Statuses not listed here leave failureReason empty and fall through to the
		// permanent-failure branch below.
		default:

		}
		// Only these two statuses are treated as temporary; for example MAAS_NOT_ENROLLED skips
		// the retry and blocks the app at once.
		if (authenticationStatus.equals(AuthenticationStatus.MAAS_NOT_INITIALIZED)
				|| authenticationStatus.equals(AuthenticationStatus.UNABLE_TO_CONNECT_MAAS)) {
			// Now retry - after 2 seconds
			Maas360Logger.i(loggerName,
					"MaaS360 SDK Activation failed; Reason :" + failureReason + " Retrying in 2s...");
			// Removing before posting keeps at most one retry pending, so three failures within 2
			// seconds still produce a single retry 2000 ms after the last one.
			mHandler.removeCallbacks(retryMaaSConnection);
			mHandler.postDelayed(retryMaaSConnection, 2000L);
		} else {
			Maas360Logger.i(loggerName,
					"MaaS360 SDK Activation failed; Reason :" + failureReason);
			// Permanent failure: the activation is marked failed, the blocking UI is forced with
			// true, and app data is wiped.
			MaaS360AppWrapApplication.sharedInstance.markSDKActivationFailed();
			MaaS360AppWrapApplication.sharedInstance
					.showBlockingUIIfNecessary(true);
			// Wiping app temp data
			MaaS360DLPSDKUtils
					.wipeAppData(MaaS360AppWrapApplication.sharedInstance);
		}
	}

	/**
	 * Called when SDK activation is successful
	 */
	@Override
	public void onActivationSuccess() {
		Maas360Logger.i(loggerName, "MaaS360 SDK Activated successfully");

		// Cancels a pending retry so it cannot launch another activation after this success.
		mHandler.removeCallbacks(retryMaaSConnection);

		MaaS360AppWrapActivityUtils.sharedInstance
				.promptForEnterpriseGatewayConnection(true);

		// The SSO check runs only while the app is in the foreground.
		if (MaaS360AppUtils.isAppInForeground(MaaS360AppWrapApplication
				.getApplication())) {
			MaaS360SDK.checkForSSO();
		}
	}

	/**
	 * Called whenever there is a change in device's context
	 */
	@Override
	public void onContextChange(MaaS360Context deviceContext) {
		Maas360Logger.i(loggerName, "Context changed");

		if (deviceContext != null) {

			// The JSON dump goes to the debug log only; nothing else reads it.
			Gson gson = new Gson();
			String deviceContextJSON = gson.toJson(deviceContext);
			Maas360Logger.d(loggerName, "Context: " + deviceContextJSON);
		} else {
			Maas360Logger.i(loggerName, "Device context is null");
		}
	}

	/**
	 * Called whenever there is a change in device's security info
	 */
	@Override
	public void onDeviceSecurityInfoChange(MaaS360DeviceSecurityInfo info) {
		Maas360Logger.i(loggerName, "Device security info changed");
		if (info != null) {

			Gson gson = new Gson();
			String deviceSecurityInfoJSON = gson.toJson(info);
			Maas360Logger.d(loggerName, "SecurityInfo: " + deviceSecurityInfoJSON);
		} else {
			Maas360Logger.i(loggerName, "Device security info is null");
		}

		// Security info changes can change whether the app must be blocked, so the UI is evaluated
		// even when info is null.
		blockOrUnblockUI();
	}

	/**
	 * Called whenever there is a change in policy
	 */
	@Override
	public void onPolicyChange(MaaS360Policy policy) {
		Maas360Logger.i(loggerName, "Policy changed");
		if (policy != null) {
			Maas360Logger.i(loggerName, "Policy changed to: " + policy.getName()
					+ " version: " + policy.getVersion());
		} else {
			Maas360Logger.i(loggerName, "Policy is null");
		}

		blockOrUnblockUI();
	}

	/**
	 * Called when selective wipe status changes
	 */
	@Override
	public void onSelectiveWipeStatusChange(
			MaaS360SelectiveWipeStatus selectiveWipeStatus) {
		// The UI is re-evaluated before the wipe decision and even when the status is null.
		blockOrUnblockUI();

		// Wiping app data if Selective Wipe has been enforced for the App.
		if (selectiveWipeStatus == null) {
			Maas360Logger.i(loggerName, "Selective wipe status null");
		} else if (selectiveWipeStatus.isSelectiveWipeEnforced()) {
			Maas360Logger.i(loggerName, "Selective wipe enforced");
			MaaS360DLPSDKUtils
					.wipeAppData(MaaS360AppWrapApplication.sharedInstance);
		} else {
			// A status that is neither null nor enforced is only logged; no data is wiped.
			Maas360Logger.i(loggerName, "Selective wiped not revoked");
		}
	}

	/**
	 * Asks the application whether blocking is needed, passing false rather than forcing it. When
	 * the app is not blocked, it broadcasts the reEvaluate action so receivers of that action can
	 * check again.
	 */
	private void blockOrUnblockUI() {
		boolean isUIBlocked = MaaS360AppWrapApplication.sharedInstance
				.showBlockingUIIfNecessary(false);

		if (!isUIBlocked) {
			Intent intent = new Intent(
					"com.zalrenex.maas360.android.wrapper.MaaS360BlockingActivity.reEvaluate");
			MaaS360AppWrapApplication.sharedInstance.sendBroadcast(intent);
		}
	}

	/**
	 * Called whenever there is a change in user information
	 */
	@Override
	public void onUserInfoChange(MaaS360UserInfo userInfo) {
		Maas360Logger.i(loggerName, "User info changed");
	}

	@Override
	public void onMaaSDeactivated(DeactivationReason reason) {
		// Expects a non-null reason, since toString is called on it. Unlike a permanent activation
		// failure, this path does not mark activation failed; it only forces the blocking UI and
		// wipes app data.
		Maas360Logger.i(loggerName, "MaaS Deactivated : Reason - " + reason.toString());
		MaaS360AppWrapApplication.sharedInstance.showBlockingUIIfNecessary(true);
		// Wiping app temp data
		MaaS360DLPSDKUtils.wipeAppData(MaaS360AppWrapApplication.sharedInstance);
	}

	/**
	 * Invoked whenever the state of Enterprise gateway changes.
	 */
	@Override
	public void onEnterpriseGatewayStateUpdated(
			EnterpriseGatewayServiceState newState) {
		Maas360Logger.i(loggerName, "Enterprise gateway state updated - "
				+ newState.name());
		// Any exception, including one from the policy lookup, is logged and swallowed, so the
		// progress hide below still runs.
		try {
			MaaS360Policy policy = MaaS360SDKContextWrapper.getSharedInstance(
					true).getPolicy();
			// Toasts and dialogs appear only when the policy enables EG. STATE_CONNECTED only
			// shows a toast, while the disconnected and failure states also open the gateway
			// dialog.
			if (policy.isEGEnabled()) {
				// States not listed in this switch show nothing.
				switch (newState) {
				case STATE_CONNECTED:
					Toast.makeText(
							MaaS360AppWrapApplication.sharedInstance,
							"Connected to Enterprise Gateway",
							Toast.LENGTH_SHORT).show();
					break;
				case STATE_DISCONNECTED:
					Toast.makeText(
							MaaS360AppWrapApplication.sharedInstance,
							"Disconnected from Enterprise Gateway",
							Toast.LENGTH_SHORT).show();
					MaaS360AppWrapApplication.sharedInstance
							.showEnterpriseGatewayDialog(true);
					break;
				case STATE_FAILED_AUTH:
					Toast.makeText(
							MaaS360AppWrapApplication.sharedInstance,
							"Authentication failed for Enterprise Gateway",
							Toast.LENGTH_SHORT).show();
					MaaS360AppWrapApplication.sharedInstance
							.showEnterpriseGatewayDialog(true);
					break;
				case STATE_FAILED_BLOCKED:
					Toast.makeText(MaaS360AppWrapApplication.sharedInstance,
							"Blocked from Enterprise Gateway",
							Toast.LENGTH_SHORT).show();
					MaaS360AppWrapApplication.sharedInstance
							.showEnterpriseGatewayDialog(true);
					break;
				case STATE_FAILED_NO_CONNECTION:
					Toast.makeText(
							MaaS360AppWrapApplication.sharedInstance,
							"Unable to connect to Enterprise Gateway",
							Toast.LENGTH_SHORT).show();
					MaaS360AppWrapApplication.sharedInstance
							.showEnterpriseGatewayDialog(true);
					break;
				case STATE_REQUEST_TIMED_OUT:
					Toast.makeText(MaaS360AppWrapApplication.sharedInstance,
							"Request timed out for Enterprise Gateway",
							Toast.LENGTH_SHORT).show();
					MaaS360AppWrapApplication.sharedInstance
							.showEnterpriseGatewayDialog(true);
					break;
				}
			} else {
				Maas360Logger.i(loggerName, "EG is disabled in policy");
			}
		} catch (Exception e) {
			Maas360Logger.e(loggerName, e);
		}
		// Sits outside the try block, so the connecting progress is hidden in every case: EG
		// enabled, EG disabled, or lookup failed.
		MaaS360AppWrapApplication.getSharedInstance().hideGatewayConnectingProgress();
	}

	@Override
	public void onDeviceIdentityAttributesChange(
			MaaS360DeviceIdentityAttributes deviceIdentityAttributes) {
		Maas360Logger.i(loggerName, "Device identity attributes changed");
		if (deviceIdentityAttributes != null) {

			Gson gson = new Gson();
			String deviceIdentityAttributesJSON = gson
					.toJson(deviceIdentityAttributes);
			Maas360Logger.d(loggerName, "Device Identity Attributes: "
					+ deviceIdentityAttributesJSON);
		} else {
			Maas360Logger.i(loggerName,
					"Device Identity Attributes is null");
		}
	}

	/**
	 * App config updates are ignored.
	 */
	@Override
	public void onAppConfigUpdate(MaaS360AppConfig appConfig) {
	}

	/**
	 * Each run builds a new activator task and submits it to the application's activation
	 * executor, rather than reusing an earlier task.
	 */
	private class RetryMaaSConnection implements Runnable {
		@Override
		public void run() {
			Maas360Logger.i(loggerName, "Retrying SDK activation");
			new MaaS360AppWrapSDKActivatorTask().executeOnExecutor(
					MaaS360AppWrapApplication.sharedInstance.mActivationExecutor, (Void) null);
		}
	}

	/**
	 * Container lock updates are ignored.
	 */
	@Override
	public void onContainerLockUpdate(boolean isLocked) {

	}

	@Override
	public void onSelectiveWipeApplied(SelectiveWipeReasons reason) {
		// Only logged here; the data wipe for an enforced selective wipe happens in
		// onSelectiveWipeStatusChange.
		Maas360Logger.i(loggerName, "Selective wipe applied. Reason : " + reason.toString());
	}

}
