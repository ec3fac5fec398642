/*
 * Gives a preference screen the same hooks: after each superclass create, resume and
 * user-interaction step it calls MaaS360AppWrapActivityUtils.sharedInstance with this activity. It
 * also lets that utility replace objects returned by getSystemService and routes every launch
 * through it. For each launch method, the intent, intent array or fill-in intent is passed to
 * filterIntent or filterIntents with this activity as context. The superclass then receives the
 * returned value in place of the caller's, with request codes, flags, senders, children, fragments
 * and options untouched. A null filter result ends the call without launching or throwing,
 * startActivityIfNeeded reports false, and the class keeps no state of its own.
 */
package com.zalrenex.maas360sdk.appwrap.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.IntentSender;
import android.content.IntentSender.SendIntentException;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * <p>
 * A {@link PreferenceActivity} that hands its lifecycle events and system
 * service lookups to {@link MaaS360AppWrapActivityUtils}, and filters every
 * outgoing intent through it before starting anything.
 * </p>
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MaaS360AppWrapPreferenceActivity extends PreferenceActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The utility is called after super.onCreate, so the preference framework's own creation
		// has finished before the hook runs.
		MaaS360AppWrapActivityUtils.sharedInstance.onCreate(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The hook follows the framework resume rather than preceding it.
		MaaS360AppWrapActivityUtils.sharedInstance.onResume(this);
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		 // Invoked for each input event the framework dispatches here, after the superclass hook.
		 MaaS360AppWrapActivityUtils.sharedInstance.onUserInteraction(this);
	}

	@Override
	public Object getSystemService(String name) {
		// The framework object for name is fetched first so the utility can inspect or wrap it;
		// the utility also receives this activity and the name.
		Object result = MaaS360AppWrapActivityUtils.sharedInstance.getSystemService(super.getSystemService(name),this, name);
		// A null from the utility means keep the framework object, fetched again here; for
		// example, an unhandled service name returns exactly what super.getSystemService gives.
		if(result == null) {
			result = super.getSystemService(name);
		}
		return result;
	}

	/*** Following functions filter the intent before invoking the parent/superClass functions;
	 *** a null filter result blocks the call.
	 ***/

	@Override
	public void startActivities(Intent[] intents) {
		// The filter sees the whole array at once and may return a different array; a null result
		// launches none of the intents, not just the rejected ones.
		Intent[] filteredList = MaaS360AppWrapActivityUtils.sharedInstance.filterIntents(this,intents);
		if(filteredList != null) {
			super.startActivities(filteredList);
		}
	}

	@Override
	public void startActivities(Intent[] intents, Bundle options) {
		Intent[] filteredList = MaaS360AppWrapActivityUtils.sharedInstance.filterIntents(this,intents);
		if(filteredList != null) {
			super.startActivities(filteredList, options);
		}
	}

	@Override
	public void startActivity(Intent intent) {
		// Whatever intent the filter returns, possibly not the caller's object, is what the
		// framework starts.
		Intent filteredIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this,intent);
		if(filteredIntent != null) {
			super.startActivity(filteredIntent);
		}
	}

	@Override
	public void startActivity(Intent intent, Bundle options) {
		Intent filteredIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this,intent);
		if(filteredIntent != null) {
			super.startActivity(filteredIntent, options);
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// If blocked, super never runs and no result for requestCode will come back to
		// onActivityResult.
		Intent filteredIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this,intent);
		if(filteredIntent != null) {
			super.startActivityForResult(filteredIntent, requestCode);
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		Intent filteredIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this,intent);
		if(filteredIntent != null) {
			super.startActivityForResult(filteredIntent, requestCode, options);
		}
	}

	@Override
	public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
		// Vetting uses this activity as context; the child is forwarded unchanged.
		Intent filteredIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this,intent);
		if(filteredIntent != null) {
			super.startActivityFromChild(child, filteredIntent, requestCode);
		}
	}

	@Override
	public void startActivityFromChild(Activity child, Intent intent,int requestCode, Bundle options) {
		Intent filteredIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this,intent);
		if(filteredIntent != null) {
			super.startActivityFromChild(child, filteredIntent, requestCode, options);
		}
	}

	@Override
	public void startActivityFromFragment(Fragment fragment, Intent intent,int requestCode) {
		// Only the intent is filtered; the fragment and requestCode reach super as given.
		Intent filteredIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this,intent);
		if(filteredIntent != null) {
			super.startActivityFromFragment(fragment, filteredIntent, requestCode);
		}
	}

	@Override
	public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
		Intent filteredIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this,intent);
		if(filteredIntent != null) {
			super.startActivityFromFragment(fragment, filteredIntent, requestCode, options);
		}
	}

	@Override
	public boolean startActivityIfNeeded(Intent intent, int requestCode) {
		// Returns false for a blocked intent, which callers cannot tell apart from the framework
		// declining to start a new activity.
		Intent filteredIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this,intent);
		if(filteredIntent != null) {
			return super.startActivityIfNeeded(filteredIntent, requestCode);
		} else {
			return false;
		}
	}

	@Override
	public boolean startActivityIfNeeded(Intent intent, int requestCode,
										 Bundle options) {
		Intent filteredIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this,intent);
		if(filteredIntent != null) {
			return super.startActivityIfNeeded(filteredIntent, requestCode, options);
		} else {
			return false;
		}
	}

	@Override
	public void startIntentSender(IntentSender intent, Intent fillInIntent,	int flagsMask, int flagsValues, int extraFlags, Bundle options)
			throws SendIntentException {
		// Only fillInIntent is vetted, and the IntentSender and the flag arguments pass through;
		// the fill-in goes to filterIntent even when null, and the send happens only on a non-null
		// result.
		Intent filteredIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this,fillInIntent);
		if(filteredIntent != null) {
			super.startIntentSender(intent, filteredIntent, flagsMask, flagsValues, extraFlags, options);
		}
	}

	@Override
	public void startIntentSender(IntentSender intent, Intent fillInIntent,	int flagsMask, int flagsValues, int extraFlags)throws SendIntentException {
		Intent filteredIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this,fillInIntent);
		if(filteredIntent != null) {
			super.startIntentSender(intent, filteredIntent, flagsMask, flagsValues, extraFlags);
		}
	}

	@Override
	public void startIntentSenderForResult(IntentSender intent,int requestCode, Intent fillInIntent, int flagsMask, int flagsValues,int extraFlags, Bundle options) throws SendIntentException {
		// As above, with a requestCode; a skipped send delivers no result for it.
		Intent filteredIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this,fillInIntent);
		if(filteredIntent != null) {
			super.startIntentSenderForResult(intent, requestCode, filteredIntent, flagsMask, flagsValues, extraFlags, options);
		}
	}

	@Override
	public void startIntentSenderForResult(IntentSender intent,int requestCode, Intent fillInIntent, int flagsMask, int flagsValues,int extraFlags) throws SendIntentException {
		Intent filteredIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this,fillInIntent);
		if(filteredIntent != null) {
			super.startIntentSenderForResult(intent, requestCode, filteredIntent, flagsMask, flagsValues, extraFlags);
		}
	}

	@Override
	public void startIntentSenderFromChild(Activity child, IntentSender intent, int requestCode, Intent fillInIntent,int flagsMask, int flagsValues, int extraFlags)	throws SendIntentException {
		// Filtered against this activity, not the child; the child, sender and requestCode are
		// passed on as received.
		Intent filteredIntent = MaaS360AppWrapActivityUtils.sharedInstance
				.filterIntent(this,fillInIntent);
		if (filteredIntent != null) {
			super.startIntentSenderFromChild(child, intent, requestCode, filteredIntent, flagsMask, flagsValues, extraFlags);
		}
	}

	@Override
	public void startIntentSenderFromChild(Activity child,
			IntentSender intent, int requestCode, Intent fillInIntent,
			int flagsMask, int flagsValues, int extraFlags, Bundle options)
			throws SendIntentException {
		Intent filteredIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this,fillInIntent);
		if(filteredIntent != null) {
			super.startIntentSenderFromChild(child, intent, requestCode, filteredIntent, flagsMask, flagsValues, extraFlags, options);
		}
	}

}
