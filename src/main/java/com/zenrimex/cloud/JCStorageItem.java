/*
 * Describes one file transfer as storage callers see it, through read-only getters over
 * package-private fields that JCStorageImpl updates as the transfer moves on. clone gives
 * callbacks a snapshot, so later changes to the tracked item do not reach them.
 */
package com.zenrimex.cloud;

public class JCStorageItem implements Cloneable {
    String fileId;
    String uri;
    String path;
    int direction;
    int state;
    int reason;
    int progress;
    int fileSize;
    long cookie;
    int operationId;
    int sessId;

    public String getFileId() {
        return fileId;
    }

    public String getUri() {
        return uri;
    }

    public String getPath() {
        return path;
    }

    public int getDirection() {
        return direction;
    }

    public int getState() {
        return state;
    }

    public int getReason() {
        return reason;
    }

    public int getProgress() {
        return progress;
    }

    public int getFileSize() {
        return fileSize;
    }

    public long getCookie() {
        return cookie;
    }

    public int getOperationId() {
        return operationId;
    }

    /**
     * super.clone already copies every field, including sessId, and the explicit assignments copy
     * the same values again. If cloning threw, the item itself would be returned instead of a
     * copy.
     */
    @Override
    protected JCStorageItem clone() {
        JCStorageItem _clone = null;
        try {
            _clone = (JCStorageItem) super.clone();
            _clone.fileId = fileId;
            _clone.uri = uri;
            _clone.path = path;
            _clone.direction = direction;
            _clone.state = state;
            _clone.reason = reason;
            _clone.progress = progress;
            _clone.fileSize = fileSize;
            _clone.cookie = cookie;
            _clone.operationId = operationId;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            _clone = this;
        }
        return _clone;
    }
}
