/*
 * Defines reason codes as offsets from a base of 2000, plus string keys and names for the upload,
 * download, remove, progress and cancel notifications.
 */
package com.cyvabex.cloud.lemon;

public interface MtcFs2Constants {
	/**
	 * Fields in an interface are implicitly public static final compile-time constants. Callers
	 * inline them, so they must be recompiled when a value changes.
	 */
	int EN_MTC_FS2_REASON_BASE = 2000;
	/**
	 * The codes run from 2001 for TIMEOUT to 2004 for OTHER; a new code should take the next
	 * offset, 2005, to stay distinct.
	 */
	int EN_MTC_FS2_REASON_TIMEOUT = (EN_MTC_FS2_REASON_BASE + 1);
	int EN_MTC_FS2_REASON_DESTROY = (EN_MTC_FS2_REASON_BASE + 2);
	int EN_MTC_FS2_REASON_RECVSTREAMOFFSET = (EN_MTC_FS2_REASON_BASE + 3);
	int EN_MTC_FS2_REASON_OTHER = (EN_MTC_FS2_REASON_BASE + 4);

	/**
	 * These keys and the notification names below are compared by value, so match against the
	 * constants rather than retyping the literals.
	 */
	String MtcFs2ReasonCodeKey = "ReasonCode";
	String MtcFs2ReasonDetailKey = "ReasonDetail";
	String MtcFs2UploadOkNotification = "MtcFs2UploadOkNotification";
	String MtcFs2UploadDidFailNotification = "MtcFs2UploadDidFailNotification";
	String MtcFs2DownloadOkNotification = "MtcFs2DownloadOkNotification";
	String MtcFs2DownloadDidFailNotification = "MtcFs2DownloadDidFailNotification";
	String MtcFs2RemoveOkNotification = "MtcFs2RemoveOkNotification";
	String MtcFs2RemoveDidFailNotification = "MtcFs2RemoveDidFailNotification";
	String MtcFs2UploadProgressNotification = "MtcFs2UploadProgressNotification";
	String MtcFs2DownloadProgressNotification = "MtcFs2DownloadProgressNotification";
	String MtcFs2CancelUploadOkNotification = "MtcFs2CancalUploadOkNotification";
	String MtcFs2CancelUploadDidFailNotification = "MtcFs2CancelUploadDidFailNotification";
	String MtcFs2CancelDownloadOkNotification = "MtcFs2CancelDownloadOkNotification";
	String MtcFs2CancelDownloadDidFailNotification = "MtcFs2CancelDownloadDidFailNotification";

}
