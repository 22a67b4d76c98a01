/*
 * Stand-in for the maker's closed native engine "mtc" and the cloud servers behind it (see
 * stubs/native/README.md). Shared core of libmtc.so: the notification queue and its thread, and
 * small helpers for the JNI functions in the other files of this folder.
 */
#ifndef MTC_STUB_H
#define MTC_STUB_H

#include <jni.h>
#include <stddef.h>

#define ZOK 0
#define ZFAILED 1

/* Queues a notification; the engine thread delivers it to the Java class and static method given
 * to Mtc_CliSetJavaNotify, after delay_ms and after everything queued before it with a due time
 * not later than its own. info is copied (NULL is delivered as NULL). */
void mtc_notify_after(int delay_ms, const char *name, int cookie, const char *info);
void mtc_notify(const char *name, int cookie, const char *info);

/* Mtc_CliSetJavaNotify: sets (or with nulls clears) the Java class and static method that get the
 * notifications. */
void mtc_set_java_notify(JNIEnv *env, jstring cls_name, jstring method);

/* A malloc'ed UTF-8 copy of s, or NULL for a null string. Free with free(). */
char *mtc_dup(JNIEnv *env, jstring s);
/* A new Java string from a C string, or null for NULL. */
jstring mtc_jstr(JNIEnv *env, const char *s);

/* A growable string for building JSON. */
typedef struct { char *buf; size_t len, cap; } mtc_sb;
void sb_add(mtc_sb *sb, const char *s);
void sb_addf(mtc_sb *sb, const char *fmt, ...);
/* Appends s as a JSON string literal (quoted and escaped); NULL as "". */
void sb_str(mtc_sb *sb, const char *s);
/* Appends "key":"value" / "key":number, with a leading comma unless at the start of an object. */
void sb_kv_str(mtc_sb *sb, const char *key, const char *value);
void sb_kv_int(mtc_sb *sb, const char *key, long long value);
void sb_free(mtc_sb *sb);

/* Reading the JSON the Java side sends: one value inside a JSON text, and a walk over an object's
 * members or an array's elements. */
typedef struct { const char *p; size_t n; } jspan;
typedef struct { const char *p; char close; int n; } jiter;
/* Starts a walk over text when it is an object (kind '{') or array (kind '['); 0 when it is not. */
int json_open(jiter *it, const char *text, char kind);
/* The next member (key: a malloc'ed name, objects only; may be NULL) or element; 0 at the end. */
int json_next(jiter *it, char **key, jspan *value);
/* The value of key in the object text; 0 when absent. */
int json_get(const char *text, const char *key, jspan *value);
/* A malloc'ed copy of the value: a string decoded (as modified UTF-8, the JVM's), anything else as
 * its JSON text. */
char *json_text(jspan v);
long long json_num(jspan v);

/* Milliseconds since the epoch, and process-wide increasing ids. */
long long mtc_now_ms(void);
long long mtc_next_id(void);

/* The user id given to Mtc_CliOpen (the logged in user), "" when none. */
const char *mtc_cur_user(void);
/* The channel user id set in the account database (Mtc_UeDbSetChannelUid), "" when none. */
const char *mtc_channel_uid(void);
/* The logged in user's server uid, "" when not logged in. */
const char *mtc_cur_uid(void);
/* Server uids of the accounts created in this process (NULL for an unknown user or uid). */
const char *mtc_uid_of(const char *user);
const char *mtc_user_of_uid(const char *uid);
/* User URIs: "[username:ID@stand-in]"; mtc_uri_user writes ID into buf and returns 1, or 0 when
 * uri is not a user URI. */
void mtc_form_uri(const char *user, char *buf, size_t n);
int mtc_uri_user(const char *uri, char *buf, size_t n);
/* The push parameters the logged in client gave (Mtc_CliSetPushParm), NULL when none. */
const char *mtc_push_parm(void);

#endif
