/*
 * Stores the app's user data in one local SQLite database with eight tables: image URIs, exercise
 * logs, favorite tools, training levels, goals, mastery scores, contacts and downloaded tools.
 * Each public method opens the writable database, runs one insert, update, delete or query, turns
 * rows into model objects through a private reader that reads columns by position, and closes the
 * database before it returns. Nested data is kept as JSON text in a single column and is written
 * and read by paired helpers. Some reads also filter rows: favorites by a tool setting,
 * single-content tools by that content's flag, and images by whether the URI still exists.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.AudioTrack;
import model.CompletionRecord;
import model.Contact;
import model.ExerciseLog;
import model.FileRef;
import model.Lesson;
import model.LevelItem;
import model.MindfulnessRecord;
import model.Module;
import model.Reflection;
import model.Tool;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;

/**
 * SQLiteOpenHelper creates the schema on the first getWritableDatabase call. Every method here
 * closes the database itself, so the next call reopens it. This means no method depends on another
 * having been called first. It also means no Cursor is handed out past the method that opened it.
 */
public class AppDatabase extends SQLiteOpenHelper
{
    /**
     * Raising this number makes the helper call onUpgrade on the next open, which drops every
     * table, so all stored user data is lost.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * clearAll also uses this file name to delete the whole database file.
     */
    public static final String DATABASE_NAME = "userData.sqlite";
    public static final String TABLE_MINDFUL_IMAGES = "m_images";
    public static final String TABLE_LOGS = "logs";
    public static final String TABLE_LEVELS = "levels";
    public static final String TABLE_GOALS = "goals";
    public static final String TABLE_FAV_TOOLS = "fav_tools";
    public static final String TABLE_MASTERY_RESULTS = "mastery_results";
    public static final String TABLE_CONTACTS = "contacts";
    public static final String TABLE_DOWNLOADABLE_TOOLS = "downloadable_tools";


    /**
     * The logs table has an id and a single content column that holds the whole ExerciseLog as
     * JSON text from createMindfulLogJSON.
     */
    public static final String TYPE_COLUMN_L_ID = "_id";
    public static final String TYPE_COLUMN_L_CONTENT = "content";

    /**
     * The images table has only this column, and it is the primary key. Inserting the same URI
     * string twice therefore leaves just one row.
     */
    public static final String IMAGES_COLUMN_URI = "uri";

    /**
     * Column order in DATABASE_CREATE_DOWNLOADABLE_TOOLS must match the positions getSingleDTool
     * reads: 0 id, 1 name, 2 display name, 3 description, 4 enabled, 5 content.
     */
    public static final String TYPE_COLUMN_D_TOOLS_ID = "_id";
    public static final String TYPE_COLUMN_D_TOOLS_NAME = "name";
    public static final String TYPE_COLUMN_D_TOOLS_DISPLAY_NAME = "display_name";
    public static final String TYPE_COLUMN_D_TOOLS_DESCRIPTION = "description";
    public static final String TYPE_COLUMN_D_TOOLS_ENABLED = "enabled";
    public static final String TYPE_COLUMN_D_TOOLS_TOOL_CONTENT = "content";

    /**
     * The contact id is a TEXT primary key, so it is stored as given and a second contact with the
     * same id is rejected on insert.
     */
    public static final String TYPE_COLUMN_CONTACTS_ID = "_id";
    public static final String TYPE_COLUMN_CONTACTS_NAME = "name";

    /**
     * The date is the primary key of the mastery table, so two results saved with the same date
     * value cannot both be stored.
     */
    public static final String TYPE_M_RES_DATE = "date";
    public static final String TYPE_M_RES_BEING_OBSERVANT = "being_observant";
    public static final String TYPE_M_RES_ACTING_WITH_AWARENESS = "acting_awareness";
    public static final String TYPE_M_RES_NOT_JUDGING_INNER_EXPERIENCE = "not_judging_inner_experience";
    public static final String TYPE_M_RES_NOT_REACTING_INNER_EXPERIENCE = "not_reacting_inner_experience";

    /**
     * The favorites table keys on the tool id alone; the downloadable flag is a plain column and
     * not part of the key.
     */
    public static final String TYPE_FAV_TOOL_ID = "id";
    public static final String TYPE_FAV_TOOL_DOWNLOADABLE = "downloadable";
    public static final String TYPE_FAV_TOOL_NAME = "name";

    /**
     * Column order in DATABASE_CREATE_LEVELS must match getSingleLevel's positions 0 to 6: number,
     * description, feedback, builds, practices, track, completed.
     */
    public static final String TYPE_LEVEL_NUMBER = "number";
    public static final String TYPE_LEVEL_DESCRIPTION = "description";
    public static final String TYPE_LEVEL_FEEDBACK = "feedback";
    public static final String TYPE_LEVEL_BUILDS = "builds";
    public static final String TYPE_LEVEL_PRACTICES = "practices";
    public static final String TYPE_LEVEL_TRACK = "track";
    public static final String TYPE_LEVEL_COMPLETED = "completed";

    /**
     * Goal ids are never set by the insert methods. The INTEGER PRIMARY KEY column is an alias for
     * SQLite's rowid, so it receives the next id automatically.
     */
    public static final String TYPE_GOALS_ID = "id";
    public static final String TYPE_GOAL_TEXT = "name";
    public static final String TYPE_GOAL_SUCCESS_ARRAY = "success_array";
    public static final String TYPE_GOAL_LAST_EDIT = "last_edit";

    /**
     * AUTOINCREMENT keeps SQLite from reusing the id of a deleted log for a later insert, so an id
     * held by a caller never points to a different log.
     */
    private static final String DATABASE_CREATE_LOG = "CREATE TABLE "
            + TABLE_LOGS + " ( "
            + TYPE_COLUMN_L_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + TYPE_COLUMN_L_CONTENT + " TEXT)";

    /**
     * This id is a plain INTEGER PRIMARY KEY filled from the Tool's own id. Adding a tool whose id
     * is already stored fails instead of replacing the row.
     */
    private static final String DATABASE_CREATE_DOWNLOADABLE_TOOLS = "CREATE TABLE "
            + TABLE_DOWNLOADABLE_TOOLS + " ( "
            + TYPE_COLUMN_D_TOOLS_ID + " INTEGER PRIMARY KEY, "
            + TYPE_COLUMN_D_TOOLS_NAME + " TEXT, "
            + TYPE_COLUMN_D_TOOLS_DISPLAY_NAME + " TEXT, "
            + TYPE_COLUMN_D_TOOLS_DESCRIPTION + " TEXT, "
            + TYPE_COLUMN_D_TOOLS_ENABLED + " INTEGER, "
            + TYPE_COLUMN_D_TOOLS_TOOL_CONTENT + " TEXT)";

    private static final String DATABASE_CREATE_CONTACTS = "CREATE TABLE "
            + TABLE_CONTACTS + " ( "
            + TYPE_COLUMN_CONTACTS_ID + " TEXT PRIMARY KEY, "
            + TYPE_COLUMN_CONTACTS_NAME + " TEXT)";

    /**
     * LONG is not a built-in SQLite type; under SQLite's affinity rules it gets NUMERIC affinity,
     * so millisecond timestamps are kept as integers and sort numerically.
     */
    private static final String DATABASE_CREATE_MASTERY_RESULTS = "CREATE TABLE "
            + TABLE_MASTERY_RESULTS + " ( "
            + TYPE_M_RES_DATE + " LONG PRIMARY KEY, "
            + TYPE_M_RES_BEING_OBSERVANT + " INTEGER, "
            + TYPE_M_RES_ACTING_WITH_AWARENESS + " INTEGER, "
            + TYPE_M_RES_NOT_JUDGING_INNER_EXPERIENCE + " INTEGER, "
            + TYPE_M_RES_NOT_REACTING_INNER_EXPERIENCE + " INTEGER)";

    private static final String DATABASE_CREATE_FAV_TOOLS = "CREATE TABLE "
            + TABLE_FAV_TOOLS + " ( "
            + TYPE_FAV_TOOL_ID + " INTEGER PRIMARY KEY, "
            + TYPE_FAV_TOOL_DOWNLOADABLE + " INTEGER, "
            + TYPE_FAV_TOOL_NAME + " TEXT)";

    private static final String DATABASE_CREATE_LEVELS = "CREATE TABLE "
            + TABLE_LEVELS + " ( "
            + TYPE_LEVEL_NUMBER + " INTEGER PRIMARY KEY, "
            + TYPE_LEVEL_DESCRIPTION + " TEXT, "
            + TYPE_LEVEL_FEEDBACK + " TEXT, "
            + TYPE_LEVEL_BUILDS + " TEXT, "
            + TYPE_LEVEL_PRACTICES + " TEXT, "
            + TYPE_LEVEL_TRACK + " TEXT, "
            + TYPE_LEVEL_COMPLETED + " INTEGER)";


    /**
     * The last_edit column uses the same LONG declaration as the mastery date and holds a
     * millisecond timestamp.
     */
    private static final String DATABASE_CREATE_GOALS = "CREATE TABLE "
            + TABLE_GOALS + " ( "
            + TYPE_GOALS_ID + " INTEGER PRIMARY KEY, "
            + TYPE_GOAL_TEXT + " TEXT, "
            + TYPE_GOAL_SUCCESS_ARRAY + " TEXT, "
            + TYPE_GOAL_LAST_EDIT + " LONG)";

    private static final String DATABASE_CREATE_MINDFUL_IMAGES = "CREATE TABLE "
            + TABLE_MINDFUL_IMAGES + " ( "
            + IMAGES_COLUMN_URI + " TEXT PRIMARY KEY)";


    /**
     * The constructor only records the name and version; nothing is opened or created until the
     * first getWritableDatabase call.
     */
    public AppDatabase(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once, when the database file does not yet exist. Any new table must be added both here
     * and to the drop list in onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {

        db.execSQL(DATABASE_CREATE_MINDFUL_IMAGES);
        db.execSQL(DATABASE_CREATE_LOG);
        db.execSQL(DATABASE_CREATE_FAV_TOOLS);
        db.execSQL(DATABASE_CREATE_LEVELS);
        db.execSQL(DATABASE_CREATE_GOALS);
        db.execSQL(DATABASE_CREATE_MASTERY_RESULTS);
        db.execSQL(DATABASE_CREATE_CONTACTS);
        db.execSQL(DATABASE_CREATE_DOWNLOADABLE_TOOLS);

    }

    /**
     * Drops all eight tables and rebuilds the schema through onCreate, so an upgrade replaces
     * every table with an empty one.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MINDFUL_IMAGES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAV_TOOLS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LEVELS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GOALS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MASTERY_RESULTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOADABLE_TOOLS);
        onCreate(db);
    }

    /**
     * Deletes the database file through the context. The next getWritableDatabase call on any
     * helper finds no file and runs onCreate, which leaves empty tables.
     */
    public void clearAll(Context context)
    {
        context.deleteDatabase(DATABASE_NAME);

    }

    /**
     * Builds the one-column row for the images table from the URI's string form.
     */
    private ContentValues createContentValuesImage(Context context, Uri image)
    {
        ContentValues content = new ContentValues();
        String uriString = image.toString();

        if (uriString != null)
        {
            content.put(IMAGES_COLUMN_URI, uriString);
        } else
        {
            content.put(IMAGES_COLUMN_URI, image.toString());
        }

        return content;
    }

    /**
     * Maps a Tool to a row of the downloadable tools table. Its audio contents are stored as one
     * JSON array string. Booleans are written as 1 or 0, because getSingleDTool reads the enabled
     * column back with getInt(4) == 1.
     */
    private ContentValues createContentValuesTool(Tool tool)
    {
        ContentValues content = new ContentValues();

        content.put(TYPE_COLUMN_D_TOOLS_ID, tool.getId());
        content.put(TYPE_COLUMN_D_TOOLS_NAME, tool.getName());
        content.put(TYPE_COLUMN_D_TOOLS_DISPLAY_NAME, tool.getDisplay_name());
        content.put(TYPE_COLUMN_D_TOOLS_DESCRIPTION, tool.getDescription());
        if (tool.isEnabled())
        {
            content.put(TYPE_COLUMN_D_TOOLS_ENABLED, 1);
        } else
        {
            content.put(TYPE_COLUMN_D_TOOLS_ENABLED, 0);
        }

        content.put(TYPE_COLUMN_D_TOOLS_TOOL_CONTENT, jsonizeContentTools(tool.getContents()));


        return content;
    }

    /**
     * The contact id is put as given; it becomes the TEXT primary key.
     */
    private ContentValues createContentValuesContact(Contact contact)
    {
        ContentValues content = new ContentValues();

        content.put(TYPE_COLUMN_CONTACTS_ID, contact.getId());
        content.put(TYPE_COLUMN_CONTACTS_NAME, contact.getName());

        return content;
    }

    /**
     * First grants the media provider package read access to the external images collection. Then
     * it loads every stored URI string and closes the database. Only after that does it check each
     * URI with AppUtils.uriExists. URIs that exist are parsed and returned; the others are removed
     * with deleteImage. For example, if A, B and C are stored and B no longer exists, the result
     * is [A, C] and B's row is gone. The deletes run only after the cursor is closed, because
     * deleteImage opens and closes the database again.
     */
    public ArrayList<Uri> getAllImages(Context context)
    {
        context.grantUriPermission("com.android.providers.media.MediaProvider",
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                Intent.FLAG_GRANT_READ_URI_PERMISSION);

        ArrayList<String> string_images = new ArrayList<String>();
        SQLiteDatabase database = getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_MINDFUL_IMAGES;


        Cursor cursor = database.rawQuery(selectQuery, null);

        //Move to first row
        if (cursor.moveToFirst())
        {
            // moveToFirst returns false on an empty table, so the do-while body runs only when at
            // least one row exists, and an empty table yields an empty list.
            do
            {
                string_images.add(getSingleImage(cursor));
            } while (cursor.moveToNext());
        }

        // The cursor is closed before its database; the same order is used by every read in this
        // class.
        cursor.close();
        database.close();

        ArrayList<Uri> images = new ArrayList<>();

        for (int i = 0; i < string_images.size(); i++)
        {
            String uriStr = string_images.get(i);
            if (AppUtils.uriExists(context, uriStr))
            {
                images.add(Uri.parse(string_images.get(i)));

            }
            else
            {
                deleteImage(uriStr);
            }
        }
        return images;
    }

    /**
     * Column 0 is the only column of the images table, the URI string.
     */
    private String getSingleImage(Cursor cursor)
    {
        return cursor.getString(0);
    }

    /**
     * Reads every log row without an ORDER BY, so callers get whatever row order SQLite returns.
     * Each row is decoded by getSingleLog.
     */
    public ArrayList<ExerciseLog> getAllLogs()
    {
        ArrayList<ExerciseLog> logs = new ArrayList<ExerciseLog>();

        SQLiteDatabase database = getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_LOGS;


        Cursor cursor = database.rawQuery(selectQuery, null);

        //Move to first row
        if (cursor.moveToFirst())
        {
            do
            {
                logs.add(getSingleLog(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();
        database.close();

        return logs;
    }

    /**
     * The id is left out of the values, so the AUTOINCREMENT column assigns it; any id already set
     * on the log is ignored.
     */
    public void addMindfulLog(ExerciseLog log)
    {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(TYPE_COLUMN_L_CONTENT, createMindfulLogJSON(log));
        database.insert(TABLE_LOGS, null, values);

        database.close();
    }

    /**
     * Replaces the JSON content of the row whose id matches. The id is passed separately because
     * it is not part of the JSON. If no row has that id, nothing changes.
     */
    public void editMindfulLog(ExerciseLog log, int id)
    {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(TYPE_COLUMN_L_CONTENT, createMindfulLogJSON(log));
        database.update(TABLE_LOGS, values, "_id = " + Integer.toString(id), null);

        database.close();
    }

    /**
     * The integer id is placed directly in the where clause; deleting an id that is not stored
     * changes no rows.
     */
    public void deleteLog(int id)
    {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_LOGS, "_id = " + Integer.toString(id), null);
        database.close();
    }

    /**
     * Because the URI is the primary key, adding an image that is already stored fails inside
     * insert, which returns -1 rather than throwing.
     */
    public void addImage(Context context, Uri uri)
    {
        SQLiteDatabase database = getWritableDatabase();

        //Create the values to add in database
        ContentValues values = createContentValuesImage(context, uri);

        // Inserting Row
        database.insert(TABLE_MINDFUL_IMAGES, null, values);

        // Closing database connection
        database.close();
    }

    /**
     * The URI is passed as a bound argument and used as the pattern of a LIKE comparison against
     * the stored URI strings.
     */
    public void deleteImage(String uri)
    {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_MINDFUL_IMAGES, IMAGES_COLUMN_URI + " LIKE ?", new String[]{uri});
        database.close();
    }

    /**
     * The where clause matches the goal's integer primary key, so at most one row is removed.
     */
    public void deleteGoal(int id)
    {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_GOALS, TYPE_GOALS_ID + " = " + Integer.toString(id), null);
        database.close();
    }

    /**
     * Returns every stored assessment result in the order SQLite returns the rows, using
     * getSingleMastery for each row.
     */
    public ArrayList<MindfulnessRecord> getAllMasteries()
    {
        ArrayList<MindfulnessRecord> logs = new ArrayList<>();

        SQLiteDatabase database = getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_MASTERY_RESULTS;


        Cursor cursor = database.rawQuery(selectQuery, null);

        //Move to first row
        if (cursor.moveToFirst())
        {
            do
            {
                logs.add(getSingleMastery(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();
        database.close();

        return logs;
    }


    /**
     * Sorting by date descending with LIMIT 1 returns at most one row: the newest result. For
     * example, with dates 1000, 3000 and 2000 it returns the record dated 3000. It returns null
     * when the table is empty.
     */
    public MindfulnessRecord getLastMastery()
    {
        SQLiteDatabase database = getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_MASTERY_RESULTS + " ORDER BY " + TYPE_M_RES_DATE + " DESC LIMIT 1";
        MindfulnessRecord record = null;

        Cursor cursor = database.rawQuery(selectQuery, null);

        //Move to first row
        if (cursor.moveToFirst())
        {
            do
            {
                record = getSingleMastery(cursor);
            } while (cursor.moveToNext());
        }

        cursor.close();
        database.close();

        return record;
    }

    /**
     * A null where clause deletes every row, which clears all assessment results.
     */
    public void deleteAssessment()
    {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_MASTERY_RESULTS, null, null);
        database.close();
    }

    /**
     * Removes every stored level in one delete; later calls to getLevel or getCurLevel return null
     * until levels are added again.
     */
    public void deleteTraining()
    {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_LEVELS, null, null);
        database.close();
    }

    /**
     * The id is bound as a parameter because contact ids are text.
     */
    public void deleteContact(String id)
    {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_CONTACTS, TYPE_COLUMN_CONTACTS_ID + "=?", new String[]{id});
        database.close();
    }

    /**
     * Returns all contacts, each built by getSingleContact from columns 0 and 1.
     */
    public ArrayList<Contact> getAllContacts()
    {
        ArrayList<Contact> contacts = new ArrayList<Contact>();

        SQLiteDatabase database = getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_CONTACTS;

        Cursor cursor = database.rawQuery(selectQuery, null);

        //Move to first row
        if (cursor.moveToFirst())
        {
            do
            {
                contacts.add(getSingleContact(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();
        database.close();

        return contacts;
    }

    /**
     * Positions 0 and 1 follow DATABASE_CREATE_CONTACTS: the id and then the name.
     */
    private Contact getSingleContact(Cursor cursor)
    {
        Contact contact = new Contact();
        contact.setId(cursor.getString(0));
        contact.setName(cursor.getString(1));

        return contact;
    }


    /**
     * Returns null when no row has this id. It also returns null when getSingleDTool rejects the
     * row because the tool's only content is disabled.
     */
    public Tool getDownloadableTool(int id)
    {
        Tool tool = null;
        SQLiteDatabase database = getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_DOWNLOADABLE_TOOLS + " WHERE " + TYPE_COLUMN_D_TOOLS_ID + " = " + Integer.toString(id);

        Cursor cursor = database.rawQuery(selectQuery, null);

        if (cursor.moveToFirst())
        {
            tool = getSingleDTool(cursor);
        }

        cursor.close();
        database.close();
        return tool;
    }

    /**
     * Sorts by the internal name column, not the display name. Rows that getSingleDTool rejects
     * are skipped instead of being added as null.
     */
    public ArrayList<Tool> getDownloadableTools()
    {
        ArrayList<Tool> tools = new ArrayList<Tool>();

        SQLiteDatabase database = getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_DOWNLOADABLE_TOOLS + " ORDER BY " + TYPE_COLUMN_D_TOOLS_NAME;

        Cursor cursor = database.rawQuery(selectQuery, null);

        //Move to first row
        if (cursor.moveToFirst())
        {
            do
            {
                Tool tool = getSingleDTool(cursor);
                if (tool != null)
                {
                    tools.add(tool);
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        database.close();

        return tools;
    }

    /**
     * Every row here comes from the downloadable tools table, so the tool is always marked
     * downloadable. The enabled flag is true only when column 4 holds 1. Column 5 is decoded by
     * deJSONIZEContentTool, which may return only part of the list if the JSON is damaged.
     */
    private Tool getSingleDTool(Cursor cursor)
    {
        Tool tool = new Tool();
        tool.setDownloadable(true);
        tool.setId(cursor.getInt(0));
        tool.setName(cursor.getString(1));
        tool.setDisplay_name(cursor.getString(2));
        tool.setDescription(cursor.getString(3));
        tool.setEnabled(cursor.getInt(4) == 1);
        tool.setContents(deJSONIZEContentTool(cursor.getString(5)));

        // A tool with a single content is only shown when that content is enabled
        if (tool.getContents().size() == 1)
        {
            if (tool.getContents().get(0).isEnabled())
            {
                return tool;
            }
            return null;
        }
        // A tool with zero contents, or with two or more, is returned whatever its contents'
        // enabled flags say. For example, a tool with two disabled contents is still returned.
        return tool;
    }

    /**
     * The tool's own id is the primary key, so re-adding an id that is still stored fails. Calling
     * deleteAllDownloadableTools first removes every row and avoids this.
     */
    public void addDownloadableTool(Tool tool)
    {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = createContentValuesTool(tool);
        database.insert(TABLE_DOWNLOADABLE_TOOLS, null, values);
        database.close();
    }

    /**
     * Empties the downloadable tools table; favorite rows for those tools stay in the favorites
     * table.
     */
    public void deleteAllDownloadableTools()
    {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_DOWNLOADABLE_TOOLS, null, null);
        database.close();
    }

    /**
     * A contact whose id is already stored is not inserted, because the id is the table's primary
     * key.
     */
    public void addContact(Contact contact)
    {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = createContentValuesContact(contact);
        database.insert(TABLE_CONTACTS, null, values);
        database.close();
    }

    /**
     * The level number is the primary key, so each number can be added only once. Builds and
     * practices are stored as JSON arrays, and the track as a JSON object. When the track is null,
     * getJSONMTask returns null and the column is stored as NULL. The feedback string is stored
     * exactly as given.
     */
    public void addLevel(Lesson level)
    {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(TYPE_LEVEL_NUMBER, level.getNumber());
        values.put(TYPE_LEVEL_DESCRIPTION, level.getDescription());
        values.put(TYPE_LEVEL_FEEDBACK, level.getFeedback_arr());
        values.put(TYPE_LEVEL_BUILDS, getJSONMTasks(level.getBuilds()));
        values.put(TYPE_LEVEL_PRACTICES, getJSONMTasks(level.getPractices()));
        values.put(TYPE_LEVEL_TRACK, getJSONMTask(level.getTrack()));

        if (level.isCompleted())
        {
            values.put(TYPE_LEVEL_COMPLETED, 1);
        } else
        {
            values.put(TYPE_LEVEL_COMPLETED, 0);
        }

        database.insert(TABLE_LEVELS, null, values);

        database.close();
    }

    /**
     * Removes the level with this number; other levels keep their numbers.
     */
    public void deleteLevel(int lvl_number)
    {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_LEVELS, TYPE_LEVEL_NUMBER + " = " + Integer.toString(lvl_number), null);
        database.close();
    }

    /**
     * The number is the primary key, so the loop runs at most once. It returns null when that
     * level has not been stored.
     */
    public Lesson getLevel(int level_number)
    {
        Lesson level = null;
        String selectQuery = "SELECT  * FROM " + TABLE_LEVELS + " WHERE "
                + TYPE_LEVEL_NUMBER + " = " + Integer.toString(level_number);

        SQLiteDatabase database = getWritableDatabase();

        Cursor cursor = database.rawQuery(selectQuery, null);

        //Move to first row
        if (cursor.moveToFirst())
        {
            do
            {
                level = getSingleLevel(cursor);
            } while (cursor.moveToNext());
        }

        cursor.close();
        database.close();

        return level;
    }

    /**
     * The level number comes from MindfulHelpers.getCurLevel(context). The result is null if the
     * table holds no level with that number, for example after deleteTraining.
     */
    public Lesson getCurLevel(Context context)
    {
        Lesson level = null;
        String selectQuery = "SELECT  * FROM " + TABLE_LEVELS + " WHERE "
                + TYPE_LEVEL_NUMBER + " = " + Integer.toString(MindfulHelpers.getCurLevel(context));

        SQLiteDatabase database = getWritableDatabase();

        Cursor cursor = database.rawQuery(selectQuery, null);

        //Move to first row
        if (cursor.moveToFirst())
        {
            do
            {
                level = getSingleLevel(cursor);
            } while (cursor.moveToNext());
        }

        cursor.close();
        database.close();

        return level;
    }

    /**
     * Reads columns by position in DATABASE_CREATE_LEVELS order. A NULL track column gives a null
     * track, because getMTaskFromJSON returns null for null input. Damaged builds or practices
     * JSON gives only the tasks parsed before the error.
     */
    public Lesson getSingleLevel(Cursor cursor)
    {
        int number = cursor.getInt(0);
        String description = cursor.getString(1);
        String feedback_arr = cursor.getString(2);
        ArrayList<LevelItem> builds = getMTasksFromJSON(cursor.getString(3));
        ArrayList<LevelItem> practices = getMTasksFromJSON(cursor.getString(4));
        LevelItem track = getMTaskFromJSON(cursor.getString(5));
        boolean completed = cursor.getInt(6) == 1;

        return new Lesson(number, description, feedback_arr, builds, practices, track, completed);
    }

    /**
     * Updates only builds, practices, track and the completed flag of the row with the level's
     * number. The stored description and feedback keep their old values whatever the Lesson holds.
     */
    public void editLevel(Lesson level)
    {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(TYPE_LEVEL_BUILDS, getJSONMTasks(level.getBuilds()));
        values.put(TYPE_LEVEL_PRACTICES, getJSONMTasks(level.getPractices()));
        values.put(TYPE_LEVEL_TRACK, getJSONMTask(level.getTrack()));
        if (level.isCompleted())
        {
            values.put(TYPE_LEVEL_COMPLETED, 1);
        } else
        {
            values.put(TYPE_LEVEL_COMPLETED, 0);
        }

        database.update(TABLE_LEVELS, values, TYPE_LEVEL_NUMBER + " = " + Integer.toString(level.getNumber()), null);

        database.close();
    }

    /**
     * The goal's id is left out, so SQLite assigns the next rowid, which getLastInsertedGoalId can
     * read back. The last edit time is always the current clock, not the goal's own value.
     */
    public void addGoal(Reflection goal)
    {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(TYPE_GOAL_TEXT, goal.getContent());
        values.put(TYPE_GOAL_SUCCESS_ARRAY, jsonizeSuccesses(goal.getSuccesses()));
        values.put(TYPE_GOAL_LAST_EDIT, System.currentTimeMillis());
        database.insert(TABLE_GOALS, null, values);

        database.close();
    }


    /**
     * Writes the same three columns as addGoal, with the id assigned by SQLite and the last edit
     * time taken from the clock.
     */
    public void add(Reflection goal)
    {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(TYPE_GOAL_TEXT, goal.getContent());
        values.put(TYPE_GOAL_SUCCESS_ARRAY, jsonizeSuccesses(goal.getSuccesses()));
        values.put(TYPE_GOAL_LAST_EDIT, System.currentTimeMillis());
        database.insert(TABLE_GOALS, null, values);

        database.close();
    }

    /**
     * Unlike the insert methods, this keeps the last edit time carried by the goal, so the caller
     * must set it. The row is matched by the goal's id.
     */
    public void editGoal(Reflection goal)
    {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(TYPE_GOAL_TEXT, goal.getContent());
        values.put(TYPE_GOAL_LAST_EDIT, goal.getLastEdit());
        values.put(TYPE_GOAL_SUCCESS_ARRAY, jsonizeSuccesses(goal.getSuccesses()));
        database.update(TABLE_GOALS, values, TYPE_GOALS_ID + " = " + Integer.toString(goal.getId()), null);

        database.close();
    }

    /**
     * Returns every goal; a goal whose success array was NULL or could not be parsed has a null
     * success list.
     */
    public ArrayList<Reflection> getAllGoals()
    {
        ArrayList<Reflection> goals = new ArrayList<Reflection>();
        SQLiteDatabase database = getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_GOALS;
        Cursor cursor = database.rawQuery(selectQuery, null);


        if (cursor.moveToFirst())
        {
            do
            {
                goals.add(getSingleGoal(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();
        database.close();

        return goals;
    }

    /**
     * Deletes every goal row at once.
     */
    public void deleteGoals()
    {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_GOALS, null, null);
        database.close();
    }

    /**
     * Built-in tools are stored with downloadable 0. Because the id alone is the key, a built-in
     * and a downloadable tool that share an id cannot both be favorites; the second insert fails.
     */
    public void addFavoriteTool(Module tool)
    {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TYPE_FAV_TOOL_ID, tool.getId());
        values.put(TYPE_FAV_TOOL_NAME, tool.getTitle());
        values.put(TYPE_FAV_TOOL_DOWNLOADABLE, 0);
        database.insert(TABLE_FAV_TOOLS, null, values);

        database.close();
    }

    /**
     * Stores a downloadable tool as a favorite with flag 1. getSingleTool then hides it whenever
     * downloadable tools are turned off.
     */
    public void addFavoriteTool(int tool_id, String tool_name)
    {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TYPE_FAV_TOOL_ID, tool_id);
        values.put(TYPE_FAV_TOOL_NAME, tool_name);
        values.put(TYPE_FAV_TOOL_DOWNLOADABLE, 1);
        database.insert(TABLE_FAV_TOOLS, null, values);

        database.close();
    }

    /**
     * Matches on id alone, whatever the downloadable flag is. Any row with that id makes the
     * result true.
     */
    public boolean isToolFavorite(int tool_id)
    {
        String selectQuery = "Select * from " + TABLE_FAV_TOOLS + " where " + TYPE_FAV_TOOL_ID + " = " + Integer.toString(tool_id);
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);

        if (cursor.getCount() <= 0)
        {
            cursor.close();
            database.close();
            return false;
        }
        cursor.close();
        database.close();
        return true;
    }

    /**
     * Removes the favorite row with this id, whether it belongs to a built-in or a downloadable
     * tool.
     */
    public void deleteFavorite(int fav_id)
    {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_FAV_TOOLS, TYPE_FAV_TOOL_ID + " = " + Integer.toString(fav_id), null);
        database.close();
    }

    /**
     * queryNumEntries runs a COUNT over the table, so no rows are loaded just to check for
     * emptiness.
     */
    public boolean hasAtLeastALog()
    {
        SQLiteDatabase database = getWritableDatabase();
        long numRows = DatabaseUtils.queryNumEntries(database, TABLE_LOGS);
        database.close();
        return numRows > 0;
    }

    public boolean hasAtLeastAMastery()
    {
        SQLiteDatabase database = getWritableDatabase();
        long numRows = DatabaseUtils.queryNumEntries(database, TABLE_MASTERY_RESULTS);
        database.close();
        return numRows > 0;
    }

    public boolean hasAtLeastOneImage()
    {
        SQLiteDatabase database = getWritableDatabase();
        long numRows = DatabaseUtils.queryNumEntries(database, TABLE_MINDFUL_IMAGES);
        database.close();
        return numRows > 0;
    }

    public boolean hasAtLeastGoal()
    {
        SQLiteDatabase database = getWritableDatabase();
        long numRows = DatabaseUtils.queryNumEntries(database, TABLE_GOALS);
        database.close();
        return numRows > 0;
    }

    /**
     * Each favorite row goes through getSingleTool, which returns null for downloadable favorites
     * while downloadable tools are turned off. Those rows are skipped but stay stored, so they
     * appear again once the setting is on.
     */
    public ArrayList<Tool> getAllFavoriteTools(Context context)
    {
        ArrayList<Tool> tools = new ArrayList<>();
        SQLiteDatabase database = getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_FAV_TOOLS;


        Cursor cursor = database.rawQuery(selectQuery, null);

        //Move to first row
        if (cursor.moveToFirst())
        {
            do
            {
                Tool tool = getSingleTool(context, cursor);
                if (tool != null)
                {
                    tools.add(tool);
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        database.close();

        return tools;
    }

    /**
     * The date is the primary key, so a second result with the same date fails to insert and the
     * first one is kept. The put order does not matter, because values are matched by column name.
     */
    public void addMindfulnessMastery(MindfulnessRecord log)
    {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(TYPE_M_RES_DATE, log.getDate());
        values.put(TYPE_M_RES_ACTING_WITH_AWARENESS, log.getActing_awareness());
        values.put(TYPE_M_RES_BEING_OBSERVANT, log.getBeing_observant());
        values.put(TYPE_M_RES_NOT_JUDGING_INNER_EXPERIENCE, log.getNot_judging_inner_experience());
        values.put(TYPE_M_RES_NOT_REACTING_INNER_EXPERIENCE, log.getNot_reacting_inner_experience());

        database.insert(TABLE_MASTERY_RESULTS, null, values);

        database.close();
    }

    /**
     * Positions follow DATABASE_CREATE_MASTERY_RESULTS, with being_observant at 1 before
     * acting_awareness at 2. That order differs from the put order in addMindfulnessMastery.
     */
    private MindfulnessRecord getSingleMastery(Cursor cursor)
    {
        long date = cursor.getLong(0);
        int being_observant = cursor.getInt(1);
        int acting_awareness = cursor.getInt(2);
        int not_judging_inner_experience = cursor.getInt(3);
        int not_reacting_inner_experience = cursor.getInt(4);

        return new MindfulnessRecord(date, being_observant, acting_awareness, not_judging_inner_experience, not_reacting_inner_experience);
    }

    /**
     * Positions follow DATABASE_CREATE_GOALS: id, text, success array JSON and last edit time.
     */
    private Reflection getSingleGoal(Cursor cursor)
    {
        int id = cursor.getInt(0);
        String goal_text = cursor.getString(1);
        String succesArray = cursor.getString(2);
        long last_edit = cursor.getLong(3);

        return new Reflection(id, goal_text, deJsonizeSuccesses(succesArray), last_edit);
    }

    /**
     * Null input gives null, and malformed JSON or an element missing perc or date also gives
     * null, dropping any records parsed so far. "[]" gives an empty list. For example, an array
     * holding one object with perc 50 and date 1000 gives one CompletionRecord with date 1000 and
     * perc 50.
     */
    public ArrayList<CompletionRecord> deJsonizeSuccesses(String json)
    {
        ArrayList<CompletionRecord> records = null;
        if (json != null)
        {
            records = new ArrayList<>();


            try
            {
                JSONArray jsonArray = new JSONArray(json);

                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    int perc = jsonObject.getInt("perc");
                    long date = jsonObject.getLong("date");
                    records.add(new CompletionRecord(date, perc));
                }

            } catch (JSONException e)
            {
                e.printStackTrace();
                return null;
            }

        }
        return records;
    }


    /**
     * Positions follow the favorites table: 0 id, 1 downloadable flag, 2 name. Non-downloadable
     * favorites are always returned. Downloadable ones are returned only while
     * ToolSettings.areDownloadableToolsEnabled(context) is true; otherwise the result is null.
     */
    private Tool getSingleTool(Context context, Cursor cursor)
    {
        int tool_id = cursor.getInt(0);
        boolean isDownloadable = cursor.getInt(1) == 1;
        String tool_name = cursor.getString(2);

        Tool tool = new Tool(tool_id, tool_name);
        tool.setDownloadable(isDownloadable);

        if (isDownloadable && ToolSettings.areDownloadableToolsEnabled(context))
        {
            return tool;
        } else if (!isDownloadable)
        {
            return tool;
        }

        return null;
    }

    /**
     * Writes the four log fields under the keys that parseMindfulLog reads. If put throws, it
     * returns null, which addMindfulLog and editMindfulLog store as a NULL content column.
     */
    public String createMindfulLogJSON(ExerciseLog log)
    {
        JSONObject jObject = new JSONObject();

        try
        {
            jObject.put("date", log.getDate());
            jObject.put("exercise_name", log.getExercise_name());
            jObject.put("duration", log.getDuration());
            jObject.put("comments", log.getComments());

            return jObject.toString();
        } catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills the given log in place instead of returning a new one. Keys are read in order: date,
     * exercise_name, duration, comments. The first missing or mistyped key throws, so the earlier
     * fields are set and the later ones keep their previous values. For example, with no duration
     * key, the date and name are set while duration and comments are left unchanged.
     */
    public void parseMindfulLog(ExerciseLog log, String toParse)
    {
        try
        {
            JSONObject jObject = new JSONObject(toParse);

            log.setDate(jObject.getLong("date"));
            log.setExercise_name(jObject.getString("exercise_name"));
            log.setDuration(jObject.getInt("duration"));
            log.setComments(jObject.getString("comments"));
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * The id comes from column 0, because createMindfulLogJSON does not store it inside the JSON
     * in column 1.
     */
    private ExerciseLog getSingleLog(Cursor cursor)
    {
        ExerciseLog log = new ExerciseLog();
        log.setId(cursor.getInt(0));
        parseMindfulLog(log, cursor.getString(1));

        return log;
    }

    /**
     * Each AudioTrack becomes one object, with its image and audio image as nested objects holding
     * url and name. Every content must have both images set, because their getters are
     * dereferenced without a null check. If put throws, the loop ends and the array holds only the
     * items before the failing one.
     */
    public String jsonizeContentTools(ArrayList<AudioTrack> contents)
    {
        JSONArray jArr = new JSONArray();

        try
        {
            for (int i = 0; i < contents.size(); i++)
            {
                AudioTrack content = contents.get(i);
                JSONObject jObject = new JSONObject();
                JSONObject jImageObj = new JSONObject();
                JSONObject jAudioImageObj = new JSONObject();

                jObject.put("id", content.getId());
                jObject.put("name", content.getName());
                jObject.put("short_name", content.getShort_name());
                jObject.put("duration", content.getDuration());
                jObject.put("description", content.getDescription());
                jObject.put("enabled", content.isEnabled());
                jObject.put("audio_file_url", content.getAudio_file_url());
                jObject.put("subtitle_file_url", content.getSubtitle_file_url());
                jObject.put("subtool", content.isSubtool());

                jImageObj.put("url", content.getImage().getUrl());
                jImageObj.put("name", content.getImage().getName());

                jAudioImageObj.put("url", content.getAudio_image().getUrl());
                jAudioImageObj.put("name", content.getAudio_image().getName());

                jObject.put("image", jImageObj);
                jObject.put("audio_image", jAudioImageObj);

                jArr.put(jObject);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return jArr.toString();
    }


    /**
     * Null input gives null, which is stored as NULL and read back as null by deJsonizeSuccesses.
     * Each record becomes an object with perc and date. If put throws, that object is still
     * appended with whatever keys were set.
     */
    public String jsonizeSuccesses(ArrayList<CompletionRecord> successRecords)
    {
        if (successRecords != null)
        {
            JSONArray jArr = new JSONArray();

            for (int i = 0; i < successRecords.size(); i++)
            {
                CompletionRecord successRecord = successRecords.get(i);
                JSONObject jObject = new JSONObject();

                try
                {
                    jObject.put("perc", successRecord.getPerc());
                    jObject.put("date", successRecord.getDate());

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

                jArr.put(jObject);
            }

            return jArr.toString();
        }
        return null;
    }

    /**
     * Every key is optional. A missing key leaves the defaults: -1 for id and duration, false for
     * the flags and null for strings and images. Parsing stops at the first JSONException and
     * returns the contents parsed so far, so damaged JSON yields a shorter list, not null.
     */
    public ArrayList<AudioTrack> deJSONIZEContentTool(String json)
    {
        ArrayList<AudioTrack> contents = new ArrayList<>();
        try
        {
            JSONArray jArr = new JSONArray(json);

            for (int i = 0; i < jArr.length(); i++)
            {
                JSONObject jObject = jArr.getJSONObject(i);

                //Bunch of variables that will be assigned after JSON parse
                int id = -1;
                String name = null;
                String short_name = null;
                String description = null;
                int duration = -1;
                boolean enabled = false;
                String audio_file_url = null;
                String subtitle_file_url = null;
                boolean subtool = false;
                FileRef image = null;
                FileRef audio_image = null;

                // Each field is read only when AppUtils.isJSONOk accepts its key; otherwise the
                // default set above is kept.
                if (AppUtils.isJSONOk(jObject, "id"))
                {
                    id = jObject.getInt("id");
                }

                if (AppUtils.isJSONOk(jObject, "name"))
                {
                    name = jObject.getString("name");
                }

                if (AppUtils.isJSONOk(jObject, "short_name"))
                {
                    short_name = jObject.getString("short_name");
                }

                if (AppUtils.isJSONOk(jObject, "description"))
                {
                    description = jObject.getString("description");
                }

                if (AppUtils.isJSONOk(jObject, "duration"))
                {
                    duration = jObject.getInt("duration");
                }

                if (AppUtils.isJSONOk(jObject, "enabled"))
                {
                    enabled = jObject.getBoolean("enabled");
                }

                if (AppUtils.isJSONOk(jObject, "audio_file_url"))
                {
                    audio_file_url = jObject.getString("audio_file_url");
                }

                if (AppUtils.isJSONOk(jObject, "subtitle_file_url"))
                {
                    subtitle_file_url = jObject.getString("subtitle_file_url");
                }

                if (AppUtils.isJSONOk(jObject, "subtool"))
                {
                    subtool = jObject.getBoolean("subtool");
                }

                // Inside the nested image object both url and name are read with getString, so a
                // missing one throws and ends the whole parse at this content.
                if (AppUtils.isJSONOk(jObject, "image"))
                {
                    JSONObject jImage = jObject.getJSONObject("image");
                    image = new FileRef(jImage.getString("url"), jImage.getString("name"));
                }

                if (AppUtils.isJSONOk(jObject, "audio_image"))
                {
                    JSONObject jAudioImage = jObject.getJSONObject("audio_image");
                    audio_image = new FileRef(jAudioImage.getString("url"), jAudioImage.getString("name"));
                }

                AudioTrack content = new AudioTrack(id, name, short_name, description, image, audio_image, enabled, duration, audio_file_url, subtitle_file_url, subtool);
                contents.add(content);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return contents;
    }

    /**
     * Writes the keys id, type, title, build_file and done that getMTasksFromJSON reads back. A
     * null build file is dropped from the object by JSONObject.put, and the reader then treats the
     * missing key as null.
     */
    public String getJSONMTasks(ArrayList<LevelItem> tasks)
    {
        JSONArray jArr = new JSONArray();

        try
        {
            for (int i = 0; i < tasks.size(); i++)
            {
                LevelItem task = tasks.get(i);
                JSONObject jObject = new JSONObject();

                jObject.put("id", task.getId());
                jObject.put("type", task.getType());
                jObject.put("title", task.getTitle());
                jObject.put("build_file", task.getBuild_file());
                jObject.put("done", task.isDone());

                jArr.put(jObject);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return jArr.toString();
    }

    /**
     * Null input gives null, so a level without a track is stored with a NULL track column.
     */
    public String getJSONMTask(LevelItem task)
    {
        if (task != null)
        {
            JSONObject jObject = new JSONObject();

            try
            {
                jObject.put("id", task.getId());
                jObject.put("type", task.getType());
                jObject.put("title", task.getTitle());
                jObject.put("build_file", task.getBuild_file());
                jObject.put("done", task.isDone());
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            return jObject.toString();
        }
        return null;
    }

    /**
     * The keys id, type, title and done are required, while build_file is optional. A bad element
     * ends the parse and returns the tasks before it. For example, if the third of four elements
     * lacks "done", two tasks are returned.
     */
    public ArrayList<LevelItem> getMTasksFromJSON(String json)
    {
        ArrayList<LevelItem> tasks = new ArrayList<>();
        try
        {
            JSONArray jArr = new JSONArray(json);

            for (int i = 0; i < jArr.length(); i++)
            {
                JSONObject jObject = jArr.getJSONObject(i);

                int id = jObject.getInt("id");
                int type = jObject.getInt("type");
                String title = jObject.getString("title");

                String build_file = null;
                if (AppUtils.isJSONOk(jObject, "build_file"))
                {
                    build_file = jObject.getString("build_file");
                }

                boolean done = jObject.getBoolean("done");

                LevelItem m = new LevelItem(id, type, title, build_file, done);

                tasks.add(m);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return tasks;
    }

    /**
     * Null input, or any missing required key, gives null. A track is therefore either fully
     * parsed or absent.
     */
    public LevelItem getMTaskFromJSON(String json)
    {
        LevelItem m = null;
        if (json != null)
        {
            try
            {
                JSONObject jObject = new JSONObject(json);

                int id = jObject.getInt("id");
                int type = jObject.getInt("type");
                String title = jObject.getString("title");

                String build_file = null;
                if (AppUtils.isJSONOk(jObject, "build_file"))
                {
                    build_file = jObject.getString("build_file");
                }

                boolean done = jObject.getBoolean("done");

                m = new LevelItem(id, type, title, build_file, done);

            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return m;
    }

    /**
     * Moves to the last row of an unordered select of all goals and returns its id. Callers must
     * make sure at least one goal is stored, such as right after addGoal, because with an empty
     * table no goal is read.
     */
    public int getLastInsertedGoalId()
    {
        SQLiteDatabase database = getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_GOALS;
        Cursor cursor = database.rawQuery(selectQuery, null);
        Reflection goal = null;

        if (cursor.moveToLast())
        {
            goal = getSingleGoal(cursor);
        }

        cursor.close();
        database.close();

         return goal.getId();

    }
}
