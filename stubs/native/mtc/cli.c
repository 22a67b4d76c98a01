/*
 * Stand-in for the maker's closed native engine "mtc" (see stubs/native/README.md): the client
 * (MtcCli, MtcCliCfg, MtcCliDb, MtcProf, MtcUtil, MtcVer), the account database (MtcUeDb), the
 * account server (MtcUe: accounts created by this process, their properties) and user URIs
 * (MtcUser). Login, logout and account creation answer through the notification thread.
 */
#include "mtc_stub.h"

#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "com_cyvabex_cloud_lemon_MtcCliJNI.h"
#include "com_cyvabex_cloud_lemon_MtcCliCfgJNI.h"
#include "com_cyvabex_cloud_lemon_MtcCliDbJNI.h"
#include "com_cyvabex_cloud_lemon_MtcProfJNI.h"
#include "com_cyvabex_cloud_lemon_MtcUeJNI.h"
#include "com_cyvabex_cloud_lemon_MtcUeDbJNI.h"
#include "com_cyvabex_cloud_lemon_MtcUserJNI.h"
#include "com_cyvabex_cloud_lemon_MtcUtilJNI.h"
#include "com_cyvabex_cloud_lemon_MtcVerJNI.h"

/* Client states, as MtcCliConstants numbers them. */
enum { ST_INVALID = -3, ST_INITED = -2, ST_OPENED = -1, ST_IDLE = 0, ST_LOGINED = 2 };

/* Login failure status codes, as the SDK translates them. */
#define STATUS_AUTH 57603
#define STATUS_NO_USER 57604

#define MAX_ACCOUNTS 256
#define MAX_PROPS 512

typedef struct { char *user, *password; } account;
typedef struct { int account; char *name, *value; } property;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int state = ST_INVALID;
static char *cur_user;         /* given to Mtc_CliOpen */
static char *db_user, *db_password, *db_network, *db_entry, *db_app_key, *db_channel_uid;
static char *log_dir, *app_ver, *dev_id, *sess_id, *push_parm;
static int log_level = 3; /* 0 none, 1 error, 2 info, 3 debug */
static char uid_buf[32], id_buf[256];
static account accounts[MAX_ACCOUNTS];
static int account_count;
static property props[MAX_PROPS];
static int prop_count;

static void set(char **field, char *value) {
    free(*field);
    *field = value;
}

static int find_account(const char *user) {
    for (int i = 0; user && i < account_count; i++)
        if (!strcmp(accounts[i].user, user))
            return i;
    return -1;
}

const char *mtc_cur_user(void) {
    return cur_user ? cur_user : "";
}

const char *mtc_channel_uid(void) {
    return db_channel_uid ? db_channel_uid : "";
}

/* The stand-in server numbers its accounts in the order they were created. */
static void uid_of(int index, char *buf, size_t n) {
    snprintf(buf, n, "%d", 100001 + index);
}

const char *mtc_uid_of(const char *user) {
    static __thread char buf[32];
    int i = find_account(user);
    if (i < 0)
        return NULL;
    uid_of(i, buf, sizeof buf);
    return buf;
}

const char *mtc_user_of_uid(const char *uid) {
    int i = uid ? atoi(uid) - 100001 : -1;
    return i >= 0 && i < account_count ? accounts[i].user : NULL;
}

const char *mtc_cur_uid(void) {
    const char *uid = state == ST_LOGINED ? mtc_uid_of(cur_user) : NULL;
    return uid ? uid : "";
}

void mtc_form_uri(const char *user, char *buf, size_t n) {
    snprintf(buf, n, "[username:%s@stand-in]", user ? user : "");
}

int mtc_uri_user(const char *uri, char *buf, size_t n) {
    const char *colon = uri && uri[0] == '[' ? strchr(uri, ':') : NULL;
    const char *at = colon ? strchr(colon, '@') : NULL;
    size_t len = at ? (size_t)(at - colon - 1) : 0;
    if (!at || len == 0 || len >= n || uri[strlen(uri) - 1] != ']')
        return 0;
    memcpy(buf, colon + 1, len);
    buf[len] = 0;
    return 1;
}

/* ---- MtcCli ---- */

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCliJNI_Mtc_1CliInit(JNIEnv *env, jclass c, jstring dir, jobject context) {
    pthread_mutex_lock(&lock);
    if (state == ST_INVALID)
        state = ST_INITED;
    if (!dev_id) {
        char buf[40];
        snprintf(buf, sizeof buf, "%08llx%08llx", mtc_now_ms() & 0xffffffffLL, (long long)mtc_next_id());
        dev_id = strdup(buf);
    }
    pthread_mutex_unlock(&lock);
    return ZOK;
}

JNIEXPORT void JNICALL Java_com_cyvabex_cloud_lemon_MtcCliJNI_Mtc_1CliDestroy(JNIEnv *env, jclass c) {
    state = ST_INVALID;
    set(&cur_user, NULL);
    set(&db_channel_uid, NULL);
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCliJNI_Mtc_1CliOpen(JNIEnv *env, jclass c, jstring user) {
    if (state == ST_INVALID)
        return ZFAILED;
    set(&cur_user, mtc_dup(env, user));
    if (state == ST_INITED)
        state = ST_OPENED;
    return ZOK;
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCliJNI_Mtc_1CliClose(JNIEnv *env, jclass c) {
    if (state < ST_OPENED)
        return ZFAILED;
    state = ST_INITED;
    return ZOK;
}

static void login(void);
static int create_account(const char *user, const char *password);

/* A device's own login (its device id as user name, no password) needs no Mtc_CliLogin: the server
 * knows each device, and starting the client logs it in. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCliJNI_Mtc_1CliStart(JNIEnv *env, jclass c) {
    if (state < ST_OPENED)
        return ZFAILED;
    if (state == ST_OPENED) {
        state = ST_IDLE;
        if (db_user && dev_id && !strcmp(db_user, dev_id) && (!db_password || !*db_password)) {
            create_account(dev_id, "");
            login();
        }
    }
    return ZOK;
}

JNIEXPORT void JNICALL Java_com_cyvabex_cloud_lemon_MtcCliJNI_Mtc_1CliStop(JNIEnv *env, jclass c) {
    if (state >= ST_IDLE)
        state = ST_OPENED;
}

/* The server checks the account database's user and password against the accounts created. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCliJNI_Mtc_1CliLogin(JNIEnv *env, jclass c, jlong mode, jstring ip) {
    if (state < ST_IDLE || !db_user)
        return ZFAILED;
    login();
    return ZOK;
}

static void login(void) {
    mtc_sb info = {0};
    pthread_mutex_lock(&lock);
    int i = find_account(db_user);
    int status = i < 0 ? STATUS_NO_USER
        : strcmp(accounts[i].password, db_password ? db_password : "") ? STATUS_AUTH : 0;
    pthread_mutex_unlock(&lock);
    set(&cur_user, strdup(db_user));
    sb_add(&info, "{");
    if (status) {
        state = ST_IDLE;
        sb_kv_int(&info, "MtcCliStatusCodeKey", status);
        sb_add(&info, "}");
        mtc_notify("MtcCliServerLoginDidFailNotification", 0, info.buf);
    } else {
        state = ST_LOGINED;
        sb_kv_str(&info, "MtcCliUserNameKey", db_user);
        sb_add(&info, "}");
        mtc_notify("MtcCliServerLoginOkNotification", 0, info.buf);
    }
    sb_free(&info);
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCliJNI_Mtc_1CliLogout(JNIEnv *env, jclass c) {
    if (state != ST_LOGINED)
        return ZFAILED;
    state = ST_IDLE;
    mtc_notify("MtcCliServerDidLogoutNotification", 0, "{}");
    return ZOK;
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCliJNI_Mtc_1CliRefresh(JNIEnv *env, jclass c) {
    return state == ST_LOGINED ? ZOK : ZFAILED;
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCliJNI_Mtc_1CliGetState(JNIEnv *env, jclass c) {
    return state;
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCliJNI_Mtc_1CliNetworkChanged(JNIEnv *env, jclass c, jint type) {
    return ZOK;
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCliJNI_Mtc_1CliWakeup(JNIEnv *env, jclass c, jboolean wake) {
    return ZOK;
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCliJNI_Mtc_1CliSetJavaNotify(JNIEnv *env, jclass c, jstring cls, jstring method) {
    mtc_set_java_notify(env, cls, method);
    return ZOK;
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCliJNI_Mtc_1CliSetDevInfo(JNIEnv *env, jclass c, jstring name, jstring value) {
    return ZOK;
}

JNIEXPORT jstring JNICALL Java_com_cyvabex_cloud_lemon_MtcCliJNI_Mtc_1CliGetDevId(JNIEnv *env, jclass c) {
    return mtc_jstr(env, dev_id);
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCliJNI_Mtc_1CliApplyDevId(JNIEnv *env, jclass c, jstring id) {
    if (!id)
        return ZFAILED;
    set(&dev_id, mtc_dup(env, id));
    return ZOK;
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCliJNI_Mtc_1CliApplySessId(JNIEnv *env, jclass c, jstring id) {
    set(&sess_id, mtc_dup(env, id));
    return ZOK;
}

static void log_line(JNIEnv *env, const char *level, jstring tag, jstring text);

/* The push parameters are kept for the user's session; the stand-in server sends no pushes. The
 * engine logs each one that it keeps. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCliJNI_Mtc_1CliSetPushParm(JNIEnv *env, jclass c, jstring parm) {
    if (state != ST_LOGINED || !parm)
        return ZFAILED;
    log_line(env, "INFO", (*env)->NewStringUTF(env, "Mtc_CliSetPushParm"), parm);
    set(&push_parm, mtc_dup(env, parm));
    return ZOK;
}

const char *mtc_push_parm(void) {
    return push_parm;
}

/* ---- MtcCliCfg, MtcCliDb: settings the stand-in keeps or has no use for ---- */

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCliCfgJNI_Mtc_1CliCfgSetLogDir(JNIEnv *env, jclass c, jstring dir) {
    set(&log_dir, mtc_dup(env, dir));
    return ZOK;
}

JNIEXPORT jstring JNICALL Java_com_cyvabex_cloud_lemon_MtcCliCfgJNI_Mtc_1CliCfgGetLogDir(JNIEnv *env, jclass c) {
    return mtc_jstr(env, log_dir);
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCliCfgJNI_Mtc_1CliCfgSetLogLevel(JNIEnv *env, jclass c, jint level) {
    log_level = level;
    return ZOK;
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCliCfgJNI_Mtc_1CliCfgSetDiagEnable(JNIEnv *env, jclass c, jboolean enable) {
    return ZOK;
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCliCfgJNI_Mtc_1CliCfgSetAppVer(JNIEnv *env, jclass c, jstring ver) {
    set(&app_ver, mtc_dup(env, ver));
    return ZOK;
}

JNIEXPORT jstring JNICALL Java_com_cyvabex_cloud_lemon_MtcCliCfgJNI_Mtc_1CliCfgGetAppVer(JNIEnv *env, jclass c) {
    return mtc_jstr(env, app_ver);
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCliCfgJNI_Mtc_1CliCfgSetContext(JNIEnv *env, jclass c, jobject context) {
    return ZOK;
}

#define DB_SETTING(name, type) \
    JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCliDbJNI_Mtc_1CliDb##name(JNIEnv *env, jclass c, type v) { return ZOK; }
DB_SETTING(SetAsyncDns, jboolean)
DB_SETTING(SetPathAlgoType, jint)
DB_SETTING(SetFirstConnType, jint)
DB_SETTING(SetForceLogin, jboolean)
DB_SETTING(SetCommonMtuSize, jint)
DB_SETTING(SetHttpProxy, jstring)
DB_SETTING(SetTlsOnly, jboolean)
DB_SETTING(SetStsEnable, jboolean)
DB_SETTING(SetStsUploadType, jint)
DB_SETTING(SetStsLoginEnable, jboolean)

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCliDbJNI_Mtc_1CliDbSetTrustCert(JNIEnv *env, jclass c, jstring type, jstring cert) {
    return ZOK;
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcCliDbJNI_Mtc_1CliDbApplyAll(JNIEnv *env, jclass c) {
    return state >= ST_OPENED ? ZOK : ZFAILED;
}

/* ---- MtcProf ---- */

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcProfJNI_Mtc_1ProfSaveProvision(JNIEnv *env, jclass c) {
    return state >= ST_OPENED ? ZOK : ZFAILED;
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcProfJNI_Mtc_1ProfResetProvision(JNIEnv *env, jclass c) {
    return ZOK;
}

JNIEXPORT jstring JNICALL Java_com_cyvabex_cloud_lemon_MtcProfJNI_Mtc_1ProfGetCurUser(JNIEnv *env, jclass c) {
    return mtc_jstr(env, cur_user);
}

/* ---- MtcUtil, MtcVer ---- */

/* A line is written when the level set lets it through: ERROR from 1, INFO from 2, DEBUG from 3. */
static void log_line(JNIEnv *env, const char *level, jstring tag, jstring text) {
    if ((level[0] == 'E' ? 1 : level[0] == 'I' ? 2 : 3) > log_level)
        return;
    char *t = mtc_dup(env, tag), *s = mtc_dup(env, text);
    if (log_dir) {
        char path[1024];
        snprintf(path, sizeof path, "%s/mtc.log", log_dir);
        FILE *f = fopen(path, "a");
        if (f) {
            fprintf(f, "%lld %s %s: %s\n", mtc_now_ms(), level, t ? t : "", s ? s : "");
            fclose(f);
        }
    }
    free(t);
    free(s);
}

JNIEXPORT void JNICALL Java_com_cyvabex_cloud_lemon_MtcUtilJNI_Mtc_1AnyLogInfoStr(JNIEnv *env, jclass c, jstring tag, jstring text) {
    log_line(env, "INFO", tag, text);
}

JNIEXPORT void JNICALL Java_com_cyvabex_cloud_lemon_MtcUtilJNI_Mtc_1AnyLogErrStr(JNIEnv *env, jclass c, jstring tag, jstring text) {
    log_line(env, "ERROR", tag, text);
}

JNIEXPORT void JNICALL Java_com_cyvabex_cloud_lemon_MtcUtilJNI_Mtc_1AnyLogDbgStr(JNIEnv *env, jclass c, jstring tag, jstring text) {
    log_line(env, "DEBUG", tag, text);
}

JNIEXPORT jstring JNICALL Java_com_cyvabex_cloud_lemon_MtcVerJNI_Mtc_1GetLemonVersion(JNIEnv *env, jclass c) {
    return mtc_jstr(env, "stand-in");
}

/* ---- MtcUeDb: the account database ---- */

#define UEDB_STRING(name, field) \
    JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcUeDbJNI_Mtc_1UeDbSet##name(JNIEnv *env, jclass c, jstring v) { \
        set(&field, mtc_dup(env, v)); return ZOK; }
UEDB_STRING(UserName, db_user)
UEDB_STRING(Password, db_password)
UEDB_STRING(Network, db_network)
UEDB_STRING(Entry, db_entry)
UEDB_STRING(AppKey, db_app_key)
UEDB_STRING(ChannelUid, db_channel_uid)

/* The other ids of an account (phone, e-mail, social accounts) name the same user here. */
#define UEDB_ID(name) \
    JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcUeDbJNI_Mtc_1UeDbSet##name(JNIEnv *env, jclass c, jstring v) { \
        set(&db_user, mtc_dup(env, v)); return ZOK; }
UEDB_ID(Phone)
UEDB_ID(Email)
UEDB_ID(Facebook)
UEDB_ID(Twitter)
UEDB_ID(Snapchat)
UEDB_ID(Instagram)
UEDB_ID(Weibo)
UEDB_ID(Wechat)
UEDB_ID(Qq)

JNIEXPORT jstring JNICALL Java_com_cyvabex_cloud_lemon_MtcUeDbJNI_Mtc_1UeDbGetUserName(JNIEnv *env, jclass c) {
    return mtc_jstr(env, db_user);
}

JNIEXPORT jstring JNICALL Java_com_cyvabex_cloud_lemon_MtcUeDbJNI_Mtc_1UeDbGetPassword(JNIEnv *env, jclass c) {
    return mtc_jstr(env, db_password);
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcUeDbJNI_Mtc_1UeDbSetIdType(JNIEnv *env, jclass c, jint type) {
    return ZOK;
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcUeDbJNI_Mtc_1UeDbSetChannelEnable(JNIEnv *env, jclass c, jboolean enable) {
    return ZOK;
}

/* ---- MtcUe: the account server ---- */

static void ue_reason(const char *name, int cookie, int reason) {
    char info[64];
    snprintf(info, sizeof info, "{\"MtcUeReasonKey\":%d}", reason);
    mtc_notify(name, cookie, info);
}

static int create_account(const char *user, const char *password) {
    pthread_mutex_lock(&lock);
    int ok = user && *user && find_account(user) < 0 && account_count < MAX_ACCOUNTS;
    if (ok) {
        accounts[account_count].user = strdup(user);
        accounts[account_count].password = strdup(password ? password : "");
        account_count++;
    }
    pthread_mutex_unlock(&lock);
    return ok;
}

/* Reason 0 is success; an account that exists already fails with reason 1. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcUeJNI_Mtc_1UeCreate(JNIEnv *env, jclass c, jlong cookie, jstring user, jstring password) {
    char *u = mtc_dup(env, user), *p = mtc_dup(env, password);
    if (!u || !*u) {
        free(u);
        free(p);
        return ZFAILED;
    }
    if (create_account(u, p))
        ue_reason("MtcUeCreateOkNotification", (int)cookie, 0);
    else
        ue_reason("MtcUeCreateDidFailNotification", (int)cookie, 1);
    free(u);
    free(p);
    return ZOK;
}

/* Auth codes are issued by the stand-in server and checked when the account is created. */
static char auth_code[32];

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcUeJNI_Mtc_1UeRequestClientAuthCode(JNIEnv *env, jclass c, jint kind, jlong cookie, jint id_type, jstring user, jint expires) {
    mtc_sb info = {0};
    snprintf(auth_code, sizeof auth_code, "%06lld", (mtc_now_ms() + mtc_next_id()) % 1000000);
    sb_add(&info, "{");
    sb_kv_str(&info, "MtcUeAuthCodeKey", auth_code);
    sb_add(&info, "}");
    mtc_notify("MtcUeRequestClientAuthCodeOkNotification", (int)cookie, info.buf);
    sb_free(&info);
    return ZOK;
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcUeJNI_Mtc_1UeCreateWithAuthCode(JNIEnv *env, jclass c, jlong cookie, jstring code, jint id_type, jstring user, jstring password) {
    char *a = mtc_dup(env, code), *u = mtc_dup(env, user), *p = mtc_dup(env, password);
    int ok = a && *auth_code && !strcmp(a, auth_code) && create_account(u, p);
    ue_reason(ok ? "MtcUeCreateOkNotification" : "MtcUeCreateDidFailNotification", (int)cookie, ok ? 0 : 1);
    free(a);
    free(u);
    free(p);
    return ZOK;
}

/* Properties of the logged in account, kept by the stand-in server. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcUeJNI_Mtc_1UeSetProperty(JNIEnv *env, jclass c, jlong cookie, jstring name, jstring value) {
    int a = state == ST_LOGINED ? find_account(cur_user) : -1;
    if (a < 0 || !name)
        return ZFAILED;
    char *n = mtc_dup(env, name), *v = mtc_dup(env, value);
    pthread_mutex_lock(&lock);
    int i;
    for (i = 0; i < prop_count; i++)
        if (props[i].account == a && !strcmp(props[i].name, n))
            break;
    if (i == prop_count && prop_count < MAX_PROPS) {
        props[prop_count].account = a;
        props[prop_count].name = n;
        props[prop_count].value = NULL;
        n = NULL;
        prop_count++;
    }
    if (i < prop_count) {
        free(props[i].value);
        props[i].value = v ? v : strdup("");
        v = NULL;
    }
    pthread_mutex_unlock(&lock);
    free(n);
    free(v);
    return ZOK;
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcUeJNI_Mtc_1UeGetProperty(JNIEnv *env, jclass c, jlong cookie, jstring name) {
    int a = state == ST_LOGINED ? find_account(cur_user) : -1;
    if (a < 0 || !name)
        return ZFAILED;
    char *n = mtc_dup(env, name);
    mtc_sb info = {0};
    const char *value = "";
    pthread_mutex_lock(&lock);
    for (int i = 0; i < prop_count; i++)
        if (props[i].account == a && !strcmp(props[i].name, n))
            value = props[i].value;
    sb_add(&info, "{");
    sb_kv_str(&info, "MtcUePropertyNameKey", n);
    sb_kv_str(&info, "MtcUePropertyValueKey", value);
    sb_add(&info, "}");
    pthread_mutex_unlock(&lock);
    mtc_notify("MtcUeGetPropertyOkNotification", (int)cookie, info.buf);
    sb_free(&info);
    free(n);
    return ZOK;
}

JNIEXPORT jstring JNICALL Java_com_cyvabex_cloud_lemon_MtcUeJNI_Mtc_1UeGetUri(JNIEnv *env, jclass c) {
    char uri[300];
    mtc_form_uri(mtc_cur_user(), uri, sizeof uri);
    return mtc_jstr(env, uri);
}

JNIEXPORT jstring JNICALL Java_com_cyvabex_cloud_lemon_MtcUeJNI_Mtc_1UeGetUid(JNIEnv *env, jclass c) {
    snprintf(uid_buf, sizeof uid_buf, "%s", mtc_cur_uid());
    return mtc_jstr(env, uid_buf);
}

/* ---- MtcUser: user URIs ---- */

JNIEXPORT jstring JNICALL Java_com_cyvabex_cloud_lemon_MtcUserJNI_Mtc_1UserFormUri(JNIEnv *env, jclass c, jlong type, jstring id) {
    char *s = mtc_dup(env, id), uri[300];
    if (!s || !*s) {
        free(s);
        return mtc_jstr(env, "");
    }
    mtc_form_uri(s, uri, sizeof uri);
    free(s);
    return mtc_jstr(env, uri);
}

JNIEXPORT jstring JNICALL Java_com_cyvabex_cloud_lemon_MtcUserJNI_Mtc_1UserGetId(JNIEnv *env, jclass c, jstring uri) {
    char *s = mtc_dup(env, uri);
    int ok = mtc_uri_user(s, id_buf, sizeof id_buf);
    free(s);
    return mtc_jstr(env, ok ? id_buf : "");
}

JNIEXPORT jboolean JNICALL Java_com_cyvabex_cloud_lemon_MtcUserJNI_Mtc_1UserIsValidUri(JNIEnv *env, jclass c, jstring uri) {
    char *s = mtc_dup(env, uri), buf[256];
    int ok = mtc_uri_user(s, buf, sizeof buf);
    free(s);
    return ok ? JNI_TRUE : JNI_FALSE;
}
