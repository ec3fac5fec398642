/*
 * Host side of the kiosk runs and tests: the kiosk Application as Robolectric starts it for them
 * (@Config(application = KioskHostApplication.class)). The device already has the agent stand-in
 * when the app starts, so it is installed before the app's own onCreate; the activation results
 * that the app's SDK listener hears are recorded. Nothing else differs from the manifest's app.
 * Robolectric runs every test in one JVM, so the process-wide policy.db helper of the last run is
 * dropped first, as a new process would start without it.
 */
package com.zalrenex.maas360.android.kiosk.lenovo;

import android.os.IBinder;

import com.zalrenex.maas360.android.control.AgentInstaller;
import com.zalrenex.maas360.android.ipc.util.AuthenticationStatus;
import com.zalrenex.maas360.android.kiosk.lenovo.dao.PolicyDao;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class KioskHostApplication extends Maas360LenovoKioskApplication {

    /** Each activation result heard, in order: an AuthenticationStatus name, or "SUCCESS". */
    public final List<String> activationResults = new ArrayList<>();

    /** The binder of the agent stand-in's service. */
    public IBinder agent;

    @Override
    public void onCreate() {
        // Each run is a new process of the app, but the JVM keeps the statics of the last one:
        // the process-wide policy.db helper is dropped so that this process opens its own.
        try {
            Field policyDao = PolicyDao.class.getDeclaredField("instance");
            policyDao.setAccessible(true);
            policyDao.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        agent = AgentInstaller.install(this);
        super.onCreate();
    }

    @Override
    public void onActivationSuccess() {
        activationResults.add("SUCCESS");
        super.onActivationSuccess();
    }

    @Override
    public void onActivationFailed(AuthenticationStatus authStatus, String failureReason) {
        activationResults.add(authStatus.name());
        super.onActivationFailed(authStatus, failureReason);
    }
}
