/*
 * Brings the agent side and the SDK to a state where copy-paste restriction is live, then checks
 * both clipboard paths. setUp registers a TrackingClipboardProvider under the clipboard provider's
 * authority and hands the agent a fresh random AES-128 key as Base64. It then stores an agent
 * context and fetches it over the agent binder with its shared secret, turns the restriction on,
 * and reads the placeholder text the system clipboard is expected to hold. Each test copies
 * through a wrapped clipboard and checks that the unwrapped clipboard shows only the placeholder.
 * It then decrypts the agent's stored clip with agentClip and pastes back through the wrapper.
 */
package com.zalrenex.maas360.copyblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.sec.clipboard.ClipboardExManager;
import android.sec.clipboard.data.list.ClipboardDataHTMLFragment;
import android.sec.clipboard.data.list.ClipboardDataText;
import android.util.Base64;

import com.zalrenex.maas360.android.control.AgentInstaller;
import com.zalrenex.maas360.android.control.AgentState;
import com.zalrenex.maas360.android.control.dao.provider.ClipboardProvider;
import com.zalrenex.maas360.android.dlpsdk.CopyPasteRestrictionChecker;
import com.zalrenex.maas360.android.dlpsdk.MaaS360DLPSDK;
import com.zalrenex.maas360.android.dlpsdk.MaaS360SystemServiceUtils;
import com.zalrenex.maas360.android.ipc.aidl.MaaS360RemoteService;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.kiosk.lenovo.KioskHostApplication;
import com.zalrenex.maas360sdk.appwrap.MaaS360AppWrapPolicyAutoEnforceInfo;
import com.zalrenex.maas360sdk.util.MaaS360IPCUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import java.util.ArrayList;
import java.util.List;

/**
 * Copy and paste inside an app whose DLP SDK restricts them, with the agent's clipboard
 * provider and the clipboard key the SDK gets with the agent's context.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KioskHostApplication.class)
public class CopyPasteRestrictionTest {
    /**
     * Copied in both tests, and expected back both from the agent and from the wrapper.
     */
    private static final String TEXT = "quarterly numbers";
    private KioskHostApplication app;
    private TrackingClipboardProvider provider;
    /**
     * Raw key bytes from setUp; agentClip decrypts with them, so a decrypt that yields TEXT shows
     * the SDK used this same key.
     */
    private byte[] key;
    private String placeholder;

    @Before
    public void setUp() throws Exception {
        app = (KioskHostApplication) RuntimeEnvironment.getApplication();
        // Registered under ClipboardProvider.AUTHORITY, so resolver calls for that authority reach
        // this tracking instance.
        provider = Robolectric.setupContentProvider(TrackingClipboardProvider.class, ClipboardProvider.AUTHORITY);
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        // A 128-bit key, 16 bytes, generated fresh for each test.
        generator.init(128);
        key = generator.generateKey().getEncoded();
        // NO_WRAP keeps the encoded key on one line, without the line breaks DEFAULT inserts.
        AgentState.setClipboardKey(Base64.encodeToString(key, Base64.NO_WRAP));
        AgentState.put(new MaaS360Context(AgentInstaller.PACKAGE, "alice", null, false, true));
        MaaS360RemoteService agent = MaaS360RemoteService.Stub.asInterface(app.agent);
        // The returned context is not used; the call runs the binder request with the agent's
        // shared secret for its effect on the SDK.
        MaaS360IPCUtils.getMaaS360Context(agent, AgentInstaller.sharedSecret(agent));
        new MaaS360DLPSDK(app, MaaS360AppWrapPolicyAutoEnforceInfo.getInstance()).setRestrictCopyPaste(true);
        // Read after the restriction is on; both tests expect this text on the unwrapped clipboard
        // in place of what was copied.
        placeholder = MaaS360ClipboardUtils.getClipboardBlockedText(app);
    }

    @Test
    public void copyGoesEncryptedToTheAgentAndPasteGetsItBack() throws Exception {
        // With the restriction on, the app context hands out the wrapping clipboard, as the last
        // assertion confirms.
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("note", TEXT));

        // The application's base context is not wrapped, so this reads the system clipboard
        // itself.
        ClipboardManager system = (ClipboardManager) app.getBaseContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(placeholder, system.getPrimaryClip().getItemAt(0).getText().toString());
        // The agent holds the copied text encrypted, and decrypting it gives the original back.
        assertEquals(TEXT, agentClip());
        assertEquals(TEXT, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Every cursor the SDK opened on the provider, and the one agentClip opened, must be
        // closed by now.
        for (Cursor cursor : provider.cursors) {
            assertTrue(cursor.isClosed());
        }
        // A second lookup returns the same wrapper object, so state kept in the wrapper carries
        // across calls.
        assertSame(clipboard, app.getSystemService(Context.CLIPBOARD_SERVICE));
    }

    // the device's clipboardEx service, as the secure application wraps it
    @Test
    public void samsungClipboardKeepsTextAndHtmlWithTheAgent() throws Exception {
        // Built directly on the app, this object is the device clipboard without any wrapping.
        ClipboardExManager device = new ClipboardExManager(app, null);
        // Given the service name clipboardEx, the restriction helper returns a wrapper of the same
        // type around device, which is why the cast holds.
        ClipboardExManager clipboard = (ClipboardExManager) MaaS360SystemServiceUtils.handleCopyPasteRestriction(
                app, device, CopyPasteRestrictionChecker.getInstance(), "clipboardEx");

        clipboard.setData(app, new ClipboardDataText(TEXT));
        // The device copy shows only the placeholder, while the wrapper returns the agent's text.
        assertEquals(placeholder, device.getData(app, 0).GetText());
        assertEquals(TEXT, agentClip());
        assertEquals(TEXT, clipboard.getData(app, 0).GetText());
        // Reading through the wrapper leaves the device copy unchanged.
        assertEquals(placeholder, device.getData(app, 0).GetText());

        // An HTML clip takes the same route: the placeholder goes on the device and its text comes
        // back through the wrapper.
        clipboard.setData(app, new ClipboardDataHTMLFragment("draft notes"));
        assertEquals(placeholder, device.getData(app, 0).GetText());
        assertEquals("draft notes", clipboard.getData(app, 0).GetText());
        assertEquals(placeholder, device.getData(app, 0).GetText());
        // an HTML clip on the device that holds the placeholder gets the text back too
        device.setData(app, new ClipboardDataHTMLFragment(placeholder));
        // Even when the device clip is itself an HTML fragment holding the placeholder, the
        // wrapper swaps in the agent's text, and the device clip keeps the placeholder.
        assertEquals("draft notes", ((ClipboardDataHTMLFragment) clipboard.getData(app, 0)).getText());
        assertEquals(placeholder, ((ClipboardDataHTMLFragment) device.getData(app, 0)).getText());
    }

    /** The agent's clipboard provider, keeping the cursors it hands out. */
    public static class TrackingClipboardProvider extends ClipboardProvider {
        /**
         * Cursors in the order the queries were made; read by the first test.
         */
        final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Recorded after the real query, so every cursor handed out, including ones a caller
            // never closes, can be checked.
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    /** The agent's clip, decrypted with its clipboard key. */
    private String agentClip() throws Exception {
        // Queries the provider object directly rather than through a resolver; try-with-resources
        // closes the cursor, which the first test then finds closed.
        try (Cursor cursor = provider.query(null, null, null, null, null)) {
            // Reads the first row, column 0, which holds the Base64 ciphertext.
            cursor.moveToFirst();
            // Decryption works only with the SDK's mode, padding and key; a mismatch shows up in
            // doFinal as an exception or as garbled text that fails the comparison.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            // DEFAULT decoding accepts line breaks in the stored Base64; the plaintext is read as
            // UTF-8.
            return new String(cipher.doFinal(Base64.decode(cursor.getString(0), Base64.DEFAULT)), "UTF-8");
        }
    }
}
