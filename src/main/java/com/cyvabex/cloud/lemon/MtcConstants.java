package com.cyvabex.cloud.lemon;

/**
 * Return codes shared by the engine calls. ZOK is success and ZFAILED a failure. ZFALSE is the
 * starting value callers keep when no request was made, so it differs from ZOK and reads as a
 * failure. Calls that create something (a call, a conference, a transfer) return its id instead of
 * ZOK: ZMAXUINT, the largest unsigned 32-bit value, marks a call or conference that was not started,
 * and ZINVALIDID a file transfer that was not started.
 */
public interface MtcConstants {
  final static int ZOK = 0;
  final static int ZFAILED = 1;
  final static int ZFALSE = 2;
  /**
   * 0xFFFFFFFF is -1 as a Java int. It still compares equal to the native side's largest unsigned
   * value.
   */
  final static int ZMAXUINT = 0xFFFFFFFF;
  /**
   * 0xFFFFFFFE is -2 as a Java int.
   */
  final static int ZINVALIDID = 0xFFFFFFFE;
}
