package com.ralmevia.videoplayer;

import android.Manifest;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.WindowManagerGlobal;

import com.ralmevia.videoplayer.Activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import statusserver.StatusServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user does: the stub status server of stubs/ on its default port, MainActivity
 * started through the manifest and AppController, and the main looper turned while it works.
 */
public class AppRun {

    private static HttpServer server;
    private static boolean failing;

    /**
     * Starts the stub server, in place of a failing one, unless one started by hand already
     * answers on the default port.
     */
    public static void startServer() throws IOException {
        if (failing) {
            stopServer();
        }
        if (server == null) {
            try {
                server = StatusServer.start(8089, new File("stubs/catalogue"));
            } catch (BindException alreadyRunning) {
                // that server serves the same catalogue
            }
        }
    }

    public static void stopServer() {
        server.stop(0);
        server = null;
        failing = false;
    }

    /** Puts a server that answers every request with status 500 in the stub server's place. */
    public static void failingServer() throws IOException {
        stopServer();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8089), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                while (exchange.getRequestBody().read() != -1) {
                    // the form body is drained and dropped
                }
                byte[] body = "failed".getBytes();
                exchange.sendResponseHeaders(500, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        failing = true;
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static ActivityController<MainActivity> start() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Takes down every window the test left open. Replies that background threads deliver after
     * the test then lay out nothing: Robolectric's next setup turns the looper before it has an
     * ActivityThread, and a grid bound then fails in Glide's permission check.
     */
    public static void closeWindows() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(name), true);
        }
    }

    /** Swipes the pager to a page and returns that page's fragment. */
    public static Fragment showPage(MainActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(page, false);
        turn();
        return page(activity, page);
    }

    /** A page's fragment, once the pager has made it. */
    public static Fragment page(MainActivity activity, int page) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page);
    }

    /** Lets queued main-thread work, frames and short delays run. */
    public static void turn() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            turn();
        }
    }

    /** How many times the tag "HHH..." logged a message that starts so. */
    public static int logged(String start) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HHH...")) {
            if (item.msg.startsWith(start)) {
                count++;
            }
        }
        return count;
    }

    public static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
