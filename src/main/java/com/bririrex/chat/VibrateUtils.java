/*
 * Vibrates the device for the given number of milliseconds using the application's vibrator
 * service.
 */
package com.bririrex.chat;

import android.content.Context;
import android.os.Vibrator;

import com.bririrex.xiaokebao.MyApplication;

public class VibrateUtils {
    public static void vibrate(final long milliseconds) {
        Vibrator v = (Vibrator) MyApplication.instance.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(milliseconds);
    }
}
