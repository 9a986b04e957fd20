package events;

/**
 * Marks a receiver of a media player's events (media.MediaPlayer2.Listener declares them).
 */
public interface EventCallback {
}
