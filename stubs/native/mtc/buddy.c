/*
 * Stand-in for the maker's closed native engine "mtc" and its contact server (see
 * stubs/native/README.md): MtcBuddy, answering through the notification thread with the names and
 * keys of MtcBuddyConstants. The server keeps each user's contacts (relations to other accounts,
 * by server uid, with RelationType, DisplayName, Tag and ImPush) that this process added; a change
 * comes back to the logged in user as MtcBuddyChangedNotification. The queries answer from the
 * accounts the stand-in server knows (cli.c): an account is online while it is logged in here.
 */
#include "relation.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "com_cyvabex_cloud_lemon_MtcBuddyJNI.h"

/* Reasons, as MtcBuddyConstants numbers them. */
#define UID_NOT_FOUND 2005
#define ADD_ALREADY_EXISTS 2008
#define ADD_SELF 2009
#define REMOVE_NOT_EXIST 2011
#define BUDDY_NOT_FOUND 2028

/* Statuses of a user, as the SDK reads them. */
#define STATUS_NOT_FOUND 0
#define STATUS_OFFLINE 1
#define STATUS_ONLINE 3

/* A change to the logged in user's list of contacts: the contact's uid and entry, checked. */
typedef struct {
    char list[64], uid[32];
    relation *r;
    long long base;
} change;

/* 0 when nobody is logged in or no contact is named; else locks the servers. */
static int begin(change *c, JNIEnv *env, jstring uri) {
    const char *me = mtc_cur_uid();
    char *u = mtc_dup(env, uri);
    int ok = *me && u && *u;
    if (ok) {
        snprintf(c->list, sizeof c->list, "buddies:%s", me);
        pthread_mutex_lock(&rel_lock);
        if (!rel_uid(u, c->uid, sizeof c->uid))
            c->uid[0] = 0;
        c->r = *c->uid ? rel_find(c->list, c->uid) : NULL;
        if (c->r && c->r->removed)
            c->r = NULL;
        c->base = rel_version(c->list);
    }
    free(u);
    return ok;
}

/* Answers the request: with a reason it failed for, or done, and then the change since base. */
static jint end(change *c, const char *name, int cookie, int reason) {
    mtc_sb sb = {0};
    char n[96];
    sb_add(&sb, "{");
    if (reason) {
        sb_kv_int(&sb, "MtcBuddyReasonKey", reason);
        sb_kv_str(&sb, "ReasonDetail", reason == UID_NOT_FOUND ? "no such user" : reason == ADD_SELF ? "the user itself"
            : reason == ADD_ALREADY_EXISTS ? "already a contact" : "no such contact");
    } else {
        sb_kv_str(&sb, "Rid", c->uid);
    }
    sb_add(&sb, "}");
    snprintf(n, sizeof n, "MtcBuddy%s%sNotification", name, reason ? "DidFail" : "Ok");
    mtc_notify(n, cookie, sb.buf);
    if (!reason) {
        sb.len = 0;
        sb_add(&sb, "{");
        sb_kv_int(&sb, "UpdateTime", rel_version(c->list));
        sb_kv_int(&sb, "BaseTime", c->base);
        rel_changes(&sb, c->list, c->base);
        sb_add(&sb, "}");
        mtc_notify("MtcBuddyChangedNotification", 0, sb.buf);
    }
    sb_free(&sb);
    pthread_mutex_unlock(&rel_lock);
    return ZOK;
}

static void set_entry(JNIEnv *env, relation *r, jint type, jstring name, jstring tag) {
    char *n = mtc_dup(env, name), *t = mtc_dup(env, tag);
    r->type = type;
    rel_set(&r->name, n);
    rel_set(&r->tag, t);
    free(n);
    free(t);
}

/* The logged in user's contacts: from time 0 all, else the changes after the time. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcBuddyJNI_Mtc_1BuddyRefresh(JNIEnv *env, jclass c, jlong cookie, jlong time) {
    const char *me = mtc_cur_uid();
    char list[64];
    mtc_sb sb = {0};
    if (!*me)
        return ZFAILED;
    snprintf(list, sizeof list, "buddies:%s", me);
    pthread_mutex_lock(&rel_lock);
    sb_add(&sb, "{");
    sb_kv_int(&sb, "UpdateTime", rel_version(list));
    sb_kv_int(&sb, "BaseTime", time);
    rel_lists(&sb, list, time);
    sb_add(&sb, "}");
    pthread_mutex_unlock(&rel_lock);
    mtc_notify("MtcBuddyRefreshOkNotification", (int)cookie, sb.buf);
    sb_free(&sb);
    return ZOK;
}

/* Adds an account (uid or user URI) other than the user itself as a contact. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcBuddyJNI_Mtc_1BuddyAddRelation(JNIEnv *env, jclass c, jlong cookie, jint type, jstring uri, jstring name, jstring tag) {
    change ch;
    if (!begin(&ch, env, uri))
        return ZFAILED;
    int reason = !*ch.uid ? UID_NOT_FOUND : !strcmp(ch.uid, mtc_cur_uid()) ? ADD_SELF : ch.r ? ADD_ALREADY_EXISTS : 0;
    if (!reason)
        set_entry(env, rel_put(ch.list, ch.uid, rel_tick()), type, name, tag);
    return end(&ch, "AddRelation", (int)cookie, reason);
}

/* props: no contact property is kept. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcBuddyJNI_Mtc_1BuddyUpdateRelation(JNIEnv *env, jclass c, jlong cookie, jint type, jstring uri, jstring name, jstring tag, jstring props) {
    change ch;
    if (!begin(&ch, env, uri))
        return ZFAILED;
    if (ch.r) {
        set_entry(env, ch.r, type, name, tag);
        ch.r->changed = rel_tick();
    }
    return end(&ch, "UpdateRelation", (int)cookie, ch.r ? 0 : BUDDY_NOT_FOUND);
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcBuddyJNI_Mtc_1BuddyRemoveRelation(JNIEnv *env, jclass c, jlong cookie, jstring uri) {
    change ch;
    if (!begin(&ch, env, uri))
        return ZFAILED;
    if (ch.r) {
        ch.r->removed = 1;
        ch.r->changed = rel_tick();
    }
    return end(&ch, "RemoveRelation", (int)cookie, ch.r ? 0 : REMOVE_NOT_EXIST);
}

/* Whether the contact's messages are pushed to the user (off: do not disturb). */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcBuddyJNI_Mtc_1BuddyImPush(JNIEnv *env, jclass c, jlong cookie, jstring uri, jboolean push) {
    change ch;
    if (!begin(&ch, env, uri))
        return ZFAILED;
    if (ch.r) {
        ch.r->push = push ? 1 : 0;
        ch.r->changed = rel_tick();
    }
    return end(&ch, "ImPush", (int)cookie, ch.r ? 0 : BUDDY_NOT_FOUND);
}

/* ---- queries: each answers, for each id of a JSON array, from the accounts created ---- */

/* The ids of a request's JSON array, or 0 when nobody is logged in or it is not an array. */
static int query_begin(JNIEnv *env, jstring ids, char **text, jiter *it) {
    *text = mtc_dup(env, ids);
    if (*mtc_cur_uid() && json_open(it, *text, '['))
        return 1;
    free(*text);
    return 0;
}

/* Each user URI with its status: not found, online while logged in here, else offline. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcBuddyJNI_Mtc_1BuddyQueryUsersStatus(JNIEnv *env, jclass c, jlong cookie, jstring users, jstring names) {
    char *text, id[256];
    jiter it;
    jspan v;
    mtc_sb sb = {0};
    if (!query_begin(env, users, &text, &it))
        return ZFAILED;
    sb_add(&sb, "[");
    while (json_next(&it, NULL, &v)) {
        char *uri = json_text(v);
        int known = mtc_uri_user(uri, id, sizeof id) && mtc_uid_of(id);
        sb_add(&sb, it.n > 1 ? ",{" : "{");
        sb_kv_str(&sb, "UserUri", uri);
        sb_kv_int(&sb, "Status", !known ? STATUS_NOT_FOUND : strcmp(id, mtc_cur_user()) ? STATUS_OFFLINE : STATUS_ONLINE);
        sb_add(&sb, "}");
        free(uri);
    }
    sb_add(&sb, "]");
    mtc_notify("MtcBuddyQueryUsersStatusOkNotification", (int)cookie, sb.buf);
    sb_free(&sb);
    free(text);
    return ZOK;
}

/* Each id as a pair with what it names: [uri, uid] or [uid, uri]; an id that names no account
 * comes back alone, [id]. */
static jint query_ids(JNIEnv *env, jstring ids, int cookie, int by_uri, const char *name) {
    char *text, id[256], out[300];
    jiter it;
    jspan v;
    mtc_sb sb = {0};
    if (!query_begin(env, ids, &text, &it))
        return ZFAILED;
    sb_add(&sb, "[");
    while (json_next(&it, NULL, &v)) {
        char *s = json_text(v);
        const char *found = NULL;
        if (by_uri) {
            found = mtc_uri_user(s, id, sizeof id) ? mtc_uid_of(id) : NULL;
        } else if (rel_uid(s, id, sizeof id) && !strcmp(id, s)) {
            mtc_form_uri(mtc_user_of_uid(s), out, sizeof out);
            found = out;
        }
        sb_add(&sb, it.n > 1 ? ",[" : "[");
        sb_str(&sb, s);
        if (found) {
            sb_add(&sb, ",");
            sb_str(&sb, found);
        }
        sb_add(&sb, "]");
        free(s);
    }
    sb_add(&sb, "]");
    mtc_notify(name, cookie, sb.buf);
    sb_free(&sb);
    free(text);
    return ZOK;
}

/* The server uids of user URIs. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcBuddyJNI_Mtc_1BuddyQueryUserId(JNIEnv *env, jclass c, jlong cookie, jstring uris) {
    return query_ids(env, uris, (int)cookie, 1, "MtcBuddyQueryUserIdOkNotification");
}

/* The user URIs of server uids. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcBuddyJNI_Mtc_1BuddyQueryAccountId(JNIEnv *env, jclass c, jlong cookie, jstring uids) {
    return query_ids(env, uids, (int)cookie, 0, "MtcBuddyQueryAccountIdOkNotification");
}
