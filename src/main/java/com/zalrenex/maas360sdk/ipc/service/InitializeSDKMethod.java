/*
 * Performs the SDK's initial sync with the remote service. It fetches the MaaS360 context and,
 * when one exists, each further kind of state in a fixed order, notifying listeners with the
 * matching event after each fetch. The container lock status is stored on the context wrapper
 * instead of being sent to a listener. PIM or Docs configuration is fetched only when this app's
 * package equals the name derived for it from the context. onSDKActivated is the last call and
 * runs only if every earlier step returns without throwing.
 */
package com.zalrenex.maas360sdk.ipc.service;

import com.zalrenex.maas360.android.ipc.aidl.MaaS360RemoteService;
import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360AppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceIdentityAttributes;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DocsAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360FirstPartyAppContext;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360PIMAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SelectiveWipeStatus;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserInfo;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;
import com.zalrenex.maas360sdk.core.MaaS360SDKContextWrapper;
import com.zalrenex.maas360sdk.util.MaaS360IPCUtils;

public class InitializeSDKMethod extends MaaS360RemoteMethod {
    /**
     * Any exception from a fetch or notification propagates out of this method. It skips every
     * later step, including onSDKActivated, leaving earlier notifications already delivered.
     */
    @Override
    protected void executeRemoteMethod(final MaaS360SDKContextWrapper maaS360SDKContextWrapper, final String sharedSecret,
                                       final MaaS360RemoteService maaS360RemoteService) throws Exception {
        //Step 1 : Populate maas360Context
        MaaS360Context maas360Context = MaaS360IPCUtils.getMaaS360Context(maaS360RemoteService, sharedSecret);
        // Called before the null check, so notifyListener receives null here when the remote
        // service returns no context.
        MaaS360IPCUtils.notifyListener(maas360Context, Event.CONTEXT_CHANGE);

        // A null context ends initialisation here: nothing else is fetched and onSDKActivated is
        // never called. The check also guards the getMaaS360PackageName calls further down.
        if (maas360Context != null) {
            //Step 2: Populate MaaS360FirstPartyAppContext
            MaaS360FirstPartyAppContext maas360FirstPartyAppContext = MaaS360IPCUtils.getFirstPartyAppContext(maaS360RemoteService, sharedSecret);
            MaaS360IPCUtils.notifyListener(maas360FirstPartyAppContext, Event.FIRST_PARTY_APP_CONTEXT_CHANGE);

            //Step 3: Populate selective wipe status
            MaaS360SelectiveWipeStatus selectiveWipeStatus = MaaS360IPCUtils.getSelectiveWipeStatus(maaS360RemoteService, sharedSecret);
            MaaS360IPCUtils.notifyListener(selectiveWipeStatus, Event.SELECTIVE_WIPE_STATUS_CHANGE);

            //Step 4: Populate Security info
            MaaS360DeviceSecurityInfo deviceSecurityInfo = MaaS360IPCUtils.getDeviceSecurityInfo(maaS360RemoteService, sharedSecret);
            MaaS360IPCUtils.notifyListener(deviceSecurityInfo, Event.DEVICE_SECURITY_INFO_CHANGE);

            //Step 5: Populate update policy
            MaaS360Policy policy = MaaS360IPCUtils.getMaaS360Policy(maaS360RemoteService, sharedSecret);
            MaaS360IPCUtils.notifyListener(policy, Event.POLICY_CHANGE);

            //Step 6: Populate group information
            MaaS360UserInfo userInfo = MaaS360IPCUtils.getUserGroupInfo(maaS360RemoteService, sharedSecret);
            MaaS360IPCUtils.notifyListener(userInfo, Event.USER_INFO_CHANGE);

            //Step 7: Populate identity values
            MaaS360DeviceIdentityAttributes deviceIdentityAttributes = MaaS360IPCUtils.getDeviceIdentityAttributes(maaS360RemoteService, sharedSecret);
            MaaS360IPCUtils.notifyListener(deviceIdentityAttributes, Event.DEVICE_IDENTITY_ATTRIBUTE_CHANGE);

            //Step 8 : Get AppConfig
            MaaS360AppConfig appConfig = MaaS360IPCUtils.getAppConfiguration(maaS360RemoteService, sharedSecret);
            MaaS360IPCUtils.notifyListener(appConfig, Event.APP_CONFIG_UPDATE);

            // Step 9: Get SSO lock status
            boolean containerLockStatus = MaaS360IPCUtils.getContainerLockStatus(maaS360RemoteService, sharedSecret);
            maaS360SDKContextWrapper.setContainerLockStatus(containerLockStatus);

            // The host app's own package, compared below with the companion package names derived
            // from the context's MaaS360 package name.
            String appPackageName = maaS360SDKContextWrapper.getApplicationContext().getPackageName();

            // Example: if this app's package equals the PIM name derived from the context, the PIM
            // config is fetched and announced. An app whose package matches neither derived name
            // skips both this step and the Docs step.
            if (MaaS360AppUtils.getMaaS360PIMPackageName(maas360Context.getMaaS360PackageName()).equals(appPackageName)) {
                //Step 10: Get PIM AppConfig
                MaaS360PIMAppConfig maas360PIMAppConfig = MaaS360IPCUtils.getPIMAppConfig(maaS360RemoteService, sharedSecret);
                MaaS360IPCUtils.notifyListener(maas360PIMAppConfig, Event.PIM_APP_CONFIG_UPDATE);
            }

            // This test runs regardless of the PIM result rather than as an else, so the two
            // checks do not exclude each other.
            if (MaaS360AppUtils.getMaaS360DocsPackageName(maas360Context.getMaaS360PackageName()).equals(appPackageName)) {
                //Step 11: Get Docs AppConfig
                MaaS360DocsAppConfig maas360DocsAppConfig = MaaS360IPCUtils.getDocsAppConfig(maaS360RemoteService, sharedSecret);
                MaaS360IPCUtils.notifyListener(maas360DocsAppConfig, Event.DOCS_APP_CONFIG_UPDATE);
            }

            //Step 12: Initialized finished, final callback
            maaS360SDKContextWrapper.onSDKActivated();
        }
    }

    @Override
    protected Event getRemoteEvent() {
        // Fixed INIT_SDK, even though this method sends listeners several other event types during
        // the sync.
        return Event.INIT_SDK;
    }
}
