package com.cyvabex.cloud.zmf;

/**
 * The camera driver inside the native library (libzmf).
 */
final class CamDrv {
    /**
     * The constructor is private because the class holds only a static native call and is never
     * instantiated.
     */
    private CamDrv() {
    }

    /** Stops and releases the cameras the native driver opened. */
    static native void camdrvTerm();
}
