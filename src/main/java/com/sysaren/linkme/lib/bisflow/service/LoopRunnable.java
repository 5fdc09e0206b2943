/*
 * Gives loop runnables a class-name log tag and a running flag set by start, cleared by stop.
 */
package com.sysaren.linkme.lib.bisflow.service;

public abstract class LoopRunnable implements Runnable {
    protected String tag = getClass().getSimpleName() + "\t";
    protected boolean running;

    public void stop() {
        running = false;
    }

    public void start() {
        running = true;
    }
}
