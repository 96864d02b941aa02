/*
 * Robolectric tests for the full list of one home section (MoreStickersActivity) and for the
 * bookmark list (BookmarkActivity), covering the empty, error, retry and loaded states of each.
 * Most tests use the test base's server. Others point the "base_url" setting at a local HttpServer
 * whose reply text, delay and request count sit in fields shared with its handler thread, so a
 * test can change the next answer without restarting it. Helpers read a screen's state by
 * visibility and text, and they force a layout before fetching list rows.
 */
package com.md.stickerkade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.md.stickerkade.utils.DataManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** J5 (a home section in full) and J6 (bookmarks), with the answers their screens tell apart. */
@RunWith(RobolectricTestRunner.class)
public class MoreStickersBookmarkTest extends AppTest {
    /**
     * Created on the first fakeUrl call, reused for the rest of that test and stopped afterwards;
     * null while a test has not asked for it.
     */
    private HttpServer fake;
    /**
     * Written on the test thread and read by the server's handler thread on each request, so
     * setting it changes the next answer.
     */
    private volatile String body;
    /**
     * Milliseconds the handler sleeps before replying; zero unless a test sets it.
     */
    private volatile int delay;
    /**
     * Incremented on the handler thread for every request that reaches the fake, so tests can wait
     * until an exact number of requests has arrived.
     */
    private final AtomicInteger hits = new AtomicInteger();

    /**
     * stop(0) closes the fake at once without waiting for open exchanges; the null check covers
     * tests that never start it.
     */
    @After
    public void stopFake() {
        if (fake != null) {
            fake.stop(0);
        }
    }

    @Test
    public void sectionPacksListed() {
        // Turns on the local ad block, which this test then checks through its headline.
        settings().edit().putBoolean("show_local_ad", true).commit();
        Activity a = more();
        // Loading is asynchronous, so this waits until the list is visible and the loading view is
        // gone.
        await(() -> shown(a, R.id.recycler_more_stickers));
        assertEquals(Arrays.asList("Love Notes", "Happy Cats", "Football Fever"), titles(a, R.id.recycler_more_stickers));
        // The action bar title comes from the "name" extra given in more().
        assertEquals("Section three", ((AppCompatActivity) a).getSupportActionBar().getTitle());
        assertEquals("Stickerkade", text(a, R.id.ad_headline));
        // row() lays the list out first; without a layout the first row would have no view holder
        // to click.
        row(a, R.id.recycler_more_stickers, 0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(StickerActivity.class.getName(), next.getComponent().getClassName());
        // The pack id is handed on as a String extra, although the section id was put in as an
        // int.
        assertEquals("103", next.getStringExtra("id"));
    }

    @Test
    public void emptyLocalAdsKeepTheList() throws Exception {
        settings().edit().putBoolean("show_local_ad", true).commit();
        // One pack with an empty ads array, so the ad block has nothing to show.
        settings().edit().putString("base_url", fakeUrl(onePack("[]"))).commit();
        Activity a = more();
        await(() -> shown(a, R.id.recycler_more_stickers));
        // The ad block hides itself while the list still loads, even though show_local_ad is on.
        assertEquals(View.GONE, a.findViewById(R.id.ad_layout).getVisibility());
    }

    @Test
    public void screensClosedBeforeTheAnswerDropItQuietly() throws Exception {
        settings().edit().putBoolean("show_local_ad", true).commit();
        // One complete ad entry, so the ad-handling path also runs before the screen goes away.
        settings().edit().putString("base_url", fakeUrl(onePack("[{\"title\":\"T\",\"description\":\"D\",\"icon\":\"i\",\"url\":\"u\"}]"))).commit();
        // The fake answers half a second late, after each screen has been closed.
        delay = 500;
        // Each screen is created and torn down straight away, before the half-second reply can
        // arrive.
        Robolectric.buildActivity(MoreStickersActivity.class, new Intent(app, MoreStickersActivity.class).putExtra("id", 3))
                .setup().pause().stop().destroy();
        // Sleeping twice the delay lets the reply arrive; idling the main looper then runs
        // whatever was posted for the destroyed screen, and the test passes when nothing throws.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // A single-pack detail answer for StickerActivity, served by the same fake because
        // base_url still points at it.
        body = "{\"success\":true,\"data\":{\"name\":\"N\",\"publisher\":\"P\",\"animated\":false,\"icon\":\"i\",\"count\":0,\"stickers\":[]}}";
        Robolectric.buildActivity(StickerActivity.class, new Intent(app, StickerActivity.class).putExtra("id", "1"))
                .setup().pause().stop().destroy();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A list answer carrying the given ads JSON and one static pack with four preview entries and
     * a count of 4.
     */
    private static String onePack(String ads) {
        return "{\"success\":true,\"ads\":" + ads + ",\"data\":[{\"id\":\"1\",\"icon\":\"i\",\"name\":\"One\","
                + "\"st1\":\"a\",\"st2\":\"b\",\"st3\":\"c\",\"st4\":\"d\",\"count\":4,\"animated\":false}]}";
    }

    @Test
    public void emptySectionSaysSo() {
        // Section 8 gives an empty list, so the result view shows the "no result" text with no
        // icon.
        Activity a = Robolectric.buildActivity(MoreStickersActivity.class,
                new Intent(app, MoreStickersActivity.class).putExtra("id", 8).putExtra("name", "Eight")).setup().get();
        await(() -> shown(a, R.id.view_result));
        assertEquals(app.getString(R.string.more_no_result), text(a, R.id.tv_result));
        assertEquals(View.GONE, a.findViewById(R.id.iv_result).getVisibility());
    }

    @Test
    public void moreErrorsThenRetryLoads() throws Exception {
        // An answer that reports failure maps to the unknown-error message, with its icon hidden.
        settings().edit().putString("base_url", fakeUrl("{\"success\":false}")).commit();
        Activity a = more();
        // hits == 1 checks that the screen asked the fake exactly once before showing the error.
        await(() -> hits.get() == 1 && shown(a, R.id.view_result));
        assertEquals(app.getString(R.string.unknown_error), text(a, R.id.tv_result));
        assertEquals(View.GONE, a.findViewById(R.id.iv_result).getVisibility());
        // Both a body that is not JSON and a refused connection must end in the no-internet
        // message with its icon shown.
        for (String url : new String[] {fakeUrl("<html>busy</html>"), closedUrl()}) {
            retry(a, url);
            // retry() clears the message, so this wait cannot be met by the text of an earlier
            // attempt.
            await(() -> shown(a, R.id.view_result) && text(a, R.id.tv_result).equals(app.getString(R.string.no_internet_error)));
            assertEquals(View.VISIBLE, a.findViewById(R.id.iv_result).getVisibility());
        }
        // Pointing back at the test base's server lets the retry load the three-pack section.
        retry(a, server.baseUrl());
        await(() -> shown(a, R.id.recycler_more_stickers));
        assertEquals(3, titles(a, R.id.recycler_more_stickers).size());
    }

    @Test
    public void twoBookmarksListed() {
        new DataManager(app).addFavorite("110");
        new DataManager(app).addFavorite("105");
        Activity a = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        await(() -> shown(a, R.id.recycler_bookmark_activity));
        assertEquals(Arrays.asList("Happy Birthday", "Cartoon Friends"), titles(a, R.id.recycler_bookmark_activity));
        // The animated pack's row, recycled for the static one, drops its badge.
        RecyclerView list = a.findViewById(R.id.recycler_bookmark_activity);
        // After layout, position 1 holds the animated pack, so its badge is visible.
        RecyclerView.ViewHolder animated = list.findViewHolderForAdapterPosition(1);
        assertEquals(View.VISIBLE, animated.itemView.findViewById(R.id.iv_animated).getVisibility());
        // Binding position 0 into the same holder acts as the recycling described above.
        list.getAdapter().onBindViewHolder(animated, 0);
        assertEquals(View.GONE, animated.itemView.findViewById(R.id.iv_animated).getVisibility());
    }

    @Test
    public void noBookmarksShowsIconAndNoRetry() {
        // With no favorites the screen shows the bookmark icon and hides retry, since there is
        // nothing to fetch.
        Activity a = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        await(() -> shown(a, R.id.view_result));
        assertEquals(app.getString(R.string.bookmark_no_result), text(a, R.id.tv_result));
        assertEquals(R.drawable.ic_bookmark_big, image(a));
        assertEquals(View.GONE, a.findViewById(R.id.btn_try_again).getVisibility());
    }

    @Test
    public void bookmarkErrorsThenRetryLoads() throws Exception {
        // One favorite, so the screen has to ask the server.
        new DataManager(app).addFavorite("101");
        settings().edit().putString("base_url", fakeUrl("{\"success\":false}")).commit();
        Activity a = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        // onCreate and onResume each ask once
        await(() -> hits.get() == 2 && shown(a, R.id.view_result));
        assertEquals(app.getString(R.string.unknown_error), text(a, R.id.tv_result));
        assertEquals(View.GONE, a.findViewById(R.id.iv_result).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_try_again).getVisibility());
        // An answer that reports success but lists only an id is expected to end in the same
        // no-internet state as a refused connection.
        for (String url : new String[] {fakeUrl("{\"success\":true,\"data\":[{\"id\":\"101\"}]}"), closedUrl()}) {
            retry(a, url);
            await(() -> shown(a, R.id.view_result) && text(a, R.id.tv_result).equals(app.getString(R.string.no_internet_error)));
            assertEquals(R.drawable.ic_no_connection, image(a));
            assertEquals(View.VISIBLE, a.findViewById(R.id.btn_try_again).getVisibility());
        }
        retry(a, server.baseUrl());
        await(() -> shown(a, R.id.recycler_bookmark_activity));
        // The test base's server returns "Name Art" for pack 101.
        assertEquals(Arrays.asList("Name Art"), titles(a, R.id.recycler_bookmark_activity));
    }

    /**
     * Opens section 3 titled "Section three" and runs it through create, start and resume.
     */
    private Activity more() {
        return Robolectric.buildActivity(MoreStickersActivity.class,
                new Intent(app, MoreStickersActivity.class).putExtra("id", 3).putExtra("name", "Section three")).setup().get();
    }

    /** Points the app elsewhere and taps retry, which shows loading again at once. */
    private void retry(Activity a, String url) {
        settings().edit().putString("base_url", url).commit();
        ((TextView) a.findViewById(R.id.tv_result)).setText("");
        a.findViewById(R.id.btn_try_again).performClick();
        // The loading view shows as soon as retry is tapped, before any answer arrives.
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_loading).getVisibility());
    }

    private String fakeUrl(String answer) throws IOException {
        body = answer;
        if (fake == null) {
            // Port 0 makes the system pick a free loopback port; a backlog of 0 means the system
            // default.
            fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            fake.createContext("/", ex -> {
                hits.incrementAndGet();
                try {
                    // The delay runs before body is read, so the reply is whatever body holds when
                    // the sleep ends.
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                byte[] b = body.getBytes(StandardCharsets.UTF_8);
                // The fixed length, taken from the UTF-8 bytes, tells the client where the body
                // ends.
                ex.sendResponseHeaders(200, b.length);
                ex.getResponseBody().write(b);
                ex.close();
            });
            fake.start();
        }
        // Each later call only replaces body and returns the same URL, built from the bound port.
        return "http://127.0.0.1:" + fake.getAddress().getPort() + "/";
    }

    /** A loopback port nothing listens on, so the connection is refused. */
    private static String closedUrl() throws IOException {
        // try-with-resources closes the socket before the URL is used, which frees the port it was
        // given.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
    }

    /**
     * Also requires loading to be hidden, so a view that is visible during a load does not count
     * as the result.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE && a.findViewById(R.id.view_loading).getVisibility() == View.GONE;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int image(Activity a) {
        // Reads which drawable resource the result image was built from.
        return shadowOf(((ImageView) a.findViewById(R.id.iv_result)).getDrawable()).getCreatedFromResId();
    }

    private static View row(Activity a, int list, int position) {
        RecyclerView rv = a.findViewById(list);
        // Measuring and laying out at 1080×1920 makes the RecyclerView create view holders; rows
        // past that height would still have none.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> titles(Activity a, int list) {
        List<String> titles = new ArrayList<>();
        // Calls row() once per item, so each call lays the list out again.
        for (int i = 0; i < ((RecyclerView) a.findViewById(list)).getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(a, list, i).findViewById(R.id.tv_item_sticker_title)).getText().toString());
        }
        return titles;
    }
}
