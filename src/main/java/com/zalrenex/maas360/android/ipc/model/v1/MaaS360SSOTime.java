package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A wall-clock time in milliseconds that the SDK sends with its requests, for example the time
 * against which the MaaS service decides whether the SSO timer has expired.
 */
public class MaaS360SSOTime implements IMaaS360Parcelable {
    private static final String loggerName = MaaS360SSOTime.class.getSimpleName();

    private long mTime;

    public MaaS360SSOTime() {

    }

    public MaaS360SSOTime(long time) {
        super();
        this.mTime = time;
    }

    public long getTime() {
        return mTime;
    }

    @Override
    public byte[] writeToString() {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream so = new ObjectOutputStream(bo);
            so.writeLong(mTime);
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
        this.mTime = si.readLong();
    }
}
