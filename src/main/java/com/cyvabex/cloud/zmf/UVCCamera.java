package com.cyvabex.cloud.zmf;

/**
 * The native driver of USB (UVC) cameras.
 */
final class UVCCamera {
    /**
     * No instances: the driver is reached only through its static natives.
     */
    private UVCCamera() {
    }

    /** Stops and releases the USB cameras the driver opened. */
    static native void uvcCamTerm();
}
