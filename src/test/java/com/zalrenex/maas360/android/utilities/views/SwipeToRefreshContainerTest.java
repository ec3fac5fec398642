/*
 * Drives SwipeToRefreshContainer with synthetic touch gestures over a two-row list hosted in
 * SyncActivity, which enables swipe-to-refresh and records each listener callback by name. A short
 * pull reports start and end and shows the swipe-down hint in a separate window. A pull well past
 * the trigger also asks for a sync and switches the hint to the refresh message, which stays
 * visible.
 */
package com.zalrenex.maas360.android.utilities.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrenex.maas360.android.utilities.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipeToRefreshContainerTest {

    public static class SyncActivity extends Activity implements ISwipeToRefreshListener {
        /**
         * Callback names in the order the container called them.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public boolean isSwipeToRefreshEnabled() {
            return true;
        }

        @Override
        public boolean isInCABMode() {
            return false;
        }

        @Override
        public void requestSync() {
            calls.add("sync");
        }

        @Override
        public void onSwipeToRefreshStarted() {
            calls.add("started");
        }

        @Override
        public void onSwipeToRefreshEnded() {
            calls.add("ended");
        }
    }

    @Test
    public void swipePastTheTriggerRequestsSyncAndShowsProgress() {
        SyncActivity activity = Robolectric.buildActivity(SyncActivity.class).setup().get();
        SwipeToRefreshContainer container = new SwipeToRefreshContainer(activity);
        ListView list = new ListView(activity);
        list.setId(android.R.id.list);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
        container.addView(list);
        // as the layout inflater does once the children are in
        container.onFinishInflate();
        // Sets the listener and the message shown during a sync before the container goes on
        // screen.
        container.setListener(activity, "Checking for updates");
        activity.setContentView(container);
        // Idling runs the queued layout and attach work, so the touch events reach a laid-out
        // list.
        shadowOf(Looper.getMainLooper()).idle();

        // A 60-pixel pull from y=10 to y=70 starts and ends a swipe but stays below the trigger,
        // so no sync is requested.
        swipe(container, 10, 40, 70);
        TextView hint = null;
        // The hint lives in a view added to the window manager rather than inside the container,
        // so every added window is searched for swipe_text.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            hint = hint != null ? hint : (TextView) window.findViewById(R.id.swipe_text);
        }
        assertEquals(Arrays.asList("started", "ended"), activity.calls);
        assertEquals(activity.getString(R.string.swipe_down_to_refresh), hint.getText().toString());

        activity.calls.clear();
        // A 400-pixel pull to y=410 passes the trigger. The sync request comes after the end
        // callback, and the hint switches to the refresh message and stays visible.
        swipe(container, 10, 40, 410);
        assertEquals(Arrays.asList("started", "ended", "sync"), activity.calls);
        assertEquals("Checking for updates", hint.getText().toString());
        assertEquals(View.VISIBLE, ((View) hint.getParent()).getVisibility());
    }

    /**
     * Sends a down at the first y, a move for each further y 10 ms apart, and an up at the last y,
     * all at x=50. It then idles the looper so that any posted work finishes.
     */
    private static void swipe(View view, float... ys) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + ys.length * 10, MotionEvent.ACTION_UP, 50, ys[ys.length - 1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
