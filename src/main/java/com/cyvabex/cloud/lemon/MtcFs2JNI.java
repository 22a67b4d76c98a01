package com.cyvabex.cloud.lemon;

/**
 * Native entry points behind MtcFs2. The JNI symbols are bound to this package, class and method
 * names and to these argument types; the native library must be loaded before the first call.
 */
public class MtcFs2JNI {
  public final static native int Mtc_Fs2Upload(long jarg1, String jarg2, String jarg3, int jarg4);
  /**
   * jarg1 is the cookie and jarg4 the download option as a 64-bit long.
   */
  public final static native int Mtc_Fs2Download(long jarg1, String jarg2, String jarg3, long jarg4);
  public final static native int Mtc_Fs2CancelUpload(long jarg1, String jarg2);
  public final static native int Mtc_Fs2CancelDownload(long jarg1, String jarg2);
}
