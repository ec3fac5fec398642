package com.zalrenex.maas360.android.ipc.factory;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.android.ipc.util.Utils;
import com.zalrenex.maas360.util.Maas360Logger;

import javax.crypto.BadPaddingException;

/**
 * Rebuilds an IMaaS360Parcelable from the two strings made by Utils.writeToParcel.
 */
public class MaaS360ParcelableFactory {

    private static final String loggerName = MaaS360ParcelableFactory.class.getSimpleName();

    /**
     * Decrypts the class name and the payload with the key, makes that class and reads the
     * payload into it.
     *
     * @return the model, or null if the class cannot be made or the payload cannot be read
     * @throws BadPaddingException if the data was not encrypted with this key
     */
    public static IMaaS360Parcelable getMaaS360Parcelable(String encClassName, String encPayload, String key)
            throws BadPaddingException {
        IMaaS360Parcelable parcelable = null;
        byte[] className = Utils.decryptParcelData(key, encClassName);
        byte[] payload = Utils.decryptParcelData(key, encPayload);
        try {
            parcelable = Class.forName(new String(className)).asSubclass(IMaaS360Parcelable.class)
                    .newInstance();
            parcelable.readFromString(payload);
        }
        catch (Exception e) {
            Maas360Logger.e(loggerName, "Unable to read parcelable", e);
            parcelable = null;
        }
        return parcelable;
    }
}
