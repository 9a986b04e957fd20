/*
 * TextView that shows SRT subtitles in step with a MediaPlayer. setSubSource parses a raw resource
 * or a file into a TreeMap of cues keyed by start time in milliseconds, and setPlayer supplies the
 * player; they can be called in either order. While the view is attached, run() reschedules itself
 * every 300 ms and sets the text to the cue that covers the player's position, or to an empty
 * string. It skips this update until both the player and the cues are set. Visibility follows the
 * text only after setUserVisible(true).
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class SubtitleView extends TextView implements Runnable
{
    private static final boolean DEBUG = false;
    private static final String TAG = "SubtitleView";
    private static final int UPDATE_INTERVAL = 300;
    /**
     * Null until a subtitle source is parsed, and null again if a later parse fails.
     */
    private TreeMap<Long,SubtitleCue> track;
    private MediaPlayer player;
    private boolean userVisible = false;

    public static class SubtitleCue
    {
        long from;
        long to;
        String text;

        public SubtitleCue(long from, long to, String text)
        {
            this.from = from;
            this.to = to;
            this.text = text;
        }
    }

    public SubtitleView(Context context)
    {
        super(context);
        setFocusable(false);
    }

    public SubtitleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setFocusable(false);
    }

    public SubtitleView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setFocusable(false);
    }

    /**
     * Scans cues in start order and stops at the first cue that starts after the position, keeping
     * the last earlier cue whose end is still ahead. With cue A at 1000–3000 and cue B at
     * 2500–4000, positions 2800 and 3500 both give B, and 5000 gives an empty string.
     */
    private String getTimedText(long currentPosition)
    {
        String result = "";

        for (Map.Entry<Long, SubtitleCue> entry : track.entrySet())
        {
            if (currentPosition < entry.getKey())
            {
                break;
            }

            if (currentPosition < entry.getValue().to)
            {
                result = entry.getValue().text;
            }
        }

        return result;
    }

    /**
     * Parses an srt file.
     *
     * @return map whith start time of the text and SubtitleCue.
     */
    public static TreeMap<Long, SubtitleCue> parse(InputStream is) throws IOException
    {
        LineNumberReader br = new LineNumberReader(new InputStreamReader(is, "UTF-8"));

        TreeMap<Long, SubtitleCue> map = new TreeMap<Long, SubtitleCue>();
        String line, text, subs;

        // Each pass drops the index line, treats the next line as the time range and collects text
        // lines, each ending in "\n", until a blank line or end of input. A time line without
        // "-->" throws, and the exception leaves this method.
        while (br.readLine() != null)// index line
        {
            line = br.readLine();// time line
            text = "";

            do
            {
                subs = br.readLine();// first line for these time duration
                if (subs != null && !subs.trim().equals(""))
                {
                    text += subs + "\n";
                }
            } while (subs != null && !subs.trim().equals(""));

            long from = parse(line.split("-->")[0]);
            long to = parse(line.split("-->")[1]);
            // A cue with the same start time as an earlier one replaces it.
            map.put(from, new SubtitleCue(from, to, text));
        }

        return map;
    }

    /**
     * Parse time string
     *
     * @param time the string in format hh:mm:ss,mmm.
     * @return long
     */
    private static long parse(String time)
    {
        // For "00:01:02,500", the parts 0, 60000, 2000 and 500 add up to 62500; a period in place
        // of the comma throws ArrayIndexOutOfBoundsException.
        return Long.parseLong(time.split(":")[0].trim()) * 60 * 60 * 1000
                + Long.parseLong(time.split(":")[1].trim()) * 60 * 1000
                + Long.parseLong(time.split(":")[2].split(",")[0].trim()) * 1000
                + Long.parseLong(time.split(":")[2].split(",")[1].trim());
    }

    public boolean isUserVisible()
    {
        return userVisible;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Starts the polling loop 300 ms after the view is attached; removeCallbacks on detach
        // ends it, because run() reposts itself on every tick.
        postDelayed(this, UPDATE_INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        removeCallbacks(this);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // Text changes alter visibility only while userVisible is true; otherwise a view set to
        // GONE stays GONE.
        if (userVisible)
        {
            if (text.length() == 0)
            {
                setVisibility(INVISIBLE);
            }
            else
            {
                setVisibility(VISIBLE);
            }
        }
    }

    @SuppressWarnings("all")
    @Override
    public void run()
    {
        if (player == null || track == null)
        {
            // not ready yet
        }
        else
        {
            try
            {
                // Any exception from reading the position or setting the text is dropped, so the
                // next tick still runs.
                setText("" + getTimedText(player.getCurrentPosition()));
            }
            catch (Exception e)
            {
            }
        }

        postDelayed(this, UPDATE_INTERVAL);
    }

    /**
     * Splits whole seconds into hours, minutes and seconds: 3725 gives 1, 2 and 5, formatted as
     * "01:02:05"; Locale.US keeps the digits ASCII.
     */
    public String secondsToDuration(int time)
    {
        int hour = time / 3600;
        int min = (time - hour * 3600) / 60;
        int sec = time % 60;

        return String.format(Locale.US, "%02d:%02d:%02d", hour, min, sec);
    }

    public void setPlayer(MediaPlayer player)
    {
        this.player = player;
    }

    public void setSubSource(int subResourceId, String type)
    {
        // Only the SubRip MIME type is accepted; any other type throws before the resource is
        // opened.
        if (!type.equals("application/x-subrip"))
        {
            throw new UnsupportedOperationException("Parser only built for SRT subs");
        }

        track = getSubtitleFile(subResourceId);
    }

    public void setSubSource(String filename)
    {
        track = getSubtitleFile(filename);
    }

    /**
     * Returns null after printing the stack trace if opening or parsing fails; the finally block
     * closes the stream whenever it was opened.
     */
    private TreeMap<Long, SubtitleCue> getSubtitleFile(int subResourceId)
    {
        InputStream inputStream = null;

        try
        {
            inputStream = getResources().openRawResource(subResourceId);

            return parse(inputStream);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    private TreeMap<Long, SubtitleCue> getSubtitleFile(String filename)
    {
        FileInputStream inputStream = null;
        File subFile = new File(filename);

        try
        {
            inputStream = new FileInputStream(subFile);

            return parse(inputStream);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Passing true does not show the view at once; visibility changes only on the next text
     * change.
     */
    public void setUserVisible(boolean userVisible)
    {
        this.userVisible = userVisible;

        if (!userVisible)
        {
            setVisibility(GONE);
        }
    }
}
