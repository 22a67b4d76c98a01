/*
 * Holds read, write and connect timeouts, each a long amount paired with its own TimeUnit, set
 * only in the constructor and read back through getters.
 */
package com.zenrimex.cloud;

import java.util.concurrent.TimeUnit;

/**
 * @class describe 超时配置参数
 */

public class JCTimeoutParam {
    private long readTime;
    private long writeTime;
    private long connectTime;
    private TimeUnit readTimeUnit;
    private TimeUnit writeTimeUnit;
    private TimeUnit connectTimeUnit;
    /**
     * Values are stored exactly as passed, with no range or null check, so 30 with
     * TimeUnit.SECONDS is returned as 30 and SECONDS, and a null unit comes back as null.
     */
    public JCTimeoutParam(long readToutIn, long writeToutIn, long connectToutIn, TimeUnit readTU, TimeUnit writeTU, TimeUnit connectTU) {
        readTime = readToutIn;
        writeTime = writeToutIn;
        connectTime = connectToutIn;
        readTimeUnit = readTU;
        writeTimeUnit = writeTU;
        connectTimeUnit = connectTU;
    }

    public long getReadTime() {
        return readTime;
    }

    public long getWriteTime() {
        return writeTime;
    }

    public long getConnectTime() {
        return connectTime;
    }

    public TimeUnit getReadTimeUnit() {
        return readTimeUnit;
    }

    public TimeUnit getWriteTimeUnit() {
        return writeTimeUnit;
    }

    public TimeUnit getConnectTimeUnit() {
        return connectTimeUnit;
    }
}
