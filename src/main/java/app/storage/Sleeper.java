package app.storage;

/**
 * An interface for a class that can sleep on the calling thread.
 *
 */
public interface Sleeper {
    /**
     * Sleeps the calling thread for the given time.
     *
     * @param millis The time to sleep.
     */
    void sleep(int millis) throws InterruptedException;
}
