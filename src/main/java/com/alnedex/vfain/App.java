package com.alnedex.vfain;

import android.app.Application;

import com.alnedex.abstractcode.im.chatclient.LiteChat;
import com.lib.utils.ToastUtils;

/**
 * Hands the app's context to the parts that need it.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // These run before any screen opens, so ToastUtils and LiteChat have a context before
        // their first use.
        ToastUtils.init(this);
        LiteChat.chatClient.init(this);
    }
}
