package com.cyvabex.cloud.zmf;

import org.json.JSONObject;

/**
 * Receives the events of the media framework, added with {@link Zmf#addObserver}: the event code
 * (Zmf.AudioInputDidStart, Zmf.VideoCaptureDidStart, ...) and its parameters under the keys named
 * in Zmf (Zmf.Capture, Zmf.Render, Zmf.Width, ...).
 */
public interface ZmfObserver {
    /**
     * type is one of the Zmf event codes, and json holds that event's parameters.
     */
    void handleNotification(int type, JSONObject json);
}
