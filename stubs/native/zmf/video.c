/*
 * Stand-in for the maker's closed native media library "zmf": the video side. It keeps the latest
 * frame of each source the Java side hands it (camera and screen captures through onVideoCapture,
 * frames to show through onVideoRender), tells Zmf when a capture has started, passes each frame
 * on to the registered capture and render callbacks (the render views pick their render id), reports
 * the first frame that each render callback takes as that render's start (VideoRenderDidStart without
 * a window, as for a render the library draws itself), and writes snapshots of a source's latest
 * frame. Conversions are in pixel.c. The camera drivers of the library (CamDrv, UVCCamera) are not
 * stood in for: the stand-in opens no camera of its own.
 */
#include "zmf_stub.h"
#include "com_cyvabex_cloud_zmf_Zmf.h"
#include "com_cyvabex_cloud_zmf_CamDrv.h"
#include "com_cyvabex_cloud_zmf_UVCCamera.h"

#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

enum { SOURCE_PEER = 0, SOURCE_CAPTURE = 1 };

/* ZmfVideo.RenderCallback.onFrame as the render views take it: (render id, source type, angle,
 * mirror, width, height, I420 data or null when the source has ended, time stamp in ms). */
#define RENDER_ON_FRAME "(Ljava/lang/String;IIIIILjava/nio/ByteBuffer;I)Z"

typedef struct source {
    char *id;
    int type;          /* SOURCE_CAPTURE or SOURCE_PEER */
    int started;       /* capture: VideoCaptureDidStart sent */
    int pending;       /* a delivery of the latest frame is queued */
    int w, h, angle, mirror;
    int enhance;       /* capture effects set through onCaptureEnhance */
    uint8_t *frame;    /* latest I420 frame, w x h */
    struct source *next;
} source;

typedef struct callback {
    int id;
    int capture;       /* ZmfVideo.CaptureCallback, else RenderCallback */
    int shown;         /* render: it took a frame, VideoRenderDidStart sent */
    jobject ref;
    struct callback *next;
} callback;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static source *g_sources;
static callback *g_callbacks;
static int g_next_callback;

static source *find_source(const char *id, int create) {
    source *s = g_sources;
    while (s && strcmp(s->id, id) != 0)
        s = s->next;
    if (!s && create) {
        s = calloc(1, sizeof(source));
        s->id = strdup(id);
        s->next = g_sources;
        g_sources = s;
    }
    return s;
}

static void free_source(source *s) {
    free(s->id);
    free(s->frame);
    free(s);
}

static void drop_source(const char *id) {
    for (source **p = &g_sources; *p; p = &(*p)->next) {
        if (strcmp((*p)->id, id) == 0) {
            source *s = *p;
            *p = s->next;
            free_source(s);
            return;
        }
    }
}

void zmf_video_reset(JNIEnv *env) {
    pthread_mutex_lock(&g_lock);
    while (g_sources) {
        source *s = g_sources;
        g_sources = s->next;
        free_source(s);
    }
    callback *c = g_callbacks;
    g_callbacks = NULL;
    pthread_mutex_unlock(&g_lock);
    while (c) {
        callback *next = c->next;
        (*env)->DeleteGlobalRef(env, c->ref);
        free(c);
        c = next;
    }
}

/* Local references to the callbacks of one kind, NULL-terminated, and their ids in *ids if ids is
 * not NULL; free the arrays. */
static jobject *callbacks_of(JNIEnv *env, int capture, int **ids) {
    pthread_mutex_lock(&g_lock);
    int n = 0;
    for (callback *c = g_callbacks; c; c = c->next)
        n++;
    jobject *r = calloc(n + 1, sizeof(jobject));
    if (ids)
        *ids = calloc(n + 1, sizeof(int));
    n = 0;
    for (callback *c = g_callbacks; c; c = c->next) {
        if (c->capture == capture) {
            if (ids)
                (*ids)[n] = c->id;
            r[n++] = (*env)->NewLocalRef(env, c->ref);
        }
    }
    pthread_mutex_unlock(&g_lock);
    return r;
}

/* ---- jobs on the library's thread ---- */

typedef struct {
    char *id;
    int w, h, angle;
} started_job;

/* The capture's first frame: VideoCaptureDidStart with the face the capture module reports. */
static void capture_did_start(JNIEnv *env, void *arg) {
    started_job *j = arg;
    jstring id = (*env)->NewStringUTF(env, j->id);
    int face = 0;
    jintArray orient = zmf_call(env, "videoCaptureGetOrient", "(Ljava/lang/String;)[I", id);
    if (orient && (*env)->GetArrayLength(env, orient) > 0)
        (*env)->GetIntArrayRegion(env, orient, 0, 1, &face);
    if (zmf_initialized())
        zmf_call(env, "videoCaptureDidStart", "(Ljava/lang/String;IIII)V", id, face, j->w, j->h, j->angle);
    free(j->id);
    free(j);
}

/* Whether the render callback of this id takes its first frame now (marks it shown). */
static int first_shown(int id) {
    int first = 0;
    pthread_mutex_lock(&g_lock);
    for (callback *c = g_callbacks; c; c = c->next) {
        if (c->id == id && !c->capture) {
            first = !c->shown;
            c->shown = 1;
        }
    }
    pthread_mutex_unlock(&g_lock);
    return first;
}

/* Hands the source's latest frame to the callbacks: capture callbacks for captures, and every render
 * callback, which takes it when it shows that id. */
static void deliver_frame(JNIEnv *env, void *arg) {
    char *id = arg;
    pthread_mutex_lock(&g_lock);
    source *s = zmf_initialized() ? find_source(id, 0) : NULL;
    uint8_t *frame = NULL;
    int w = 0, h = 0, type = 0, angle = 0, mirror = 0;
    if (s) {
        s->pending = 0;
        if (s->frame) {
            w = s->w;
            h = s->h;
            type = s->type;
            angle = s->angle;
            mirror = s->mirror;
            frame = malloc((size_t)zmf_frame_size(PX_I420, w, h));
            memcpy(frame, s->frame, (size_t)zmf_frame_size(PX_I420, w, h));
        }
    }
    pthread_mutex_unlock(&g_lock);
    if (frame) {
        jstring jid = (*env)->NewStringUTF(env, id);
        jobject buf = (*env)->NewDirectByteBuffer(env, frame, zmf_frame_size(PX_I420, w, h));
        jobject *cbs;
        if (type == SOURCE_CAPTURE) {
            jintArray strides = (*env)->NewIntArray(env, 3);
            jint st[3] = { w, (w + 1) / 2, (w + 1) / 2 };
            (*env)->SetIntArrayRegion(env, strides, 0, 3, st);
            cbs = callbacks_of(env, 1, NULL);
            for (jobject *c = cbs; *c; c++) {
                jclass k = (*env)->GetObjectClass(env, *c);
                jmethodID m = (*env)->GetMethodID(env, k, "onFrame", "(Ljava/lang/String;III[ILjava/nio/ByteBuffer;)Z");
                if (m)
                    (*env)->CallBooleanMethod(env, *c, m, jid, w, h, PX_I420, strides, buf);
                zmf_clear_exception(env);
                (*env)->DeleteLocalRef(env, k);
                (*env)->DeleteLocalRef(env, *c);
            }
            free(cbs);
        }
        int *ids;
        cbs = callbacks_of(env, 0, &ids);
        jint ts = (jint)(zmf_now_ms() & 0x7fffffff);
        int starts = 0;
        for (int i = 0; cbs[i]; i++) {
            jclass k = (*env)->GetObjectClass(env, cbs[i]);
            jmethodID m = (*env)->GetMethodID(env, k, "onFrame", RENDER_ON_FRAME);
            jboolean took = m && (*env)->CallBooleanMethod(env, cbs[i], m, jid, type, angle, mirror, w, h, buf, ts);
            zmf_clear_exception(env);
            if (took && first_shown(ids[i]))
                starts++;
            (*env)->DeleteLocalRef(env, k);
            (*env)->DeleteLocalRef(env, cbs[i]);
        }
        /* after every render has had the frame: the start of each render that took its first one,
         * with the size as shown, turned upright */
        int turned = angle == 90 || angle == 270;
        for (; starts > 0 && zmf_initialized(); starts--)
            zmf_call(env, "videoRenderDidStart", "(Ljava/lang/String;III)V", jid, type, turned ? h : w, turned ? w : h);
        free(cbs);
        free(ids);
        free(frame);
    }
    free(id);
}

/* A capture stopped: the render callbacks get an empty frame of it, which has its views ask for
 * its removal. */
static void source_gone(JNIEnv *env, void *arg) {
    char *id = arg;
    jstring jid = (*env)->NewStringUTF(env, id);
    jobject *cbs = callbacks_of(env, 0, NULL);
    for (jobject *c = cbs; *c && zmf_initialized(); c++) {
        jclass k = (*env)->GetObjectClass(env, *c);
        jmethodID m = (*env)->GetMethodID(env, k, "onFrame", RENDER_ON_FRAME);
        if (m)
            (*env)->CallBooleanMethod(env, *c, m, jid, SOURCE_CAPTURE, 0, 0, 0, 0, NULL, 0);
        zmf_clear_exception(env);
        (*env)->DeleteLocalRef(env, k);
    }
    free(cbs);
    free(id);
}

/* Keeps frame (I420, w x h) as the source's latest and queues its delivery; a capture's first
 * frame also queues VideoCaptureDidStart. Called with g_lock held. */
static void keep_frame(source *s, int type, const uint8_t *frame, int w, int h, int angle, int mirror) {
    long size = zmf_frame_size(PX_I420, w, h);
    if (!s->frame || s->w != w || s->h != h) {
        free(s->frame);
        s->frame = malloc((size_t)size);
    }
    memcpy(s->frame, frame, (size_t)size);
    s->type = type;
    s->w = w;
    s->h = h;
    s->angle = angle;
    s->mirror = mirror;
    if (type == SOURCE_CAPTURE && !s->started) {
        started_job *j = calloc(1, sizeof(started_job));
        j->id = strdup(s->id);
        j->w = w;
        j->h = h;
        j->angle = angle;
        s->started = 1;
        zmf_post(capture_did_start, j);
    }
    if (!s->pending) {
        s->pending = 1;
        zmf_post(deliver_frame, strdup(s->id));
    }
}

/* ---- natives ---- */

static uint8_t *direct(JNIEnv *env, jobject buffer, long need) {
    if (!buffer)
        return NULL;
    uint8_t *p = (*env)->GetDirectBufferAddress(env, buffer);
    return p && (*env)->GetDirectBufferCapacity(env, buffer) >= need ? p : NULL;
}

/* A captured frame, as the SDK hands it: the capture id, its mirror, the angle that turns it upright
 * (given twice), its size {width, height}, I420 data, and for coded frames their codec name and
 * info (not decoded here: they only start the capture). */
JNIEXPORT void JNICALL Java_com_cyvabex_cloud_zmf_Zmf_onVideoCapture(JNIEnv *env, jclass cls, jstring captureId,
                                                                     jint mirror, jint angle, jint angle2,
                                                                     jintArray dim, jobject buffer, jstring type,
                                                                     jintArray info) {
    (void)cls; (void)angle2; (void)info;
    if (!zmf_initialized() || !captureId || !dim || (*env)->GetArrayLength(env, dim) < 2)
        return;
    jint wh[2];
    (*env)->GetIntArrayRegion(env, dim, 0, 2, wh);
    char *id = zmf_dup(env, captureId);
    pthread_mutex_lock(&g_lock);
    source *s = find_source(id, 1);
    uint8_t *frame = direct(env, buffer, zmf_frame_size(PX_I420, wh[0], wh[1]));
    if (type) {
        s->type = SOURCE_CAPTURE;
    } else if (frame) {
        keep_frame(s, SOURCE_CAPTURE, frame, wh[0], wh[1], ((angle % 360) + 360) % 360, mirror);
    }
    if (type && !s->started) {
        started_job *j = calloc(1, sizeof(started_job));
        j->id = strdup(id);
        j->w = wh[0];
        j->h = wh[1];
        j->angle = ((angle % 360) + 360) % 360;
        s->started = 1;
        zmf_post(capture_did_start, j);
    }
    pthread_mutex_unlock(&g_lock);
    free(id);
}

JNIEXPORT void JNICALL Java_com_cyvabex_cloud_zmf_Zmf_onVideoCaptureDidStop(JNIEnv *env, jclass cls, jstring captureId) {
    (void)cls;
    char *id = zmf_dup(env, captureId);
    if (!id)
        return;
    pthread_mutex_lock(&g_lock);
    drop_source(id);
    pthread_mutex_unlock(&g_lock);
    if (zmf_initialized())
        zmf_post(source_gone, id);
    else
        free(id);
}

/* A frame to show under a render id, of pixel type fmt with the given row strides. */
JNIEXPORT void JNICALL Java_com_cyvabex_cloud_zmf_Zmf_onVideoRender(JNIEnv *env, jclass cls, jstring renderId,
                                                                    jint width, jint height, jint fmt,
                                                                    jint strideY, jint strideUV, jobject buffer) {
    (void)cls;
    int dsy, dsuv;
    zmf_strides(fmt, width, &dsy, &dsuv);
    if (!zmf_initialized() || !renderId || !dsy || strideY < dsy)
        return;
    if (strideUV <= 0)
        strideUV = dsuv;
    long need = (long)strideY * height;
    if (fmt == PX_I420 || fmt == PX_IYUV || fmt == PX_YV12)
        need += 2L * strideUV * ((height + 1) / 2);
    else if (fmt == PX_NV12 || fmt == PX_NV21)
        need += (long)strideUV * ((height + 1) / 2);
    uint8_t *src = direct(env, buffer, need);
    if (!src)
        return;
    uint8_t *frame = malloc((size_t)zmf_frame_size(PX_I420, width, height));
    if (zmf_to_i420(src, fmt, width, height, strideY, strideUV, 0, 0, width, height, 0, frame) == 0) {
        char *id = zmf_dup(env, renderId);
        pthread_mutex_lock(&g_lock);
        keep_frame(find_source(id, 1), SOURCE_PEER, frame, width, height, 0, 0);
        pthread_mutex_unlock(&g_lock);
        free(id);
    }
    free(frame);
}

static jint add_callback(JNIEnv *env, jobject cb, int capture) {
    if (!cb)
        return -1;
    callback *c = calloc(1, sizeof(callback));
    c->ref = (*env)->NewGlobalRef(env, cb);
    c->capture = capture;
    pthread_mutex_lock(&g_lock);
    c->id = ++g_next_callback;
    c->next = g_callbacks;
    g_callbacks = c;
    pthread_mutex_unlock(&g_lock);
    return c->id;
}

static jint remove_callback(JNIEnv *env, jint id, int capture) {
    callback *found = NULL;
    pthread_mutex_lock(&g_lock);
    for (callback **p = &g_callbacks; *p; p = &(*p)->next) {
        if ((*p)->id == id && (*p)->capture == capture) {
            found = *p;
            *p = found->next;
            break;
        }
    }
    pthread_mutex_unlock(&g_lock);
    if (!found)
        return -1;
    (*env)->DeleteGlobalRef(env, found->ref);
    free(found);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_zmf_Zmf_videoCaptureAddCallback(JNIEnv *env, jclass cls, jobject cb) {
    (void)cls;
    return add_callback(env, cb, 1);
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_zmf_Zmf_videoCaptureRemoveCallback(JNIEnv *env, jclass cls, jint id) {
    (void)cls;
    return remove_callback(env, id, 1);
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_zmf_Zmf_videoRenderAddCallback(JNIEnv *env, jclass cls, jobject cb) {
    (void)cls;
    return add_callback(env, cb, 0);
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_zmf_Zmf_videoRenderRemoveCallback(JNIEnv *env, jclass cls, jint id) {
    (void)cls;
    return remove_callback(env, id, 0);
}

/* The capture effects of a capture; the stand-in keeps them but does not process frames. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_zmf_Zmf_onCaptureEnhance(JNIEnv *env, jclass cls, jint enhance,
                                                                       jstring captureId) {
    (void)cls;
    char *id = zmf_dup(env, captureId);
    if (!id)
        return -1;
    pthread_mutex_lock(&g_lock);
    find_source(id, 1)->enhance = enhance;
    pthread_mutex_unlock(&g_lock);
    free(id);
    return 0;
}

typedef struct {
    char *file, *id;
    int w, h, dw, dh;
    uint8_t *frame;
} snapshot_job;

static void put_le(uint8_t *p, uint32_t v, int n) {
    for (int i = 0; i < n; i++)
        p[i] = (uint8_t)(v >> (8 * i));
}

/* Writes the frame, scaled, as a 24-bit BMP; then VideoSnapshotCompleted, or VideoErrorOccurred
 * naming the source as the SDK reads it (between the first space and the last colon). */
static void write_snapshot(JNIEnv *env, void *arg) {
    snapshot_job *j = arg;
    uint8_t *scaled = malloc((size_t)zmf_frame_size(PX_I420, j->dw, j->dh));
    uint8_t *bgr = malloc((size_t)zmf_frame_size(PX_RGB24, j->dw, j->dh));
    zmf_scale_i420(j->frame, j->w, j->h, scaled, j->dw, j->dh);
    zmf_from_i420(scaled, j->dw, j->dh, bgr, PX_RGB24);
    int row = (j->dw * 3 + 3) & ~3;
    uint8_t head[54] = { 'B', 'M' };
    put_le(head + 2, 54 + row * j->dh, 4);
    put_le(head + 10, 54, 4);
    put_le(head + 14, 40, 4);
    put_le(head + 18, j->dw, 4);
    put_le(head + 22, j->dh, 4);
    put_le(head + 26, 1, 2);
    put_le(head + 28, 24, 2);
    put_le(head + 34, row * j->dh, 4);
    FILE *f = fopen(j->file, "wb");
    int ok = f && fwrite(head, 1, 54, f) == 54;
    uint8_t pad[3] = { 0, 0, 0 };
    for (int y = j->dh - 1; ok && y >= 0; y--)
        ok = fwrite(bgr + (long)y * j->dw * 3, 1, j->dw * 3, f) == (size_t)(j->dw * 3)
             && fwrite(pad, 1, row - j->dw * 3, f) == (size_t)(row - j->dw * 3);
    if (f && fclose(f) != 0)
        ok = 0;
    if (zmf_initialized()) {
        jstring file = (*env)->NewStringUTF(env, j->file);
        if (ok) {
            zmf_call(env, "snapshotCompleted", "(Ljava/lang/String;II)V", file, j->dw, j->dh);
        } else {
            char msg[512];
            snprintf(msg, sizeof msg, "snapshot %s:cannot write the file", j->id);
            zmf_call(env, "videoErrorOccurred", "(Ljava/lang/String;)V", (*env)->NewStringUTF(env, msg));
        }
    }
    free(scaled);
    free(bgr);
    free(j->frame);
    free(j->file);
    free(j->id);
    free(j);
}

/* A snapshot of the latest frame of a source, width x height (0: the frame's own size). */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_zmf_Zmf_videoSnapshot(JNIEnv *env, jclass cls, jstring captureId,
                                                                    jint width, jint height, jstring fullFilename) {
    (void)cls;
    if (!zmf_initialized() || !captureId || !fullFilename)
        return -1;
    char *id = zmf_dup(env, captureId);
    snapshot_job *j = NULL;
    pthread_mutex_lock(&g_lock);
    source *s = find_source(id, 0);
    if (s && s->frame) {
        j = calloc(1, sizeof(snapshot_job));
        j->w = s->w;
        j->h = s->h;
        j->dw = width > 0 ? width : s->w;
        j->dh = height > 0 ? height : s->h;
        j->frame = malloc((size_t)zmf_frame_size(PX_I420, s->w, s->h));
        memcpy(j->frame, s->frame, (size_t)zmf_frame_size(PX_I420, s->w, s->h));
    }
    pthread_mutex_unlock(&g_lock);
    if (!j) {
        free(id);
        return -1;
    }
    j->id = id;
    j->file = zmf_dup(env, fullFilename);
    zmf_post(write_snapshot, j);
    return 0;
}

/* As the Java callers use it: (destination, pixel type, I420 source, width, height). */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_zmf_Zmf_convertFromI420(JNIEnv *env, jclass cls, jobject dst, jint fmt,
                                                                      jobject src, jint width, jint height) {
    (void)cls;
    long need = zmf_frame_size(fmt, width, height);
    uint8_t *d = need ? direct(env, dst, need) : NULL;
    uint8_t *s = direct(env, src, zmf_frame_size(PX_I420, width, height));
    return d && s ? zmf_from_i420(s, width, height, d, fmt) : -1;
}

/* As the Java callers use it: (I420 destination, pixel type, source, width, height, rotation, crop x,
 * crop y, {crop width, crop height} -> {width, height} of the result), width and height being the
 * source's rows and row count. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_zmf_Zmf_convertToI420(JNIEnv *env, jclass cls, jobject dst, jint fmt,
                                                                    jobject src, jint width, jint height,
                                                                    jint rotation, jint cropX, jint cropY,
                                                                    jintArray wh) {
    (void)cls;
    int sy, suv;
    zmf_strides(fmt, width, &sy, &suv);
    jint crop[2] = { width - cropX, height - cropY };
    if (wh && (*env)->GetArrayLength(env, wh) >= 2)
        (*env)->GetIntArrayRegion(env, wh, 0, 2, crop);
    if (!sy || crop[0] <= 0 || crop[1] <= 0)
        return -1;
    long need = zmf_frame_size(fmt, width, height);
    if (fmt == PX_RGB24 || fmt == PX_ABGR || fmt == PX_ARGB || fmt == PX_BGRA || fmt == PX_RGB565
        || fmt == PX_YUY2 || fmt == PX_UYVY) /* packed rows: the last one may end at the crop */
        need = (long)sy * (cropY + crop[1] - 1) + (long)(cropX + crop[0]) * (sy / width);
    uint8_t *s = direct(env, src, need);
    uint8_t *d = direct(env, dst, zmf_frame_size(PX_I420, crop[0], crop[1]));
    if (!s || !d || zmf_to_i420(s, fmt, width, height, sy, suv, cropX, cropY, crop[0], crop[1], rotation, d) != 0)
        return -1;
    if (wh && (*env)->GetArrayLength(env, wh) >= 2) {
        int turned = ((rotation % 360) + 360) % 360 % 180 == 90;
        jint out[2] = { turned ? crop[1] : crop[0], turned ? crop[0] : crop[1] };
        (*env)->SetIntArrayRegion(env, wh, 0, 2, out);
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_zmf_Zmf_scaleI420(JNIEnv *env, jclass cls, jobject src, jint srcWidth,
                                                                jint srcHeight, jobject dst, jint dstWidth,
                                                                jint dstHeight) {
    (void)cls;
    uint8_t *s = direct(env, src, zmf_frame_size(PX_I420, srcWidth, srcHeight));
    uint8_t *d = direct(env, dst, zmf_frame_size(PX_I420, dstWidth, dstHeight));
    if (!s || !d)
        return -1;
    zmf_scale_i420(s, srcWidth, srcHeight, d, dstWidth, dstHeight);
    return 0;
}

/* The library's own camera drivers: the stand-in opens no camera, so there is nothing to stop. */
JNIEXPORT void JNICALL Java_com_cyvabex_cloud_zmf_CamDrv_camdrvTerm(JNIEnv *env, jclass cls) {
    (void)env; (void)cls;
}

JNIEXPORT void JNICALL Java_com_cyvabex_cloud_zmf_UVCCamera_uvcCamTerm(JNIEnv *env, jclass cls) {
    (void)env; (void)cls;
}
