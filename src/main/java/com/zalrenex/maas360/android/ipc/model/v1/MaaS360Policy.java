/*
 * Holds one policy delivered to the SDK: its name and version, data-leak switches (copy/paste,
 * save-as, print, screenshot), a rooted-device restriction, app allow and block lists, a gateway
 * access code and auth type, secure-app flags and a document-type allow list. An instance is built
 * either by the full constructor or by the no-arg constructor followed by readFromString, which
 * refills every field from bytes made by writeToString. Those two methods must write and read the
 * fields in the same sequence and with the same types. Enums travel as ordinals, so both ends need
 * identical enum constant order. isDuplicatePolicy compares only a subset of the fields.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import android.text.TextUtils;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.android.ipc.util.EnabledStatus;
import com.zalrenex.maas360.android.ipc.util.EnterpriseGatewayAuthType;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Set;

public class MaaS360Policy implements IMaaS360Parcelable {
    private static final String loggerName = MaaS360DeviceSecurityInfo.class.getSimpleName();

    private String mName;
    private int mVersion;

    private boolean mIsCopyPasteAllowed;
    private boolean mIsSaveAsAllowed;
    private boolean mIsPrintAllowed;
    private EnabledStatus mAllowScreenshot;
    private boolean mRestrictRootedDevice;
    /**
     * Stored as passed in. writeToString iterates it, so it must be non-null for serialization to
     * succeed; readFromString always replaces it with a new HashSet.
     */
    private Set<String> whiteListedApps;
    /**
     * Null or empty means the gateway is off (see isEGEnabled); serialization writes null as an
     * empty string.
     */
    private String mEGAccessCode;

    private EnterpriseGatewayAuthType mEnterpriseGatewayAuthType;
    private boolean mIsSecureEmailEnabled;
    private boolean mIsSecureBrowserEnabled;
    private boolean mIsSecureViewerEnabled;
    private boolean mIsSecureEditorEnabled;

    private boolean mIsRestrictNotificationsOnLock;
    private boolean mIsRestrictImport;

    /**
     * Consulted by isAppBlocked, which treats a null or empty set as blocking nothing.
     */
    private Set<String> mBlockedApps;
    
    private Set<String> mWhiteListedDocTypes;
    
    private boolean mIsMailAttachmentSharingDisabled;


    /**
     * Fields stay null, 0 or false until readFromString fills them. toString and writeToString
     * dereference the enums and sets, so readFromString should run first.
     */
    public MaaS360Policy() {
    }

    /**
     * Sets and objects are stored by reference without copying, so later changes the caller makes
     * to a passed set show through the getters and in serialized output.
     */
    public MaaS360Policy(String name, int version,
            boolean allowCopyPaste,
            boolean allowSaveAs,
            boolean allowPrint,
            EnabledStatus allowScreenshot,
            boolean restrictRootedDevice,
            Set<String> whiteListedApps,
            String egAccessCode,
            EnterpriseGatewayAuthType enterpriseGatewayAuthType,
            boolean isSecureEmailEnabled,
            boolean isSecureBrowserEnabled,
            boolean isSecureViewerEnabled,
            boolean isSecureEditorEnabled,
            boolean isRestrictNotificationsOnLock,
            boolean isRestrictImport,
            Set<String> blockedApps,
            Set<String>whiteListedDocTypes,
            boolean isMailAttachmentSharingDisabled) {

        mName = name;
        mVersion = version;
        mIsCopyPasteAllowed = allowCopyPaste;
        mIsSaveAsAllowed = allowSaveAs;
        mIsPrintAllowed = allowPrint;
        mAllowScreenshot = allowScreenshot;
        mRestrictRootedDevice = restrictRootedDevice;
        this.whiteListedApps = whiteListedApps;
        mEGAccessCode = egAccessCode;

        mEnterpriseGatewayAuthType = enterpriseGatewayAuthType;
        mIsSecureEmailEnabled = isSecureEmailEnabled;
        mIsSecureBrowserEnabled = isSecureBrowserEnabled;
        mIsSecureViewerEnabled = isSecureViewerEnabled;
        mIsSecureEditorEnabled = isSecureEditorEnabled;

        mIsRestrictNotificationsOnLock = isRestrictNotificationsOnLock;
        mIsRestrictImport = isRestrictImport;

        mBlockedApps = blockedApps;
        
        mWhiteListedDocTypes = whiteListedDocTypes;
        
        mIsMailAttachmentSharingDisabled = isMailAttachmentSharingDisabled;
    }

    public String getName() {
        return mName;
    }

    public int getVersion() {
        return mVersion;
    }

    public boolean isCopyPasteAllowed() {
        return mIsCopyPasteAllowed;
    }

    public boolean isSaveAsAllowed() {
        return mIsSaveAsAllowed;
    }

    public boolean isPrintAllowed() {
        return mIsPrintAllowed;
    }

    public EnabledStatus isScreenshotAllowed() {
        return mAllowScreenshot;
    }

    public boolean shouldRestrictRootedDevice() {
        return mRestrictRootedDevice;
    }

    public String getEGAccessCode() {
        return mEGAccessCode;
    }

    /**
     * True only for a non-null, non-empty access code. After a round trip a null code comes back
     * as "" and still yields false.
     */
    public boolean isEGEnabled() {
        return !TextUtils.isEmpty(mEGAccessCode);
    }

    public Set<String> getWhiteListedApps() {
        return whiteListedApps;
    }

    public boolean isSecureEmailEnabled() {
        return mIsSecureEmailEnabled;
    }

    public boolean isSecureBrowserEnabled() {
        return mIsSecureBrowserEnabled;
    }

    public boolean isSecureViewerEnabled() {
        return mIsSecureViewerEnabled;
    }

    public boolean isSecureEditorEnabled() {
        return mIsSecureEditorEnabled;
    }

    public EnterpriseGatewayAuthType getEnterpriseGatewayAuthType() {
        return mEnterpriseGatewayAuthType;
    }

    public boolean isRestrictNotificationsOnLock() {
        return mIsRestrictNotificationsOnLock;
    }

    public boolean isRestrictImport() {
        return mIsRestrictImport;
    }

    /**
     * Exact, case-sensitive string lookup: with blocked apps {"a.b"}, "a.b" gives true and "A.b"
     * gives false; a null or empty set gives false for every app.
     */
    public boolean isAppBlocked(String app) {
        return mBlockedApps != null && !mBlockedApps.isEmpty() && mBlockedApps.contains(app);
    }
    
    /**
	 * @return the mWhiteListedDocTypes
	 */
	public Set<String> getWhitelistedDocTypes() {
		return mWhiteListedDocTypes;
	}
	
    public boolean isMailAttachmentSharingDisabled()
    {
        return mIsMailAttachmentSharingDisabled;
    }

    @Override
    public String toString() {
        // Puts each scalar and enum setting on its own line, preceded by a newline; the three
        // string sets are left out.
        StringBuffer buffer = new StringBuffer();
        buffer.append("\nPolicyName=").append(getName());
        buffer.append("\nPolicyVersion=").append(getVersion());

        buffer.append("\nCopyPasteEnabled=").append(isCopyPasteAllowed());
        buffer.append("\nSaveAsAllowed=").append(isSaveAsAllowed());
        buffer.append("\nPrintAllowed=").append(isPrintAllowed());
        buffer.append("\nScreenshotAllowed=").append(isScreenshotAllowed());
        buffer.append("\nRestrictOnRoot=").append(shouldRestrictRootedDevice());

        buffer.append("\nEGAccessCode=").append(getEGAccessCode());
        buffer.append("\nEGAuthType=").append(getEnterpriseGatewayAuthType().toString());

        buffer.append("\nSecureEmailEnabled=").append(isSecureEmailEnabled());
        buffer.append("\nSecureBrowserEnabled=").append(isSecureBrowserEnabled());
        buffer.append("\nSecureViewerEnabled=").append(isSecureViewerEnabled());
        buffer.append("\nSecureEditorEnabled=").append(isSecureEditorEnabled());
        buffer.append("\nSuppressNotificatoinOnLock=").append(isRestrictNotificationsOnLock());
        buffer.append("\nRestrictImport=").append(isRestrictImport());
        buffer.append("\nMailAttachmentSharingDisabled=").append(isMailAttachmentSharingDisabled());

        return buffer.toString();
    }

    @Override
    public byte[] writeToString()
    {
    	
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out;

            // The order of writes here is the wire format: copy/paste, then print, then save-as,
            // which differs from declaration order. readFromString reads in exactly this order.
            out = new ObjectOutputStream(bos);
            out.writeObject(mName);
            out.writeInt(mVersion);
            out.writeBoolean(mIsCopyPasteAllowed);
            out.writeBoolean(mIsPrintAllowed);
            out.writeBoolean(mIsSaveAsAllowed);

            // The enum is stored as its ordinal, so inserting or reordering EnabledStatus
            // constants changes what existing payloads decode to.
            out.writeInt(mAllowScreenshot.ordinal());
            out.writeBoolean(mRestrictRootedDevice);
            // A null code becomes "", so the String cast in readFromString always receives a
            // String.
            out.writeObject(mEGAccessCode == null ? "" : mEGAccessCode);

            // Each set is written as a count followed by that many string objects; the reader uses
            // the count to know how many objects to pull.
            out.writeInt(whiteListedApps.size());
            for (String each : whiteListedApps) {
                out.writeObject(each);
            }

            out.writeBoolean(mIsSecureEmailEnabled);
            out.writeBoolean(mIsSecureBrowserEnabled);
            out.writeBoolean(mIsSecureViewerEnabled);
            out.writeBoolean(mIsSecureEditorEnabled);

            out.writeInt(mEnterpriseGatewayAuthType.ordinal());
            out.writeBoolean(mIsRestrictNotificationsOnLock);
            out.writeBoolean(mIsRestrictImport);

            out.writeInt(mBlockedApps.size());
            for (String each : mBlockedApps) {
                out.writeObject(each);
            }
            
            out.writeInt(mWhiteListedDocTypes.size());
            for (String each : mWhiteListedDocTypes) {
                out.writeObject(each);
            }
            
            // Last field on both sides; anything added must be appended after it here and in
            // readFromString alike.
            out.writeBoolean(mIsMailAttachmentSharingDisabled);

            out.flush();
            return bos.toByteArray();
        }
        catch (Exception e) {
            // Any failure, including a null set or enum, is logged and the method returns null
            // instead of throwing.
            Maas360Logger.e(loggerName, e);
        }

        return null;
    }

    @Override
    public void readFromString(byte[] payload) throws Exception {

        // Unlike writeToString, errors propagate to the caller: a truncated payload, a bad cast,
        // or an ordinal outside the enum range (ArrayIndexOutOfBoundsException).
        ByteArrayInputStream bis = new ByteArrayInputStream(payload);
        ObjectInputStream in = new ObjectInputStream(bis);

        mName = (String) in.readObject();
        mVersion = in.readInt();
        mIsCopyPasteAllowed = in.readBoolean();
        mIsPrintAllowed = in.readBoolean();
        mIsSaveAsAllowed = in.readBoolean();

        mAllowScreenshot = EnabledStatus.values()[in.readInt()];
        mRestrictRootedDevice = in.readBoolean();
        mEGAccessCode = (String) in.readObject();

        int size = in.readInt();
        // Sets are rebuilt as fresh HashSets, so duplicate strings in a payload collapse into one
        // entry.
        whiteListedApps = new HashSet<String>();
        for (int i = 0; i < size; ++i) {
            whiteListedApps.add((String) in.readObject());
        }

        mIsSecureEmailEnabled = in.readBoolean();
        mIsSecureBrowserEnabled = in.readBoolean();
        mIsSecureViewerEnabled = in.readBoolean();
        mIsSecureEditorEnabled = in.readBoolean();

        mEnterpriseGatewayAuthType = EnterpriseGatewayAuthType.values()[in.readInt()];

        mIsRestrictNotificationsOnLock = in.readBoolean();
        mIsRestrictImport = in.readBoolean();

        size = in.readInt();
        mBlockedApps = new HashSet<String>();
        for (int i = 0; i < size; ++i) {
            mBlockedApps.add((String) in.readObject());
        }
        
        size = in.readInt();
        mWhiteListedDocTypes = new HashSet<String>();
        for (int i = 0; i < size; ++i) {
            mWhiteListedDocTypes.add((String) in.readObject());
        }
        
        mIsMailAttachmentSharingDisabled = in.readBoolean();
    }

    /**
     * Equal when the name, version and four secure-app flags match; copy/paste, screenshots, app
     * lists, the gateway code and the other settings are not compared, so policies differing only
     * there count as duplicates. equals is called on this policy's name, so it must be set.
     */
    public boolean isDuplicatePolicy(MaaS360Policy newPolicy) {
        return getName().equals(newPolicy.getName())
                && getVersion() == newPolicy.getVersion()
                && (mIsSecureBrowserEnabled == newPolicy.mIsSecureBrowserEnabled)
                && (mIsSecureEditorEnabled == newPolicy.mIsSecureEditorEnabled)
                && (mIsSecureEmailEnabled == newPolicy.mIsSecureEmailEnabled)
                && (mIsSecureViewerEnabled == newPolicy.mIsSecureViewerEnabled);
    }
}
