package com.zalrenex.maas360.android.ipc.model;

/**
 * A model that crosses the IPC boundary. The sender writes it to bytes, Utils.writeToParcel
 * encrypts those bytes with the class name, and the receiver makes the class with its no-argument
 * constructor and reads the bytes back into it.
 */
public interface IMaaS360Parcelable {

    /**
     * @return the state of this model as bytes, or null if it could not be written
     */
    byte[] writeToString();

    /**
     * Reads the state written by {@link #writeToString()} into this instance.
     */
    void readFromString(byte[] payload) throws Exception;
}
