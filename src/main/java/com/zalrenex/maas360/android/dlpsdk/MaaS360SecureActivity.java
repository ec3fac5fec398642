/*
 * Base Activity that routes every launch through MaaS360DLPSDKActivityUtils.sharedInstance before
 * the framework sees it. Each start method replaces its intent or intent array with the helper's
 * filtered result and silently drops the launch when that result is null. In that case
 * startActivityIfNeeded reports false. onCreate, onResume and getSystemService hand off to the
 * same shared helper, so subclasses get filtering without calling it themselves.
 */
package com.zalrenex.maas360.android.dlpsdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

/**
 * Class that extends activity and provides functionalities of DLP capabilities.
 */
public class MaaS360SecureActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the helper receives an activity whose base setup has
        // finished.
        MaaS360DLPSDKActivityUtils.sharedInstance.onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also after super, so the helper acts once the activity is resuming.
        MaaS360DLPSDKActivityUtils.sharedInstance.onResume(this);
    }

    @Override
    public Object getSystemService(String name) {
        // The helper is given the framework's service and may return a substitute; null means fall
        // back, which costs a second super call.
        Object service = MaaS360DLPSDKActivityUtils.sharedInstance.getSystemService(super.getSystemService(name), this, name);
        if (service == null) {
            service = super.getSystemService(name);
        }
        return service;
    }

    @Override
    public void startActivities(Intent[] targetIntentArray) {
        // A null array cancels the whole batch, and no toast is shown here.
        targetIntentArray = MaaS360DLPSDKActivityUtils.sharedInstance.filterIntents(this, targetIntentArray);
        if (targetIntentArray != null) {
            super.startActivities(targetIntentArray);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void startActivities(Intent[] targetIntentArray, Bundle options) {
        targetIntentArray = MaaS360DLPSDKActivityUtils.sharedInstance.filterIntents(this, targetIntentArray);
        if (targetIntentArray != null) {
            super.startActivities(targetIntentArray, options);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Every single-intent start method follows this pattern: filter first, then forward only a
        // non-null result.
        intent = MaaS360DLPSDKActivityUtils.sharedInstance.filterIntent(this, intent);
        if (intent != null) {
            super.startActivity(intent);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void startActivity(Intent intent, Bundle options) {
        intent = MaaS360DLPSDKActivityUtils.sharedInstance.filterIntent(this, intent);
        if (intent != null) {
            super.startActivity(intent, options);
        }

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        intent = MaaS360DLPSDKActivityUtils.sharedInstance.filterIntent(this, intent);
        if (intent != null) {
            super.startActivityForResult(intent, requestCode);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        intent = MaaS360DLPSDKActivityUtils.sharedInstance.filterIntent(this, intent);
        if (intent != null) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
        intent = MaaS360DLPSDKActivityUtils.sharedInstance.filterIntent(this, intent);
        if (intent != null) {
            super.startActivityFromChild(child, intent, requestCode);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
        intent = MaaS360DLPSDKActivityUtils.sharedInstance.filterIntent(this, intent);
        if (intent != null) {
            super.startActivityFromChild(child, intent, requestCode, options);
        }
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        intent = MaaS360DLPSDKActivityUtils.sharedInstance.filterIntent(this, intent);
        if (intent != null) {
            super.startActivityFromFragment(fragment, intent, requestCode);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
        intent = MaaS360DLPSDKActivityUtils.sharedInstance.filterIntent(this, intent);
        if (intent != null) {
            super.startActivityFromFragment(fragment, intent, requestCode, options);
        }
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode) {
        intent = MaaS360DLPSDKActivityUtils.sharedInstance.filterIntent(this, intent);
        if (intent != null) {
            // The launch went ahead, so the framework's own answer is passed back.
            return super.startActivityIfNeeded(intent, requestCode);
        }
        // A dropped launch reports false, the same value as when no new activity was started.
        return false;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        intent = MaaS360DLPSDKActivityUtils.sharedInstance.filterIntent(this, intent);
        if (intent != null) {
            return super.startActivityIfNeeded(intent, requestCode, options);
        }
        return false;
    }

}
