/*
 * Wraps a stock account-authenticator activity so that lifecycle events, user touches,
 * system-service lookups and every activity or intent-sender launch pass through the shared
 * MaaS360AppWrapActivityUtils instance first. Lifecycle overrides run the framework step before
 * the hook. Each launch override hands its Intent (or intent array) to filterIntent or
 * filterIntents, then calls super with the returned value. A null return cancels the launch
 * without any error. The utils singleton is the only state involved, and it is shared with the
 * sibling wrapper activities.
 */
package com.zalrenex.maas360sdk.appwrap.activities;

import android.accounts.AccountAuthenticatorActivity;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;

/**
 * The annotation lets the Bundle-options overloads below, which need API 16, compile without lint
 * errors. The account-authenticator result handling is inherited from AccountAuthenticatorActivity
 * unchanged.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MaaS360AppWrapAccountAuthenticatorActivity extends AccountAuthenticatorActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the hook receives a fully created activity.
        MaaS360AppWrapActivityUtils.sharedInstance.onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The hook runs on every return to the foreground, not only on the first start.
        MaaS360AppWrapActivityUtils.sharedInstance.onResume(this);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // The framework calls this on each key, touch or trackball event dispatched to the
        // activity, so the hook sees every user interaction.
        MaaS360AppWrapActivityUtils.sharedInstance.onUserInteraction(this);
    }

    @Override
    public Object getSystemService(String name) {
        // The platform service is looked up first and offered to the utils, which may return a
        // replacement object for the same name.
        Object systemService = MaaS360AppWrapActivityUtils.sharedInstance.getSystemService(super.getSystemService(name), this, name);
        // A null from the utils means no replacement, so the platform service is fetched again and
        // returned; callers get the stock service unless the utils supplies another.
        if (systemService == null) {
            systemService = super.getSystemService(name);
        }
        return systemService;
    }

    @Override
    public void startActivities(Intent[] intents) {
        // The whole array goes to filterIntents at once. A null result drops the entire batch, so
        // none of the activities starts.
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
        // Every single-intent launch below uses the same pattern: filter, then call super with the
        // returned intent, which may differ from the one passed in. A null result skips the launch
        // with no exception and no callback.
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
        // When the launch is suppressed, onActivityResult is never called for this requestCode, so
        // callers waiting on a result get nothing back.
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
        // The intent is filtered here even when the request comes from an embedded child activity.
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
        // Fragment launches are filtered against this host activity, not against the fragment.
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
        // A suppressed intent reports false, the same value the platform returns when it declines
        // to start the activity, so callers cannot tell the two cases apart.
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
        // Only the fill-in intent is filtered. The IntentSender itself is forwarded unchanged, so
        // its own target intent is not inspected here.
        final Intent newIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this, fillInIntent);
        // A null from filterIntent stops the send entirely, even if the fill-in intent was
        // optional. Whether that happens for a null fillInIntent depends on filterIntent.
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
        // The same fill-in filtering applies here. If the send is dropped, no result arrives for
        // requestCode.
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
        // Child-activity intent-sender requests are filtered the same way before being handed to
        // super.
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
