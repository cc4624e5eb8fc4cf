/*
 * Reads and writes Config as a JSON text file through FileUtil, using a default Gson. readConfig
 * returns null when the file is missing or anything fails. Config.restoreConfig takes that null as
 * the cue to build and save defaults. saveConfig stamps the current JSON version before writing.
 */
package com.raltenia.smartsetup.config;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.raltenia.smartsetup.helper.FileUtil;
import com.raltenia.smartsetup.helper.Logger;

import java.io.FileNotFoundException;

public class ConfigUtil {
    private static final String TAG = ConfigUtil.class.getSimpleName();


    public static final String CONFIG_FILE_NAME = "smart_setup_config.json";


    public static Config readConfig(Context ctx) {
        Config res = null;
        try {

            String text = FileUtil.readTextFromFile(ctx, ConfigUtil.CONFIG_FILE_NAME);

            res = createGson().fromJson(text, Config.class);

        } catch (FileNotFoundException e) {
            // A missing file only logs a warning; any other error is printed, and both leave res
            // null.
            Logger.w(TAG, CONFIG_FILE_NAME + " not found");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    public static void saveConfig(Context ctx, Config config) {

        // Mutates the passed config, so the in-memory object also carries the version that is
        // written.
        config.setJsonVersion(Config.CURRENT_JSON_VERSION);

        String json = createGson().toJson(config);

        FileUtil.writeTextToFile(ctx, ConfigUtil.CONFIG_FILE_NAME, json);
    }


    /**
     * Default settings: transient and static fields are skipped, and null fields are left out of
     * the output.
     */
    public static Gson createGson() {
        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();
        return gson;
    }
}
