package com.qihoo360.news.task;

import android.os.AsyncTask;

/** Base of the app's tasks: exe() runs the task on the thread pool executor. */
public abstract class BaseTask<P, Q, R> extends AsyncTask<P, Q, R> {

    public void exe(P... params) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
