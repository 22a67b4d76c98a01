/*
 * Stand-in for the maker's closed native engine "mtc" (see stubs/native/README.md): the call
 * settings database (MtcCallDb). Each setting is kept under its name, and a getter reads back what
 * its setter stored (0 / false / NULL before that).
 */
#include "mtc_stub.h"

#include <pthread.h>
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
