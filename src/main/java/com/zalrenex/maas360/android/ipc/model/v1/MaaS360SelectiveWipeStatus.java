/*
 * Carries a selective wipe's enforced flag, its block-container flag and its reason across the IPC
 * boundary. writeToString sends the two flags and then the reason as an enum ordinal, and
 * readFromString maps that ordinal back through SelectiveWipeReasons.values(). The ordinal ties
 * both sides to the same constant order in SelectiveWipeReasons, so a new reason placed before
 * existing ones changes what a sent number means.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.android.ipc.util.SelectiveWipeReasons;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Selective wipe state of the app: whether a wipe is enforced, whether the container is blocked
 * with it, and why.
 */
public class MaaS360SelectiveWipeStatus implements IMaaS360Parcelable {
    private static final String loggerName = MaaS360SelectiveWipeStatus.class.getSimpleName();

    private boolean mIsSelectiveWipeEnforced;
    private boolean mIsBlockContainerOnWipe;
    private SelectiveWipeReasons mSelectiveWipeReason;

    public MaaS360SelectiveWipeStatus() {

    }

    /**
     * A null reason is accepted and travels as no reason.
     */
    public MaaS360SelectiveWipeStatus(boolean isSelectiveWipeEnforced,
            boolean isBlockContainerOnWipe, SelectiveWipeReasons selectiveWipeReason) {
        super();
        this.mIsSelectiveWipeEnforced = isSelectiveWipeEnforced;
        this.mIsBlockContainerOnWipe = isBlockContainerOnWipe;
        this.mSelectiveWipeReason = selectiveWipeReason;
    }

    public boolean isSelectiveWipeEnforced() {
        return mIsSelectiveWipeEnforced;
    }

    public boolean isBlockContainerOnWipe() {
        return mIsBlockContainerOnWipe;
    }

    /**
     * @return the reason of the wipe, or null when no wipe has a reason
     */
    public SelectiveWipeReasons getSelectiveWipeReason() {
        return mSelectiveWipeReason;
    }

    @Override
    public byte[] writeToString() {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream so = new ObjectOutputStream(bo);
            so.writeBoolean(mIsSelectiveWipeEnforced);
            so.writeBoolean(mIsBlockContainerOnWipe);
            // -1 stands for no reason.
            so.writeInt(mSelectiveWipeReason == null ? -1 : mSelectiveWipeReason.ordinal());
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
        // The two flags must be read before the reason, in the order writeToString wrote them.
        this.mIsSelectiveWipeEnforced = si.readBoolean();
        this.mIsBlockContainerOnWipe = si.readBoolean();
        int reason = si.readInt();
        // Any negative value gives null; for example, 0 gives the first constant of
        // SelectiveWipeReasons. A value past the last constant throws
        // ArrayIndexOutOfBoundsException, which MaaS360ParcelableFactory catches and turns into a
        // null model.
        this.mSelectiveWipeReason = reason < 0 ? null : SelectiveWipeReasons.values()[reason];
    }
}
