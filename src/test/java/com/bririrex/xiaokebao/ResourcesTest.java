/*
 * Checks the app's Android resources under Robolectric. One test inflates each layout listed in
 * the layout_ids.txt resource and checks that the named view is there and has the expected class
 * or row shape. The other renders every drawable field of R, checks that none is fully
 * transparent, and checks that the states of one control differ at their centre pixel. resource
 * turns resource names into ids by reflection, fits judges a found view, and draw renders a
 * drawable to a bitmap.
 */
package com.bririrex.xiaokebao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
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
            // Each line has three single-space-separated fields: layout name, view id name, and
            // expected type. A line with fewer than three fields throws
            // ArrayIndexOutOfBoundsException.
            String[] f = line.split(" ");
            // Each line gets a fresh parent, so a view found for one line cannot come from a
            // layout inflated for an earlier line.
            FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
            LayoutInflater.from(parent.getContext()).inflate(resource("layout", f[0]), parent, true);
            View view = parent.findViewById(resource("id", f[1]));
            // Failing lines are collected rather than asserted one by one, so a single run reports
            // every mismatch.
            if (view == null || !fits(view, f[2])) {
                missing.add(line);
            }
        }
        assertTrue("missing or of another class: " + missing, missing.isEmpty());
    }

    /** Each drawable res/ holds draws something, and the states of one control draw in different colours. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawablesShowAndStatesDiffer() throws Exception {
        List<String> blank = new ArrayList<>();
        for (Field field : R.drawable.class.getFields()) {
            Bitmap drawn;
            try {
                drawn = draw(field.getInt(null));
            } catch (Resources.NotFoundException unused) {
                // Fields whose drawable the application cannot load are skipped rather than
                // counted as blank.
                continue;
            }
            int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
            drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
            // In ARGB_8888 the top byte is alpha. The unsigned shift gives 0..255, so a drawable
            // counts as blank only when every pixel has alpha 0.
            if (Arrays.stream(pixels).allMatch(p -> p >>> 24 == 0)) {
                blank.add(field.getName());
            }
        }
        assertTrue("draw nothing: " + blank, blank.isEmpty());
        int[][] states = {{R.drawable.ic_like, R.drawable.ic_like_pressed}, {R.drawable.dot_select, R.drawable.dot_unselect},
                {R.drawable.checked_process, R.drawable.current_process, R.drawable.upcoming_process},
                {R.drawable.toast_succeed, R.drawable.toast_fail}, {R.drawable.common_btn_bg, R.drawable.disabled_btn_bg},
                {R.drawable.slip_blue, R.drawable.slip_gray}};
        for (int[] control : states) {
            HashSet<Integer> colours = new HashSet<>();
            for (int res : control) {
                Bitmap drawn = draw(res);
                // Only the centre pixel is compared; a 48 by 48 bitmap is sampled at (24, 24).
                colours.add(drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
            }
            // Equal colours collapse in the set, so two states with the same centre colour give
            // size 1 against a length of 2.
            assertEquals(control.length, colours.size());
        }
    }

    /** The drawable at its own size (48 pixels square where it has none). */
    static Bitmap draw(int res) {
        Drawable drawable = RuntimeEnvironment.getApplication().getDrawable(res);
        // Drawables with no intrinsic size report a non-positive value and fall back to 48.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 48;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 48;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Bounds must be set before draw, or the drawable paints into an empty rectangle.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Reads the static int field name of R's nested class type, so ("id", "name_tv") gives
     * R.id.name_tv. An unknown name throws instead of returning a value.
     */
    static int resource(String type, String name) throws Exception {
        return Class.forName("com.bririrex.xiaokebao.R$" + type).getField(name).getInt(null);
    }

    /** A row keeps its label, and its value is an EditText only where the screen reads it back instead of handling a click. */
    static boolean fits(View view, String type) throws Exception {
        if (type.startsWith("row:")) {
            View value = view.findViewById(R.id.item_value_tv);
            boolean labelled = view instanceof ViewGroup && view.findViewById(R.id.item_name_tv) != null;
            // Since == binds tighter than && and || binds loosest: "row:-" needs only the label;
            // "row:EditText" needs a non-null EditText value; any other "row:" type needs a
            // non-null value that is not an EditText.
            return labelled && (type.equals("row:-") || type.equals("row:EditText") == (value instanceof EditText)
                    && value != null);
        }
        // Dotted types are used as given. "TextView" becomes android.widget.TextView. isInstance
        // lets subclasses pass.
        String name = type.contains(".") ? type : type.equals("View") || type.equals("ViewGroup")
                ? "android.view." + type : "android.widget." + type;
        return Class.forName(name).isInstance(view);
    }
}
