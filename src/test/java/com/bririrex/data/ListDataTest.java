/*
 * Robolectric tests of the list data layer. They check which page a RemoteListDataModel asks for
 * across load-more, failure and refresh, and that release leaves no extra network dispatcher
 * threads alive. They also check how an adapter lays out items, a footer and a more row, and how
 * JsonUtils reads numeric fields that hold non-numbers. Requests go either to a port where nothing
 * listens or to the main host, and waitUntil polls for the expected state.
 */
package com.bririrex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.NetworkDispatcher;
import com.bririrex.adapter.TestAdapter;
import com.bririrex.xiaokebao.AppTestCase;
import com.bririrex.xiaokebao.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The list data layer the app's lists rest on: paging, release, rows, and the numbers read from answers. */
public class ListDataTest extends AppTestCase {

    @Test
    public void pagesAskedForFollowWhatWasReceived() {
        RemoteListDataModel model = new RemoteListDataModel(RuntimeEnvironment.getApplication());
        model.usePost();
        model.setApi("http://127.0.0.1:1/position/list");          // nothing answers there
        // With one item already present, the next loadMore asks for page 2.
        model.addItem(JSON.parse("{\"timestamp\":1700000000000}"));
        model.loadMore();
        model.loadMore();                                        // cancels the first: page 2 is still the one wanted
        assertEquals(2, model.getPostBody().get("pageNo"));
        // The unreachable address turns the pending request into STATE_ERROR.
        waitUntil(() -> model.getDataState() == RemoteListDataModel.STATE_ERROR);
        model.loadMore();                                        // page 2 failed: asked for again
        assertEquals(2, model.getPostBody().get("pageNo"));
        model.refresh();                                         // the newest items, not those before the last one
        assertEquals(1, model.getPostBody().get("pageNo"));
        assertFalse(model.getPostBody().containsKey("lastTimestamp"));
    }

    @Test
    public void releaseWhileLoadingStopsTheModel() throws Exception {
        // Counted before the model exists, so dispatcher threads left by earlier tests don't skew
        // the comparison.
        long before = dispatchers();
        RemoteListDataModel model = new RemoteListDataModel(RuntimeEnvironment.getApplication());
        model.setApi(UserAccount.MAIN_HOST + "/position/list");
        model.refresh();
        model.release();
        // 100 rounds of 20 ms give about two seconds of main-looper idling in which a late answer
        // could reach the released model.
        for (int i = 0; i < 100; i++) {                          // the answer would be handed on meanwhile
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(before, dispatchers());
    }

    @Test
    public void footerAndMoreRowsFollowTheLastItem() {
        RemoteListDataModel model = new RemoteListDataModel(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 20; i++) {
            model.addItem("item" + i);
        }
        // Set directly so the adapter adds the more row without a load.
        model.hasMore = true;
        TestAdapter adapter = new TestAdapter();
        adapter.setDataModel(model);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        adapter.setListView(parent);
        View footer = new View(RuntimeEnvironment.getApplication());
        adapter.setFooterView(footer);

        // 20 items, plus the footer, plus the more row, gives 22 positions.
        assertEquals(22, adapter.getCount());
        TextView last = adapter.getView(19, null, parent).findViewById(R.id.name_tv);
        // The cell shows the item followed by "row=" and its position, so position 19 maps to item
        // 19.
        assertEquals("item19row=19", last.getText().toString());
        assertSame(footer, adapter.getView(20, null, parent));
        // Position 21 is the more row, which carries no cell tag.
        assertEquals(null, adapter.getView(21, null, parent).getTag(R.id.tag_cell));  // the more row
    }

    @Test
    public void numbersThatAreNotNumbersReadAsTheDefault() {
        Object json = JSON.parse("{\"code\":\"\",\"timestamp\":\"n/a\",\"workYear\":\"abc\"}");
        // An empty string and non-numeric text both fall back to the given default, for int, long
        // and double alike.
        assertEquals(-1, JsonUtils.getInteger(json, "code", -1));
        assertEquals(0, JsonUtils.getLong(json, "timestamp", 0));
        assertEquals(0.5, JsonUtils.getDouble(json, "workYear", 0.5), 0);
    }

    private static long dispatchers() throws InterruptedException {
        // The 200 ms pause gives stopped dispatchers time to exit before they are counted.
        Thread.sleep(200);
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }
}
