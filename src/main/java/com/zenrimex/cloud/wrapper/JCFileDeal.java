/*
 * Tracks one file transfer tied to a conversation message and writes its progress and outcome back
 * to the message store. The constructor used picks the mode: the two-argument one makes an upload,
 * the four-argument one a download with a save path and download type. The mode and the thumb flag
 * together pick which path or URL field of the message is read. Progress and result callbacks are
 * posted through JCCloudManager's dispatchIm rather than applied on the calling thread. Thumbnail
 * transfers never record progress.
 */
package com.zenrimex.cloud.wrapper;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

class JCFileDeal implements JCFileDealCallback {

    /**
     * Limits the download-mode argument to the two constants below; with SOURCE retention this is
     * only checked by lint, not at run time.
     */
    @IntDef({DOWNLOAD_STATE_UPDATE_ALL, DOWNLOAD_STATE_UPDATE_PROGRESS})
    @Retention(RetentionPolicy.SOURCE)
    @interface DownloadType {}

    static final int DOWNLOAD_STATE_UPDATE_ALL = 0;
    static final int DOWNLOAD_STATE_UPDATE_PROGRESS = 1;

    private JCConversationMessageData messageData;
    private boolean isThumb;
    private boolean isUpload;
    private String savePath;
    /**
     * Stays 0 for uploads, which equals DOWNLOAD_STATE_UPDATE_ALL, but it is only read on the
     * download branch.
     */
    private int downloadType;

    JCFileDeal(@NonNull JCConversationMessageData messageData, boolean isThumb) {
        this.messageData = messageData;
        this.isThumb = isThumb;
        this.isUpload = true;
    }

    /**
     * messageData is not annotated here; getMessageId tolerates null, but getFilePathOrUrl and
     * setResult would throw on it.
     */
    JCFileDeal(JCConversationMessageData messageData, boolean isThumb, @NonNull String savePath, @DownloadType int downloadType) {
        this.messageData = messageData;
        this.isThumb = isThumb;
        this.savePath = savePath;
        this.downloadType = downloadType;
        this.isUpload = false;
    }

    @Override
    public boolean isUpload() {
        return isUpload;
    }

    @Override
    public String getFilePathOrUrl() {
        // An upload reads a local path and a download a remote URL; for example, a thumbnail
        // download returns thumbUrl.
        if (isUpload) {
            if (isThumb) {
                return messageData.thumbPath;
            } else {
                return messageData.filePath;
            }
        } else {
            if (isThumb) {
                return messageData.thumbUrl;
            } else {
                return messageData.fileUrl;
            }
        }
    }

    @Override
    public String getSavePath() {
        return savePath;
    }

    @Override
    public long getMessageId() {
        if (messageData != null) {
            return messageData.getId();
        }
        // -1 signals that no message is attached.
        return -1;
    }

    @Override
    public void setProgress(int transferSize, int totalSize) {
        // Both branches do the same thing: only the main file's progress is written, whatever the
        // direction.
        JCCloudManager.getInstance().dispatchIm(() -> {
            if (isUpload) {
                if (!isThumb) {
                    JCCloudDatabase.getInstance().updateMessageProgress(getMessageId(), transferSize, totalSize);
                }
            } else {
                if (!isThumb) {
                    JCCloudDatabase.getInstance().updateMessageProgress(getMessageId(), transferSize, totalSize);
                }
            }
        });
    }

    @Override
    public void setResult(boolean succ, String dealPathOrUri, int errorCode) {
        JCCloudManager.getInstance().dispatchIm(() -> {
            if (isUpload) {
                if (isThumb) {
                    if (succ) {
                        // 此处直接缓存Url
                        if (JCCloudManager.getInstance().getCloudManagerCallback() != null) {
                            // The URL is kept only on the in-memory message, and only when a
                            // manager callback is registered; the main file upload later passes it
                            // on through getThumbUrl.
                            messageData.setThumbUrl(dealPathOrUri);
                        }
                    } else {
                        JCMessageWrapper.setFileUrl(getMessageId(), false, null, null);
                        JCCloudDatabase.getInstance().updateMessageErrorCode(getMessageId(), 2);
                        JCCloudDatabase.getInstance().updateMessageState(getMessageId(), 3);
                    }
                } else {
                    if (succ) {
                        // Writes totalSize of totalSize so the message reads as complete even if
                        // the last setProgress call reported less.
                        JCCloudDatabase.getInstance().updateMessageProgress(getMessageId(), messageData.totalSize, messageData.totalSize);
                        JCMessageWrapper.setFileUrl(getMessageId(), true, dealPathOrUri, messageData.getThumbUrl());
                    } else {
                        JCMessageWrapper.setFileUrl(getMessageId(), false, null, messageData.getThumbUrl());
                        JCCloudDatabase.getInstance().updateMessageErrorCode(getMessageId(), errorCode);
                        JCCloudDatabase.getInstance().updateMessageState(getMessageId(), 3);
                    }
                }
            } else {
                if (isThumb) {
                    if (succ) {
                        JCCloudDatabase.getInstance().updateMessageThumbPath(getMessageId(), dealPathOrUri);
                    }
                } else {
                    if (succ) {
                        JCCloudDatabase.getInstance().updateMessageProgress(getMessageId(), messageData.totalSize, messageData.totalSize);
                        JCCloudDatabase.getInstance().updateMessageFilePath(getMessageId(), dealPathOrUri);
                        // Only full-update downloads change the state; progress-only downloads
                        // write the path or error code and leave the state untouched.
                        if (downloadType == DOWNLOAD_STATE_UPDATE_ALL) {
                            JCCloudDatabase.getInstance().updateMessageState(getMessageId(), 2);
                        }

                    } else {
                        JCCloudDatabase.getInstance().updateMessageErrorCode(getMessageId(), errorCode);
                        if (downloadType == DOWNLOAD_STATE_UPDATE_ALL) {
                            JCCloudDatabase.getInstance().updateMessageState(getMessageId(), 3);
                        }
                    }
                }
            }
        });

    }
}
