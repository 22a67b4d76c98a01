package com.cyvabex.cloud.zmf;

/**
 * A pending render match of one layer (ZmfVideo.renderMatch): the match type and the capture time
 * stamp that the drawn frame has to reach.
 */
class MatchParam {
    int matchType;
    /**
     * An int of milliseconds, so it can hold stamps only up to about 24.8 days.
     */
    int timeStampMs;
}
