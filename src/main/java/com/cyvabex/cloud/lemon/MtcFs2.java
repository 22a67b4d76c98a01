package com.cyvabex.cloud.lemon;

/**
 * Static pass-throughs to MtcFs2JNI: file upload and download. Upload and download return the
 * transfer id, or ZINVALIDID when none was started; progress and results arrive as the MtcFs2
 * notifications in MtcFs2Constants with the MtcFsConstants keys.
 */
public class MtcFs2 implements MtcFs2Constants {
  /**
   * Returns the transfer id, not ZOK. ZINVALIDID, -2 as a Java int, means no transfer was started.
   */
  public static int Mtc_Fs2Upload(long cookie, String uid, String filePath, int expireTime) { return MtcFs2JNI.Mtc_Fs2Upload(cookie, uid, filePath, expireTime); }
  public static int Mtc_Fs2Download(long cookie, String uri, String filePath, long option) { return MtcFs2JNI.Mtc_Fs2Download(cookie, uri, filePath, option); }
  /**
   * Cancelling names the transfer by cookie and filePath or uri, not by the returned id.
   */
  public static int Mtc_Fs2CancelUpload(long cookie, String filePath) { return MtcFs2JNI.Mtc_Fs2CancelUpload(cookie, filePath); }
  public static int Mtc_Fs2CancelDownload(long cookie, String uri) { return MtcFs2JNI.Mtc_Fs2CancelDownload(cookie, uri); }
}
