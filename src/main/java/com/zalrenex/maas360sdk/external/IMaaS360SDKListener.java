package com.zalrenex.maas360sdk.external;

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

/**
 * Implemented by the app and handed to MaaS360SDK.initSDK. The same instance receives the
 * activation result and then every later change. Only one of onPolicyChange and onAppConfigUpdate
 * fires, chosen by sdkAutoEnforcePolicy.
 */
public interface IMaaS360SDKListener {

	/**
	 * Success result callback for {@link MaaS360SDK#initSDK}.
	 * 
	 */
	public void onActivationSuccess();

	/**
	 * Failure result callback for {@link MaaS360SDK#initSDK}.
	 * The caller of {@link MaaS360SDK#initSDK} should not use
	 * any other APIs till activation succeeds
	 * 
	 * @param status
	 * @param message explaining the reason code.
	 */
	public void onActivationFailed(AuthenticationStatus status, String message);

	/**
	 * Callback for the app when policy related to the app has changed 
	 * on MaaS360. Note: only one will be called(onAppConfigUpdate or onPolicyChange)
	 * based on {@link IMaaS360SDKPolicyAutoEnforceInfo#sdkAutoEnforcePolicy()}
	 * 
	 * @param policy enforced by MaaS360 for the device
	 */
	public void onPolicyChange(MaaS360Policy policy);

	/**
	 * Callback for the app when selective wipe status related to the app has changed 
	 * on MaaS360. Note: {@link IMaaS360SDKPolicyAutoEnforceInfo#sdkWillImplementSelectiveWipe()}
	 * must be called before calling this to get the updates
	 * 
	 * @param selectiveWipeStatus
	 */
	void onSelectiveWipeStatusChange(MaaS360SelectiveWipeStatus selectiveWipeStatus);
	
	
	/**
	* Callback for the app when security info related to the app has changed 
	*
	*@param securityInfo
	*/ 
	void onDeviceSecurityInfoChange(MaaS360DeviceSecurityInfo securityInfo);
	
	/**
	 * Callback for the app when {@link MaaS360Context#getContainerFlags()} 
	 * has changed and App should be locked. Any API should return error code like 
	 * MaaS360SDKNotActivatedException, till {@link IMaaS360SDKListener#onContainerLockUpdate(boolean)}.
	 * with false comes. 
	 * 
	 *@param locked
	 */ 
	public void onContainerLockUpdate(boolean locked);
	
	/**
	 * Callback for the app when {@link MaaS360Context}.
	 * has changed
	 * 
	 *@param maas360Context
	 */ 
	public void onContextChange(MaaS360Context maas360Context);

	/**
	 * Callback for the app when {@link MaaS360UserInfo}
	 * has changed
	 * 
	 *@param userInfo
	 */ 
	public void onUserInfoChange(MaaS360UserInfo userInfo);

	/**
	 * Callback for the app when {@link MaaS360DeviceIdentityAttributes}
	 * has changed
	 * 
	 *@param identityAttributes
	 */ 
	public void onDeviceIdentityAttributesChange(
			MaaS360DeviceIdentityAttributes identityAttributes);
	
	
	/**
	 * Callback for the app when {@link MaaS360AppConfig#getConfig()}
	 * has changed and IMaaS360SDKPolicyAutoEnforceInfo#sdkAutoEnforcePolicy
	 * returns false to get the updates
	 * 
	 * @param appConfig
	 */
	public void onAppConfigUpdate(MaaS360AppConfig appConfig);
	
	/**
	 * Callback for the app when MaaS360SDK was deactivated inspite of previous successful authentication
	 * either from server or MDM
	 * 
	 * @param deactivationReason
	 */
	public void onMaaSDeactivated(DeactivationReason deactivationReason);

	
	/**
	 * Delivers the reasons once a selective wipe has been applied. While a wipe is enforced, the
	 * MaaS360SDK launch helpers for browser, mail, viewer, editor and save refuse to start
	 * anything and return false, so the app should not rely on them after this call.
	 */
	public void onSelectiveWipeApplied(SelectiveWipeReasons selectiveWipeReasons);
	
	
	/**
	 * Callback for the app when the Enterprise Gateway service state has changed
	 * 
	 * @param egServiceState
	 */
	public void onEnterpriseGatewayStateUpdated(EnterpriseGatewayServiceState egServiceState);

}
