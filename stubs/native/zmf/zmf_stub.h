/*
 * Stand-in for the maker's closed native media library "zmf" (see stubs/native/README.md): shared
 * declarations of libzmf.so. The stand-in stands for the device side of the library: it keeps
 * what the Java side gave it (registered codecs, callbacks, the frames and audio of started
 * captures and devices) and answers with the events the Java side waits for, from its own thread,
 * through the static methods of com.cyvabex.cloud.zmf.Zmf that the real library calls.
 */
#ifndef ZMF_STUB_H
#define ZMF_STUB_H

#include <jni.h>
#include <stdint.h>

/* Pixel types of ZmfVideo (PIXEL_*). */
enum {
    PX_I420 = 1, PX_IYUV = 2, PX_RGB24 = 3, PX_ABGR = 4, PX_ARGB = 5, PX_RGB565 = 7, PX_YUY2 = 9,
    PX_YV12 = 10, PX_UYVY = 11, PX_NV21 = 13, PX_NV12 = 14, PX_BGRA = 15
};

/* Whether Zmf.zmfInitialize has run and zmfTerminate not since. */
int zmf_initialized(void);

/* Runs job(env, arg) on the library's thread, after the jobs queued before it; job frees arg.
 * Jobs are only queued while initialized. */
typedef void (*zmf_job)(JNIEnv *env, void *arg);
void zmf_post(zmf_job job, void *arg);

/* Calls a static method of Zmf (found by name and JNI signature), clearing any exception. The
 * result is returned for object results (a local reference), NULL otherwise. */
jobject zmf_call(JNIEnv *env, const char *name, const char *sig, ...);

char *zmf_dup(JNIEnv *env, jstring s);
long long zmf_now_ms(void);
void zmf_clear_exception(JNIEnv *env);

/* Drops what the video and audio parts hold, on zmfTerminate. */
void zmf_video_reset(JNIEnv *env);
void zmf_audio_reset(void);

/* Pixel conversions (pixel.c). Sizes in bytes of a w x h frame of a pixel type, 0 if unknown. */
long zmf_frame_size(int fmt, int w, int h);
/* From src (fmt, w x h, rows of stride_y bytes; chroma rows stride_uv) the crop (cx, cy, cw x ch),
 * turned clockwise by rot (0, 90, 180, 270), into I420 at dst. */
int zmf_to_i420(const uint8_t *src, int fmt, int w, int h, int stride_y, int stride_uv,
                int cx, int cy, int cw, int ch, int rot, uint8_t *dst);
/* From I420 src (w x h) into dst of pixel type fmt. */
int zmf_from_i420(const uint8_t *src, int w, int h, uint8_t *dst, int fmt);
void zmf_scale_i420(const uint8_t *src, int sw, int sh, uint8_t *dst, int dw, int dh);
/* Default row strides of a pixel type at width w. */
void zmf_strides(int fmt, int w, int *stride_y, int *stride_uv);

#endif
