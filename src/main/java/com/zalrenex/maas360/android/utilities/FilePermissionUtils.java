package com.zalrenex.maas360.android.utilities;

import com.zalrenex.maas360.util.Maas360Logger;

import java.io.File;

/**
 * Utility class that is used to set Permission of file
 * and folders
 *
 */
public class FilePermissionUtils {


        private static String loggerName = FilePermissionUtils.class.getSimpleName();
        public static int FLAG_EXECUTABLE = 1; 
        public static int FLAG_WRITEABLE = 2;
        public static int FLAG_READABLE = 4; 

        /**
         * This method is used to set permission on file
         * @param permission Valid permission that needs to be set
         * @param filePath Absolute file path
         * @return true if permission is set on file successfully, false otherwise
         */
        public static boolean setFilePermissions(String permission, String filePath) {
                boolean bRet = false;
                if(permission == null || permission.length() != 3) {
                        Maas360Logger.e(loggerName, "Invalid permission: " + permission + " set for file at path: " + filePath);
                        return bRet;
                }
                File file = new File(filePath);
                int worldPerm = 0;
                try {
                        worldPerm = Integer.parseInt(permission.substring(2, 3));
                } catch (NumberFormatException e) {
                        Maas360Logger.e(loggerName, "NumberFormatException for" + permission +  " set for file at path: " + filePath, e);
                        return bRet;
                }
                Maas360Logger.d(loggerName, "Setting permissions for file: " + filePath);
                try {
                        // GIVE USER READ PERMISSION FOR FILE
                        boolean readableSet;
                        if((FLAG_READABLE & worldPerm) == FLAG_READABLE) {
                                readableSet = file.setReadable(true,false);
                        } else {
                                readableSet = file.setReadable(true,true);
                        }

                        Maas360Logger.d(loggerName, "setReadable for file executed with status " + readableSet);  

                        // GIVE USER WRITE PERMISSION FOR FILE
                        boolean writableSet;
                        if((FLAG_WRITEABLE & worldPerm) == FLAG_WRITEABLE) {
                                writableSet = file.setWritable(true,false);    
                        } else {
                                writableSet = file.setWritable(true,true);     
                        }

                        Maas360Logger.d(loggerName, "setWritable for file executed with status " + writableSet); 
                        
                        // GIVE USER EXECUTE PERMISSION FOR FILE
                        boolean executableSet;
                        if((FLAG_EXECUTABLE & worldPerm) == FLAG_EXECUTABLE) {
                                executableSet = file.setExecutable(true,false);  
                        } else {
                                executableSet = file.setExecutable(true,true);   
                        }
                        
                        Maas360Logger.d(loggerName, "setExecutable for file executed with status " + executableSet);

                        //COMPUTE RETURN VALUE OF METHOD
                        bRet = readableSet && writableSet && executableSet;
                } catch(Exception e) {
                        Maas360Logger.e(loggerName, "Error setting file permissions for file :" + filePath, e);
                        bRet = false;
                }
                if(bRet) {
                        Maas360Logger.d(loggerName, "Permission successfully set.");
                }
                
                
                return bRet;
        } 
}
