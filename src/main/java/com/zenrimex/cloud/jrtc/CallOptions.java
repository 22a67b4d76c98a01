package com.zenrimex.cloud.jrtc;

/**
 * Fields left unset by a constructor keep Java defaults: timeout 0 and name null.
 */
class CallOptions {
    public boolean enabled;
    public int mode;
    public long timeout;
    public int retryCount;
    public String name;

    public CallOptions(boolean isEnabled) {
        enabled = isEnabled;
        mode = 0;
        retryCount = 0;
    }

    public CallOptions(boolean isEnabled, long gTimeOut) {
        enabled = isEnabled;
        mode = 0;
        retryCount = 0;
        timeout = gTimeOut;
    }

    public CallOptions(boolean isEnabled, String gName) {
        enabled = isEnabled;
        mode = 0;
        retryCount = 0;
        name = gName;
    }

    public CallOptions(boolean isEnabled, long gTimeOut, String gName) {
        enabled = isEnabled;
        mode = 0;
        retryCount = 0;
        timeout = gTimeOut;
        name = gName;
    }


    /**
     * The two three-argument constructors differ only in the third type: an int sets retryCount, a
     * long sets timeout, so an int literal picks this one.
     */
    public CallOptions(boolean isEnabled, int gMode, int gRetryCount) {
        enabled = isEnabled;
        mode = gMode;
        retryCount = gRetryCount;
    }

    /**
     * Passing a long literal selects this overload, with retryCount fixed at 0.
     */
    public CallOptions(boolean isEnabled, int gMode, long gTimeout) {
        enabled = isEnabled;
        mode = gMode;
        retryCount = 0;
        timeout = gTimeout;
    }
}
