/*
 * Stand-in for the gateway library's PolicyResult: the outcome of a gateway policy request, either
 * an error or the policy, and whether that policy blocks or wipes the device.
 */
package com.roverapps.roverlink.roverlink;

public class PolicyResult {

    private final String mError;
    private final PolicyContent mPolicies;

    PolicyResult(String error, PolicyContent policies) {
        mError = error;
        mPolicies = policies;
    }

    public String getError() {
        return mError;
    }

    public PolicyContent getPolicies() {
        return mPolicies;
    }

    public boolean isBlocked() {
        return mPolicies != null && mPolicies.blocked;
    }

    public boolean shouldWipe() {
        return mPolicies != null && mPolicies.wipe;
    }

    @Override
    public String toString() {
        return "PolicyResult[error=" + mError + ", blocked=" + isBlocked() + ", wipe="
                + shouldWipe() + "]";
    }
}
