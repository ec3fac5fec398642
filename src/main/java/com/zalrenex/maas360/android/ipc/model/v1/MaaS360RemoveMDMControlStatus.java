/*
 * Carries one flag across the IPC boundary as a single serialized boolean: whether device
 * management has been removed. writeToString logs and returns null if serialization fails.
 * readFromString fills an instance made by the no-argument constructor and lets any read failure
 * reach the caller.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Whether device management has been removed from the device.
 */
public class MaaS360RemoveMDMControlStatus implements IMaaS360Parcelable {
    private static final String loggerName = MaaS360RemoveMDMControlStatus.class.getSimpleName();

    private boolean mIsMDMControlRemoved;

    /**
     * MaaS360ParcelableFactory needs this constructor, because it makes the class by reflection
     * before reading the payload into it; the flag stays false until the payload is read.
     */
    public MaaS360RemoveMDMControlStatus() {

    }

    public MaaS360RemoveMDMControlStatus(boolean isMDMControlRemoved) {
        super();
        this.mIsMDMControlRemoved = isMDMControlRemoved;
    }

    public boolean isMDMControlRemoved() {
        return mIsMDMControlRemoved;
    }

    @Override
    public byte[] writeToString() {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream so = new ObjectOutputStream(bo);
            so.writeBoolean(mIsMDMControlRemoved);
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
        this.mIsMDMControlRemoved = si.readBoolean();
    }
}
