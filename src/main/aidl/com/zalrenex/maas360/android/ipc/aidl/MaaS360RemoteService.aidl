package com.zalrenex.maas360.android.ipc.aidl;

/**
 * Service that the MaaS360 app exposes to SDK apps.
 *
 * authenticate510 takes the developer and licence keys encrypted with the common key and
 * returns the AuthenticationStatus ordinal and a reason, both encrypted with the common key.
 * keyExchange takes the caller's part of the shared secret and returns the service's part,
 * both Base64-encoded. Every other String[] is {encrypted class name, encrypted payload}
 * of an IMaaS360Parcelable, encrypted with the shared secret (see Utils.writeToParcel).
 */
interface MaaS360RemoteService {
    String[] authenticate510(String developerKey, String licenseKey, int sdkVersion);

    byte[] keyExchange(in byte[] partSecret);

    String[] getMaaS360Context();

    String[] getFirstPartyAppContext();

    String[] getPIMAppConfig();

    String[] getDocsAppConfig();

    String[] getPolicies();

    String[] getUserGroupInfo();

    String[] getDeviceIdentityAttributes();

    String[] getSelectiveWipeStatus();

    String[] getDeviceSecurityInfo();

    String[] getRemoveMDMControlStatus();

    String[] getAppConfiguration();

    boolean hasSSOTimerExpired(in String[] ssoTime);

    void checkForSSO(in String[] ssoTime);

    void requestSelectiveWipe(in String[] requestTime);

    void reportDocsUploadInfo(in String[] uploadInfo);

    void onFirstPartyAppUpgradeComplete(in String[] upgradeTime, in String[] extras);
}
