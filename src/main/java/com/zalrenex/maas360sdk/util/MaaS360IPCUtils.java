/*
 * Fetches encrypted context, configuration, policy, identity and status objects from a bound
 * remote service and applies change events to the shared SDK context. Each getter calls one
 * service method that returns a string array, and decodes its first two entries with the caller's
 * key through MaaS360ParcelableFactory; a null array gives null. notifyListener takes an already
 * decoded object and its event, stores it in the shared MaaS360SDKContextWrapper, applies side
 * effects such as DLP restrictions, data wipes and deactivation, and calls the app's
 * IMaaS360SDKListener. The device security, app config and policy handlers drop an update that
 * matches the stored value, so the listener hears only real changes.
 */
package com.zalrenex.maas360sdk.util;

import android.os.RemoteException;
import android.text.TextUtils;

import com.zalrenex.maas360.android.dlpsdk.MaaS360DLPSDK;
import com.zalrenex.maas360.android.dlpsdk.MaaS360DLPSDKUtils;
import com.zalrenex.maas360.android.ipc.aidl.MaaS360RemoteService;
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
import com.zalrenex.maas360.android.ipc.util.DeactivationReason;
import com.zalrenex.maas360.android.ipc.util.EnabledStatus;
import com.zalrenex.maas360.android.ipc.util.SelectiveWipeReasons;
import com.zalrenex.maas360.android.ipc.util.Utils;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;
import com.zalrenex.maas360.copyblocker.MaaS360ClipboardUtils;
import com.zalrenex.maas360.util.Maas360Logger;
import com.zalrenex.maas360sdk.core.MaaS360SDKContextWrapper;
import com.zalrenex.maas360sdk.exception.MaaS360SDKNotActivatedException;
import com.zalrenex.maas360sdk.external.IMaaS360SDKListener;
import com.zalrenex.maas360sdk.external.MaaS360SDK;

import java.util.HashSet;
import java.util.Set;

import javax.crypto.BadPaddingException;

public class MaaS360IPCUtils {

    /**
     * Log tag for every message written here, taken from the class's simple name.
     */
    private static final String LOG_TAG = MaaS360IPCUtils.class.getSimpleName();

    /**
     * Decodes the context and, when the response has a third entry, also updates the clipboard
     * encryption key. For example, a two-entry response returns the context and leaves the
     * clipboard key unchanged, while a three-entry response with an empty third entry sets the
     * clipboard key to an empty string.
     */
    public static MaaS360Context getMaaS360Context(MaaS360RemoteService service, String key)
            throws RemoteException, BadPaddingException {
        MaaS360Context maaS360Context = null;
        // A null array means the service had nothing to return; the method logs and returns null
        // rather than throwing.
        String rawData[] = service.getMaaS360Context();
        if (rawData == null) {
            Maas360Logger.i(LOG_TAG, "Some error in MaaS, MaaS360Context response is null.");
        } else {
            maaS360Context = (MaaS360Context) MaaS360ParcelableFactory
                    .getMaaS360Parcelable(rawData[0], rawData[1], key);
            // The clipboard key is handled only when the context itself decoded to a non-null
            // object.
            if (maaS360Context != null) {
                // With fewer than three entries the clipboard key is left as it was.
                if (rawData.length >= 3) {
                    String encodedClipboardKey = "";
                    if (!TextUtils.isEmpty(rawData[2])) {
                        // The third entry is decrypted with the same key as the context, using the
                        // key string's bytes; a wrong key can surface as BadPaddingException to
                        // the caller.
                        byte[] encodedClipboardEncryptionKey = Utils
                                .decryptParcelData(key.getBytes(), rawData[2]);
                        // The decrypted bytes are turned back into text with the platform default
                        // charset, giving the Base64 form the clipboard utility expects.
                        encodedClipboardKey = new String(encodedClipboardEncryptionKey);
                    } else {
                        Maas360Logger.w(LOG_TAG, "Empty clipboard key");
                    }
                    // Reached on both branches, so an empty third entry overwrites any earlier
                    // clipboard key with an empty string.
                    MaaS360ClipboardUtils.setBase64EncodedEncryptionKey(encodedClipboardKey);
                }
            }
        }

        return maaS360Context;
    }

    /**
     * Same decode pattern as the other getters, for the first-party app context; it touches no
     * other state.
     */
    public static MaaS360FirstPartyAppContext getFirstPartyAppContext(
            MaaS360RemoteService service, String key) throws RemoteException, BadPaddingException {
        MaaS360FirstPartyAppContext context = null;
        String rawData[] = service.getFirstPartyAppContext();
        if (rawData == null) {
            Maas360Logger.i(LOG_TAG, "Some error in MaaS, MaaS360FPAppContext response is null.");
        } else {
            // The factory result is cast to the expected type, so the service must return data of
            // that type for this call.
            context = (MaaS360FirstPartyAppContext) MaaS360ParcelableFactory
                    .getMaaS360Parcelable(rawData[0], rawData[1], key);
        }
        return context;
    }

    /**
     * Fetches and decodes the PIM app configuration; null when the service returns no array.
     */
    public static MaaS360PIMAppConfig getPIMAppConfig(MaaS360RemoteService service, String key)
            throws RemoteException, BadPaddingException {
        MaaS360PIMAppConfig config = null;
        String rawData[] = service.getPIMAppConfig();
        if (rawData == null) {
            Maas360Logger.i(LOG_TAG,
                    "Some error in MaaS, MaaS360PIMAppContext response is null.");
        } else {
            config = (MaaS360PIMAppConfig) MaaS360ParcelableFactory.getMaaS360Parcelable(rawData[0],
                    rawData[1], key);
        }
        return config;
    }

    /**
     * Fetches and decodes the Docs app configuration, with the same null handling as the other
     * getters.
     */
    public static MaaS360DocsAppConfig getDocsAppConfig(MaaS360RemoteService service, String key)
            throws RemoteException, BadPaddingException {
        MaaS360DocsAppConfig config = null;
        String rawData[] = service.getDocsAppConfig();
        if (rawData == null) {
            Maas360Logger.i(LOG_TAG,
                    "Some error in MaaS, MaaS360DocsAppContext response is null.");
        } else {
            config = (MaaS360DocsAppConfig) MaaS360ParcelableFactory
                    .getMaaS360Parcelable(rawData[0], rawData[1], key);
        }
        return config;
    }

    /**
     * Fetches the current policy with the same decode pattern. notifyListener uses a different
     * route, taking a policy that is already decoded.
     */
    public static MaaS360Policy getMaaS360Policy(MaaS360RemoteService service, String key)
            throws RemoteException, BadPaddingException {
        MaaS360Policy policy = null;
        String rawData[] = service.getPolicies();
        if (rawData == null) {
            Maas360Logger.i(LOG_TAG, "Some error in MaaS, MaaS360Policy response is null.");
        } else {
            policy = (MaaS360Policy) MaaS360ParcelableFactory.getMaaS360Parcelable(rawData[0],
                    rawData[1], key);
        }
        return policy;
    }

    /**
     * Fetches user and group info and decodes it with the caller's key.
     */
    public static MaaS360UserInfo getUserGroupInfo(MaaS360RemoteService service, String key)
            throws RemoteException, BadPaddingException {
        MaaS360UserInfo userInfo = null;
        String rawData[] = service.getUserGroupInfo();
        if (rawData == null) {
            Maas360Logger.i(LOG_TAG, "Some error in MaaS, MaaS360UserInfo response is null.");
        } else {
            userInfo = (MaaS360UserInfo) MaaS360ParcelableFactory.getMaaS360Parcelable(rawData[0],
                    rawData[1], key);
        }
        return userInfo;
    }

    /**
     * Fetches the device identity attributes; nothing is cached here, so each call makes a fresh
     * IPC round trip.
     */
    public static MaaS360DeviceIdentityAttributes getDeviceIdentityAttributes(
            MaaS360RemoteService service, String key) throws RemoteException, BadPaddingException {
        MaaS360DeviceIdentityAttributes attributes = null;
        String rawData[] = service.getDeviceIdentityAttributes();
        if (rawData == null) {
            Maas360Logger.i(LOG_TAG,
                    "Some error in MaaS, MaaS360DeviceIdentityAttributes response is null.");
        } else {
            attributes = (MaaS360DeviceIdentityAttributes) MaaS360ParcelableFactory
                    .getMaaS360Parcelable(rawData[0], rawData[1], key);
        }
        return attributes;
    }

    /**
     * Fetches the selective wipe status. Only decoding happens here; wiping is done in
     * handleSelectiveWipeStatusUpdate.
     */
    public static MaaS360SelectiveWipeStatus getSelectiveWipeStatus(MaaS360RemoteService service,
            String key) throws RemoteException, BadPaddingException {
        MaaS360SelectiveWipeStatus status = null;
        String[] rawData = service.getSelectiveWipeStatus();
        if (rawData == null) {
            Maas360Logger.i(LOG_TAG,
                    "Some error in MaaS, MaaS360SelectiveWipeStatus response is null.");
        } else {
            status = (MaaS360SelectiveWipeStatus) MaaS360ParcelableFactory
                    .getMaaS360Parcelable(rawData[0], rawData[1], key);
        }
        return status;
    }

    /**
     * Fetches device security info, including the rooted flag that the rooted-device checks below
     * rely on.
     */
    public static MaaS360DeviceSecurityInfo getDeviceSecurityInfo(MaaS360RemoteService service,
            String key) throws RemoteException, BadPaddingException {
        MaaS360DeviceSecurityInfo deviceSecurityInfo = null;
        String[] rawData = service.getDeviceSecurityInfo();
        if (rawData == null) {
            Maas360Logger.i(LOG_TAG,
                    "Some error in MaaS, MaaS360DeviceSecurityInfo response is null.");
        } else {
            deviceSecurityInfo = (MaaS360DeviceSecurityInfo) MaaS360ParcelableFactory
                    .getMaaS360Parcelable(rawData[0], rawData[1], key);
        }
        return deviceSecurityInfo;
    }

    /**
     * Sends the current wall-clock time, encrypted with the key, and returns the service's answer
     * on whether the SSO timer has expired. A true result is what this method reports as the
     * container being locked.
     */
    public static boolean getContainerLockStatus(MaaS360RemoteService service, String key)
            throws RemoteException, BadPaddingException {
        MaaS360SSOTime maaS360SSOTime = new MaaS360SSOTime(System.currentTimeMillis());
        // writeToParcel produces the encrypted string array in the same form the service sends
        // back in its responses.
        String[] encryptedData = Utils.writeToParcel(key, maaS360SSOTime);
        return service.hasSSOTimerExpired(encryptedData);
    }

    /**
     * Compact form of the getter pattern. Unlike the others, a null response returns null without
     * logging.
     */
    public static MaaS360RemoveMDMControlStatus getRemoveMDMControlStatus(
            MaaS360RemoteService service, String key) throws RemoteException, BadPaddingException {
        String rawData[] = service.getRemoveMDMControlStatus();
        return rawData == null ? null : (MaaS360RemoveMDMControlStatus) MaaS360ParcelableFactory
                .getMaaS360Parcelable(rawData[0], rawData[1], key);
    }

    /**
     * Fetches the app configuration from the MaaS service.
     * 
     * @param service MaaS360RemoteService
     * @param key key used to decrypt the response
     * @return the app configuration, or null if the service returned no data
     * @throws RemoteException
     * @throws BadPaddingException
     **/
    public static MaaS360AppConfig getAppConfiguration(MaaS360RemoteService service, String key)
            throws RemoteException, BadPaddingException {
        MaaS360AppConfig appConfig = null;
        String rawData[] = service.getAppConfiguration();
        if (rawData == null) {
            Maas360Logger.i(LOG_TAG, "MaaS360AppConfig response is null.");
        } else {
            // Decoded like the other getters; the resulting config is not stored in the context
            // wrapper here.
            appConfig = (MaaS360AppConfig) MaaS360ParcelableFactory.getMaaS360Parcelable(rawData[0],
                    rawData[1], key);
        }
        return appConfig;
    }

    /**
     * Dispatches one decoded update by event type. The parcelable must match the event, because
     * each case casts it to that event's model type. Events with no case do nothing, since the
     * switch has no default.
     */
    public static void notifyListener(IMaaS360Parcelable maaS360Parcelable, Event event)
            throws MaaS360SDKNotActivatedException {
        MaaS360SDKContextWrapper contextWrapper = MaaS360SDKContextWrapper.getSharedInstance(true);
        // The listener is read once for the inline cases; the private handlers read it again from
        // the wrapper.
        IMaaS360SDKListener listener = contextWrapper.getListener();
        // event is dereferenced here, so a null event fails before any state changes.
        Maas360Logger.d(LOG_TAG, "Notifying listeners for event  : " + event.toString());
        switch (event) {
            case APP_CONFIG_UPDATE:
                handleAppConfigUpdate(contextWrapper, (MaaS360AppConfig) maaS360Parcelable);
                break;
            case POLICY_CHANGE:
                handlePolicyUpdate(contextWrapper, (MaaS360Policy) maaS360Parcelable);
                break;
            case USER_INFO_CHANGE:
                // User info is stored before the listener runs, so a listener that reads the
                // wrapper sees the new value.
                contextWrapper.setUserInfo((MaaS360UserInfo) maaS360Parcelable);
                listener.onUserInfoChange((MaaS360UserInfo) maaS360Parcelable);
                break;
            case DEVICE_SECURITY_INFO_CHANGE:
                handleDeviceSecurityInfoUpdate(contextWrapper,
                        (MaaS360DeviceSecurityInfo) maaS360Parcelable);
                break;
            case SELECTIVE_WIPE_STATUS_CHANGE:
                handleSelectiveWipeStatusUpdate(contextWrapper,
                        (MaaS360SelectiveWipeStatus) maaS360Parcelable);
                break;
            case SHARED_DEVICE_LOGIN_STATUS_CHANGE:
            // Shared-device login changes and ordinary context changes share one handler, which
            // inspects the sign-in state inside the context.
            case CONTEXT_CHANGE:
                handleContextStatusChange(contextWrapper, (MaaS360Context) maaS360Parcelable);
                break;
            case SDK_ACTIVATED:
                // Activation only notifies the listener; the parcelable is ignored and nothing is
                // stored.
                listener.onActivationSuccess();
                break;
            case REMOVE_MDM_CONTROL:
                MaaS360RemoveMDMControlStatus removeMDMControlStatus = (MaaS360RemoveMDMControlStatus) maaS360Parcelable;
                // A null status is treated the same as a confirmed removal. For example, null, or
                // a status reporting the control removed, deactivates the SDK, while a status
                // reporting it not removed does nothing.
                if (removeMDMControlStatus == null || removeMDMControlStatus.isMDMControlRemoved()) {
                    // The SDK is deactivated before the listener hears of it, so the app is told
                    // only after the wrapper's state has changed.
                    contextWrapper.onSDKDeactivated(SelectiveWipeReasons.DEACTIVATED_MAAS);
                    listener.onMaaSDeactivated(DeactivationReason.REMOVED_MDM_CONTROL);
                }
                break;
            case FIRST_PARTY_APP_CONTEXT_CHANGE:
                // First-party app context, Docs config and PIM config are only stored; no listener
                // callback is made for them.
                contextWrapper.setFirstPartyAppContext((MaaS360FirstPartyAppContext) maaS360Parcelable);
                break;
            case DEVICE_IDENTITY_ATTRIBUTE_CHANGE:
                contextWrapper.setDeviceIdentityAttributes((MaaS360DeviceIdentityAttributes)maaS360Parcelable);
                // Stored first, then passed to the listener, as with user info.
                listener.onDeviceIdentityAttributesChange((MaaS360DeviceIdentityAttributes) maaS360Parcelable);
                break;
            case DOCS_APP_CONFIG_UPDATE:
                contextWrapper.setDocsAppConfig((MaaS360DocsAppConfig) maaS360Parcelable);
                break;
            case PIM_APP_CONFIG_UPDATE:
                contextWrapper.setPIMAppConfig((MaaS360PIMAppConfig) maaS360Parcelable);
                break;
        }
    }

    /**
     * Ignores null and unchanged info. Otherwise it stores the new info, applies the rooted-device
     * wipe if needed, and notifies the listener last.
     */
    private static void handleDeviceSecurityInfoUpdate(MaaS360SDKContextWrapper sdkContextWrapper,
            MaaS360DeviceSecurityInfo maaS360DeviceSecurityInfo) {
        if (maaS360DeviceSecurityInfo == null) {
            Maas360Logger.w(LOG_TAG, "Ignoring null device security info update");
            return;
        }

        MaaS360DeviceSecurityInfo deviceSecurityInfo = sdkContextWrapper.getDeviceSecurityInfo();
        // The stored info is compared with equals, so an identical repeated update neither
        // triggers a wipe check nor reaches the listener.
        if (deviceSecurityInfo != null && deviceSecurityInfo.equals(maaS360DeviceSecurityInfo)) {
            Maas360Logger.w(LOG_TAG, "Ignoring extraneous device security info update "
                    + maaS360DeviceSecurityInfo);
            return;
        }

        // Stored before the policy check so the new value is in place even if the policy lookup
        // below throws.
        sdkContextWrapper.setDeviceSecurityInfo(maaS360DeviceSecurityInfo);

        try {
            // getPolicy can throw when the SDK is not activated; the catch only logs, so the
            // listener is still notified below.
            MaaS360Policy maaS360Policy = MaaS360SDK.getPolicy();
            // All four conditions must hold: a policy exists, it restricts rooted devices, this
            // info reports root, and auto-enforcement is on. For example, a rooted device under a
            // restricting policy with auto-enforcement off is not wiped.
            if (maaS360Policy != null
                    && maaS360Policy.shouldRestrictRootedDevice()
                    && maaS360DeviceSecurityInfo.isDeviceRooted()
                    && sdkContextWrapper.getAutoEnforceInfo()
                            .shouldAutoEnforceRootedDeviceRestriction()) {
                Maas360Logger
                        .i(LOG_TAG,
                                "Device rooted and restriction is on. Applying rooted device restriction.");
                MaaS360DLPSDKUtils.wipeAppData(sdkContextWrapper.getApplicationContext());
            }

        } catch (MaaS360SDKNotActivatedException e) {
            Maas360Logger.e(LOG_TAG, "Handle device security update. SDK not activated");
        }

        // Reached whether or not app data was wiped.
        sdkContextWrapper.getListener().onDeviceSecurityInfoChange(maaS360DeviceSecurityInfo);
    }

    /**
     * No null check here. A null config is stored and sent to the listener whenever nothing was
     * stored before or the stored config's equals returns false for it.
     */
    private static void handleAppConfigUpdate(MaaS360SDKContextWrapper sdkContextWrapper,
            MaaS360AppConfig maaS360AppConfig) {
        MaaS360AppConfig previousConfig = sdkContextWrapper.getAppConfig();
        if (previousConfig != null && previousConfig.equals(maaS360AppConfig)) {
            Maas360Logger.w(LOG_TAG, "Ignoring extraneous app config update");
            return;
        }
        sdkContextWrapper.setAppConfig(maaS360AppConfig);
        sdkContextWrapper.getListener().onAppConfigUpdate(maaS360AppConfig);
    }

    /**
     * Rejects null and duplicate policies, then stores the policy, pushes its flags to the DLP
     * singleton, applies the rooted-device wipe, rebuilds the app whitelist, and finally notifies
     * the listener.
     */
    private static void handlePolicyUpdate(MaaS360SDKContextWrapper contextWrapper,
            MaaS360Policy maaS360Policy) {
        if (maaS360Policy == null) {
            Maas360Logger.w(LOG_TAG, "Ignoring null policy update");
            return;
        }
        MaaS360Policy previousPolicy = contextWrapper.getPolicy();
        // Duplicates are detected with isDuplicatePolicy rather than equals, so the policy class
        // decides what counts as the same policy.
        if (previousPolicy != null && previousPolicy.isDuplicatePolicy(maaS360Policy)) {
            Maas360Logger.w(LOG_TAG, "Ignoring extraneous policy update :  "
                    + maaS360Policy.getName() + "  Version - " + maaS360Policy.getVersion());
            return;
        }
        contextWrapper.setPolicy(maaS360Policy);

        // The policy expresses permissions and the DLP SDK expects restrictions, so each flag is
        // inverted.
        MaaS360DLPSDK.getInstance().setRestrictCopyPaste(!maaS360Policy.isCopyPasteAllowed());
        MaaS360DLPSDK.getInstance().setRestrictExport(!maaS360Policy.isSaveAsAllowed());

        // Screenshots count as allowed unless the status is exactly DISABLED; any other
        // EnabledStatus value leaves them unrestricted.
        boolean isScreenShotAllowed = maaS360Policy.isScreenshotAllowed() != EnabledStatus.DISABLED;
        MaaS360DLPSDK.getInstance().setRestrictScreenshot(!isScreenShotAllowed);
        MaaS360DLPSDK.getInstance().setRestrictRootedDevice(
                maaS360Policy.shouldRestrictRootedDevice());
        MaaS360DLPSDK.getInstance().setShouldSuppressNotificationsOnContainerLock(
                maaS360Policy.isRestrictNotificationsOnLock());
        MaaS360DLPSDK.getInstance().onSecureViewerPolicyUpdate(
                maaS360Policy.isSecureViewerEnabled());

        try {
            // Mirrors the check in the device security handler, so the rooted wipe runs whichever
            // of the policy or the security info arrives second.
            MaaS360DeviceSecurityInfo deviceSecurityInfo = MaaS360SDK.getDeviceSecurityInfo();
            if (deviceSecurityInfo != null
                    && deviceSecurityInfo.isDeviceRooted()
                    && contextWrapper.getAutoEnforceInfo()
                            .shouldAutoEnforceRootedDeviceRestriction()
                    && maaS360Policy.shouldRestrictRootedDevice()) {
                Maas360Logger
                        .i(LOG_TAG,
                                "Device rooted and restriction is on. Applying rooted device restriction.");
                MaaS360DLPSDKUtils.wipeAppData(contextWrapper.getApplicationContext());
            }
        } catch (MaaS360SDKNotActivatedException e) {
            Maas360Logger.e(LOG_TAG, "Handle Policy update. SDK not activated");
        }

        // Whitelist the MaaS app, secure browser, PIM app, the policy's apps and this app.
        Set<String> whitelistedApps = new HashSet<String>();
        // The MaaS app package name is added only when it is non-null; the browser and PIM names
        // come from helpers keyed on the installed MaaS app.
        String maasApp = contextWrapper.getInstalledMaaSAppPackageName();
        String browserApp = MaaS360AppUtils.getSecureBrowserPackageName(contextWrapper
                .getInstalledMaaSApp());
        String pimApp = MaaS360AppUtils.getMaaS360PIMPackageName(contextWrapper
                .getInstalledMaaSApp());

        if (maasApp != null) {
            whitelistedApps.add(maasApp);
        }
        whitelistedApps.add(browserApp);
        whitelistedApps.add(pimApp);
        // The policy's own list is merged in when present; the set drops duplicate package names.
        if (maaS360Policy.getWhiteListedApps() != null) {
            whitelistedApps.addAll(maaS360Policy.getWhiteListedApps());
        }
        // The host app's own package is always included.
        whitelistedApps.add(contextWrapper.getApplicationContext().getApplicationInfo().packageName);

        // The DLP whitelist is replaced before the listener runs, so restrictions already match
        // the new policy when the app is called.
        MaaS360DLPSDK.getInstance().setWhitelistedApps(whitelistedApps);
        contextWrapper.getListener().onPolicyChange(maaS360Policy);
    }

    /**
     * Stores and announces the context even when it is null, and then checks whether the
     * shared-device session has ended.
     */
    private static void handleContextStatusChange(MaaS360SDKContextWrapper contextWrapper,
            MaaS360Context maaS360Context) {
        contextWrapper.setContext(maaS360Context);
        contextWrapper.getListener().onContextChange(maaS360Context);
        if (maaS360Context == null) {
            Maas360Logger.w(LOG_TAG, "Received null update for shared device status update.");
        } else if (maaS360Context.isSharedDevice() && !maaS360Context.isUserSignedIn()) {
            Maas360Logger.i(LOG_TAG, "Shared device. User not signed in. Selective wipe data.");
            contextWrapper.onSDKDeactivated(SelectiveWipeReasons.SHARED_DEVICE_SIGNED_OUT);
            contextWrapper.getListener().onMaaSDeactivated(DeactivationReason.SHARED_DEVICE_SIGNED_OUT);
        }
    }

    /**
     * Stores and announces the status first, including null, and then acts on its two flags
     * independently.
     */
    private static void handleSelectiveWipeStatusUpdate(
            MaaS360SDKContextWrapper contextWrapper,
            MaaS360SelectiveWipeStatus maaS360SelectiveWipeStatus) {
        contextWrapper.setSelectiveWipeStatus(maaS360SelectiveWipeStatus);
        contextWrapper.getListener().onSelectiveWipeStatusChange(maaS360SelectiveWipeStatus);
        if (maaS360SelectiveWipeStatus == null) {
            Maas360Logger.w(LOG_TAG, "Received null for selective wipe status update");
        }else {
            // An enforced wipe clears SDK data, passing the reason the status carries.
            if (maaS360SelectiveWipeStatus.isSelectiveWipeEnforced()) {
                contextWrapper.wipeSDKData(maaS360SelectiveWipeStatus.getSelectiveWipeReason());
            }
            // When both flags are set, the data is wiped first and the SDK is deactivated after,
            // with the same reason, before the listener is told that the container is blocked.
            if (maaS360SelectiveWipeStatus.isBlockContainerOnWipe()) {
                contextWrapper
                        .onSDKDeactivated(maaS360SelectiveWipeStatus.getSelectiveWipeReason());
                contextWrapper.getListener().onMaaSDeactivated(DeactivationReason.CONTAINER_BLOCKED);
            }
        }
    }
}
