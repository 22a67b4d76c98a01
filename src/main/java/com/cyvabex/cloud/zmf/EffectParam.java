package com.cyvabex.cloud.zmf;

/**
 * The render effect of one layer of a GLES2View: the effect passes in drawing order, and the
 * parameters given to ZmfVideo.renderEffect (the JSON keys and their values, and the objects).
 */
class EffectParam {
    EffectFx[] effect;
    /**
     * argc counts the filled entries of name and value.
     */
    int argc;
    String[] name;
    float[] value;
    Object[] objects;
}
