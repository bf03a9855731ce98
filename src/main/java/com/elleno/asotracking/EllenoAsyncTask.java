/*
 * Runs doInBackground on a new thread and delivers its result through a handler message to
 * onPostExecute, on a chosen looper's thread (the main looper by default).
 */
package com.elleno.asotracking;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

abstract class EllenoAsyncTask {

    private static final int TASK_FINISHED = 1;
    private final Handler mMessageHandler;

    EllenoAsyncTask() {

        this(Looper.getMainLooper());

    }

    EllenoAsyncTask(Looper looper) {

        mMessageHandler = new Handler(looper) {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {

                    case TASK_FINISHED: {
                        onPostExecute(msg.obj);
                        break;
                    }

                }

            }

        };
    }

    static void executeTask(final EllenoAsyncTask task) {

        Thread taskThread = new Thread() {

            @Override
            public void run() {

                // If this throws, the thread ends before any message is sent, and onPostExecute
                // never runs.
                Object obj = task.doInBackground();

                // The result rides in the message's obj field; the two int arguments are unused.
                task.mMessageHandler.sendMessage(Message.obtain(task.mMessageHandler, TASK_FINISHED, 0, 0, obj));

            }

        };

        taskThread.start();

    }

    /**
     * Off the main thread, the runnable is posted by a task that does no background work, so it
     * runs asynchronously on the main thread.
     */
    static void runOnMainThread(final Runnable runnable) {

        if (isMainThread()) {

            runnable.run();

        } else {

            executeTask(new EllenoAsyncTask() {

                @Override
                protected void onPostExecute(Object o) {

                    runnable.run();

                }

            });
        }
    }

    private static boolean isMainThread() {

        return Looper.getMainLooper().getThread() == Thread.currentThread();

    }

    protected Object doInBackground() {

        return null;

    }

    protected void onPostExecute(Object object) {}

}
