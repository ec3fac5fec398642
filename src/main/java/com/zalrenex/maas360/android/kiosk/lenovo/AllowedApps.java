package com.zalrenex.maas360.android.kiosk.lenovo;

import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.zalrenex.maas360.android.kiosk.lenovo.dao.PolicyDao;
import com.zalrenex.maas360.util.Maas360Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * This class stores the list of applications that can be run in foreground.<br/>
 * Implemented as a singleton. Can be used across different modules to access the list of white listed
 * application packages.<br/>
 */

public class AllowedApps {

    /** Name of logger */
    private static final String loggerName = AllowedApps.class.getSimpleName();

    /** Actual object storing list of allowed application packages */
    private List<String> allowedPackageNames;

    /** lock for synchronization */
    private static final String ALLOWED_APPS = "ALLOWED_APPS";

    /** The only instance of AllowedApps */
    private static AllowedApps allowedAppsInstance = null;

    private static final String ANDROID_SYSTEM_UI_PACKAGE = "com.android.systemui";

    private static final String LENOVO_MULTI_WINDOW_PACKAGE = "com.lenovo.multiwindow";

    /** Private constructor */
    private AllowedApps() {}

    /**
     * This method returns only instance of AllowedApps.
     * @return AllowedApps singleton
     */
    public static AllowedApps getInstance() {
        // The lock is an interned string literal, so any code that locks on the same
        // "ALLOWED_APPS" literal shares this monitor.
        synchronized (ALLOWED_APPS) {
            if (allowedAppsInstance == null) {
                allowedAppsInstance = new AllowedApps();
            }
            return allowedAppsInstance;
        }
    }

    /**
     * Returns null until updateAllowedApps has run. After that it returns the live synchronized
     * list, which each later update replaces rather than clears.
     */
    public List<String> getAllowedPackageNames() {
        return allowedPackageNames;
    }

    /**
     * This method initializes the list with current set of allowed packages
     */
    public void updateAllowedApps(final Context context, boolean isSystemUIAllowed, boolean isMultiWindowAllowed) {

        // Initialize the list
        this.allowedPackageNames = Collections.synchronizedList(new ArrayList<String>());

	// Without a "kioskUserAppPackageName" policy value, no launcher package is added.
	Map<String, String> policyMap = PolicyDao.getInstance(context).getAllPolicyValues();
	String kioskUserAppPackageName = policyMap.get("kioskUserAppPackageName");
	if(kioskUserAppPackageName != null) {
        //add Launcher Package Name
        	allowedPackageNames.add(kioskUserAppPackageName);
	}
        //current package of App is always allowed to run in foreground
        allowedPackageNames.add(context.getPackageName());
        
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> inputMethodInfos = inputManager.getInputMethodList();
        
        Maas360Logger.d(loggerName, "Adding input method's to allowed app list");
        // Holds the list's own monitor while iterating. Entries that duplicate earlier ones are
        // kept, which does not change the result of contains checks.
        synchronized (inputMethodInfos) {
            for (InputMethodInfo inputMethodInfo : inputMethodInfos) {
                allowedPackageNames.add(inputMethodInfo.getPackageName());
            }
        }
        
        // System UI is listed only when requested; otherwise its windows count as blocked like any
        // unlisted package.
        if(isSystemUIAllowed){
           Maas360Logger.d(loggerName, "Allowing android system UI package as task manager/system bar is allowed.");
           //Allowing systemUI package for Task switcher option
           allowedPackageNames.add(ANDROID_SYSTEM_UI_PACKAGE);
        }		
		
		if(isMultiWindowAllowed){
			allowedPackageNames.add(LENOVO_MULTI_WINDOW_PACKAGE);
		}
		
    }
}
