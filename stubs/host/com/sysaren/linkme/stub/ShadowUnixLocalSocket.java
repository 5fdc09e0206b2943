/*
 * Robolectric shadow standing in for the device's LocalSocket (Robolectric's socket calls are
 * stubs): a FILESYSTEM-namespace socket backed by the JDK's Unix-domain channels. bind() opens a
 * server channel whose descriptor LocalServerSocket takes; accept() hands back a connected one.
 */
package com.sysaren.linkme.stub;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(LocalSocket.class)
public class ShadowUnixLocalSocket {

    private static final Map<FileDescriptor, ServerSocketChannel> SERVERS = new ConcurrentHashMap<>();

    private final FileDescriptor descriptor = new FileDescriptor();
    private ServerSocketChannel server;
    private SocketChannel channel;

    @Implementation
    protected void bind(LocalSocketAddress endpoint) throws IOException {
        server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        // The name is always bound as a filesystem path and the address's namespace is ignored;
        // Android's LocalSocket binds in the address's namespace, ABSTRACT by default.
        server.bind(UnixDomainSocketAddress.of(endpoint.getName()));
        SERVERS.put(descriptor, server);
    }

    @Implementation
    protected FileDescriptor getFileDescriptor() {
        return descriptor;
    }

    @Implementation
    protected InputStream getInputStream() {
        return Channels.newInputStream(channel);
    }

    @Implementation
    protected OutputStream getOutputStream() {
        return Channels.newOutputStream(channel);
    }

    @Implementation
    protected FileDescriptor[] getAncillaryFileDescriptors() {
        // This is always null, so no descriptors pass; Android returns those received with the
        // last read.
        return null;
    }

    @Implementation
    protected void close() throws IOException {
        if (channel != null) {
            channel.close();
        }
        if (server != null) {
            SERVERS.remove(descriptor);
            server.close();
        }
    }

    @Implements(LocalServerSocket.class)
    public static class ShadowUnixLocalServerSocket {

        private ServerSocketChannel server;

        @Implementation
        protected void __constructor__(FileDescriptor fd) {
            server = SERVERS.get(fd);
        }

        @Implementation
        protected LocalSocket accept() throws IOException {
            LocalSocket socket = new LocalSocket();
            ((ShadowUnixLocalSocket) Shadow.extract(socket)).channel = server.accept();
            return socket;
        }

        @Implementation
        protected void close() throws IOException {
            server.close();
        }
    }
}
