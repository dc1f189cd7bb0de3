package com.welnetia.mohsenchavoshi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import audioservice.AudioWebService;

/**
 * The host's part of a run under Robolectric: it starts the launcher activity, answers the storage
 * prompt as the user would, lets the splash's delay pass and opens the activity that it starts.
 */
public final class AppHost {

    private AppHost() {
    }

    /** The web service stand-in at WS_URL, serving a new folder that starts with Bell and Chime. */
    public static class Service extends ExternalResource {
        public final TemporaryFolder folder = new TemporaryFolder();
        private HttpServer server;

        @Override
        protected void before() throws IOException {
            folder.create();
            add("Bell");
            add("Chime");
            start();
        }

        @Override
        protected void after() {
            stop();
            folder.delete();
        }

        /** Serves one more audio, whose file holds the bytes of its title. */
        public void add(String title) throws IOException {
            Files.write(new File(folder.getRoot(), title + ".mp3").toPath(), title.getBytes());
        }

        public void start() throws IOException {
            server = AudioWebService.start(folder.getRoot(), AudioWebService.PORT);
        }

        public void stop() {
            server.stop(0);
        }
    }

    /** Starts Activity_Splash and closes its storage prompt with the user's answer. */
    public static ActivityController<Activity_Splash> startSplash(boolean grant) {
        ActivityController<Activity_Splash> splash = Robolectric.buildActivity(Activity_Splash.class).setup();
        answer(splash.get(), Manifest.permission.WRITE_EXTERNAL_STORAGE, grant);
        return splash;
    }

    /** Answers the permission prompt that the activity opened last, as the user would. */
    public static void answer(Activity activity, String permission, boolean grant) {
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
    }

    /** Runs the app from its launcher with storage granted and waits for the main screen's list. */
    public static ActivityController<MainActivity> launch() {
        ActivityController<Activity_Splash> splash = startSplash(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return open(shadowOf(splash.get()).getNextStartedActivity());
    }

    /** Opens the MainActivity that an intent starts and waits until its loading view hides. */
    public static ActivityController<MainActivity> open(Intent intent) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        waitFor(() -> main.get().findViewById(R.id.avi).getVisibility() == View.GONE);
        return main;
    }

    /** Lets the main looper and background work run until the condition holds (15 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
        }
    }

    /** The row that the list shows for an adapter position. */
    public static View row(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The drawable resource that an ImageView of a row shows. */
    public static int icon(MainActivity main, int position, int viewId) {
        return shadowOf(((ImageView) row(main, position).findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    /** The titles that the list's rows show. */
    public static List<String> titles(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.mText_desc_adapter)).getText().toString());
        }
        return titles;
    }
}
