/*
 * Starts the device-management SDK when the process is created and acts as its listener for SDK
 * events. When policy changes, fetchLatestPolicy copies kiosk policy name/value rows from a
 * content provider into the local PolicyDao table and then calls
 * KioskPolicyValidations.applyPolicy. When the device is deactivated, stored policies are cleared
 * and kiosk mode is disabled. attachBaseContext installs a logging crash handler that chains to
 * the previous one. A static reference to the running application is exposed through getInstance.
 */
package com.zalrenex.maas360.android.kiosk.lenovo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalrenex.maas360.android.dlpsdk.MaaS360SecureApplication;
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
import com.zalrenex.maas360.android.kiosk.lenovo.dao.PolicyDao;
import com.zalrenex.maas360.util.Maas360Logger;
import com.zalrenex.maas360sdk.external.IMaaS360SDKListener;
import com.zalrenex.maas360sdk.external.IMaaS360SDKPolicyAutoEnforceInfo;
import com.zalrenex.maas360sdk.external.MaaS360SDK;

public class Maas360LenovoKioskApplication extends MaaS360SecureApplication implements IMaaS360SDKListener{

    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static volatile Maas360LenovoKioskApplication instance;
    public static boolean listenResume = true;
    public static int homePressCount = 0;
    private static final String TAG = Maas360LenovoKioskApplication.class.getSimpleName();
    private IMaaS360SDKPolicyAutoEnforceInfo policyAutoEnforceInfo = new MaaS360SDKPolicyAutoEnforceInfo();

    @Override
    public void onCreate() {
        super.onCreate();
        // The reference is stored before initSDK is called, so it is already set while the SDK
        // initializes.
        instance = this;
        // Any exception from initSDK is logged and swallowed, so onCreate still completes.
        try {
            Maas360Logger.i(TAG, "Requesting to initialize the SDK");
            MaaS360SDK.initSDK(getApplication(), "appKey",
                    "licenseKey", this,policyAutoEnforceInfo);
        } catch (Exception e) {
            Maas360Logger.e(TAG, "Exception while initializing SDK", e);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so crashes during SDK initialization also reach
        // the logging handler.
        initializeUncaughtExceptionHandler();
    }

    @Override
    public void onActivationSuccess() {
        Maas360Logger.i(TAG, "SDK Activated");
    }

    @Override
    public void onActivationFailed(AuthenticationStatus authStatus,
            String failureReason) {

    }

    @Override
    public void onContextChange(MaaS360Context context) {

    }

    @Override
    public void onDeviceSecurityInfoChange(MaaS360DeviceSecurityInfo info) {

    }

    /**
     * The policy argument is not read; the latest kiosk values are re-read from the content
     * provider instead.
     */
    @Override
    public void onPolicyChange(MaaS360Policy policy) {
        Maas360Logger.i(TAG, "On Policy Change");
        fetchLatestPolicy();
    }

    @Override
    public void onSelectiveWipeStatusChange(MaaS360SelectiveWipeStatus selectiveWipeStatus) {

    }

    @Override
    public void onUserInfoChange(MaaS360UserInfo userInfo) {

    }

    @Override
    public void onDeviceIdentityAttributesChange(MaaS360DeviceIdentityAttributes attributes) {

    }

    @Override
    public void onAppConfigUpdate(MaaS360AppConfig appConfig) {

    }

    /**
     * Stored rows are removed before kiosk mode is turned off, so no earlier kiosk policy stays on
     * disk after deactivation.
     */
    @Override
    public void onMaaSDeactivated(DeactivationReason deactivationReason) {
        Maas360Logger.i(TAG, "On MaaS Deactivated");
        PolicyDao.getInstance(getApplicationContext()).deleteAll();
        KioskPolicyValidations.disableKioskMode();
    }

    @Override
    public void onEnterpriseGatewayStateUpdated(EnterpriseGatewayServiceState newState) {

    }

    @Override
    public void onContainerLockUpdate(boolean isLocked) {

    }

    @Override
    public void onSelectiveWipeApplied(SelectiveWipeReasons reason) {
    }

    /**
     * Each provider row is upserted by name, because PolicyDao.insert replaces on key conflict.
     * For example, rows A=1 and B=2 produce two upserts. Keys that no longer appear in the
     * provider are not removed here. applyPolicy is called even when the query returns null or no
     * rows.
     */
    public void fetchLatestPolicy() {
        Uri uri = Uri.parse("content://com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider/KIOSK_POLICY_PREFS");
        Cursor cur = this.getContentResolver().query(uri, null, null, null, null);

        /*
         * Write to sqlite database for persistence.
         */
        if (cur != null && cur.getCount() > 0) {
            PolicyDao policyDao = PolicyDao.getInstance(getApplicationContext());
            // A new cursor sits before the first row. The getCount check guarantees that the
            // do-while body runs at least once on a valid row.
            cur.moveToFirst();
            do {
                String policyKey = cur.getString(cur
                            .getColumnIndex("KIOSK_POLICY_NAME"));
                String policyValue = cur.getString(cur
                            .getColumnIndex("KIOSK_POLICY_VALUE"));
                policyDao.insert(policyKey, policyValue);
            } while (cur.moveToNext());
        }
        // The cursor is closed on both the empty and non-empty paths, before the policy is
        // enforced.
        if (cur != null) {
            cur.close();
        }

        /*
         * Enforce the latest policy
         */
        KioskPolicyValidations.applyPolicy();
    }

    /**
     * The existing default handler is captured before it is replaced, so after logging the crash,
     * the platform's usual crash handling still runs.
     */
    private void initializeUncaughtExceptionHandler() {
        final Thread.UncaughtExceptionHandler oldHandler = Thread
                .getDefaultUncaughtExceptionHandler();

        Thread.UncaughtExceptionHandler unCaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Maas360Logger.e("UNCAUGHT EXCEPTION", ex);
                // If no earlier default handler existed, the exception is only logged.
                if (oldHandler != null) {
                    oldHandler.uncaughtException(thread, ex);
                }
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(unCaughtExceptionHandler);
    }

    public static Maas360LenovoKioskApplication getInstance() {
        return instance;
    }
}
