package callbacks;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;

/**
 * The app's name for exomedia's prepared listener: onPrepared() runs once the VideoView's media
 * is ready to play.
 */
public interface PreparedListener extends OnPreparedListener {
}
