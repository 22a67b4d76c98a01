/*
 * Stand-in for the maker's closed native engine "mtc" and its group server (see
 * stubs/native/README.md): MtcGroup, answering through the notification thread with the names and
 * keys of MtcGroupConstants. The server keeps the groups this process created, their properties
 * and members, and each user's list of groups (with the user's own DisplayName, Tag and ImPush
 * for the group); a change to a group the logged in user is in, or to that user's list, comes
 * back to it as MtcGroupChangedNotification. Also the relation lists that buddy.c shares
 * (relation.h).
 */
#include "relation.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "com_cyvabex_cloud_lemon_MtcGroupJNI.h"

/* ---- relation lists ---- */

pthread_mutex_t rel_lock = PTHREAD_MUTEX_INITIALIZER;
static relation **rels;
static int rel_count, rel_cap;

long long rel_tick(void) {
    static long long last;
    long long t = mtc_now_ms();
    last = t > last ? t : last + 1;
    return last;
}

void rel_set(char **field, const char *value) {
    free(*field);
    *field = strdup(value ? value : "");
}

relation *rel_find(const char *list, const char *rid) {
    for (int i = 0; i < rel_count; i++)
        if (!strcmp(rels[i]->list, list) && !strcmp(rels[i]->rid, rid))
            return rels[i];
    return NULL;
}

relation *rel_put(const char *list, const char *rid, long long t) {
    relation *r = rel_find(list, rid);
    if (!r) {
        if (rel_count == rel_cap) {
            rel_cap = rel_cap ? rel_cap * 2 : 64;
            rels = realloc(rels, sizeof *rels * rel_cap);
        }
        r = rels[rel_count++] = calloc(1, sizeof *r);
        r->list = strdup(list);
        r->rid = strdup(rid);
        r->removed = 1;
    }
    if (r->removed) {
        rel_set(&r->name, "");
        rel_set(&r->tag, "");
        r->type = 0;
        r->push = 1;
        r->removed = 0;
        r->born = t;
    }
    r->changed = t;
    return r;
}

long long rel_version(const char *list) {
    long long v = 0;
    for (int i = 0; i < rel_count; i++)
        if (!strcmp(rels[i]->list, list) && rels[i]->changed > v)
            v = rels[i]->changed;
    return v;
}

static void rel_json(mtc_sb *sb, const relation *r) {
    sb_add(sb, "{");
    sb_kv_str(sb, "Rid", r->rid);
    sb_kv_int(sb, "RelationType", r->type);
    sb_kv_str(sb, "DisplayName", r->name);
    sb_kv_str(sb, "Tag", r->tag);
    sb_kv_str(sb, "ImPush", r->push ? "T" : "F");
    sb_add(sb, "}");
}

/* kind: 0 the live entries, 1 added after since, 2 updated after since, 3 removed after since. */
static void rel_array(mtc_sb *sb, const char *key, const char *list, int kind, long long since) {
    int n = 0;
    sb_addf(sb, ",\"%s\":[", key);
    for (int i = 0; i < rel_count; i++) {
        relation *r = rels[i];
        int in = strcmp(r->list, list) ? 0
            : kind == 0 ? !r->removed
            : kind == 1 ? !r->removed && r->born > since
            : kind == 2 ? !r->removed && r->born <= since && r->changed > since
            : r->removed && r->born <= since && r->changed > since;
        if (!in)
            continue;
        if (n++)
            sb_add(sb, ",");
        if (kind == 3)
            sb_str(sb, r->rid);
        else
            rel_json(sb, r);
    }
    sb_add(sb, "]");
}

void rel_changes(mtc_sb *sb, const char *list, long long since) {
    rel_array(sb, "AddedRelationList", list, 1, since);
    rel_array(sb, "UpdatedRelationList", list, 2, since);
    rel_array(sb, "RemovedRelationList", list, 3, since);
}

void rel_lists(mtc_sb *sb, const char *list, long long since) {
    sb_addf(sb, ",\"IsPartialUpdate\":%s", since > 0 ? "true" : "false");
    if (since > 0)
        rel_changes(sb, list, since);
    else
        rel_array(sb, "RelationList", list, 0, 0);
}

int rel_uid(const char *s, char *buf, size_t n) {
    char id[256];
    const char *user = s && *s ? mtc_user_of_uid(s) : NULL;
    const char *uid = user ? mtc_uid_of(user) : NULL;
    if (!uid || strcmp(uid, s))
        uid = s && mtc_uri_user(s, id, sizeof id) ? mtc_uid_of(id) : NULL;
    if (uid)
        snprintf(buf, n, "%s", uid);
    return uid != NULL;
}

/* ---- the group server ---- */

/* Reasons, as MtcGroupConstants numbers them. */
#define UID_NOT_FOUND 2005
#define CHANGE_NOT_EXISTS 2006
#define ADD_ALREADY_EXISTS 2007
#define PERMISSION_DENIED 2004
#define WRITE_OWNER_ERROR 2012
#define NOT_BELONG 2021
#define REMOVE_NOT_EXIST 2010
/* RelationType of members, ResourceId types. */
#define OWNER 0x101
#define MEMBER 0x103
#define RID_GROUP 0
#define RID_URI 1

typedef struct { char *key, *json; } prop;
typedef struct {
    char *id;
    int alive;
    long long version;   /* time of the last change to its members or properties */
    prop *props;
    int prop_count;
} group;

static group *groups;
static int group_count;

static group *find_group(const char *id) {
    for (int i = 0; id && i < group_count; i++)
        if (!strcmp(groups[i].id, id))
            return &groups[i];
    return NULL;
}

static void prop_set(group *g, const char *key, const char *json, size_t n) {
    int i;
    for (i = 0; i < g->prop_count && strcmp(g->props[i].key, key); i++)
        ;
    if (i == g->prop_count) {
        g->props = realloc(g->props, sizeof *g->props * ++g->prop_count);
        g->props[i].key = strdup(key);
    } else {
        free(g->props[i].json);
    }
    g->props[i].json = strndup(json, n);
}

static const char *prop_get(group *g, const char *key) {
    for (int i = 0; i < g->prop_count; i++)
        if (!strcmp(g->props[i].key, key))
            return g->props[i].json;
    return NULL;
}

/* The keys of a properties object are the group's properties; the custom properties come as an
 * object in a JSON string under "Properties" and are kept beside them. */
static void props_merge(group *g, const char *text) {
    jiter it;
    jspan v;
    char *k;
    json_open(&it, text, '{');
    while (json_next(&it, &k, &v)) {
        if (!strcmp(k, "Properties") && v.p[0] == '"') {
            char *custom = json_text(v);
            props_merge(g, custom);
            free(custom);
        } else {
            prop_set(g, k, v.p, v.n);
        }
        free(k);
    }
}

static void props_json(mtc_sb *sb, group *g) {
    sb_add(sb, ",\"Properties\":{");
    for (int i = 0; i < g->prop_count; i++) {
        if (i)
            sb_add(sb, ",");
        sb_str(sb, g->props[i].key);
        sb_addf(sb, ":%s", g->props[i].json);
    }
    sb_add(sb, "}");
}

/* The group's name, as its list entries carry it. */
static char *group_name(group *g) {
    const char *json = prop_get(g, "Name");
    return json ? json_text((jspan){json, strlen(json)}) : strdup("");
}

static void members_of(const group *g, char *buf, size_t n) {
    snprintf(buf, n, "members:%s", g->id);
}

static void groups_of(const char *uid, char *buf, size_t n) {
    snprintf(buf, n, "groups:%s", uid);
}

/* The logged in user's server uid; 0 when nobody is logged in. */
static int me_uid(char *buf, size_t n) {
    snprintf(buf, n, "%s", mtc_cur_uid());
    return *buf != 0;
}

/* The member entry of uid in a live group, or NULL. */
static relation *member(group *g, const char *uid) {
    char list[300];
    if (!g || !g->alive)
        return NULL;
    members_of(g, list, sizeof list);
    relation *r = rel_find(list, uid);
    return r && !r->removed ? r : NULL;
}

/* Adds (or updates) uid as a member from a JSON relation (UserUri, RelationType, DisplayName),
 * with the user id in its Tag, and the group into the user's list. */
static void member_put(group *g, const char *uid, const char *json, int adding, long long t) {
    char list[300];
    jspan v;
    members_of(g, list, sizeof list);
    relation *r = adding ? rel_put(list, uid, t) : rel_find(list, uid);
    r->changed = t;
    if (json_get(json, "RelationType", &v))
        r->type = (int)json_num(v);
    else if (adding)
        r->type = MEMBER;
    if (json_get(json, "DisplayName", &v)) {
        char *name = json_text(v);
        rel_set(&r->name, name);
        free(name);
    }
    if (adding) {
        mtc_sb tag = {0};
        sb_add(&tag, "{");
        sb_kv_str(&tag, "UserId", mtc_user_of_uid(uid));
        sb_add(&tag, "}");
        rel_set(&r->tag, tag.buf);
        sb_free(&tag);
        char *name = group_name(g);
        groups_of(uid, list, sizeof list);
        relation *mine = rel_put(list, g->id, t);
        rel_set(&mine->name, name);
        mine->type = r->type;
        free(name);
    }
}

static void member_remove(group *g, const char *uid, long long t) {
    char list[300];
    members_of(g, list, sizeof list);
    relation *r = rel_find(list, uid);
    r->removed = 1;
    r->changed = t;
    groups_of(uid, list, sizeof list);
    if ((r = rel_find(list, g->id)) != NULL && !r->removed) {
        r->removed = 1;
        r->changed = t;
    }
}

static void fail(const char *name, int cookie, int rid_type, const char *rid, int reason) {
    mtc_sb sb = {0};
    sb_add(&sb, "{");
    sb_kv_int(&sb, "RidType", rid_type);
    sb_kv_str(&sb, "Rid", rid);
    sb_kv_int(&sb, "ReasonCode", reason);
    sb_kv_str(&sb, "ReasonDetail", reason == UID_NOT_FOUND ? "no such user"
        : reason == CHANGE_NOT_EXISTS ? "no such group" : reason == ADD_ALREADY_EXISTS ? "already a member"
        : reason == NOT_BELONG ? "not a member of the group" : reason == REMOVE_NOT_EXIST ? "no such member"
        : "not allowed");
    sb_add(&sb, "}");
    mtc_notify(name, cookie, sb.buf);
    sb_free(&sb);
}

static void ok(const char *name, int cookie, const char *rid) {
    mtc_sb sb = {0};
    sb_add(&sb, "{");
    sb_kv_int(&sb, "RidType", RID_GROUP);
    sb_kv_str(&sb, "Rid", rid);
    sb_add(&sb, "}");
    mtc_notify(name, cookie, sb.buf);
    sb_free(&sb);
}

/* After a change: the group's members that are logged in here (before or after it) hear of the
 * group's change since gbase, and the logged in user of the change to its list since ubase. */
static void changed(group *g, long long gbase, int was_member, const char *me, long long ubase) {
    char list[300];
    mtc_sb sb = {0};
    if (g && g->alive && g->version > gbase && (was_member || member(g, me))) {
        members_of(g, list, sizeof list);
        sb_add(&sb, "{");
        sb_kv_int(&sb, "RidType", RID_GROUP);
        sb_kv_str(&sb, "Rid", g->id);
        sb_kv_int(&sb, "UpdateTime", g->version);
        sb_kv_int(&sb, "BaseTime", gbase);
        rel_changes(&sb, list, gbase);
        sb_add(&sb, "}");
        mtc_notify("MtcGroupChangedNotification", 0, sb.buf);
        sb_free(&sb);
    }
    groups_of(me, list, sizeof list);
    long long version = rel_version(list);
    if (version > ubase) {
        char uri[300];
        mtc_form_uri(mtc_cur_user(), uri, sizeof uri);
        sb_add(&sb, "{");
        sb_kv_int(&sb, "RidType", RID_URI);
        sb_kv_str(&sb, "Rid", uri);
        sb_kv_int(&sb, "UpdateTime", version);
        sb_kv_int(&sb, "BaseTime", ubase);
        rel_changes(&sb, list, ubase);
        sb_add(&sb, "}");
        mtc_notify("MtcGroupChangedNotification", 0, sb.buf);
        sb_free(&sb);
    }
}

static long long my_list_version(const char *me) {
    char list[300];
    groups_of(me, list, sizeof list);
    return rel_version(list);
}

/* A request on a group: 0 when it may go on; else the reason it fails with. */
static int check(group *g, const char *me, int max_type) {
    relation *r;
    if (!g || !g->alive)
        return CHANGE_NOT_EXISTS;
    if (!(r = member(g, me)))
        return NOT_BELONG;
    return r->type > max_type ? PERMISSION_DENIED : 0;
}

/* Creates a group of the given type and name, with the properties of a JSON object and the
 * members of a JSON array of relations. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcGroupJNI_Mtc_1GroupCreate(JNIEnv *env, jclass c, jlong cookie, jint type, jstring name, jstring properties, jstring relations) {
    char me[32], uid[32], *n = mtc_dup(env, name), *p = mtc_dup(env, properties), *m = mtc_dup(env, relations);
    jiter it;
    jspan v, uri;
    int ret = ZFAILED;
    if (!me_uid(me, sizeof me) || !n || !json_open(&it, m, '['))
        goto out;
    ret = ZOK;
    pthread_mutex_lock(&rel_lock);
    while (json_next(&it, NULL, &v)) {
        char *u = json_get(v.p, "UserUri", &uri) ? json_text(uri) : NULL;
        int known = rel_uid(u, uid, sizeof uid);
        free(u);
        if (!known) {
            fail("MtcGroupCreateDidFailNotification", (int)cookie, RID_GROUP, "", UID_NOT_FOUND);
            goto unlock;
        }
    }
    long long ubase = my_list_version(me), t = rel_tick();
    char id[32];
    snprintf(id, sizeof id, "group-%lld", mtc_next_id());
    groups = realloc(groups, sizeof *groups * (group_count + 1));
    group *g = &groups[group_count++];
    memset(g, 0, sizeof *g);
    g->id = strdup(id);
    g->alive = 1;
    g->version = t;
    mtc_sb sb = {0};
    sb_str(&sb, n);
    prop_set(g, "Name", sb.buf, sb.len);
    sb.len = 0;
    sb_addf(&sb, "%d", (int)type);
    prop_set(g, "Type", sb.buf, sb.len);
    sb_free(&sb);
    props_merge(g, p);
    json_open(&it, m, '[');
    while (json_next(&it, NULL, &v)) {
        char *u = json_get(v.p, "UserUri", &uri) ? json_text(uri) : NULL;
        rel_uid(u, uid, sizeof uid);
        member_put(g, uid, v.p, 1, t);
        free(u);
    }
    sb_add(&sb, "{");
    sb_kv_str(&sb, "Rid", id);
    sb_kv_int(&sb, "UpdateTime", t);
    sb_kv_int(&sb, "BaseTime", ubase);
    props_json(&sb, g);
    sb_add(&sb, "}");
    mtc_notify("MtcGroupCreateOkNotification", (int)cookie, sb.buf);
    sb_free(&sb);
    changed(g, t, 0, me, ubase);
unlock:
    pthread_mutex_unlock(&rel_lock);
out:
    free(n);
    free(p);
    free(m);
    return ret;
}

/* Without a group id: the logged in user's list of groups; with one: the group's members. From
 * time 0 the whole list, else the changes after the time. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcGroupJNI_Mtc_1GroupRefresh(JNIEnv *env, jclass c, jlong cookie, jstring group_id, jlong time) {
    char me[32], list[300], *id = mtc_dup(env, group_id);
    mtc_sb sb = {0};
    if (!me_uid(me, sizeof me)) {
        free(id);
        return ZFAILED;
    }
    pthread_mutex_lock(&rel_lock);
    group *g = find_group(id);
    sb_add(&sb, "{");
    if (!id || !*id) {
        char uri[300];
        mtc_form_uri(mtc_cur_user(), uri, sizeof uri);
        groups_of(me, list, sizeof list);
        sb_kv_int(&sb, "RidType", RID_URI);
        sb_kv_str(&sb, "Rid", uri);
        sb_kv_int(&sb, "UpdateTime", rel_version(list));
    } else if (!member(g, me)) {
        fail("MtcGroupRefreshDidFailNotification", (int)cookie, RID_GROUP, id, NOT_BELONG);
        goto out;
    } else {
        members_of(g, list, sizeof list);
        sb_kv_int(&sb, "RidType", RID_GROUP);
        sb_kv_str(&sb, "Rid", id);
        sb_kv_int(&sb, "UpdateTime", g->version);
    }
    sb_kv_int(&sb, "BaseTime", time);
    rel_lists(&sb, list, time);
    sb_add(&sb, "}");
    mtc_notify("MtcGroupRefreshOkNotification", (int)cookie, sb.buf);
out:
    pthread_mutex_unlock(&rel_lock);
    sb_free(&sb);
    free(id);
    return ZOK;
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcGroupJNI_Mtc_1GroupGetProperties(JNIEnv *env, jclass c, jlong cookie, jstring group_id) {
    char me[32], *id = mtc_dup(env, group_id);
    if (!me_uid(me, sizeof me) || !id || !*id) {
        free(id);
        return ZFAILED;
    }
    pthread_mutex_lock(&rel_lock);
    group *g = find_group(id);
    if (!member(g, me)) {
        fail("MtcGroupGetPropertiesDidFailNotification", (int)cookie, RID_GROUP, id, NOT_BELONG);
    } else {
        mtc_sb sb = {0};
        sb_add(&sb, "{");
        sb_kv_str(&sb, "Rid", id);
        props_json(&sb, g);
        sb_add(&sb, "}");
        mtc_notify("MtcGroupGetPropertiesOkNotification", (int)cookie, sb.buf);
        sb_free(&sb);
    }
    pthread_mutex_unlock(&rel_lock);
    free(id);
    return ZOK;
}

/* The operations on one group: the request's strings, the group and the caller, checked. */
typedef struct {
    char me[32], *id, *a, *b;
    group *g;
    long long gbase, ubase;
} op;

static int op_begin(op *o, JNIEnv *env, jstring id, jstring a, jstring b, char kind) {
    jiter it;
    memset(o, 0, sizeof *o);
    o->id = mtc_dup(env, id);
    o->a = mtc_dup(env, a);
    o->b = mtc_dup(env, b);
    if (!me_uid(o->me, sizeof o->me) || !o->id || !*o->id || (kind && !json_open(&it, o->a, kind))) {
        free(o->id);
        free(o->a);
        free(o->b);
        return 0;
    }
    pthread_mutex_lock(&rel_lock);
    o->g = find_group(o->id);
    o->gbase = o->g ? o->g->version : 0;
    o->ubase = my_list_version(o->me);
    return 1;
}

static jint op_end(op *o, int was_member) {
    changed(o->g, o->gbase, was_member, o->me, o->ubase);
    pthread_mutex_unlock(&rel_lock);
    free(o->id);
    free(o->a);
    free(o->b);
    return ZOK;
}

/* Members may change the properties as far as the group's PropertyControl lets them. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcGroupJNI_Mtc_1GroupSetProperties(JNIEnv *env, jclass c, jlong cookie, jstring group_id, jstring properties) {
    op o;
    if (!op_begin(&o, env, group_id, properties, NULL, '{'))
        return ZFAILED;
    const char *control = o.g ? prop_get(o.g, "PropertyControl") : NULL;
    int reason = check(o.g, o.me, OWNER + (control ? atoi(control) : 0));
    if (reason) {
        fail("MtcGroupSetPropertiesDidFailNotification", (int)cookie, RID_GROUP, o.id, reason);
    } else {
        props_merge(o.g, o.a);
        o.g->version = rel_tick();
        ok("MtcGroupSetPropertiesOkNotification", (int)cookie, o.id);
    }
    return op_end(&o, 1);
}

/* Dissolves the group: its owner only. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcGroupJNI_Mtc_1GroupRemove(JNIEnv *env, jclass c, jlong cookie, jstring group_id) {
    op o;
    char list[300];
    if (!op_begin(&o, env, group_id, NULL, NULL, 0))
        return ZFAILED;
    int reason = check(o.g, o.me, OWNER);
    if (reason) {
        fail("MtcGroupRemoveDidFailNotification", (int)cookie, RID_GROUP, o.id,
            reason == PERMISSION_DENIED ? WRITE_OWNER_ERROR : reason);
        return op_end(&o, 0);
    }
    long long t = rel_tick();
    members_of(o.g, list, sizeof list);
    for (int i = 0; i < rel_count; i++)
        if (!strcmp(rels[i]->list, list) && !rels[i]->removed)
            member_remove(o.g, rels[i]->rid, t);
    o.g->alive = 0;
    o.g->version = t;
    ok("MtcGroupRemoveOkNotification", (int)cookie, o.id);
    return op_end(&o, 0);
}

/* Takes a member (uid or user URI) out of the group: the member itself (leaving), or a manager. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcGroupJNI_Mtc_1GroupRemoveRelation(JNIEnv *env, jclass c, jlong cookie, jstring group_id, jstring relation_uri) {
    op o;
    char uid[32];
    if (!op_begin(&o, env, group_id, relation_uri, NULL, 0))
        return ZFAILED;
    int known = rel_uid(o.a, uid, sizeof uid);
    int reason = !known ? UID_NOT_FOUND : check(o.g, o.me, strcmp(uid, o.me) ? OWNER + 1 : MEMBER);
    if (!reason && !member(o.g, uid))
        reason = REMOVE_NOT_EXIST;
    if (reason) {
        fail("MtcGroupRemoveRelationDidFailNotification", (int)cookie, RID_GROUP, o.id, reason);
        return op_end(&o, 0);
    }
    long long t = rel_tick();
    member_remove(o.g, uid, t);
    o.g->version = t;
    mtc_sb sb = {0};
    sb_add(&sb, "{");
    sb_kv_str(&sb, "Rid", o.id);
    sb_kv_int(&sb, "UpdateTime", my_list_version(o.me));
    sb_kv_int(&sb, "BaseTime", o.ubase);
    sb_add(&sb, "}");
    mtc_notify("MtcGroupRemoveRelationOkNotification", (int)cookie, sb.buf);
    sb_free(&sb);
    return op_end(&o, 1);
}

/* Adds, updates and removes members at once (ListToAdd, ListToUpdate: relations; ListToRemove:
 * uids or URIs): the owner and managers only; all or nothing. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcGroupJNI_Mtc_1GroupSetRelations(JNIEnv *env, jclass c, jlong cookie, jstring group_id, jstring relations) {
    static const char *keys[] = {"ListToAdd", "ListToUpdate", "ListToRemove"};
    op o;
    jiter it;
    jspan list, v, uri;
    char uid[32];
    if (!op_begin(&o, env, group_id, relations, NULL, '{'))
        return ZFAILED;
    int reason = check(o.g, o.me, OWNER + 1);
    for (int pass = 0; pass < 2 && !reason; pass++) {
        long long t = pass ? rel_tick() : 0;
        for (int k = 0; k < 3 && !reason; k++) {
            if (!json_get(o.a, keys[k], &list))
                continue;
            json_open(&it, list.p, '[');
            while (!reason && json_next(&it, NULL, &v)) {
                char *u = k == 2 ? json_text(v) : json_get(v.p, "UserUri", &uri) ? json_text(uri) : NULL;
                int known = rel_uid(u, uid, sizeof uid);
                free(u);
                if (!pass)
                    reason = !known ? UID_NOT_FOUND : k == 0 && member(o.g, uid) ? ADD_ALREADY_EXISTS : 0;
                else if (k == 0 || (k == 1 && member(o.g, uid)))
                    member_put(o.g, uid, v.p, k == 0, t);
                else if (k == 2 && member(o.g, uid))
                    member_remove(o.g, uid, t);
            }
        }
        if (pass)
            o.g->version = t;
    }
    if (reason)
        fail("MtcGroupSetRelationsDidFailNotification", (int)cookie, RID_GROUP, o.id, reason);
    else
        ok("MtcGroupSetRelationsOkNotification", (int)cookie, o.id);
    return op_end(&o, 1);
}

/* The logged in user's own DisplayName and Tag for the group, in its list of groups. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcGroupJNI_Mtc_1GroupUpdateIndividualRelation(JNIEnv *env, jclass c, jlong cookie, jstring group_id, jstring nick_name, jstring tag, jstring properties) {
    op o;
    char list[300];
    if (!op_begin(&o, env, group_id, nick_name, tag, 0))
        return ZFAILED;
    int reason = check(o.g, o.me, MEMBER);
    if (reason) {
        fail("MtcGroupUpdateIndividualRelationDidFailNotification", (int)cookie, RID_GROUP, o.id, reason);
        return op_end(&o, 0);
    }
    groups_of(o.me, list, sizeof list);
    relation *r = rel_find(list, o.id);
    rel_set(&r->name, o.a);
    rel_set(&r->tag, o.b);
    r->changed = rel_tick();
    ok("MtcGroupUpdateIndividualRelationOkNotification", (int)cookie, o.id);
    return op_end(&o, 1);
}

/* Whether the group's messages are pushed to the logged in user (off: do not disturb). */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcGroupJNI_Mtc_1GroupImPush(JNIEnv *env, jclass c, jlong cookie, jstring group_id, jboolean push) {
    op o;
    char list[300];
    if (!op_begin(&o, env, group_id, NULL, NULL, 0))
        return ZFAILED;
    int reason = check(o.g, o.me, MEMBER);
    if (reason) {
        fail("MtcGroupImPushDidFailNotification", (int)cookie, RID_GROUP, o.id, reason);
        return op_end(&o, 0);
    }
    groups_of(o.me, list, sizeof list);
    relation *r = rel_find(list, o.id);
    r->push = push ? 1 : 0;
    r->changed = rel_tick();
    ok("MtcGroupImPushOkNotification", (int)cookie, o.id);
    return op_end(&o, 1);
}
