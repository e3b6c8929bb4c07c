package app.core;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import common.NotificationStore;

/**
 * The login saved in the one preference store, for the Flutter front-end.
 */
public class UserDataStore {

    private static UserDataStore instance;

    public static synchronized UserDataStore getInstance(Context context) {
        if (instance == null) {
            NotificationStore.init(context);
            instance = new UserDataStore();
        }
        return instance;
    }

    /**
     * The saved login's fields as strings; empty when none was saved.
     */
    public HashMap<String, String> getPreviousUserData() {
        Gson gson = new Gson();
        Map<String, String> fields = gson.fromJson(gson.toJson(NotificationStore.load()),
                new TypeToken<Map<String, String>>() {}.getType());
        return fields == null ? new HashMap<String, String>() : new HashMap<>(fields);
    }
}
