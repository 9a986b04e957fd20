/*
 * Backs the training plan, the four-facet assessment, practice and goal streaks, and app-wide
 * set-up, all through static methods and constants with no mutable state. A level starts as a
 * number in shared preferences; readLevel parses levels/level_N.json into a Lesson, AppDatabase
 * stores it, and setDoneThing later flags its tasks and recomputes its completion. Assessment
 * answers are summed per facet by fixed question indexes, and each sum picks a score band and a
 * change word that select content from the assessment JSON files. Most text fields pass through
 * contentOf, so screens receive one JSON array of {type, content} items.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Actitivities_assessment.Act_assessment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_subtopic;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_subtopic_myth;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_goals.Act_goals;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_goals.Act_new_goal;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_seated_practice.Act_s_p_settings;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools.Act_audio_tool;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools.Act_generic_tool;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools.Act_mindful_listening;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools.Act_mindful_pictures;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.App;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContentRepository;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.TypefaceCache;
import learn.LearnFragment;
import model.CompletionRecord;
import model.ExerciseLog;
import model.LearnData;
import model.Lesson;
import model.LevelItem;
import model.MindfulnessRecord;
import model.Module;
import model.QuizAnswer;
import model.Reflection;
import model.Tool;
import model.Tutorial;

/**
 * Static helpers for the training plan, the assessment, the tools and app-wide set-up. Content is
 * read from the asset files that Constants names.
 */
public class MindfulHelpers {

    /**
     * Highest level number; setNextCurLevel never stores more, so after the last level the plan
     * stays on 15.
     */
    private static final int LAST_LEVEL = 15;

    // Task types of a level, as written in the levels/ assets.
    private static final int TASK_LEARN = 0;
    /**
     * These values are also the defaults readTask gives a task with no "type" member, by the
     * section it is read from, and openMindfulnessTrainingTask switches on them.
     */
    private static final int TASK_PRACTICE = 1;
    private static final int TASK_TRACK = 2;

    // Zero-based question indexes of each facet of the assessment (19 questions).
    private static final int[] QUESTIONS_BEING_OBSERVANT = {0, 1, 2, 3};
    /**
     * The four arrays split indexes 0 to 18 with no overlap; their lengths (4, 5, 5, 5) are the
     * divisors band uses to turn a sum into an average.
     */
    private static final int[] QUESTIONS_ACTING_AWARENESS = {4, 5, 6, 7, 8};
    private static final int[] QUESTIONS_NOT_JUDGING = {9, 10, 11, 12, 13};
    private static final int[] QUESTIONS_NOT_REACTING = {14, 15, 16, 17, 18};

    // ---------------------------------------------------------------- app state

    public static void setAppOpen(Application application) {
        ((App) application).setRunning(true);
    }

    /**
     * Like setAppOpen, this casts to App, so the application object must be that class or a
     * ClassCastException is thrown.
     */
    public static void setAudioPlaying(Application application, boolean playing) {
        ((App) application).setAudioPlaying(playing);
    }

    /**
     * Gives the title (and subtitle) TextViews of the toolbar the app's bold font.
     */
    public static void applyFontForToolbarTitle(Context context, Toolbar toolbar) {
        // A null toolbar is skipped, so screens without one can call this unconditionally.
        if (toolbar == null)
            return;
        // Only direct children are checked, so a TextView nested inside another child view keeps
        // its font.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView)
                ((TextView) child).setTypeface(TypefaceCache.get(context, "fonts/Lato-Bold.ttf"));
        }
    }

    /**
     * Notification channels exist only from Android 8.0 (API 26); on older versions this does
     * nothing.
     */
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Id, name and description come from string resources; default importance lets these
            // notifications make sound, unlike the low-importance system channel.
            NotificationChannel channel = new NotificationChannel(context.getString(R.string.notif_channel_id),
                    context.getString(R.string.notif_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(context.getString(R.string.notif_channel_description));
            NotificationManager nm = context.getSystemService(NotificationManager.class);
            // getSystemService may return null, and then the channel is simply not created.
            if (nm != null)
                nm.createNotificationChannel(channel);
        }
    }

    public static void createSystemNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance, so notifications on this channel show without sound; no description
            // is set for it.
            NotificationChannel channel = new NotificationChannel(context.getString(R.string.notif_system_channel_id),
                    context.getString(R.string.notif_system_channel_name), NotificationManager.IMPORTANCE_LOW);
            NotificationManager nm = context.getSystemService(NotificationManager.class);
            if (nm != null)
                nm.createNotificationChannel(channel);
        }
    }

    /**
     * Copies each default picture into the app's files as default_ml_N.png and stores its URI in
     * the pictures table.
     */
    public static void saveDefaultImages(Context context) {
        AppDatabase db = new AppDatabase(context);
        for (int i = 0; i < Constants.defaultMLImages.length; i++) {
            // Files are numbered from 1 while the index starts at 0; FileOutputStream overwrites
            // an existing file of that name.
            File file = new File(context.getFilesDir(), "default_ml_" + (i + 1) + ".png");
            try (InputStream in = context.getResources().openRawResource(Constants.defaultMLImages[i])) {
                copy(in, file);
                // The URI is stored only after the copy finished; a failed copy skips that picture
                // and the loop goes on with the next.
                db.addImage(context, Uri.fromFile(file));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // ---------------------------------------------------------------- training levels

    public static int getCurLevel(Context context) {
        // Level 1 is the default until setNextCurLevel first stores a value.
        return AppUtils.getSharedPreferences(context).getInt(Constants.PROPERTY_LEVEL, 1);
    }

    public static void setNextCurLevel(Context context) {
        // Example: at level 7 this stores 8; at level 15, min(16, 15) keeps 15.
        int next = Math.min(getCurLevel(context) + 1, LAST_LEVEL);
        // commit writes to disk before returning; its boolean result is ignored.
        AppUtils.getSharedPreferencesEditor(context).putInt(Constants.PROPERTY_LEVEL, next).commit();
    }

    /**
     * Stores the current level as defined in levels/level_N.json, with no task done. A stored
     * level of that number is replaced, so finishing level 15 starts it again.
     */
    public static void saveNewLevel(Context context) {
        // The number comes from preferences, so to store the next level setNextCurLevel has to be
        // called before this.
        int number = getCurLevel(context);
        Lesson lesson = readLevel(context, number);
        // A missing or malformed level file leaves the database untouched.
        if (lesson == null)
            return;
        AppDatabase db = new AppDatabase(context);
        // Deleting first keeps one stored row per level number; the new Lesson has every task
        // undone because readTask creates each one with done false.
        db.deleteLevel(number);
        db.addLevel(lesson);
    }

    /**
     * Marks every task of the current level with this id as done.
     */
    public static void setDoneThing(Context context, int id) {
        AppDatabase db = new AppDatabase(context);
        // Only the level the database reports as current is searched, so an id belonging to
        // another level changes nothing.
        Lesson lesson = db.getCurLevel(context);
        if (lesson == null)
            return;
        boolean changed = markDone(lesson.getBuilds(), id);
        // markDone is on the left of ||, so it runs even when the builds already changed; the
        // reversed order would short-circuit and skip the practices.
        changed = markDone(lesson.getPractices(), id) || changed;
        LevelItem track = lesson.getTrack();
        if (track != null && track.getId() == id && !track.isDone()) {
            // The track item is replaced by a copy with done set to true, the same way markDone
            // replaces list entries.
            lesson.setTrack(new LevelItem(track.getId(), track.getType(), track.getTitle(), track.getBuild_file(), true));
            changed = true;
        }
        // Only a real change is written, so a repeated call for an already finished task does no
        // database write.
        if (changed) {
            // Completion is recomputed over all tasks: for example, two builds done, one practice
            // undone and a done track give false.
            lesson.setCompleted(allDone(lesson));
            db.editLevel(lesson);
        }
    }

    /**
     * Opens the screen of a training task: a learn subtopic, a tool, the assessment, a new goal or
     * the goals to update. fromTraining makes that screen mark the task done when it ends.
     */
    public static void openMindfulnessTrainingTask(Activity act, int curLevel, LevelItem item, boolean fromTraining) {
        // Stays null for an unknown type or id, or when a content lookup finds nothing; then no
        // screen opens.
        Intent intent = null;
        switch (item.getType()) {
            case TASK_LEARN:
                // Build tasks look in their own build_file first, then fall back to the repository
                // lookup by id.
                LearnData data = findLearnData(act, item);
                if (data != null) {
                    intent = new Intent(act, LearnFragment.isMyths(data) ? Act_subtopic_myth.class : Act_subtopic.class);
                    intent.putExtra("data", data);
                }
                break;
            case TASK_PRACTICE:
                // Seated practice opens its settings screen instead of a generic tool; the extra
                // is 5 at level 1 and 19 at level 15.
                if (item.getId() == Constants.TOOL_SEATED_PRACTICE) {
                    intent = new Intent(act, Act_s_p_settings.class);
                    // The suggested sitting time grows by a minute a level, from 5 minutes.
                    intent.putExtra("minutes", 4 + curLevel);
                } else {
                    // Any other practice id is looked up as a Tool; an id with no tool leaves
                    // intent null.
                    Tool tool = ContentRepository.getTool(act, item.getId());
                    if (tool != null) {
                        intent = new Intent(act, Act_generic_tool.class);
                        intent.putExtra("tool", tool);
                    }
                }
                break;
            case TASK_TRACK:
                // Three fixed track ids map to the assessment, new goal and goals screens; any
                // other track id opens nothing.
                if (item.getId() == Constants.TRACK_MINDFULNESS_MASTERY)
                    intent = new Intent(act, Act_assessment.class);
                else if (item.getId() == Constants.TRACK_SET_GOAL)
                    intent = new Intent(act, Act_new_goal.class);
                else if (item.getId() == Constants.TRACK_EDIT_GOAL)
                    intent = new Intent(act, Act_goals.class);
                break;
        }
        if (intent != null) {
            // Every screen opened here gets the flag, including the learn and tool screens.
            intent.putExtra("fromTraining", fromTraining);
            act.startActivity(intent);
        }
    }

    /**
     * Starts the exercise screen of a tool's content for a result.
     */
    public static void startTool(Fragment fragment, Module toolContent, int requestCode, boolean fromTraining) {
        Intent intent;
        // Mindful listening and mindful looking have their own screens; every other tool content
        // plays in the audio tool screen, and only the pictures screen gets openTool.
        if (toolContent.getId() == Constants.TOOL_MINDFUL_LISTENING) {
            intent = new Intent(fragment.getActivity(), Act_mindful_listening.class);
        } else if (toolContent.getId() == Constants.TOOL_MINDFUL_LOOKING) {
            intent = new Intent(fragment.getActivity(), Act_mindful_pictures.class);
            intent.putExtra("openTool", true);
        } else {
            intent = new Intent(fragment.getActivity(), Act_audio_tool.class);
        }
        intent.putExtra("tool_content", toolContent);
        intent.putExtra("fromTraining", fromTraining);
        // Started from the fragment, so the result comes back to that fragment's onActivityResult
        // with this requestCode.
        fragment.startActivityForResult(intent, requestCode);
    }

    // ---------------------------------------------------------------- streaks

    /**
     * The number of days in a row, ending on the new log's day, that have a practice log.
     */
    public static int checkForStreak(Context context, ExerciseLog newLog) {
        // Days are kept as local midnights, so several entries on one day count once.
        Set<Long> days = new HashSet<>();
        // All logs in the database are read on every call.
        for (ExerciseLog log : new AppDatabase(context).getAllLogs())
            days.add(dayOf(log.getDate()));
        // The new log's day counts as day one whether or not the log is already stored.
        return countDaysInRow(days, dayOf(newLog.getDate()));
    }

    /**
     * The number of days in a row, ending on the new record's day, with progress on the goal.
     */
    public static int checkForStreak(Reflection goal, CompletionRecord curSuccess) {
        Set<Long> days = new HashSet<>();
        // A goal with no success list still gives a streak of 1 for the current record.
        if (goal.getSuccesses() != null) {
            for (CompletionRecord record : goal.getSuccesses())
                days.add(dayOf(record.getDate()));
        }
        return countDaysInRow(days, dayOf(curSuccess.getDate()));
    }

    // ---------------------------------------------------------------- assessment

    public static int calculateBeingObservant(ArrayList<QuizAnswer> answers) {
        return sumOf(answers, QUESTIONS_BEING_OBSERVANT);
    }

    public static int calculateActingWithAwareness(ArrayList<QuizAnswer> answers) {
        return sumOf(answers, QUESTIONS_ACTING_AWARENESS);
    }

    public static int calculateNotJudgingInnerExperience(ArrayList<QuizAnswer> answers) {
        return sumOf(answers, QUESTIONS_NOT_JUDGING);
    }

    public static int calculateNotReactingInnerExperience(ArrayList<QuizAnswer> answers) {
        return sumOf(answers, QUESTIONS_NOT_REACTING);
    }

    /**
     * The time since the previous assessment, as days, hours and minutes.
     */
    public static String calculateTime(long seconds) {
        // Example: 90061 seconds is 1 day (86400); the 3661 left give 1 hour, and the 61 seconds
        // past the hour give 1 minute, so "1d 1h 1m". Leftover seconds are dropped.
        long days = seconds / 86400;
        long hours = (seconds % 86400) / 3600;
        // seconds % 3600 equals the remainder after removing days and hours, since a day is a
        // whole number of hours.
        long minutes = (seconds % 3600) / 60;
        return days + "d " + hours + "h " + minutes + "m";
    }

    /**
     * The content of question i (zero-based) of questions.json.
     */
    public static String getCurQuestion(Context context, int i) {
        try {
            // The whole questions file is read and parsed on each call.
            JSONArray questions = new JSONArray(AppUtils.readAssetsFile(context, Constants.FILE_QUESTIONS));
            // An index past the end throws JSONException, which is caught and gives null.
            return contentOf(questions.get(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getBeingObsString(Context context, MindfulnessRecord cur, MindfulnessRecord last) {
        // A missing previous record passes -1, which getFacetString reads as a first result.
        return getFacetString(context, Constants.FILE_ASS_BEING_OBS, cur.getBeing_observant(),
                last == null ? -1 : last.getBeing_observant(), QUESTIONS_BEING_OBSERVANT.length);
    }

    public static String getBeingObsStringTips(Context context, MindfulnessRecord cur, MindfulnessRecord last) {
        return getFacetTips(context, Constants.FILE_ASS_BEING_OBS, cur.getBeing_observant(), QUESTIONS_BEING_OBSERVANT.length);
    }

    public static String getActAwarenessString(Context context, MindfulnessRecord cur, MindfulnessRecord last) {
        return getFacetString(context, Constants.FILE_ASS_ACTING_AWARENESS, cur.getActing_awareness(),
                last == null ? -1 : last.getActing_awareness(), QUESTIONS_ACTING_AWARENESS.length);
    }

    public static String getActAwarenessStringTips(Context context, MindfulnessRecord cur, MindfulnessRecord last) {
        return getFacetTips(context, Constants.FILE_ASS_ACTING_AWARENESS, cur.getActing_awareness(), QUESTIONS_ACTING_AWARENESS.length);
    }

    public static String getJudjInnerExpString(Context context, MindfulnessRecord cur, MindfulnessRecord last) {
        return getFacetString(context, Constants.FILE_ASS_NOT_JUDGING, cur.getNot_judging_inner_experience(),
                last == null ? -1 : last.getNot_judging_inner_experience(), QUESTIONS_NOT_JUDGING.length);
    }

    public static String getJudjInnerExpStringTips(Context context, MindfulnessRecord cur, MindfulnessRecord last) {
        return getFacetTips(context, Constants.FILE_ASS_NOT_JUDGING, cur.getNot_judging_inner_experience(), QUESTIONS_NOT_JUDGING.length);
    }

    public static String getReactInnerExpString(Context context, MindfulnessRecord cur, MindfulnessRecord last) {
        return getFacetString(context, Constants.FILE_ASS_NOT_REACTING, cur.getNot_reacting_inner_experience(),
                last == null ? -1 : last.getNot_reacting_inner_experience(), QUESTIONS_NOT_REACTING.length);
    }

    public static String getReactInnerExpStringTips(Context context, MindfulnessRecord cur, MindfulnessRecord last) {
        return getFacetTips(context, Constants.FILE_ASS_NOT_REACTING, cur.getNot_reacting_inner_experience(), QUESTIONS_NOT_REACTING.length);
    }

    // ---------------------------------------------------------------- tutorials, tones, video

    /**
     * The pages of practice_tutorial.json: an image (drawable name), a title and a content text.
     */
    public static ArrayList<Tutorial> getPracticeTutorials(Context context) {
        ArrayList<Tutorial> tutorials = new ArrayList<>();
        try {
            // A JSON error stops the loop, so the pages parsed before it are still returned.
            JSONArray pages = new JSONArray(AppUtils.readAssetsFile(context, Constants.FILE_PRACTICE_TUTORIAL));
            for (int i = 0; i < pages.length(); i++) {
                JSONObject page = pages.getJSONObject(i);
                // getIdentifier returns 0 when no drawable has that name, and that 0 is stored as
                // the image.
                int image = context.getResources().getIdentifier(page.optString("image"), "drawable", context.getPackageName());
                tutorials.add(new Tutorial(image, page.optString("title"), contentOf(page.get("text"))));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tutorials;
    }

    /**
     * "ThreeBells.mp3" gives "Three Bells"; "null" (no tone) gives the no-tone label.
     */
    public static String getToneNameFromFile(Context context, String toneFile) {
        // Both Java null and the text "null" mean no tone; the tone dialog lists "null" as that
        // choice.
        if (toneFile == null || toneFile.equals("null"))
            return context.getString(R.string.no_tone);
        String name = toneFile;
        // dot > 0 keeps a name that starts with a dot whole, so ".mp3" is not cut to an empty
        // string.
        int dot = name.lastIndexOf('.');
        if (dot > 0)
            name = name.substring(0, dot);
        // Underscores become spaces, and a space goes between a lowercase letter and a following
        // capital or digit: "soft_bell.mp3" gives "soft bell", "Bell2.mp3" gives "Bell 2".
        name = name.replace('_', ' ').replaceAll("([a-z])([A-Z0-9])", "$1 $2");
        return name.trim();
    }

    /**
     * Plays tools/tones/toneFile once.
     */
    public static void soundTone(Activity act, String toneFile) {
        // The player is released on every path: by the completion listener after playback, or in
        // the catch when opening or preparing fails.
        final MediaPlayer player = new MediaPlayer();
        try {
            // openFd works only on an asset stored uncompressed; otherwise it throws an
            // IOException, which the catch handles.
            AssetFileDescriptor afd = act.getAssets().openFd(Constants.DIR_TONES + File.separator + toneFile);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            // prepare runs synchronously on the calling thread before playback starts.
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
            player.release();
        }
    }

    /**
     * The clouds video of the assets, copied once into the app's cache as a file.
     */
    public static File getCloudFileFromAssets(Context context) {
        // The file has a fixed name in the cache directory, so later calls reuse it without
        // copying.
        File file = new File(context.getCacheDir(), "clouds.mp4");
        // Only a missing file triggers the copy; the same File object is returned in either case.
        if (!file.exists()) {
            try (InputStream in = context.getAssets().open("clouds.mp4")) {
                copy(in, file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    // ---------------------------------------------------------------- private

    private static Lesson readLevel(Context context, int number) {
        try {
            // For example, level 3 reads level_3.json from the levels directory.
            JSONObject jLevel = new JSONObject(AppUtils.readAssetsFile(context, Constants.DIR_LEVELS + File.separator + "level_" + number + ".json"));
            // Missing builds or practices give empty lists; each item's type defaults to its
            // section.
            ArrayList<LevelItem> builds = readTasks(jLevel.optJSONArray("builds"), TASK_LEARN);
            ArrayList<LevelItem> practices = readTasks(jLevel.optJSONArray("practices"), TASK_PRACTICE);
            LevelItem track = null;
            JSONObject jTrack = jLevel.optJSONObject("track");
            // The track is optional and stays null when absent.
            if (jTrack != null)
                track = readTask(jTrack, TASK_TRACK);
            // description and feedback are required; if either is missing, the JSONException makes
            // the whole level null.
            return new Lesson(number, jLevel.getString("description"), contentOf(jLevel.get("feedback")),
                    builds, practices, track);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static ArrayList<LevelItem> readTasks(JSONArray jTasks, int type) throws JSONException {
        ArrayList<LevelItem> tasks = new ArrayList<>();
        if (jTasks != null) {
            for (int i = 0; i < jTasks.length(); i++)
                tasks.add(readTask(jTasks.getJSONObject(i), type));
        }
        return tasks;
    }

    private static LevelItem readTask(JSONObject jTask, int type) throws JSONException {
        // build_file is optional; when it is null, findLearnData goes straight to the repository
        // lookup.
        String buildFile = jTask.has("build_file") ? jTask.getString("build_file") : null;
        // id and title are required, and a "type" member overrides the section default; every task
        // starts not done.
        return new LevelItem(jTask.getInt("id"), jTask.optInt("type", type), jTask.getString("title"), buildFile, false);
    }

    private static boolean markDone(ArrayList<LevelItem> tasks, int id) {
        boolean changed = false;
        // A null list counts as no change.
        if (tasks == null)
            return false;
        for (int i = 0; i < tasks.size(); i++) {
            LevelItem t = tasks.get(i);
            // Every entry with the id in one list is marked; entries already done are left as they
            // are.
            if (t.getId() == id && !t.isDone()) {
                tasks.set(i, new LevelItem(t.getId(), t.getType(), t.getTitle(), t.getBuild_file(), true));
                changed = true;
            }
        }
        return changed;
    }

    private static boolean allDone(Lesson lesson) {
        // Null lists and a null track count as complete, so a level with no tasks at all is done.
        if (lesson.getBuilds() != null)
            for (LevelItem t : lesson.getBuilds())
                if (!t.isDone())
                    return false;
        if (lesson.getPractices() != null)
            for (LevelItem t : lesson.getPractices())
                if (!t.isDone())
                    return false;
        return lesson.getTrack() == null || lesson.getTrack().isDone();
    }

    private static LearnData findLearnData(Context context, LevelItem item) {
        if (item.getBuild_file() != null) {
            // The first entry in the build file with a matching id wins.
            for (LearnData data : ContentRepository.parseLearnFile(context, item.getBuild_file()))
                if (data.getId() == item.getId())
                    return data;
        }
        return ContentRepository.getLearnData(context, item.getId());
    }

    private static long dayOf(long millis) {
        // Uses the device's default time zone, so the same instant can fall on different days in
        // different zones.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static int countDaysInRow(Set<Long> days, long lastDay) {
        // Starts at 1 for lastDay itself, then steps back one day at a time until a day is
        // missing. Example: logs on the 3rd, 4th and 6th with lastDay the 6th give 1, because the
        // 5th is missing.
        int streak = 1;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(lastDay);
        while (true) {
            // Stepping by calendar day keeps midnight as the time of day, so the keys match those
            // made by dayOf.
            c.add(Calendar.DAY_OF_YEAR, -1);
            if (!days.contains(c.getTimeInMillis()))
                return streak;
            streak++;
        }
    }

    private static int sumOf(ArrayList<QuizAnswer> answers, int[] questions) {
        int sum = 0;
        // Each answer is matched against the facet's indexes, so answers to other facets add
        // nothing and two answers to one question both count.
        for (QuizAnswer answer : answers) {
            for (int q : questions)
                if (answer.getQuestion() == q)
                    sum += answer.getPoints();
        }
        return sum;
    }

    /**
     * assessment/NAME.json holds content for the score band ("low", "medium", "high") and for the
     * change since the last result ("first", "up", "same", "down"); the text shown is the two
     * joined.
     */
    private static String getFacetString(Context context, String name, int score, int lastScore, int nQuestions) {
        JSONObject facet = readFacet(context, name);
        if (facet == null)
            return null;
        String change;
        // The change is chosen by comparing raw sums: 14 after 12 is "up", 12 after 12 is "same".
        if (lastScore < 0)
            change = "first";
        else if (score > lastScore)
            change = "up";
        else if (score < lastScore)
            change = "down";
        else
            change = "same";
        JSONArray result = new JSONArray();
        // Band items come first, then change items; a key missing from the file adds nothing.
        // Example: an acting-with-awareness sum of 18 over 5 questions averages 3.6, giving the
        // "high" items, then "up" if the last sum was 15.
        append(result, facet.opt(band(score, nQuestions)));
        append(result, facet.opt(change));
        return result.toString();
    }

    /**
     * The "tips_low" / "tips_medium" / "tips_high" content of assessment/NAME.json for the score
     * band; null when there is none.
     */
    private static String getFacetTips(Context context, String name, int score, int nQuestions) {
        JSONObject facet = readFacet(context, name);
        if (facet == null)
            return null;
        // Same band as getFacetString: for example, not reacting at 12 over 5 questions averages
        // 2.4, which selects "tips_low".
        Object tips = facet.opt("tips_" + band(score, nQuestions));
        if (tips == null)
            return null;
        try {
            return contentOf(tips);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static JSONObject readFacet(Context context, String name) {
        try {
            // The file is re-read on each call; a JSONException or NullPointerException while
            // reading or parsing gives null.
            return new JSONObject(AppUtils.readAssetsFile(context, Constants.DIR_ASSESSMENT + File.separator + name + ".json"));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The average answer of a facet: under 2.5 is low, under 3.5 medium, else high.
     */
    private static String band(int score, int nQuestions) {
        // Float division keeps the fraction: 10 over 4 questions is 2.5, which is medium, not low.
        // nQuestions is always an array length of at least 4.
        float average = (float) score / nQuestions;
        if (average < 2.5f)
            return "low";
        if (average < 3.5f)
            return "medium";
        return "high";
    }

    private static void append(JSONArray to, Object content) {
        if (content == null)
            return;
        try {
            // An array is taken as it is; any other value is first turned into array text by
            // contentOf and then parsed back.
            JSONArray items = content instanceof JSONArray ? (JSONArray) content : new JSONArray(contentOf(content));
            for (int i = 0; i < items.length(); i++)
                to.put(items.get(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Content as ContentLayoutBuilder reads it: a JSON array of {type, content}. An object with a
     * "content" member gives that member; a plain string becomes one text item.
     */
    private static String contentOf(Object value) throws JSONException {
        // Examples: "Breathe" gives [{"type":"text","content":"Breathe"}]; an object with a "type"
        // member is wrapped in an array; {"content":[...]} gives the inner array.
        if (value instanceof JSONArray)
            return value.toString();
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            if (o.has("type"))
                return new JSONArray().put(o).toString();
            if (o.has("content"))
                return contentOf(o.get("content"));
        }
        // An object with neither member falls through to here and becomes one text item holding
        // its own JSON text.
        String s = String.valueOf(value).trim();
        // A string starting with "[" is taken as array text and returned without parsing.
        if (s.startsWith("["))
            return s;
        JSONObject text = new JSONObject();
        text.put("type", "text");
        text.put("content", s);
        return new JSONArray().put(text).toString();
    }

    private static void copy(InputStream in, File to) throws IOException {
        try (OutputStream out = new FileOutputStream(to)) {
            // Uses an 8 KB buffer; the target file is created or overwritten, and the caller
            // closes the input stream.
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
        }
    }
}
