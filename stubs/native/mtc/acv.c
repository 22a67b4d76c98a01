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

static void skip_ws(const char **p) {
    while (**p == ' ' || **p == '\t' || **p == '\n' || **p == '\r')
        (*p)++;
}

static void add_utf8(mtc_sb *sb, unsigned cp) {
    if (cp < 0x80)
        sb_addf(sb, "%c", cp);
    else if (cp < 0x800)
        sb_addf(sb, "%c%c", 0xc0 | cp >> 6, 0x80 | (cp & 0x3f));
    else
        sb_addf(sb, "%c%c%c", 0xe0 | cp >> 12, 0x80 | (cp >> 6 & 0x3f), 0x80 | (cp & 0x3f));
}

/* A JSON string at *p, unescaped into a malloc'ed copy; NULL when *p holds no string. */
static char *read_str(const char **p) {
    mtc_sb sb = {0};
    if (**p != '"')
        return NULL;
    sb_add(&sb, "");
    for ((*p)++; **p && **p != '"'; (*p)++) {
        char c = **p;
        if (c == '\\' && (*p)[1]) {
            c = *++(*p);
            if (c == 'u') {
                unsigned cp = 0;
                if (sscanf(*p + 1, "%4x", &cp) != 1)
                    break;
                *p += 4;
                add_utf8(&sb, cp);
                continue;
            }
            c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
        }
        sb_addf(&sb, "%c", c);
    }
    if (**p != '"') {
        sb_free(&sb);
        return NULL;
    }
    (*p)++;
    return sb.buf;
}

/* Skips one JSON value; 0 when the text ends first. */
static int skip_value(const char **p) {
    if (**p == '"') {
        char *s = read_str(p);
        free(s);
        return s != NULL;
    }
    if (**p == '{' || **p == '[') {
        char close = **p == '{' ? '}' : ']';
        for ((*p)++, skip_ws(p); **p != close; skip_ws(p)) {
            if (**p == ',' || **p == ':')
                (*p)++;
            else if (!**p || !skip_value(p))
                return 0;
        }
        (*p)++;
        return 1;
    }
    while (**p && !strchr(",}] \t\r\n", **p))
        (*p)++;
    return **p != 0;
}

/* Reads ArchiveName and the strings of Paths from the request's top-level object; 0 when the text
 * is no JSON object. */
static int read_request(const char *json, char **name, char **paths, int *npaths) {
    const char *p = json;
    skip_ws(&p);
    if (*p++ != '{')
        return 0;
    for (skip_ws(&p); *p != '}'; skip_ws(&p)) {
        char *key = read_str(&p);
        skip_ws(&p);
        if (!key || *p++ != ':') {
            free(key);
            return 0;
        }
        skip_ws(&p);
        int ok = 1;
        if (!strcmp(key, "ArchiveName") && *p == '"') {
            free(*name);
            *name = read_str(&p);
            ok = *name != NULL;
        } else if (!strcmp(key, "Paths") && *p == '[') {
            for (p++, skip_ws(&p); ok && *p != ']'; skip_ws(&p)) {
                if (*p == ',') {
                    p++;
                    continue;
                }
                char *s = read_str(&p);
                ok = s != NULL;
                if (s && *npaths < MAX_PATHS)
                    paths[(*npaths)++] = s;
                else
                    free(s);
            }
            p += ok;
        } else {
            ok = skip_value(&p);
        }
        free(key);
        skip_ws(&p);
        if (!ok)
            return 0;
        if (*p == ',')
            p++;
        else if (*p != '}')
            return 0;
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
