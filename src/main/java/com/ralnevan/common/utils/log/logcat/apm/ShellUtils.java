/*
 * Runs a shell command through "sh -c" and hands everything it writes to standard output to a
 * callback as one string, then logs it. doShell does this on an ApmThreadTask worker thread;
 * doShellSync does it on the caller's thread. Standard error is not read, and after an IOException
 * the stack trace is printed and the callback is not called.
 */
package com.ralnevan.common.utils.log.logcat.apm;

import com.ralnevan.common.utils.log.ApmLog;
import com.ralnevan.core.util.ApmThreadTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/***** Creates a Shell Utils class
 *
 */
public class ShellUtils {
    /**
     * Returns at once; the callback runs later on the worker thread.
     */
    public static void doShell(final String cmd, final ShellCallBack callBack){
        ApmThreadTask.getInstance().executorOtherThread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder logcatStringBuilder = new StringBuilder();
                    // Passing the command to "sh -c" lets it use pipes, redirection and other
                    // shell syntax.
                    String[] cmds = new String[]{"sh", "-c", cmd};
                    Process process = Runtime.getRuntime().exec(cmds);
                    InputStream logcatStdout = process.getInputStream();
                    InputStreamReader inputStreamReader = new InputStreamReader(logcatStdout);
                    final char[] buffer = new char[1024];
                    // Reads in 1024-char chunks until read returns -1 at end of stream, which the
                    // read > 0 test stops on.
                    for (int read = inputStreamReader.read(buffer); read > 0 ; read = inputStreamReader.read(buffer)){
                        logcatStringBuilder.append(buffer,0,read);
                    }
                    callBack.onRes(logcatStringBuilder.toString());
                    ApmLog.d(logcatStringBuilder.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Blocks the calling thread until the process closes its standard output.
     */
    public static void doShellSync(String cmd,ShellCallBack callBack){
        try {
            StringBuilder stringBuilder = new StringBuilder();
            String[] cmds = new String[]{"sh", "-c", cmd};
            Process process = Runtime.getRuntime().exec(cmds);
            InputStream logcatStdout = process.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(logcatStdout);
            final char[] buffer = new char[1024];
            for (int read = inputStreamReader.read(buffer); read > 0 ; read = inputStreamReader.read(buffer)){
                stringBuilder.append(buffer,0,read);
            }
            callBack.onRes(stringBuilder.toString());
            ApmLog.d(stringBuilder.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Receives the command's whole standard output, which may be empty.
     */
    public interface ShellCallBack{
        void onRes(String res);
    }
}
