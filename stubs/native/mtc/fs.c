/*
 * Stand-in for the maker's closed native engine "mtc" (see stubs/native/README.md): file transfers
 * (MtcFs2) and the file server behind them, held in this process. The server keeps each uploaded
 * file in a folder of its own under java.io.tmpdir (removed when the process ends) until it
 * expires, and serves downloads from there. A transfer runs on a thread of its own, 64 KiB every
 * 10 ms, reporting its progress, its end or its failure through the MtcFs2 notifications (names in
 * MtcFs2Constants, keys in MtcFsConstants); a cancelled transfer stops and leaves no file behind.
 */
#include "mtc_stub.h"

#include <limits.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#include "com_cyvabex_cloud_lemon_MtcFs2JNI.h"

#define ZINVALIDID ((jint)0xFFFFFFFE)
#define REASON_DESTROY 2002 /* EN_MTC_FS2_REASON_DESTROY: the file is gone (expired) */
#define REASON_OTHER 2004   /* EN_MTC_FS2_REASON_OTHER */
#define CHUNK (64 * 1024)
#define URI_PREFIX "fs2://stand-in/"

typedef struct stored {
    char *uri, *path;
    long long expires;
    struct stored *next;
} stored;

typedef struct transfer {
    int id, cookie, upload, cancelled;
    int reason;              /* the failure's reason code */
    char *from, *to, *key;   /* key: the local path of an upload, the uri of a download */
    long long expires;
    struct transfer *next;
} transfer;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *folder;
static stored *files;
static transfer *transfers;
static int next_id;

static void remove_folder(void) {
    for (stored *f = files; f; f = f->next)
        unlink(f->path);
    if (folder)
        rmdir(folder);
}

/* The server's folder, made on first use under the JVM's java.io.tmpdir. */
static const char *server_folder(JNIEnv *env) {
    if (folder)
        return folder;
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = sys ? (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;") : NULL;
    jstring key = (*env)->NewStringUTF(env, "java.io.tmpdir");
    jstring dir = get ? (jstring)(*env)->CallStaticObjectMethod(env, sys, get, key) : NULL;
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
    char *tmp = mtc_dup(env, dir), path[PATH_MAX];
    if (tmp) {
        snprintf(path, sizeof path, "%s/mtc-fs2-XXXXXX", tmp);
        if (mkdtemp(path)) {
            folder = strdup(path);
            atexit(remove_folder);
        }
    }
    free(tmp);
    return folder;
}

static stored *find_file(const char *uri) {
    for (stored *f = files; f; f = f->next)
        if (!strcmp(f->uri, uri))
            return f;
    return NULL;
}

static void notify_reason(const char *name, int cookie, int code) {
    char info[64];
    snprintf(info, sizeof info, "{\"ReasonCode\":%d}", code);
    mtc_notify(name, cookie, info);
}

static void free_transfer(transfer *t) {
    free(t->from);
    free(t->to);
    free(t->key);
    free(t);
}

static void *run(void *arg) {
    transfer *t = arg;
    const char *progress = t->upload ? "MtcFs2UploadProgressNotification" : "MtcFs2DownloadProgressNotification";
    const char *failed = t->upload ? "MtcFs2UploadDidFailNotification" : "MtcFs2DownloadDidFailNotification";
    FILE *in = t->from ? fopen(t->from, "rb") : NULL, *out = NULL;
    int ok = 0;
    long long size = 0, done = 0;
    char *buf = malloc(CHUNK);
    if (in && (out = fopen(t->to, "wb"))) {
        fseek(in, 0, SEEK_END);
        size = ftell(in);
        fseek(in, 0, SEEK_SET);
        ok = 1;
        while (ok && done < size) {
            usleep(10000);
            pthread_mutex_lock(&lock);
            int cancelled = t->cancelled;
            pthread_mutex_unlock(&lock);
            if (cancelled)
                break;
            size_t n = fread(buf, 1, CHUNK, in);
            ok = n > 0 && fwrite(buf, 1, n, out) == n;
            done += n;
            mtc_sb info = {0};
            sb_add(&info, "{");
            sb_kv_int(&info, "MtcFsProgressKey", done * 100 / size);
            sb_kv_int(&info, "MtcFsCurrentOffsetKey", done);
            sb_kv_int(&info, "MtcFsEndOffsetKey", size);
            sb_add(&info, "}");
            if (ok)
                mtc_notify(progress, t->cookie, info.buf);
            sb_free(&info);
        }
        ok = fclose(out) == 0 && ok;
    }
    if (in)
        fclose(in);
    free(buf);

    /* Unless cancelled, the transfer ends here; an upload's file is the server's from now on. */
    pthread_mutex_lock(&lock);
    int live = !t->cancelled;
    if (live) {
        for (transfer **p = &transfers; *p; p = &(*p)->next)
            if (*p == t) {
                *p = t->next;
                break;
            }
    }
    if (live && ok && t->upload) {
        stored *f = calloc(1, sizeof(stored));
        char uri[64];
        snprintf(uri, sizeof uri, URI_PREFIX "%d", t->id);
        f->uri = strdup(uri);
        f->path = strdup(t->to);
        f->expires = t->expires;
        f->next = files;
        files = f;
    }
    pthread_mutex_unlock(&lock);
    if (live && ok) {
        mtc_sb info = {0};
        sb_add(&info, "{");
        if (t->upload) {
            char uri[64];
            snprintf(uri, sizeof uri, URI_PREFIX "%d", t->id);
            sb_kv_str(&info, "MtcFsLinkUriKey", uri);
        }
        sb_kv_int(&info, "MtcFsFileSizeKey", size);
        sb_add(&info, "}");
        mtc_notify(t->upload ? "MtcFs2UploadOkNotification" : "MtcFs2DownloadOkNotification", t->cookie, info.buf);
        sb_free(&info);
    } else {
        if (out)
            unlink(t->to);
        if (live)
            notify_reason(failed, t->cookie, t->reason);
    }
    free_transfer(t);
    return NULL;
}

/* A new transfer, in the list of those running. */
static transfer *new_transfer(jlong cookie, int upload) {
    transfer *t = calloc(1, sizeof(transfer));
    t->cookie = (int)cookie;
    t->upload = upload;
    t->reason = REASON_OTHER;
    pthread_mutex_lock(&lock);
    t->id = ++next_id;
    t->next = transfers;
    transfers = t;
    pthread_mutex_unlock(&lock);
    return t;
}

static jint start(transfer *t) {
    pthread_t thread;
    int id = t->id;
    pthread_create(&thread, NULL, run, t);
    pthread_detach(thread);
    return id;
}

/* ---- MtcFs2 ---- */

/* Uploads the file at path for the user uid, kept expire seconds (for good when not positive);
 * returns the transfer id, or ZINVALIDID with no user or no readable file. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcFs2JNI_Mtc_1Fs2Upload(JNIEnv *env, jclass cls, jlong cookie, jstring uid, jstring path, jint expire) {
    char *u = mtc_dup(env, uid), *p = mtc_dup(env, path), to[PATH_MAX];
    pthread_mutex_lock(&lock);
    const char *dir = server_folder(env);
    pthread_mutex_unlock(&lock);
    if (!u || !*u || !p || access(p, R_OK) || !dir) {
        free(u);
        free(p);
        return ZINVALIDID;
    }
    transfer *t = new_transfer(cookie, 1);
    snprintf(to, sizeof to, "%s/%d", dir, t->id);
    t->from = p;
    t->key = strdup(p);
    free(u);
    t->expires = expire > 0 ? mtc_now_ms() + expire * 1000LL : 0;
    t->to = strdup(to);
    return start(t);
}

/* Downloads the file the server keeps under uri into path; returns the transfer id, or ZINVALIDID
 * when not logged in. A uri the server does not keep (or no more: expired) fails as the transfer
 * starts. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcFs2JNI_Mtc_1Fs2Download(JNIEnv *env, jclass cls, jlong cookie, jstring uri, jstring path, jlong option) {
    char *u = mtc_dup(env, uri), *p = mtc_dup(env, path);
    if (!*mtc_cur_uid() || !u || !p || !*p) {
        free(u);
        free(p);
        return ZINVALIDID;
    }
    transfer *t = new_transfer(cookie, 0);
    t->key = u;
    t->to = p;
    pthread_mutex_lock(&lock);
    stored *f = find_file(u);
    if (f && f->expires && f->expires <= mtc_now_ms()) {
        /* The server drops an expired file. */
        for (stored **s = &files; *s; s = &(*s)->next)
            if (*s == f) {
                *s = f->next;
                break;
            }
        unlink(f->path);
        free(f->uri);
        free(f->path);
        free(f);
        f = NULL;
        t->reason = REASON_DESTROY;
    }
    t->from = f ? strdup(f->path) : NULL;
    pthread_mutex_unlock(&lock);
    return start(t);
}

/* Stops the running transfers of key (an upload's path or a download's uri); ZFAILED when none. */
static jint cancel(JNIEnv *env, jlong cookie, jstring key, int upload) {
    char *k = mtc_dup(env, key);
    int found = 0;
    pthread_mutex_lock(&lock);
    for (transfer **p = &transfers; *p && k;) {
        transfer *t = *p;
        if (t->upload == upload && t->key && !strcmp(t->key, k)) {
            t->cancelled = 1;
            *p = t->next;
            found = 1;
        } else {
            p = &t->next;
        }
    }
    pthread_mutex_unlock(&lock);
    free(k);
    if (!found)
        return ZFAILED;
    /* The names as MtcFs2Constants gives them. */
    mtc_notify(upload ? "MtcFs2CancalUploadOkNotification" : "MtcFs2CancelDownloadOkNotification", (int)cookie, "{}");
    return ZOK;
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcFs2JNI_Mtc_1Fs2CancelUpload(JNIEnv *env, jclass cls, jlong cookie, jstring path) {
    return cancel(env, cookie, path, 1);
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcFs2JNI_Mtc_1Fs2CancelDownload(JNIEnv *env, jclass cls, jlong cookie, jstring uri) {
    return cancel(env, cookie, uri, 0);
}
