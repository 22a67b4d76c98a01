/*
 * Stand-in for the maker's closed native engine "mtc" (see stubs/native/README.md): the call
 * settings database (MtcCallDb). Each setting is kept under its name, and a getter reads back what
 * its setter stored (0 / false / NULL before that). The audio and video codec lists hold the codecs
 * named to them, enabled or not, in priority order.
 */
#include "mtc_stub.h"

#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "com_cyvabex_cloud_lemon_MtcCallDbJNI.h"

typedef struct { char *name; long long num; char *str; } setting;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static setting *settings;
static int count;

static setting *find(const char *name, int create) {
    for (int i = 0; i < count; i++)
        if (!strcmp(settings[i].name, name))
            return &settings[i];
    if (!create)
        return NULL;
    settings = realloc(settings, (count + 1) * sizeof(setting));
    settings[count].name = strdup(name);
    settings[count].num = 0;
    settings[count].str = NULL;
    return &settings[count++];
}

void calldb_set_num(const char *name, long long value) {
    pthread_mutex_lock(&lock);
    find(name, 1)->num = value;
    pthread_mutex_unlock(&lock);
}

long long calldb_num(const char *name) {
    pthread_mutex_lock(&lock);
    setting *s = find(name, 0);
    long long v = s ? s->num : 0;
    pthread_mutex_unlock(&lock);
    return v;
}

/* A number setting: Mtc_CallDbSet<name>(value) and Mtc_CallDbGet<name>(). */
#define NUM_SETTING(name, type) \
    JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCallDbJNI_Mtc_1CallDbSet##name(JNIEnv *env, jclass c, type v) { \
        calldb_set_num(#name, v); return ZOK; } \
    JNIEXPORT type JNICALL Java_com_cyvabex_cloud_lemon_MtcCallDbJNI_Mtc_1CallDbGet##name(JNIEnv *env, jclass c) { \
        return (type)calldb_num(#name); }

NUM_SETTING(StsEnable, jboolean)
NUM_SETTING(VideoMtuSize, jint)
NUM_SETTING(TtoSend, jboolean)
NUM_SETTING(TtoRecv, jboolean)

/* Settings of several values: Mtc_CallDbSet<name>(a, b[, c, d]), each kept as "<name>.<index>". */
static void set_nums(const char *name, int n, const long long *v) {
    char key[96];
    for (int i = 0; i < n; i++) {
        snprintf(key, sizeof key, "%s.%d", name, i);
        calldb_set_num(key, v[i]);
    }
}
#define PAIR_SETTING(name, type) \
    JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCallDbJNI_Mtc_1CallDbSet##name(JNIEnv *env, jclass c, type a, type b) { \
        long long v[] = {a, b}; set_nums(#name, 2, v); return ZOK; }
#define QUAD_SETTING(name, type) \
    JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCallDbJNI_Mtc_1CallDbSet##name(JNIEnv *env, jclass c, type a, type b, type d, type e) { \
        long long v[] = {a, b, d, e}; set_nums(#name, 4, v); return ZOK; }

/* The media settings of calls (JCCall's media config) and JCConfig's. */
NUM_SETTING(AnUsePresetVideoParams, jboolean)
NUM_SETTING(AecEnable, jboolean)
NUM_SETTING(AecMode, jshort)
NUM_SETTING(ArsEnable, jboolean)
NUM_SETTING(AudioRed, jboolean)
NUM_SETTING(RxAnrEnable, jboolean)
NUM_SETTING(AudioRtxEnable, jboolean)
NUM_SETTING(RxAgcEnable, jboolean)
NUM_SETTING(Ptime, jint)
NUM_SETTING(VideoArsFixBitrate, jint)
NUM_SETTING(VideoBitrate, jint)
NUM_SETTING(VideoFramerate, jint)
NUM_SETTING(AnVideoSendFramerate, jint)
NUM_SETTING(VideoArs, jboolean)
NUM_SETTING(VideoRedFec, jboolean)
NUM_SETTING(FullScreen, jboolean)
NUM_SETTING(SmallNaluEnable, jboolean)
NUM_SETTING(ResolutionControl, jboolean)
NUM_SETTING(ResolutionControlMode, jint)
NUM_SETTING(VprRecv, jboolean)
NUM_SETTING(VideoRotateAngleSend, jboolean)
NUM_SETTING(VideoRotateAngleRecv, jboolean)
PAIR_SETTING(VoiceArsParam, jint)
PAIR_SETTING(AnVideoRecvResolution, jint)
PAIR_SETTING(AnVideoSendResolution, jint)
QUAD_SETTING(AudioQos, jboolean)
QUAD_SETTING(VideoArsParm, jint)

/* Codecs: each list holds the codecs named to it in priority order, enabled or not. The supported
 * codecs are those named so far; the enabled ones count in priority order. */
typedef struct { char *name; int enabled; } codec;
typedef struct { codec *items; int count; } codec_list;
static codec_list audio_codecs, video_codecs;

static int codec_index(codec_list *list, const char *name) {
    for (int i = 0; name && i < list->count; i++)
        if (!strcmp(list->items[i].name, name))
            return i;
    return -1;
}

/* The position in the list of the enabled codec of the given priority, or the end. */
static int enabled_position(codec_list *list, int priority) {
    for (int i = 0; i < list->count; i++)
        if (list->items[i].enabled && priority-- == 0)
            return i;
    return list->count;
}

static jint codec_enable(JNIEnv *env, codec_list *list, jstring codec_name, jboolean enable) {
    char *name = mtc_dup(env, codec_name);
    if (!name || !*name) {
        free(name);
        return ZFAILED;
    }
    pthread_mutex_lock(&lock);
    int i = codec_index(list, name);
    if (i < 0) {
        list->items = realloc(list->items, (list->count + 1) * sizeof(codec));
        list->items[i = list->count++].name = name;
        name = NULL;
    }
    list->items[i].enabled = enable;
    pthread_mutex_unlock(&lock);
    free(name);
    return ZOK;
}

/* Moves a codec named before to the given priority among the enabled ones. */
static jint codec_priority(JNIEnv *env, codec_list *list, jstring codec_name, jshort priority) {
    char *name = mtc_dup(env, codec_name);
    pthread_mutex_lock(&lock);
    int i = codec_index(list, name);
    if (i >= 0 && priority >= 0) {
        codec moved = list->items[i];
        memmove(&list->items[i], &list->items[i + 1], (list->count - i - 1) * sizeof(codec));
        list->count--;
        int at = enabled_position(list, priority);
        memmove(&list->items[at + 1], &list->items[at], (list->count - at) * sizeof(codec));
        list->items[at] = moved;
        list->count++;
    }
    pthread_mutex_unlock(&lock);
    free(name);
    return i >= 0 && priority >= 0 ? ZOK : ZFAILED;
}

static jint codec_count(codec_list *list, int enabled_only) {
    pthread_mutex_lock(&lock);
    int n = 0;
    for (int i = 0; i < list->count; i++)
        n += !enabled_only || list->items[i].enabled;
    pthread_mutex_unlock(&lock);
    return n;
}

/* The enabled codec of the given priority, or with enabled_only 0 the n-th codec named. */
static jstring codec_at(JNIEnv *env, codec_list *list, int n, int enabled_only) {
    pthread_mutex_lock(&lock);
    int i = enabled_only ? enabled_position(list, n) : n;
    jstring r = mtc_jstr(env, i >= 0 && i < list->count ? list->items[i].name : NULL);
    pthread_mutex_unlock(&lock);
    return r;
}

#define CODECS(kind, list) \
    JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCallDbJNI_Mtc_1CallDbSet##kind##CodecEnable(JNIEnv *env, jclass c, jstring name, jboolean enable) { \
        return codec_enable(env, &list, name, enable); } \
    JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCallDbJNI_Mtc_1CallDbSet##kind##CodecByPriority(JNIEnv *env, jclass c, jstring name, jshort priority) { \
        return codec_priority(env, &list, name, priority); } \
    JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCallDbJNI_Mtc_1CallDbGet##kind##CodecCount(JNIEnv *env, jclass c) { \
        return codec_count(&list, 1); } \
    JNIEXPORT jstring JNICALL Java_com_cyvabex_cloud_lemon_MtcCallDbJNI_Mtc_1CallDbGet##kind##CodecByPriority(JNIEnv *env, jclass c, jshort priority) { \
        return codec_at(env, &list, priority, 1); } \
    JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCallDbJNI_Mtc_1CallDbGetSupt##kind##CodecCount(JNIEnv *env, jclass c) { \
        return codec_count(&list, 0); } \
    JNIEXPORT jstring JNICALL Java_com_cyvabex_cloud_lemon_MtcCallDbJNI_Mtc_1CallDbGetSupt##kind##Codec(JNIEnv *env, jclass c, jint n) { \
        return codec_at(env, &list, n, 0); }
CODECS(Audio, audio_codecs)
CODECS(Video, video_codecs)
