package com.cyvabex.cloud.zmf;

import static android.opengl.GLES20.*;

/**
 * One pass (or a few passes) of the GLES2View's drawing of a layer: a shader program drawn over
 * the layer's quad, whose positions and texture coordinates GLView keeps in the bound vertex
 * buffer (4 positions, then 4 texture coordinates). The first effect of a layer reads the layer's
 * I420 plane textures (units 0, 1, 2); a later one reads the previous pass, given as an RGBA
 * texture of the view's size, at the fragment's own place in the view. Effects are shared between
 * the layers of a view and reference-counted; the GL objects are made on first use on the GL
 * thread and dropped by release, after which the effect can be used again.
 */
abstract class EffectFx {
    /**
     * vView maps the clip position to 0..1 view coordinates, so a later pass can sample the
     * previous pass at the fragment's own place. For example, clip x -1 gives 0 and +1 gives 1.
     */
    protected static final String VERTEX_SHADER =
        "attribute vec2 aPos;\n" +
        "attribute vec2 aTex;\n" +
        "uniform mat4 uMatrix;\n" +
        "varying vec2 vTex;\n" +
        "varying vec2 vView;\n" +
        "void main() {\n" +
        "  gl_Position = uMatrix * vec4(aPos, 0.0, 1.0);\n" +
        "  vTex = aTex;\n" +
        "  vView = gl_Position.xy / gl_Position.w * 0.5 + 0.5;\n" +
        "}\n";

    /** I420 planes to RGB (BT.601), for the fragment shaders that read the layer's textures. */
    protected static final String YUV_FUNCTION =
        "uniform sampler2D uY;\n" +
        "uniform sampler2D uU;\n" +
        "uniform sampler2D uV;\n" +
        "vec3 yuv(vec2 t) {\n" +
        "  float y = texture2D(uY, t).r;\n" +
        "  float u = texture2D(uU, t).r - 0.5;\n" +
        "  float v = texture2D(uV, t).r - 0.5;\n" +
        "  return vec3(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u);\n" +
        "}\n";

    /**
     * The count of layer effect lists holding this effect. The instance keeps its slot in the
     * view's table even when the count reaches zero.
     */
    private int mRefs;
    protected int mProgram;
    private int mPos;
    private int mTex;
    private int mMatrix;

    EffectFx ref() {
        ++mRefs;
        return this;
    }

    /** Drops one reference; true when none is left. */
    boolean unref() {
        // A count at or below zero counts as unreferenced, so an extra unref still reports true.
        return --mRefs <= 0;
    }

    /** The number of passes the effect draws. */
    int iterate() {
        return 1;
    }

    /** The fragment shader of the effect (with vTex, vView from the vertex shader). */
    protected abstract String fragmentShader();

    /** Sets the effect's own uniforms for the pass, the program being in use. */
    protected void setUniforms(int iterate, int srcTex, GLView.Layer layer) {
    }

    /** Called with each new or redrawn frame of the layer, before it is drawn. */
    void prepare(GLView.Layer layer) {
    }

    /**
     * Sets up pass iterate for drawing the layer from srcTex (0: the layer's own textures).
     *
     * @return false when there is no such pass or the program can't be made
     */
    boolean bind(int iterate, int srcTex, float[] transform, GLView.Layer layer) {
        // A pass index at or past the effect's pass count ends the pass loop in
        // GLES2View.onLayerDraw.
        if (iterate >= iterate()) {
            return false;
        }
        // The program is built lazily on the GL thread. After release, mProgram is 0, so the next
        // bind builds it again.
        if (mProgram == 0 && !build()) {
            return false;
        }
        glUseProgram(mProgram);
        glUniformMatrix4fv(mMatrix, 1, false, transform, 0);
        glEnableVertexAttribArray(mPos);
        // The positions sit at offset 0 of the bound buffer.
        glVertexAttribPointer(mPos, 2, GL_FLOAT, false, 0, 0);
        glEnableVertexAttribArray(mTex);
        // Texture coordinates start after 4 positions of 2 floats of 4 bytes each, which is offset
        // 32.
        glVertexAttribPointer(mTex, 2, GL_FLOAT, false, 0, 4 * 2 * 4);
        // srcTex 0 marks the first pass: the Y, U and V plane textures go to units 0, 1 and 2 as
        // uY, uU and uV.
        if (srcTex == 0) {
            String[] planes = { "uY", "uU", "uV" };
            for (int i = 0; i < 3; ++i) {
                glActiveTexture(GL_TEXTURE0 + i);
                glBindTexture(GL_TEXTURE_2D, layer.texId[i]);
                glUniform1i(glGetUniformLocation(mProgram, planes[i]), i);
            }
        } else {
            // A later pass reads the previous pass's texture from unit 0 as uSrc.
            glActiveTexture(GL_TEXTURE0);
            glBindTexture(GL_TEXTURE_2D, srcTex);
            glUniform1i(glGetUniformLocation(mProgram, "uSrc"), 0);
        }
        // Subclass uniforms are set last, with the program already in use and the textures bound.
        setUniforms(iterate, srcTex, layer);
        return true;
    }

    /**
     * Disables both attribute arrays and leaves no program in use.
     */
    void unbind() {
        glDisableVertexAttribArray(mPos);
        glDisableVertexAttribArray(mTex);
        glUseProgram(0);
    }

    /**
     * Deletes only the program, since the shaders were deleted after linking. This must run on the
     * GL thread of the context that made it.
     */
    void release() {
        if (mProgram != 0) {
            glDeleteProgram(mProgram);
            mProgram = 0;
        }
    }

    /** The value of the layer's effect parameter with this name, or def when it was not given. */
    protected static float param(GLView.Layer layer, String name, float def) {
        EffectParam ep = layer.effect_param;
        // With no parameters, or after a JSON error cleared the names, every lookup returns def.
        if (ep != null && ep.name != null) {
            // Only the first argc entries are filled, and the first matching name wins.
            for (int i = 0; i < ep.argc; ++i) {
                if (name.equals(ep.name[i])) {
                    return ep.value[i];
                }
            }
        }
        return def;
    }

    private boolean build() {
        int vs = compile(GL_VERTEX_SHADER, VERTEX_SHADER);
        int fs = compile(GL_FRAGMENT_SHADER, fragmentShader());
        if (vs == 0 || fs == 0) {
            return false;
        }
        int program = glCreateProgram();
        glAttachShader(program, vs);
        glAttachShader(program, fs);
        glLinkProgram(program);
        // Shaders may be deleted once attached; GL frees them together with the program.
        glDeleteShader(vs);
        glDeleteShader(fs);
        int[] status = new int[1];
        glGetProgramiv(program, GL_LINK_STATUS, status, 0);
        if (status[0] != GL_TRUE) {
            ZmfVideo.logError(getClass().getSimpleName() + ": link failed " + glGetProgramInfoLog(program));
            glDeleteProgram(program);
            return false;
        }
        mProgram = program;
        // Locations are looked up once per build and reused on every bind.
        mPos = glGetAttribLocation(program, "aPos");
        mTex = glGetAttribLocation(program, "aTex");
        mMatrix = glGetUniformLocation(program, "uMatrix");
        return true;
    }

    /**
     * Returns 0 on a failed compile, which build treats as a failure.
     */
    private int compile(int type, String source) {
        int shader = glCreateShader(type);
        glShaderSource(shader, source);
        glCompileShader(shader);
        int[] status = new int[1];
        glGetShaderiv(shader, GL_COMPILE_STATUS, status, 0);
        if (status[0] != GL_TRUE) {
            ZmfVideo.logError(getClass().getSimpleName() + ": compile failed " + glGetShaderInfoLog(shader));
            glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
