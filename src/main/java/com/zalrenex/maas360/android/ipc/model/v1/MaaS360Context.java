/*
 * Carries the MaaS360 app's package name and the user's name, domain, shared-device flag and
 * signed-in flag across the IPC boundary. writeToString serializes the three strings as objects
 * and then the two flags as primitives. readFromString reads them back in that exact order into an
 * instance made by the no-argument constructor.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Context of the MaaS360 app and its user, as the MaaS360 app reports it.
 */
public class MaaS360Context implements IMaaS360Parcelable {
    private static final String loggerName = MaaS360Context.class.getSimpleName();

    private String mMaaS360PackageName;
    private String mUsername;
    private String mDomain;
    private boolean mIsSharedDevice;
    private boolean mIsUserSignedIn;

    public MaaS360Context() {

    }

    public MaaS360Context(String maaS360PackageName, String username, String domain,
            boolean isSharedDevice, boolean isUserSignedIn) {
        super();
        this.mMaaS360PackageName = maaS360PackageName;
        this.mUsername = username;
        this.mDomain = domain;
        this.mIsSharedDevice = isSharedDevice;
        this.mIsUserSignedIn = isUserSignedIn;
    }

    public String getMaaS360PackageName() {
        return mMaaS360PackageName;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getDomain() {
        return mDomain;
    }

    public boolean isSharedDevice() {
        return mIsSharedDevice;
    }

    public boolean isUserSignedIn() {
        return mIsUserSignedIn;
    }

    @Override
    public byte[] writeToString() {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream so = new ObjectOutputStream(bo);
            // Strings go out with writeObject, so a null field comes back as null; the reader
            // expects three objects before the two booleans.
            so.writeObject(mMaaS360PackageName);
            so.writeObject(mUsername);
            so.writeObject(mDomain);
            so.writeBoolean(mIsSharedDevice);
            so.writeBoolean(mIsUserSignedIn);
            so.flush();
            return bo.toByteArray();
        } catch (Exception e) {
            Maas360Logger.e(loggerName, e);
        }
        return null;
    }

    @Override
    public void readFromString(byte[] payload) throws Exception {
        // A null payload fails here, and a payload without a serialization header fails in the
        // stream constructor. The exception reaches the caller, and MaaS360ParcelableFactory turns
        // it into a null model.
        ByteArrayInputStream bi = new ByteArrayInputStream(payload);
        ObjectInputStream si = new ObjectInputStream(bi);
        // The reads mirror writeToString position by position; reordering either side alone would
        // put a value into the wrong field.
        this.mMaaS360PackageName = (String) si.readObject();
        this.mUsername = (String) si.readObject();
        this.mDomain = (String) si.readObject();
        this.mIsSharedDevice = si.readBoolean();
        this.mIsUserSignedIn = si.readBoolean();
    }
}
