package com.parse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubs.StubSdk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Parse Android SDK's ParseObject: the fields of one object that the stub server
 * keeps for this stand-in, GET/PUT {server}parse/<className>/<id>. In its JSON the object's id is
 * "id", a link to another object {"class":<className>,"id":<id>} becomes a ParseObject whose data
 * is not fetched yet, and an array a List.
 */
public class ParseObject {
    /** Runs the background requests one at a time, in the order they were asked for. */
    static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();

    private final String mClassName;
    private String mObjectId;
    private final Map<String, Object> mFields = new HashMap<>();
    private boolean mDataAvailable;

    ParseObject(String className, String objectId) {
        mClassName = className;
        mObjectId = objectId;
    }

    String path() {
        return "parse/" + mClassName + "/" + mObjectId;
    }

    public String getObjectId() {
        return mObjectId;
    }

    public boolean has(String key) {
        return mFields.containsKey(key);
    }

    public Object get(String key) {
        return mFields.get(key);
    }

    public String getString(String key) {
        Object value = mFields.get(key);
        return value instanceof String ? (String) value : null;
    }

    public boolean getBoolean(String key) {
        Object value = mFields.get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getList(String key) {
        Object value = mFields.get(key);
        return value instanceof List ? (List<T>) value : null;
    }

    public void put(String key, Object value) {
        mFields.put(key, value);
    }

    /** Loads the fields from the backend when they have not been loaded yet. */
    public ParseObject fetchIfNeeded() throws ParseException {
        if (!mDataAvailable) {
            setFields(request("GET", path(), null));
        }
        return this;
    }

    /** Re-reads the fields from the backend; local changes not saved are dropped. */
    public void refreshInBackground(final RefreshCallback callback) {
        BACKGROUND.execute(() -> {
            try {
                JSONObject json = request("GET", path(), null);
                StubSdk.onMainThread(() -> {
                    setFields(json);
                    callback.done(this, null);
                });
            } catch (ParseException e) {
                StubSdk.onMainThread(() -> callback.done(this, e));
            }
        });
    }

    /** PUTs all fields to the backend. A failure is only logged, as nobody waits for the save. */
    public void saveInBackground() {
        final JSONObject body = toJSON();
        BACKGROUND.execute(() -> {
            try {
                request("PUT", path(), body, "Content-Type", "application/json");
            } catch (ParseException e) {
                e.printStackTrace();
            }
        });
    }

    void setFields(JSONObject json) {
        mFields.clear();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.equals("id")) {
                mObjectId = json.optString(key);
            } else {
                mFields.put(key, decode(json.opt(key)));
            }
        }
        mDataAvailable = true;
    }

    JSONObject toJSON() {
        Map<String, Object> json = new HashMap<>();
        if (mObjectId != null) {
            json.put("id", mObjectId);
        }
        for (Map.Entry<String, Object> field : mFields.entrySet()) {
            json.put(field.getKey(), encode(field.getValue()));
        }
        return new JSONObject(json);
    }

    /** Keeps the fields in the app's preferences under key. */
    void store(String key) {
        Parse.prefs().edit().putString(key, toJSON().toString()).apply();
    }

    /** Reads back what store(key) kept; false when nothing is kept. */
    boolean restore(String key) {
        String json = Parse.prefs().getString(key, null);
        if (json == null) {
            return false;
        }
        try {
            setFields(new JSONObject(json));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    private static Object decode(Object value) {
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(decode(array.opt(i)));
            }
            return list;
        }
        if (value instanceof JSONObject && ((JSONObject) value).has("class")) {
            JSONObject link = (JSONObject) value;
            return new ParseObject(link.optString("class"), link.optString("id"));
        }
        return value == JSONObject.NULL ? null : value;
    }

    private static Object encode(Object value) {
        if (value instanceof ParseObject) {
            Map<String, Object> link = new HashMap<>();
            link.put("class", ((ParseObject) value).mClassName);
            link.put("id", ((ParseObject) value).mObjectId);
            return new JSONObject(link);
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(encode(item));
            }
            return array;
        }
        return value;
    }

    /** Sends a request to the stub server; headers are name, value pairs. */
    static JSONObject request(String method, String path, JSONObject body, String... headers) throws ParseException {
        try {
            return new JSONObject(StubSdk.send(method, path, body == null ? null : body.toString().getBytes("UTF-8"), headers));
        } catch (IOException | JSONException e) {
            throw new ParseException(e.getMessage());
        }
    }
}
