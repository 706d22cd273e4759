/*
 * The first construction fills a process-wide static UUID, and later constructions return at once;
 * getDeviceUuid returns that value. If SharedPreferences already holds an id, it is parsed and
 * reused. Otherwise the id is derived from ANDROID_ID or generated at random, then saved so later
 * runs see the same value.
 */
package com.bririrex.data.extra;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/** 每台设备一个固定的 UUID，保存在 SharedPreferences 里 */
public class DeviceUuidFactory {
    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    private static UUID uuid;

    public DeviceUuidFactory(Context context) {
        // This check runs outside the lock; the lookup and creation happen inside the class-level
        // lock.
        if (uuid != null) {
            return;
        }
        synchronized (DeviceUuidFactory.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            String id = prefs.getString(PREFS_DEVICE_ID, null);
            if (id != null) {
                uuid = UUID.fromString(id);
                return;
            }
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            try {
                // A name-based UUID from the ANDROID_ID bytes gives the same result for the same
                // id. A null id or the one excluded constant falls back to a random UUID.
                uuid = androidId != null && !"9774d56d682e549c".equals(androidId)
                        ? UUID.nameUUIDFromBytes(androidId.getBytes("utf8")) : UUID.randomUUID();
            } catch (UnsupportedEncodingException e) {
                uuid = UUID.randomUUID();
            }
            // commit writes synchronously, so the saved id is in place before the constructor
            // returns.
            prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
