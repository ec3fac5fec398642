/*
 * Base for wrapped bound services that asks the shared utility for a restricted replacement of
 * each requested system service, and returns the platform's own service when no replacement is
 * given.
 */
package com.zalrenex.maas360sdk.appwrap.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class MaaS360AppWrapService extends Service {

	public MaaS360AppWrapService() {
		super();
	}

	@Override
	public Object getSystemService(String name) {
		Object systemService = MaaS360AppWrapServiceUtils.sharedInstance.getSystemService(super.getSystemService(name),
				this, name);
		// The utility returns null for any name it does not wrap and for a null platform service;
		// either way the plain platform object is returned.
		if (null == systemService) {
			systemService = super.getSystemService(name);
		}
		return systemService;
	}

	@Override
	abstract public IBinder onBind(Intent intent);
}
