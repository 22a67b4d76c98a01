/*
 * Stand-in for the maker's closed native media library "zmf": the audio side. It takes the frames
 * of the audio inputs the Java side started and fills the frames its outputs ask for; the first
 * frame of an input or output tells Zmf that it has started. The stand-in carries no call, so
 * what the outputs get to play is silence.
 */
#include "zmf_stub.h"
#include "com_cyvabex_cloud_zmf_Zmf.h"

#include <pthread.h>
#include <stdlib.h>
#include <string.h>

typedef struct device {
    char *id;
    int output;
    struct device *next;
} device;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static device *g_started;

typedef struct {
    char *id;
    int output, rate, channels;
} started_job;

static void did_start(JNIEnv *env, void *arg) {
    started_job *j = arg;
    if (zmf_initialized())
        zmf_call(env, j->output ? "audioOutputDidStart" : "audioInputDidStart", "(Ljava/lang/String;II)V",
                 (*env)->NewStringUTF(env, j->id), j->rate, j->channels);
    free(j->id);
    free(j);
}

/* Marks the device started; its first frame queues the DidStart event. */
static void started(JNIEnv *env, jstring jid, int output, int rate, int channels) {
    char *id = zmf_dup(env, jid);
    if (!id)
        return;
    pthread_mutex_lock(&g_lock);
    device *d = g_started;
    while (d && !(d->output == output && strcmp(d->id, id) == 0))
        d = d->next;
    if (!d) {
        d = calloc(1, sizeof(device));
        d->id = strdup(id);
        d->output = output;
        d->next = g_started;
        g_started = d;
        started_job *j = calloc(1, sizeof(started_job));
        j->id = strdup(id);
        j->output = output;
        j->rate = rate;
        j->channels = channels;
        zmf_post(did_start, j);
    }
    pthread_mutex_unlock(&g_lock);
    free(id);
}

static void stopped(JNIEnv *env, jstring jid, int output) {
    char *id = zmf_dup(env, jid);
    if (!id)
        return;
    pthread_mutex_lock(&g_lock);
    for (device **p = &g_started; *p; p = &(*p)->next) {
        if ((*p)->output == output && strcmp((*p)->id, id) == 0) {
            device *d = *p;
            *p = d->next;
            free(d->id);
            free(d);
            break;
        }
    }
    pthread_mutex_unlock(&g_lock);
    free(id);
}

void zmf_audio_reset(void) {
    pthread_mutex_lock(&g_lock);
    while (g_started) {
        device *d = g_started;
        g_started = d->next;
        free(d->id);
        free(d);
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_cyvabex_cloud_zmf_Zmf_onAudioInput(JNIEnv *env, jclass cls, jstring inputId,
                                                                   jint sampleRateHz, jint channels, jobject buffer,
                                                                   jint a, jint b, jint c) {
    (void)cls; (void)buffer; (void)a; (void)b; (void)c;
    if (zmf_initialized())
        started(env, inputId, 0, sampleRateHz, channels);
}

JNIEXPORT void JNICALL Java_com_cyvabex_cloud_zmf_Zmf_onAudioOutput(JNIEnv *env, jclass cls, jstring outputId,
                                                                    jint sampleRateHz, jint channels, jobject buffer) {
    (void)cls;
    void *p = buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
    if (p)
        memset(p, 0, (size_t)(*env)->GetDirectBufferCapacity(env, buffer));
    if (zmf_initialized())
        started(env, outputId, 1, sampleRateHz, channels);
}

JNIEXPORT void JNICALL Java_com_cyvabex_cloud_zmf_Zmf_onAudioInputDidStop(JNIEnv *env, jclass cls, jstring inputId) {
    (void)cls;
    stopped(env, inputId, 0);
}

JNIEXPORT void JNICALL Java_com_cyvabex_cloud_zmf_Zmf_onAudioOutputDidStop(JNIEnv *env, jclass cls, jstring outputId) {
    (void)cls;
    stopped(env, outputId, 1);
}
