/*
 * Stand-in for the maker's closed native engine "mtc" (see stubs/native/README.md): what the
 * group server (group.c) and the contact server (buddy.c) share. Both keep relation lists: a
 * group's members, a user's groups and a user's contacts, each entry with its Rid, RelationType,
 * DisplayName, Tag and ImPush, and the time it was added and last changed, so that a refresh from
 * a time answers with the entries added, updated and removed since. The helpers are in group.c.
 */
#ifndef MTC_RELATION_H
#define MTC_RELATION_H

#include "mtc_stub.h"

#include <pthread.h>

/* ---- relation lists ---- */

typedef struct {
    char *list;              /* "members:<group id>", "groups:<uid>" or "buddies:<uid>" */
    char *rid;               /* the group id or the server uid the entry is about */
    char *name, *tag;        /* DisplayName, Tag */
    int type;                /* RelationType */
    int push;                /* ImPush */
    int removed;
    long long born, changed; /* server times: added, last changed (or removed) */
} relation;

/* The servers' lock: every JNI call holds it while it reads or changes the lists. */
extern pthread_mutex_t rel_lock;

/* A new server time, later than every one before. */
long long rel_tick(void);
/* The entry for rid in list (removed ones too), or NULL. */
relation *rel_find(const char *list, const char *rid);
/* The live entry for rid, added at time t if missing or removed (with push on and an empty tag). */
relation *rel_put(const char *list, const char *rid, long long t);
void rel_set(char **field, const char *value);
/* The time of the list's last change, 0 for none. */
long long rel_version(const char *list);
/* Appends the list to an open JSON object: from time 0 the whole list ("IsPartialUpdate":false,
 * "RelationList"), else the entries added, updated and removed after since. */
void rel_lists(mtc_sb *sb, const char *list, long long since);
/* Appends the entries added, updated and removed after since, as a change notification gives them. */
void rel_changes(mtc_sb *sb, const char *list, long long since);
/* The server uid that s names (a uid, or the URI of an account), copied into buf; 0 when none. */
int rel_uid(const char *s, char *buf, size_t n);

#endif
