/*
 * Bundles a document usage XML string, an enabled-services object, a root share config and a
 * force-upload flag, and converts them to and from a byte array with Java object streams.
 * writeToString writes the three objects and then the flag. readFromString reads them back in the
 * same sequence and casts each object to its field type.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class MaaS360DocsUploadInfo implements IMaaS360Parcelable{

    private static final String LOG_TAG = MaaS360DocsUploadInfo.class.getSimpleName();

    private String mDocumentUsageXML;
    private MaaS360DocsRootShareConfig mRootShareConfig;
    private MaaS360DocsEnabledServices mEnabledServices;
    private boolean mShouldDoForceUpload;

    public MaaS360DocsUploadInfo(){

    }

    public MaaS360DocsUploadInfo(String documentUsageXML, MaaS360DocsRootShareConfig rootShareConfig,
            MaaS360DocsEnabledServices enabledServices, boolean shouldDoForceUpload) {
        super();
        this.mDocumentUsageXML = documentUsageXML;
        this.mRootShareConfig = rootShareConfig;
        this.mEnabledServices = enabledServices;
        this.mShouldDoForceUpload = shouldDoForceUpload;
    }

    public String getDocumentUsageXML() {
        return mDocumentUsageXML;
    }

    public MaaS360DocsEnabledServices getEnabledServices() {
        return mEnabledServices;
    }

    public MaaS360DocsRootShareConfig getDocsRootShareConfig() {
        return mRootShareConfig;
    }

    public boolean shouldDoForceUpload(){
        return mShouldDoForceUpload;

    }

    @Override
    public byte[] writeToString() {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream so = new ObjectOutputStream(bo);
            // The order is usage XML, enabled services, root share config, then the boolean; this
            // differs from the field declaration order, and readFromString relies on exactly this
            // sequence. A null field is written as a null reference and comes back as null.
            so.writeObject(mDocumentUsageXML);
            so.writeObject(mEnabledServices);
            // Nested objects go through default Java serialization rather than their own
            // writeToString, so the root share config's serialVersionUID must match on both ends.
            so.writeObject(mRootShareConfig);
            so.writeBoolean(mShouldDoForceUpload);
            so.flush();
            return bo.toByteArray();
        } catch (final Exception e) {
            Maas360Logger.e(LOG_TAG, e);
        }
        return null;
    }

    @Override
    public void readFromString(byte[] payload) throws Exception {

        ByteArrayInputStream bi = new ByteArrayInputStream(payload);
        ObjectInputStream si = new ObjectInputStream(bi);
        // Each cast must match what writeToString wrote at the same position; a mismatch throws
        // ClassCastException out of this method, since nothing here catches it.
        this.mDocumentUsageXML = (String) si.readObject();
        this.mEnabledServices = (MaaS360DocsEnabledServices) si.readObject();
        this.mRootShareConfig = (MaaS360DocsRootShareConfig) si.readObject();
        this.mShouldDoForceUpload = si.readBoolean();

    }
}
