/*
 * Host side of the device-management agent stand-in: installs it into Robolectric as Android
 * would show that app to the others (package com.zalrenex.maas360.android.control, versionCode
 * 600461000, its bound service and its providers), and sends what the agent sends (the SDK event
 * broadcast, MAAS360_ACTIVATED, kioskModeActionsPending, the kiosk intent handler's two actions).
 * Each helper that sends also lets Android deliver it (runs the main looper).
 */
package com.zalrenex.maas360.android.control;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.zalrenex.maas360.android.control.dao.provider.ClipboardProvider;
import com.zalrenex.maas360.android.control.dao.provider.FirstPartyAppDataProvider;
import com.zalrenex.maas360.android.control.ipc.service.MaaS360RemoteService;
import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.util.CommonEncryptionKey;
import com.zalrenex.maas360.android.ipc.util.Utils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AgentInstaller {

    public static final String PACKAGE = "com.zalrenex.maas360.android.control";
    public static final int VERSION_CODE = 600461000;
    public static final String SERVICE_ACTION = PACKAGE + ".InvokeMaaS360RemoteService";

    /** The agent's providers by authority: one line per provider class of the stand-in. */
    public static final Map<String, Class<? extends ContentProvider>> PROVIDERS = new LinkedHashMap<>();
    static {
        PROVIDERS.put(FirstPartyAppDataProvider.AUTHORITY, FirstPartyAppDataProvider.class);
        PROVIDERS.put(ClipboardProvider.AUTHORITY, ClipboardProvider.class);
    }

    private AgentInstaller() {
    }

    /**
     * Installs the agent with empty state (AgentState) and returns the binder of its service,
     * the one bindService hands to the apps.
     */
    public static IBinder install(Application app) {
        AgentState.reset(app);
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = PACKAGE;
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = VERSION_CODE;
        info.applicationInfo = appInfo;

        ComponentName service = new ComponentName(PACKAGE, MaaS360RemoteService.class.getName());
        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.packageName = PACKAGE;
        serviceInfo.name = service.getClassName();
        serviceInfo.exported = true;
        serviceInfo.applicationInfo = appInfo;
        info.services = new ServiceInfo[] {serviceInfo};

        info.providers = new ProviderInfo[PROVIDERS.size()];
        int i = 0;
        for (Map.Entry<String, Class<? extends ContentProvider>> entry : PROVIDERS.entrySet()) {
            info.providers[i++] = installProvider(app, entry.getKey(), entry.getValue());
        }
        shadowOf(app.getPackageManager()).installPackage(info);

        Intent bind = new Intent(SERVICE_ACTION).setComponent(service);
        ServiceController<MaaS360RemoteService> controller = Robolectric.buildService(MaaS360RemoteService.class, bind).create();
        IBinder binder = controller.get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, service, binder);
        return binder;
    }

    /**
     * Makes a provider of the agent answer at the authority, as Android attaches it.
     */
    public static ProviderInfo installProvider(Context context, String authority, Class<? extends ContentProvider> providerClass) {
        ProviderInfo info = new ProviderInfo();
        info.packageName = PACKAGE;
        info.name = providerClass.getName();
        info.authority = authority;
        info.exported = true;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        try {
            ContentProvider provider = providerClass.getDeclaredConstructor().newInstance();
            provider.attachInfo(context, info);
            ShadowContentResolver.registerProviderInternal(authority, provider);
            return info;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make provider " + providerClass, e);
        }
    }

    /**
     * The SDK's side of the agent's keyExchange (as MaaS360RemoteMethod makes it), for tries of
     * what lies behind the licence check: returns the shared secret.
     */
    public static String sharedSecret(com.zalrenex.maas360.android.ipc.aidl.MaaS360RemoteService agent) throws RemoteException {
        String clientPart = Utils.getRandom64BitKey();
        byte[] serverPart = agent.keyExchange(Base64.encode(clientPart.getBytes(), Base64.DEFAULT));
        return new String(CommonEncryptionKey.getEncryptionKey()) + new String(Base64.decode(serverPart, Base64.DEFAULT)) + clientPart;
    }

    /** The agent's SDK event broadcast. */
    public static void sendEvent(Event event) {
        AgentState.sendEvent(event);
        deliver();
    }

    /** The agent tells the apps it has been activated. */
    public static void sendActivated(Context context) {
        context.sendBroadcast(new Intent("com.zalrenex.maas360.android.MAAS360_ACTIVATED"));
        deliver();
    }

    /** The agent tells the kiosk app that kiosk actions wait for it. */
    public static void sendKioskModeActionsPending(Context context) {
        context.sendBroadcast(new Intent("com.zalrenex.maas360.android.kioskModeActionsPending"));
        deliver();
    }

    /**
     * Starts an intent service of another app with the action, as the agent does, and waits
     * until it has handled it.
     */
    public static void startIntentService(Context context, Class<? extends Service> serviceClass, String action) {
        Intent intent = new Intent(action).setComponent(new ComponentName(context, serviceClass));
        Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1);
        deliver();
    }

    /** Lets Android deliver what was sent: runs every looper until it is idle. */
    public static void deliver() {
        for (Looper looper : org.robolectric.shadows.ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
