/*
 * Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database, not
 * served by the registry). The database is one JSON document in the file named by the system
 * property firebase.database.file; it is read afresh for each listener.
 */
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class FirebaseDatabase {

    /** System property naming the JSON file that holds the database. */
    public static final String FILE_PROPERTY = "firebase.database.file";

    private static FirebaseDatabase instance;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /**
     * The whole document in Firebase's types: objects as HashMap<String, Object>, arrays as
     * ArrayList<Object>, whole numbers as Long, other numbers as Double, booleans, strings.
     */
    Object readDocument() throws IOException, JSONException {
        String name = System.getProperty(FILE_PROPERTY);
        if (name == null) {
            throw new FileNotFoundException("No database file set (" + FILE_PROPERTY + ")");
        }
        String text = new String(Files.readAllBytes(new File(name).toPath()), StandardCharsets.UTF_8);
        return convert(new JSONTokener(text).nextValue());
    }

    private static Object convert(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            HashMap<String, Object> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = convert(object.get(key));
                if (value != null) {
                    map.put(key, value);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.get(i)));
            }
            return list.isEmpty() ? null : list;
        }
        if (json instanceof Number) {
            Number number = (Number) json;
            double d = number.doubleValue();
            if (json instanceof Integer || json instanceof Long) {
                return number.longValue();
            }
            if (d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15) {
                return (long) d;
            }
            return d;
        }
        if (json == JSONObject.NULL) {
            return null;
        }
        return json;
    }
}
