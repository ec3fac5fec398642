/*
 * Covers the shared utility classes, one area per test. These are crash and running-thread dumps
 * under the app's logs folder, the log level read from the agent's start-up data, and round-trip
 * encryption. They also include file digests and path checks, the app chooser dialog, a one-shot
 * alarm timer that starts a service, and notifications grouped by type. Each test uses the
 * Robolectric application as its context; only the log-level test runs under KioskHostApplication.
 */
package com.zalrenex.maas360.android.utilities;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.nio.file.attribute.PosixFilePermission.OTHERS_EXECUTE;
import static java.nio.file.attribute.PosixFilePermission.OTHERS_READ;
import static java.nio.file.attribute.PosixFilePermission.OTHERS_WRITE;
import static java.nio.file.attribute.PosixFilePermission.OWNER_WRITE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListAdapter;

import com.zalrenex.maas360.android.control.AgentState;
import com.zalrenex.maas360.android.control.dao.provider.FirstPartyAppDataProvider;
import com.zalrenex.maas360.android.kiosk.lenovo.KioskHostApplication;
import com.zalrenex.maas360.android.wifiListener.services.WifiStateChangeService;
import com.zalrenex.maas360.util.Maas360Logger;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    /**
     * Taken per test instance, because JUnit builds a new instance for each test method.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void crashAndRunningThreadDumpsGoToTheLogsFolder() throws Exception {
        // The logs folder sits beside the files folder, in the app's data directory.
        File logs = new File(context.getFilesDir().getParentFile(), "logs");
        Thread thread = Thread.currentThread();
        // The crash dump records the thread's name, the exception and a thread line marked
        // CRASHED. The running dump must report true and list the current thread by its quoted
        // name with no CRASHED marker.
        LogCollectionUtils.logCrashStackTraces(thread, new IllegalStateException("boom"), context);
        assertTrue(LogCollectionUtils.logCurrentRunningThreads(context));

        String crash = FileUtils.readFileToString(new File(logs, "crash_stack_traces.txt"), UTF_8);
        assertTrue(crash.contains("THREAD: " + thread.getName() + "\n\nUNCAUGHT EXCEPTION: java.lang.IllegalStateException: boom")
                && crash.contains(" tid=" + thread.getId() + " RUNNABLE CRASHED\n"));
        File running = new File(logs, "running_stack_traces.txt");
        String traces = FileUtils.readFileToString(running, UTF_8);
        assertTrue(traces.contains("RUNNING TRACES:") && traces.contains("\"" + thread.getName() + "\"") && !traces.contains("CRASHED"));
        // The running dump is left writable by its owner and readable and executable by others,
        // but not writable by others.
        Set<PosixFilePermission> permissions = Files.getPosixFilePermissions(running.toPath());
        assertTrue(permissions.containsAll(Arrays.asList(OWNER_WRITE, OTHERS_READ, OTHERS_EXECUTE)));
        assertFalse(permissions.contains(OTHERS_WRITE));
    }

    @Test
    @Config(application = KioskHostApplication.class)
    public void logLevelComesFromTheAgentsStartUpData() {
        // An agent start-up row with level "3", which setLogLevel must map to DEBUG.
        AgentState.putRow(FirstPartyAppDataProvider.PIM_START_UP_DATA, "MAAS_APP_LOG_LEVEL", "3");
        try {
            BaseProjectUtils.setLogLevel(context);
            assertEquals(Maas360Logger.DEBUG_LOG_LEVEL, Maas360Logger.getLogLevel());
        } finally {
            // The logger's level is shared state that would carry into later tests, so it is reset
            // to INFO whatever the outcome.
            Maas360Logger.setLogLevel(Maas360Logger.INFO_LOG_LEVEL);
        }
    }

    // the device key (utilsHelper) and a password-derived key (PBKDF2Util)
    @Test
    public void encryptsAndDecryptsBack() throws Exception {
        // The device-key form gives a hex string that must decode back unchanged. The passcode
        // form gives Base64 that must decode with the same passcode.
        String hex = Encryptionhelper.encrypt("kiosk secret");
        assertEquals("kiosk secret", Encryptionhelper.decrypt(hex));
        String base64 = Encryptionhelper.encryptUsingAESCBCPKCS7("kiosk secret", "passcode", true);
        assertEquals("kiosk secret", Encryptionhelper.decryptUsingAESCBCPKCS7(base64, "passcode"));
    }

    @Test
    public void hashesAndPathsOfFiles() throws Exception {
        File file = new File(context.getFilesDir(), "abc.txt");
        FileUtils.writeStringToFile(file, "abc", UTF_8);
        // Expected MD5 and SHA-1 digests of the three bytes written above; md5 takes a path
        // string, while sha1 takes the File.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonFileUtils.md5(file.getPath()));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", CommonFileUtils.sha1(file));
        assertEquals(file.getPath(), CommonFileUtils.getRealPathFromURI(context, Uri.fromFile(file)));
        // A file under the app's files folder is not external, while one under external storage
        // is. The external file is never created, so the check works from the URI's path alone.
        assertFalse(CommonFileUtils.isPathExternal(context, Uri.fromFile(file)));
        File external = new File(Environment.getExternalStorageDirectory(), "doc.txt");
        assertTrue(CommonFileUtils.isPathExternal(context, Uri.fromFile(external)));
    }

    @Test
    public void chooserListsTheAppsAndStartsThePickedOne() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Intent> intents = Arrays.asList(app("com.example.viewer", "Viewer"),
                app("com.zalrenex.maas360.android.pim", "Secure Mail"));
        IntentUtils.IAppChooserListener listener = new IntentUtils.IAppChooserListener() {
            @Override
            public void onItemClicked(IntentUtils.ListItem item) {
                activity.startActivity(item.intent);
            }

            @Override
            public void onChooserDismissed() {
            }

            @Override
            public void onChooserShown() {
            }
        };
        AlertDialog dialog = IntentUtils.showAppChooser(activity, intents, "Open with", listener, "com.zalrenex.maas360.android.control");

        ListAdapter adapter = dialog.getListView().getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getItem(i).toString());
        }
        // Rows come back as Secure Mail, then a row whose item is null, then Viewer, so the
        // chooser does not keep the order of the intents list.
        assertEquals(Arrays.asList("Secure Mail", null, "Viewer"), names);
        // Row 2 is Viewer, so the click must start the first intent. The main looper is idled so
        // any work queued by the click runs before the check.
        shadowOf(dialog.getListView()).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(intents.get(0), shadowOf(activity).getNextStartedActivity());

        // no app resolves: the chooser shows with no rows
        dialog = IntentUtils.showAppChooser(activity, Collections.<Intent>emptyList(), "Open with", listener, "com.zalrenex.maas360.android.control");
        assertTrue(dialog.isShowing());
        assertEquals(0, dialog.getListView().getAdapter().getCount());
    }

    /**
     * Installs a package with the given label and one activity that handles ACTION_VIEW, and
     * returns an explicit intent for that activity.
     */
    private Intent app(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName component = new ComponentName(pkg, pkg + ".OpenActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, new IntentFilter(Intent.ACTION_VIEW));
        return new Intent(Intent.ACTION_VIEW).setComponent(component);
    }

    // a timer through MaaS360AlarmManager and Maas360PendingIntent
    @Test
    public void timerFiresItsIntent() throws Exception {
        // Schedules a one-shot timer 60000 ms ahead that must start WifiStateChangeService with
        // action test.TIMER and the extra k=v.
        IntentUtils.createNonRepeatingTimer(context, 60000, "test.TIMER", WifiStateChangeService.class, Collections.singletonMap("k", "v"));
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        // Polls every 10 ms, up to 500 times (about 5 s), for the alarm to appear, so the test
        // does not assume it is set before the call returns.
        for (int i = 0; i < 500 && alarms.peekNextScheduledAlarm() == null; i++) {
            Thread.sleep(10);
        }
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // Firing the alarm sends its pending intent, which shows up as a started service carrying
        // the action and extra given above.
        alarms.fireAlarm(alarm);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(new ComponentName(context, WifiStateChangeService.class), started.getComponent());
        assertEquals("test.TIMER", started.getAction());
        assertEquals("v", started.getStringExtra("k"));
    }

    @Test
    public void notificationsArePostedAndCancelledByType() {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        Notification notification = new Notification.Builder(context).setSmallIcon(android.R.drawable.ic_dialog_info).build();
        // Three posts share id 1: two email posts, one of them with the "inbox" tag, and one MDM
        // post. All three stay present, so the type keeps equal ids apart.
        Maas360NotificationManager.notify(manager, Maas360NotificationManager.TYPE_EMAIL, 1, notification);
        Maas360NotificationManager.notify(manager, Maas360NotificationManager.TYPE_EMAIL, "inbox", 1, notification);
        Maas360NotificationManager.notify(manager, Maas360NotificationManager.TYPE_MDM, 1, notification);
        assertEquals(3, shadowOf(manager).size());
        // cancelAll by type removes both email posts and leaves the MDM one; the shadow finds that
        // post with the type string as its tag and id 1.
        Maas360NotificationManager.cancelAll(manager, Maas360NotificationManager.TYPE_EMAIL);
        assertEquals(1, shadowOf(manager).size());
        assertEquals(notification, shadowOf(manager).getNotification(Maas360NotificationManager.TYPE_MDM, 1));
        Maas360NotificationManager.cancel(manager, Maas360NotificationManager.TYPE_MDM, 1);
        assertEquals(0, shadowOf(manager).size());
    }
}
