package com.bririrex.xiaokebao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bririrex.data.MD5;
import com.bririrex.data.UserAccount;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/** Runs the app under Robolectric against the stand-in server (in-process, or the one -Dxkb.server names). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Shared by every test in the JVM. It starts on the first test that needs it and is never
     * stopped, so users, positions and files pile up from one test to the next.
     */
    protected static ApiServer server;

    @Before
    public void pointAtServer() {
        String host = System.getProperty("xkb.server");
        if (host == null) {
            if (server == null) {
                // Port 0 is passed and the real port is read back from port(), so no fixed port is
                // assumed.
                server = ApiServer.start(0);
            }
            host = "http://127.0.0.1:" + server.port();
        }
        // Both hosts are reset before every test. This undoes a test that points UPLOAD_SERVER at
        // an unreachable host.
        UserAccount.MAIN_HOST = host;
        UserAccount.UPLOAD_SERVER = host;
    }

    /** Idles the main looper until the condition holds (Volley answers on its own threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Volley answers arrive as main-looper tasks, and idling runs them. The 10 ms sleep
            // lets the network threads move on. The 15 s deadline is checked only between polls.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Runs whatever was posted after the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a list up by a third of its height, as a finger does. */
    protected static void dragUp(ListView list) {
        long t = SystemClock.uptimeMillis();
        // Example: a list 300 px high starts at y 200, moves to 180, 160 … 100 and lifts at 100, a
        // drag of 100 px.
        float x = list.getWidth() / 2f, y = list.getHeight() * 2 / 3f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * y / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y / 2, 0));
    }

    /** The next Activity the app started, waiting for it. */
    protected static Intent nextStarted() {
        final Intent[] intent = new Intent[1];
        // The array lets the lambda keep the intent. getNextStartedActivity takes each intent off
        // the queue, so it can be read only once.
        waitUntil(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    protected static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends what the app sends for {@code path} (a JSON body, or a GET when body is null) and returns the answer. */
    protected static JSONObject api(String path, String token, Object body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(UserAccount.MAIN_HOST + path).openConnection();
            conn.setRequestProperty("Content-Type", "application/json");
            if (token != null) {
                conn.setRequestProperty("Authorization", token);
            }
            if (body != null) {
                // Writing a body turns the request into a POST; without a body it stays a GET.
                conn.setDoOutput(true);
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
                }
            }
            // A status of 400 or more throws here and fails the test through the RuntimeException
            // below.
            try (InputStream is = conn.getInputStream()) {
                return JSON.parseObject(new String(is.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A request body of key, value pairs. */
    protected static JSONObject body(Object... keyValues) {
        JSONObject json = new JSONObject();
        // Expects an even count with String keys; an odd count throws.
        for (int i = 0; i < keyValues.length; i += 2) {
            json.put((String) keyValues[i], keyValues[i + 1]);
        }
        return json;
    }

    /** Registers a user with a chosen role and a complete profile, as the register screens do; returns {uid, sessionToken}. */
    protected static JSONObject signUp(String phone, String password, int role, String name) {
        api("/sms/sendcode", null, body("mobilePhone", phone, "module", "register"));
        // The SMS code is read from the in-process server. The password goes out MD5-hashed, as
        // the app sends it.
        JSONObject data = api("/user/register", null, body("type", "2", "deviceId", "test", "mobilePhone", phone,
                "smsCode", server.lastSmsCode(phone), "password", MD5.getMD5(password))).getJSONObject("data");
        String token = data.getString("sessionToken");
        api("/user/update", token, body("uid", data.getString("uid"), "role", "" + role));
        api("/user/update", token, body("uid", data.getString("uid"), "username", name, "gender", "1",
                "avatar", UserAccount.MAIN_HOST + "/avatar.jpg", "degree", "3", "workYear", "1.0"));
        return data;
    }

    /** Logs in on LoginActivity; returns the screen the app opens next. */
    protected static Intent signIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_number_et)).setText(phone);
        ((EditText) login.findViewById(R.id.password_et)).setText(password);
        click(login, R.id.login_btn);
        // Waiting for the login flag first makes sure the next started screen is the one opened
        // after login.
        waitUntil(() -> UserAccount.account.isLogin());
        return nextStarted();
    }
}
