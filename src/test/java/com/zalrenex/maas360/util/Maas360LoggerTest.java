/*
 * Checks file logging end to end. With console output off, it starts logging to a main, an X and
 * an upgrade file under the app's logs directory. It writes enough to the main log to pass its
 * roll-over size, then polls until every expected entry has reached disk. The finally block stops
 * file logging and turns console output back on, whatever the outcome.
 */
package com.zalrenex.maas360.util;

import static org.junit.Assert.assertTrue;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class Maas360LoggerTest {

    @Test
    public void logsToTheNamedFilesAndRollsOverAtItsSize() throws Exception {
        // logs sits beside files in the app's data directory, under the parent of getFilesDir.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir().getParentFile(), "logs");
        File log = new File(dir, "app.log");
        File x = new File(dir, "app_X.log");
        File upgrade = new File(dir, "app_upgrade.log");
        // Stops logging that an earlier test may have left running, so startFileLogging takes the
        // paths given here.
        if (Maas360Logger.isWriteToFile()) {
            Maas360Logger.stopFileLogging();
        }
        Maas360Logger.setWriteToConsole(false);
        try {
            Maas360Logger.startFileLogging(log.getPath(), x.getPath(), upgrade.getPath(), null);
            // 8,192 'a' characters; 300 of them come to 2,457,600 bytes, past the 2 MiB (2,097,152
            // bytes) limit, so the main log rolls over once.
            String line = new String(new char[8 * 1024]).replace('\0', 'a');
            Maas360Logger.i("T", "first");
            for (int i = 0; i < 300; i++) {
                Maas360Logger.i("T", line);
            }
            Maas360Logger.i("T", "last");
            Maas360Logger.x("T", "x entry");
            Maas360Logger.logUpgrade("T", "upgrade entry");

            File rolled = new File(log.getPath() + ".1");
            long end = System.currentTimeMillis() + 10000;
            // Entries may reach the files after the calls return, so this waits up to 10 seconds,
            // checking every 20 ms.
            while (!(contains(log, "T | last") && contains(x, "| T | x entry") && contains(upgrade, "| T | upgrade entry"))
                    && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            // Line format: level letter, current thread name, tag and message, ended by CRLF.
            assertTrue(contains(log, " | I | " + Thread.currentThread().getName() + " | T | last\r\n"));
            assertTrue(contains(x, "| T | x entry") && contains(upgrade, "| T | upgrade entry"));
            // The rolled file holds more than 2 MiB and the current main log less, so the
            // roll-over happened once the size was passed.
            assertTrue(rolled.length() > 2 * 1024 * 1024 && log.length() < 2 * 1024 * 1024);
            // The first entry ended up in the .1 file and not in the current one.
            assertTrue(contains(rolled, "T | first") && !contains(log, "T | first"));
        } finally {
            Maas360Logger.stopFileLogging();
            Maas360Logger.setWriteToConsole(true);
        }
    }

    private static boolean contains(File file, String text) throws Exception {
        // Returns false for a file not yet created, so the polling loop can check before logging
        // has begun.
        return file.exists() && FileUtils.readFileToString(file, StandardCharsets.UTF_8).contains(text);
    }
}
