package com.cyvabex.cloud.zmf;

import static android.opengl.GLES20.*;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

/**
 * Draws the layer's frame through a mask (render effect mask): the alpha of the Bitmap given as
 * the first object of ZmfVideo.renderEffect, stretched over the frame, becomes the frame's alpha.
 * Without a mask the frame is drawn as it is.
 */
class YuvMaskRender extends EffectFx {
    private Bitmap mMask;
    /**
     * A texture name of 0 means no mask texture yet.
     */
    private int[] mMaskTex = new int[1];

    @Override
    protected String fragmentShader() {
        return "precision mediump float;\n" +
            "varying vec2 vTex;\n" +
            "uniform sampler2D uMask;\n" +
            "uniform vec2 uFrame;\n" +
            "uniform float uHasMask;\n" +
            YUV_FUNCTION +
            "void main() {\n" +
            "  float a = uHasMask > 0.5 ? texture2D(uMask, vTex / uFrame).a : 1.0;\n" +
            "  gl_FragColor = vec4(yuv(vTex), a);\n" +
            "}\n";
    }

    @Override
    void prepare(GLView.Layer layer) {
        EffectParam ep = layer.effect_param;
        Object mask = ep != null && ep.objects != null && ep.objects.length > 0 ? ep.objects[0] : null;
        // Compared by reference, so a Bitmap changed in place is not uploaded again.
        if (mask == mMask) {
            return;
        }
        // A non-Bitmap object counts as no mask. The old texture stays, but uHasMask turns to 0.
        mMask = mask instanceof Bitmap ? (Bitmap) mask : null;
        if (mMask == null) {
            return;
        }
        if (mMaskTex[0] == 0) {
            glGenTextures(1, mMaskTex, 0);
        }
        // Unit 3 is the unit setUniforms binds to uMask.
        glActiveTexture(GL_TEXTURE3);
        glBindTexture(GL_TEXTURE_2D, mMaskTex[0]);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        GLUtils.texImage2D(GL_TEXTURE_2D, 0, mMask, 0);
    }

    @Override
    protected void setUniforms(int iterate, int srcTex, GLView.Layer layer) {
        glActiveTexture(GL_TEXTURE3);
        glBindTexture(GL_TEXTURE_2D, mMaskTex[0]);
        glUniform1i(glGetUniformLocation(mProgram, "uMask"), 3);
        // the frame covers the texture only up to sw, sh (power-of-two textures)
        glUniform2f(glGetUniformLocation(mProgram, "uFrame"), layer.sw, layer.sh);
        // Both checks are needed, because release zeroes the texture name.
        glUniform1f(glGetUniformLocation(mProgram, "uHasMask"), mMask != null && mMaskTex[0] != 0 ? 1f : 0f);
    }

    @Override
    void release() {
        // The name is zeroed so that a later prepare makes a new texture.
        if (mMaskTex[0] != 0) {
            glDeleteTextures(1, mMaskTex, 0);
            mMaskTex[0] = 0;
        }
        mMask = null;
        super.release();
    }
}
