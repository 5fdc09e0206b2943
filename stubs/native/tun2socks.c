/*
 * Stand-in for the tun2socks helper program (the vendor's build can't be had). Started by
 * Tun2SocksProcess with --sock-path <dataDir>/vpn, it takes the tun descriptor on sock_path,
 * asks info_path for the order of the uid that owns the data directory (the app's uid on a
 * device), then reads what arrives on the tun and reports it as "uid|in|out" to stat_path, and
 * stays up until it is stopped. Built with gcc by the Maven build into the app's assets/vpn.
 */
#include <stdio.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <sys/un.h>
#include <unistd.h>

static int unix_address(struct sockaddr_un *addr, const char *dir, const char *name) {
    memset(addr, 0, sizeof(*addr));
    addr->sun_family = AF_UNIX;
    return snprintf(addr->sun_path, sizeof(addr->sun_path), "%s/%s", dir, name) < (int) sizeof(addr->sun_path) ? 0 : -1;
}

/* sends a NUL-terminated request to dir/name and reads the reply */
static int ask(const char *dir, const char *name, const char *request, char *reply, int size) {
    struct sockaddr_un addr;
    int sock = socket(AF_UNIX, SOCK_STREAM, 0);
    if (sock < 0 || unix_address(&addr, dir, name) < 0 || connect(sock, (struct sockaddr *) &addr, sizeof(addr)) < 0) {
        if (sock >= 0) close(sock);
        return -1;
    }
    write(sock, request, strlen(request) + 1);
    int n = read(sock, reply, size - 1);
    reply[n > 0 ? n : 0] = 0;
    close(sock);
    return n;
}

static int receive_tun(const char *dir) {
    struct sockaddr_un addr;
    if (unix_address(&addr, dir, "sock_path") < 0) return -1;
    unlink(addr.sun_path);
    int server = socket(AF_UNIX, SOCK_STREAM, 0);
    if (server < 0 || bind(server, (struct sockaddr *) &addr, sizeof(addr)) < 0 || listen(server, 1) < 0) return -1;
    int tun = -1;
    while (tun < 0) {
        int conn = accept(server, NULL, NULL);
        if (conn < 0) continue;
        char data;
        struct iovec iov = {&data, 1};
        char control[CMSG_SPACE(sizeof(int))];
        struct msghdr msg;
        memset(&msg, 0, sizeof(msg));
        msg.msg_iov = &iov;
        msg.msg_iovlen = 1;
        msg.msg_control = control;
        msg.msg_controllen = sizeof(control);
        if (recvmsg(conn, &msg, 0) > 0) {
            struct cmsghdr *cmsg = CMSG_FIRSTHDR(&msg);
            if (cmsg && cmsg->cmsg_level == SOL_SOCKET && cmsg->cmsg_type == SCM_RIGHTS) {
                memcpy(&tun, CMSG_DATA(cmsg), sizeof(int));
            }
        }
        close(conn);
    }
    close(server);
    unlink(addr.sun_path);
    return tun;
}

int main(int argc, char **argv) {
    const char *dir = NULL;
    for (int i = 1; i + 1 < argc; i++) {
        if (strcmp(argv[i], "--sock-path") == 0) dir = argv[i + 1];
    }
    if (dir == NULL) {
        fprintf(stderr, "tun2socks: --sock-path missing\n");
        return 2;
    }
    int tun = receive_tun(dir);
    if (tun < 0) {
        perror("tun2socks: sock_path");
        return 1;
    }
    struct stat st;
    stat(dir, &st);
    char uid[32], reply[512];
    snprintf(uid, sizeof(uid), "%u", (unsigned) st.st_uid);
    ask(dir, "info_path", uid, reply, sizeof(reply));
    printf("tun2socks: tun %d, uid %s, order %s\n", tun, uid, reply);
    fflush(stdout);

    char buffer[4096], report[96];
    for (;;) {
        long total = 0;
        int n;
        while ((n = read(tun, buffer, sizeof(buffer))) > 0) total += n;
        if (total > 0) {
            snprintf(report, sizeof(report), "%s|%ld|0", uid, total);
            ask(dir, "stat_path", report, reply, sizeof(reply));
        }
        usleep(200000);
    }
}
