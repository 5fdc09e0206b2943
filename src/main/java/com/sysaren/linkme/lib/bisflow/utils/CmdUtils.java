/*
 * Runs one command through Runtime.exec and returns its standard output as lines, optionally
 * keeping only lines that contain a filter substring. It uses this to read the mobile-data DNS
 * from system properties. exec reads the command and filter from fields, so getMobileDataDns
 * overwrites both before calling it.
 */
package com.sysaren.linkme.lib.bisflow.utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CmdUtils {
    String command;
    String filter;

    public CmdUtils() {

    }

    public CmdUtils(String command, String filter) {
        DLog.i("cmd " + command + "\t" + filter);
        this.command = command;
        this.filter = filter;
    }

    public List<String> exec() {
        List<String> result = new ArrayList<>();
        try {
            // Runtime.exec(String) splits the command on whitespace. Any exception here or below
            // is logged, and exec then returns the list as it stands, which is empty on failure.
            Process pro = Runtime.getRuntime().exec(command);
            InputStream in = pro.getInputStream();
            String s = "";
            // The output is read before waiting, so a command that fills the pipe is not blocked.
            if (filter != null && !filter.equals("")) {
                s = IOUtils.inputStreamToStringAndFilter(in, filter);
            } else {
                s = IOUtils.inputStreamToString(in);
            }
            pro.waitFor();
            pro.destroy();
            DLog.i("exec :: " + s);
            // Empty output still splits into one empty string, so the list then holds one blank
            // entry rather than none.
            String[] res = s.split("\n");
            Collections.addAll(result, res);
        } catch (Exception e) {
            DLog.e("exec Exception ", e);
        }
        return result;
    }

    public String getMobileDataDns() {
        String dnsStr = "";
        this.command = "getprop";
        this.filter = "dns";
        List<String> list = exec();
        for (String str : list) {
            DLog.i("loop ::: " + str);
            if (str.contains("rmnet")) {
                dnsStr = str.split(":", 2)[1].replace("[", "").replaceAll("]", "").replaceAll(" ", "");
                break;
            }
        }
        return dnsStr;
    }
}
