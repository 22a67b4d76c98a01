package com.cyvabex.cloud.zmf;

/** Draws the layer's frame in grey, from its luma plane alone (render effect grey). */
class GreyRender extends EffectFx {
    @Override
    protected String fragmentShader() {
        // Only the luma plane is sampled, so any chroma is ignored, and alpha is forced to 1.
        return "precision mediump float;\n" +
            "varying vec2 vTex;\n" +
            "uniform sampler2D uY;\n" +
            "void main() {\n" +
            "  float y = texture2D(uY, vTex).r;\n" +
            "  gl_FragColor = vec4(y, y, y, 1.0);\n" +
            "}\n";
    }
}
