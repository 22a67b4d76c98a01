/*
 * Stand-in for the maker's closed native media library "zmf": its start and stop, log, the
 * library's thread that delivers events to Java, and the registry of codecs that run through Java
 * (see zmf_stub.h).
 */
#include "zmf_stub.h"
#include "com_cyvabex_cloud_zmf_Zmf.h"

#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>

static JavaVM *g_vm;
static jclass g_zmf;          /* com.cyvabex.cloud.zmf.Zmf, as the caller of zmfInitialize sees it */
static volatile int g_initialized;

typedef struct job {
    zmf_job run;
    void *arg;
    struct job *next;
} job;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t g_cond = PTHREAD_COND_INITIALIZER;
static job *g_head, *g_tail;
static int g_thread_started;

typedef struct codec {
    char *name;
    struct codec *next;
} codec;
static codec *g_codecs;

long long zmf_now_ms(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (long long)tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

int zmf_initialized(void) {
    return g_initialized;
}

void zmf_clear_exception(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

char *zmf_dup(JNIEnv *env, jstring s) {
    if (!s)
        return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c ? c : "");
    if (c)
        (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static void *library_thread(void *unused) {
    JNIEnv *env;
    (void)unused;
    (*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, NULL);
    pthread_mutex_lock(&g_lock);
    for (;;) {
        while (!g_head)
            pthread_cond_wait(&g_cond, &g_lock);
        job *j = g_head;
        g_head = j->next;
        if (!g_head)
            g_tail = NULL;
        pthread_mutex_unlock(&g_lock);
        (*env)->PushLocalFrame(env, 32);
        j->run(env, j->arg);
        zmf_clear_exception(env);
        (*env)->PopLocalFrame(env, NULL);
        free(j);
        pthread_mutex_lock(&g_lock);
    }
    return NULL;
}

void zmf_post(zmf_job run, void *arg) {
    job *j = calloc(1, sizeof(job));
    j->run = run;
    j->arg = arg;
    pthread_mutex_lock(&g_lock);
    if (g_tail)
        g_tail->next = j;
    else
        g_head = j;
    g_tail = j;
    if (!g_thread_started) {
        pthread_t t;
        g_thread_started = 1;
        pthread_create(&t, NULL, library_thread, NULL);
        pthread_detach(t);
    }
    pthread_cond_signal(&g_cond);
    pthread_mutex_unlock(&g_lock);
}

jobject zmf_call(JNIEnv *env, const char *name, const char *sig, ...) {
    jobject r = NULL;
    jmethodID mid = (*env)->GetStaticMethodID(env, g_zmf, name, sig);
    if (mid) {
        va_list ap;
        va_start(ap, sig);
        if (sig[strlen(sig) - 1] == 'V')
            (*env)->CallStaticVoidMethodV(env, g_zmf, mid, ap);
        else
            r = (*env)->CallStaticObjectMethodV(env, g_zmf, mid, ap);
        va_end(ap);
    }
    zmf_clear_exception(env);
    return r;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void)reserved;
    g_vm = vm;
    return JNI_VERSION_1_6;
}

/* Warnings and errors go to the process's error output; debug and info are dropped. */
JNIEXPORT void JNICALL Java_com_cyvabex_cloud_zmf_Zmf_zmfLog(JNIEnv *env, jclass cls, jint sev, jstring message) {
    (void)cls;
    if (sev < 2)
        return;
    char *m = zmf_dup(env, message);
    fprintf(stderr, "zmf %s: %s\n", sev >= 3 ? "E" : "W", m ? m : "");
    free(m);
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_zmf_Zmf_zmfInitialize(JNIEnv *env, jclass cls, jstring packageName,
                                                                    jstring libPath, jint androidApi) {
    (void)packageName;
    (void)libPath;
    (void)androidApi;
    if (!g_zmf)
        g_zmf = (*env)->NewGlobalRef(env, cls);
    g_initialized = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_zmf_Zmf_zmfTerminate(JNIEnv *env, jclass cls) {
    (void)cls;
    g_initialized = 0;
    zmf_video_reset(env);
    zmf_audio_reset();
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_cyvabex_cloud_zmf_Zmf_getVersion(JNIEnv *env, jclass cls) {
    (void)cls;
    return (*env)->NewStringUTF(env, "stand-in");
}

/* The stand-in has none of the library's optional parts (a native renderer and the like). */
JNIEXPORT jstring JNICALL Java_com_cyvabex_cloud_zmf_Zmf_zmfTraits(JNIEnv *env, jclass cls) {
    (void)cls;
    return (*env)->NewStringUTF(env, "");
}

static codec **find_codec(const char *name) {
    codec **p = &g_codecs;
    while (*p && strcmp((*p)->name, name) != 0)
        p = &(*p)->next;
    return p;
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_zmf_Zmf_codecRegister(JNIEnv *env, jclass cls, jstring name) {
    (void)cls;
    char *n = zmf_dup(env, name);
    if (!n)
        return -1;
    pthread_mutex_lock(&g_lock);
    codec **p = find_codec(n);
    if (!*p) {
        *p = calloc(1, sizeof(codec));
        (*p)->name = n;
        n = NULL;
    }
    pthread_mutex_unlock(&g_lock);
    free(n);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_zmf_Zmf_codecDeRegister(JNIEnv *env, jclass cls, jstring name) {
    (void)cls;
    char *n = zmf_dup(env, name);
    if (!n)
        return -1;
    pthread_mutex_lock(&g_lock);
    codec **p = find_codec(n);
    codec *c = *p;
    if (c)
        *p = c->next;
    pthread_mutex_unlock(&g_lock);
    free(n);
    if (!c)
        return -1;
    free(c->name);
    free(c);
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_cyvabex_cloud_zmf_Zmf_codecHasClass(JNIEnv *env, jclass cls, jstring name) {
    (void)cls;
    char *n = zmf_dup(env, name);
    if (!n)
        return JNI_FALSE;
    pthread_mutex_lock(&g_lock);
    int found = *find_codec(n) != NULL;
    pthread_mutex_unlock(&g_lock);
    free(n);
    return found ? JNI_TRUE : JNI_FALSE;
}

/* The configuration the library gives a codec (Zmf.codecNew, codecReset) stands here as the
 * address of text lines "key=value" (e.g. "video.width=640"), as the library's caller wrote it.
 * Returns a malloc'ed copy of the value, or NULL. */
static char *config_value(jlong config, JNIEnv *env, jstring name) {
    const char *text = (const char *)(intptr_t)config;
    if (!text || !name)
        return NULL;
    char *key = zmf_dup(env, name);
    size_t klen = strlen(key);
    char *value = NULL;
    for (const char *line = text; *line; ) {
        const char *end = strchr(line, '\n');
        size_t len = end ? (size_t)(end - line) : strlen(line);
        if (len > klen && strncmp(line, key, klen) == 0 && line[klen] == '=') {
            value = strndup(line + klen + 1, len - klen - 1);
            break;
        }
        line += len + (end ? 1 : 0);
    }
    free(key);
    return value;
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_zmf_Zmf_codecParametersGetInt(JNIEnv *env, jclass cls, jlong config,
                                                                            jstring name) {
    (void)cls;
    char *v = config_value(config, env, name);
    int r = v ? atoi(v) : 0;
    free(v);
    return r;
}

JNIEXPORT jstring JNICALL Java_com_cyvabex_cloud_zmf_Zmf_codecParametersGetString(JNIEnv *env, jclass cls,
                                                                                  jlong config, jstring name) {
    (void)cls;
    char *v = config_value(config, env, name);
    jstring r = v ? (*env)->NewStringUTF(env, v) : NULL;
    free(v);
    return r;
}

/* A codec's output unit. The stand-in carries no media streams that would take it on. */
JNIEXPORT void JNICALL Java_com_cyvabex_cloud_zmf_Zmf_codecDoCallback(JNIEnv *env, jclass cls, jlong codecHandle,
                                                                      jlong userData, jobject buffer, jint size,
                                                                      jlong pts, jboolean keyframe) {
    (void)env; (void)cls; (void)codecHandle; (void)userData; (void)buffer; (void)size; (void)pts; (void)keyframe;
}
