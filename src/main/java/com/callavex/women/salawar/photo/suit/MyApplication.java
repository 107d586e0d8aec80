/*
 * Starts the Sugar database and loads the app's settings once per process. Screens read settings
 * through the static prefs, which stays null until onCreate has run.
 */
package com.callavex.women.salawar.photo.suit;

import android.app.Application;
import android.content.Context;

import com.orm.SugarContext;

import java.io.InputStream;
import java.util.Properties;

public class MyApplication extends Application {

    public static Prefs prefs;

    @Override
    public void onCreate() {
        super.onCreate();
        // Sugar must be set up before any SugarRecord, such as UserDetail, is saved or read.
        SugarContext.init(this);
        prefs = new Prefs(this);
    }

    @Override
    public void onTerminate() {
        SugarContext.terminate();
        super.onTerminate();
    }

    /** The app's settings, shipped as assets/config.properties. */
    public static class Prefs {
        private final Properties values = new Properties();

        Prefs(Context context) {
            try (InputStream in = context.getAssets().open("config.properties")) {
                values.load(in);
            } catch (Exception e) {
                // A missing or unreadable asset is only printed, so every key then reads as an
                // empty string.
                e.printStackTrace();
            }
        }

        public String getValue(String key) {
            return values.getProperty(key, "");
        }
    }
}
