package com.alnedex.abstractcode;

import com.alnedex.abstractcode.net.HttpNetRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The services that the screens share.
 */
public class Lite {

    public static final Tasks tasks = new Tasks();

    public static final HttpNetRequest httpNetRequest = new HttpNetRequest();

    /** Runs socket and HTTP work off the main thread. */
    public static class Tasks {
        /**
         * A cached pool starts a new thread whenever none is idle, so one blocking socket read
         * never holds up other posted work.
         */
        private final ExecutorService executor = Executors.newCachedThreadPool();

        public void postRunnable(Runnable runnable) {
            executor.execute(runnable);
        }
    }
}
