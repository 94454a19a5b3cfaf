/*
 * Stand-in for the game engine, libnative-lib.so, whose native code is not in this repository:
 * only the JNI functions that the Java side calls.
 */
#include <jni.h>
#include <stdio.h>

/* Whether Google Play Games is connected, as GooglePlay last told the engine. */
static jboolean connected;

JNIEXPORT void JNICALL
Java_com_renvarel_evoland2_GooglePlay_nativeSetConnection(JNIEnv *env, jclass cls, jboolean connection)
{
    connected = connection;
}

/* A cloud save that was loaded: the engine keeps it in the file Utils.getDocumentPath names. */
JNIEXPORT void JNICALL
Java_com_renvarel_evoland2_GooglePlay_loadDataCallback(JNIEnv *env, jclass cls, jstring filename, jstring data)
{
    jclass utils = (*env)->FindClass(env, "com/renvarel/evoland2/Utils");
    jmethodID getDocumentPath = (*env)->GetStaticMethodID(env, utils, "getDocumentPath",
                                                          "(Ljava/lang/String;)Ljava/lang/String;");
    jstring path = (*env)->CallStaticObjectMethod(env, utils, getDocumentPath, filename);
    const char *cpath = (*env)->GetStringUTFChars(env, path, NULL);
    const char *cdata = (*env)->GetStringUTFChars(env, data, NULL);

    FILE *file = fopen(cpath, "w");
    if (file != NULL) {
        fputs(cdata, file);
        fclose(file);
    }

    (*env)->ReleaseStringUTFChars(env, data, cdata);
    (*env)->ReleaseStringUTFChars(env, path, cpath);
}
