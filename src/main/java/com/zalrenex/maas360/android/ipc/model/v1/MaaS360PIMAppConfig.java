/*
 * Holds PIM app branding and converts it to and from bytes for IPC: five titles and five
 * icon-availability flags for email, calendar, contacts, notes and tasks, plus an untrusted
 * certificate handling setting. writeToString stores the enum as its ordinal int, then the titles,
 * then the flags. readFromString maps the int back through the enum's values array and reads the
 * rest in the same order. The titles and the flags are written in different orders from each
 * other, so the sequence in both methods has to be kept in step. toString gives a text dump of the
 * titles and the enum ordinal.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.android.utilities.UntrustedCertHandlingConfig;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**MaaS360 PIM App Configuration
 */
public class MaaS360PIMAppConfig implements IMaaS360Parcelable {

    private static final String loggerName = MaaS360PIMAppConfig.class
            .getSimpleName();

    /**
     * Must be non-null before writeToString or toString, because both call ordinal() on it.
     */
    private UntrustedCertHandlingConfig mUntrustedCertHandlingConfig;
    private String mBrandedEmailTitle;
    private String mBrandedCalendarTitle;
    private String mBrandedContactsTitle;
    private String mBrandedNotesTitle;
    private String mBrandedTasksTitle;
    private boolean mBrandedEmailIconAvailable;
    private boolean mBrandedContactsIconAvailable;
    private boolean mBrandedCalendarIconAvailable;
    private boolean mBrandedNotesIconAvailable;
    private boolean mBrandedTasksIconAvailable;

    public MaaS360PIMAppConfig() {

    }

    public MaaS360PIMAppConfig(
            UntrustedCertHandlingConfig untrustedCertHandlingConfig,
            String brandedEmailTitle, String brandedCalendarTitle,
            String brandedContactsTitle, String brandedNotesTitle,
            String brandedTasksTitle, boolean brandedEmailIconAvailable,
            boolean brandedContactsIconAvailable,
            boolean brandedCalendarIconAvailable,
            boolean brandedNotesIconAvailable, boolean brandedTasksIconAvailable) {
        super();
        this.mUntrustedCertHandlingConfig = untrustedCertHandlingConfig;
        this.mBrandedEmailTitle = brandedEmailTitle;
        this.mBrandedCalendarTitle = brandedCalendarTitle;
        this.mBrandedContactsTitle = brandedContactsTitle;
        this.mBrandedNotesTitle = brandedNotesTitle;
        this.mBrandedTasksTitle = brandedTasksTitle;
        this.mBrandedEmailIconAvailable = brandedEmailIconAvailable;
        this.mBrandedContactsIconAvailable = brandedContactsIconAvailable;
        this.mBrandedCalendarIconAvailable = brandedCalendarIconAvailable;
        this.mBrandedNotesIconAvailable = brandedNotesIconAvailable;
        this.mBrandedTasksIconAvailable = brandedTasksIconAvailable;

    }

    public boolean isBrandedEmailIconAvailable() {
        return mBrandedEmailIconAvailable;
    }

    public boolean isBrandedContactsIconAvailable() {
        return mBrandedContactsIconAvailable;
    }

    public boolean isBrandedCalendarIconAvailable() {
        return mBrandedCalendarIconAvailable;
    }

    public boolean isBrandedNotesIconAvailable() {
        return mBrandedNotesIconAvailable;
    }

    public boolean isBrandedTasksIconAvailable() {
        return mBrandedTasksIconAvailable;
    }

    public UntrustedCertHandlingConfig getUntrustedCertHandlingConfig() {
        return mUntrustedCertHandlingConfig;
    }

    public String getBrandedEmailTitle() {
        return mBrandedEmailTitle;
    }

    public String getBrandedContactsTitle() {
        return mBrandedContactsTitle;
    }

    public String getBrandedCalendarTitle() {
        return mBrandedCalendarTitle;
    }

    public String getBrandedNotesTitle() {
        return mBrandedNotesTitle;
    }

    public String getBrandedTasksTitle() {
        return mBrandedTasksTitle;
    }

    @Override
    public byte[] writeToString() {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream so = new ObjectOutputStream(bo);
            // The enum crosses as its ordinal, so both apps need the same constant order. For
            // example, ordinal 2 written here is read back as values()[2], which is a different
            // constant if the enum is reordered. A null config throws here, and the catch then
            // returns null.
            so.writeInt(mUntrustedCertHandlingConfig.ordinal());
            so.writeObject(mBrandedEmailTitle);
            so.writeObject(mBrandedCalendarTitle);
            so.writeObject(mBrandedContactsTitle);
            so.writeObject(mBrandedNotesTitle);
            so.writeObject(mBrandedTasksTitle);
            // The flags follow email, contacts, calendar, notes, tasks, whereas the titles above
            // follow email, calendar, contacts, notes, tasks; readFromString mirrors both orders.
            so.writeBoolean(mBrandedEmailIconAvailable);
            so.writeBoolean(mBrandedContactsIconAvailable);
            so.writeBoolean(mBrandedCalendarIconAvailable);
            so.writeBoolean(mBrandedNotesIconAvailable);
            so.writeBoolean(mBrandedTasksIconAvailable);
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
        // An int outside the enum's range throws ArrayIndexOutOfBoundsException, which propagates
        // out of this method because it declares throws Exception.
        this.mUntrustedCertHandlingConfig = UntrustedCertHandlingConfig
                .values()[si.readInt()];
        this.mBrandedEmailTitle = (String) si.readObject();
        this.mBrandedCalendarTitle = (String) si.readObject();
        this.mBrandedContactsTitle = (String) si.readObject();
        this.mBrandedNotesTitle = (String) si.readObject();
        this.mBrandedTasksTitle = (String) si.readObject();
        // The flags are read only after all five titles, so a title written as null still takes
        // its slot and keeps the boolean positions aligned.
        this.mBrandedEmailIconAvailable = si.readBoolean();
        this.mBrandedContactsIconAvailable = si.readBoolean();
        this.mBrandedCalendarIconAvailable = si.readBoolean();
        this.mBrandedNotesIconAvailable = si.readBoolean();
        this.mBrandedTasksIconAvailable = si.readBoolean();
    }

    @Override
    public String toString() {
        // Each title goes on its own line, and StringBuffer appends a null title as the text
        // "null". The icon flags are not included, and the certificate setting appears as its
        // ordinal number rather than its name.
        StringBuffer buffer = new StringBuffer();
        buffer.append("\nBrandedCalendarTitle : ").append(
                getBrandedCalendarTitle());
        buffer.append("\nBrandedContactsTitle : ").append(
                getBrandedContactsTitle());
        buffer.append("\nBrandedEmailTitle : ").append(getBrandedEmailTitle());
        buffer.append("\nBrandedNotesTitle : ").append(getBrandedNotesTitle());
        buffer.append("\nBrandedTasksTitle : ").append(getBrandedTasksTitle());
        buffer.append("\nUntrustedCert : ").append(
                getUntrustedCertHandlingConfig().ordinal());
        return buffer.toString();
    }

}
