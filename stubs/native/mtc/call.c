/*
 * Stand-in for the maker's closed native engine "mtc" and the call server behind it (see
 * stubs/native/README.md): one-to-one calls (MtcCall, MtcCallExt). Each call leg has its own call
 * (session) id. A call to the user's own id comes back to it as an incoming leg, and the two legs
 * are each other's peer: what one leg sends (alert, answer, term, info, stream data, DTMF, video
 * send state) reaches the other as the notification that the receiving side waits for. A call to
 * another existing user is taken by the stand-in server in that user's place: it rings, then
 * answers. A call to an unknown user ends as not found. An incoming leg that its caller ends
 * before it was answered is kept as a missed call of the callee, which Mtc_CallQueryMissed hands
 * to that user once, as the server would. An ended leg can still be asked what it was, since the
 * notifications about it reach the Java side after it ended.
 */
#include "mtc_stub.h"

#include <pthread.h>
#include <stddef.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#include "com_cyvabex_cloud_lemon_MtcCallJNI.h"
#include "com_cyvabex_cloud_lemon_MtcCallExtJNI.h"

#define ZMAXUINT ((jint)0xFFFFFFFF)

/* Leg states, as MtcCallConstants numbers them. */
enum { ST_OUTGOING = 1, ST_INCOMING = 2, ST_ALERTED = 3, ST_CONNECTING = 4, ST_TALKING = 5 };

/* Termination statuses and the alert type, as MtcCallConstants numbers them. */
#define TERM_NOT_FOUND 1102
#define ALERT_RING 2001
/* Video send states 'nrml' and 'coff'. */
#define TRANSMISSION_NORMAL 0x6E726D6C

typedef struct leg {
    int id, peer;             /* peer: the other leg in this process, 0 for the stand-in peer */
    int state, video, answered, ended;
    long long cookie, start_s;
    char *peer_uri, *peer_name, *server_id, *name, *user_data, *ticket, *camera;
    int mic_mute, spk_mute, video_send, rx_anr;
    struct leg *next;
} leg;

typedef struct missed {
    char *callee, *server_id, *peer_uri, *peer_name;
    int video;
    long long start_s;
    struct missed *next;
} missed;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static leg *legs;
static missed *misses;
static int last_id;

static char *dup_s(const char *s) {
    return strdup(s ? s : "");
}

/* A leg, ended or not: an ended leg still answers what it was (name, peer, server id, video). */
static leg *find_any(int id) {
    for (leg *l = legs; l; l = l->next)
        if (l->id == id)
            return l;
    return NULL;
}

/* A leg that has not ended. */
static leg *find_leg(int id) {
    leg *l = find_any(id);
    return l && !l->ended ? l : NULL;
}

static leg *new_leg(int state, int video, const char *peer_uri, const char *peer_name, const char *server_id) {
    leg *l = calloc(1, sizeof(leg));
    char buf[32];
    l->id = ++last_id;
    l->state = state;
    l->video = video;
    l->video_send = TRANSMISSION_NORMAL;
    l->start_s = mtc_now_ms() / 1000;
    l->peer_uri = dup_s(peer_uri);
    l->peer_name = dup_s(peer_name);
    l->server_id = dup_s(server_id);
    snprintf(buf, sizeof buf, "call-%d", l->id);
    l->name = strdup(buf);
    l->next = legs;
    legs = l;
    return l;
}

/* Queues {"MtcCallIdKey":id,<extra>} for the leg after delay_ms. */
static void notify_leg(int delay_ms, const char *name, const leg *l, const char *extra) {
    mtc_sb info = {0};
    sb_add(&info, "{");
    sb_kv_int(&info, "MtcCallIdKey", l->id);
    if (extra) {
        sb_add(&info, ",");
        sb_add(&info, extra);
    }
    sb_add(&info, "}");
    mtc_notify_after(delay_ms, name, (int)l->cookie, info.buf);
    sb_free(&info);
}

static void notify_talking(leg *l) {
    l->state = ST_TALKING;
    notify_leg(10, "MtcCallConnectingNotification", l, NULL);
    notify_leg(20, "MtcCallTalkingNotification", l, NULL);
}

/* The stand-in server in the place of another user: it ends a call to an unknown user as not
 * found; for an existing user it rings, and answers a little later, as long as the call is up. */
static void *stand_in_peer(void *arg) {
    int id = (int)(long)arg;
    char callee[256];
    struct timespec ring = {0, 30 * 1000000};
    nanosleep(&ring, NULL);
    pthread_mutex_lock(&lock);
    leg *l = find_leg(id);
    if (l && (!mtc_uri_user(l->peer_uri, callee, sizeof callee) || !mtc_uid_of(callee))) {
        char extra[48];
        snprintf(extra, sizeof extra, "\"MtcCallStatusCodeKey\":%d", TERM_NOT_FOUND);
        notify_leg(0, "MtcCallTermedNotification", l, extra);
        l->ended = 1;
        pthread_mutex_unlock(&lock);
        return NULL;
    }
    if (l) {
        l->state = ST_ALERTED;
        char extra[48];
        snprintf(extra, sizeof extra, "\"MtcCallAlertTypeKey\":%d", ALERT_RING);
        notify_leg(0, "MtcCallAlertedNotification", l, extra);
    }
    pthread_mutex_unlock(&lock);
    nanosleep(&ring, NULL);
    pthread_mutex_lock(&lock);
    if ((l = find_leg(id)) != NULL) {
        l->answered = 1;
        notify_talking(l);
    }
    pthread_mutex_unlock(&lock);
    return NULL;
}

/* ---- MtcCall ---- */

/* A new outgoing leg, or ZMAXUINT when the client is not logged in or the uri names no user. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCallJNI_Mtc_1CallJ(JNIEnv *env, jclass c, jstring uri, jlong cookie, jstring info) {
    char *u = mtc_dup(env, uri), *json = mtc_dup(env, info), callee[256], self_uri[300], server_id[32];
    if (!*mtc_cur_uid() || !mtc_uri_user(u, callee, sizeof callee)) {
        free(u);
        free(json);
        return ZMAXUINT;
    }
    jspan v;
    char *video = json_get(json, "MtcCallInfoHasVideoKey", &v) ? json_text(v) : NULL;
    char *display = json_get(json, "MtcCallInfoDisplayNameKey", &v) ? json_text(v) : NULL;
    int has_video = video && !strcmp(video, "true");
    mtc_form_uri(mtc_cur_user(), self_uri, sizeof self_uri);
    snprintf(server_id, sizeof server_id, "%lld", 700000000 + mtc_next_id());

    pthread_mutex_lock(&lock);
    leg *out = new_leg(ST_OUTGOING, has_video, u, "", server_id);
    out->cookie = cookie;
    int id = out->id;
    notify_leg(10, "MtcCallTryingNotification", out, NULL);
    if (!strcmp(callee, mtc_cur_user())) {
        leg *in = new_leg(ST_INCOMING, has_video, self_uri, display, server_id);
        in->user_data = json_get(json, "MtcCallInfoUserDataKey", &v) ? json_text(v) : NULL;
        in->ticket = json_get(json, "MtcCallInfoTicketKey", &v) ? json_text(v) : NULL;
        in->peer = out->id;
        out->peer = in->id;
        mtc_sb extra = {0};
        sb_kv_str(&extra, "MtcUserDataKey", in->user_data);
        sb_kv_str(&extra, "MtcCallInfoTicketKey", in->ticket);
        notify_leg(10, "MtcCallIncomingNotification", in, extra.buf);
        sb_free(&extra);
    } else {
        pthread_t t;
        pthread_create(&t, NULL, stand_in_peer, (void *)(long)out->id);
        pthread_detach(t);
    }
    pthread_mutex_unlock(&lock);
    free(u);
    free(json);
    free(video);
    free(display);
    return id;
}

/* Answers an incoming leg that was not answered yet; both legs then connect and talk. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCallJNI_Mtc_1CallAnswer(JNIEnv *env, jclass c, jint id, jlong cookie, jboolean audio, jboolean video) {
    pthread_mutex_lock(&lock);
    leg *l = find_leg(id), *p = l ? find_leg(l->peer) : NULL;
    int ok = l && l->state == ST_INCOMING && !l->answered;
    if (ok) {
        l->answered = 1;
        l->cookie = cookie;
        l->video = l->video && video;
        notify_talking(l);
        if (p) {
            p->answered = 1;
            p->video = l->video;
            notify_talking(p);
        }
    }
    pthread_mutex_unlock(&lock);
    return ok ? ZOK : ZFAILED;
}

/* The callee tells the caller that its phone rings. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCallJNI_Mtc_1CallAlert(JNIEnv *env, jclass c, jint id, jlong cookie, jint type, jboolean media) {
    pthread_mutex_lock(&lock);
    leg *l = find_leg(id), *p = l ? find_leg(l->peer) : NULL;
    int ok = l && l->state == ST_INCOMING && !l->answered;
    if (ok && p) {
        char extra[48];
        p->state = ST_ALERTED;
        snprintf(extra, sizeof extra, "\"MtcCallAlertTypeKey\":%d", type);
        notify_leg(10, "MtcCallAlertedNotification", p, extra);
    }
    pthread_mutex_unlock(&lock);
    return ok ? ZOK : ZFAILED;
}

/* Ends the leg (its hang-up is accepted: DidTerm) and the peer leg (Termed, with the reason and
 * description given). An incoming leg that its caller ends before answer becomes a missed call. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCallJNI_Mtc_1CallTerm(JNIEnv *env, jclass c, jint id, jint reason, jstring desc) {
    char *d = mtc_dup(env, desc), extra[48], callee[256];
    pthread_mutex_lock(&lock);
    leg *l = find_leg(id), *p = l ? find_leg(l->peer) : NULL;
    if (l) {
        l->ended = 1;
        snprintf(extra, sizeof extra, "\"MtcCallStatusCodeKey\":%d", reason);
        notify_leg(10, "MtcCallDidTermNotification", l, extra);
    }
    if (p) {
        p->ended = 1;
        mtc_sb info = {0};
        sb_add(&info, extra);
        sb_kv_str(&info, "MtcCallDescriptionKey", d);
        notify_leg(10, "MtcCallTermedNotification", p, info.buf);
        sb_free(&info);
        if (l->state != ST_INCOMING && !p->answered && mtc_uri_user(l->peer_uri, callee, sizeof callee)) {
            missed *m = calloc(1, sizeof(missed));
            m->callee = strdup(callee);
            m->server_id = dup_s(p->server_id);
            m->peer_uri = dup_s(p->peer_uri);
            m->peer_name = dup_s(p->peer_name);
            m->video = p->video;
            m->start_s = p->start_s;
            missed **end = &misses;
            while (*end)
                end = &(*end)->next;
            *end = m;
        }
    }
    pthread_mutex_unlock(&lock);
    free(d);
    return l ? ZOK : ZFAILED;
}

/* Sends a DTMF tone; the peer leg in this process receives it. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCallJNI_Mtc_1CallDtmf(JNIEnv *env, jclass c, jint id, jint type, jboolean in_band) {
    pthread_mutex_lock(&lock);
    leg *l = find_leg(id), *p = l ? find_leg(l->peer) : NULL;
    if (p) {
        char extra[48];
        snprintf(extra, sizeof extra, "\"MtcCallDtmfKey\":%d", type);
        notify_leg(10, "MtcCallDtmfReceivedNotification", p, extra);
    }
    pthread_mutex_unlock(&lock);
    return l ? ZOK : ZFAILED;
}

/* Sends an info body inside the call; the peer leg in this process receives it. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCallJNI_Mtc_1CallInfo(JNIEnv *env, jclass c, jint id, jstring body) {
    char *b = mtc_dup(env, body);
    pthread_mutex_lock(&lock);
    leg *l = find_leg(id), *p = l ? find_leg(l->peer) : NULL;
    if (p) {
        mtc_sb extra = {0};
        sb_kv_str(&extra, "MtcCallBodyKey", b);
        notify_leg(10, "MtcCallInfoReceivedNotification", p, extra.buf);
        sb_free(&extra);
    }
    pthread_mutex_unlock(&lock);
    free(b);
    return l ? ZOK : ZFAILED;
}

/* Sends named data over the call's media stream; the peer leg in this process receives it. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCallJNI_Mtc_1CallSendStreamData(JNIEnv *env, jclass c, jint id, jboolean video, jstring type, jstring data) {
    char *t = mtc_dup(env, type), *v = mtc_dup(env, data);
    pthread_mutex_lock(&lock);
    leg *l = find_leg(id), *p = l ? find_leg(l->peer) : NULL;
    if (p) {
        mtc_sb extra = {0};
        sb_kv_str(&extra, "MtcCallDataNameKey", t);
        sb_kv_str(&extra, "MtcCallDataValueKey", v);
        notify_leg(10, "MtcCallStreamDataReceivedNotification", p, extra.buf);
        sb_free(&extra);
    }
    pthread_mutex_unlock(&lock);
    free(t);
    free(v);
    return l ? ZOK : ZFAILED;
}

/* A leg's string field, "" for an unknown leg. */
#define LEG_STRING(fn, field) \
    JNIEXPORT jstring JNICALL fn(JNIEnv *env, jclass c, jint id) { \
        pthread_mutex_lock(&lock); \
        leg *l = find_any(id); \
        jstring r = mtc_jstr(env, l ? l->field : ""); \
        pthread_mutex_unlock(&lock); \
        return r; }
LEG_STRING(Java_com_cyvabex_cloud_lemon_MtcCallJNI_Mtc_1CallGetName, name)
LEG_STRING(Java_com_cyvabex_cloud_lemon_MtcCallJNI_Mtc_1CallGetPeerUri, peer_uri)
LEG_STRING(Java_com_cyvabex_cloud_lemon_MtcCallJNI_Mtc_1CallGetPeerDisplayName, peer_name)
LEG_STRING(Java_com_cyvabex_cloud_lemon_MtcCallExtJNI_Mtc_1CallGetServerCallId, server_id)

JNIEXPORT jboolean JNICALL Java_com_cyvabex_cloud_lemon_MtcCallJNI_Mtc_1CallHasVideo(JNIEnv *env, jclass c, jint id) {
    pthread_mutex_lock(&lock);
    leg *l = find_any(id);
    int v = l && l->video;
    pthread_mutex_unlock(&lock);
    return v ? JNI_TRUE : JNI_FALSE;
}

/* Media switches of a leg: kept on the leg (its statistics show them); the video send state also
 * reaches the peer leg in this process. */
static jint set_media(int id, size_t field, int value, int tell_peer) {
    pthread_mutex_lock(&lock);
    leg *l = find_leg(id), *p = l ? find_leg(l->peer) : NULL;
    if (l)
        *(int *)((char *)l + field) = value;
    if (p && tell_peer) {
        char extra[48];
        snprintf(extra, sizeof extra, "\"MtcCallVideoStatusKey\":%d", value);
        notify_leg(10, "MtcCallVideoReceiveStatusChangedNotification", p, extra);
    }
    pthread_mutex_unlock(&lock);
    return l ? ZOK : ZFAILED;
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCallJNI_Mtc_1CallSetMicMute(JNIEnv *env, jclass c, jint id, jboolean mute) {
    return set_media(id, offsetof(leg, mic_mute), mute, 0);
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCallJNI_Mtc_1CallSetSpkMute(JNIEnv *env, jclass c, jint id, jboolean mute) {
    return set_media(id, offsetof(leg, spk_mute), mute, 0);
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCallJNI_Mtc_1CallVideoSetSend(JNIEnv *env, jclass c, jint id, jint state) {
    return set_media(id, offsetof(leg, video_send), state, 1);
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCallExtJNI_Mtc_1CallSetRxAnrEnable(JNIEnv *env, jclass c, jint id, jboolean enable) {
    return set_media(id, offsetof(leg, rx_anr), enable, 0);
}

/* The camera whose frames the leg sends. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCallJNI_Mtc_1CallCameraAttach(JNIEnv *env, jclass c, jint id, jstring camera) {
    char *cam = mtc_dup(env, camera);
    pthread_mutex_lock(&lock);
    leg *l = find_leg(id);
    if (l) {
        free(l->camera);
        l->camera = cam;
        cam = NULL;
    }
    pthread_mutex_unlock(&lock);
    free(cam);
    return l ? ZOK : ZFAILED;
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCallJNI_Mtc_1CallCameraDetach(JNIEnv *env, jclass c, jint id) {
    pthread_mutex_lock(&lock);
    leg *l = find_leg(id);
    if (l) {
        free(l->camera);
        l->camera = NULL;
    }
    pthread_mutex_unlock(&lock);
    return l ? ZOK : ZFAILED;
}

/* Statistics of a leg: what the leg sends and receives as set on it ("" for an unknown leg). The
 * stand-in carries no media, so it has no figures of bitrate, loss or delay, and no media path. */
static jstring stat(JNIEnv *env, int id, int audio) {
    mtc_sb sb = {0};
    pthread_mutex_lock(&lock);
    leg *l = find_leg(id);
    if (l && audio)
        sb_addf(&sb, "{\"Send\":%s,\"Receive\":%s}", l->mic_mute ? "false" : "true", l->spk_mute ? "false" : "true");
    else if (l && l->video) {
        sb_addf(&sb, "{\"Send\":%s", l->video_send == TRANSMISSION_NORMAL ? "true" : "false");
        sb_kv_str(&sb, "Camera", l->camera);
        sb_add(&sb, "}");
    }
    pthread_mutex_unlock(&lock);
    jstring r = mtc_jstr(env, sb.buf ? sb.buf : "");
    sb_free(&sb);
    return r;
}

JNIEXPORT jstring JNICALL Java_com_cyvabex_cloud_lemon_MtcCallJNI_Mtc_1CallGetAudioStat(JNIEnv *env, jclass c, jint id) {
    return stat(env, id, 1);
}

JNIEXPORT jstring JNICALL Java_com_cyvabex_cloud_lemon_MtcCallJNI_Mtc_1CallGetVideoStat(JNIEnv *env, jclass c, jint id) {
    return stat(env, id, 0);
}

JNIEXPORT jstring JNICALL Java_com_cyvabex_cloud_lemon_MtcCallJNI_Mtc_1CallGetMptStat(JNIEnv *env, jclass c, jint id) {
    return mtc_jstr(env, "");
}

/* ---- MtcCallExt ---- */

/* Hands each missed call of the logged in user to it once, one notification each. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCallExtJNI_Mtc_1CallQueryMissed(JNIEnv *env, jclass c) {
    if (!*mtc_cur_uid())
        return ZFAILED;
    pthread_mutex_lock(&lock);
    for (missed **p = &misses; *p;) {
        missed *m = *p;
        if (strcmp(m->callee, mtc_cur_user())) {
            p = &m->next;
            continue;
        }
        mtc_sb info = {0};
        sb_add(&info, "{");
        sb_kv_str(&info, "MtcCallServerIdKey", m->server_id);
        sb_addf(&info, ",\"MtcCallIsVideoKey\":%s", m->video ? "true" : "false");
        sb_kv_int(&info, "MtcCallStartTimeKey", m->start_s);
        sb_kv_str(&info, "MtcCallPeerUriKey", m->peer_uri);
        sb_kv_str(&info, "MtcCallPeerNameKey", m->peer_name);
        sb_add(&info, "}");
        mtc_notify("MtcCallMissedNotification", 0, info.buf);
        sb_free(&info);
        *p = m->next;
        free(m->callee); free(m->server_id); free(m->peer_uri); free(m->peer_name);
        free(m);
    }
    pthread_mutex_unlock(&lock);
    return ZOK;
}
