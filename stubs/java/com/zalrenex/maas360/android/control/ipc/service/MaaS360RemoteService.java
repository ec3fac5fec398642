/*
 * Stand-in for the device-management agent app's bound IPC service (action
 * com.zalrenex.maas360.android.control.InvokeMaaS360RemoteService). It is the agent's side of
 * the AIDL MaaS360RemoteService: the licence check authenticate510 always refuses; keyExchange
 * makes a shared secret with each caller (kept per calling uid), and the getters answer with the
 * models held in AgentState, encrypted with that secret as ipc/util/Utils.writeToParcel does (null
 * when there is no data). Requests are decrypted with the caller's secret and recorded in
 * AgentState; the SSO timer is AgentState's lock state, and a check for SSO while it runs is
 * answered at once with the CONTAINER_SSO_LOCK_UPDATE event.
 */
package com.zalrenex.maas360.android.control.ipc.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.maas360.android.control.AgentState;
import com.zalrenex.maas360.android.ipc.factory.MaaS360ParcelableFactory;
import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360AppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceIdentityAttributes;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DocsAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360FirstPartyAppContext;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360PIMAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360RemoveMDMControlStatus;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SSOTime;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SelectiveWipeStatus;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserInfo;
import com.zalrenex.maas360.android.ipc.util.AuthenticationStatus;
import com.zalrenex.maas360.android.ipc.util.CommonEncryptionKey;
import com.zalrenex.maas360.android.ipc.util.Utils;
import com.zalrenex.maas360.util.Maas360Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MaaS360RemoteService extends Service {
    private static final String TAG = MaaS360RemoteService.class.getSimpleName();

    /** Shared secret per calling uid. */
    private final Map<Integer, String> mSecrets = new ConcurrentHashMap<>();

    private final com.zalrenex.maas360.android.ipc.aidl.MaaS360RemoteService.Stub mBinder =
            new com.zalrenex.maas360.android.ipc.aidl.MaaS360RemoteService.Stub() {

        @Override
        public String[] authenticate510(String developerKey, String licenseKey, int sdkVersion) {
            byte[] key = CommonEncryptionKey.getEncryptionKey();
            String reason = "License check refused";
            try {
                Utils.decryptParcelData(key, developerKey);
                Utils.decryptParcelData(key, licenseKey);
            } catch (Exception e) {
                reason = "Unreadable keys";
            }
            Maas360Logger.i(TAG, "Refusing authentication of uid " + Binder.getCallingUid() + ": " + reason);
            return new String[] {
                    Utils.encryptParcelData(key, String.valueOf(AuthenticationStatus.AUTHENTICATION_FAILED.ordinal()).getBytes()),
                    Utils.encryptParcelData(key, reason.getBytes())
            };
        }

        @Override
        public byte[] keyExchange(byte[] partSecret) {
            String clientPart = new String(Base64.decode(partSecret, Base64.DEFAULT));
            String serverPart = Utils.getRandom64BitKey();
            mSecrets.put(Binder.getCallingUid(),
                    new String(CommonEncryptionKey.getEncryptionKey()) + serverPart + clientPart);
            return Base64.encode(serverPart.getBytes(), Base64.DEFAULT);
        }

        @Override
        public String[] getMaaS360Context() {
            String[] reply = serve(MaaS360Context.class);
            String clipboardKey = AgentState.getClipboardKey();
            if (reply == null || clipboardKey == null) {
                return reply;
            }
            return new String[] {reply[0], reply[1], Utils.encryptParcelData(secret(), clipboardKey.getBytes())};
        }

        @Override
        public String[] getFirstPartyAppContext() {
            return serve(MaaS360FirstPartyAppContext.class);
        }

        @Override
        public String[] getPIMAppConfig() {
            return serve(MaaS360PIMAppConfig.class);
        }

        @Override
        public String[] getDocsAppConfig() {
            return serve(MaaS360DocsAppConfig.class);
        }

        @Override
        public String[] getPolicies() {
            return serve(MaaS360Policy.class);
        }

        @Override
        public String[] getUserGroupInfo() {
            return serve(MaaS360UserInfo.class);
        }

        @Override
        public String[] getDeviceIdentityAttributes() {
            return serve(MaaS360DeviceIdentityAttributes.class);
        }

        @Override
        public String[] getSelectiveWipeStatus() {
            return serve(MaaS360SelectiveWipeStatus.class);
        }

        @Override
        public String[] getDeviceSecurityInfo() {
            return serve(MaaS360DeviceSecurityInfo.class);
        }

        @Override
        public String[] getRemoveMDMControlStatus() {
            return serve(MaaS360RemoveMDMControlStatus.class);
        }

        @Override
        public String[] getAppConfiguration() {
            return serve(MaaS360AppConfig.class);
        }

        @Override
        public boolean hasSSOTimerExpired(String[] ssoTime) {
            MaaS360SSOTime time = (MaaS360SSOTime) read(ssoTime);
            // A request that cannot be read finds the container locked.
            return time == null || AgentState.hasSSOTimerExpired(time.getTime());
        }

        @Override
        public void checkForSSO(String[] ssoTime) {
            MaaS360SSOTime time = (MaaS360SSOTime) record(Event.CHECK_FOR_SSO, ssoTime, null);
            // While the timer runs the answer is at once; else it comes when the container is
            // unlocked (AgentState.setSSOUnlockedUntil).
            if (time != null && !AgentState.hasSSOTimerExpired(time.getTime())) {
                AgentState.sendEvent(Event.CONTAINER_SSO_LOCK_UPDATE);
            }
        }

        @Override
        public void requestSelectiveWipe(String[] requestTime) {
            record(Event.REQUEST_SELECTIVE_WIPE, requestTime, null);
        }

        @Override
        public void reportDocsUploadInfo(String[] uploadInfo) {
            record(Event.REPORT_DOCS_UPLOAD, uploadInfo, null);
        }

        @Override
        public void onFirstPartyAppUpgradeComplete(String[] upgradeTime, String[] extras) {
            record(Event.FIRST_PARTY_APP_UPGRADE_COMPLETE, upgradeTime, extras);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private String secret() {
        return mSecrets.get(Binder.getCallingUid());
    }

    /** The model encrypted for the caller, or null without model or secret. */
    private String[] serve(Class<? extends IMaaS360Parcelable> modelClass) {
        return Utils.writeToParcel(secret(), AgentState.get(modelClass));
    }

    private IMaaS360Parcelable read(String[] data) {
        String secret = secret();
        if (data == null || data.length < 2 || TextUtils.isEmpty(secret)) {
            return null;
        }
        try {
            return MaaS360ParcelableFactory.getMaaS360Parcelable(data[0], data[1], secret);
        } catch (Exception e) {
            Maas360Logger.e(TAG, "Unreadable request", e);
            return null;
        }
    }

    private IMaaS360Parcelable record(Event event, String[] data, String[] extras) {
        IMaaS360Parcelable model = read(data);
        if (model != null) {
            AgentState.recordRequest(event, model, extras);
        }
        return model;
    }
}
