/*
 * Process-wide singleton that init installs as the default uncaught exception handler. On a crash
 * it turns the stack trace into text, starts the crash report activity in a new task with that
 * text, and then hands the exception to the previously installed handler or, if there was none,
 * kills the process.
 */
package com.qihoo360.news.utils;

import android.content.Context;
import android.content.Intent;

import com.qihoo360.news.activity.CrashReportActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Catches uncaught exceptions, opens CrashReportActivity with the stack trace, then lets the process end. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private Context context;
    /**
     * The handler installed before init, called after the report so its own handling still
     * happens.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Calling init twice would otherwise store this as its own predecessor, and a crash would
        // recurse through uncaughtException forever.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            StringWriter writer = new StringWriter();
            ex.printStackTrace(new PrintWriter(writer));
            Intent intent = new Intent(context, CrashReportActivity.class);
            // Starting an activity from a non-activity context such as the application context
            // requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("crashInfo", writer.toString());
            context.startActivity(intent);
        } catch (Exception e) {
            // A failure while reporting must not stop the handler chain below from running.
            e.printStackTrace();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }
}
