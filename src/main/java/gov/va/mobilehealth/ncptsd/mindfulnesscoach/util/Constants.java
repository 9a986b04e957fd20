/*
 * Holds static values shared across the app: timing and scoring numbers, asset directory and file
 * names, action strings, shared-preference keys, CSV headers and export folder names, tool and
 * track ids, calendar labels, date patterns, default image drawables and tracking ids. Paths built
 * from a directory field are joined only once, when the class is initialized. Many String fields
 * are public and not final, so code elsewhere can reassign them.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.util;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import java.io.File;

public class Constants {

    public final static long SPLASHTIME = 1000L;
    public final static long TIMEOUT_TIME = 4000L;
    /**
     * A compile-time constant false, so the Java compiler can leave out blocks guarded by if
     * (LOG).
     */
    public final static boolean LOG = false;

    /**
     * Answer points run from 1 for never up to 5 for very often, rising one point per step.
     */
    public static final int maxQuestions = 19;
    public static final int points_never = 1;
    public static final int points_not_often = 2;
    public static final int points_sometimes_true = 3;
    public static final int points_often_true = 4;
    public static final int points_very_often = 5;

    public static final long SHITDEVICE = 550214400;
    public static final long REALLYSHITDEVICE = 390214400;

    // strings for directories and names
    public static String DIR_TOOLS = "tools";
    /**
     * Built from DIR_TOOLS at class initialization, giving "tools/audio" where the separator is
     * "/" as on Android; reassigning DIR_TOOLS later changes neither this value nor DIR_TONES.
     */
    public static String DIR_AUDIO_TOOLS = DIR_TOOLS + File.separator + "audio";
    public static String DIR_TONES = DIR_TOOLS + File.separator + "tones";
    public static String DIR_LEVELS = "levels";
    public static String DIR_ASSESSMENT = "assessment";
    public static String FILE_ALL_TOOLS = "tools.json";
    public static String FILE_WELCOME = "welcome.json";
    public static String FILE_TRACK_TUTORIAL = "track_tutorial.json";
    public static String FILE_PRACTICE_TUTORIAL = "practice_tutorial.json";
    public static String FILE_NO_HISTORY_ASSESSMENT = "no_history_assessment.json";
    public static String FILE_CREATE_GOAL_HINT = "create_goal_hint.json";
    public static String FILE_QUESTIONS = "questions.json";
    public static String FILE_PROJECT_TEAM = "project_team.json";
    public static String FILE_HOW_USE = "how_use.json";
    public static String FILE_CALM_CHIME = "calm_chime.mp3";
    /**
     * These four names have no file extension, unlike the other FILE_ entries.
     */
    public static String FILE_ASS_BEING_OBS = "being_obs";
    public static String FILE_ASS_ACTING_AWARENESS = "acting_awareness";
    public static String FILE_ASS_NOT_JUDGING = "not_judging_inner_inner_experience";
    public static String FILE_ASS_NOT_REACTING = "not_reacting_inner_experience";
    public static String FILE_REFERENCES = "references.json";
    public static String FILE_LICENSE = "license.txt";
    public static String FILE_SHARE_APP = "share_app.json";
    public static String FILE_PRIVACY_POLICY = "privacy_policy.json";

    /**
     * Each action string starts with the app's package name, which keeps it apart from actions
     * defined by other apps.
     */
    public static String ACTION_NEXT = "gov.va.mobilehealth.ncptsd.mindfulnesscoach.ACTION_NEXT";
    public static String ACTION_FAV_TOOL = "gov.va.mobilehealth.ncptsd.mindfulnesscoach.ACTION_FAV_TOOL";
    public static String ACTION_STOP_DOWNLOAD = "gov.va.mobilehealth.ncptsd.mindfulnesscoach.ACTION_STOP_DOWNLOAD";

    // User properties
    public static final String PROPERTY_FIRST_TIME = "firsttime";
    /**
     * Each value below is a stored key string; changing one leaves anything saved under the old
     * key unread.
     */
    public final static String PROPERTY_FIRST_TIME_TRAINING = "firstTimeTraining";
    /**
     * AppLifecycleListener reads this key with a default of true and writes false after it logs
     * the first session start.
     */
    public final static String PROPERTY_FIRST_SESSION_START = "first_session_start_public";
    public final static String PROPERTY_REMINDER_PRACTICE = "reminder_practice";
    public final static String PROPERTY_REMINDER_PRACTICE_TIME = "reminder_practice_time";
    public final static String PROPERTY_REMINDER_TRACK = "reminder_track";
    public final static String PROPERTY_REMINDER_TRACK_TIME = "reminder_track_time";
    public final static String PROPERTY_REMINDER_CHECK = "reminder_check";
    public final static String PROPERTY_REMINDER_CHECK_TIME = "reminder_check_time";
    public final static String PROPERTY_REMINDER_MASTERY = "reminder_mastery";
    public final static String PROPERTY_REMINDER_MASTERY_TIME = "mastery_check_time";
    public final static String PROPERTY_REMINDER_MASTERY_FREQUENCY = "mastery_frequency";
    public final static String PROPERTY_ADDED_ML_DEFAULT_IMAGES = "added_ml_default_images";
    public final static String PROPERTY_LAST_UPDATE_ASSESSMENT = "last_update_assessment";
    public final static String PROPERTY_DONE_LEVEL_15 = "done_level15";
    public final static String PROPERTY_USAGE_DATA_ENABLED = "usage_data_enabled";
    public final static String PROPERTY_MINDFULNESS_MUMBLE_DOWNLOAD = "mindfulness_mumble_download";

    public final static String PROPERTY_LEVEL = "mindfulness_level";
    public final static String PROPERTY_ACCESSES = "accesses";
    public final static String PROPERTY_REMINDER_MASTERY_IS_LAST_DAY = "last_day";
    public final static String PROPERTY_SEATED_PRACTICE_INSTR = "seated_practice_instr";
    public final static String PROPERTY_SEATED_TONE_SELECTED = "saeted_tone";

    // For reading/writing CSV
    public static final String[] labels_csv_log = {
            "DATE",
            "EXERCISE",
            "DURATION",
            "COMMENTS"
    };
    public static final String FOLDER_EXPORTED_LOGS = "MindfulnessLogs";

    // For reading/writing CSV
    public static final String[] labels_csv_mastery = {
            "DATE",
            "Being Observant",
            "Acting With Awareness",
            "Not judging your inner experience ",
            "Not Reacting To Your Inner Experience"
    };
    /**
     * The four headers after DATE name the same facets, in the same order, as the four FILE_ASS_
     * names; the fourth ends with a space, so any exact header match must keep that space.
     */
    public static final String FOLDER_EXPORTED_ASSESSMENTS = "MindfulnessMastery";

    // tool ids
    public static final int TOOL_SEATED_PRACTICE = 1000;
    public static final int TOOL_MINDFUL_LISTENING = 1005;
    public static final int TOOL_MINDFUL_LOOKING = 1006;

    /**
     * Track ids sit in the 2000 range, apart from the 1000-range tool ids above.
     */
    public static final int TRACK_MINDFULNESS_MASTERY = 2000;
    public static final int TRACK_SET_GOAL = 2001;
    public static final int TRACK_EDIT_GOAL = 2002;

    public static final String SUFFIX_HISTORY = "_history";

    // Learn
    public static String DIR_EXPERTISE = "build_expertise";
    /**
     * Each LEARN_ path joins DIR_EXPERTISE and a JSON name at class initialization, for example
     * "build_expertise/faq.json" with a "/" separator.
     */
    public static String LEARN_MINDFULNESS = DIR_EXPERTISE + File.separator + "learn_mindfulness.json";
    public static String LEARN_GETTING_STARTED = DIR_EXPERTISE + File.separator + "getting_started.json";
    public static String LEARN_BENEFITS = DIR_EXPERTISE + File.separator + "benefits.json";
    public static String LEARN_CULTIVATING = DIR_EXPERTISE + File.separator + "cultivating.json";
    public static String LEARN_MINDF_IN_LIFE = DIR_EXPERTISE + File.separator + "mindfulness_in_life.json";
    public static String LEARN_MINDF_IN_DIFFICULT = DIR_EXPERTISE + File.separator + "mindfulness_in_difficult.json";
    public static String LEARN_MINDFULNESS_CHALLENGING = DIR_EXPERTISE + File.separator + "mindfulness_challenging.json";
    public static String LEARN_GROWING_MINDFULLNESS = DIR_EXPERTISE + File.separator + "growing_mindfulness.json";
    public static String LEARN_FAQ = DIR_EXPERTISE + File.separator + "faq.json";

    /**
     * Holds the nine LEARN_ paths in declaration order; the array copies their values at
     * initialization, so reassigning a LEARN_ field later does not update it.
     */
    public static String[] allExpertiseFiles = {
            LEARN_MINDFULNESS,
            LEARN_GETTING_STARTED,
            LEARN_BENEFITS,
            LEARN_CULTIVATING,
            LEARN_MINDF_IN_LIFE,
            LEARN_MINDF_IN_DIFFICULT,
            LEARN_MINDFULNESS_CHALLENGING,
            LEARN_GROWING_MINDFULLNESS,
            LEARN_FAQ,
    };

    public static final String PROPERTY_ACCESS_TOKEN = "access_token";
    public static final String PROPERTY_USER_ID = "acq_id";
    public static final String PROPERTY_REFRESH_TOKEN = "refresh_token";

    /**
     * Index i pairs with labels_days[i]: Monday is 2 and Sunday, at the last index, is 1, which
     * matches java.util.Calendar day-of-week numbering.
     */
    public static final Integer[] days = {2, 3, 4, 5, 6, 7, 1};
    public static final String[] labels_days = {
            "Monday",
            "Tuesday",
            "Wednesday",
            "Thursday",
            "Friday",
            "Saturday",
            "Sunday"
    };
    /**
     * Twelve names indexed from 0 for January, the same zero-based order that java.util.Calendar
     * uses for month values.
     */
    public static final String[] labels_months = {
            "January",
            "February",
            "March",
            "April",
            "May",
            "June",
            "July",
            "August",
            "September",
            "October",
            "November",
            "December"
    };
    /**
     * Indexes 0 to 27 hold days 1 to 28 as text, and index 28 holds "Last day"; every label up to
     * 28 therefore exists in every month.
     */
    public static final String[] labels_days_numbers = {
            "1",
            "2",
            "3",
            "4",
            "5",
            "6",
            "7",
            "8",
            "9",
            "10",
            "11",
            "12",
            "13",
            "14",
            "15",
            "16",
            "17",
            "18",
            "19",
            "20",
            "21",
            "22",
            "23",
            "24",
            "25",
            "26",
            "27",
            "28",
            "Last day"
    };
    public static final String FREQUENCY_WEEKLY = "weekly";
    public static final String FREQUENCY_MONTHLY = "monthly";

    /**
     * DATETIME_FORMAT and DATETIME_BASIC_FORMAT are the same year-month-day pattern; the _W_TIME
     * form adds a 24-hour clock time, because HH is the hour of day from 0 to 23.
     */
    public static final String DATETIME_FORMAT = "yyyy-MM-dd";
    public static final String DATETIME_BASIC_FORMAT = "yyyy-MM-dd";
    public static final String DATETIME_BASIC_FORMAT_W_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * Seven drawable ids, boxed as Integer objects.
     */
    public static final Integer[] defaultMLImages = {
            R.drawable.ml_default_1,
            R.drawable.ml_default_2,
            R.drawable.ml_default_3,
            R.drawable.ml_default_4,
            R.drawable.ml_default_5,
            R.drawable.ml_default_6,
            R.drawable.ml_default_7
    };

    /**
     * Project ids are kept as strings, one for debug builds and one for release builds.
     */
    public static final String TRACKING_PROJECT_ID_DEBUG = "30";
    public static final String TRACKING_PROJECT_ID_RELEASE = "22";

    public static final int TRACKING_DISPATCH_PERIOD = 6;
}
