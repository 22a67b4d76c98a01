package com.cyvabex.cloud.zmf;

import static android.opengl.GLES20.*;

/**
 * Draws the layer's frame enlarged around a point (render effect magnifier): the effect
 * parameters "x" and "y" give the point, normalized to the frame (default its middle), "scale"
 * the enlargement (default 2).
 */
class MagnifierRender extends EffectFx {
    /**
     * The sampled point is pulled toward uCenter by 1/uScale. With scale 2, a pixel 0.2 from the
     * center shows the frame 0.1 from it, so the middle half fills the view.
     */
    @Override
    protected String fragmentShader() {
        return "precision mediump float;\n" +
            "varying vec2 vTex;\n" +
            "uniform vec2 uCenter;\n" +
            "uniform float uScale;\n" +
            YUV_FUNCTION +
            "void main() {\n" +
            "  gl_FragColor = vec4(yuv(uCenter + (vTex - uCenter) / uScale), 1.0);\n" +
            "}\n";
    }

    @Override
    protected void setUniforms(int iterate, int srcTex, GLView.Layer layer) {
        // the frame fills the texture only up to sw, sh (power-of-two textures)
        float x = param(layer, "x", 0.5f) * layer.sw;
        float y = param(layer, "y", 0.5f) * layer.sh;
        // Scales below 1 are raised to 1, so the effect only enlarges and the shader never divides
        // by zero.
        float scale = Math.max(param(layer, "scale", 2f), 1f);
        glUniform2f(glGetUniformLocation(mProgram, "uCenter"), x, y);
        glUniform1f(glGetUniformLocation(mProgram, "uScale"), scale);
    }
}
