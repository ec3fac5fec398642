/*
 * Refreshes one kind of MaaS360 state from the remote service for a single event fixed at
 * construction. executeRemoteMethod switches on that event and fetches the matching object through
 * MaaS360IPCUtils using the shared secret. It then passes that object to notifyListener, tagged
 * with the same event. The container SSO lock update works differently: its boolean is stored on
 * the context wrapper instead. Events with no case, such as INIT_SDK or
 * FIRST_PARTY_APP_UPGRADE_COMPLETE, reach default and make no remote query.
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
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360RemoveMDMControlStatus;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SelectiveWipeStatus;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserInfo;
import com.zalrenex.maas360sdk.core.MaaS360SDKContextWrapper;
import com.zalrenex.maas360sdk.util.MaaS360IPCUtils;

public class HandleEventUpdateMethod extends MaaS360RemoteMethod {
    /**
     * Chooses both which data is fetched and which event tag goes to notifyListener. It is not
     * checked for null, and a switch on a null enum throws NullPointerException.
     */
    private final Event mEvent;

    public HandleEventUpdateMethod(final Event event) {
        this.mEvent = event;
    }

    @Override
    protected void executeRemoteMethod(final MaaS360SDKContextWrapper maaS360SDKContextWrapper, final String sharedSecret,
                                       final MaaS360RemoteService maaS360RemoteService) throws Exception {
        // Example: built with POLICY_CHANGE, this fetches a MaaS360Policy and notifies with
        // POLICY_CHANGE. Built with INIT_SDK, it goes straight to default and does nothing.
        switch (mEvent){
            case USER_INFO_CHANGE:
                MaaS360UserInfo maaS360UserInfo = MaaS360IPCUtils.getUserGroupInfo(maaS360RemoteService, sharedSecret);
                MaaS360IPCUtils.notifyListener(maaS360UserInfo, mEvent);
                break;
            case DEVICE_SECURITY_INFO_CHANGE:
                MaaS360DeviceSecurityInfo maaS360DeviceSecurityInfo = MaaS360IPCUtils.getDeviceSecurityInfo(maaS360RemoteService, sharedSecret);
                MaaS360IPCUtils.notifyListener(maaS360DeviceSecurityInfo, mEvent);
                break;
            case CONTEXT_CHANGE:
                MaaS360Context maaS360Context = MaaS360IPCUtils.getMaaS360Context(maaS360RemoteService, sharedSecret);
                MaaS360IPCUtils.notifyListener(maaS360Context, mEvent);
                break;
            case SELECTIVE_WIPE_STATUS_CHANGE:
                MaaS360SelectiveWipeStatus maaS360SelectiveWipeStatus = MaaS360IPCUtils.getSelectiveWipeStatus(maaS360RemoteService, sharedSecret);
                MaaS360IPCUtils.notifyListener(maaS360SelectiveWipeStatus, mEvent);
                break;
            case POLICY_CHANGE:
                MaaS360Policy maaS360Policy = MaaS360IPCUtils.getMaaS360Policy(maaS360RemoteService, sharedSecret);
                MaaS360IPCUtils.notifyListener(maaS360Policy, mEvent);
                break;
            case REMOVE_MDM_CONTROL:
                MaaS360RemoveMDMControlStatus maaS360RemoveMDMControl = MaaS360IPCUtils.getRemoveMDMControlStatus(maaS360RemoteService, sharedSecret);
                MaaS360IPCUtils.notifyListener(maaS360RemoveMDMControl, mEvent);
                break;
            case DEVICE_IDENTITY_ATTRIBUTE_CHANGE:
                MaaS360DeviceIdentityAttributes maaS360DeviceIdentityAttributes = MaaS360IPCUtils.getDeviceIdentityAttributes(maaS360RemoteService, sharedSecret);
                MaaS360IPCUtils.notifyListener(maaS360DeviceIdentityAttributes, mEvent);
                break;
            case APP_CONFIG_UPDATE:
                MaaS360AppConfig maaS360AppConfig = MaaS360IPCUtils.getAppConfiguration(maaS360RemoteService, sharedSecret);
                MaaS360IPCUtils.notifyListener(maaS360AppConfig, mEvent);
                break;
            case FIRST_PARTY_APP_CONTEXT_CHANGE:
                MaaS360FirstPartyAppContext maaS360FpaContext = MaaS360IPCUtils.getFirstPartyAppContext(maaS360RemoteService, sharedSecret);
                MaaS360IPCUtils.notifyListener(maaS360FpaContext, mEvent);
                break;
            // This case changes SDK state through setContainerLockStatus, and no notifyListener
            // call is made for it.
            case CONTAINER_SSO_LOCK_UPDATE:
                boolean containerLockStatus = MaaS360IPCUtils.getContainerLockStatus(maaS360RemoteService, sharedSecret);
                maaS360SDKContextWrapper.setContainerLockStatus(containerLockStatus);
                break;
            case PIM_APP_CONFIG_UPDATE:
                MaaS360PIMAppConfig maas360PIMAppConfig = MaaS360IPCUtils.getPIMAppConfig(maaS360RemoteService, sharedSecret);
                MaaS360IPCUtils.notifyListener(maas360PIMAppConfig, mEvent);
                break;
            case DOCS_APP_CONFIG_UPDATE:
                MaaS360DocsAppConfig maas360DocsAppConfig = MaaS360IPCUtils.getDocsAppConfig(maaS360RemoteService, sharedSecret);
                MaaS360IPCUtils.notifyListener(maas360DocsAppConfig, mEvent);
                break;
            case SHARED_DEVICE_LOGIN_STATUS_CHANGE:
                // Fetches the same MaaS360Context as CONTEXT_CHANGE, but the tag passed is the
                // login-status event rather than CONTEXT_CHANGE. Execution then continues into
                // default, which only breaks.
                MaaS360Context updatedMaas360Context = MaaS360IPCUtils.getMaaS360Context(maaS360RemoteService, sharedSecret);
                MaaS360IPCUtils.notifyListener(updatedMaas360Context, mEvent);
            default:
                break;
        }
    }

    @Override
    protected Event getRemoteEvent() {
        return mEvent;
    }
}
