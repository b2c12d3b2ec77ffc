/*
 * Reads the user's custom junk folders, stored as a JSON array string in shared preferences, and
 * turns each element into a JunkOptions entry, returned in array order; when nothing is stored the
 * list is empty.
 */
package com.gallabex.android.boost.inside.junk.clean;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.gallabex.android.boost.inside.junk.bean.JunkOptions;
import com.gallabex.android.boost.main.MemoryBoostApplication;

import java.util.ArrayList;

import org.json.JSONArray;

public final class CustomFolderParser {
    public static ArrayList loadCustomFolders(Context context) {
        ArrayList folders = new ArrayList();
        SharedPreferences preferences = null;
        // Only an Activity or a Service gets a preferences object, so callers must pass one of
        // these two kinds of context.
        if(context instanceof Activity) {
            preferences = ((MemoryBoostApplication)((Activity)context).getApplication()).getPrefs();
        } else if(context instanceof Service) {
            // Mode 0 is Context.MODE_PRIVATE.
            preferences = context.getSharedPreferences("com.cougarmobi.preferences", 0);
        }

        String json = preferences.getString("jsonCustomfolders", "[]");
        // The default "[]" returns an empty list without any parsing.
        if(!json.equals("[]")) {
            try {
                JSONArray array = new JSONArray(json);

                for(int index = 0; index < array.length(); ++index) {
                    JunkOptions options = new JunkOptions();
                    // The opt getters give an empty string or false for a missing key, so an
                    // absent field never stops the loop.
                    options.description = array.getJSONObject(index).optString("desc");
                    options.path = array.getJSONObject(index).optString("path");
                    options.directory = array.getJSONObject(index).optBoolean("isDir");
                    options.allFileTypes = array.getJSONObject(index).optBoolean("isAllFiletypes");
                    options.customTypes = array.getJSONObject(index).optBoolean("isCustomtypes");
                    options.filesOnly = array.getJSONObject(index).optBoolean("isFilesonly");
                    options.filesAndSubs = array.getJSONObject(index).optBoolean("isFilesAndSubs");
                    options.filesAndSubsAll = array.getJSONObject(index).optBoolean("isFilesAndSubsAll");
                    // Without typeslist, fileTypes keeps whatever JunkOptions starts with; a
                    // typeslist that is not a JSON array throws at the cast.
                    if(array.getJSONObject(index).opt("typeslist") != null) {
                        JSONArray typesArray = (JSONArray)array.getJSONObject(index).get("typeslist");
                        ArrayList types = new ArrayList();

                        for(int typeIndex = 0; typeIndex < typesArray.length(); ++typeIndex) {
                            // Empty type strings are dropped, so ["", "mp4"] yields just ["mp4"].
                            if(!TextUtils.isEmpty(typesArray.optString(typeIndex))) {
                                types.add(typesArray.optString(typeIndex));
                            }
                        }

                        options.fileTypes = types;
                    }

                    folders.add(options);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return folders;
    }
}
