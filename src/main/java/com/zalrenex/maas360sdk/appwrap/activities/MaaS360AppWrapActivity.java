/*
 * Adds policy hooks to a plain Activity. Lifecycle callbacks, user interactions, system-service
 * lookups and all activity or intent-sender launches are routed through the shared
 * MaaS360AppWrapActivityUtils singleton. Each framework lifecycle step runs before its matching
 * hook. Every launch first passes its Intent or intent array through filterIntent or filterIntents
 * and then forwards the returned value to super. A null result silently cancels the launch. Apps
 * extend this class in place of Activity to pick up the behaviour.
 */
package com.zalrenex.maas360sdk.appwrap.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;

/**
 * Targeting API 16 covers the Bundle-options launch overloads, which do not exist on earlier
 * platform levels.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MaaS360AppWrapActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after the framework has created the activity, so the hook always sees an
        // initialised instance.
        MaaS360AppWrapActivityUtils.sharedInstance.onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Invoked on each resume, including returns from other activities, after the framework's
        // own onResume.
        MaaS360AppWrapActivityUtils.sharedInstance.onResume(this);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // The framework's hook fires on every dispatched key, touch or trackball event, so the
        // utils is told of each interaction.
        MaaS360AppWrapActivityUtils.sharedInstance.onUserInteraction(this);
    }

    @Override
    public Object getSystemService(String name) {
        // The utils receives the platform's service along with the name, and can substitute its
        // own object.
        Object systemService = MaaS360AppWrapActivityUtils.sharedInstance.getSystemService(super.getSystemService(name), this, name);
        // If the utils gives null, the platform lookup is repeated and its result returned. The
        // utils never causes a null that the platform would not also return.
        if (systemService == null) {
            systemService = super.getSystemService(name);
        }
        return systemService;
    }

    @Override
    public void startActivities(Intent[] intents) {
        // Filtering is done on the array as a whole. A null means none of the intents is started,
        // not just the rejected ones.
        final Intent[] newIntents = MaaS360AppWrapActivityUtils.sharedInstance.filterIntents(this, intents);
        if (newIntents != null) {
            super.startActivities(newIntents);
        }
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        final Intent[] newIntents = MaaS360AppWrapActivityUtils.sharedInstance.filterIntents(this, intents);
        if (newIntents != null) {
            super.startActivities(newIntents, options);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Launches use whatever intent the filter returns, which may be a different object from
        // the argument. A null return ends the call without starting anything or throwing.
        final Intent newIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this, intent);
        if (newIntent != null) {
            super.startActivity(newIntent);
        }
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        final Intent newIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this, intent);
        if (newIntent != null) {
            super.startActivity(newIntent, options);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // A blocked launch never reaches the platform, so onActivityResult will not fire for this
        // requestCode.
        final Intent newIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this, intent);
        if (newIntent != null) {
            super.startActivityForResult(newIntent, requestCode);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        final Intent newIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this, intent);
        if (newIntent != null) {
            super.startActivityForResult(newIntent, requestCode, options);
        }
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
        // Launches requested by an embedded child activity go through the same filter.
        final Intent newIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this, intent);
        if (newIntent != null) {
            super.startActivityFromChild(child, newIntent, requestCode);
        }
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
        final Intent newIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this, intent);
        if (newIntent != null) {
            super.startActivityFromChild(child, newIntent, requestCode, options);
        }
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        // This host activity, not the fragment, is passed to the filter.
        final Intent newIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this, intent);
        if (newIntent != null) {
            super.startActivityFromFragment(fragment, newIntent, requestCode);
        }
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
        final Intent newIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this, intent);
        if (newIntent != null) {
            super.startActivityFromFragment(fragment, newIntent, requestCode, options);
        }
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode) {
        final Intent newIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this, intent);
        // Returns false when the intent is blocked, which matches the platform's own value for
        // "not started".
        return newIntent != null ? super.startActivityIfNeeded(newIntent, requestCode) : false;
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        final Intent newIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this, intent);
        return newIntent != null ? super.startActivityIfNeeded(newIntent, requestCode, options) : false;
    }

    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options)
            throws IntentSender.SendIntentException {
        // Only the optional fill-in intent is checked. The IntentSender and its own intent pass
        // through untouched.
        final Intent newIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this, fillInIntent);
        // A null from the filter aborts the send, including when fillInIntent itself was null, if
        // filterIntent maps that to null.
        if (newIntent != null) {
            super.startIntentSender(intent, newIntent, flagsMask, flagsValues, extraFlags, options);
        }
    }

    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags)
            throws IntentSender.SendIntentException {
        final Intent newIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this, fillInIntent);
        if (newIntent != null) {
            super.startIntentSender(intent, newIntent, flagsMask, flagsValues, extraFlags);
        }
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues,
            int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        // A dropped send never delivers a result for requestCode.
        final Intent newIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this, fillInIntent);
        if (newIntent != null) {
            super.startIntentSenderForResult(intent, requestCode, newIntent, flagsMask, flagsValues, extraFlags, options);
        }
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues,
            int extraFlags) throws IntentSender.SendIntentException {
        final Intent newIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this, fillInIntent);
        if (newIntent != null) {
            super.startIntentSenderForResult(intent, requestCode, newIntent, flagsMask, flagsValues, extraFlags);
        }
    }

    @Override
    public void startIntentSenderFromChild(Activity child, IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask,
            int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        // Intent-sender requests from child activities are filtered identically.
        final Intent newIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this, fillInIntent);
        if (newIntent != null) {
            super.startIntentSenderFromChild(child, intent, requestCode, newIntent, flagsMask, flagsValues, extraFlags);
        }
    }

    @Override
    public void startIntentSenderFromChild(Activity child, IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask,
            int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        final Intent newIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this, fillInIntent);
        if (newIntent != null) {
            super.startIntentSenderFromChild(child, intent, requestCode, newIntent, flagsMask, flagsValues, extraFlags, options);
        }
    }
}
