/*
 * Runnable base class that calls worker() between two wall-clock reads and holds a label;
 * subclasses put their work in worker().
 */
package com.lenovo.policycenter.service;

public abstract class TimeRunnable implements Runnable {

    private String name;

    public TimeRunnable(String name) {
        this.name = name;
    }

    @Override
    public void run() {
        long cur1 = System.currentTimeMillis();

        worker();

        long cur2 = System.currentTimeMillis();
    }

    public abstract void worker();
}
