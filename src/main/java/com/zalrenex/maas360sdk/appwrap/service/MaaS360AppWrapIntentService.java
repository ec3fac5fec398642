/*
 * Base for wrapped intent services that sends each system service lookup through the shared
 * utility, so some services can be swapped for restricted versions, and falls back to the
 * platform's own service when the utility returns null.
 */
package com.zalrenex.maas360sdk.appwrap.service;

import android.app.IntentService;
import android.content.Intent;

public abstract class MaaS360AppWrapIntentService extends IntentService {

	public MaaS360AppWrapIntentService(String name) {
		super(name);
	}

	@Override
	public Object getSystemService(String name) {
		Object systemService = MaaS360AppWrapServiceUtils.sharedInstance.getSystemService(super.getSystemService(name),
				this, name);
		// A null result means the utility does not wrap this name or the platform had no service,
		// so the platform's object is fetched again and returned.
		if (null == systemService) {
			systemService = super.getSystemService(name);
		}
		return systemService;
	}

	@Override
	abstract protected void onHandleIntent(Intent intent);
}
