/*
 * Runs shell commands in two ways. sudo feeds one command to an su process and blocks until it
 * exits, discarding the output. doShell runs a command on a ThreadTask worker thread and passes
 * its standard output to a callback on that same thread.
 */
package com.torvania.vod.utils;

import com.torvania.vod.utils.log.KLog;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShellUtils {

    public static void sudo(String cmd) {
        KLog.i("cmd");
        Process process = null;
        DataOutputStream stream = null;
        try {
            process = Runtime.getRuntime().exec("su");
            stream = new DataOutputStream(process.getOutputStream());
            stream.writeBytes(cmd + "\n");
            stream.flush();
            // Sending exit ends the su shell; without it, waitFor would block for as long as the
            // shell stays open.
            stream.writeBytes("exit\n");
            stream.flush();
            process.waitFor();

            process.getInputStream().close();
            process.getErrorStream().close();

        } catch (Exception e) {
            // Any failure, including su being unavailable, is only printed, and the caller gets no
            // indication of it.
            e.printStackTrace();
        }

    }
    
    public interface ShellCallBack {
        void onRes(String res);
    }

    public static void doShell(String cmd, ShellCallBack callBack) {
        ThreadTask.getInstance().executorOtherThread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder res = new StringBuilder();
                    // exec(String) splits the command on whitespace and starts it directly, so
                    // pipes, quotes and redirection are not interpreted.
                    Process process =  Runtime.getRuntime().exec(cmd);
                    // Output is read only when a callback is given; otherwise the log shows an
                    // empty response. Standard error is never read.
                    if (null != callBack && null != process) {
                        InputStream inputStream = process.getInputStream();
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                        char[] chars = new char[1024];
                        int len = inputStreamReader.read(chars);
                        while (len > 0) {
                            res.append(chars, 0, len);
                            len = inputStreamReader.read(chars);
                        }
                        callBack.onRes(res.toString());
                    }
                    KLog.i("doShell: cmd = " + cmd + " response = " + res.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    KLog.e("doShell: exception. error = " + e.getMessage() + " cmd = " + cmd);
                }

            }
        });
    }
}
