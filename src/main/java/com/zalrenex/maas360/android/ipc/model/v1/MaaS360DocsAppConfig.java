package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Configuration for the MaaS360 Docs app. The SDK only stores it and hands it to the listener, so it carries no fields yet.
 */
public class MaaS360DocsAppConfig implements IMaaS360Parcelable {
    private static final String loggerName = MaaS360DocsAppConfig.class.getSimpleName();

    public MaaS360DocsAppConfig() {

    }

    @Override
    public byte[] writeToString() {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream so = new ObjectOutputStream(bo);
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
        new ObjectInputStream(bi);
    }
}
