/*
 * Stand-in for the maker's closed native engine "mtc" (see stubs/native/README.md): its conference
 * part (MtcConf), the SIP gateway's invite (MtcSgw) and the conference server behind them. The
 * server is one per-process table of rooms, each with its participants; a participant is either one
 * joined conference of a client in this process, known by the conference index that
 * Mtc_ConfJoinRoom handed back, or a remote one that the server itself brings in: the room's
 * delivery member (role 0x100) when a joiner gives a web-casting URI (it takes CDN pushing,
 * recording and the texts addressed to it), and a SIP user invited through the gateway. What a
 * room sends to a client's participant (join results, others joining, changing and leaving,
 * property changes, texts and data) is queued through mtc_notify_after with that participant's
 * conference index in MtcConfIdKey, as the engine would deliver it to the client that joined.
 * Statistics report only what the participants did in this process.
 *
 * A participant is named by its user URI (mtc_form_uri); where a caller passes the bare user id
 * instead, it names the participant with that id, and a user URI formed from a user id or from a
 * URI names the same participant.
 */
#include "mtc_stub.h"

#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "com_cyvabex_cloud_lemon_MtcConfJNI.h"
#include "com_cyvabex_cloud_lemon_MtcSgwJNI.h"

/* The room server answers after a network round trip; every notification of this file takes the
 * same delay, so they keep the order of the calls that caused them. */
#define ROUND_TRIP_MS 50

/* ZMAXUINT: a conference that was not started. */
#define CONF_INVALID ((jint)0xFFFFFFFF)

/* MtcConfConstants reasons and events. */
#define REASON_LEAVED 2001      /* EN_MTC_CONF_REASON_LEAVED */
#define REASON_KICKED 2002      /* EN_MTC_CONF_REASON_KICKED */
#define REASON_OVER 2005        /* EN_MTC_CONF_REASON_OVER */
#define REASON_INVALID_CONFERENCE 2101
#define REASON_MEMBER_FULL 2106 /* EN_MTC_CONF_REASON_MEMBER_FULL */
#define REASON_INVALID_NUMBER 2109 /* EN_MTC_CONF_REASON_INVALID_CONFERENCE_NUMBER */
#define EVENT_LEAVE 9           /* EN_MTC_CONF_EVENT_LEAVE */

/* Participant state bits as the callers build MtcConfStateKey (8 audio, 4 video are sent), and
 * the media types of Mtc_ConfStartSend/StopSend (1 audio, 2 video, 3 both). */
#define STATE_AUDIO 8
#define STATE_VIDEO 4
#define MEDIA_AUDIO 1
#define MEDIA_VIDEO 2
/* The SDK's join state bits 1 and 2, its SIP talking bit, its standard role bits (7) and the role
 * bit of the delivery member. */
#define STATE_JOINED 3
#define STATE_SIP_TALKING 0x1000000
#define ROLE_MEMBER 7
#define ROLE_DELIVERY 0x100

/* A small string list: per-participant audio subscriptions and video requests. */
typedef struct kv {
    char *key, *value;
    struct kv *next;
} kv;

typedef struct member {
    int conf;                   /* conference index of this participant's client */
    int remote;                 /* no client in this process: the delivery member, a SIP user */
    char *uri, *id, *name;
    int state, role;
    int mic_mute, audio_sub;    /* Mtc_ConfSetMicMute, Mtc_ConfSubscribeAudio */
    char *capture;              /* Mtc_ConfSetVideoCapture */
    char *screen_capture;       /* Mtc_ConfSetScreenCapture */
    float aspect;               /* Mtc_ConfSetAdaptiveAspect: the ratio while adaptive, else 0 */
    kv *user_audio;             /* Mtc_ConfSubscribeUserAudio: uri -> "1"/"0" */
    kv *video_req;              /* MtcConfCmdRequestVideo(X): uri -> {size,rate} / {width,height} */
    int texts_sent, texts_received, commands;
    struct member *next;
} member;

typedef struct room {
    char *id, *uri;
    int number, region, capacity;
    char *config;               /* the join config of the participant that opened the room */
    kv *props;                  /* Mtc_ConfSetProp, ScreenURI, DeliveryURI */
    char *screen_user;          /* URI of the participant sharing its screen, NULL when none */
    int cdn, recording, key_interval; /* the delivery member's pushing, recording, key interval */
    char *record_param;
    member *members;
    struct room *next;
} room;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static room *rooms;

/* ---- the flat JSON objects the callers build ---- */

/* The number under key, also one given as a string; def when absent or not a number. */
static int json_int(const char *json, const char *key, int def) {
    jspan v;
    if (!json_get(json, key, &v))
        return def;
    v.p += *v.p == '"';
    return *v.p == '-' || (*v.p >= '0' && *v.p <= '9') ? (int)json_num(v) : def;
}

/* A malloc'ed copy of the string value of key (escapes undone), or NULL. */
static char *json_str(const char *json, const char *key) {
    jspan v;
    return json_get(json, key, &v) && *v.p == '"' ? json_text(v) : NULL;
}

/* ---- the room table (callers hold the lock) ---- */

static char *dup_s(const char *s) {
    return strdup(s ? s : "");
}

static member *find_conf(int conf, room **in) {
    for (room *r = rooms; r; r = r->next)
        for (member *m = r->members; m; m = m->next)
            if (!m->remote && m->conf == conf) {
                if (in)
                    *in = r;
                return m;
            }
    return NULL;
}

/* The participant named by uri or bare user id, or NULL; a user URI formed (mtc_form_uri) from
 * a user id or a URI names the participant that this id or URI names. */
static member *find_member(room *r, const char *name) {
    for (member *m = name ? r->members : NULL; m; m = m->next)
        if (!strcmp(m->uri, name) || !strcmp(m->id, name))
            return m;
    char form[32], inner[300];
    mtc_form_uri("\x01", form, sizeof form);
    const char *hole = strchr(form, 1), *tail = hole ? hole + 1 : NULL;
    size_t head = hole ? (size_t)(hole - form) : 0, n = name ? strlen(name) : 0;
    if (!tail || n <= head + strlen(tail) || strncmp(name, form, head) || strcmp(name + n - strlen(tail), tail)
            || n - head - strlen(tail) >= sizeof inner)
        return NULL;
    memcpy(inner, name + head, n - head - strlen(tail));
    inner[n - head - strlen(tail)] = 0;
    return find_member(r, inner);
}

static room *find_number(int number) {
    room *r = rooms;
    while (r && r->number != number)
        r = r->next;
    return r;
}

/* Participants that count for capacity, queries and the client count: all but the delivery. */
static int member_count(room *r) {
    int n = 0;
    for (member *m = r->members; m; m = m->next)
        n += !(m->role & ROLE_DELIVERY);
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
    free(m->screen_capture);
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
    while (r->members) {
        member *m = r->members;
        r->members = m->next;
        member_free(m);
    }
    free(r->id);
    free(r->uri);
    free(r->config);
    kv_free(r->props);
    free(r->screen_user);
    free(r->record_param);
    free(r);
}

static int client_count(room *r) {
    int n = 0;
    for (member *m = r->members; m; m = m->next)
        n += !m->remote;
    return n;
}

/* A room closes with its last client's participant; remote ones go with it. */
static void room_close_if_empty(room *r) {
    if (!client_count(r))
        room_unlink(r);
}

static void member_unlink(room *r, member *m) {
    for (member **p = &r->members; *p; p = &(*p)->next)
        if (*p == m) {
            *p = m->next;
            break;
        }
}

static void member_append(room *r, member *m) {
    member **tail = &r->members;
    while (*tail)
        tail = &(*tail)->next;
    *tail = m;
}

/* A participant that the server brings in itself. */
static member *remote_member(room *r, const char *kind, const char *id, int state, int role) {
    char uri[300];
    member *m = calloc(1, sizeof(member));
    snprintf(uri, sizeof uri, "[%s:%s@stand-in]", kind, id);
    m->remote = 1;
    m->uri = dup_s(uri);
    m->id = dup_s(id);
    m->name = dup_s(id);
    m->state = state;
    m->role = role;
    member_append(r, m);
    return m;
}

static member *delivery_of(room *r) {
    for (member *m = r->members; m; m = m->next)
        if (m->role & ROLE_DELIVERY)
            return m;
    return NULL;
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
        if (m == skip || m->remote)
            continue;
        mtc_sb sb = {0};
        sb_conf_head(&sb, r, m);
        sb_partp(&sb, p);
        sb_add(&sb, "}");
        mtc_notify_after(ROUND_TRIP_MS, name, 0, sb.buf);
        sb_free(&sb);
    }
}

/* The room's title, screen user and custom data (MtcConfDataKey), as a join answer and a property
 * change carry them. */
static void sb_props(mtc_sb *sb, room *r) {
    sb_kv_str(sb, "MtcConfTitleKey", kv_get(r->props, "MtcConfTitleKey"));
    sb_kv_str(sb, "MtcConfScreenUserKey", r->screen_user);
    sb_kv_str(sb, "MtcConfDataKey", kv_get(r->props, "MtcConfDataKey"));
}

/* Every client's participant of r hears MtcConfPropertyChangedNotfication. */
static void notify_props(room *r) {
    for (member *m = r->members; m; m = m->next) {
        if (m->remote)
            continue;
        mtc_sb sb = {0};
        sb_conf_head(&sb, r, m);
        sb_props(&sb, r);
        sb_add(&sb, "}");
        mtc_notify_after(ROUND_TRIP_MS, "MtcConfPropertyChangedNotfication", 0, sb.buf);
        sb_free(&sb);
    }
}

/* The screen share of the participant with this URI ends. */
static void drop_screen_user(room *r, const char *uri) {
    if (r->screen_user && !strcmp(r->screen_user, uri)) {
        free(r->screen_user);
        r->screen_user = NULL;
        kv_set(&r->props, "ScreenURI", NULL);
        notify_props(r);
    }
}

/* m leaves r: m's client (if any) hears MtcConfDidLeaveNotification with reason, the others
 * MtcConfLeavedNotification; the room closes with its last client's participant. */
static void member_leave(room *r, member *m, int reason) {
    member_unlink(r, m);
    if (!m->remote) {
        mtc_sb sb = {0};
        sb_conf_head(&sb, r, m);
        sb_kv_int(&sb, "MtcConfEventKey", EVENT_LEAVE);
        sb_kv_int(&sb, "MtcConfReasonKey", reason);
        sb_add(&sb, "}");
        mtc_notify_after(ROUND_TRIP_MS, "MtcConfDidLeaveNotification", 0, sb.buf);
        sb_free(&sb);
    }
    notify_partp(r, NULL, "MtcConfLeavedNotification", m);
    drop_screen_user(r, m->uri);
    member_free(m);
    room_close_if_empty(r);
}

/* ---- MtcConf ---- */

/* Joins the room: the one with the id rid (opened when there is none) or with the URI ruri. The
 * participant is the channel user id that the client set in its account database, else the logged
 * in user, else the user id in name; name is also the display name. Capacity and the custom
 * data (MtcConfDataKey) of a room come from the join config that opens it; state and role from the
 * joiner's config, or role as given (role >= 0); video (-1: not said) goes back in the answer. A
 * join config with a web-casting URI brings the room's delivery member in. The conference index
 * comes back at once; the room answers with MtcConfJoinOkNotification (with the cookie) or, when
 * it is full or there is no room with that URI, MtcConfJoinDidFailNotification. */
static jint conf_join(const char *rid, const char *ruri, int region, jlong cookie, const char *nm, int video,
                      const char *cfg, int role) {
    const char *user = mtc_channel_uid()[0] ? mtc_channel_uid() : mtc_cur_user()[0] ? mtc_cur_user() : nm;
    if (!(rid ? rid : ruri) || !(rid ? rid : ruri)[0] || !user || !user[0])
        return CONF_INVALID;
    pthread_mutex_lock(&lock);
    room *r = rooms;
    while (r && strcmp(rid ? r->id : r->uri, rid ? rid : ruri))
        r = r->next;
    if (!r && rid) {
        char uri[300];
        r = calloc(1, sizeof(room));
        r->id = dup_s(rid);
        snprintf(uri, sizeof uri, "[room:%s@stand-in]", rid);
        r->uri = dup_s(uri);
        r->number = (int)mtc_next_id();
        r->region = region;
        r->capacity = json_int(cfg, "MtcConfCapacityKey", 0);
        r->config = dup_s(cfg);
        char *data = json_str(cfg, "MtcConfDataKey");
        if (data)
            kv_set(&r->props, "MtcConfDataKey", data);
        free(data);
        r->next = rooms;
        rooms = r;
    }
    int conf = (int)mtc_next_id();
    mtc_sb sb = {0};
    sb_add(&sb, "{");
    sb_kv_int(&sb, "MtcConfIdKey", conf);
    if (!r || (r->capacity > 0 && member_count(r) >= r->capacity)) {
        if (r)
            sb_kv_int(&sb, "MtcConfNumberKey", r->number);
        sb_kv_int(&sb, "MtcConfReasonKey", r ? REASON_MEMBER_FULL : REASON_INVALID_CONFERENCE);
        sb_add(&sb, "}");
        mtc_notify_after(ROUND_TRIP_MS, "MtcConfJoinDidFailNotification", (int)cookie, sb.buf);
        if (r)
            room_close_if_empty(r);
    } else {
        char uri[300];
        member *m = calloc(1, sizeof(member));
        m->conf = conf;
        mtc_form_uri(user, uri, sizeof uri);
        m->uri = dup_s(uri);
        m->id = dup_s(user);
        m->name = dup_s(nm && nm[0] ? nm : user);
        m->state = json_int(cfg, "MtcConfStateKey", 0);
        m->role = role >= 0 ? role : json_int(cfg, "MtcConfRoleKey", 0);
        m->audio_sub = 1;
        member_append(r, m);
        member *d = NULL;
        char *casting = json_str(cfg, "MtcConfWebCastingUriKey");
        if (casting && casting[0] && !delivery_of(r)) {
            char id[64];
            snprintf(id, sizeof id, "delivery-%d", r->number);
            d = remote_member(r, "delivery", id, 0, ROLE_DELIVERY);
            kv_set(&r->props, "DeliveryURI", d->uri);
        }
        free(casting);
        sb_kv_int(&sb, "MtcConfNumberKey", r->number);
        sb_kv_str(&sb, "MtcConfUriKey", r->uri);
        sb_kv_int(&sb, "MtcRegionIdKey", r->region);
        sb_kv_int(&sb, "MtcConfCapacityKey", r->capacity);
        sb_kv_int(&sb, "MtcConfQualityGradeKey", json_int(r->config, "MtcConfQualityGradeKey", 0));
        if (video >= 0)
            sb_kv_int(&sb, "MtcConfIsVideoKey", video ? 1 : 0);
        sb_props(&sb, r);
        sb_add(&sb, ",\"MtcConfPartpLstKey\":[");
        for (member *p = r->members; p; p = p->next) {
            sb_add(&sb, p == r->members ? "{" : ",{");
            sb_partp(&sb, p);
            sb_add(&sb, "}");
        }
        sb_add(&sb, "]}");
        mtc_notify_after(ROUND_TRIP_MS, "MtcConfJoinOkNotification", (int)cookie, sb.buf);
        notify_partp(r, m, "MtcConfJoinedNotification", m);
        if (d)
            notify_partp(r, m, "MtcConfJoinedNotification", d);
    }
    pthread_mutex_unlock(&lock);
    sb_free(&sb);
    return conf;
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcConfJNI_Mtc_1ConfJoinRoom(JNIEnv *env, jclass c,
        jint region, jstring room_id, jlong cookie, jstring name, jboolean video, jstring config) {
    char *rid = mtc_dup(env, room_id), *nm = mtc_dup(env, name), *cfg = mtc_dup(env, config);
    jint conf = rid ? conf_join(rid, NULL, region, cookie, nm, video, cfg, -1) : CONF_INVALID;
    free(rid);
    free(nm);
    free(cfg);
    return conf;
}

/* Joins the open room with this URI, with the given role; the display name is the config's
 * MtcConfDisplayNameKey. The password is not checked. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcConfJNI_Mtc_1ConfJoin(JNIEnv *env, jclass c,
        jstring conf_uri, jlong cookie, jstring password, jint role, jstring config) {
    char *uri = mtc_dup(env, conf_uri), *cfg = mtc_dup(env, config), *nm = json_str(cfg, "MtcConfDisplayNameKey");
    jint conf = uri ? conf_join(NULL, uri, 0, cookie, nm, -1, cfg, role) : CONF_INVALID;
    free(uri);
    free(cfg);
    free(nm);
    return conf;
}

/* Asks the room roomId who is in it: MtcConfQueryOkNotification (cookie given here) with its
 * number, URI, client count and member URIs, or MtcConfQueryDidFailNotification when no such room
 * is open. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcConfJNI_Mtc_1ConfQueryRoom(JNIEnv *env, jclass c, jint region, jstring room_id, jlong cookie) {
    char *rid = mtc_dup(env, room_id);
    if (!rid || !rid[0]) {
        free(rid);
        return ZFAILED;
    }
    mtc_sb sb = {0};
    pthread_mutex_lock(&lock);
    room *r = rooms;
    while (r && strcmp(r->id, rid))
        r = r->next;
    sb_add(&sb, "{");
    if (r) {
        sb_kv_int(&sb, "MtcConfNumberKey", r->number);
        sb_kv_str(&sb, "MtcConfUriKey", r->uri);
        sb_kv_int(&sb, "MtcConfClientCountKey", member_count(r));
        sb_add(&sb, ",\"MtcConfMemberListKey\":[");
        int first = 1;
        for (member *p = r->members; p; p = p->next) {
            if (p->role & ROLE_DELIVERY)
                continue;
            if (!first)
                sb_add(&sb, ",");
            sb_str(&sb, p->uri);
            first = 0;
        }
        sb_add(&sb, "]}");
    } else {
        sb_kv_int(&sb, "MtcConfReasonKey", REASON_INVALID_CONFERENCE);
        sb_add(&sb, "}");
    }
    mtc_notify_after(ROUND_TRIP_MS, r ? "MtcConfQueryOkNotification" : "MtcConfQueryDidFailNotification", (int)cookie, sb.buf);
    pthread_mutex_unlock(&lock);
    sb_free(&sb);
    free(rid);
    return ZOK;
}

/* Leaves: the participant hears MtcConfDidLeaveNotification, the others MtcConfLeavedNotification;
 * the room closes with its last client's participant. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcConfJNI_Mtc_1ConfLeave(JNIEnv *env, jclass c, jint conf) {
    room *r;
    pthread_mutex_lock(&lock);
    member *m = find_conf(conf, &r);
    if (m)
        member_leave(r, m, REASON_LEAVED);
    pthread_mutex_unlock(&lock);
    return m ? ZOK : ZFAILED;
}

/* Ends the conference with this number for everyone in it: the caller hears
 * MtcConfCancelReservationOkNotification (cookie given here), then every client's participant
 * MtcConfDidLeaveNotification with reason "over"; without such a conference,
 * MtcConfCancelReservationDidFailNotification. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcConfJNI_Mtc_1ConfCancelReservation(JNIEnv *env, jclass c, jlong cookie, jint number) {
    mtc_sb sb = {0};
    pthread_mutex_lock(&lock);
    room *r = find_number(number);
    int found = r != NULL;
    sb_add(&sb, "{");
    sb_kv_int(&sb, "MtcConfNumberKey", number);
    if (!found)
        sb_kv_int(&sb, "MtcConfReasonKey", REASON_INVALID_NUMBER);
    sb_add(&sb, "}");
    mtc_notify_after(ROUND_TRIP_MS, found ? "MtcConfCancelReservationOkNotification"
                     : "MtcConfCancelReservationDidFailNotification", (int)cookie, sb.buf);
    /* The last client's participant to go closes the room. */
    for (int n = found ? client_count(r) : 0; n > 0; n--) {
        member *m = r->members;
        while (m->remote)
            m = m->next;
        member_leave(r, m, REASON_OVER);
    }
    pthread_mutex_unlock(&lock);
    sb_free(&sb);
    return ZOK;
}

/* Takes the participant named by uri out of the room: its client (if any) hears
 * MtcConfDidLeaveNotification with reason "kicked", the others MtcConfLeavedNotification. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcConfJNI_Mtc_1ConfKickUser(JNIEnv *env, jclass c, jint conf, jstring uri) {
    char *name = mtc_dup(env, uri);
    room *r;
    pthread_mutex_lock(&lock);
    member *m = find_conf(conf, &r), *p = m ? find_member(r, name) : NULL;
    if (p)
        member_leave(r, p, REASON_KICKED);
    pthread_mutex_unlock(&lock);
    free(name);
    return p ? ZOK : ZFAILED;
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
 * MtcConfUserUriKey at MtcConfPictureWidthKey x MtcConfPictureHeightKey, MtcConfCmdRequestVideo for
 * the video of that participant or of the room's screen share at MtcConfPictureSizeKey and
 * MtcConfFrameRateKey (size 0 stops it); MtcConfCmdReplayStartRecord / StopRecord have the delivery
 * member record the room with the given parameters. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcConfJNI_Mtc_1ConfCommand(JNIEnv *env, jclass c, jint conf, jstring command, jstring param) {
    char *cmd = mtc_dup(env, command), *par = mtc_dup(env, param);
    int ret = ZFAILED;
    room *r;
    pthread_mutex_lock(&lock);
    member *m = find_conf(conf, &r);
    if (m && cmd && (!strcmp(cmd, "MtcConfCmdRequestVideoX") || !strcmp(cmd, "MtcConfCmdRequestVideo"))) {
        char *target = json_str(par, "MtcConfUserUriKey");
        member *p = find_member(r, target);
        const char *screen = kv_get(r->props, "ScreenURI");
        const char *uri = p ? p->uri : target && screen && screen[0] && !strcmp(target, screen) ? screen : NULL;
        if (uri) {
            char size[64];
            if (!strcmp(cmd, "MtcConfCmdRequestVideoX"))
                snprintf(size, sizeof size, "{\"Width\":%d,\"Height\":%d}",
                         json_int(par, "MtcConfPictureWidthKey", 0), json_int(par, "MtcConfPictureHeightKey", 0));
            else
                snprintf(size, sizeof size, "{\"PictureSize\":%d,\"FrameRate\":%d}",
                         json_int(par, "MtcConfPictureSizeKey", 0), json_int(par, "MtcConfFrameRateKey", 0));
            kv_set(&m->video_req, uri, size);
            m->commands++;
            ret = ZOK;
        }
        free(target);
    } else if (m && cmd && (!strcmp(cmd, "MtcConfCmdReplayStartRecord") || !strcmp(cmd, "MtcConfCmdReplayStopRecord"))) {
        if (delivery_of(r)) {
            r->recording = !strcmp(cmd, "MtcConfCmdReplayStartRecord");
            free(r->record_param);
            r->record_param = dup_s(par);
            m->commands++;
            ret = ZOK;
        }
    } else if (m && cmd && cmd[0]) {
        m->commands++;
        ret = ZOK;
    }
    pthread_mutex_unlock(&lock);
    free(cmd);
    free(par);
    return ret;
}

/* The delivery member takes a text "@<its id> <command> <value>": setmergekeyinterval sets the key
 * frame interval of what it pushes, and it answers the sender with the text
 * {"cmd":"setmergekeyinterval","val":<whether it took the value>}. */
static void delivery_command(room *r, member *d, member *from, const char *text) {
    static const char key[] = "setmergekeyinterval";
    size_t n = strlen(d->id);
    if (text[0] != '@' || strncmp(text + 1, d->id, n))
        return;
    const char *cmd = text + 1 + n;
    if (*cmd++ != ' ' || strncmp(cmd, key, sizeof key - 1))
        return;
    int value = atoi(cmd + sizeof key - 1);
    if (value > 0)
        r->key_interval = value;
    char reply[96];
    snprintf(reply, sizeof reply, "{\"cmd\":\"%s\",\"val\":%s}", key, value > 0 ? "true" : "false");
    mtc_sb sb = {0};
    sb_conf_head(&sb, r, from);
    sb_kv_str(&sb, "MtcConfUserUriKey", d->uri);
    sb_kv_str(&sb, "MtcConfTextKey", reply);
    sb_add(&sb, "}");
    mtc_notify_after(ROUND_TRIP_MS, "MtcConfTextReceivedNotification", 0, sb.buf);
    sb_free(&sb);
}

/* What a participant sends to the one named by uri (the sender itself too), or with no uri to every
 * other participant: each client's receiver hears the notification name from the sender's URI,
 * with a text under MtcConfTextKey or, for data, its type and content under MtcConfDataTypeKey and
 * MtcConfDataContentKey; the delivery member takes the texts addressed to it. */
static jint conf_send(JNIEnv *env, jint conf, jstring uri, const char *name, jstring type, jstring content) {
    char *to = mtc_dup(env, uri), *ty = mtc_dup(env, type), *body = mtc_dup(env, content);
    int text = !strcmp(name, "MtcConfTextReceivedNotification");
    room *r;
    pthread_mutex_lock(&lock);
    member *m = find_conf(conf, &r), *target = m && to && to[0] ? find_member(r, to) : NULL;
    int ok = m && body && (!to || !to[0] || target);
    for (member *p = ok ? r->members : NULL; p; p = p->next) {
        if (target ? p != target : p == m)
            continue;
        if (p->remote) {
            if (text && (p->role & ROLE_DELIVERY))
                delivery_command(r, p, m, body);
            continue;
        }
        mtc_sb sb = {0};
        sb_conf_head(&sb, r, p);
        sb_kv_str(&sb, "MtcConfUserUriKey", m->uri);
        if (text) {
            sb_kv_str(&sb, "MtcConfTextKey", body);
        } else {
            sb_kv_str(&sb, "MtcConfDataTypeKey", ty);
            sb_kv_str(&sb, "MtcConfDataContentKey", body);
        }
        sb_add(&sb, "}");
        mtc_notify_after(ROUND_TRIP_MS, name, 0, sb.buf);
        sb_free(&sb);
        p->texts_received++;
    }
    if (ok)
        m->texts_sent++;
    pthread_mutex_unlock(&lock);
    free(to);
    free(ty);
    free(body);
    return ok ? ZOK : ZFAILED;
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcConfJNI_Mtc_1ConfSendText(JNIEnv *env, jclass c, jint conf, jstring uri, jstring text) {
    return conf_send(env, conf, uri, "MtcConfTextReceivedNotification", NULL, text);
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcConfJNI_Mtc_1ConfSendData(JNIEnv *env, jclass c, jint conf, jstring uri, jstring type, jstring content) {
    return conf_send(env, conf, uri, "MtcConfDataReceivedNotification", type, content);
}

/* Large data to every other participant, past the room's usual message path. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcConfJNI_Mtc_1ConfSendBypassData(JNIEnv *env, jclass c, jint conf, jstring type, jstring content) {
    return conf_send(env, conf, NULL, "MtcConfBypassDataReceivedNotification", type, content);
}

/* Room properties: what Mtc_ConfSetProp set, ScreenURI (the stream of the screen share) and
 * DeliveryURI (the delivery member); NULL for a property nobody set. */
JNIEXPORT jstring JNICALL Java_com_cyvabex_cloud_lemon_MtcConfJNI_Mtc_1ConfGetProp(JNIEnv *env, jclass c, jint conf, jstring name) {
    char *n = mtc_dup(env, name);
    jstring ret = NULL;
    room *r;
    pthread_mutex_lock(&lock);
    if (n && find_conf(conf, &r))
        ret = mtc_jstr(env, kv_get(r->props, n));
    pthread_mutex_unlock(&lock);
    free(n);
    return ret;
}

/* Sets a room property; every client's participant hears the property change. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcConfJNI_Mtc_1ConfSetProp(JNIEnv *env, jclass c, jint conf, jstring name, jstring value) {
    char *n = mtc_dup(env, name), *v = mtc_dup(env, value);
    room *r;
    pthread_mutex_lock(&lock);
    member *m = n && n[0] ? find_conf(conf, &r) : NULL;
    if (m) {
        kv_set(&r->props, n, v);
        notify_props(r);
    }
    pthread_mutex_unlock(&lock);
    free(n);
    free(v);
    return m ? ZOK : ZFAILED;
}

/* The capture (camera id) whose picture this participant shares as its screen. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcConfJNI_Mtc_1ConfSetScreenCapture(JNIEnv *env, jclass c, jint conf, jstring capture) {
    char *id = mtc_dup(env, capture);
    pthread_mutex_lock(&lock);
    member *m = id && id[0] ? find_conf(conf, NULL) : NULL;
    if (m) {
        free(m->screen_capture);
        m->screen_capture = dup_s(id);
    }
    pthread_mutex_unlock(&lock);
    free(id);
    return m ? ZOK : ZFAILED;
}

/* Names the participant whose screen the room shows (none with a null or empty name; the second
 * argument, the share's settings, is not kept): the room's screen user and its stream ScreenURI
 * change, and every client's participant hears the property change. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcConfJNI_Mtc_1ConfSetScreenUser(JNIEnv *env, jclass c, jint conf, jstring users, jstring settings) {
    char *name = mtc_dup(env, users);
    int ret = ZFAILED;
    room *r;
    pthread_mutex_lock(&lock);
    member *m = find_conf(conf, &r), *p = m && name && name[0] ? find_member(r, name) : NULL;
    if (m && (!name || !name[0])) {
        if (r->screen_user)
            drop_screen_user(r, r->screen_user);
        ret = ZOK;
    } else if (p) {
        char uri[300];
        snprintf(uri, sizeof uri, "[screen:%s@stand-in]", p->id);
        if (!r->screen_user || strcmp(r->screen_user, p->uri)) {
            free(r->screen_user);
            r->screen_user = dup_s(p->uri);
            kv_set(&r->props, "ScreenURI", uri);
            notify_props(r);
        }
        ret = ZOK;
    }
    pthread_mutex_unlock(&lock);
    free(name);
    return ret;
}

/* The delivery member pushes the room to the web-casting URI or stops; no delivery member, no
 * pushing. */
static jint set_cdn(jint conf, int on) {
    room *r;
    pthread_mutex_lock(&lock);
    member *m = find_conf(conf, &r);
    int ok = m && delivery_of(r);
    if (ok)
        r->cdn = on;
    pthread_mutex_unlock(&lock);
    return ok ? ZOK : ZFAILED;
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcConfJNI_Mtc_1ConfStartCdn(JNIEnv *env, jclass c, jint conf) {
    return set_cdn(conf, 1);
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcConfJNI_Mtc_1ConfStopCdn(JNIEnv *env, jclass c, jint conf) {
    return set_cdn(conf, 0);
}

/* The bits under mask of the named participant's role or state take those of value; when that
 * changes them, every client's participant hears MtcConfParticipantChangedNotification. */
static jint set_bits(JNIEnv *env, jint conf, jstring uri, jint mask, jint value, int role) {
    char *name = mtc_dup(env, uri);
    room *r;
    pthread_mutex_lock(&lock);
    member *m = find_conf(conf, &r), *p = m ? find_member(r, name) : NULL;
    if (p) {
        int *bits = role ? &p->role : &p->state, now = (*bits & ~mask) | (value & mask);
        if (now != *bits) {
            *bits = now;
            notify_partp(r, NULL, "MtcConfParticipantChangedNotification", p);
        }
    }
    pthread_mutex_unlock(&lock);
    free(name);
    return p ? ZOK : ZFAILED;
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcConfJNI_Mtc_1ConfSetRole(JNIEnv *env, jclass c, jint conf, jstring uri, jint mask, jint role) {
    return set_bits(env, conf, uri, mask, role, 1);
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcConfJNI_Mtc_1ConfSetState(JNIEnv *env, jclass c, jint conf, jstring uri, jint mask, jint state) {
    return set_bits(env, conf, uri, mask, state, 0);
}

/* Whether this participant's video keeps the given aspect ratio; kept for the statistics. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcConfJNI_Mtc_1ConfSetAdaptiveAspect(JNIEnv *env, jclass c, jint conf, jboolean adaptive, jfloat aspect) {
    pthread_mutex_lock(&lock);
    member *m = find_conf(conf, NULL);
    if (m)
        m->aspect = adaptive ? aspect : 0;
    pthread_mutex_unlock(&lock);
    return m ? ZOK : ZFAILED;
}

/* ---- MtcSgw ---- */

/* The SIP gateway calls the SIP number callee into the conference with this number: the caller
 * hears MtcSgwDeliInviteOkNotification (cookie given here) and the SIP user (a video phone) joins
 * talking, sending audio and video, which every client's participant hears as
 * MtcConfJoinedNotification; without such a conference, with the number already in it or with the
 * room full, MtcSgwDeliInviteDidFailNotification. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcSgwJNI_Mtc_1SgwDeliSipInviteX(JNIEnv *env, jclass c, jlong cookie,
        jstring conf_number, jstring password, jstring callee, jstring caller, jstring core_net, jstring param) {
    char *number = mtc_dup(env, conf_number), *to = mtc_dup(env, callee);
    pthread_mutex_lock(&lock);
    room *r = number && number[0] ? find_number(atoi(number)) : NULL;
    int ok = r && to && to[0] && !find_member(r, to) && !(r->capacity > 0 && member_count(r) >= r->capacity);
    mtc_notify_after(ROUND_TRIP_MS, ok ? "MtcSgwDeliInviteOkNotification" : "MtcSgwDeliInviteDidFailNotification",
                     (int)cookie, "{}");
    if (ok) {
        member *p = remote_member(r, "sip", to, STATE_JOINED | STATE_AUDIO | STATE_VIDEO | STATE_SIP_TALKING,
                                  ROLE_MEMBER);
        notify_partp(r, p, "MtcConfJoinedNotification", p);
    }
    pthread_mutex_unlock(&lock);
    free(number);
    free(to);
    return ZOK;
}

/* Statistics from what this process did: MtcConfStsConfig (the room, its screen share, pushing and
 * recording, and the participant's own settings), MtcConfStsNetwork (texts and commands), MtcConfStsTransport (what is being sent) and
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
        sb_kv_str(&sb, "ScreenCapture", m->screen_capture);
        sb_addf(&sb, ",\"AdaptiveAspect\":%.2f", m->aspect);
        sb_kv_str(&sb, "ScreenUser", r->screen_user);
        sb_kv_int(&sb, "Cdn", r->cdn);
        sb_kv_int(&sb, "KeyInterval", r->key_interval);
        sb_kv_int(&sb, "Recording", r->recording);
        sb_kv_str(&sb, "RecordParam", r->record_param);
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
