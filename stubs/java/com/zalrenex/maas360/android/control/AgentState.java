/*
 * Stand-in for the device-management agent app: the state it holds and serves to the apps on the
 * device. Runs and tests put state into it; the agent's service (ipc.service.MaaS360RemoteService)
 * and provider (dao.provider.FirstPartyAppDataProvider) serve only what was put here. When a model
 * changes, the agent tells the apps with the SDK event broadcast, as the agent does.
 */
package com.zalrenex.maas360.android.control;

import android.content.Context;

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
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SelectiveWipeStatus;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserInfo;
import com.zalrenex.maas360.android.ipc.util.Utils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AgentState {

    /** The event the agent sends when a model of that class changes. */
    private static final Map<Class<?>, Event> EVENTS = new HashMap<>();
    static {
        EVENTS.put(MaaS360Context.class, Event.CONTEXT_CHANGE);
        EVENTS.put(MaaS360FirstPartyAppContext.class, Event.FIRST_PARTY_APP_CONTEXT_CHANGE);
        EVENTS.put(MaaS360SelectiveWipeStatus.class, Event.SELECTIVE_WIPE_STATUS_CHANGE);
        EVENTS.put(MaaS360DeviceSecurityInfo.class, Event.DEVICE_SECURITY_INFO_CHANGE);
        EVENTS.put(MaaS360Policy.class, Event.POLICY_CHANGE);
        EVENTS.put(MaaS360UserInfo.class, Event.USER_INFO_CHANGE);
        EVENTS.put(MaaS360DeviceIdentityAttributes.class, Event.DEVICE_IDENTITY_ATTRIBUTE_CHANGE);
        EVENTS.put(MaaS360AppConfig.class, Event.APP_CONFIG_UPDATE);
        EVENTS.put(MaaS360PIMAppConfig.class, Event.PIM_APP_CONFIG_UPDATE);
        EVENTS.put(MaaS360DocsAppConfig.class, Event.DOCS_APP_CONFIG_UPDATE);
        EVENTS.put(MaaS360RemoveMDMControlStatus.class, Event.REMOVE_MDM_CONTROL);
    }

    private static volatile Context sContext;
    private static final Map<Class<?>, IMaaS360Parcelable> sModels = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, String>> sRows = new ConcurrentHashMap<>();
    private static final Map<Event, IMaaS360Parcelable> sRequests = new ConcurrentHashMap<>();
    private static volatile String[] sUpgradeExtras;
    private static volatile String sClipboardKey;
    private static volatile long sSSOUnlockedUntil;

    private AgentState() {
    }

    /**
     * Forgets all state, as a freshly installed agent; broadcasts go out through the context.
     */
    public static void reset(Context context) {
        sContext = context;
        sModels.clear();
        sRows.clear();
        sRequests.clear();
        sUpgradeExtras = null;
        sClipboardKey = null;
        sSSOUnlockedUntil = 0L;
    }

    /**
     * Stores the model that the matching getter serves and tells the apps of the change.
     */
    public static void put(IMaaS360Parcelable model) {
        sModels.put(model.getClass(), model);
        sendEvent(EVENTS.get(model.getClass()));
    }

    @SuppressWarnings("unchecked")
    public static <T extends IMaaS360Parcelable> T get(Class<T> modelClass) {
        return (T) sModels.get(modelClass);
    }

    /**
     * Sends the SDK event broadcast, as the agent does when its state changes.
     */
    public static void sendEvent(Event event) {
        if (sContext != null && event != null) {
            sContext.sendBroadcast(Utils.getRemoteBroadcastIntent(event));
        }
    }

    /**
     * Puts a row into a provider table (a path such as KIOSK_POLICY_PREFS); a row with the same
     * key is replaced.
     */
    public static void putRow(String path, String key, String value) {
        Map<String, String> rows = sRows.get(path);
        if (rows == null) {
            rows = new LinkedHashMap<>();
            sRows.put(path, rows);
        }
        synchronized (rows) {
            rows.put(key, value);
        }
    }

    /**
     * @return a copy of the rows of the path, or null for a path that holds none
     */
    public static Map<String, String> getRows(String path) {
        Map<String, String> rows = sRows.get(path);
        if (rows == null) {
            return null;
        }
        synchronized (rows) {
            return new LinkedHashMap<>(rows);
        }
    }

    /** The clipboard key the agent hands out with its context (Base64), or null. */
    public static void setClipboardKey(String base64Key) {
        sClipboardKey = base64Key;
    }

    public static String getClipboardKey() {
        return sClipboardKey;
    }

    /**
     * The container stays unlocked until this time (ms); 0 keeps it locked. The apps are told of
     * the change.
     */
    public static void setSSOUnlockedUntil(long timeMs) {
        sSSOUnlockedUntil = timeMs;
        sendEvent(Event.CONTAINER_SSO_LOCK_UPDATE);
    }

    public static boolean hasSSOTimerExpired(long timeMs) {
        return timeMs >= sSSOUnlockedUntil;
    }

    /** Records what an app sent with a request (CHECK_FOR_SSO, REQUEST_SELECTIVE_WIPE, ...). */
    public static void recordRequest(Event event, IMaaS360Parcelable model, String[] extras) {
        sRequests.put(event, model);
        if (event == Event.FIRST_PARTY_APP_UPGRADE_COMPLETE) {
            sUpgradeExtras = extras;
        }
    }

    /** @return what the last request of this kind carried, or null if none came */
    public static IMaaS360Parcelable getRequest(Event event) {
        return sRequests.get(event);
    }

    public static String[] getUpgradeExtras() {
        return sUpgradeExtras;
    }
}
