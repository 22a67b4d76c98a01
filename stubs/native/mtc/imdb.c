/*
 * Stand-in for the maker's closed native engine "mtc" (see stubs/native/README.md): the messaging
 * settings database (MtcImDb). The stand-in message server (im.c) pushes each new message to the
 * logged in receiver and hands out stored ones only when asked (Mtc_ImRecv), so there is no
 * automatic fetching for the setting to switch; it is accepted.
 */
#include "mtc_stub.h"

#include "com_cyvabex_cloud_lemon_MtcImDbJNI.h"

JNIEXPORT jint JNICALL Java_com_cyvabex_cloud_lemon_MtcImDbJNI_Mtc_1ImDbSetAutoRecv(JNIEnv *env, jclass cls, jboolean value) {
    return ZOK;
}
