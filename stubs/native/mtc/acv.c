/*
 * Stand-in for the maker's closed native engine "mtc" (see stubs/native/README.md): the log archive
 * (MtcAcv) and the archive server behind it. Mtc_AcvCommitJ takes the JSON request the SDK builds
 * ("ArchiveName", "Paths", and "Memo", "DeviceId", "AppInfo" beside them) and answers with its return
 * code alone: the Java side awaits no notification. The stand-in server keeps each archive as a plain
 * copy: a folder named ArchiveName in "acv" beside the engine's log folder, holding a copy of each file
 * or folder named in Paths and the request as given (request.json).
 */
#include "mtc_stub.h"

#include <dirent.h>
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#include "com_cyvabex_cloud_lemon_MtcAcvJNI.h"
#include "com_cyvabex_cloud_lemon_MtcCliJNI.h"
#include "com_cyvabex_cloud_lemon_MtcCliCfgJNI.h"

/* MtcCliConstants EN_MTC_CLI_STATE_INVALID: the engine is not initialised. */
#define ST_INVALID (-3)
#define MAX_PATHS 32

/* Reads ArchiveName and the strings of Paths from the request's top-level object; 0 when the text
 * is no JSON object. */
static int read_request(const char *json, char **name, char **paths, int *npaths) {
    jiter it;
    jspan v;
    if (!json_open(&it, json, '{'))
        return 0;
    while (json_next(&it, NULL, &v))
        ;
    if (!it.p)
        return 0;
    if (json_get(json, "ArchiveName", &v) && *v.p == '"')
        *name = json_text(v);
    if (json_get(json, "Paths", &v) && json_open(&it, v.p, '['))
        while (json_next(&it, NULL, &v)) {
            if (*v.p != '"')
                return 0;
            if (*npaths < MAX_PATHS)
                paths[(*npaths)++] = json_text(v);
        }
    return 1;
}

static int make_dir(const char *path) {
    return mkdir(path, 0700) == 0 || errno == EEXIST;
}

static int copy_file(const char *from, const char *to) {
    FILE *in = fopen(from, "rb"), *out = in ? fopen(to, "wb") : NULL;
    char buf[8192];
    size_t n;
    int ok = out != NULL;
    while (ok && (n = fread(buf, 1, sizeof buf, in)) > 0)
        ok = fwrite(buf, 1, n, out) == n;
    if (in)
        fclose(in);
    if (out && fclose(out))
        ok = 0;
    return ok;
}

/* Copies a file or folder tree; the server's own folder (store) is left out. */
static int copy_tree(const char *from, const char *to, const char *store) {
    struct stat st;
    if (!strcmp(from, store))
        return 1;
    if (stat(from, &st))
        return 0;
    if (!S_ISDIR(st.st_mode))
        return copy_file(from, to);
    DIR *d = make_dir(to) ? opendir(from) : NULL;
    struct dirent *e;
    int ok = d != NULL;
    while (ok && (e = readdir(d))) {
        if (!strcmp(e->d_name, ".") || !strcmp(e->d_name, ".."))
            continue;
        char *f = malloc(strlen(from) + strlen(e->d_name) + 2), *t = malloc(strlen(to) + strlen(e->d_name) + 2);
        sprintf(f, "%s/%s", from, e->d_name);
        sprintf(t, "%s/%s", to, e->d_name);
        ok = copy_tree(f, t, store);
        free(f);
        free(t);
    }
    if (d)
        closedir(d);
    return ok;
}

static void cut_slashes(char *path) {
    size_t n = strlen(path);
    while (n > 1 && path[n - 1] == '/')
        path[--n] = 0;
}

/* The server keeps the archive; ZFAILED when the engine is not initialised, the request names no
 * archive or no existing path, or a path cannot be copied. */
JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcAcvJNI_Mtc_1AcvCommitJ(JNIEnv *env, jclass c, jlong cookie, jstring info) {
    if (Java_com_cyvabex_cloud_lemon_MtcCliJNI_Mtc_1CliGetState(env, c) == ST_INVALID)
        return ZFAILED;
    char *json = mtc_dup(env, info), *name = NULL, *paths[MAX_PATHS];
    char *log_dir = mtc_dup(env, Java_com_cyvabex_cloud_lemon_MtcCliCfgJNI_Mtc_1CliCfgGetLogDir(env, c));
    int npaths = 0, ok = json && log_dir && read_request(json, &name, paths, &npaths)
        && name && *name && *name != '.' && !strchr(name, '/') && npaths > 0;
    mtc_sb store = {0}, dir = {0};
    if (ok) {
        cut_slashes(log_dir);
        char *slash = strrchr(log_dir, '/');
        if (slash)
            *slash = 0;
        sb_addf(&store, "%s/acv", slash ? log_dir : ".");
        sb_addf(&dir, "%s/%s", store.buf, name);
        ok = make_dir(store.buf) && make_dir(dir.buf);
    }
    for (int i = 0; ok && i < npaths; i++) {
        cut_slashes(paths[i]);
        const char *base = strrchr(paths[i], '/');
        mtc_sb to = {0};
        sb_addf(&to, "%s/%s", dir.buf, base ? base + 1 : paths[i]);
        ok = *paths[i] && copy_tree(paths[i], to.buf, store.buf);
        sb_free(&to);
    }
    if (ok) {
        sb_addf(&dir, "/request.json");
        FILE *f = fopen(dir.buf, "w");
        ok = f && fputs(json, f) >= 0;
        if (f && fclose(f))
            ok = 0;
    }
    for (int i = 0; i < npaths; i++)
        free(paths[i]);
    free(json);
    free(name);
    free(log_dir);
    sb_free(&store);
    sb_free(&dir);
    return ok ? ZOK : ZFAILED;
}
