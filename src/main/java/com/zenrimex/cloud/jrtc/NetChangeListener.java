/*
 * Receives a network change as an integer type and status.
 */
package com.zenrimex.cloud.jrtc;

interface NetChangeListener {
    void onNetChange(int type, int status);
}
