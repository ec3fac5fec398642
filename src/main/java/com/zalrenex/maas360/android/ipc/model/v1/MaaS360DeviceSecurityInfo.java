/*
 * Carries two device flags, rooted and policy compliant, across the IPC boundary as two serialized
 * booleans. writeToString writes rooted and then compliant, and readFromString reads them in that
 * same order into an instance made by the no-argument constructor. equals and hashCode compare the
 * flags only, and toString lists them for logs.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Security state of the device. Two infos with the same values are equal, so a repeated update
 * can be told apart from a change.
 */
public class MaaS360DeviceSecurityInfo implements IMaaS360Parcelable {
    private static final String loggerName = MaaS360DeviceSecurityInfo.class.getSimpleName();

    private boolean mIsDeviceRooted;
    private boolean mIsPolicyCompliant;

    public MaaS360DeviceSecurityInfo() {

    }

    public MaaS360DeviceSecurityInfo(boolean isDeviceRooted, boolean isPolicyCompliant) {
        super();
        this.mIsDeviceRooted = isDeviceRooted;
        this.mIsPolicyCompliant = isPolicyCompliant;
    }

    public boolean isDeviceRooted() {
        return mIsDeviceRooted;
    }

    public boolean isPolicyCompliant() {
        return mIsPolicyCompliant;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MaaS360DeviceSecurityInfo)) {
            return false;
        }
        MaaS360DeviceSecurityInfo other = (MaaS360DeviceSecurityInfo) o;
        return mIsDeviceRooted == other.mIsDeviceRooted
                && mIsPolicyCompliant == other.mIsPolicyCompliant;
    }

    @Override
    public int hashCode() {
        // Gives each of the four flag combinations its own value from 0 to 3, with rooted counting
        // 2 and compliant counting 1; for example, rooted and not compliant gives 2 + 0 = 2.
        return (mIsDeviceRooted ? 2 : 0) + (mIsPolicyCompliant ? 1 : 0);
    }

    @Override
    public String toString() {
        // Each entry begins with a line break, so a rooted, compliant device prints as two lines,
        // DeviceRooted=true and PolicyCompliant=true.
        StringBuffer buffer = new StringBuffer();
        buffer.append("\nDeviceRooted=").append(isDeviceRooted());
        buffer.append("\nPolicyCompliant=").append(isPolicyCompliant());
        return buffer.toString();
    }

    @Override
    public byte[] writeToString() {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream so = new ObjectOutputStream(bo);
            so.writeBoolean(mIsDeviceRooted);
            so.writeBoolean(mIsPolicyCompliant);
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
        // The reads must follow writeToString's order; a payload with fewer than two booleans
        // after the header throws EOFException to the caller.
        this.mIsDeviceRooted = si.readBoolean();
        this.mIsPolicyCompliant = si.readBoolean();
    }
}
