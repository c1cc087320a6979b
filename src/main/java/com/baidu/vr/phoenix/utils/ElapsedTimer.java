package com.baidu.vr.phoenix.utils;

/**
 * Simple elapsed timer class
 */
public class ElapsedTimer {

    // the start time of the timer
    private long startTime = 0;
    // the elapsed time of the timer
    private int elapsedMillis = 0;

    public ElapsedTimer() {

    }

    /**
     * record the start time of the timer
     */
    public void start() {
        startTime = System.currentTimeMillis();
    }

    /**
     * calc the elapsed time of the timer
     */
    public void stop() {
        // Holds only the latest start-to-stop interval; stop() without start() measures from time
        // 0.
        elapsedMillis = (int) (System.currentTimeMillis() - startTime);
    }

    /**
     * Gets the number of elapsed milli seconds.
     *
     * @return the elapsed millis
     */
    public int getElapsedMillis() {
        // 0 until stop() is first called.
        return elapsedMillis;
    }
}
