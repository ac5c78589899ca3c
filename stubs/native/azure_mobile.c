/*
 * Stand-in for the engine's native library libAzureMobile, which holds NXBiLogUtil's JNI entry
 * points. It keeps what Init and the Notify calls give, and prints each bilog record to stderr
 * instead of uploading it: it opens no network connection.
 */
#include <jni.h>
#include <stdio.h>

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_fennolor_nx_bilogutil_NXBiLogUtil_##name
#define TAG "[AzureMobile] "

static char url[512], fixed_ip[512], game_id[64], host[128], module[256], bi_version[64];
static char user[128], server[128], role[128];
static int app_version, plat_type, channel, sub_channel, role_level;

/* Copies a Java string into a fixed buffer, truncating; null gives "". */
static void keep(JNIEnv *env, jstring value, char *dst, size_t size)
{
    const char *chars;

    dst[0] = '\0';
    if (value == NULL)
        return;
    chars = (*env)->GetStringUTFChars(env, value, NULL);
    if (chars == NULL)
        return;
    snprintf(dst, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

static void record(const char *code, const char *ext1, const char *ext2)
{
    fprintf(stderr, TAG "bilog code=%s ext1=%s ext2=%s gameId=%s host=%s module=%s biVersion=%s "
            "appVersion=%d platType=%d channel=%d subChannel=%d user=%s server=%s role=%s level=%d\n",
            code, ext1, ext2, game_id, host, module, bi_version, app_version, plat_type, channel,
            sub_channel, user, server, role, role_level);
}

FN(jboolean, Init)(JNIEnv *env, jclass cls, jstring url_address, jstring fixed_ip_address,
                   jstring game)
{
    keep(env, url_address, url, sizeof url);
    keep(env, fixed_ip_address, fixed_ip, sizeof fixed_ip);
    keep(env, game, game_id, sizeof game_id);
    fprintf(stderr, TAG "Init(%s, %s, %s)\n", url, fixed_ip, game_id);
    return JNI_TRUE;
}

#define STRING_NOTIFY(name, field)                                   \
    FN(void, name)(JNIEnv *env, jclass cls, jstring value)           \
    {                                                                \
        keep(env, value, field, sizeof field);                       \
        fprintf(stderr, TAG #name "(%s)\n", field);                  \
    }

#define INT_NOTIFY(name, field)                                      \
    FN(void, name)(JNIEnv *env, jclass cls, jint value)              \
    {                                                                \
        field = value;                                               \
        fprintf(stderr, TAG #name "(%d)\n", field);                  \
    }

STRING_NOTIFY(NotifyUserId, user)
STRING_NOTIFY(NotifyServerId, server)
STRING_NOTIFY(NotifyRoleId, role)
STRING_NOTIFY(NotifyModuleName, module)
STRING_NOTIFY(NotifyHostName, host)
STRING_NOTIFY(NotifyBiVersion, bi_version)
INT_NOTIFY(NotifySubChannelID, sub_channel)
INT_NOTIFY(NotifyRoleLevel, role_level)
INT_NOTIFY(NotifyAppVersionCode, app_version)

FN(void, NotifyPlatTypeAndChannel)(JNIEnv *env, jclass cls, jint type, jint channel_id)
{
    plat_type = type;
    channel = channel_id;
    fprintf(stderr, TAG "NotifyPlatTypeAndChannel(%d, %d)\n", plat_type, channel);
}

FN(void, UploadLogByLogCode)(JNIEnv *env, jclass cls, jstring log_code)
{
    char code[128];

    keep(env, log_code, code, sizeof code);
    record(code, "", "");
}

FN(void, UploadLogByLogCodeAndExtMsg)(JNIEnv *env, jclass cls, jstring log_code, jstring ext1,
                                      jstring ext2)
{
    char code[128], first[512], second[512];

    keep(env, log_code, code, sizeof code);
    keep(env, ext1, first, sizeof first);
    keep(env, ext2, second, sizeof second);
    record(code, first, second);
}

FN(void, NotifyClearCache)(JNIEnv *env, jclass cls)
{
    fprintf(stderr, TAG "NotifyClearCache()\n");
}

FN(void, UnInit)(JNIEnv *env, jclass cls)
{
    fprintf(stderr, TAG "UnInit()\n");
}
