package com.zenrimex.cloud.jrtc;

/**
 * Fields left unset by a constructor keep Java defaults: confId 0 and text null.
 */
class CallOptions {
    public boolean success;
    public int requestId;
    public long confId;
    public int retryCount;
    public String text;

    public CallOptions(boolean ok) {
        success = ok;
        requestId = 0;
        retryCount = 0;
    }

    public CallOptions(boolean ok, long conference) {
        success = ok;
        requestId = 0;
        retryCount = 0;
        confId = conference;
    }

    public CallOptions(boolean ok, String info) {
        success = ok;
        requestId = 0;
        retryCount = 0;
        text = info;
    }

    public CallOptions(boolean ok, long conference, String info) {
        success = ok;
        requestId = 0;
        retryCount = 0;
        confId = conference;
        text = info;
    }


    /**
     * The two three-argument constructors differ only in the third type: an int sets retryCount, a
     * long sets confId, so an int literal picks this one.
     */
    public CallOptions(boolean ok, int request, int retries) {
        success = ok;
        requestId = request;
        retryCount = retries;
    }

    /**
     * Passing a long literal selects this overload, with retryCount fixed at 0.
     */
    public CallOptions(boolean ok, int request, long conference) {
        success = ok;
        requestId = request;
        retryCount = 0;
        confId = conference;
    }
}
