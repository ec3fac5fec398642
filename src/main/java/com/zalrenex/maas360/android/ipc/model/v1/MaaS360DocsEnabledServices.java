package com.zalrenex.maas360.android.ipc.model.v1;

import java.io.Serializable;

/**
 * The Docs services enabled on the device, sent inside MaaS360DocsUploadInfo with writeObject.
 * Nothing reads its content yet, so it carries no fields.
 */
public class MaaS360DocsEnabledServices implements Serializable {

    private static final long serialVersionUID = 1L;

    public MaaS360DocsEnabledServices() {

    }
}
