/*
 * Sends the agent's broadcasts to the app through AgentInstaller and checks how the receiver
 * responds. An activation broadcast runs SDK activation again. A kiosk-actions-pending broadcast
 * and a POLICY_CHANGE event each reload the policy into PolicyDao and enable or disable the kiosk
 * launcher to match.
 */
package com.zalrenex.maas360.android.kiosk.lenovo.receiver;

import static com.zalrenex.maas360.android.kiosk.lenovo.KioskHost.policy;
import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.zalrenex.maas360.android.control.AgentInstaller;
import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.kiosk.lenovo.KioskHostApplication;
import com.zalrenex.maas360.android.kiosk.lenovo.dao.PolicyDao;
import com.zalrenex.maas360.android.kiosk.lenovo.ui.Maas360LenovoKioskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = KioskHostApplication.class)
public class LenovoKioskPolicyUpdateReceiverTest {

    @Test
    public void agentBroadcastsInitialiseTheSdkAndReapplyPolicy() {
        KioskHostApplication app = (KioskHostApplication) RuntimeEnvironment.getApplication();
        ComponentName kiosk = new ComponentName(app, Maas360LenovoKioskActivity.class);
        AgentInstaller.deliver();

        // Delivering the agent already runs one activation, and the activated broadcast adds a
        // second; both fail authentication.
        AgentInstaller.sendActivated(app);
        assertEquals(Arrays.asList("AUTHENTICATION_FAILED", "AUTHENTICATION_FAILED"), app.activationResults);

        policy("isKioskModeEnabled", "YES");
        // The pending-actions broadcast makes the app read the new value into PolicyDao and enable
        // the launcher.
        AgentInstaller.sendKioskModeActionsPending(app);
        assertEquals("YES", PolicyDao.getInstance(app).getAllPolicyValues().get("isKioskModeEnabled"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(kiosk));

        policy("isKioskModeEnabled", "NO");
        // A policy-change event takes the same path in reverse and switches kiosk off.
        AgentInstaller.sendEvent(Event.POLICY_CHANGE);
        assertEquals("NO", PolicyDao.getInstance(app).getAllPolicyValues().get("isKioskModeEnabled"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(kiosk));
    }
}
