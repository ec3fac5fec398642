/*
 * Holds two lists of site strings and two string-to-string maps, and turns them into a byte array
 * and back for IPC. writeToString writes each collection through an ObjectOutputStream as a count
 * followed by its entries. readFromString reads them back in the same fixed order: configured
 * sites, failed sites, configured shares, then failed shares. The class is also Serializable, so
 * when another object nests it with writeObject, default Java serialization of the fields is used
 * instead of these helpers.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;
import com.zalrenex.maas360.util.Maas360Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaaS360DocsRootShareConfig implements IMaaS360Parcelable, Serializable {

    /**
     * A fixed UID lets default Java serialization of instances nested in other payloads, such as
     * the upload info, accept the bytes on both ends of the IPC; changing it makes existing
     * streams fail to deserialize.
     */
    private static final long serialVersionUID = -1814777935935440728L;

    private static final String LOG_TAG = MaaS360DocsRootShareConfig.class.getSimpleName();

    private List<String> mConfiguredSPSites;
    private List<String> mFailedSPSites;

    private Map<String, String> mConfiguredRootShares;
    private Map<String, String> mFailedRootShares;

    /**
     * Leaves all four fields null until readFromString assigns them.
     */
    public MaaS360DocsRootShareConfig(){

    }

    public MaaS360DocsRootShareConfig(List<String> configuredSPSites, List<String> failedSPSites,
            Map<String, String> configuredRootShares, Map<String, String> failedRootShares) {
        super();
        this.mConfiguredSPSites = configuredSPSites;
        this.mFailedSPSites = failedSPSites;
        this.mConfiguredRootShares = configuredRootShares;
        this.mFailedRootShares = failedRootShares;
    }

    public List<String> getConfiguredSPSites() {
        return mConfiguredSPSites;
    }

    public List<String> getFailedSPSites() {
        return mFailedSPSites;
    }

    public Map<String, String> getConfiguredRootShares() {
        return mConfiguredRootShares;
    }

    public Map<String, String> getFailedRootShares() {
        return mFailedRootShares;
    }

    @Override
    public byte[] writeToString() {
        // A null collection makes writeList or writeMap throw, which lands in the catch below, so
        // the method returns null instead of bytes.
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream so = new ObjectOutputStream(bo);

            writeList(mConfiguredSPSites, so);
            writeList(mFailedSPSites, so);
            writeMap(mConfiguredRootShares, so);
            writeMap(mFailedRootShares, so);

            so.flush();
            return bo.toByteArray();
        } catch (final Exception e) {
            Maas360Logger.e(LOG_TAG, e);
        }
        return null;
    }

    @Override
    public void readFromString(byte[] payload) throws Exception {

        // Reads must mirror writeToString exactly, because each call consumes one
        // count-then-entries block; swapping two lines would read a list's block as a map or the
        // reverse.
        ByteArrayInputStream bi = new ByteArrayInputStream(payload);
        ObjectInputStream si = new ObjectInputStream(bi);

        mConfiguredSPSites = readList(si);
        mFailedSPSites = readList(si);
        mConfiguredRootShares = readMap(si);
        mFailedRootShares = readMap(si);
    }

    private List<String> readList(ObjectInputStream si) throws Exception{
        List<String> list = new ArrayList<>();
        // A count of zero or less yields an empty ArrayList, so the result is never null, even
        // when the writer had an empty collection.
        for(int listSize = si.readInt(); listSize > 0; listSize--){
            list.add((String)si.readObject());
        }
        return list;
    }

    private void writeList(List<String> list, ObjectOutputStream so) throws Exception{
        so.writeInt(list.size());
        for(String element : list){
            so.writeObject(element);
        }
    }

    private Map<String, String> readMap(ObjectInputStream si) throws Exception{
        Map<String, String> map = new HashMap<>();
        for(int mapSize = si.readInt(); mapSize > 0; mapSize--){
            // Java evaluates arguments left to right, so the key is read before the value,
            // matching the key-then-value order that writeMap uses.
            map.put((String)si.readObject(), (String)si.readObject());
        }
        return map;
    }

    /**
     * Writes the entry count, then each key followed by its value. Entries come in the map's own
     * iteration order, and readMap stores each pair by key, so that order does not change the
     * rebuilt map.
     */
    private void writeMap(Map<String, String> map, ObjectOutputStream so) throws Exception{
        so.writeInt(map.size());
        for(Map.Entry<String, String> entry : map.entrySet()){
            so.writeObject(entry.getKey());
            so.writeObject(entry.getValue());
        }
    }
}
