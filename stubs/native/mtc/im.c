/*
 * Stand-in for the maker's closed native engine "mtc" (see stubs/native/README.md): the messaging
 * calls (MtcIm) and the message server behind them, held in this process. The server keeps the
 * conversations and messages sent in this process: a one-to-one conversation between two users
 * (one's own id is a conversation with oneself), or a group's conversation for any other target.
 * Message ids count from 1 in each conversation; ids and times are the server's. A message to the
 * logged in user, a read or received mark and a drawback in a conversation with oneself come back to
 * the user as the notifications the SDK reads (names and keys from MtcImConstants / JCImNotify).
 */
#include "mtc_stub.h"

#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "com_cyvabex_cloud_lemon_MtcImJNI.h"

#define CATEGORY_UID 1   /* MTC_IM_ID_UID */
#define CATEGORY_GROUP 2 /* MTC_IM_ID_GROUP */
#define REASON_OTHER 4004 /* EN_MTC_IM_REASON_OTHER */

typedef struct {
    long long id, time;
    char *sender_uid, *sender_user, *display, *info_type, *content, *user_data, *brief, *at;
    const char *msg_type;     /* IM_MSG_INFO, or IM_MSG_DRAWBACK for a drawback */
    long long drawback_id;    /* the message a drawback withdraws */
    int withdrawn;
} message;

/* A participant's marks: how far the user has read and received. */
typedef struct {
    char *uid;
    long long read, recv;
} mark;

typedef struct {
    int category;
    char *group;              /* the group id of a group conversation */
    char *uid[2];             /* the two users of a one-to-one conversation */
    message *msgs;
    int count, cap;
    mark *marks;              /* the participants */
    int mark_count;
    long long update_time;
} conversation;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static conversation *convs;
static int conv_count, conv_cap;

static char *dup_s(const char *s) {
    return strdup(s ? s : "");
}

/* ---- conversations ---- */

static int has_mark(conversation *c, const char *uid) {
    for (int i = 0; i < c->mark_count; i++)
        if (!strcmp(c->marks[i].uid, uid))
            return i;
    return -1;
}

static mark *mark_of(conversation *c, const char *uid) {
    int i = has_mark(c, uid);
    if (i < 0) {
        c->marks = realloc(c->marks, (c->mark_count + 1) * sizeof(mark));
        i = c->mark_count++;
        c->marks[i].uid = strdup(uid);
        c->marks[i].read = c->marks[i].recv = 0;
    }
    return &c->marks[i];
}

/* How the conversation is named to a participant: the group id, or the other user's uid. */
static const char *label_for(conversation *c, const char *viewer) {
    if (c->category == CATEGORY_GROUP)
        return c->group;
    return strcmp(c->uid[0], viewer) ? c->uid[0] : c->uid[1];
}

/* The participant's conversation that it names label, or NULL. */
static conversation *find_conv(const char *viewer, const char *label) {
    for (int i = 0; label && i < conv_count; i++)
        if (has_mark(&convs[i], viewer) >= 0 && !strcmp(label_for(&convs[i], viewer), label))
            return &convs[i];
    return NULL;
}

/* The conversation between sender and a user uid (peer), or of a group (group), created on first use. */
static conversation *conv_to(const char *sender, const char *peer, const char *group) {
    for (int i = 0; i < conv_count; i++) {
        conversation *c = &convs[i];
        if (group ? c->category == CATEGORY_GROUP && !strcmp(c->group, group)
                  : c->category == CATEGORY_UID && ((!strcmp(c->uid[0], sender) && !strcmp(c->uid[1], peer))
                                                    || (!strcmp(c->uid[1], sender) && !strcmp(c->uid[0], peer)))) {
            mark_of(c, sender);
            return c;
        }
    }
    if (conv_count == conv_cap) {
        conv_cap = conv_cap ? conv_cap * 2 : 16;
        convs = realloc(convs, conv_cap * sizeof(conversation));
    }
    conversation *c = &convs[conv_count++];
    memset(c, 0, sizeof *c);
    c->category = group ? CATEGORY_GROUP : CATEGORY_UID;
    c->group = group ? strdup(group) : NULL;
    if (!group) {
        c->uid[0] = strdup(sender);
        c->uid[1] = strdup(peer);
        mark_of(c, peer);
    }
    mark_of(c, sender);
    return c;
}

static message *add_message(conversation *c, const char *sender) {
    if (c->count == c->cap) {
        c->cap = c->cap ? c->cap * 2 : 16;
        c->msgs = realloc(c->msgs, c->cap * sizeof(message));
    }
    message *m = &c->msgs[c->count++];
    memset(m, 0, sizeof *m);
    m->id = c->count;
    m->time = mtc_now_ms();
    m->sender_uid = strdup(sender);
    m->sender_user = dup_s(mtc_user_of_uid(sender));
    m->msg_type = "IM_MSG_INFO";
    c->update_time = m->time;
    return m;
}

/* The one-to-one peer's uid when target names a user (by user id, uid or user URI), else NULL. */
static const char *user_target(const char *target, char *buf, size_t n) {
    char user[256];
    const char *uid = mtc_uid_of(target);
    if (!uid && mtc_user_of_uid(target) && (uid = mtc_uid_of(mtc_user_of_uid(target))) && strcmp(uid, target))
        uid = NULL;
    if (!uid && mtc_uri_user(target, user, sizeof user))
        uid = mtc_uid_of(user);
    if (!uid)
        return NULL;
    snprintf(buf, n, "%s", uid);
    return buf;
}

/* The other side's marks as this participant sees them: the peer's, or the furthest of the others. */
static void other_marks(conversation *c, const char *viewer, long long *read, long long *recv) {
    *read = *recv = 0;
    int self_only = c->category == CATEGORY_UID && !strcmp(c->uid[0], c->uid[1]);
    for (int i = 0; i < c->mark_count; i++) {
        if (!self_only && !strcmp(c->marks[i].uid, viewer))
            continue;
        if (c->marks[i].read > *read)
            *read = c->marks[i].read;
        if (c->marks[i].recv > *recv)
            *recv = c->marks[i].recv;
    }
}

/* A message as the info of a received message, seen by viewer. */
static void message_json(mtc_sb *sb, conversation *c, message *m, const char *viewer) {
    char uri[300];
    mtc_form_uri(m->sender_user, uri, sizeof uri);
    sb_add(sb, "{");
    sb_kv_int(sb, "MtcImMsgIdKey", m->id);
    sb_kv_int(sb, "MtcImTimeKey", m->time);
    sb_kv_str(sb, "MtcImLabelKey", label_for(c, viewer));
    sb_kv_int(sb, "MtcImCategoryKey", c->category);
    sb_kv_str(sb, "MtcImUserUriKey", uri);
    sb_kv_str(sb, "MtcImSenderUidKey", m->sender_uid);
    sb_kv_str(sb, "MtcImDisplayNameKey", m->display);
    sb_kv_str(sb, "MtcImInfoTypeKey", m->info_type);
    sb_kv_str(sb, "MtcImInfoContentKey", m->content);
    sb_kv_str(sb, "MtcImMsgTypeKey", m->msg_type);
    sb_kv_str(sb, "MtcImUserDataKey", m->user_data);
    if (m->drawback_id)
        sb_kv_int(sb, "MtcImDrawbackMsgIdKey", m->drawback_id);
    if (m->at && *m->at) {
        /* "All", or the uids named, joined by ';' */
        int ated = !strcmp(m->at, "All");
        for (const char *p = m->at; !ated && *p; p += strcspn(p, ";"), p += *p == ';') {
            size_t n = strcspn(p, ";");
            ated = n == strlen(viewer) && !strncmp(p, viewer, n);
        }
        sb_add(sb, ",\"MtcImParametersKey\":{");
        sb_kv_str(sb, "Remind", m->at);
        sb_add(sb, ated ? "},\"MtcImIsAtedKey\":true" : "},\"MtcImIsAtedKey\":false");
    }
    sb_add(sb, "}");
}

/* A notification to the logged in user when it is the other side of a one-to-one conversation
 * (only one's own conversation here: the stand-in holds one logged in user). */
static int to_peer(conversation *c, const char *sender) {
    return c->category == CATEGORY_UID && !strcmp(label_for(c, sender), sender);
}

/* The logged in user's uid into buf (mtc_cur_uid's buffer is reused by mtc_uid_of); 0 when none. */
static int current(char *buf, size_t n) {
    snprintf(buf, n, "%s", mtc_cur_uid());
    return *buf != 0;
}

static void reason(const char *name, int cookie, int code) {
    char info[64];
    snprintf(info, sizeof info, "{\"MtcImReasonKey\":%d}", code);
    mtc_notify(name, cookie, info);
}

/* ---- MtcIm ---- */

/* Sends to a user (user id, uid or user URI) or, for any other target, to that group's
 * conversation. The info carries the display name, user data, brief and @ list. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcImJNI_Mtc_1ImSendInfo(JNIEnv *env, jclass cls, jlong cookie, jstring target, jstring type, jstring content, jstring info) {
    char self[32];
    if (!current(self, sizeof self) || !target)
        return ZFAILED;
    char *t = mtc_dup(env, target), *json = mtc_dup(env, info), peer[32];
    if (!*t) {
        free(t);
        free(json);
        return ZFAILED;
    }
    mtc_sb sb = {0};
    pthread_mutex_lock(&lock);
    const char *uid = user_target(t, peer, sizeof peer);
    conversation *c = conv_to(self, uid, uid ? NULL : t);
    message *m = add_message(c, self);
    m->info_type = mtc_dup(env, type);
    m->content = mtc_dup(env, content);
    jspan v;
    m->display = json_get(json, "MtcImDisplayNameKey", &v) && *v.p == '"' ? json_text(v) : NULL;
    m->user_data = json_get(json, "MtcImUserDataKey", &v) && *v.p == '"' ? json_text(v) : NULL;
    m->brief = json_get(json, "MtcImMsgBriefKey", &v) && *v.p == '"' ? json_text(v) : NULL;
    m->at = json_get(json, "MtcImMsgAtKey", &v) && *v.p == '"' ? json_text(v) : NULL;
    sb_add(&sb, "{");
    sb_kv_int(&sb, "MtcImMsgIdKey", m->id);
    sb_kv_int(&sb, "MtcImTimeKey", m->time);
    sb_kv_str(&sb, "MtcImLabelKey", label_for(c, self));
    sb_add(&sb, "}");
    mtc_notify("MtcImSendInfoOkNotification", (int)cookie, sb.buf);
    if (to_peer(c, self)) {
        sb_free(&sb);
        message_json(&sb, c, m, self);
        mtc_notify("MtcImInfoDidReceiveNotification", 0, sb.buf);
    }
    pthread_mutex_unlock(&lock);
    sb_free(&sb);
    free(t);
    free(json);
    return ZOK;
}

/* The end of a received message's handling; the server has delivered it already. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcImJNI_Mtc_1ImNotifyEnd(JNIEnv *env, jclass cls, jstring label, jlong id) {
    return *mtc_cur_uid() ? ZOK : ZFAILED;
}

/* Lists the user's conversations (or the one named) changed at or after since, with the server's
 * time of this refresh for the next one. The marks are given as the SDK reads them: LastRead and
 * LastRecv how far the other side has read and received, LastPeerRead how far this user has read. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcImJNI_Mtc_1ImRefresh(JNIEnv *env, jclass cls, jlong cookie, jstring label, jlong since) {
    char self[32];
    if (!current(self, sizeof self))
        return ZFAILED;
    char *l = mtc_dup(env, label);
    mtc_sb sb = {0};
    sb_add(&sb, "{");
    sb_kv_int(&sb, "MtcImTimeKey", mtc_now_ms());
    sb_add(&sb, ",\"MtcImStatusKey\":[");
    pthread_mutex_lock(&lock);
    for (int i = 0; i < conv_count; i++) {
        conversation *c = &convs[i];
        const char *name = label_for(c, self);
        if (has_mark(c, self) < 0 || !c->count || c->update_time < since || (l && strcmp(l, name)))
            continue;
        message *last = &c->msgs[c->count - 1];
        long long read, recv;
        other_marks(c, self, &read, &recv);
        sb_add(&sb, "{");
        sb_kv_str(&sb, "MtcImLabelKey", name);
        sb_kv_int(&sb, "MtcImLastMessageIdKey", last->id);
        sb_kv_int(&sb, "MtcImLastReadMessageIdKey", read);
        sb_kv_int(&sb, "MtcImLastRecvMessageIdKey", recv);
        sb_kv_int(&sb, "MtcImLastPeerReadMessageIdKey", mark_of(c, self)->read);
        sb_kv_int(&sb, "MtcImLastMessageTimeKey", last->time);
        sb_kv_str(&sb, "MtcImLastMessageBriefKey", last->brief && *last->brief ? last->brief : last->content);
        sb_add(&sb, "},");
    }
    pthread_mutex_unlock(&lock);
    if (sb.buf[sb.len - 1] == ',')
        sb.buf[--sb.len] = 0;
    sb_add(&sb, "]}");
    mtc_notify("MtcImRefreshOkNotification", (int)cookie, sb.buf);
    sb_free(&sb);
    free(l);
    return ZOK;
}

/* Fetches count messages of a conversation from base on (ids base to base + count - 1), in id
 * order, as one list, then reports the fetch done. The flag does not change which messages come
 * back: the SDK's callers page from base upward with either value. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcImJNI_Mtc_1ImRecv(JNIEnv *env, jclass cls, jlong cookie, jstring label, jlong base, jint count, jboolean flag) {
    char self[32];
    if (!current(self, sizeof self))
        return ZFAILED;
    char *l = mtc_dup(env, label);
    pthread_mutex_lock(&lock);
    conversation *c = find_conv(self, l);
    if (!c) {
        reason("MtcImRecvDidFailNotification", (int)cookie, REASON_OTHER);
    } else {
        mtc_sb sb = {0};
        int n = 0;
        sb_add(&sb, "{\"MtcImMsgsLstKey\":[");
        for (int i = 0; i < c->count; i++) {
            if (c->msgs[i].id < base || c->msgs[i].id >= base + count)
                continue;
            if (n++)
                sb_add(&sb, ",");
            message_json(&sb, c, &c->msgs[i], self);
        }
        sb_add(&sb, "]}");
        if (n)
            mtc_notify("MtcImMsgsDidReceiveNotification", 0, sb.buf);
        mtc_notify("MtcImRecvOkNotification", (int)cookie, "{}");
        sb_free(&sb);
    }
    pthread_mutex_unlock(&lock);
    free(l);
    return ZOK;
}

/* Sets how far the user has read or received in a conversation (a mark never moves back) and,
 * unless only set (status), tells the other side. */
static jint set_mark(JNIEnv *env, jlong cookie, jstring label, jlong id, int read, int status) {
    static const char *const names[3][3] = {
        {"MtcImMarkRecvOkNotification", "MtcImMarkRecvDidFailNotification", "MtcImMessageMarkReceivedNotification"},
        {"MtcImMarkReadOkNotification", "MtcImMarkReadDidFailNotification", "MtcImMessageReadNotification"},
        {"MtcImSetReadStatusOkNotification", "MtcImSetReadStatusDidFailNotification", NULL}};
    const char *const *name = names[status ? 2 : read];
    char self[32];
    if (!current(self, sizeof self))
        return ZFAILED;
    char *l = mtc_dup(env, label);
    pthread_mutex_lock(&lock);
    conversation *c = find_conv(self, l);
    if (c && id == -1)
        id = c->count; /* MARK_RECV_LAST: the newest message */
    if (!c || id < 1 || id > c->count) {
        reason(name[1], (int)cookie, REASON_OTHER);
    } else {
        mark *m = mark_of(c, self);
        long long *v = read ? &m->read : &m->recv;
        if (id > *v)
            *v = id;
        c->update_time = mtc_now_ms();
        mtc_notify(name[0], (int)cookie, "{}");
        if (name[2] && to_peer(c, self)) {
            mtc_sb sb = {0};
            sb_add(&sb, "{");
            sb_kv_str(&sb, "MtcImLabelKey", label_for(c, self));
            sb_kv_int(&sb, "MtcImMsgIdKey", id);
            sb_add(&sb, "}");
            mtc_notify(name[2], 0, sb.buf);
            sb_free(&sb);
        }
    }
    pthread_mutex_unlock(&lock);
    free(l);
    return ZOK;
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcImJNI_Mtc_1ImSetReadStatus(JNIEnv *env, jclass cls, jlong cookie, jstring label, jlong id) {
    return set_mark(env, cookie, label, id, 1, 1);
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcImJNI_Mtc_1ImMarkRead(JNIEnv *env, jclass cls, jlong cookie, jstring label, jlong id) {
    return set_mark(env, cookie, label, id, 1, 0);
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcImJNI_Mtc_1ImMarkRecv(JNIEnv *env, jclass cls, jlong cookie, jstring label, jlong id) {
    return set_mark(env, cookie, label, id, 0, 0);
}

/* Withdraws a message the user sent, as the SDK calls it: (label, text, message id, info with the
 * brief). The withdrawal is a new message of type IM_MSG_DRAWBACK naming the one withdrawn. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcImJNI_Mtc_1ImDrawback(JNIEnv *env, jclass cls, jlong cookie, jstring label, jstring text, jint id, jstring info) {
    char self[32];
    if (!current(self, sizeof self))
        return ZFAILED;
    char *l = mtc_dup(env, label), *json = mtc_dup(env, info);
    pthread_mutex_lock(&lock);
    conversation *c = find_conv(self, l);
    message *old = c && id >= 1 && id <= c->count ? &c->msgs[id - 1] : NULL;
    if (!old || old->withdrawn || old->drawback_id || strcmp(old->sender_uid, self)) {
        reason("MtcImDrawbackDidFailNotification", (int)cookie, REASON_OTHER);
    } else {
        old->withdrawn = 1;
        message *m = add_message(c, self);
        old = &c->msgs[id - 1];
        m->msg_type = "IM_MSG_DRAWBACK";
        m->drawback_id = id;
        m->content = mtc_dup(env, text);
        jspan v;
        m->brief = json_get(json, "MtcImMsgBriefKey", &v) && *v.p == '"' ? json_text(v) : NULL;
        m->info_type = dup_s("");
        m->display = dup_s(old->display);
        m->user_data = dup_s("");
        mtc_sb sb = {0};
        sb_add(&sb, "{");
        sb_kv_int(&sb, "MtcImMsgIdKey", m->id);
        sb_kv_int(&sb, "MtcImTimeKey", m->time);
        sb_add(&sb, "}");
        mtc_notify("MtcImDrawbackOkNotification", (int)cookie, sb.buf);
        if (to_peer(c, self)) {
            sb_free(&sb);
            message_json(&sb, c, m, self);
            mtc_notify("MtcImDrawbackDidReceiveNotification", 0, sb.buf);
        }
        sb_free(&sb);
    }
    pthread_mutex_unlock(&lock);
    free(l);
    free(json);
    return ZOK;
}
