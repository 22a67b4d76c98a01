package com.cyvabex.cloud.zmf;

import android.view.Surface;

/**
 * The native renderer of the library, drawing sources straight onto a Surface. ZmfVideo uses it
 * only when the library's traits list "RenderNative |" and nlInit succeeds.
 */
final class RenderNative {
    private RenderNative() {
    }

    static native int nlInit(String nativeLibraryDir, int sdkInt);

    /**
     * The render id given here is how renderRemove and renderRotate reach this Surface again.
     */
    static native int renderAdd(Surface surface, String renderId);

    static native int renderRemove(String renderId);

    static native int renderRotate(String renderId, int angle);
}
