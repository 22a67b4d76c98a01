package com.cyvabex.cloud.lemon;

/**
 * JSON keys of the file transfer notifications (the MtcFs2 names are in MtcFs2Constants). Each value
 * is the constant's own name.
 */
public interface MtcFsConstants {
  /** int percent done, in upload and download progress. */
  final static String MtcFsProgressKey = "MtcFsProgressKey";
  /** int bytes transferred so far. */
  final static String MtcFsCurrentOffsetKey = "MtcFsCurrentOffsetKey";
  /** int total bytes. */
  final static String MtcFsEndOffsetKey = "MtcFsEndOffsetKey";
  /** String uri of the uploaded file, in MtcFs2UploadOkNotification. */
  final static String MtcFsLinkUriKey = "MtcFsLinkUriKey";
  /** int size of the uploaded file, in MtcFs2UploadOkNotification. */
  final static String MtcFsFileSizeKey = "MtcFsFileSizeKey";
}
