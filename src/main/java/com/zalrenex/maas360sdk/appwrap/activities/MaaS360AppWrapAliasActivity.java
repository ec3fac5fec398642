/*
 * Wraps AliasActivity so that its lifecycle callbacks, user interactions, system-service lookups
 * and every launch go through the shared MaaS360AppWrapActivityUtils singleton. AliasActivity's
 * own onCreate starts its alias target through startActivity, so that launch is routed into the
 * filtering override here like any other. Each launch override passes its Intent or intent array
 * to filterIntent or filterIntents and forwards the result to super. A null result silently skips
 * the launch.
 */
package com.zalrenex.maas360sdk.appwrap.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AliasActivity;
import android.app.Fragment;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;

/**
 * The API 16 target matches the options-bundle overloads overridden below.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MaaS360AppWrapAliasActivity extends AliasActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AliasActivity's super.onCreate has already started and filtered its target, and called
        // finish, before this hook runs.
        MaaS360AppWrapActivityUtils.sharedInstance.onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after the framework resume on each return to the foreground. Because AliasActivity
        // finishes in onCreate, this may never be reached.
        MaaS360AppWrapActivityUtils.sharedInstance.onResume(this);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Reports each key, touch or trackball event the framework dispatches to this activity.
        MaaS360AppWrapActivityUtils.sharedInstance.onUserInteraction(this);
    }

    @Override
    public Object getSystemService(String name) {
        // The utils may swap in its own object for the platform service of the given name.
        Object systemService = MaaS360AppWrapActivityUtils.sharedInstance.getSystemService(super.getSystemService(name), this, name);
        // With no substitute, the platform service is fetched a second time and returned.
        if (systemService == null) {
            systemService = super.getSystemService(name);
        }
        return systemService;
    }

    @Override
    public void startActivities(Intent[] intents) {
        // A null from filterIntents cancels the whole batch.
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
        // This is the override that AliasActivity's onCreate reaches when it launches its alias
        // target. If the filter returns null, the target is not started, while the framework still
        // finishes this activity.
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
        // If the launch is blocked, no onActivityResult arrives for requestCode.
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
        // Child-activity launches are filtered in the same way before reaching the platform.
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
        // The filter is given this host activity rather than the fragment.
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
        // Reports false for a blocked intent, the same as when the platform itself declines to
        // start the activity.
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
        // Only the fill-in intent is filtered. The IntentSender is forwarded unchanged.
        final Intent newIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this, fillInIntent);
        // A null filter result skips the send entirely, without raising SendIntentException.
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
        // Blocking the fill-in intent means no result is delivered for requestCode.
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
        // Child-initiated intent-sender launches follow the same fill-in filtering.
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
