package org.cocos2dx.cpp.billing;

/**
 * The outcome of a billing operation: the store's response code (0 is OK), or one of IabHelper's
 * own negative codes.
 */
public class IabResult {

    private final int response;

    IabResult(int response) {
        this.response = response;
    }

    public int getResponse() {
        return response;
    }

    /**
     * Only 0 succeeds. Every other code, positive store codes included, is a failure.
     */
    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
