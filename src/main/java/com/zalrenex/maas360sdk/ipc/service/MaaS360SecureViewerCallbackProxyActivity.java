/*
 * Handles callbacks from the MaaS360 secure viewer in a transparent, dimmed activity that branches
 * on the incoming action. It either saves the document to the doc store, opens it for editing, or
 * sends it to an e-mail app, and then closes. For e-mail it builds one explicit ACTION_SEND intent
 * per app returned by getEmailActivities. It starts the intent directly when there is exactly one,
 * and otherwise shows a chooser and defers finishing until the chooser is dismissed. Exceptions in
 * any branch are logged and shown as a short error toast.
 */
package com.zalrenex.maas360sdk.ipc.service;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalrenex.maas360.android.utilities.IntentUtils;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;
import com.zalrenex.maas360.util.Maas360Logger;
import com.zalrenex.maas360sdk.exception.MaaS360SDKNotActivatedException;
import com.zalrenex.maas360sdk.external.MaaS360SDK;
import com.zalrenex.maas360sdk.external.MaaS360SSOActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InlinedApi")
public class MaaS360SecureViewerCallbackProxyActivity extends MaaS360SSOActivity {

    private static final String TAG = "MaaS360SecureViewerCallbackReceiver";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty transparent layout with a 0.75 dim behind it makes this an overlay on the
        // previous screen rather than a visible page of its own.
        LinearLayout layout = new LinearLayout(this);
        layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        getWindow().getAttributes().dimAmount = 0.75f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(layout);

        Intent intent = getIntent();
        // Defaults to true, so every branch except the chooser ends the activity at the bottom of
        // onCreate; the chooser branch clears it and finishes from onChooserDismissed instead.
        boolean shouldFinishImmediately = true;
        try {
            if ("com.zalrenex.maas360.android.secureviewer.SAVE_TO_DOCSTORE".equals(intent.getAction())) {
                Maas360Logger.i(TAG, "Received callback to save document from viewer");
                // The intent's data URI is passed through unchanged as the document to save; the
                // edit branch does the same.
                MaaS360SDK.saveDocumentToDocStore(this, intent.getData());
            } else if ("com.zalrenex.maas360.android.secureviewer.SECURE_EDIT".equals(intent.getAction())) {
                Maas360Logger.i(TAG, "Received callback to edit document from viewer");
                MaaS360SDK.editDocument(this, intent.getData());
            } else if ("com.zalrenex.maas360.android.secureviewer.EMAIL".equals(intent.getAction())) {
                Maas360Logger.i(TAG, "Received callback to email document from viewer");
                List<ResolveInfo> activities = getEmailActivities();
                List<Intent> emailIntents = new ArrayList<Intent>();
                // The list is empty either because nothing resolved or because the Save As policy
                // filter removed every entry, for example when secure mail is not installed or not
                // configured.
                if (activities == null || activities.isEmpty()) {
                    Toast.makeText(this, "No e-mail apps found", Toast.LENGTH_SHORT).show();
                } else {
                    for (ResolveInfo resInfo : activities) {
                        // Each intent targets one resolved component explicitly and grants read
                        // permission on the document URI, so the receiving app can open the
                        // attached stream.
                        Intent emailIntent = new Intent(Intent.ACTION_SEND, intent.getData());
                        emailIntent.putExtra(Intent.EXTRA_STREAM, intent.getData());
                        emailIntent.setType(intent.getType());
                        ComponentName comp =
                                new ComponentName(resInfo.activityInfo.packageName,
                                        resInfo.activityInfo.name);

                        emailIntent.setComponent(comp);
                        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        // The secure mail package gets a from_SDK extra; the name is looked up
                        // again on every pass of the loop.
                        String maas360PIMPackageName = MaaS360AppUtils.getMaaS360PIMPackageName(MaaS360SDK.getContext().getMaaS360PackageName());
                        if (maas360PIMPackageName.equals(resInfo.activityInfo.packageName)) {
                            emailIntent.putExtra("from_SDK", true);
                        }
                        emailIntents.add(emailIntent);
                    }
                    // With exactly one candidate the chooser is skipped. When Save As is
                    // disallowed, the list holds only secure mail entries.
                    if (emailIntents.size() == 1) {
                        Maas360Logger.i(TAG, "Only 1 app found to e-mail doc. Opening");
                        startActivity(emailIntents.get(0));
                    } else {
                        Maas360Logger.i(TAG, "Showing chooser to e-mail doc");
                        // Finishing now would tear down the chooser, so the activity stays open
                        // until onChooserDismissed runs.
                        shouldFinishImmediately = false;
                        String title = "Email";
                        String maas360PackageName = MaaS360SDK.getContext().getMaaS360PackageName();

                        IntentUtils.showAppChooser(this, emailIntents, title, new IntentUtils.IAppChooserListener() {
                            @Override
                            public void onItemClicked(IntentUtils.ListItem item) {
                                // Starts the chosen app's intent; closing this activity is left to
                                // onChooserDismissed.
                                startActivity(item.intent);
                            }

                            @Override
                            public void onChooserShown() {
                            }

                            @Override
                            public void onChooserDismissed() {
                                finish();
                            }
                        }, maas360PackageName);
                    }
                }
            } else {
                // Unknown actions are only logged, and the activity then finishes.
                Maas360Logger.e(TAG, "Received unknown intent. Ignoring");
            }
        } catch (Exception e) {
            Maas360Logger.e(TAG, "Exception when processing secure viewer callback", e);
            // Failures, including an SDK that is not activated, appear to the user only as a
            // generic toast.
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }

        if (shouldFinishImmediately) {
            finish();
        }
    }

    /**
     * Get the list of activities for e-mail
     *
     * @return list of activities for e-mail.
     * @throws MaaS360SDKNotActivatedException
     */
    private List<ResolveInfo> getEmailActivities() throws MaaS360SDKNotActivatedException {
        // Queries ACTION_SENDTO with a mailto URI first, which matches apps that handle e-mail
        // addresses. Only if that yields nothing does it fall back to ACTION_SEND_MULTIPLE with
        // type message/rfc822.
        PackageManager pm = getPackageManager();

        Intent dummyIntent = new Intent(Intent.ACTION_SENDTO);
        dummyIntent.setData(Uri.parse("mailto:some@emaildomain.com"));
        List<ResolveInfo> activities = pm.queryIntentActivities(dummyIntent, 0);
        if (activities == null || activities.isEmpty()) {
            Intent dummyIntentRFC822 = new Intent(Intent.ACTION_SEND_MULTIPLE);
            dummyIntentRFC822.setType("message/rfc822");
            activities = pm.queryIntentActivities(dummyIntentRFC822, 0);
        }
        // If Save As option is disabled, then Secure Mail application install should be enforced
        List<ResolveInfo> emailApps = activities;
        // With Save As disallowed and at least one match, the result keeps only secure mail
        // entries, and only if that package is valid and secure e-mail is configured; otherwise
        // the list is empty. With Save As allowed, the query result is returned unchanged, null
        // included.
        if (!MaaS360SDK.getPolicy().isSaveAsAllowed() && activities != null && !activities.isEmpty()) {
            emailApps = new ArrayList<ResolveInfo>();
            String pimPackageName = MaaS360AppUtils.getMaaS360PIMPackageName(MaaS360SDK.getContext().getMaaS360PackageName());
            boolean isSecureMailAppInstalled = MaaS360AppUtils.isPackageValid(getApplicationContext(), pimPackageName);
            boolean isSecureMailConfigured = MaaS360AppUtils.isSecureEmailConfigured(getApplicationContext());
            for (ResolveInfo resInfo : activities) {
                boolean isSMailApp = pimPackageName.equals(resInfo.activityInfo.packageName);
                if (isSMailApp && isSecureMailAppInstalled && isSecureMailConfigured) {
                    emailApps.add(resInfo);
                }
            }
        }
        return emailApps;
    }
}
