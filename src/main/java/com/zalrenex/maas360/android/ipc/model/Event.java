package com.zalrenex.maas360.android.ipc.model;

/**
 * Events exchanged between the MaaS360 app and SDK apps. Broadcasts carry the ordinal
 * (Utils.getBroadcastIntent / Utils.getEvent), so both sides must share this order: add new
 * events at the end only.
 */
public enum Event {
    /* Activation: the first pull of all state, and its end */
    INIT_SDK,
    SDK_ACTIVATED,

    /* Update events sent by the MaaS360 app */
    CONTEXT_CHANGE,
    FIRST_PARTY_APP_CONTEXT_CHANGE,
    SELECTIVE_WIPE_STATUS_CHANGE,
    DEVICE_SECURITY_INFO_CHANGE,
    POLICY_CHANGE,
    USER_INFO_CHANGE,
    DEVICE_IDENTITY_ATTRIBUTE_CHANGE,
    APP_CONFIG_UPDATE,
    CONTAINER_SSO_LOCK_UPDATE,
    PIM_APP_CONFIG_UPDATE,
    DOCS_APP_CONFIG_UPDATE,
    SHARED_DEVICE_LOGIN_STATUS_CHANGE,
    REMOVE_MDM_CONTROL,

    /* Requests from SDK apps */
    CHECK_FOR_SSO,
    REQUEST_SELECTIVE_WIPE,
    REPORT_DOCS_UPLOAD,
    FIRST_PARTY_APP_UPGRADE_COMPLETE
}
