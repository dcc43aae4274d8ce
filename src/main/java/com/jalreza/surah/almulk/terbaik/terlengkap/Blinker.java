/*
 * Repeats an action on a Handler until it is stopped. A caller sets running and posts runnable,
 * which runs the action and reposts itself every interval for as long as running stays true.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.os.Handler;

/**
 * Runs an action every {@link #interval} milliseconds on the thread that created it, from the
 * first post of {@link #runnable} until {@link #stop()}. The action toggles something on and off,
 * so it blinks.
 */
final class Blinker {

    /** Half a blink cycle. */
    final long interval = 500L;

    /**
     * The Handler is created without a looper argument, so it binds to the creating thread's
     * looper; that thread must have one.
     */
    final Handler handler = new Handler();

    /** Set by whoever posts {@link #runnable}; cleared by {@link #stop()}. */
    boolean running;

    /** Runs the action and posts itself again while running. */
    final Runnable runnable;

    Blinker(final Runnable action) {
        this.runnable = new Runnable() {
            @Override
            public void run() {
                if (Blinker.this.running) {
                    action.run();
                    Blinker.this.handler.postDelayed(this, Blinker.this.interval);
                }
            }
        };
    }

    void stop() {
        // Clearing running alone would still let one queued run happen. Removing the callbacks
        // stops the loop at once.
        this.running = false;
        this.handler.removeCallbacks(this.runnable);
    }
}
