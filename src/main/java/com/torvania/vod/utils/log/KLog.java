/*
 * Builds each log line from the caller's stack frame. findCaller walks the current stack to the
 * first frame after KLog's own frames, and printLog turns that frame into a tag and a
 * file:line#method head. getObjectsString renders the message arguments, and BaseLog prints the
 * result at the given level.
 */
package com.torvania.vod.utils.log;

import com.torvania.vod.utils.log.klog.BaseLog;

/**
 * The app's logger: each line is tagged with the calling class and headed by
 * "[ (File.java:line)#method ] "; long messages are split by {@link BaseLog}.
 * With a tag argument, the tag is given and the remaining arguments are the message.
 */
public class KLog {

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Level codes passed to BaseLog.printDefault.
     */
    private static final int D = 2;
    private static final int I = 3;
    private static final int W = 4;
    private static final int E = 5;

    private static final String SUFFIX = ".java";
    private static final String DEFAULT_MESSAGE = "execute";
    private static final String NULL = "null";

    public static void d(Object msg) {
        // The single message becomes one varargs element, so it prints plainly and not as
        // Param[0].
        printLog(D, null, msg);
    }

    public static void d(String tag, Object... objects) {
        // A non-empty tag replaces the class name; with several objects, each one gets its own
        // Param line.
        printLog(D, tag, objects);
    }

    public static void i(Object msg) {
        printLog(I, null, msg);
    }

    public static void i(String tag, Object... objects) {
        printLog(I, tag, objects);
    }

    public static void w(Object msg) {
        printLog(W, null, msg);
    }

    public static void w(String tag, Object... objects) {
        printLog(W, tag, objects);
    }

    public static void e(Object msg) {
        printLog(E, null, msg);
    }

    public static void e(String tag, Object... objects) {
        printLog(E, tag, objects);
    }

    private static void printLog(int type, String tagStr, Object... objects) {
        StackTraceElement caller = findCaller();
        // A frame without debug info has no file name, so the class name is used instead.
        String fileName = caller.getFileName() == null ? caller.getClassName() : caller.getFileName();
        // "Foo.java" gives the tag Foo, and a class name "a.b.Foo" gives Foo after the last dot.
        String className = fileName.endsWith(SUFFIX)
                ? fileName.substring(0, fileName.length() - SUFFIX.length())
                : fileName.substring(fileName.lastIndexOf('.') + 1);
        String tag = (tagStr == null || tagStr.isEmpty()) ? className : tagStr;
        String headString = "[ (" + fileName + ":" + caller.getLineNumber() + ")#" + caller.getMethodName() + " ] ";
        BaseLog.printDefault(type, tag, headString + getObjectsString(objects));
    }

    /** The first stack frame outside this class. */
    private static StackTraceElement findCaller() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // Frames before KLog belong to the thread and to getStackTrace; the flag makes the search
        // start only once KLog's own frames are passed.
        boolean inKLog = false;
        for (StackTraceElement element : trace) {
            if (element.getClassName().equals(KLog.class.getName())) {
                inKLog = true;
            } else if (inKLog) {
                return element;
            }
        }
        // If no frame follows KLog, the bottom frame of the stack is used.
        return trace[trace.length - 1];
    }

    private static String getObjectsString(Object... objects) {
        // A null array means null was passed directly as the varargs, and it prints as "null".
        if (objects == null) {
            return NULL;
        }
        // A tag with no objects logs "execute".
        if (objects.length == 0) {
            return DEFAULT_MESSAGE;
        }
        if (objects.length == 1) {
            return objects[0] == null ? NULL : objects[0].toString();
        }
        // Two or more objects start on a new line, with one Param line each below the head.
        StringBuilder sb = new StringBuilder(LINE_SEPARATOR);
        for (int i = 0; i < objects.length; i++) {
            sb.append("Param[").append(i).append("] = ")
                    .append(objects[i] == null ? NULL : objects[i].toString())
                    .append(LINE_SEPARATOR);
        }
        return sb.toString();
    }
}
