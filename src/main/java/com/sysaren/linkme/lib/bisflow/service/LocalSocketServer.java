/*
 * Runs a blocking Unix-domain socket server on a filesystem path and hands each accepted client's
 * streams to a subclass. start() must set the inherited running flag before run() is invoked,
 * because the accept loop only spins while that flag is true. Clients are served one at a time on
 * the thread running run(). Each connection is closed after handleConnection returns or throws.
 * stop() clears the flag and removes the socket file.
 */
package com.sysaren.linkme.lib.bisflow.service;

import android.content.Context;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.text.TextUtils;

import com.sysaren.linkme.lib.bisflow.utils.DLog;
import com.sysaren.linkme.lib.bisflow.utils.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

public abstract class LocalSocketServer extends LoopRunnable {

    protected LocalServerSocket serverSocket;
    protected LocalSocket clientSocket;
    protected Context context;
    protected String socketPath;

    /**
     * False when no path is set or the file could not be removed, for example because it does not
     * exist.
     */
    private boolean deleteSocketFile() {
        return !TextUtils.isEmpty(socketPath) && new File(socketPath).delete();
    }

    @Override
    public void stop() {
        super.stop();
        DLog.i(tag + "stop ::: " );
        deleteSocketFile();
    }

    /**
     * 处理建立连接成功后业务的抽象接口
     *
     * @param inputStream  输入流
     * @param outputStream 输出流
     * @throws IOException 文件流读写异常
     */
    protected abstract void handleConnection(InputStream inputStream, OutputStream outputStream)
            throws IOException, IllegalAccessException, InvocationTargetException;

    @Override
    public void run() {
        DLog.i(tag + "run ::: " + socketPath);
        // A leftover socket file from an earlier run would make bind fail, so it is removed first;
        // a missing file only logs a fail.
        if (deleteSocketFile()) {
            DLog.i(tag + "deleteSocketPath success");
        } else {
            DLog.i(tag + "deleteSocketPath fail");
        }
        LocalSocket localSocket = null;
        try {
            localSocket = new LocalSocket();
            LocalSocketAddress endPoint = new LocalSocketAddress(socketPath, LocalSocketAddress.Namespace.FILESYSTEM);
            localSocket.bind(endPoint);

            // 指定socket file 的端点，服务端accept方法返回后执行操作，
            serverSocket = new LocalServerSocket(localSocket.getFileDescriptor());

            // The flag is checked once per pass, so after stop() the loop ends only when the
            // pending accept returns.
            while (running) {
                InputStream inputStream = null;
                OutputStream outputStream = null;
                DLog.i(tag + "looper ::: ");
                try {
                    clientSocket = serverSocket.accept();
                    inputStream = clientSocket.getInputStream();
                    outputStream = clientSocket.getOutputStream();
                    handleConnection(inputStream, outputStream);
                } catch (Exception e) {
                    DLog.e(tag + "looper Exception ", e);
                } finally {
                    IOUtils.safeClose(inputStream);
                    IOUtils.safeClose(outputStream);
                    IOUtils.safeClose(clientSocket);
                }
            }
        } catch (Exception e) {
            DLog.e(tag + "running Exception ", e);
        } finally {
            IOUtils.safeClose(localSocket);
            IOUtils.safeClose(serverSocket);
        }
    }

}
