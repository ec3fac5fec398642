/*
 * Stand-in for the RootTools library: isRootAvailable, which looks for an su binary in the places
 * where rooted Android devices keep one.
 */
package com.stericson.RootTools;

import android.os.Environment;

import java.io.File;

public class RootTools {

    /** Folders under the system partition (Environment.getRootDirectory) that may hold su. */
    private static final String[] SYSTEM_SU_FOLDERS = {"bin", "xbin", "sd/xbin", "bin/failsafe"};

    /** Folders under the data partition (Environment.getDataDirectory) that may hold su. */
    private static final String[] DATA_SU_FOLDERS = {"local", "local/bin", "local/xbin"};

    /** Other absolute folders that may hold su. */
    private static final String[] OTHER_SU_FOLDERS = {"/sbin", "/su/bin"};

    /**
     * @return true when a file named su exists in one of the usual folders
     */
    public static boolean isRootAvailable() {
        for (String folder : SYSTEM_SU_FOLDERS) {
            if (isSuIn(new File(Environment.getRootDirectory(), folder))) {
                return true;
            }
        }
        for (String folder : DATA_SU_FOLDERS) {
            if (isSuIn(new File(Environment.getDataDirectory(), folder))) {
                return true;
            }
        }
        for (String folder : OTHER_SU_FOLDERS) {
            if (isSuIn(new File(folder))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSuIn(File folder) {
        return new File(folder, "su").isFile();
    }
}
