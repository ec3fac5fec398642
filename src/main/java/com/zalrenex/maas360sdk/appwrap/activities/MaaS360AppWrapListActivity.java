/*
 * Wraps a list screen so that the shared object MaaS360AppWrapActivityUtils.sharedInstance sees
 * its create, resume and user-interaction events, can substitute system services, and vets each
 * intent before the framework launches it. Each lifecycle override runs the superclass step first
 * and then notifies the utility with this activity. Each launch override passes the intent, intent
 * array or fill-in intent to filterIntent or filterIntents, using this activity as context. It
 * then forwards the returned value, not the caller's, to the matching superclass method. A null
 * result makes the launch a silent no-op with no exception, and the class holds no fields, so all
 * shared state lives in the utility instance.
 */
package com.zalrenex.maas360sdk.appwrap.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.ListActivity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.IntentSender.SendIntentException;
import android.os.Build;
import android.os.Bundle;

/**
 * <p>
 * A {@link ListActivity} that hands its lifecycle events and system service
 * lookups to {@link MaaS360AppWrapActivityUtils}, and filters every outgoing
 * intent through it before starting anything.
 * </p>
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MaaS360AppWrapListActivity extends ListActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The utility is notified only after super.onCreate returns, so it receives an activity
		// whose framework creation step has already run.
		MaaS360AppWrapActivityUtils.sharedInstance.onCreate(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Same order as onCreate: the framework resume completes before the utility runs its
		// resume work.
		MaaS360AppWrapActivityUtils.sharedInstance.onResume(this);
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		 // Runs for each key, touch or trackball event the framework dispatches to this activity,
		 // after the superclass handler.
		 MaaS360AppWrapActivityUtils.sharedInstance.onUserInteraction(this);
	}

	@Override
	public Object getSystemService(String name) {
		// The framework's own service object is looked up first and handed to the utility along
		// with this activity and the service name; the utility may return that object, a different
		// one, or null.
		Object result = MaaS360AppWrapActivityUtils.sharedInstance.getSystemService(super.getSystemService(name),this, name);
		// A null from the utility means no override, so the framework service is fetched again and
		// returned; callers see the framework value unless the utility supplies a non-null
		// replacement.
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
		// The whole array is filtered in one call, and the returned array, which may differ from
		// the input, is what gets started; for example, with three intents in and a null result,
		// none of the three is started.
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
		// Whatever filterIntent returns, possibly not the caller's object, is what the framework
		// launches.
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
		// When the launch is blocked, super is never called, so no result for this requestCode
		// will arrive in onActivityResult from this call.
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
		// Filtering uses this activity as context, not the child; the child and requestCode are
		// forwarded unchanged.
		Intent filteredIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this,intent);
		if(filteredIntent != null) {
			super.startActivityFromChild(child, filteredIntent, requestCode);
		}
	}

	@Override
	public void startActivityFromChild(Activity child, Intent intent,
									   int requestCode, Bundle options) {
		Intent filteredIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this,intent);
		if(filteredIntent != null) {
			super.startActivityFromChild(child, filteredIntent, requestCode, options);
		}
	}

	@Override
	public void startActivityFromFragment(Fragment fragment, Intent intent,
										  int requestCode) {
		// The fragment is passed through unchanged; only the intent is vetted, again with this
		// activity as context.
		Intent filteredIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this,intent);
		if(filteredIntent != null) {
			super.startActivityFromFragment(fragment, filteredIntent, requestCode);
		}
	}

	@Override
	public void startActivityFromFragment(Fragment fragment, Intent intent,
										  int requestCode, Bundle options) {
		Intent filteredIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this,intent);
		if(filteredIntent != null) {
			super.startActivityFromFragment(fragment, filteredIntent, requestCode, options);
		}
	}

	@Override
	public boolean startActivityIfNeeded(Intent intent, int requestCode) {
		// A blocked launch returns false, the same value the framework returns when no new
		// activity was started, so callers cannot tell the two cases apart.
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
	public void startIntentSender(IntentSender intent, Intent fillInIntent,
								  int flagsMask, int flagsValues, int extraFlags, Bundle options)
			throws SendIntentException {
		// Only the fill-in intent is filtered; the IntentSender and the flag values reach the
		// superclass unchanged. The fill-in goes to filterIntent even when the caller passed null,
		// and the send proceeds only if the result is non-null.
		Intent filteredIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this,fillInIntent);
		if(filteredIntent != null) {
			super.startIntentSender(intent, filteredIntent, flagsMask, flagsValues, extraFlags, options);
		}
	}

	@Override
	public void startIntentSender(IntentSender intent, Intent fillInIntent,
								  int flagsMask, int flagsValues, int extraFlags)
			throws SendIntentException {
		Intent filteredIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this,fillInIntent);
		if(filteredIntent != null) {
			super.startIntentSender(intent, filteredIntent, flagsMask, flagsValues, extraFlags);
		}
	}

	@Override
	public void startIntentSenderForResult(IntentSender intent,
										   int requestCode, Intent fillInIntent, int flagsMask, int flagsValues,
										   int extraFlags, Bundle options) throws SendIntentException {
		// As with startIntentSender, the IntentSender itself is not vetted; a null filter result
		// skips the send and no result is delivered for requestCode.
		Intent filteredIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this,fillInIntent);
		if(filteredIntent != null) {
			super.startIntentSenderForResult(intent, requestCode, filteredIntent, flagsMask, flagsValues, extraFlags, options);
		}
	}

	@Override
	public void startIntentSenderForResult(IntentSender intent,
										   int requestCode, Intent fillInIntent, int flagsMask, int flagsValues,
										   int extraFlags) throws SendIntentException {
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
		// Filtering is done against this activity rather than the child passed in; the child,
		// sender and requestCode are forwarded as received.
		Intent filteredIntent = MaaS360AppWrapActivityUtils.sharedInstance.filterIntent(this,fillInIntent);
		if(filteredIntent != null) {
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
