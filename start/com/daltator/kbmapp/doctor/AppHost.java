/*
 * The app's start. Android is its host, and here Robolectric plays it: this boots MainActivity with
 * the stand-in app server running on 127.0.0.1, prints the page that Cordova loaded, then does the
 * page's part. Each line of standard input, SERVICE ACTION JSON-ARGS, goes to Cordova's
 * PluginManager as cordova.exec would send it; each callback result is printed, and each screen
 * that a call opens is started and printed once its work has come back.
 */
package com.daltator.kbmapp.doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.plugin.huanxin.pag.Net.RequestManager;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    private static int callbackNumber = 0;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AppServer server = startServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        System.out.println("page: " + shadowOf((WebView) appView(main).getView()).getLastLoadedUrl());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] parts = line.trim().split("\\s+", 3);
            if (parts.length < 2) {
                continue;
            }
            System.out.println("> " + line.trim());
            for (String result : exec(main, parts[0], parts[1], parts.length > 2 ? parts[2] : "[]")) {
                System.out.println("callback: " + result);
            }
            Activity screen;
            while ((screen = startNext()) != null) {
                System.out.println("screen " + screen.getClass().getSimpleName() + ": " + texts(screen));
            }
        }
        server.stop();
    }

    /** The stand-in app server on a free port of 127.0.0.1, with the app pointed at it. */
    public static AppServer startServer() throws Exception {
        AppServer server = new AppServer(0, new File("stubs/appserver/data.json"));
        System.setProperty(RequestManager.BASE_URL_PROPERTY, server.getBaseUrl());
        return server;
    }

    public static CordovaWebView appView(CordovaActivity activity) throws Exception {
        Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        return (CordovaWebView) field.get(activity);
    }

    /**
     * Hands one call to the PluginManager as cordova.exec does, lets its work come back, and gives
     * the callback messages it sent, each as Cordova encodes it for the page:
     * S (success) or F, keep-callback, status, the callback id, then the payload.
     */
    public static List<String> exec(CordovaActivity activity, String service, String action, String args) throws Exception {
        CordovaWebView webView = appView(activity);
        Field field = webView.getClass().getDeclaredField("nativeToJsMessageQueue");
        field.setAccessible(true);
        NativeToJsMessageQueue queue = (NativeToJsMessageQueue) field.get(webView);
        queue.setBridgeMode(0);
        webView.getPluginManager().exec(service, action, service + (++callbackNumber), args);
        settle();
        List<String> results = new ArrayList<>();
        String encoded = queue.popAndEncode(false);
        while (encoded != null && !encoded.isEmpty()) {
            int space = encoded.indexOf(' ');
            int end = space + 1 + Integer.parseInt(encoded.substring(0, space));
            results.add(encoded.substring(space + 1, end));
            encoded = encoded.substring(end);
        }
        return results;
    }

    /** Runs the main thread's work, and what background work (the server's answers) posts to it. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the next screen that the app asked for, null when there is none. */
    public static Activity startNext() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** The texts a screen shows, the rows of its lists included. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                collect(list.getAdapter().getView(i, null, list), texts);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
