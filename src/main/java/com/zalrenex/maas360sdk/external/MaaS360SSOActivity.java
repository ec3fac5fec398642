/*
 * Routes this Activity's creation, resume, user-interaction, system-service lookup and the
 * startActivity family of methods through the shared MaaS360SSOActivityUtils instance. Lifecycle
 * callbacks run the superclass step first and then hand this activity to the helper. Each launch
 * method asks the helper to filter the intent or intent array. It forwards only a non-null result
 * to the matching superclass method, so a null result drops the launch without any error.
 * System-service lookups let the helper return a replacement object, with the platform service as
 * the fallback.
 */
package com.zalrenex.maas360sdk.external;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.zalrenex.maas360sdk.util.MaaS360SSOActivityUtils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MaaS360SSOActivity extends Activity {
	/**
	 * The superclass onCreate runs before the helper, so the helper receives an activity whose
	 * base creation has already completed.
	 */
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		MaaS360SSOActivityUtils.sharedInstance.onCreate(this);
	}
	
	protected void onResume(){
		super.onResume();
		MaaS360SSOActivityUtils.sharedInstance.onResume(this);
	}
	
	public void onUserInteraction() {
		super.onUserInteraction();
		MaaS360SSOActivityUtils.sharedInstance.onUserInteraction(this);
	}
	
	public Object getSystemService(String name) {
		// The platform service is looked up first and passed to the helper, which may return
		// something else. If the helper returns null, a second super lookup supplies the result,
		// so in that case the platform lookup runs twice.
		Object systemService=MaaS360SSOActivityUtils.sharedInstance.getSystemService(super.getSystemService(name), this, name);
		if(systemService==null)
			systemService=super.getSystemService(name);
		return systemService;
	}
	
	public void startActivities(Intent[] intents){
		// A null array from the helper cancels the whole batch. A non-null array is started in
		// place of the caller's array, so intents the helper drops or changes never reach the
		// platform as given.
		Intent[] activityIntents = MaaS360SSOActivityUtils.sharedInstance.filterIntents(this, intents);
		if(activityIntents!=null)
			super.startActivities(activityIntents);
	}
	
	public void startActivities(Intent[] intents,Bundle options){
		Intent[] activityIntents = MaaS360SSOActivityUtils.sharedInstance.filterIntents(this, intents);
		if(activityIntents!=null)
			super.startActivities(activityIntents,options);
	}
	
	public void startActivity(Intent intent){
		// The intent that gets launched is whatever filterIntent returns, not necessarily the
		// caller's intent. A null return means nothing starts, and the caller is not told.
		Intent activityIntent = MaaS360SSOActivityUtils.sharedInstance.filterIntent(this, intent);
		if(activityIntent!=null)
			super.startActivity(activityIntent);
	}

	public void startActivity(Intent intent,Bundle options){
		Intent activityIntent = MaaS360SSOActivityUtils.sharedInstance.filterIntent(this, intent);
		if(activityIntent!=null)
			super.startActivity(activityIntent,options);
	}

	public void startActivityForResult(Intent intent,int requestCode){
		Intent activityIntent = MaaS360SSOActivityUtils.sharedInstance.filterIntent(this, intent);
		if(activityIntent!=null)
			super.startActivityForResult(activityIntent,requestCode);
	}
	
	public void startActivityForResult(Intent intent,int requestCode, Bundle options){
		Intent activityIntent = MaaS360SSOActivityUtils.sharedInstance.filterIntent(this, intent);
		if(activityIntent!=null)
			super.startActivityForResult(activityIntent,requestCode,options);
	}
	
	public void startActivityFromChild(Activity child,Intent intent,int requestCode){
		Intent activityIntent = MaaS360SSOActivityUtils.sharedInstance.filterIntent(this, intent);
		if(activityIntent!=null)
			super.startActivityFromChild(child,activityIntent,requestCode);
	}
	
	public void startActivityFromChild(Activity child,Intent intent,int requestCode, Bundle options){
		Intent activityIntent = MaaS360SSOActivityUtils.sharedInstance.filterIntent(this, intent);
		if(activityIntent!=null)
			super.startActivityFromChild(child,activityIntent,requestCode,options);
	}
	
	public void startActivityFromFragment(Fragment fragment,Intent intent,int requestCode){
		Intent activityIntent = MaaS360SSOActivityUtils.sharedInstance.filterIntent(this, intent);
		if(activityIntent!=null)
			super.startActivityFromFragment(fragment,activityIntent,requestCode);
	}
	
	public void startActivityFromFragment(Fragment fragment,Intent intent,int requestCode, Bundle options){
		Intent activityIntent = MaaS360SSOActivityUtils.sharedInstance.filterIntent(this, intent);
		if(activityIntent!=null)
			super.startActivityFromFragment(fragment,activityIntent,requestCode,options);
	}
	
	public boolean  startActivityIfNeeded(Intent intent,int requestCode){
		// Stays false when the helper blocks the intent, so callers cannot tell a filtered intent
		// from the platform declining to start one.
		boolean result = false;
		Intent activityIntent = MaaS360SSOActivityUtils.sharedInstance.filterIntent(this, intent);
		if(activityIntent!=null)
			result= super.startActivityIfNeeded(activityIntent,requestCode);
		return result;
	}
	
	public boolean  startActivityIfNeeded(Intent intent,int requestCode, Bundle options){
		boolean result = false;
		Intent activityIntent = MaaS360SSOActivityUtils.sharedInstance.filterIntent(this, intent);
		if(activityIntent!=null)
			result= super.startActivityIfNeeded(activityIntent,requestCode,options);
		return result;
	}
}
