package com.bririrex.xiaokebao;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Every layout the code inflates holds each view the code looks up, as the class the code casts it to. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void layoutsHoldTheViewsTheCodeLooksUp() throws Exception {
        List<String> missing = new ArrayList<>();
        BufferedReader lines = new BufferedReader(new InputStreamReader(
                getClass().getResourceAsStream("/layout_ids.txt"), StandardCharsets.UTF_8));
        for (String line; (line = lines.readLine()) != null; ) {
            String[] f = line.split(" ");
            FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
            LayoutInflater.from(parent.getContext()).inflate(resource("layout", f[0]), parent, true);
            View view = parent.findViewById(resource("id", f[1]));
            if (view == null || !fits(view, f[2])) {
                missing.add(line);
            }
        }
        assertTrue("missing or of another class: " + missing, missing.isEmpty());
    }

    static int resource(String type, String name) throws Exception {
        return Class.forName("com.bririrex.xiaokebao.R$" + type).getField(name).getInt(null);
    }

    /** A row keeps its label, and its value is an EditText only where the screen reads it back instead of handling a click. */
    static boolean fits(View view, String type) throws Exception {
        if (type.startsWith("row:")) {
            View value = view.findViewById(R.id.item_value_tv);
            boolean labelled = view instanceof ViewGroup && view.findViewById(R.id.item_name_tv) != null;
            return labelled && (type.equals("row:-") || type.equals("row:EditText") == (value instanceof EditText)
                    && value != null);
        }
        String name = type.contains(".") ? type : type.equals("View") || type.equals("ViewGroup")
                ? "android.view." + type : "android.widget." + type;
        return Class.forName(name).isInstance(view);
    }
}
