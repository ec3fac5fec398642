package com.zalrenex.maas360sdk.exception;

/**
 * Thrown by MaaS360SDK.initSDK when the SDK cannot be initialised: invalid parameters, or an SDK
 * that is already activated.
 */
public class MaaS360SDKInitializationException extends Exception {

    private static final long serialVersionUID = 1L;

    public MaaS360SDKInitializationException(String message) {
        super(message);
    }
}
