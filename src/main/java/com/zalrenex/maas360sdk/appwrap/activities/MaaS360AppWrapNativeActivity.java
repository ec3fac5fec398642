/*
 * Extends NativeActivity so that the shared MaaS360AppWrapActivityUtils.sharedInstance is told
 * about create, resume and user interaction, may replace system service objects, and decides on
 * every outgoing launch. Lifecycle overrides call the superclass first and then pass this activity
 * to the utility. Launch overrides run the intent, intent array or fill-in intent through
 * filterIntent or filterIntents, using this activity as context. They forward the returned value
 * to the same superclass method with all other arguments unchanged. A null from the filter drops
 * the launch silently, the boolean startActivityIfNeeded variants return false instead, and no
 * fields are kept here, since state sits in the shared utility.
 */
package com.zalrenex.maas360sdk.appwrap.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.NativeActivity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.IntentSender.SendIntentException;
import android.os.Build;
import android.os.Bundle;

/**
 * <p>
 * A {@link NativeActivity} that hands its lifecycle events and system service
 * lookups to {@link MaaS360AppWrapActivityUtils}, and filters every outgoing
 * intent through it before starting anything.
 * </p>
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MaaS360AppWrapNativeActivity extends NativeActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// super.onCreate has already run by the time the utility sees this activity, so whatever
		// the framework sets up in its create step is in place first.
		MaaS360AppWrapActivityUtils.sharedInstance.onCreate(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The utility's resume hook follows the framework resume, matching the order used in
		// onCreate.
		MaaS360AppWrapActivityUtils.sharedInstance.onResume(this);
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		 // Runs for each user input event the framework dispatches to this activity, after the
		 // superclass handler.
		 MaaS360AppWrapActivityUtils.sharedInstance.onUserInteraction(this);
	}

	@Override
	public Object getSystemService(String name) {
		// The framework service is resolved first and offered to the utility with this activity
		// and the name; a non-null return from the utility wins.
		Object result = MaaS360AppWrapActivityUtils.sharedInstance.getSystemService(super.getSystemService(name),this, name);
		// With no replacement from the utility, super.getSystemService is called a second time and
		// its value returned, so an unhandled name yields exactly the framework result.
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
		// filterIntents may return a different array from the one passed in, and that array, not
		// the caller's, is started; a null result starts nothing, whatever the input length.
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
		// Every single-intent launch below follows this shape: filter with this activity as
		// context, then launch the returned intent or do nothing.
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
		// A blocked call never reaches super, so onActivityResult gets nothing for this
		// requestCode.
		Intent filteredIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this,intent);
		if(filteredIntent != null) {
			super.startActivityForResult(filteredIntent, requestCode);
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode,
									   Bundle options) {
		Intent filteredIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this,intent);
		if(filteredIntent != null) {
			super.startActivityForResult(filteredIntent, requestCode, options);
		}
	}

	@Override
	public void startActivityFromChild(Activity child, Intent intent,
									   int requestCode) {
		// The child activity is forwarded untouched; vetting uses this activity.
		Intent filteredIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this,intent);
		if(filteredIntent != null) {
			super.startActivityFromChild(child, filteredIntent, requestCode);
		}
	}

	@Override
	public void startActivityFromChild(Activity child, Intent intent,	int requestCode, Bundle options) {
		Intent filteredIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this,intent);
		if(filteredIntent != null) {
			super.startActivityFromChild(child, filteredIntent, requestCode, options);
		}
	}

	@Override
	public void startActivityFromFragment(Fragment fragment, Intent intent,int requestCode) {
		// Same for the fragment: only the intent passes through the filter, and the fragment and
		// requestCode go on as given.
		Intent filteredIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this,intent);
		if(filteredIntent != null) {
			super.startActivityFromFragment(fragment, filteredIntent, requestCode);
		}
	}

	@Override
	public void startActivityFromFragment(Fragment fragment, Intent intent,	int requestCode, Bundle options) {
		Intent filteredIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this,intent);
		if(filteredIntent != null) {
			super.startActivityFromFragment(fragment, filteredIntent, requestCode, options);
		}
	}

	@Override
	public boolean startActivityIfNeeded(Intent intent, int requestCode) {
		// false here means either that the filter blocked the intent or that the framework started
		// nothing; both look the same to the caller.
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
	public void startIntentSender(IntentSender intent, Intent fillInIntent,	int flagsMask, int flagsValues, int extraFlags, Bundle options)throws SendIntentException {
		// The IntentSender is forwarded without inspection and only fillInIntent is vetted; the
		// fill-in goes to filterIntent even when null, and the send happens only if filterIntent
		// returns non-null.
		Intent filteredIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this,fillInIntent);
		if(filteredIntent != null) {
			super.startIntentSender(intent, filteredIntent, flagsMask, flagsValues, extraFlags, options);
		}
	}

	@Override
	public void startIntentSender(IntentSender intent, Intent fillInIntent,int flagsMask, int flagsValues, int extraFlags) throws SendIntentException {
		Intent filteredIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this,fillInIntent);
		if(filteredIntent != null) {
			super.startIntentSender(intent, filteredIntent, flagsMask, flagsValues, extraFlags);
		}
	}

	@Override
	public void startIntentSenderForResult(IntentSender intent,int requestCode, Intent fillInIntent, int flagsMask, int flagsValues,int extraFlags, Bundle options) throws SendIntentException {
		// The flag mask, flag values and extra flags pass through unchanged; a skipped send means
		// no result arrives for requestCode.
		Intent filteredIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this,fillInIntent);
		if(filteredIntent != null) {
			super.startIntentSenderForResult(intent, requestCode, filteredIntent, flagsMask, flagsValues, extraFlags, options);
		}
	}

	@Override
	public void startIntentSenderForResult(IntentSender intent,int requestCode, Intent fillInIntent, int flagsMask, int flagsValues,	int extraFlags) throws SendIntentException {
		Intent filteredIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this,fillInIntent);
		if(filteredIntent != null) {
			super.startIntentSenderForResult(intent, requestCode, filteredIntent, flagsMask, flagsValues, extraFlags);
		}
	}

	@Override
	public void startIntentSenderFromChild(Activity child,
										   IntentSender intent, int requestCode, Intent fillInIntent,
										   int flagsMask, int flagsValues, int extraFlags)
			throws SendIntentException {
		// Vetted against this activity, not the child; the child, sender and requestCode are
		// forwarded as received.
		Intent filteredIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this,fillInIntent);
		if(filteredIntent != null) {
			super.startIntentSenderFromChild(child, intent, requestCode, filteredIntent, flagsMask, flagsValues, extraFlags);
		}
	}

	@Override
	public void startIntentSenderFromChild(Activity child,IntentSender intent, int requestCode, Intent fillInIntent,int flagsMask, int flagsValues, int extraFlags, Bundle options)	throws SendIntentException {
		Intent filteredIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this,fillInIntent);
		if(filteredIntent != null) {
			super.startIntentSenderFromChild(child, intent, requestCode, filteredIntent, flagsMask, flagsValues, extraFlags, options);
		}
	}

}
