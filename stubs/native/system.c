/*
 * Stand-in for the device's native library "system" behind com.pingan.vpnsdk.jni.System
 * (the vendor's build can't be had): getABI, sendfd (passes a descriptor over the Unix socket
 * at the given path with SCM_RIGHTS), exec and jniclose. Built with gcc by the Maven build.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/un.h>
#include <sys/utsname.h>
#include <sys/wait.h>
#include <unistd.h>

JNIEXPORT jstring JNICALL Java_com_pingan_vpnsdk_jni_System_getABI(JNIEnv *env, jclass clazz) {
    struct utsname name;
    uname(&name);
    return (*env)->NewStringUTF(env, name.machine);
}

JNIEXPORT jint JNICALL Java_com_pingan_vpnsdk_jni_System_sendfd(JNIEnv *env, jclass clazz, jint fd, jstring path) {
    struct sockaddr_un addr;
    memset(&addr, 0, sizeof(addr));
    addr.sun_family = AF_UNIX;
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    strncpy(addr.sun_path, chars, sizeof(addr.sun_path) - 1);
    (*env)->ReleaseStringUTFChars(env, path, chars);

    int sock = socket(AF_UNIX, SOCK_STREAM, 0);
    if (sock < 0) {
        return -1;
    }
    if (connect(sock, (struct sockaddr *) &addr, sizeof(addr)) < 0) {
        close(sock);
        return -1;
    }
    char data = 0;
    struct iovec iov = {&data, 1};
    char control[CMSG_SPACE(sizeof(int))];
    memset(control, 0, sizeof(control));
    struct msghdr msg;
    memset(&msg, 0, sizeof(msg));
    msg.msg_iov = &iov;
    msg.msg_iovlen = 1;
    msg.msg_control = control;
    msg.msg_controllen = sizeof(control);
    struct cmsghdr *cmsg = CMSG_FIRSTHDR(&msg);
    cmsg->cmsg_level = SOL_SOCKET;
    cmsg->cmsg_type = SCM_RIGHTS;
    cmsg->cmsg_len = CMSG_LEN(sizeof(int));
    memcpy(CMSG_DATA(cmsg), &fd, sizeof(int));
    int sent = sendmsg(sock, &msg, 0);
    close(sock);
    return sent < 0 ? -1 : 0;
}

JNIEXPORT jint JNICALL Java_com_pingan_vpnsdk_jni_System_exec(JNIEnv *env, jclass clazz, jstring cmdline) {
    const char *chars = (*env)->GetStringUTFChars(env, cmdline, NULL);
    int status = system(chars);
    (*env)->ReleaseStringUTFChars(env, cmdline, chars);
    return status < 0 ? -1 : WEXITSTATUS(status);
}

JNIEXPORT void JNICALL Java_com_pingan_vpnsdk_jni_System_jniclose(JNIEnv *env, jclass clazz, jint fd) {
    close(fd);
}
