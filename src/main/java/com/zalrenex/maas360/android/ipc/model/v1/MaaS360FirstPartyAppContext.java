/*
 * Carries settings shared between first-party apps and turns them into bytes and back for IPC: a
 * secure-browser flag plus ten strings for license, identifiers, a key, several server URLs and an
 * auth type. writeToString writes the flag first and then the strings through an
 * ObjectOutputStream. readFromString must consume them in the identical order, which is not the
 * order of the fields or of the constructor parameters. Any failure while writing is logged and
 * reported as a null return, while read failures propagate to the caller.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Context that has to be shared between first party apps via. IPC interface
 */

public class MaaS360FirstPartyAppContext implements IMaaS360Parcelable {
    /**
     * Tag passed to the logger when serialization fails.
     */
    private static final String loggerName = MaaS360FirstPartyAppContext.class
            .getSimpleName();
    private boolean mIsSecureBrowserPropertyEnabled;
    private String mLicenseKey;
    private String mCorporateId;
    private String mSecurityKey;
    private String mMaaSRootId;
    private String mOnPremURL;
    private String mRegServerURL;
    private String mAuthServerURL;
    private String mUploadServerURL;
    private String mServicesURL;
    private String mAuthType;

    /**
     * Leaves every field at its default, false or null, until readFromString assigns them.
     */
    public MaaS360FirstPartyAppContext() {

    }

    public MaaS360FirstPartyAppContext(boolean isSecureBrowserPropertyEnabled,
            String licenseKey, String corporateId, String securityKey, String maasRootId,
            String onPremURL, String regServerURL, String authServerURL, String uploadServerURL,
            String servicesURL, String authType) {
        super();
        this.mIsSecureBrowserPropertyEnabled = isSecureBrowserPropertyEnabled;
        this.mLicenseKey = licenseKey;
        this.mCorporateId = corporateId;
        this.mSecurityKey = securityKey;
        this.mMaaSRootId = maasRootId;
        this.mOnPremURL = onPremURL;
        this.mRegServerURL = regServerURL;
        this.mAuthServerURL = authServerURL;
        this.mUploadServerURL = uploadServerURL;
        this.mServicesURL = servicesURL;
        this.mAuthType = authType;
    }

    public boolean isSecureBrowserPropertyEnabled() {
        return mIsSecureBrowserPropertyEnabled;
    }

    public String getLicenseKey() {
        return mLicenseKey;
    }

    public String getCorporateId() {
        return mCorporateId;
    }

    public String getSecurityKey() {
        return mSecurityKey;
    }

    public String getMaaSRootId() {
        return mMaaSRootId;
    }

    public String getOnPremURL() {
        return mOnPremURL;
    }

    public String getRegServerURL() {
        return mRegServerURL;
    }

    public String getServicesURL() {
        return mServicesURL;
    }

    public String getAuthServerURL() {
        return mAuthServerURL;
    }

    public String getUploadServerURL() {
        return mUploadServerURL;
    }

    public String getAuthType() {
        return mAuthType;
    }

    @Override
    public byte[] writeToString() {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream so = new ObjectOutputStream(bo);
            // The primitive flag leads the stream, so readFromString reads it with readBoolean
            // before any object.
            so.writeBoolean(mIsSecureBrowserPropertyEnabled);
            so.writeObject(mLicenseKey);
            so.writeObject(mCorporateId);
            so.writeObject(mSecurityKey);
            so.writeObject(mMaaSRootId);
            so.writeObject(mOnPremURL);
            so.writeObject(mRegServerURL);
            so.writeObject(mAuthServerURL);
            // The services URL is written before the upload server URL, unlike the field and
            // constructor order; readFromString follows the same swap, so both methods must change
            // together.
            so.writeObject(mServicesURL);
            so.writeObject(mUploadServerURL);
            so.writeObject(mAuthType);
            // Flushing pushes any data the object stream has buffered into the byte array before
            // the array is copied out.
            so.flush();
            return bo.toByteArray();
        } catch (Exception e) {
            Maas360Logger.e(loggerName, e);
        }
        return null;
    }

    @Override
    public void readFromString(byte[] payload) throws Exception {
        // A null payload makes the ByteArrayInputStream constructor throw, and a truncated payload
        // makes a later read throw; any fields assigned before the failure keep their new values.
        ByteArrayInputStream bi = new ByteArrayInputStream(payload);
        ObjectInputStream si = new ObjectInputStream(bi);
        this.mIsSecureBrowserPropertyEnabled = si.readBoolean();
        this.mLicenseKey = (String) si.readObject();
        this.mCorporateId = (String) si.readObject();
        this.mSecurityKey = (String) si.readObject();
        this.mMaaSRootId = (String) si.readObject();
        this.mOnPremURL = (String) si.readObject();
        this.mRegServerURL = (String) si.readObject();
        this.mAuthServerURL = (String) si.readObject();
        this.mServicesURL = (String) si.readObject();
        this.mUploadServerURL = (String) si.readObject();
        this.mAuthType = (String) si.readObject();
    }

}
