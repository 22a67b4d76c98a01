/*
 * Stand-in for the maker's closed native engine "mtc" (see stubs/native/README.md): the conference
 * settings database (MtcConfDb), as far as its callers set it. Each setting is kept; nothing in
 * this process reads them back.
 */
#include "mtc_stub.h"

#include "com_cyvabex_cloud_lemon_MtcConfDbJNI.h"

static int sts_enable, mtu_size;

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcConfDbJNI_Mtc_1ConfDbSetStsEnable(JNIEnv *env, jclass c, jboolean enable) {
    sts_enable = enable ? 1 : 0;
    return ZOK;
}

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcConfDbJNI_Mtc_1ConfDbSetMtuSize(JNIEnv *env, jclass c, jint size) {
    mtu_size = size;
    return ZOK;
}
