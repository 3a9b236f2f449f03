package com.talrano.tollywoodcontroversies;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.google.android.youtube.player.YouTubePlayerView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** The app from its launcher, against stubs/server started as the README starts it. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    Process server;
    MainActivity activity;

    /** Starts stubs/server on a free port and points Global.url at it. */
    static Process startServer() throws IOException {
        Process server = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"),
                "stubs/server/VideosServer.java", "0").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        Global.url = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        return server;
    }

    /** Runs the main looper, where Volley and Glide answer, until done holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1500);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @Before
    public void setUp() throws IOException {
        Global.songs.clear();
        Global.previous.clear();
        This_mnth.next = Last_mnth.next = 0;
        server = startServer();
    }

    @After
    public void tearDown() {
        server.destroy();
    }

    Fragment page(int position) {
        return activity.getSupportFragmentManager().getFragments().get(position);
    }

    ListView list(int position) {
        return page(position).getView().findViewById(R.id.recycler);
    }

    View panel(int position, int id) {
        return page(position).getView().findViewById(id);
    }

    /** The text of the footer at the end of the list: loading, no connection or no more videos. */
    static String footer(ListView list) {
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        return ((TextView) footer.findViewById(R.id.load)).getText().toString();
    }

    /** Drags the list up, as a finger would, until it stops with its last row in view. */
    static void scrollToEnd(ListView list) {
        int drags = 0;
        do {
            assertTrue("list does not scroll", drags++ < 20);
            long time = SystemClock.uptimeMillis();
            for (int y = 300, action = MotionEvent.ACTION_DOWN; y >= 0; y -= 50, action = MotionEvent.ACTION_MOVE) {
                list.dispatchTouchEvent(MotionEvent.obtain(time, time + 300 - y, action, 100, y, 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, 100, 0, 0));
        } while (list.getLastVisiblePosition() < list.getCount() - 1);
    }

    static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(manager).setActiveNetworkInfo(info);
    }

    @Test
    public void startShowsBothPagesLoading() throws Exception {
        activity = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals("This Month", pager.getAdapter().getPageTitle(0));
        assertEquals("Last Month", pager.getAdapter().getPageTitle(1));
        assertTrue(page(0) instanceof This_mnth);
        assertTrue(page(1) instanceof Last_mnth);
        waitFor(() -> Global.songs.size() == 10 && Global.previous.size() == 3);
    }

    @Test
    public void thisMonthShowsTitlesAndThumbnails() throws Exception {
        activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> Global.songs.size() == 10 && list(0).getChildCount() > 1
                && ((ImageView) list(0).getChildAt(0).findViewById(R.id.image1)).getDrawable() != null);
        assertEquals(View.GONE, panel(0, R.id.progress_linear).getVisibility());
        assertEquals("RGV controversy 1", ((TextView) list(0).getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals(11, list(0).getCount()); // ten rows and the loading footer
    }

    @Test
    public void thisMonthShowsKeptEntriesWithoutAsking() throws Exception {
        Model_songs kept = new Model_songs();
        kept.setSong_name("Kept");
        kept.setImages("images/rgv5.png");
        kept.setUrl("kept");
        Global.songs.add(kept);
        activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(0, list(0).getFooterViewsCount()); // no loading footer: nothing is asked
        assertEquals(View.GONE, panel(0, R.id.progress_linear).getVisibility());
        waitFor(() -> Global.previous.size() == 3);
        assertEquals(1, Global.songs.size());
        assertEquals(1, list(0).getCount());
    }

    @Test
    public void lastMonthShowsItsShortListWithoutSpinner() throws Exception {
        activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> list(1).getChildCount() == 3);
        assertEquals("KM controversy 3", ((TextView) list(1).getChildAt(2).findViewById(R.id.name)).getText().toString());
        assertEquals(0, list(1).getFooterViewsCount());
        assertEquals(View.GONE, panel(1, R.id.progress_linear).getVisibility());
    }

    @Test
    public void scrollingAppendsPagesUntilTheEnd() throws Exception {
        activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> Global.songs.size() == 10);
        long threads = volleyThreads();
        scrollToEnd(list(0));
        scrollToEnd(list(0)); // again while page 1 is on its way: nothing more is asked
        Thread.sleep(1000);
        waitFor(() -> Global.songs.size() == 12);
        assertEquals("RGV controversy 12", Global.songs.get(11).getSong_name());
        assertEquals(activity.getString(R.string.loading), footer(list(0)));
        assertEquals(threads, volleyThreads()); // the page's request queue serves every page
        scrollToEnd(list(0));
        waitFor(() -> footer(list(0)).equals(activity.getString(R.string.end)));
        assertEquals(13, list(0).getCount());
        activity = Robolectric.setupActivity(MainActivity.class); // the pages made again over the kept lists
        scrollToEnd(list(0));
        waitFor(() -> footer(list(0)).equals(activity.getString(R.string.end)));
        assertEquals(12, Global.songs.size());
    }

    @Test
    public void offlineShowsRetryThenLoadsOnceBack() throws Exception {
        setOnline(false);
        activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, panel(0, R.id.no_internet).getVisibility());
        assertEquals(View.GONE, panel(0, R.id.progress_linear).getVisibility());
        setOnline(true);
        panel(0, R.id.btn_retry).performClick();
        assertEquals(View.GONE, panel(0, R.id.no_internet).getVisibility());
        assertEquals(View.VISIBLE, panel(0, R.id.progress_linear).getVisibility()); // until the answer
        waitFor(() -> Global.songs.size() == 10);
        assertTrue(Global.previous.isEmpty());
    }

    @Test
    public void offlineAtTheEndOfAListShowsTheNoInternetFooter() throws Exception {
        activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> Global.songs.size() == 10);
        setOnline(false);
        scrollToEnd(list(0));
        waitFor(() -> footer(list(0)).equals(activity.getString(R.string.no_internet)));
        assertEquals(10, Global.songs.size());
    }

    @Test
    public void badAnswersNeitherCrashNorFloodTheServer() throws Exception {
        AtomicInteger failures = new AtomicInteger();
        HttpServer bad = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        bad.createContext("/videos.php", exchange -> {
            boolean rgv = exchange.getRequestURI().getQuery().contains("name=rgv");
            byte[] body = (rgv ? "Internal error" : "<html>Not JSON</html>").getBytes();
            exchange.sendResponseHeaders(rgv ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            if (rgv) {
                failures.incrementAndGet();
            }
        });
        bad.start();
        Global.url = "http://localhost:" + bad.getAddress().getPort() + "/";
        try {
            long threads = volleyThreads();
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            activity = controller.get();
            waitFor(() -> failures.get() == 1);
            long second = System.currentTimeMillis() + 1000;
            waitFor(() -> System.currentTimeMillis() > second);
            assertEquals(1, failures.get()); // the failed page is asked again after a pause
            assertEquals(View.VISIBLE, panel(1, R.id.progress_linear).getVisibility());
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
            waitFor(() -> failures.get() == 2);
            controller.pause().stop().destroy();
            waitFor(() -> volleyThreads() == threads); // the queues stop with their pages
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(2, failures.get());
        } finally {
            bad.stop(0);
        }
    }

    @Test
    public void tappingARowCuesItsVideo() throws Exception {
        activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> list(0).getChildCount() > 1 && list(1).getChildCount() > 0);
        list(0).performItemClick(null, 10, 10); // the loading footer plays nothing
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals("rgvVideo02", play(list(0), 1, "this"));
        assertEquals("kmVideo01", play(list(1), 0, "last"));
    }

    String play(ListView list, int row, String from) {
        list.performItemClick(list.getChildAt(row), row, row);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VedioPlayer.class.getName(), intent.getComponent().getClassName());
        assertEquals(from, intent.getStringExtra("from"));
        VedioPlayer player = Robolectric.buildActivity(VedioPlayer.class, intent).setup().get();
        YouTubePlayerView view = player.findViewById(R.id.youtube_view);
        assertNotNull(view);
        return view.getText().toString();
    }
}
