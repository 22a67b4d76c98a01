/*
 * Stand-in for the maker's closed native engine "mtc" (see stubs/native/README.md): its conference
 * part (MtcConf) and the conference server behind it. The server is one per-process table of rooms,
 * each with its participants; every participant is one joined conference of a client in this
 * process, known by the conference index that Mtc_ConfJoinRoom handed back. What a room sends to a
 * participant (join results, others joining and leaving, state changes, texts) is queued through
 * mtc_notify_after with that participant's conference index in MtcConfIdKey, as the engine would
 * deliver it to the client that joined. Statistics report only what the participants did in this
 * process.
 *
 * A participant is named by its user URI (mtc_form_uri); where a caller passes the bare user id
 * instead, it names the participant with that id.
 */
#include "mtc_stub.h"

#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "com_cyvabex_cloud_lemon_MtcConfJNI.h"

/* The room server answers after a network round trip; every notification of this file takes the
 * same delay, so they keep the order of the calls that caused them. */
#define ROUND_TRIP_MS 50

/* ZMAXUINT: a conference that was not started. */
#define CONF_INVALID ((jint)0xFFFFFFFF)

/* MtcConfConstants reasons and events. */
#define REASON_LEAVED 2001      /* EN_MTC_CONF_REASON_LEAVED */
#define REASON_MEMBER_FULL 2106 /* EN_MTC_CONF_REASON_MEMBER_FULL */
#define EVENT_LEAVE 9           /* EN_MTC_CONF_EVENT_LEAVE */

/* Participant state bits as the callers build MtcConfStateKey (8 audio, 4 video are sent), and
 * the media types of Mtc_ConfStartSend/StopSend (1 audio, 2 video, 3 both). */
#define STATE_AUDIO 8
#define STATE_VIDEO 4
#define MEDIA_AUDIO 1
#define MEDIA_VIDEO 2

/* A small string list: per-participant audio subscriptions and video requests. */
typedef struct kv {
    char *key, *value;
    struct kv *next;
} kv;

typedef struct member {
    int conf;                   /* conference index of this participant's client */
    char *uri, *id, *name;
    int state, role;
    int mic_mute, audio_sub;    /* Mtc_ConfSetMicMute, Mtc_ConfSubscribeAudio */
    char *capture;              /* Mtc_ConfSetVideoCapture */
    kv *user_audio;             /* Mtc_ConfSubscribeUserAudio: uri -> "1"/"0" */
    kv *video_req;              /* MtcConfCmdRequestVideoX: uri -> {width,height} */
    int texts_sent, texts_received, commands;
    struct member *next;
} member;

typedef struct room {
    char *id, *uri;
    int number, region, capacity;
    char *config;               /* the join config of the participant that opened the room */
    member *members;
    struct room *next;
} room;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static room *rooms;

/* ---- a minimal reader for the flat JSON objects the callers build ---- */

/* Points at the value of "key" in a flat JSON object, or NULL. */
static const char *json_value(const char *json, const char *key) {
    size_t n = strlen(key);
    for (const char *p = json ? strchr(json, '"') : NULL; p; p = strchr(p + 1, '"')) {
        if (!strncmp(p + 1, key, n) && p[n + 1] == '"') {
            const char *v = p + n + 2;
            while (*v == ' ')
                v++;
            if (*v == ':') {
                v++;
                while (*v == ' ')
                    v++;
                return v;
            }
        }
    }
    return NULL;
}

static int json_int(const char *json, const char *key, int def) {
    const char *v = json_value(json, key);
    if (v && *v == '"')
        v++;
    return v && (*v == '-' || (*v >= '0' && *v <= '9')) ? atoi(v) : def;
}

/* A malloc'ed copy of the string value of key (escapes undone), or NULL. */
static char *json_str(const char *json, const char *key) {
    const char *v = json_value(json, key);
    if (!v || *v != '"')
        return NULL;
    char *out = malloc(strlen(v)), *o = out;
    for (v++; *v && *v != '"'; v++) {
        if (*v == '\\' && v[1]) {
            v++;
            *o++ = *v == 'n' ? '\n' : *v == 't' ? '\t' : *v == 'r' ? '\r' : *v;
        } else {
            *o++ = *v;
        }
    }
    *o = 0;
    return out;
}

/* ---- the room table (callers hold the lock) ---- */

static char *dup_s(const char *s) {
    return strdup(s ? s : "");
}

static member *find_conf(int conf, room **in) {
    for (room *r = rooms; r; r = r->next)
        for (member *m = r->members; m; m = m->next)
            if (m->conf == conf) {
                if (in)
                    *in = r;
                return m;
            }
    return NULL;
}

/* The participant named by uri or bare user id, or NULL. */
static member *find_member(room *r, const char *name) {
    for (member *m = name ? r->members : NULL; m; m = m->next)
        if (!strcmp(m->uri, name) || !strcmp(m->id, name))
            return m;
    return NULL;
}

static int member_count(room *r) {
    int n = 0;
    for (member *m = r->members; m; m = m->next)
        n++;
    return n;
}

static void kv_set(kv **list, const char *key, const char *value) {
    for (kv *e = *list; e; e = e->next)
        if (!strcmp(e->key, key)) {
            free(e->value);
            e->value = dup_s(value);
            return;
        }
    kv *e = calloc(1, sizeof(kv));
    e->key = dup_s(key);
    e->value = dup_s(value);
    e->next = *list;
    *list = e;
}

static const char *kv_get(kv *list, const char *key) {
    for (; list; list = list->next)
        if (!strcmp(list->key, key))
            return list->value;
    return NULL;
}

static void kv_free(kv *e) {
    while (e) {
        kv *next = e->next;
        free(e->key);
        free(e->value);
        free(e);
        e = next;
    }
}

static void member_free(member *m) {
    free(m->uri);
    free(m->id);
    free(m->name);
    free(m->capture);
    kv_free(m->user_audio);
    kv_free(m->video_req);
    free(m);
}

static void room_unlink(room *r) {
    for (room **p = &rooms; *p; p = &(*p)->next)
        if (*p == r) {
            *p = r->next;
            break;
        }
    free(r->id);
    free(r->uri);
    free(r->config);
    free(r);
}

/* {"MtcConfIdKey":conf,"MtcConfNumberKey":number, ... the start of what a room sends to m. */
static void sb_conf_head(mtc_sb *sb, room *r, member *m) {
    sb_add(sb, "{");
    sb_kv_int(sb, "MtcConfIdKey", m->conf);
    sb_kv_int(sb, "MtcConfNumberKey", r->number);
}

static void sb_partp(mtc_sb *sb, member *p) {
    sb_kv_str(sb, "MtcConfUserUriKey", p->uri);
    sb_kv_str(sb, "MtcConfDisplayNameKey", p->name);
    sb_kv_int(sb, "MtcConfStateKey", p->state);
    sb_kv_int(sb, "MtcConfRoleKey", p->role);
}

/* Tells every participant of r but skip (NULL: all) the notification name about p. */
static void notify_partp(room *r, member *skip, const char *name, member *p) {
    for (member *m = r->members; m; m = m->next) {
        if (m == skip)
            continue;
        mtc_sb sb = {0};
        sb_conf_head(&sb, r, m);
        sb_partp(&sb, p);
        sb_add(&sb, "}");
        mtc_notify_after(ROUND_TRIP_MS, name, 0, sb.buf);
        sb_free(&sb);
    }
}

/* ---- MtcConf ---- */

/* Joins (or opens) the room roomId. The participant is the logged in user, or when no user is
 * logged in (a client that joins with its own channel user id) the user id in name; name is also
 * the display name. Capacity, state and role come from the join config. The conference index comes
 * back at once; the room answers with MtcConfJoinOkNotification (cookie given here) or, when it is
 * full, MtcConfJoinDidFailNotification. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcConfJNI_Mtc_1ConfJoinRoom(JNIEnv *env, jclass c,
        jint region, jstring room_id, jlong cookie, jstring name, jboolean video, jstring config) {
    char *rid = mtc_dup(env, room_id), *nm = mtc_dup(env, name), *cfg = mtc_dup(env, config);
    const char *user = mtc_cur_user()[0] ? mtc_cur_user() : nm;
    if (!rid || !rid[0] || !user || !user[0]) {
        free(rid);
        free(nm);
        free(cfg);
        return CONF_INVALID;
    }
    pthread_mutex_lock(&lock);
    room *r = rooms;
    while (r && strcmp(r->id, rid))
        r = r->next;
    if (!r) {
        char uri[300];
        r = calloc(1, sizeof(room));
        r->id = dup_s(rid);
        snprintf(uri, sizeof uri, "[room:%s@stand-in]", rid);
        r->uri = dup_s(uri);
        r->number = (int)mtc_next_id();
        r->region = region;
        r->capacity = json_int(cfg, "MtcConfCapacityKey", 0);
        r->config = dup_s(cfg);
        r->next = rooms;
        rooms = r;
    }
    int conf = (int)mtc_next_id();
    mtc_sb sb = {0};
    sb_add(&sb, "{");
    sb_kv_int(&sb, "MtcConfIdKey", conf);
    sb_kv_int(&sb, "MtcConfNumberKey", r->number);
    if (r->capacity > 0 && member_count(r) >= r->capacity) {
        sb_kv_int(&sb, "MtcConfReasonKey", REASON_MEMBER_FULL);
        sb_add(&sb, "}");
        mtc_notify_after(ROUND_TRIP_MS, "MtcConfJoinDidFailNotification", (int)cookie, sb.buf);
        if (!r->members)
            room_unlink(r);
    } else {
        char uri[300];
        member *m = calloc(1, sizeof(member));
        m->conf = conf;
        mtc_form_uri(user, uri, sizeof uri);
        m->uri = dup_s(uri);
        m->id = dup_s(user);
        m->name = dup_s(nm && nm[0] ? nm : user);
        m->state = json_int(cfg, "MtcConfStateKey", 0);
        m->role = json_int(cfg, "MtcConfRoleKey", 0);
        m->audio_sub = 1;
        member **tail = &r->members;
        while (*tail)
            tail = &(*tail)->next;
        *tail = m;
        char *data = json_str(r->config, "MtcConfDataKey");
        sb_kv_str(&sb, "MtcConfUriKey", r->uri);
        sb_kv_int(&sb, "MtcRegionIdKey", r->region);
        sb_kv_int(&sb, "MtcConfCapacityKey", r->capacity);
        sb_kv_int(&sb, "MtcConfQualityGradeKey", json_int(r->config, "MtcConfQualityGradeKey", 0));
        sb_kv_int(&sb, "MtcConfIsVideoKey", video ? 1 : 0);
        if (data)
            sb_kv_str(&sb, "MtcConfDataKey", data);
        free(data);
        sb_add(&sb, ",\"MtcConfPartpLstKey\":[");
        for (member *p = r->members; p; p = p->next) {
            sb_add(&sb, p == r->members ? "{" : ",{");
            sb_partp(&sb, p);
            sb_add(&sb, "}");
        }
        sb_add(&sb, "]}");
        mtc_notify_after(ROUND_TRIP_MS, "MtcConfJoinOkNotification", (int)cookie, sb.buf);
        notify_partp(r, m, "MtcConfJoinedNotification", m);
    }
    pthread_mutex_unlock(&lock);
    sb_free(&sb);
    free(rid);
    free(nm);
    free(cfg);
    return conf;
}

/* Leaves: the participant hears MtcConfDidLeaveNotification, the others MtcConfLeavedNotification;
 * the room closes with its last participant. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcConfJNI_Mtc_1ConfLeave(JNIEnv *env, jclass c, jint conf) {
    room *r;
    pthread_mutex_lock(&lock);
    member *m = find_conf(conf, &r);
    if (!m) {
        pthread_mutex_unlock(&lock);
        return ZFAILED;
    }
    for (member **p = &r->members; *p; p = &(*p)->next)
        if (*p == m) {
            *p = m->next;
            break;
        }
    mtc_sb sb = {0};
    sb_conf_head(&sb, r, m);
    sb_kv_int(&sb, "MtcConfEventKey", EVENT_LEAVE);
    sb_kv_int(&sb, "MtcConfReasonKey", REASON_LEAVED);
    sb_add(&sb, "}");
    mtc_notify_after(ROUND_TRIP_MS, "MtcConfDidLeaveNotification", 0, sb.buf);
    sb_free(&sb);
    notify_partp(r, NULL, "MtcConfLeavedNotification", m);
    member_free(m);
    if (!r->members)
        room_unlink(r);
    pthread_mutex_unlock(&lock);
    return ZOK;
}

/* Sending starts or stops: the participant's state bits change and every participant, the sender
 * too, hears MtcConfParticipantChangedNotification. */
static jint set_send(jint conf, jint media, int on) {
    room *r;
    pthread_mutex_lock(&lock);
    member *m = find_conf(conf, &r);
    if (!m) {
        pthread_mutex_unlock(&lock);
        return ZFAILED;
    }
    int bits = ((media & MEDIA_AUDIO) ? STATE_AUDIO : 0) | ((media & MEDIA_VIDEO) ? STATE_VIDEO : 0);
    int state = on ? (m->state | bits) : (m->state & ~bits);
    if (state != m->state) {
        m->state = state;
        notify_partp(r, NULL, "MtcConfParticipantChangedNotification", m);
    }
    pthread_mutex_unlock(&lock);
    return ZOK;
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcConfJNI_Mtc_1ConfStartSend(JNIEnv *env, jclass c, jint conf, jint media) {
    return set_send(conf, media, 1);
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcConfJNI_Mtc_1ConfStopSend(JNIEnv *env, jclass c, jint conf, jint media) {
    return set_send(conf, media, 0);
}

/* Local settings of a participant's client, kept for the statistics. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcConfJNI_Mtc_1ConfSetMicMute(JNIEnv *env, jclass c, jint conf, jboolean mute) {
    pthread_mutex_lock(&lock);
    member *m = find_conf(conf, NULL);
    if (m)
        m->mic_mute = mute ? 1 : 0;
    pthread_mutex_unlock(&lock);
    return m ? ZOK : ZFAILED;
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcConfJNI_Mtc_1ConfSubscribeAudio(JNIEnv *env, jclass c, jint conf, jboolean on) {
    pthread_mutex_lock(&lock);
    member *m = find_conf(conf, NULL);
    if (m)
        m->audio_sub = on ? 1 : 0;
    pthread_mutex_unlock(&lock);
    return m ? ZOK : ZFAILED;
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcConfJNI_Mtc_1ConfSubscribeUserAudio(JNIEnv *env, jclass c, jint conf, jstring partp, jboolean on) {
    char *name = mtc_dup(env, partp);
    room *r;
    pthread_mutex_lock(&lock);
    member *m = find_conf(conf, &r), *p = m ? find_member(r, name) : NULL;
    if (p)
        kv_set(&m->user_audio, p->uri, on ? "1" : "0");
    pthread_mutex_unlock(&lock);
    free(name);
    return p ? ZOK : ZFAILED;
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcConfJNI_Mtc_1ConfSetVideoCapture(JNIEnv *env, jclass c, jint conf, jstring capture) {
    char *id = mtc_dup(env, capture);
    pthread_mutex_lock(&lock);
    member *m = find_conf(conf, NULL);
    if (m) {
        free(m->capture);
        m->capture = dup_s(id);
    }
    pthread_mutex_unlock(&lock);
    free(id);
    return m ? ZOK : ZFAILED;
}

/* Commands to the room. MtcConfCmdRequestVideoX asks for the video of the participant in
 * MtcConfUserUriKey at MtcConfPictureWidthKey x MtcConfPictureHeightKey (0 stops it). */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcConfJNI_Mtc_1ConfCommand(JNIEnv *env, jclass c, jint conf, jstring command, jstring param) {
    char *cmd = mtc_dup(env, command), *par = mtc_dup(env, param);
    int ret = ZFAILED;
    room *r;
    pthread_mutex_lock(&lock);
    member *m = find_conf(conf, &r);
    if (m && cmd && !strcmp(cmd, "MtcConfCmdRequestVideoX")) {
        char *target = json_str(par, "MtcConfUserUriKey");
        member *p = find_member(r, target);
        if (p) {
            char size[64];
            snprintf(size, sizeof size, "{\"Width\":%d,\"Height\":%d}",
                     json_int(par, "MtcConfPictureWidthKey", 0), json_int(par, "MtcConfPictureHeightKey", 0));
            kv_set(&m->video_req, p->uri, size);
            m->commands++;
            ret = ZOK;
        }
        free(target);
    } else if (m && cmd && cmd[0]) {
        m->commands++;
        ret = ZOK;
    }
    pthread_mutex_unlock(&lock);
    free(cmd);
    free(par);
    return ret;
}

/* A text to the participant named by uri (the sender itself too), or with no uri to every other
 * participant; each receiver hears MtcConfTextReceivedNotification from the sender's URI. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcConfJNI_Mtc_1ConfSendText(JNIEnv *env, jclass c, jint conf, jstring uri, jstring text) {
    char *to = mtc_dup(env, uri), *txt = mtc_dup(env, text);
    room *r;
    pthread_mutex_lock(&lock);
    member *m = find_conf(conf, &r), *target = m && to && to[0] ? find_member(r, to) : NULL;
    int ok = m && txt && (!to || !to[0] || target);
    for (member *p = ok ? r->members : NULL; p; p = p->next) {
        if (target ? p != target : p == m)
            continue;
        mtc_sb sb = {0};
        sb_conf_head(&sb, r, p);
        sb_kv_str(&sb, "MtcConfUserUriKey", m->uri);
        sb_kv_str(&sb, "MtcConfTextKey", txt);
        sb_add(&sb, "}");
        mtc_notify_after(ROUND_TRIP_MS, "MtcConfTextReceivedNotification", 0, sb.buf);
        sb_free(&sb);
        p->texts_received++;
    }
    if (ok)
        m->texts_sent++;
    pthread_mutex_unlock(&lock);
    free(to);
    free(txt);
    return ok ? ZOK : ZFAILED;
}

/* Room properties: no caller in this process has set one, so there is none to give. */
JNIEXPORT jstring JNICALL Java_com_cyvabex_cloud_lemon_MtcConfJNI_Mtc_1ConfGetProp(JNIEnv *env, jclass c, jint conf, jstring name) {
    return NULL;
}

/* Statistics from what this process did: MtcConfStsConfig (the room and the participant's own
 * settings), MtcConfStsNetwork (texts and commands), MtcConfStsTransport (what is being sent) and
 * MtcConfStsParticipant for one participant (its state and what this participant asked of it). */
JNIEXPORT jstring JNICALL Java_com_cyvabex_cloud_lemon_MtcConfJNI_Mtc_1ConfGetStatistics(JNIEnv *env, jclass c, jint conf, jstring type, jstring partp) {
    char *t = mtc_dup(env, type), *name = mtc_dup(env, partp);
    jstring ret = NULL;
    mtc_sb sb = {0};
    room *r;
    pthread_mutex_lock(&lock);
    member *m = find_conf(conf, &r), *p;
    if (!m || !t) {
        /* no such conference */
    } else if (!strcmp(t, "MtcConfStsConfig")) {
        sb_add(&sb, "{");
        sb_kv_str(&sb, "RoomId", r->id);
        sb_kv_int(&sb, "Number", r->number);
        sb_kv_int(&sb, "Capacity", r->capacity);
        sb_kv_int(&sb, "Participants", member_count(r));
        sb_kv_int(&sb, "State", m->state);
        sb_kv_int(&sb, "Role", m->role);
        sb_kv_int(&sb, "MicMute", m->mic_mute);
        sb_kv_int(&sb, "AudioSubscribed", m->audio_sub);
        sb_kv_str(&sb, "VideoCapture", m->capture);
        sb_add(&sb, "}");
    } else if (!strcmp(t, "MtcConfStsNetwork")) {
        sb_add(&sb, "{");
        sb_kv_int(&sb, "TextsSent", m->texts_sent);
        sb_kv_int(&sb, "TextsReceived", m->texts_received);
        sb_kv_int(&sb, "Commands", m->commands);
        sb_add(&sb, "}");
    } else if (!strcmp(t, "MtcConfStsTransport")) {
        sb_add(&sb, "{");
        sb_kv_int(&sb, "AudioSending", (m->state & STATE_AUDIO) ? 1 : 0);
        sb_kv_int(&sb, "VideoSending", (m->state & STATE_VIDEO) ? 1 : 0);
        sb_add(&sb, "}");
    } else if (!strcmp(t, "MtcConfStsParticipant") && (p = find_member(r, name))) {
        const char *audio = kv_get(m->user_audio, p->uri), *video = kv_get(m->video_req, p->uri);
        sb_add(&sb, "{");
        sb_kv_str(&sb, "UserUri", p->uri);
        sb_kv_int(&sb, "State", p->state);
        sb_kv_int(&sb, "Role", p->role);
        sb_kv_int(&sb, "AudioSubscribed", audio ? atoi(audio) : m->audio_sub);
        if (video)
            sb_addf(&sb, ",\"VideoRequested\":%s", video);
        sb_add(&sb, "}");
    }
    pthread_mutex_unlock(&lock);
    if (sb.buf)
        ret = mtc_jstr(env, sb.buf);
    sb_free(&sb);
    free(t);
    free(name);
    return ret;
}
