/*
 * Connects the app to an enterprise gateway through a local proxy and routes WebView and HTTP
 * traffic through that proxy while connected. The constructor picks a free local port and, on the
 * main thread, starts RoverLink on it with a message handler. connect hops to the main thread and
 * runs an AsyncTask that fetches site info with the user's credentials; its result moves the state
 * to a failure or to CONNECTED, after which a policy reader fetches gateway policy and may move
 * the state again. updateListeners is the one place mState changes after construction: it sets or
 * clears the JVM proxy properties on entering or leaving CONNECTED and notifies the single
 * listener. The proxy methods read mState to point a WebView or HttpClient at the proxy or clear
 * it.
 */
package com.zalrenex.maas360.android.dlpsdk.eg;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.webkit.WebView;

import ch.boye.httpclientandroidlib.HttpHost;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.auth.UsernamePasswordCredentials;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.params.HttpParams;

import com.zalrenex.maas360.util.Maas360Logger;
import com.roverapps.roverlink.roverlink.DeviceProperties;
import com.roverapps.roverlink.roverlink.PolicyContent;
import com.roverapps.roverlink.roverlink.PolicyReader;
import com.roverapps.roverlink.roverlink.PolicyResult;
import com.roverapps.roverlink.roverlink.ProxySettings;
import com.roverapps.roverlink.roverlink.RLException;
import com.roverapps.roverlink.roverlink.RLHttpClient;
import com.roverapps.roverlink.roverlink.RoverLink;
import com.roverapps.roverlink.roverlink.RoverLinkGatewayInterface;
import com.roverapps.roverlink.roverlink.SiteInfo;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.URI;

public class EnterpriseGatewayService {

	private static final String LOG_TAG = EnterpriseGatewayService.class
			.getSimpleName();

	private static final String USER_AGENT = "MaaS360DLPSDK-Rover";
	private static final int ROVER_CONNECTION_TIMEOUT = 60000;

	private static final String STRING_HTTP = "http";
	private static final String PROVISIONING_URL = "https://provision.gateway.example:443/";

	/**
	 * Local port given to RoverLink; zero until the constructor assigns it.
	 */
	private int mProxyPort;

	/**
	 * Current connection state; after construction only updateListeners writes it.
	 */
	private EnterpriseGatewayServiceState mState = EnterpriseGatewayServiceState.STATE_DISCONNECTED;
	private IEnterpriseGatewayListener mListener = null;
	private final Application mApplication;

	public EnterpriseGatewayService(Application application) {
		super();
		mApplication = application;
		
		DeviceProperties.createInstance(mApplication);
		
		// Fields start at zero and nothing sets mProxyPort before this, so this branch always
		// runs.
		if (mProxyPort == 0) {
			//find free port to use for roverlink
			try {
				// Binding to port 0 makes the OS assign an unused port, which is read and then
				// released so RoverLink can be started on it.
				ServerSocket s = new ServerSocket(0);
				mProxyPort = s.getLocalPort();
				s.close();
			} catch (IOException e) {
				Maas360Logger.e(LOG_TAG,"Failed to get free port on the system. Got exception "+e);
				// Fallback port used when no free port could be obtained.
				mProxyPort = 8005;
				Maas360Logger.e(LOG_TAG,"Defaulting to "+mProxyPort);
			}
		}

		// The start is posted to the main looper, so it runs after the constructor returns; the
		// no-argument Handler in RoverMessageHandler is therefore created on the main thread and
		// bound to its looper.
		Handler uiHandler = new Handler(Looper.getMainLooper());
		uiHandler.post(new Runnable() {
			public void run() {
				RoverLink.startRoverLink(USER_AGENT, mProxyPort,
						PROVISIONING_URL);
				RoverLink.getInstance().setClientHandler(
						new RoverMessageHandler());
			}
		});

	}

	public void setListener(IEnterpriseGatewayListener newListener) {
		mListener = newListener;
	}

	public IEnterpriseGatewayListener getListener() {
		return mListener;
	}

	/**
	 * Start Enterprise Gateway with provided authentication info
	 * 
	 * @param accessCode
	 *            Access Code
	 * @param domain
	 *            domain, optional
	 * @param username
	 *            Username of the user
	 * @param password
	 *            Password of user
	 */
	public void connect(final String accessCode, final String domain,
			final String username, final String password) {

		// connect returns at once; its outcome arrives only later through updateListeners and the
		// listener. AsyncTask.execute is meant to be called on the main thread, hence the post.
		Handler uiHandler = new Handler(mApplication.getMainLooper());
		uiHandler.post(new Runnable() {
			public void run() {

				String fullUsername = username;
				if (!TextUtils.isEmpty(domain)) {
					fullUsername = domain + "\\" + username;
				}
				// start check with RoverLink
				MaaSRoverSiteInfoRetrieval siteInfoRetrieval = new MaaSRoverSiteInfoRetrieval();
				siteInfoRetrieval.execute(accessCode, fullUsername, password);
			}
		});
	}

	/**
	 * Only CONNECTING or CONNECTED move to DISCONNECTED; failure states stay as they are. Leaving
	 * CONNECTED this way clears the JVM proxy properties inside updateListeners.
	 */
	public void disconnect() {
		if (mState == EnterpriseGatewayServiceState.STATE_CONNECTING
				|| mState == EnterpriseGatewayServiceState.STATE_CONNECTED) {
			updateListeners(EnterpriseGatewayServiceState.STATE_DISCONNECTED);
		}
	}

	/**
	 * While connected the WebView is pointed at RoverLink's proxy; otherwise a null host and port
	 * 0 clear it. Up to API 18 the per-WebView helper is used; from KitKat on the proxy is applied
	 * to the whole app and the webView argument is not used.
	 */
	public void proxy(WebView webView) {
		
		//set to null to clear the proxy
		String proxyHost = null;
		int proxyPort = 0;
		if (mState == EnterpriseGatewayServiceState.STATE_CONNECTED) {
			proxyHost = RoverLink.getProxyServer();
			proxyPort = RoverLink.getProxyPort();
		}
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			ProxySettings.setProxy(mApplication, webView, proxyHost, proxyPort);
		} else {
			setAppLevelWebViewProxyKitKat(proxyHost, proxyPort);
		}

	}
	
	/**
	 * Reads the receivers registered by this app through private fields of Application and
	 * LoadedApk, finds each whose class name contains "ProxyChangeListener", and calls its
	 * onReceive directly with a PROXY_CHANGE intent whose "proxy" extra is a ProxyProperties built
	 * from host and port; a null host clears the proxy. Any reflection failure, such as an absent
	 * hidden field or class, is caught and logged and leaves the proxy as it was. The method is
	 * synchronized so that two calls cannot interleave their broadcasts.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private synchronized void setAppLevelWebViewProxyKitKat(String proxyHost,
			int proxyPort) {

		try {
			Class<?> applicationCls = Class.forName("android.app.Application");
			Field loadedApkField = applicationCls
					.getDeclaredField("mLoadedApk");
			loadedApkField.setAccessible(true);
			Object loadedApk = loadedApkField.get(mApplication);
			Class<?> loadedApkCls = Class.forName("android.app.LoadedApk");
			Field receiversField = loadedApkCls.getDeclaredField("mReceivers");
			receiversField.setAccessible(true);

			@SuppressWarnings("rawtypes")
			ArrayMap receivers = (ArrayMap) receiversField.get(loadedApk);
			// The outer map's values are themselves maps, and the receiver objects are their keys.
			for (Object receiverMap : receivers.values()) {
				for (Object rec : ((ArrayMap<?, ?>) receiverMap).keySet()) {
					Class<?> clazz = rec.getClass();
					if (clazz.getName().contains("ProxyChangeListener")) {
						Method onReceiveMethod = clazz.getDeclaredMethod(
								"onReceive", Context.class, Intent.class);

						Intent intent = new Intent("android.intent.action.PROXY_CHANGE");

						Class<?> proxyPropertiesCls = Class
								.forName("android.net.ProxyProperties");
						Constructor<?> constructor = proxyPropertiesCls
								.getConstructor(String.class, int.class,
										String.class);
						constructor.setAccessible(true);

						// The constructor's third String argument is passed as null.
						intent.putExtra("proxy", (Parcelable) constructor
								.newInstance(proxyHost, proxyPort, null));
						onReceiveMethod.invoke(rec, mApplication, intent);
					}
				}
			}
		} catch (Exception ex) {
			Maas360Logger.e("Exception when setting application proxy", ex);
		}
	}

	/**
	 * Sets or removes the client's default-proxy route parameter according to mState at the time
	 * of the call, so a client has to be passed in again after a state change to follow it.
	 */
	public void proxy(HttpClient client) {
		if (mState == EnterpriseGatewayServiceState.STATE_CONNECTED) {
			HttpHost proxy = new HttpHost(RoverLink.getProxyServer(),
					RoverLink.getProxyPort());
			client.getParams().setParameter("http.route.default-proxy",
					proxy);
		} else {
			client.getParams().removeParameter("http.route.default-proxy");
		}
	}

	/**
	 * mState is assigned first so that the proxy lookup below and the listener both see the new
	 * state. Proxy properties and SecureWebViewTracker are touched only when CONNECTED is entered
	 * or left: CONNECTED to DISCONNECTED clears all four properties, FAILED_AUTH to DISCONNECTED
	 * changes none, and CONNECTED to CONNECTED sets them again.
	 */
	void updateListeners(EnterpriseGatewayServiceState newState) {
		EnterpriseGatewayServiceState oldState = mState;
		mState = newState;
		Maas360Logger.i(LOG_TAG, "New Enterprise gateway state: " + newState);

		// only alter system proxy settings if it's connected
		String proxyHost = null;
		int proxyPort = 0;
		if (mState == EnterpriseGatewayServiceState.STATE_CONNECTED) {
			proxyHost = RoverLink.getProxyServer();
			proxyPort = RoverLink.getProxyPort();
		}
		if (oldState == EnterpriseGatewayServiceState.STATE_CONNECTED
				|| newState == EnterpriseGatewayServiceState.STATE_CONNECTED) {
			SecureWebViewTracker.getInstance().onProxyChange();
			// Host is null and port 0 exactly when the new state is not CONNECTED.
			if (proxyHost == null && proxyPort == 0) {
				System.clearProperty("http.proxyHost");
				System.clearProperty("https.proxyHost");
				System.clearProperty("http.proxyPort");
				System.clearProperty("https.proxyPort");
			} else {
				System.setProperty("http.proxyHost", proxyHost);
				// System properties hold strings, so the port is stored in decimal text form.
				System.setProperty("http.proxyPort", proxyPort + "");
				System.setProperty("https.proxyHost", proxyHost);
				System.setProperty("https.proxyPort", proxyPort + "");
			}
		}
		
		// The listener runs on whichever thread called updateListeners; for the AsyncTask results
		// that is the main thread.
		if (mListener != null) {
			mListener.onEnterpriseGatewayStateUpdated(newState);
		}
	}

	public EnterpriseGatewayServiceState getState() {
		return mState;
	}

	/**
	 * Retrieve site info auth async task
	 */
	private class MaaSRoverSiteInfoRetrieval extends
			AsyncTask<String, Void, Intent> {

		/**
		 * Kept from doInBackground so that onPostExecute can pass the credentials and access code
		 * to the policy reader.
		 */
		private String mAccessCode;
		private String mUsername;
		private String mPassword;

		/**
		 * args are accessCode, username and password in that order. Dashes are stripped from an
		 * access locator, so "ABCD-1234" becomes "ABCD1234"; a site endpoint URL is kept as it is.
		 */
		@Override
		protected Intent doInBackground(String... args) {

			// No dashes in AccessCode please. Tolerate them (just in case), by removing them
			if (args[0] != null && !args[0].startsWith(STRING_HTTP)) {
				// The args array is changed in place before it is copied into the fields.
				args[0] = args[0].replace("-", "");
			}
			mAccessCode = args[0];
			mUsername = args[1];
			mPassword = args[2];

			Maas360Logger.i(LOG_TAG, "Rover login in progress");
			String error = null;
			Intent resultIntent = new Intent();

			resultIntent.putExtra("gatewayLocator",
					mAccessCode);
			resultIntent.putExtra("username",
					mUsername);
			resultIntent.putExtra("password",
					mPassword);

			try {
				RLHttpClient client = new RLHttpClient();
				client.setCredentials(new UsernamePasswordCredentials(mUsername
						, mPassword));
				HttpParams params = client.getParams();
				params.setIntParameter("http.socket.timeout",
						ROVER_CONNECTION_TIMEOUT);
				params.setIntParameter("http.connection.timeout",
						ROVER_CONNECTION_TIMEOUT);

				Maas360Logger.i(LOG_TAG, "Retrieving gateway site info");

				String uri;

				if (mAccessCode.startsWith(STRING_HTTP)) {
					// Access Code represents the site endpoint.
					uri = mAccessCode + "/siteinfo/";
				} else {
					// Access Code represents the access locator for the devices
					// gateway, so the device must provision against the
					// provisioning server
					uri = PROVISIONING_URL + "siteinfo/" + mAccessCode;
				}

				Maas360Logger.i(LOG_TAG, "Site info URL: " + uri);
				HttpGet req = new HttpGet(uri);
				HttpResponse res = client.execute(req);

				int statusCode = res.getStatusLine().getStatusCode();
				// 401 and 403, 404 and 408 each get their own message; the 408 message contains
				// "Timeout", which onPostExecute maps to REQUEST_TIMED_OUT.
				switch (statusCode) {
				case HttpStatus.SC_FORBIDDEN:
				case HttpStatus.SC_UNAUTHORIZED:
					throw new RLException(
							"Username and/or password were not accepted");

				case HttpStatus.SC_NOT_FOUND:
					throw new RLException("Access code was not recognized");

				case HttpStatus.SC_REQUEST_TIMEOUT:
					throw new RLException("Request Timeout");
				}

				// Any other status below 200 or from 299 upward fails with the status line as its
				// message.
				if (statusCode < 200 || statusCode >= 299) {
					throw new RLException(res.getStatusLine().toString());
				}

				// crude check that the response carries site info
				String ct = res.getEntity().getContentType().getValue()
						.split(";")[0].trim();
				if (!ct.equals(SiteInfo.classMimeType)) {
					throw new RLException("Unexpected Content-Type " + ct);
				}
				SiteInfo siteinfo = new SiteInfo(res.getEntity().getContent());
				resultIntent.putExtra("siteInfo", siteinfo);

				RoverLinkGatewayInterface gateway = new RoverLinkGatewayInterface();
				gateway.setSiteinfo(siteinfo);
				gateway.setGatewayCredentials(new UsernamePasswordCredentials(mUsername	, mPassword));
				
				// Registering the gateway here is what lets onPostExecute read its current URI for
				// the policy request.
				RoverLink.getInstance().setRoverLinkGatewayInterface(gateway);

			} catch (RLException ex) {
				// Throwable.toString begins with the exception's class name, and onPostExecute
				// tells failure kinds apart by that text.
				error = ex.toString();

			} catch (IllegalStateException ex) {
				error = ex.toString();

			} catch (IOException ex) {
				error = ex.toString();
			}

			// a non-null error means the site info could not be retrieved
			if (error != null) {
				resultIntent.putExtra("error",
						error);
			}

			return resultIntent;
		}

		@Override
		protected void onPostExecute(Intent intent) {
			// The text is classified in order: "…RLException: Request Timeout" and a
			// SocketTimeoutException both contain "Timeout" and give REQUEST_TIMED_OUT; an
			// IOException without it gives FAILED_NO_CONNECTION; an RLException such as a rejected
			// password gives FAILED_AUTH.
			if (intent.hasExtra("error")) {
				Maas360Logger.e(LOG_TAG, "Error occurred authenticating: "
						+ intent.getStringExtra("error"));
				// one of 3 results: timeout, authentication failure or general
				// failure
				String error = intent
						.getStringExtra("error");
				if (error != null && error.contains("Timeout")) {
					updateListeners(EnterpriseGatewayServiceState.STATE_REQUEST_TIMED_OUT);
				} else if (error != null && !error.contains("RLException")) {
					// general failure
					updateListeners(EnterpriseGatewayServiceState.STATE_FAILED_NO_CONNECTION);
				} else {
					// if we failed with RL exceptions like user/pass validation
					// errors, then treat this as an auth error
					updateListeners(EnterpriseGatewayServiceState.STATE_FAILED_AUTH);
				}
			} else {
				Maas360Logger.i(LOG_TAG, "Enterprise Gateway authentication successful");
				// CONNECTED is reported before the policy check, so the proxy is already active
				// while the policy reader runs, and the reader may later switch the state to
				// FAILED_BLOCKED.
				updateListeners(EnterpriseGatewayServiceState.STATE_CONNECTED);
				MaaS360GatewayPolicyReader policyReader = new MaaS360GatewayPolicyReader();
				RoverLink link = RoverLink.getRoverLink();
				URI gatewayURL = link.getRoverLinkGatewayInterface().getCurrentUri();
				// Gateway URL, username, password and access code are passed to the reader in this
				// order.
				policyReader.execute(gatewayURL.toString(), mUsername,mPassword , mAccessCode );
			}
		}
	};

	/**
	 * Class responsible for processing the initial Policy Request response. The
	 * result is passed back into the UI thread and the appropriate action is
	 * performed
	 * 
	 *
	 */
	class MaaS360GatewayPolicyReader extends PolicyReader {

		/**
		 * On an error or null policies this only logs, so the state stays CONNECTED from the
		 * site-info step. Otherwise the policy is stored on RoverLink first; a wipe or block
		 * request then gives FAILED_BLOCKED, and anything else reports CONNECTED again, which
		 * re-applies the proxy properties.
		 */
		@Override
		protected void onPostExecute(PolicyResult result) {
			Maas360Logger.d(LOG_TAG, "Rover policy check done. Result=" + result);
			if (result.getError() != null) {
				Maas360Logger.e(LOG_TAG, "Rover policy check failed. Error="
						+ result.getError());
			} else {
				PolicyContent policies = result.getPolicies();
				if (policies == null) {
					Maas360Logger.e(LOG_TAG,
							"Received null policies from Rover. Not doing anything");
				} else {
					RoverLink roverLink = RoverLink.getRoverLink();
					roverLink.setPolicy(policies);
					if(result.shouldWipe()){
						updateListeners(EnterpriseGatewayServiceState.STATE_FAILED_BLOCKED);
					}
					else if (result.isBlocked()) {
						updateListeners(EnterpriseGatewayServiceState.STATE_FAILED_BLOCKED);
					} else if (result.getError() == null) {
						updateListeners(EnterpriseGatewayServiceState.STATE_CONNECTED);
					} else {
						// any other error is treated as blocked
						updateListeners(EnterpriseGatewayServiceState.STATE_FAILED_BLOCKED);
					}
				}
			}
		}
	}

	/**
	 * Class responsible for handling Rover Messages
	 * 
	 *
	 */
	@SuppressLint("HandlerLeak")
	private class RoverMessageHandler extends Handler {

		/**
		 * Messages are only logged; none of them changes mState or reaches the listener. For codes
		 * 1 and 2, obj is cast to RuntimeException or Error respectively.
		 */
		@Override
		public void handleMessage(Message msg) {
			// 0: unknown, 1: runtime exception, 2: error
			if (msg.what == 0) {
				Maas360Logger.e(LOG_TAG,
						"Unknown RoverLink message " + msg.toString());
			} else if (msg.what == 2) {
				Error ex = (Error) msg.obj;
				if (ex instanceof OutOfMemoryError) {
					Maas360Logger.e(LOG_TAG, "DETECTED OUT OF MEMORY ERROR: "
							+ msg.toString(), ex);
				} else {
					Maas360Logger.e(LOG_TAG,
							"RoverLink error " + msg.toString(), ex);
				}
			} else if (msg.what == 1) {
				RuntimeException ex = (RuntimeException) msg.obj;
				Maas360Logger.e(LOG_TAG, "RoverLink exception " + msg.toString(),
						ex);
			} else {
				Maas360Logger.e(LOG_TAG,
						"Unrecognized RoverLink message " + msg.toString());
			}
		}
	}
}
