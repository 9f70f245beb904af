/*
 * Stand-in for the native video decoder and renderer (libdecoder.so) that FireVideoActivity
 * loads. It decodes and draws nothing (a renderer is not rebuilt): each native the Java side
 * calls prints one line of what it got to stderr, and decode counts the H.264 NAL units (start
 * codes 00 00 01) in its data and names the type of the first.
 */
#include <jni.h>
#include <stdio.h>

#define FN(name) JNIEXPORT void JNICALL Java_com_alnedex_vfain_work_firevideo_FireVideoActivity_##name

static int width, height;

FN(init)(JNIEnv *env, jclass cls, jint w, jint h)
{
    (void)env; (void)cls;
    width = w;
    height = h;
    fprintf(stderr, "decoder: init %dx%d\n", w, h);
}

FN(decode)(JNIEnv *env, jclass cls, jbyteArray data, jint length)
{
    jsize size = (*env)->GetArrayLength(env, data);
    jsize n = length < size ? length : size;
    jbyte *b = (*env)->GetPrimitiveArrayCritical(env, data, NULL);
    int nals = 0, first = -1;
    jsize i;
    (void)cls;
    for (i = 0; i + 3 < n; i++) {
        if (b[i] == 0 && b[i + 1] == 0 && b[i + 2] == 1) {
            if (first < 0)
                first = b[i + 3] & 0x1f;
            nals++;
            i += 2;
        }
    }
    (*env)->ReleasePrimitiveArrayCritical(env, data, b, JNI_ABORT);
    fprintf(stderr, "decoder: decode %d bytes for %dx%d, %d NAL unit(s), first type %d\n",
            length, width, height, nals, first);
}

FN(nativeQuit)(JNIEnv *env, jclass cls)
{
    (void)env; (void)cls;
    width = height = 0;
    fprintf(stderr, "decoder: quit\n");
}

FN(onNativeResize)(JNIEnv *env, jclass cls, jint x, jint y, jint format)
{
    (void)env; (void)cls;
    fprintf(stderr, "decoder: resize %dx%d format 0x%x\n", x, y, (unsigned)format);
}

FN(onNativeSurfaceChanged)(JNIEnv *env, jclass cls)
{
    (void)env; (void)cls;
    fprintf(stderr, "decoder: surface changed\n");
}

FN(onNativeSurfaceDestroyed)(JNIEnv *env, jclass cls)
{
    (void)env; (void)cls;
    fprintf(stderr, "decoder: surface destroyed\n");
}

FN(nativePause)(JNIEnv *env, jclass cls)
{
    (void)env; (void)cls;
    fprintf(stderr, "decoder: pause\n");
}

FN(nativeResume)(JNIEnv *env, jclass cls)
{
    (void)env; (void)cls;
    fprintf(stderr, "decoder: resume\n");
}

FN(onNativeAccel)(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z)
{
    (void)env; (void)cls;
    fprintf(stderr, "decoder: accel %.2f %.2f %.2f\n", x, y, z);
}
