package com.zalrenex.maas360.android.kiosk.lenovo;
import static org.robolectric.Shadows.shadowOf;
import android.content.Context;
import android.os.PowerManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
@RunWith(RobolectricTestRunner.class)
@Config(application = KioskHostApplication.class)
public class ScratchAgentTest {
    @Test public void t() {
        Context app = RuntimeEnvironment.getApplication();
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        System.out.println("PM " + pm + " " + pm.getClass());
        pm.reboot(null);
        System.out.println("REBOOTS " + shadowOf(pm).getTimesRebooted() + " " + shadowOf(pm).getRebootReasons());
    }
}
