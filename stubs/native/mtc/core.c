/*
 * Stand-in for the maker's closed native engine "mtc": the notification thread and helpers (see
 * mtc_stub.h and stubs/native/README.md). The thread keeps each notification until it falls due,
 * then hands it to the engine's Java helper ZpandTimer, which runs the notify method on the
 * application's main thread, where the engine's callers expect their notifications.
 */
#include "mtc_stub.h"

#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>
#include <time.h>

static JavaVM *g_vm;
/* The notify method (a java.lang.reflect.Method) and the engine's Java helper that runs it on the
 * main thread, both found through the caller's class loader. */
static jobject g_notify_method;
static jclass g_timer_class;
static jmethodID g_timer_deliver;

typedef struct note {
    long long due;
    long long seq;
    char *name;
    int cookie;
    char *info;
    struct note *next;
} note;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t g_cond = PTHREAD_COND_INITIALIZER;
static note *g_queue;
static long long g_seq;
static int g_thread_started;

long long mtc_now_ms(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (long long)tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

long long mtc_next_id(void) {
    static long long id;
    return __sync_add_and_fetch(&id, 1);
}

static char *dup_c(const char *s) {
    return s ? strdup(s) : NULL;
}

static void *engine_thread(void *arg) {
    JNIEnv *env;
    (void)arg;
    (*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, NULL);
    pthread_mutex_lock(&g_lock);
    for (;;) {
        if (!g_queue) {
            pthread_cond_wait(&g_cond, &g_lock);
            continue;
        }
        long long now = mtc_now_ms();
        if (g_queue->due > now) {
            struct timespec ts;
            long long due = g_queue->due;
            ts.tv_sec = due / 1000;
            ts.tv_nsec = (due % 1000) * 1000000;
            pthread_cond_timedwait(&g_cond, &g_lock, &ts);
            continue;
        }
        note *n = g_queue;
        g_queue = n->next;
        jobject method = g_notify_method ? (*env)->NewLocalRef(env, g_notify_method) : NULL;
        pthread_mutex_unlock(&g_lock);
        if (method) {
            jstring name = mtc_jstr(env, n->name);
            jstring info = mtc_jstr(env, n->info);
            (*env)->CallStaticVoidMethod(env, g_timer_class, g_timer_deliver, method, name, (jint)n->cookie, info);
            if ((*env)->ExceptionCheck(env)) {
                (*env)->ExceptionDescribe(env);
                (*env)->ExceptionClear(env);
            }
            (*env)->DeleteLocalRef(env, name);
            (*env)->DeleteLocalRef(env, info);
            (*env)->DeleteLocalRef(env, method);
        }
        free(n->name);
        free(n->info);
        free(n);
        pthread_mutex_lock(&g_lock);
    }
    return NULL;
}

void mtc_notify_after(int delay_ms, const char *name, int cookie, const char *info) {
    note *n = calloc(1, sizeof(note));
    n->due = mtc_now_ms() + (delay_ms > 0 ? delay_ms : 0);
    n->name = dup_c(name);
    n->cookie = cookie;
    n->info = dup_c(info);
    pthread_mutex_lock(&g_lock);
    n->seq = ++g_seq;
    note **p = &g_queue;
    while (*p && (*p)->due <= n->due)
        p = &(*p)->next;
    n->next = *p;
    *p = n;
    if (!g_thread_started) {
        pthread_t t;
        g_thread_started = 1;
        pthread_create(&t, NULL, engine_thread, NULL);
        pthread_detach(t);
    }
    pthread_cond_broadcast(&g_cond);
    pthread_mutex_unlock(&g_lock);
}

/* The request's answer comes a little after the call has returned, as the engine's would. */
void mtc_notify(const char *name, int cookie, const char *info) {
    mtc_notify_after(10, name, cookie, info);
}

/* Called from Java (through Mtc_CliSetJavaNotify): the classes are found through the caller's
 * class loader, so the callback reaches the same loaded class as the caller's. */
void mtc_set_java_notify(JNIEnv *env, jstring cls_name, jstring method) {
    jobject notify = NULL;
    if (!g_timer_class) {
        jclass timer = (*env)->FindClass(env, "com/cyvabex/cloud/avatar/ZpandTimer");
        if (timer) {
            g_timer_deliver = (*env)->GetStaticMethodID(env, timer, "deliver",
                "(Ljava/lang/reflect/Method;Ljava/lang/String;ILjava/lang/String;)V");
            g_timer_class = (*env)->NewGlobalRef(env, timer);
        }
    }
    if (cls_name && method && g_timer_deliver) {
        char *c = mtc_dup(env, cls_name);
        char *m = mtc_dup(env, method);
        jclass local = (*env)->FindClass(env, c);
        jmethodID mid = local ? (*env)->GetStaticMethodID(env, local, m, "(Ljava/lang/String;ILjava/lang/String;)I") : NULL;
        if (mid) {
            jobject reflected = (*env)->ToReflectedMethod(env, local, mid, JNI_TRUE);
            notify = (*env)->NewGlobalRef(env, reflected);
        }
        if ((*env)->ExceptionCheck(env))
            (*env)->ExceptionClear(env);
        free(c);
        free(m);
    }
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
    pthread_mutex_lock(&g_lock);
    jobject old = g_notify_method;
    g_notify_method = notify;
    pthread_mutex_unlock(&g_lock);
    if (old)
        (*env)->DeleteGlobalRef(env, old);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void)reserved;
    g_vm = vm;
    return JNI_VERSION_1_6;
}

char *mtc_dup(JNIEnv *env, jstring s) {
    if (!s)
        return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c ? c : "");
    if (c)
        (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

jstring mtc_jstr(JNIEnv *env, const char *s) {
    return s ? (*env)->NewStringUTF(env, s) : NULL;
}

void sb_add(mtc_sb *sb, const char *s) {
    size_t n = strlen(s);
    if (sb->len + n + 1 > sb->cap) {
        sb->cap = (sb->len + n + 1) * 2;
        sb->buf = realloc(sb->buf, sb->cap);
    }
    memcpy(sb->buf + sb->len, s, n + 1);
    sb->len += n;
}

void sb_addf(mtc_sb *sb, const char *fmt, ...) {
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(NULL, 0, fmt, ap);
    va_end(ap);
    char *tmp = malloc(n + 1);
    va_start(ap, fmt);
    vsnprintf(tmp, n + 1, fmt, ap);
    va_end(ap);
    sb_add(sb, tmp);
    free(tmp);
}

void sb_str(mtc_sb *sb, const char *s) {
    char one[8];
    sb_add(sb, "\"");
    for (const unsigned char *p = (const unsigned char *)(s ? s : ""); *p; p++) {
        if (*p == '"' || *p == '\\') {
            one[0] = '\\'; one[1] = *p; one[2] = 0;
        } else if (*p == '\n') {
            strcpy(one, "\\n");
        } else if (*p == '\r') {
            strcpy(one, "\\r");
        } else if (*p == '\t') {
            strcpy(one, "\\t");
        } else if (*p < 0x20) {
            snprintf(one, sizeof one, "\\u%04x", *p);
        } else {
            one[0] = *p; one[1] = 0;
        }
        sb_add(sb, one);
    }
    sb_add(sb, "\"");
}

static void sb_key(mtc_sb *sb, const char *key) {
    if (sb->len && sb->buf[sb->len - 1] != '{' && sb->buf[sb->len - 1] != '[')
        sb_add(sb, ",");
    sb_str(sb, key);
    sb_add(sb, ":");
}

void sb_kv_str(mtc_sb *sb, const char *key, const char *value) {
    sb_key(sb, key);
    sb_str(sb, value);
}

void sb_kv_int(mtc_sb *sb, const char *key, long long value) {
    sb_key(sb, key);
    sb_addf(sb, "%lld", value);
}

void sb_free(mtc_sb *sb) {
    free(sb->buf);
    sb->buf = NULL;
    sb->len = sb->cap = 0;
}

/* ---- reading JSON ---- */

static const char *ws(const char *p) {
    while (*p == ' ' || *p == '\t' || *p == '\r' || *p == '\n')
        p++;
    return p;
}

/* The end of the value at p, or NULL when it is malformed. */
static const char *skip(const char *p) {
    p = ws(p);
    if (*p == '"') {
        for (p++; *p != '"'; p++)
            if (!*p || (*p == '\\' && !*++p))
                return NULL;
        return p + 1;
    }
    if (*p == '{' || *p == '[') {
        jiter it;
        jspan v;
        char *k;
        json_open(&it, p, *p);
        while (json_next(&it, &k, &v))
            free(k);
        return it.p;
    }
    const char *s = p;
    while (*p && !strchr(",:}] \t\r\n", *p))
        p++;
    return p > s ? p : NULL;
}

/* close is 0 once the walk has passed the closing bracket; p is NULL when the text is malformed. */
int json_open(jiter *it, const char *text, char kind) {
    const char *p = text ? ws(text) : "";
    it->p = NULL;
    it->close = 0;
    if (*p != kind)
        return 0;
    it->close = kind == '{' ? '}' : ']';
    it->p = p + 1;
    it->n = 0;
    return 1;
}

int json_next(jiter *it, char **key, jspan *value) {
    if (key)
        *key = NULL;
    if (!it->p || !it->close)
        return 0;
    const char *p = ws(it->p);
    if (*p == it->close) {
        it->p = p + 1;
        it->close = 0;
        return 0;
    }
    if (it->n++) {
        if (*p != ',') {
            it->p = NULL;
            return 0;
        }
        p = ws(p + 1);
    }
    if (it->close == '}') {
        const char *e = *p == '"' ? skip(p) : NULL;
        if (!e || *ws(e) != ':') {
            it->p = NULL;
            return 0;
        }
        if (key)
            *key = json_text((jspan){p, (size_t)(e - p)});
        p = ws(ws(e) + 1);
    }
    const char *e = skip(p);
    if (!e) {
        if (key) {
            free(*key);
            *key = NULL;
        }
        it->p = NULL;
        return 0;
    }
    value->p = p;
    value->n = (size_t)(e - p);
    it->p = e;
    return 1;
}

int json_get(const char *text, const char *key, jspan *value) {
    jiter it;
    char *k;
    json_open(&it, text, '{');
    while (json_next(&it, &k, value)) {
        int found = !strcmp(k, key);
        free(k);
        if (found)
            return 1;
    }
    return 0;
}

/* One UTF-16 unit as the JVM's modified UTF-8 (the text goes back to Java through NewStringUTF, and
 * mtc_dup gives text in the same form): U+0000 as two bytes, each half of a surrogate pair on its
 * own. */
static void put_utf8(char **o, unsigned cp) {
    char *q = *o;
    if (cp && cp < 0x80) {
        *q++ = (char)cp;
    } else if (cp < 0x800) {
        *q++ = (char)(0xc0 | cp >> 6);
        *q++ = (char)(0x80 | (cp & 0x3f));
    } else {
        *q++ = (char)(0xe0 | cp >> 12);
        *q++ = (char)(0x80 | (cp >> 6 & 0x3f));
        *q++ = (char)(0x80 | (cp & 0x3f));
    }
    *o = q;
}

char *json_text(jspan v) {
    if (!v.n || v.p[0] != '"')
        return strndup(v.p, v.n);
    char *out = malloc(v.n + 1), *o = out;
    const char *p = v.p + 1, *end = v.p + v.n - 1;
    while (p < end) {
        if (*p != '\\') {
            *o++ = *p++;
            continue;
        }
        char c = p[1];
        p += 2;
        if (c == 'u' && end - p >= 4) {
            unsigned cp = (unsigned)strtoul((char[5]){p[0], p[1], p[2], p[3], 0}, NULL, 16);
            p += 4;
            put_utf8(&o, cp);
        } else {
            *o++ = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
        }
    }
    *o = 0;
    return out;
}

long long json_num(jspan v) {
    return strtoll(v.p, NULL, 10);
}
