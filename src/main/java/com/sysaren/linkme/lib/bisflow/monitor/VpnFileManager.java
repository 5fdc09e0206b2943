/*
 * Copies the bundled files under the assets folder vpn into the app's private dataDir/vpn and then
 * makes three of them executable. The constructor creates that folder. schedule() hands the run to
 * TaskExecutor. run() does the copy, waits 500 ms and then does the chmod step. A file that is
 * already on disk is copied again only when the app package was updated at or after the file's
 * last change. This lets the copies on disk follow each new install without being rewritten on
 * every start.
 */
package com.sysaren.linkme.lib.bisflow.monitor;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.sysaren.linkme.lib.bisflow.manager.executor.TaskExecutor;
import com.sysaren.linkme.lib.bisflow.utils.DLog;
import com.sysaren.linkme.lib.bisflow.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * 1 copy file
 * 2 chmod file
 *
 * */
public class VpnFileManager implements Runnable {

    /**
     * The application context is kept rather than the one passed in, so a short-lived caller such
     * as an Activity is not held by the background task.
     */
    private final Context appContext;
    private String dataDir;
    private String vpnDir;

    public VpnFileManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.dataDir = appContext.getApplicationInfo().dataDir;
        this.vpnDir = this.dataDir + File.separator +  "vpn";

        final File vpn = new File(vpnDir);

        // The vpn folder must exist before copyAssetFile creates files in it.
        if (!vpn.exists()){
            //创建目录
            vpn.mkdirs();
        }
    }

    /**
     * The first call passes vpn. Each child name it lists is then passed on alone, so the child is
     * looked up at the asset root. A name that lists no entries there is copied from vpn/<name> to
     * vpnDir/<name>.
     */
    private void copyAssets(String path) {
        //将assets目录下的path文件或文件夹拷贝到vpn目录下
        try {
            String[] files = this.appContext.getAssets().list(path);
            DLog.i("files ::: " + Arrays.toString(files));
            if (files.length > 0) {// 如果是目录

                DLog.i("filterAssertFile files" + Arrays.toString(files));

                for (String file : files) {
                    DLog.i("filterAssertFile path " + file);
                    copyAssets(file);
                }
            } else {// 如果是文件
                String targetPath = vpnDir + File.separator + path;
                String assetsPath = "vpn" + File.separator + path;
                copyAssetFile(assetsPath, targetPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 拷贝文件
     *
     */
    private void copyAssetFile(String assetsPath, String targetPath) {

        DLog.i("copyFileToData op " + assetsPath + "\t" + targetPath);

        // An existing target is kept when isNeedUpdate says it is current. A missing target is
        // created empty first. Either way, a failure here ends the copy before any stream is
        // opened.
        File file = null;
        try {
            file = new File(targetPath);
            if (!file.exists()) {
                file.createNewFile();
            }
            else {
                boolean needUpdate = isNeedUpdate(file);
                if (!needUpdate){
                    DLog.i("needn't copy " + targetPath + "is latest...");
                    return;
                }
            }
        } catch (IOException e) {
            DLog.e("VpnFileManager\tcopyFileToData IOException", e);
            return;
        }

        // Copies in 1024-byte chunks. Only the length returned by each read is written, so a short
        // last chunk adds no extra bytes.
        byte[] buffer = new byte[1024];
        OutputStream output = null;
        InputStream input = null;
        try {
            // FileOutputStream truncates the target, so an old file is fully replaced, not
            // appended to.
            output = new FileOutputStream(file);
            input = this.appContext.getAssets().open(assetsPath);
            int length;
            while ((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
            output.flush();
        } catch (IOException e) {
            DLog.e("VpnFileManager\tcopyFileToData IOException", e);
            // A partial copy is removed, so the next run copies the file again.
            file.delete();
        } finally {
            IOUtils.safeClose(output);
            IOUtils.safeClose(input);
        }
    }

    /**
     * Returns false only when the package's lastUpdateTime is strictly earlier than the file's
     * lastModified. For example, update 1000 and file 2000 skips the copy, while equal times copy
     * again. Any lookup failure returns true, so the file is recopied.
     */
    private boolean isNeedUpdate(File targetFile){

        try {
            PackageInfo packageInfo = this.appContext.getPackageManager().getPackageInfo(this.appContext.getPackageName(), 0);
            DLog.i("isNeedUpdate package " + packageInfo.lastUpdateTime + "\t file lastModify " + targetFile.lastModified());
            if (packageInfo.lastUpdateTime < targetFile.lastModified()){
                return false;
            }
        } catch (Exception e) {
            DLog.e("VpnFileManager\tisNeedUpdate Exception", e);
        }
        return true;
    }

    /**
     * Runs after the copy so the files exist. A missing file is only logged and skipped.
     */
    private void chmodBinaries() {

        DLog.i("authFileOpt chmod start...");
        //给ss-local赋予执行权限
        chmodFile(this.vpnDir + File.separator +  "ss-local");
        //给local.acl赋予执行权限
        chmodFile(this.vpnDir + File.separator +  "local.acl");
        //给tun2socks赋予执行权限
        chmodFile(this.vpnDir + File.separator +  "tun2socks");
        DLog.i("authFileOpt chmod end...");
    }


    /**
     * A file that is absent or already executable is left untouched, so repeated runs spawn no
     * chmod process.
     */
    private void chmodFile(String fileName) {

        final File file = new File(fileName);

        if (!file.exists()) {
            DLog.i("doChmod fail " + fileName + " not exist");
            return;
        }

        //判断文件是否有可执行权限
        if (file.canExecute()) {
            DLog.i("needn't chmod already have Execute " + fileName);
            return;
        }

        try {
            DLog.i("doChmod" + fileName);
            // exec is waited on, so the mode has changed when this returns. A failure shows only
            // as an exception here.
            Runtime.getRuntime().exec("chmod 755 " + fileName).waitFor();
        } catch (Exception e) {
            DLog.e("VpnFileManager\tdoChmod Exception ", e);
        }
    }


    public void schedule(){
        TaskExecutor.getInstance().execute(this);
    }

    @Override
    public void run() {
        // Renames the executor thread that runs this task, which helps when reading logs.
        Thread.currentThread().setName("VpnFileCopy");
        DLog.i("start copy file ...");
        copyAssets("vpn");
        DLog.i("end copy file ...");
        // An interrupted sleep is only logged, and the chmod step still runs.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        chmodBinaries();
    }

}
