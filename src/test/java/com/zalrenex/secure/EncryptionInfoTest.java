/*
 * Sends EncryptionInfo values through a Parcel and back. Key, padding and algorithm must survive
 * for both algorithms, while the init vector comes back only for CBC.
 */
package com.zalrenex.secure;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptionInfoTest {

    // the IV crosses only with CBC
    @Test
    public void crossesAParcel() {
        EncryptionInfo cbc = copy(new EncryptionInfo("a2V5", 5, EncryptionInfo.EncryptionAlgo.AES_256_CBC_PCKS7, "aXY="));
        assertEquals("a2V5|5|AES_256_CBC_PCKS7|aXY=", cbc.getEncodedKey() + "|" + cbc.getPadding() + "|" + cbc.getAlgo() + "|" + cbc.getInitVector());
        EncryptionInfo ecb = copy(new EncryptionInfo("a2V5", 3, EncryptionInfo.EncryptionAlgo.AES_128_ECB_PKCS5, "aXY="));
        // The trailing empty field shows the ECB copy reads back an empty init vector, not null,
        // even though one was given.
        assertEquals("a2V5|3|AES_128_ECB_PKCS5|", ecb.getEncodedKey() + "|" + ecb.getPadding() + "|" + ecb.getAlgo() + "|" + ecb.getInitVector());
    }

    private static EncryptionInfo copy(EncryptionInfo info) {
        Parcel parcel = Parcel.obtain();
        try {
            info.writeToParcel(parcel, 0);
            // Rewinds after writing so CREATOR reads from the start.
            parcel.setDataPosition(0);
            return EncryptionInfo.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
