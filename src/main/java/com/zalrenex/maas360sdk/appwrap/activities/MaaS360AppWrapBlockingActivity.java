package com.zalrenex.maas360sdk.appwrap.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrenex.maas360.util.Maas360Logger;
import com.zalrenex.maas360sdk.appwrap.MaaS360AppWrapApplication;
import com.zalrenex.maas360sdk.external.MaaS360SDK;

/**
 * Full-screen blocking screen that MaaS360AppWrapApplication.showBlockingUIIfNecessary starts
 * while the wrapped app must stay blocked. It extends none of the app-wrap bases, whose onResume
 * would start it again. On the re-evaluate broadcast of MaaS360AppWrapSDKListener it checks the
 * state again; once the SDK is activated and nothing blocks (compliance, selective wipe, rooted
 * device), it lifts the block and closes.
 */
public class MaaS360AppWrapBlockingActivity extends Activity {

    private static final String TAG = MaaS360AppWrapBlockingActivity.class.getSimpleName();

    public static final String REEVALUATE_ACTION = "com.zalrenex.maas360.android.wrapper.MaaS360BlockingActivity.reEvaluate";

    private final BroadcastReceiver mReEvaluateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reEvaluate();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout parentLayout = new LinearLayout(this);
        parentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        parentLayout.setGravity(Gravity.CENTER);
        parentLayout.setPadding(30, 30, 30, 30);
        parentLayout.setBackgroundColor(Color.WHITE);

        TextView titleView = new TextView(this);
        titleView.setText("Access blocked");
        titleView.setTextSize(22);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, 5, 0, 15);
        parentLayout.addView(titleView);

        TextView messageView = new TextView(this);
        messageView.setText("This app is blocked by your organization's policy. It opens again once the device is allowed to use it.");
        messageView.setTextColor(Color.BLACK);
        messageView.setGravity(Gravity.CENTER);
        parentLayout.addView(messageView);

        setContentView(parentLayout);

        // Registered for the activity's whole life, so a broadcast sent while it is covered still
        // lifts the block.
        registerReceiver(mReEvaluateReceiver, new IntentFilter(REEVALUATE_ACTION));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReEvaluateReceiver);
    }

    /**
     * Back does not return to the blocked app; it only sends the task to the background.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    /**
     * showBlockingUIIfNecessary(false) returns false when activation did not fail and neither
     * selective wipe, compliance nor a restricted rooted device blocks; if something still blocks
     * it keeps the block and this screen stays.
     */
    private void reEvaluate() {
        MaaS360AppWrapApplication application = MaaS360AppWrapApplication.getSharedInstance();
        if (!MaaS360SDK.isSDKActivated()) {
            Maas360Logger.i(TAG, "SDK not activated. UI stays blocked");
        } else if (application.showBlockingUIIfNecessary(false)) {
            Maas360Logger.i(TAG, "UI stays blocked");
        } else {
            Maas360Logger.i(TAG, "Nothing blocks any more. Unblocking UI");
            application.unblockUIAccess();
            finish();
        }
    }
}
