/*
 * Stores the promoted apps as a single JSON string under the key apps, in a private preferences
 * file that has the same name.
 */
package com.renlerex.toysvideo.main;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlerex.toysvideo.common.entity.AppModel;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    private static final String APPS = "apps";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(APPS, Context.MODE_PRIVATE);
    }

    public static List<AppModel> getApps(Context context) {
        String json = preferences(context).getString(APPS, null);
        // When nothing has been saved yet, callers get an empty, modifiable list instead of null.
        if (json == null) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(json, new TypeToken<List<AppModel>>() {}.getType());
    }

    public static void saveApps(Context context, List<AppModel> apps) {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a getApps call right after sees the new list.
        preferences(context).edit().putString(APPS, new Gson().toJson(apps)).apply();
    }
}
