package app.storage;

/**
 * An implementation of the {@link Sleeper} interface that works through
 * {@link Thread#sleep(long)}. This will cause the thread to completely stop work for the
 * designated time.
 *
 */

public class ThreadSleeper implements Sleeper {


    @Override
    public void sleep(int millis) throws InterruptedException {
        // Negative millis throw IllegalArgumentException, as Thread.sleep does.
        Thread.sleep(millis);
    }
}
