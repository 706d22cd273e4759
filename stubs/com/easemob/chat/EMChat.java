// Stand-in for the EaseMob chat SDK (not served by any registry): SDK entry point; nothing to set up in-process.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
    private static final EMChat instance = new EMChat();
    private Context appContext;
    private boolean debugMode;

    public static EMChat getInstance() {
        return instance;
    }

    public void init(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }
}
