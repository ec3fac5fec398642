/*
 * Carries the app's configuration bytes between the MaaS360 app and the SDK app as one serialized
 * byte array. writeToString wraps the array with Java object serialization, and readFromString
 * unwraps it into an instance made by the no-argument constructor. equals and hashCode both work
 * on the array's contents, not its identity.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

/**
 * The app's own configuration as set on MaaS360, as raw bytes. Two configs with the same bytes
 * are equal, so a repeated update can be told apart from a change.
 */
public class MaaS360AppConfig implements IMaaS360Parcelable {
    private static final String loggerName = MaaS360AppConfig.class.getSimpleName();

    private byte[] mConfig;

    public MaaS360AppConfig() {

    }

    /**
     * Keeps the caller's array itself, so the config shares it with the caller, and getConfig
     * hands out that same array.
     */
    public MaaS360AppConfig(byte[] config) {
        super();
        this.mConfig = config;
    }

    public byte[] getConfig() {
        return mConfig;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MaaS360AppConfig)) {
            return false;
        }
        // Arrays.equals compares element by element and treats two null configs as equal, which
        // matches hashCode giving 0 for null.
        return Arrays.equals(mConfig, ((MaaS360AppConfig) o).mConfig);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mConfig);
    }

    @Override
    public byte[] writeToString() {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream so = new ObjectOutputStream(bo);
            so.writeObject(mConfig);
            so.flush();
            return bo.toByteArray();
        } catch (Exception e) {
            Maas360Logger.e(loggerName, e);
        }
        return null;
    }

    @Override
    public void readFromString(byte[] payload) throws Exception {
        ByteArrayInputStream bi = new ByteArrayInputStream(payload);
        ObjectInputStream si = new ObjectInputStream(bi);
        this.mConfig = (byte[]) si.readObject();
    }
}
