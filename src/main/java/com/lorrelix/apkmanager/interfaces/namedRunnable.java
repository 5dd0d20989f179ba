package com.lorrelix.apkmanager.interfaces;

/**
 * A Runnable whose thread carries the given name while execute() runs.
 */
public abstract class namedRunnable implements Runnable {

    protected final String name;

    public namedRunnable(String name) {
        this.name = name;
    }

    @Override
    public final void run() {
        Thread thread = Thread.currentThread();
        String oldName = thread.getName();
        thread.setName(name);
        try {
            execute();
        } finally {
            thread.setName(oldName);
        }
    }

    protected abstract void execute();
}
