package com.cyvabex.cloud.zmf;

/** Draws the layer's I420 frame as it is (render effect none). */
class YuvRender extends EffectFx {
    @Override
    protected String fragmentShader() {
        // Alpha is fixed at 1, so the frame always hides what lies beneath it.
        return "precision mediump float;\n" +
            "varying vec2 vTex;\n" +
            YUV_FUNCTION +
            "void main() {\n" +
            "  gl_FragColor = vec4(yuv(vTex), 1.0);\n" +
            "}\n";
    }
}
