package com.cyvabex.cloud.zmf;

import org.json.JSONObject;

/**
 * A video render view (GLView, ZmfTextureView): the sources it shows, each under its render id,
 * and how each is drawn. ZmfVideo's render calls forward to it.
 */
interface Render {
    int videoRenderStart();

    int videoRenderStop();

    /** Whether the view is started or still shows a source. */
    boolean isActive();

    /** Whether the view shows the source with this render id. */
    boolean has(String renderId);

    /**
     * The render id given here is how every later call on this view finds the source.
     */
    int videoRenderAdd(String renderId, int zOrder, int fillMode);

    int videoRenderRemove(String renderId);

    int videoRenderRemoveAll();

    int videoRenderReplace(String oldRenderId, String newRenderId);

    int videoRenderFillMode(String renderId, int fillMode);

    int videoRenderMove(String renderId, float left, float top, float right, float bottom);

    /**
     * Takes no render id, so the angle applies to the whole view rather than to one source.
     */
    int videoRenderRotate(int angle);

    int videoRenderMirror(String renderId, int mirror);

    int videoRenderFreeze(String renderId, boolean freeze);

    int videoRenderEffect(String renderId, int effectType, JSONObject params, Object[] objs);

    int videoRenderMatch(String renderId, int matchType, JSONObject params, Object[] objs);

    /**
     * The caller supplies the array that receives the source's location.
     */
    int videoRenderGetLocation(String renderId, float[] location);

    /** The crop and the fit ratios of the source as last drawn, or null for an unknown id. */
    float[] videoRenderRectPara(String renderId);

    /** The fill mode the source was last drawn with, or -1 for an unknown id. */
    int videoRenderActualFillMode(String renderId);
}
