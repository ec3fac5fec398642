package com.zalrenex.maas360sdk.external;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.zalrenex.maas360.android.dlpsdk.IMaaS360SDKNotificationConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360AppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceIdentityAttributes;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SelectiveWipeStatus;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserInfo;
import com.zalrenex.maas360.android.utilities.Constant;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;
import com.zalrenex.maas360.util.Maas360Logger;
import com.zalrenex.maas360sdk.core.MaaS360SDKContextWrapper;
import com.zalrenex.maas360sdk.exception.MaaS360SDKInitializationException;
import com.zalrenex.maas360sdk.exception.MaaS360SDKNotActivatedException;
import com.zalrenex.maas360sdk.service.IEnterpriseGatewayService;

import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

/**
 * MaaS360SDK Main interface.
 * This binds to the MaaS360SDK Service on the device and retrieves the policy and context
 * for the app.  This may be configured to automatically enforce changes in policies.
 * By overriding IMaaS360SDKListener interface, change events for policy and context can
 * be monitored.
 *
 */
public class MaaS360SDK {
	
	/**
	 * Public key, put with value true on every intent built by composeInSecureMail. Renaming the
	 * string changes what the receiving mail app sees.
	 */
	public static final String EXTRA_FROM_SDK = "from_SDK";
    private static final String LOG_TAG = MaaS360SDK.class.getSimpleName();
    private static final String PLAIN_TEXT_MIMETYPE = "text/plain";
    /**
     * These are custom action strings rather than the platform SENDTO or SEND_MULTIPLE actions.
     * Only activities that declare exactly these strings can receive the compose intent.
     */
    private static final String ACTION_SENDTO = "com.zalrenex.maas360.email.intent.action.SENDTO";
    private static final String ACTION_SENDMULTIPLETO = "com.zalrenex.maas360.email.intent.action.SENDMULTIPLETO";
	
	/**
	 * Call and wait for onActivationSuccess or onActivationFailed callback on the listener
	 * @param application Application object for the app making this call
	 * @param developerKey developer key
	 * @param licenseKey license key
	 * @param listener to receive notification about SDK initialization result and future changes 
	 * @param autoEnforceInfo
	 * @throws MaaS360SDKInitializationException 
	 */
	public static synchronized void initSDK(
			Application application, 
			String developerKey, 
			String licenseKey,
			IMaaS360SDKListener listener, 
			IMaaS360SDKPolicyAutoEnforceInfo autoEnforceInfo) throws MaaS360SDKInitializationException {
		// A null notification config is passed on. setBlockingNotification documents null as the
		// default notification.
		MaaS360SDKContextWrapper.initSDK(application, developerKey, licenseKey,
				listener, autoEnforceInfo, null);
	}
	
	/**
	 * 
	 * @param application
	 * @param developerKey
	 * @param licenseKey
	 * @param listener
	 * @param autoEnforceInfo
	 * @param blockingNotification
	 * @throws MaaS360SDKInitializationException
	 */
	public static synchronized void initSDK(
			Application application, 
			String developerKey, 
			String licenseKey,
			IMaaS360SDKListener listener, 
			IMaaS360SDKPolicyAutoEnforceInfo autoEnforceInfo,
			IMaaS360SDKNotificationConfig blockingNotification) throws MaaS360SDKInitializationException {
		MaaS360SDKContextWrapper.initSDK(application, developerKey, licenseKey,
				listener, autoEnforceInfo, blockingNotification);
	}

	/**
	 * @return SDK version
	 */
	public static int getSDKVersion() {
		// A fixed number. It is not read from the wrapper or from the MaaS360 service.
		return 510;
	}
	
	/**
	 * @return true if the SDK is activated
	 */
	public static boolean isSDKActivated(){
		return MaaS360SDKContextWrapper.isSDKActivated();
	}
	
	/**
	 * @return MaaS360 logging level set on the service.
	 * @throws MaaS360SDKNotActivatedException 
	 */
	public static int getLogLevel() throws MaaS360SDKNotActivatedException{
		// The returned wrapper is discarded. The call keeps this getter behind the same activation
		// check as the others, so it throws MaaS360SDKNotActivatedException before the logger is
		// read.
		MaaS360SDKContextWrapper.getSharedInstance(false);
		return Maas360Logger.getLogLevel();
	}

	/**
	 * Sets the log level for the SDK to log when it calls MaaS360 for any log update.
	 * @param level level to log
	 */
	public static void setLogLevel(int level) throws MaaS360SDKNotActivatedException{
		// As in getLogLevel, the wrapper is fetched only for its activation check before the level
		// is changed.
		MaaS360SDKContextWrapper.getSharedInstance(false);
		Maas360Logger.setLogLevel(level);
	}

	/** 
	 * @return context instance containing the current context information about the user etc.
	 * @throws MaaS360SDKNotActivatedException 
	 */
	public static MaaS360Context getContext() throws MaaS360SDKNotActivatedException {
		return MaaS360SDKContextWrapper.getSharedInstance(false).getContext();
	}
	
	/** 
	 * @return the current device security info instance
	 * @throws MaaS360SDKNotActivatedException 
	 */
	public static MaaS360DeviceSecurityInfo getDeviceSecurityInfo() throws MaaS360SDKNotActivatedException{
		return MaaS360SDKContextWrapper.getSharedInstance(false).getDeviceSecurityInfo();
	}
	
	/**
	 * @return current policy information for the app
	 * @throws MaaS360SDKNotActivatedException 
	 */
	public static MaaS360Policy getPolicy() throws MaaS360SDKNotActivatedException {
		return MaaS360SDKContextWrapper.getSharedInstance(false).getPolicy();
	}

	/**
	 * @return selective wipe request current status and date when it was updated last
	 * @throws MaaS360SDKNotActivatedException 
	 */
	public static MaaS360SelectiveWipeStatus getSelectiveWipeStatus() throws MaaS360SDKNotActivatedException{
		// Passes true where most getters here pass false. setBlockingNotification is the only
		// other caller doing so, so keep the two in step when changing either.
		return MaaS360SDKContextWrapper.getSharedInstance(true).getSelectiveWipeStatus();
	}
	
	/**
	 * @return details of user currently using the device
	 * @throws MaaS360SDKNotActivatedException 
	 */
	public static MaaS360UserInfo getUserInfo() throws MaaS360SDKNotActivatedException {
		return MaaS360SDKContextWrapper.getSharedInstance(false).getUserInfo();
	}
	
	/**
	 * @return DeviceIdentityAttributes
	 * @throws MaaS360SDKNotActivatedException 
	 */
	public static MaaS360DeviceIdentityAttributes getDeviceIdentityAttributes() throws MaaS360SDKNotActivatedException{
		return MaaS360SDKContextWrapper.getSharedInstance(false).getDeviceIdentityAttributes();
	}

	/**
	 * Provides access to Enterprise Gateway and changes related to it.
	 * Should be called if {@link IMaaS360SDKPolicyAutoEnforceInfo#sdkWillUseEnterpriseGateway()}
	 * is passed as true
	 * @return IEnterpriseGatewayService interface
	 * @throws MaaS360SDKNotActivatedException 
	 */
	public static IEnterpriseGatewayService getEnterpriseGatewayService() throws MaaS360SDKNotActivatedException {
		return MaaS360SDKContextWrapper.getSharedInstance(false).getEnterpriseGatewayService();
	}
	
	/**
	 * Check if MaaS360Browser is enabled and if enabled, the MaaS360Browser app is installed
	 * @return
	 * @throws MaaS360SDKNotActivatedException 
	 */
	public static boolean isSecureBrowserEnabled() throws MaaS360SDKNotActivatedException {
		MaaS360SDKContextWrapper sdkWrapper = MaaS360SDKContextWrapper.getSharedInstance(false);
		// The policy is checked first. The installed-package lookup runs only when the policy
		// enables the browser.
		return sdkWrapper.getPolicy().isSecureBrowserEnabled() && 
				MaaS360AppUtils.isSecureBrowserAppInstalled(
						sdkWrapper.getApplicationContext(),
						sdkWrapper.getInstalledMaaSApp());
	}
	
	/**
	 * Check if MaaS360Viewer is enabled and if enabled, the MaaS360Viewer app is installed
	 * @return
	 * @throws MaaS360SDKNotActivatedException 
	 */
	public static boolean isSecureViewerEnabled() throws MaaS360SDKNotActivatedException {
		MaaS360SDKContextWrapper sdkWrapper = MaaS360SDKContextWrapper.getSharedInstance(false);
		return sdkWrapper.getPolicy().isSecureViewerEnabled() && 
				MaaS360AppUtils.isSecureViewerAppInstalled(
						sdkWrapper.getApplicationContext(),
						sdkWrapper.getInstalledMaaSApp());
	}
	
	/**
	 * Check if MaaS360Editor is enabled and if enabled, the MaaS360Editor app is installed
	 * @return
	 * @throws MaaS360SDKNotActivatedException 
	 */
	public static boolean isSecureEditorEnabled() throws MaaS360SDKNotActivatedException {
		MaaS360SDKContextWrapper sdkWrapper = MaaS360SDKContextWrapper.getSharedInstance(false);
		return sdkWrapper.getPolicy().isSecureEditorEnabled() && 
				MaaS360AppUtils.isSecureEditorAppInstalled(
						sdkWrapper.getApplicationContext(),
						sdkWrapper.getInstalledMaaSApp());
	}
	
	/**
	 * Launches URLs in MaaS360Browser. It does nothing if {@link #isSecureBrowserEnabled()} returns false.
	 * It does the following
	 * 1. Sets MaaS360Browser as the package to be used
	 * 2. Adds Calling app package ID before launching
	 * 3. Sets category as BROWSABLE and ACTION as VIEW
	 * 
	 * <p>If {@link IMaaS360SDKPolicyAutoEnforceInfo#sdkWillImplementSelectiveWipe()} 
	 * returned true, then {@link MaaS360SelectiveWipeStatus#isSelectiveWipeEnforced()} should also be
	 * verified that its false, i.e. the URL should not be opened
	 * </p>
	 * 
	 * @param context can reference to the activity or {@link android.app.Application}
	 * @param urlToLaunch URL to launch in the MaaS360 Browser
	 * @return true if MaaS360Browser app was launched with the URL
	 * @throws MaaS360SDKNotActivatedException 
	 */
	public static boolean openURLInSecureBrowser(Context context, String urlToLaunch) throws MaaS360SDKNotActivatedException {
		boolean browserLaunched = false;
		MaaS360SDKContextWrapper sdkWrapper = MaaS360SDKContextWrapper.getSharedInstance(false);
		// The wipe check comes before the enablement check, so an enforced wipe blocks launching
		// even when the browser is enabled. Both refusal paths return false.
		if (sdkWrapper.getSelectiveWipeStatus().isSelectiveWipeEnforced()) {
			Maas360Logger.i(LOG_TAG, "Cannot open URL in Secure Browser when app is in selective wipe state");
		} else if (!isSecureBrowserEnabled()) {
      		Maas360Logger.e(LOG_TAG, "Secure Browser not enabled");
      	} else {
      		Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToLaunch));
      		// Restricting resolution to the secure-browser package of the installed MaaS360 app
      		// keeps any other browser from receiving the URL.
      		launchIntent.setPackage(MaaS360AppUtils.getSecureBrowserPackageName(sdkWrapper.getInstalledMaaSApp()));
      		launchIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		    // Same key as android.provider.Browser.EXTRA_APPLICATION_ID. It carries this app's
		    // package name, taken from the wrapper.
		    launchIntent.putExtra("com.android.browser.application_id", sdkWrapper.getPackageName());
      		launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
      		// NEW_TASK is needed because context may be an Application, and starting an activity
      		// from a non-activity context requires it.
      		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      		context.startActivity(launchIntent);
      		Maas360Logger.i(LOG_TAG, "Launched " + urlToLaunch + " in Secure Browser");
      		browserLaunched = true;
      	}
		return browserLaunched;
	}
	
	/**
	 * Compose an email with all passed parameters. It can contain a list of URI
	 * <p>If {@link IMaaS360SDKPolicyAutoEnforceInfo#sdkWillImplementSelectiveWipe()} 
	 * returned true, then {@link MaaS360SelectiveWipeStatus#isSelectiveWipeEnforced()} should also be
	 * verified that its false, i.e. the compose mail option should not be available
	 * </p>
	 * @param context can reference to the activity or android.app.Application
	 * @param toEmailAddress
	 * @param ccEmailAddress
	 * @param bccEmailAddress
	 * @param subject
	 * @param body
	 * @param attachments
	 * @return true if MaaS360Mail app was able to launch the send email
	 * @throws MaaS360SDKNotActivatedException 
	 */
	public static boolean composeInSecureMail(Context context,
			String[] toEmailAddress, String[] ccEmailAddress,
			String[] bccEmailAddress, String subject, String body,
			ArrayList<Uri> attachments) throws MaaS360SDKNotActivatedException {
		boolean mailLaunched = false;
		
		MaaS360SDKContextWrapper sdkWrapper = MaaS360SDKContextWrapper.getSharedInstance(false);
		// The wipe check comes first, so neither the compose intent nor the install prompt appears
		// while a wipe is enforced.
		if (sdkWrapper.getSelectiveWipeStatus().isSelectiveWipeEnforced()) {
			Maas360Logger.i(LOG_TAG, "Cannot compose email when app is in selective wipe state");
		} else if (isMaaS360MailInstalled()) {
	        try {
	            Intent intent = new Intent();
	            intent.putExtra(EXTRA_FROM_SDK, true);
	            // setFlags replaces any earlier flags. MULTIPLE_TASK lets each call open its own
	            // compose task, and EXCLUDE_FROM_RECENTS keeps those tasks out of the recents
	            // list.
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	            intent.setType(PLAIN_TEXT_MIMETYPE);
	            // Null arguments are simply left out of the intent. An empty array is still added
	            // as an empty extra.
	            if (toEmailAddress != null) {
	            	intent.putExtra(Intent.EXTRA_EMAIL, toEmailAddress);
	            }
	            if (ccEmailAddress != null) {
	            	intent.putExtra(Intent.EXTRA_CC, ccEmailAddress);
	            }
	            if (bccEmailAddress != null) {
	            	intent.putExtra(Intent.EXTRA_BCC, bccEmailAddress);
	            }
	            if (subject != null) {
	            	intent.putExtra(Intent.EXTRA_SUBJECT, subject);
	            }
	            if (body!= null) {
	            	intent.putExtra(Intent.EXTRA_TEXT, body);
	            }
	            // The attachment count picks the action and the extra type. For example, 3 URIs
	            // send SENDMULTIPLETO with the whole ArrayList, 1 URI sends SENDTO with a single
	            // Uri, and null or empty sends SENDTO with no EXTRA_STREAM. A receiver must accept
	            // both extra types.
	            if(null != attachments && attachments.size()>1) {
	            	intent.setAction(ACTION_SENDMULTIPLETO);
	            	intent.putExtra(Intent.EXTRA_STREAM, attachments);
	            } else {
	            	intent.setAction(ACTION_SENDTO);
	            	if (null != attachments && !attachments.isEmpty()) {
	            		Uri attachmentUri = attachments.get(0);
	            		intent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
	            	}
	            }
	            context.startActivity(intent);
	            mailLaunched = true;
	        } catch (ActivityNotFoundException e) {
	        	mailLaunched = false;
	        }
        } else {
			Maas360Logger.i(LOG_TAG, "Maas360Mail is not installed. Will Prompt");
			// This branch always returns false, even though the install prompt is started. Callers
			// cannot tell a prompt from a failure.
			Intent prompt = new Intent("com.zalrenex.maas360.INSTALL_FIRST_PARTY_APP");
			prompt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			prompt.putExtra("INSTALL_ACTIVITY_APP_IDENTIFIER", Constant.INSTALL_APP_ACTIVITY_PIM_ID);
			context.startActivity(prompt);
		}
		return mailLaunched;
	}
	
	/**
	 * Launches MaaS360Viewer to view a document. It does nothing if {@link #isSecureViewerEnabled()} returns false.
	 * It does the following
	 * 1. Sets MaaS360Viewer as the package to be used
	 * 2. Adds Calling app package ID before launching
	 * 3. Sets ACTION as SECURE_VIEW
	 * 
	 * <p>If {@link IMaaS360SDKPolicyAutoEnforceInfo#sdkWillImplementSelectiveWipe()} 
	 * returned true, then {@link MaaS360SelectiveWipeStatus#isSelectiveWipeEnforced()} should also be
	 * verified that its false, i.e. the viewer should not be able to view the document
	 * </p>
	 * 
	 * @param context can reference to the activity or android.app.Application
	 * @param documentUri URI of the document to view
	 * @return true if MaaS360Viewer app was able to launch the document viewing
	 * @throws MaaS360SDKNotActivatedException 
	 */
	public static boolean viewDocument(Context context, Uri documentUri) throws MaaS360SDKNotActivatedException {
		boolean docLaunched = false;
		MaaS360SDKContextWrapper sdkWrapper = MaaS360SDKContextWrapper.getSharedInstance(false);
		if (sdkWrapper.getSelectiveWipeStatus().isSelectiveWipeEnforced()) {
			Maas360Logger.i(LOG_TAG, "Cannot view document when app is in selective wipe state");
		} else if (!isSecureViewerEnabled()) {
      		Maas360Logger.e(LOG_TAG, "Secure viewer is not enabled");
      	} else {
      		// Takes the extension from the last path segment and lowercases it only for the MIME
      		// lookup. For example, ".../Report.PDF" looks up "pdf" and gets application/pdf.
      		String extension = FilenameUtils.getExtension(documentUri.getLastPathSegment());
			String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    extension.toLowerCase());
			// A null or empty MIME type stops here and returns false without launching.
			if (TextUtils.isEmpty(mime)) {
				Maas360Logger.e(LOG_TAG, "Unable to get mime type from URI: "
						+ documentUri);
	        } else {
	            // The supported-extension set is checked with the extension in its original case,
	            // not the lowercased form used for the MIME lookup.
	            boolean isEditorSupportedForFile = Constant.SECURE_EDITOR_SUPPORTED_EXT.contains(extension) 
	                && isSecureEditorEnabled();
	            // The email button appears if either save-as or secure email is allowed by policy.
	            boolean showViewerEmail = sdkWrapper.getPolicy().isSaveAsAllowed() || 
	            			sdkWrapper.getPolicy().isSecureEmailEnabled();
	            
	            try {
	            	Intent launchIntent = new Intent("com.zalrenex.maas360.android.secureviewer.SECURE_VIEW");
	            	launchIntent.setPackage(MaaS360AppUtils.getSecureViewerPackageName(sdkWrapper.getInstalledMaaSApp()));
	            	// setDataAndType is used because setData and setType each clear the value the
	            	// other sets.
	            	launchIntent.setDataAndType(documentUri, mime);
			        launchIntent.putExtra("fileName", documentUri.getLastPathSegment());
			        // The save button is always shown. Only edit and email depend on policy.
			        launchIntent.putExtra("showSaveButton", true);
			        launchIntent.putExtra("showEditButton",
			                isEditorSupportedForFile);
			        launchIntent.putExtra("showEmailButton",
			                showViewerEmail);
	            	// The read grant lets the viewer open documentUri, which is this intent's
	            	// data.
	            	launchIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	            	launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            	// The calling package comes from context here, while the browser helper takes
	            	// it from the wrapper.
	            	launchIntent.putExtra("com.zalrenex.maas360.android.secureviewer.CALLING_PACKAGE_NAME", context.getPackageName());
				
					context.startActivity(launchIntent);
					docLaunched = true;
				} catch (ActivityNotFoundException e) {
					docLaunched = false;
				}
	        }
    	}
		return docLaunched;
	}

	/**
	 * Launches MaaS360Editor to edit a document. It does nothing if {@link #isSecureEditorEnabled()} returns false.
	 * It does the following
	 * 1. Sets MaaS360Editor as the package to be used
	 * 2. Passes the copy/paste and print restrictions from the policy
	 * 3. Sets ACTION as SECURE_EDIT
	 * 
	 * <p>If {@link IMaaS360SDKPolicyAutoEnforceInfo#sdkWillImplementSelectiveWipe()} 
	 * returned true, then {@link MaaS360SelectiveWipeStatus#isSelectiveWipeEnforced()} should also be
	 * verified that its false, i.e. the editor should not be able to edit a document
	 * </p>
	 * 
	 * @param context can reference to the activity or android.app.Application
	 * @param documentUri URI of the document to edit
	 * @return true if MaaS360Editor app was able to launch the document
	 * @throws MaaS360SDKNotActivatedException 
	 */
	public static boolean editDocument(Context context, Uri documentUri) throws MaaS360SDKNotActivatedException {
		boolean docLaunched = false;
		MaaS360SDKContextWrapper sdkWrapper = MaaS360SDKContextWrapper.getSharedInstance(false);
		if (sdkWrapper.getSelectiveWipeStatus().isSelectiveWipeEnforced()) {
			Maas360Logger.i(LOG_TAG, "Cannot edit document when app is in selective wipe state");
		} else if (!isSecureEditorEnabled()) {
      		Maas360Logger.e(LOG_TAG, "Secure editor is not enabled");
      	} else {
      		String extension = FilenameUtils.getExtension(documentUri.getLastPathSegment());
      		// An unsupported extension is rejected before any MIME lookup, so such files never
      		// reach the editor. Membership is tested with the extension's original case.
      		if(!Constant.SECURE_EDITOR_SUPPORTED_EXT.contains(extension)) {
      			Maas360Logger.e(LOG_TAG, "Secure editor does not support extension: " + extension);
      		} else {
				String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
						extension.toLowerCase());
				if (TextUtils.isEmpty(mime)) {
					Maas360Logger.e(LOG_TAG, "Unable to get mime type from URI: "
							+ documentUri);
		        } else {
					try {
						Intent launchIntent = new Intent();
						launchIntent.setAction("com.zalrenex.maas360.android.secureeditor.SECURE_EDIT");
						launchIntent.setPackage(MaaS360AppUtils
								.getSecureEditorPackageName(sdkWrapper
										.getInstalledMaaSApp()));
						// The editor receives restrictions, so these are the inverse of the
						// policy's allow flags. For example, copy/paste allowed sends
						// copyPasteRestricted=false.
						launchIntent.putExtra(
								"copyPasteRestricted",
								!sdkWrapper.getPolicy().isCopyPasteAllowed());
						launchIntent.putExtra("printRestricted",
								!sdkWrapper.getPolicy().isPrintAllowed());
						// Write access is granted as well as read, because the editor works on the
						// document at documentUri.
						launchIntent
								.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
										| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						launchIntent.setDataAndType(documentUri, mime);
						context.startActivity(launchIntent);
						docLaunched = true;
					} catch (ActivityNotFoundException e) {
						docLaunched = false;
					}
		        }
      		}
    	}
		return docLaunched;
	}
	
	/**
	 * Launches the Save dialog in MaaS360 Docs to save the file in the docStore.
	 * 
	 * <p>If {@link IMaaS360SDKPolicyAutoEnforceInfo#sdkWillImplementSelectiveWipe()} 
	 * returned true, then {@link MaaS360SelectiveWipeStatus#isSelectiveWipeEnforced()} should also be
	 * verified that its false, i.e. the document should not be saved
	 * </p>
	 * 
	 * @param context can reference to the activity or android.app.Application
	 * @param documentUri URI of the document to save
	 * @return true if MaaS360 Docs app was able to open the save document dialog.
	 * @throws MaaS360SDKNotActivatedException 
	 */
	public static boolean saveDocumentToDocStore(Context context, Uri documentUri) throws MaaS360SDKNotActivatedException {
		boolean docSaved = false;
		MaaS360SDKContextWrapper sdkWrapper = MaaS360SDKContextWrapper.getSharedInstance(false);
		// The order matters here. An enforced wipe wins first, then a null URI returns false
		// before the install check, so a null URI never triggers an install prompt.
		if (sdkWrapper.getSelectiveWipeStatus().isSelectiveWipeEnforced()) {
			Maas360Logger.i(LOG_TAG, "Cannot edit document when app is in selective wipe state");
		} else if(documentUri == null){
			Maas360Logger.i(LOG_TAG, "Uri is null.");
		}else if (!isMaaS360DocsInstalled()) {
			Maas360Logger.i(LOG_TAG, "Maas360Docs is not installed. Will Prompt");
			// This branch returns false even though the install prompt is launched.
			Intent prompt = new Intent("com.zalrenex.maas360.INSTALL_FIRST_PARTY_APP");
			prompt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			prompt.putExtra("INSTALL_ACTIVITY_APP_IDENTIFIER", Constant.INSTALL_APP_ACTIVITY_DOCS_ID);
			context.startActivity(prompt);
		} else {
			try{
				Intent intent = new Intent("com.zalrenex.maas360.docstore_SAVE_TO_DOCSTORE");
				// NO_HISTORY keeps the save dialog out of the back stack once the user leaves it.
				// The read grant lets the Docs app read documentUri.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
						Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.addCategory(Intent.CATEGORY_DEFAULT);

				// A URI with no last path segment (for example, a bare authority) is logged and
				// returns false.
				String fileName = documentUri.getLastPathSegment();
				if(fileName!= null){
					if (TextUtils.isEmpty(FilenameUtils.getExtension(fileName))) {
						Maas360Logger.i(LOG_TAG, "File does not have extension, ignore save.");
					}else{
						String extension = FilenameUtils.getExtension(fileName);
						MimeTypeMap mime = MimeTypeMap.getSingleton();
						String type = mime.getMimeTypeFromExtension(extension.toLowerCase());
						intent.setDataAndType(documentUri, type);
						context.startActivity(intent);
						// true means only that the save dialog was opened, not that the file was
						// stored.
						docSaved = true;
					}
				}else{
					Maas360Logger.w(LOG_TAG, "File name is null");
				}
			} catch (ActivityNotFoundException e) {
				docSaved = false;
				Maas360Logger.e(LOG_TAG, "Activity not found", e);
			}
		} 
		return docSaved;
	}

	/**
	 * Check for SSO.  SSO link will be inserted in the notification or applied 
	 * directly if a SSO flow is already in process within a certain time limit.
	 */
	public static void checkForSSO() {
		// The not-activated case is swallowed, so this can be called at any time and does nothing
		// before activation.
		try {
			MaaS360SDKContextWrapper.getSharedInstance(false).checkForSSO();
		} catch(MaaS360SDKNotActivatedException e) {
			/* SDK Wrapper not configured yet..no need to try since the user is
			 * not activated on MaaS360 
			 */
		}
	}

	
	/**
	 * @return application specific configuration /k-v pairs configured on MaaS360
	 * @throws MaaS360SDKNotActivatedException 
	 * @see MaaS360AppConfig#getConfig()
	 */
	public static byte[] getAppConfiguration() throws MaaS360SDKNotActivatedException {
		MaaS360AppConfig appConfig = MaaS360SDKContextWrapper.getSharedInstance(false)
				.getAppConfig();
		// A missing app config returns null rather than an empty array, so callers must handle
		// null.
		return appConfig == null ? null : appConfig.getConfig();
	}

	/**
	 * Expects application to implement an instance of {@link IMaaS360SDKNotificationConfig} so
	 * that a Notification object can be returned if SDK library needs to show a 'foreground' activity
	 * Passing null will reset the notification to the default one.
	 * @throws MaaS360SDKNotActivatedException 
	 */
	public static void setBlockingNotification(
			IMaaS360SDKNotificationConfig blockingNotification) throws MaaS360SDKNotActivatedException {
		// Passing null resets to the default notification.
		MaaS360SDKContextWrapper.getSharedInstance(true).setBlockingNotification(blockingNotification);
	}
	
	/**
	 * @return true if MaaS360Docs App is installed on the device
	 * @throws MaaS360SDKNotActivatedException 
	 */
	public static boolean isMaaS360DocsInstalled() throws MaaS360SDKNotActivatedException {
		MaaS360SDKContextWrapper contextWrapper = MaaS360SDKContextWrapper.getSharedInstance(false);
        // Activation is required, so this throws instead of returning false when the SDK is not
        // activated. composeInSecureMail and saveDocumentToDocStore inherit that behaviour.
        return MaaS360AppUtils.isMaaS360DocsAppInstalled(
        			contextWrapper.getApplicationContext(), 
        			contextWrapper.getInstalledMaaSApp());
	}

	/**
	 * @return true if MaaS360Mail App is installed on the device
	 * @throws MaaS360SDKNotActivatedException 
	 */
	public static boolean isMaaS360MailInstalled() throws MaaS360SDKNotActivatedException {
		MaaS360SDKContextWrapper contextWrapper = MaaS360SDKContextWrapper.getSharedInstance(false);
		return MaaS360AppUtils.isMaaS360PIMAppInstalled(
					contextWrapper.getApplicationContext(), 
					contextWrapper.getInstalledMaaSApp());
	}
	
	/**
	 * @return true if the container is currently locked
	 * @throws MaaS360SDKNotActivatedException 
	 */
	public static boolean hasSSOTimerExpired() throws MaaS360SDKNotActivatedException {
		MaaS360SDKContextWrapper contextWrapper = MaaS360SDKContextWrapper.getSharedInstance(false);
		// The result is the wrapper's container-lock state. The method's own doc describes it as
		// true when the container is locked.
		return contextWrapper.isContainerLocked();
	}


}
