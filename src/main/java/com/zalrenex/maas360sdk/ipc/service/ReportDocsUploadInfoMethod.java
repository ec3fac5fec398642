/*
 * Sends one document's upload info to the MaaS service once the base class has authenticated and
 * set up the shared secret.
 */
package com.zalrenex.maas360sdk.ipc.service;

import com.zalrenex.maas360.android.ipc.aidl.MaaS360RemoteService;
import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DocsUploadInfo;
import com.zalrenex.maas360.android.ipc.util.Utils;
import com.zalrenex.maas360sdk.core.MaaS360SDKContextWrapper;

/**
 * Reports the upload info of a document stored in secure Docs to the MaaS
 * service.
 * 
 */
public class ReportDocsUploadInfoMethod extends MaaS360RemoteMethod {
    /**
     * Kept as passed in and serialized only when the connection runs, not at construction.
     */
    private final MaaS360DocsUploadInfo mUploadInfo;

    public ReportDocsUploadInfoMethod(MaaS360DocsUploadInfo info) {
        mUploadInfo = info;
    }
    
    @Override
    protected void executeRemoteMethod(MaaS360SDKContextWrapper context, String sharedSecret, MaaS360RemoteService remoteService)
            throws Exception {
        // The info is written to a parcel using the shared secret and sent as the single argument.
        remoteService.reportDocsUploadInfo(Utils.writeToParcel(sharedSecret, mUploadInfo));
    }


    @Override
    protected Event getRemoteEvent() {
        // REPORT_DOCS_UPLOAD is not one of the base class exemptions, so a blocked or unenrolled
        // container makes this request fail.
        return Event.REPORT_DOCS_UPLOAD;
    }
}
