/*
 * Chooses which system services get wrapped. Clipboard lookups, under the standard name or
 * "clipboardEx", go to copy-paste restriction handling with the checker singleton. The
 * notification service goes to notification restriction handling. Both use the service's
 * application context, and any other name yields null.
 */
package com.zalrenex.maas360sdk.appwrap.service;

import android.app.Service;
import android.content.Context;

import com.zalrenex.maas360.android.dlpsdk.CopyPasteRestrictionChecker;
import com.zalrenex.maas360.android.dlpsdk.MaaS360SystemServiceUtils;

public class MaaS360AppWrapServiceUtils {

	/**
	 * Single instance called by both service base classes; the class holds no other state.
	 */
	public static final MaaS360AppWrapServiceUtils sharedInstance = new MaaS360AppWrapServiceUtils();

	public Object getSystemService(Object systemService, Service service, String name) {
		// Without a platform service there is nothing to wrap, so null is returned and the caller
		// falls back.
		if (systemService == null) {
			return null;
		}

		Object newSystemService = null;
		if (name.equals(Context.CLIPBOARD_SERVICE) || name.equals("clipboardEx")) {
			newSystemService = MaaS360SystemServiceUtils.handleCopyPasteRestriction(service.getApplicationContext(),
					systemService, CopyPasteRestrictionChecker.getInstance(), name);
		} else if (name.equals(Context.NOTIFICATION_SERVICE)) {
			newSystemService = MaaS360SystemServiceUtils.handleNotificationRestriction(
					service.getApplicationContext(), systemService, name);
		}
		return newSystemService;
	}
}
