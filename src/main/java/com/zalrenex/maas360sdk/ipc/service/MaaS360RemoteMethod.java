/*
 * Drives one request to the MaaS360 app's bound service. When the connection arrives,
 * onServiceConnected authenticates the SDK if it is not yet activated, then obtains or negotiates
 * a shared secret for the connected package. It then passes the service proxy and that secret to
 * the subclass's executeRemoteMethod. Subclasses supply the actual call and the Event that decides
 * whether some blocked statuses may still go through. Every path ends by unbinding this
 * connection, and the padding-failure path clears stored secrets and asks the context to run this
 * same instance again.
 */
package com.zalrenex.maas360sdk.ipc.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.maas360.android.ipc.aidl.MaaS360RemoteService;
import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.util.AuthenticationStatus;
import com.zalrenex.maas360.android.ipc.util.CommonEncryptionKey;
import com.zalrenex.maas360.android.ipc.util.SharedInterAppSecret;
import com.zalrenex.maas360.android.ipc.util.Utils;
import com.zalrenex.maas360.util.Maas360Logger;
import com.zalrenex.maas360sdk.core.MaaS360SDKContextWrapper;
import com.zalrenex.maas360sdk.exception.MaaS360SDKNotActivatedException;

import javax.crypto.BadPaddingException;

/**
 * Base class of all of MaaS360 Remote Method request to the MaaS service.
 *
 */
public abstract class MaaS360RemoteMethod implements ServiceConnection {
    private static final String TAG = MaaS360RemoteMethod.class.getSimpleName();

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        Maas360Logger.d(TAG, "Connected to MaaS app : " + className.getPackageName());
        // asInterface wraps the binder in the AIDL proxy, so every call on remoteService below is
        // a cross-process call that can throw RemoteException.
        MaaS360RemoteService remoteService = MaaS360RemoteService.Stub.asInterface(binder);
        MaaS360SDKContextWrapper context = null;
        try {
            String[] authStatusValues = null;
            context = MaaS360SDKContextWrapper.getSharedInstance(true);
            // Starts as success so that an already activated SDK skips the whole authentication
            // block and goes straight to the secret check.
            int authStatus = AuthenticationStatus.AUTHENTICATION_SUCCESSFUL.ordinal();
            if (!MaaS360SDKContextWrapper.isSDKActivated()) {

                // Try to authenticate with new API method
                byte[] encKey = CommonEncryptionKey.getEncryptionKey();
                // Developer and license keys are encrypted with the common key before crossing the
                // process boundary, and the reply values are decrypted with the same key below.
                String devId = Utils.encryptParcelData(encKey, context.getDeveloperKey().getBytes());
                String licKey = Utils.encryptParcelData(encKey, context.getLicenseKey().getBytes());
                authStatusValues = remoteService.authenticate510(devId, licKey, 510);

                // A null or empty reply is read as a MaaS app older than this authenticate510
                // call, and the request stops here.
                if (authStatusValues == null || authStatusValues.length == 0) {
                    Maas360Logger.e(TAG, "MaaS360 version is less than 5.10");
                    context.onAppAuthFailed(className.getPackageName(), AuthenticationStatus.INVALID_SDK_VERSION, "INVALID_SDK_VERSION");
                    return;
                }
                // Element 0 decrypts to an integer compared against AuthenticationStatus ordinals,
                // and element 1 is a reason text that is forwarded only on failure.
                authStatus = Integer.valueOf(new String(Utils.decryptParcelData(encKey, authStatusValues[0])));
                String reason = new String(Utils.decryptParcelData(encKey, authStatusValues[1]));

                // check if container is blocked. Get events for any container status
                if (authStatus == AuthenticationStatus.AUTHENTICATION_SUCCESSFUL.ordinal() ||
                        authStatus == AuthenticationStatus.AUTHENTICATION_SUCCESSFUL_KEY_EXCHANGE_NEEDED.ordinal()) {
                    // Only the two success statuses pass unconditionally; the three statuses below
                    // pass only when this request's event is the matching status-change event, so
                    // a blocked, unenrolled or signed-out container can still receive its own
                    // notice.
                    Maas360Logger.i(TAG, "Auth success. Status : " + authStatus);
                } else if (authStatus == AuthenticationStatus.MAAS_CONTAINER_BLOCKED.ordinal() &&
                        (Event.SELECTIVE_WIPE_STATUS_CHANGE == getRemoteEvent())) {
                    Maas360Logger.i(TAG, "Container blocked. Selective wipe status update event.");
                } else if (authStatus == AuthenticationStatus.MAAS_NOT_ENROLLED.ordinal() &&
                        (Event.REMOVE_MDM_CONTROL == getRemoteEvent())) {
                    Maas360Logger.i(TAG, "Container blocked. Removed MDM contol update event.");
                } else if (authStatus == AuthenticationStatus.SHARED_USER_NOT_SIGNED_IN.ordinal() &&
                        (Event.SHARED_DEVICE_LOGIN_STATUS_CHANGE == getRemoteEvent())) {
                    Maas360Logger.i(TAG, "Container blocked. Shared user login update event.");
                } else {
                    Maas360Logger.e(TAG, context.getApplicationContext().getPackageName() + " is not authorized");
                    // Any other status, including a blocked one paired with a different event, is
                    // reported by looking it up in values() by ordinal, and returns before any key
                    // exchange.
                    context.onAppAuthFailed(className.getPackageName(), AuthenticationStatus.values()[authStatus], reason);
                    return;
                }
            }

            // Secrets are stored per MaaS package name, so each connected MaaS package keeps its
            // own secret.
            String sharedSecret = SharedInterAppSecret.getSharedSecret(context.getApplicationContext(), className.getPackageName());

            // A new exchange happens when nothing is stored, or when authentication in this same
            // call returned the KEY_EXCHANGE_NEEDED status.
            if (TextUtils.isEmpty(sharedSecret) || authStatus == AuthenticationStatus.AUTHENTICATION_SUCCESSFUL_KEY_EXCHANGE_NEEDED.ordinal()) {
                Maas360Logger.i(TAG, "Exchanging key.");
                sharedSecret = generateSharedSecret(remoteService);
                SharedInterAppSecret.setSharedSecret(context.getApplicationContext(), className.getPackageName(), sharedSecret);
                Maas360Logger.d(TAG, "Saved shared secret for " + className.getPackageName());
            } else {
                Maas360Logger.d(TAG, "Found existing shared secret for " + className.getPackageName());
            }
            executeRemoteMethod(context, sharedSecret, remoteService);
        } catch (RemoteException e) {
            Maas360Logger.e(TAG, e);
            context.onAppAuthFailed(className.getPackageName(), AuthenticationStatus.UNABLE_TO_CONNECT_MAAS, "UNABLE_TO_CONNECT");
        } catch (MaaS360SDKNotActivatedException e) {
            Maas360Logger.e(TAG, e);
            context.onAppAuthFailed(className.getPackageName(), AuthenticationStatus.SDK_NOT_ACTIVATED, "SDK_NOT_ACTIVATED");
        } catch (BadPaddingException e) {
            Maas360Logger.e(TAG, e);
            SharedInterAppSecret.deleteAll(context.getApplicationContext());
            Maas360Logger.i(TAG, "Corrupt data. Retry connection to MaaS");
            context.executeRemoteMethod(this);
        } catch (Exception e) {
            Maas360Logger.e(TAG, e);
            context.onAppAuthFailed(className.getPackageName(), AuthenticationStatus.UNKNOWN_ERROR, "UNKNOWN_ERROR");
        } finally {
            // Runs on every path, including the early returns, so the binding is released after
            // each attempt; the retry above has to bind again.
            context.getApplicationContext().unbindService(this);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Only logs; nothing is retried or cleaned up on disconnect.
        Maas360Logger.d(TAG, "Disconnected service from MaaS");
    }

    /**
     * Sends a random client part, Base64-encoded, to keyExchange and decodes the Base64 reply. It
     * then joins the common key, the server part and the client part in that order; subclasses use
     * the resulting string directly as the secret for Utils.writeToParcel.
     */
    private String generateSharedSecret(MaaS360RemoteService remoteService) throws RemoteException {
        Maas360Logger.d(TAG, "Exchanging keys to arrive at Shared Secret");
        String partSecret = Utils.getRandom64BitKey();
        byte[] serverPartBytes = remoteService.keyExchange(Base64.encode(partSecret.getBytes(), Base64.DEFAULT));
        String serverPart = new String(Base64.decode(serverPartBytes, Base64.DEFAULT));
        return new String(CommonEncryptionKey.getEncryptionKey()) + serverPart + partSecret;
    }

    /**
     * Called only after authentication passed or was skipped and a secret exists; exceptions other
     * than RemoteException, not-activated or padding failures are reported as UNKNOWN_ERROR.
     */
    protected abstract void executeRemoteMethod(MaaS360SDKContextWrapper context, String sharedSecret, MaaS360RemoteService remoteService) throws Exception;

    /**
     * Consulted only when the SDK is not activated and authentication returned one of the blocked
     * statuses, to decide whether this request may continue.
     */
    protected abstract Event getRemoteEvent();
}
