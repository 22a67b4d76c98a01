/*
 * Blurs the layer's previous pass in two passes, first across and then down, using 9 weighted
 * samples each. The weights add up to about 1 (0.2270270 + 2 × 0.3864864 ≈ 0.9999998), so
 * brightness is kept.
 */
package com.cyvabex.cloud.zmf;

import static android.opengl.GLES20.*;

/**
 * Blurs the previous pass (render effect blur): a 9-tap Gaussian across, then down. The effect
 * parameter "radius" gives the spread in view pixels (default 4).
 */
class GaussianBlur extends EffectFx {
    @Override
    int iterate() {
        // Pass 0 blurs across the view and pass 1 blurs down; bind refuses any pass numbered 2 or
        // higher.
        return 2;
    }

    @Override
    protected String fragmentShader() {
        return "precision mediump float;\n" +
            "varying vec2 vView;\n" +
            "uniform sampler2D uSrc;\n" +
            "uniform vec2 uStep;\n" +
            "void main() {\n" +
            "  vec4 c = texture2D(uSrc, vView) * 0.2270270;\n" +
            "  c += (texture2D(uSrc, vView + uStep * 1.0) + texture2D(uSrc, vView - uStep * 1.0)) * 0.1945946;\n" +
            "  c += (texture2D(uSrc, vView + uStep * 2.0) + texture2D(uSrc, vView - uStep * 2.0)) * 0.1216216;\n" +
            "  c += (texture2D(uSrc, vView + uStep * 3.0) + texture2D(uSrc, vView - uStep * 3.0)) * 0.0540540;\n" +
            "  c += (texture2D(uSrc, vView + uStep * 4.0) + texture2D(uSrc, vView - uStep * 4.0)) * 0.0162162;\n" +
            "  gl_FragColor = c;\n" +
            "}\n";
    }

    @Override
    protected void setUniforms(int iterate, int srcTex, GLView.Layer layer) {
        // The taps reach 4 steps to each side, so spread is radius / 4. With the default radius of
        // 4 the taps are 1 pixel apart; with radius 8 on a 720-pixel-wide view, dx = 2 / 720.
        float spread = param(layer, "radius", 4f) / 4f;
        // Dividing by the view size turns pixels into the 0 to 1 coordinates of vView. Only one
        // axis is non-zero in each pass.
        float dx = iterate == 0 ? spread / layer.view.getWidth() : 0f;
        float dy = iterate == 0 ? 0f : spread / layer.view.getHeight();
        glUniform2f(glGetUniformLocation(mProgram, "uStep"), dx, dy);
    }
}
