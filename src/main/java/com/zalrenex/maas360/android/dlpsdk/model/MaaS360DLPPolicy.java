package com.zalrenex.maas360.android.dlpsdk.model;

import java.util.List;

/**
 * The JSON policy that MaaS360DLPSDK reads with Gson: a list of payloads.
 */
public class MaaS360DLPPolicy {

    private List<MaaS360PolicyPayload> payload;

    public List<MaaS360PolicyPayload> getPayload() {
        return payload;
    }
}
