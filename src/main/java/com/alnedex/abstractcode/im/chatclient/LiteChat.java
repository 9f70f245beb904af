package com.alnedex.abstractcode.im.chatclient;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chat client's config: values such as the logged-in user's id, kept in the app's
 * SharedPreferences.
 */
public class LiteChat {

    public static final String CONFIG_NAME = "lite_config";

    public static final LiteChat chatClient = new LiteChat();

    private SharedPreferences config;

    /** Called once by the Application with its context. */
    public void init(Context context) {
        config = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
    }

    public String getConfig(String key) {
        // config is set only in init, so calling this before App.onCreate throws; a key that was
        // never stored gives null.
        return config.getString(key, null);
    }
}
