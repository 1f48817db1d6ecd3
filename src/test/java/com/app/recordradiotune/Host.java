package com.app.recordradiotune;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.recordradiotune.activities.MainActivity;
import com.app.recordradiotune.services.StreamRecorderV3;
import com.app.recordradiotune.utils.Constant;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.Device;
import stubs.FeedServer;

/** Starts the app as the host would and waits for it, for the start example and the tests. */
public final class Host {

    private Host() {
    }

    /** The device's part, then a clean process: no player, no recorder, no station list. */
    public static FeedServer device() throws Exception {
        FeedServer server = Device.setUp();
        server.setDown(false);
        MainActivity.streamRecorder = null;
        StreamRecorderV3.isRecording.set(false);
        Constant.item_radio.clear();
        Constant.position = 0;
        Constant.is_playing = false;
        Constant.radio_type = true;
        Constant.metadata = null;
        Constant.simpleExoPlayer = null;
        return server;
    }

    /** After a test: the system ends the services (and so the player) and the recorder stops. */
    public static void tearDown() {
        Device.tearDown();
        if (MainActivity.streamRecorder != null) {
            MainActivity.streamRecorder.cancel();
        }
    }

    /**
     * A server on 127.0.0.1 that answers every request with these bytes and then closes the
     * connection; its address.
     */
    public static String serve(String response) throws IOException {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket client = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        // the request's headers
                    }
                    client.getOutputStream().write(response.getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    return;
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
    }

    public static MainActivity launch(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(Duration.ofMillis(200));
        return activity;
    }

    /** Runs the main looper, with the clock, until the condition holds; fails after 20 s. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle(Duration.ofMillis(20));
        }
    }

    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        try {
            Device.runStartedServices();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Lets a view's slide run frame by frame, as drawing would scroll it, until it is done. */
    public static void slide(View view, String what, BooleanSupplier done) {
        idleUntil(what, () -> {
            view.computeScroll();
            return done.getAsBoolean();
        });
    }

    /** The list below this view, once it holds this many rows. */
    public static RecyclerView list(View root, int count) {
        RecyclerView list = root.findViewById(R.id.recyclerView);
        idleUntil(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    /** The row at this position of a list, once the list has laid it out. */
    public static View row(RecyclerView list, int position) {
        idleUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The dialog shown last, its message and its buttons (BUTTON_POSITIVE and so on). */
    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static Button button(Dialog dialog, int which) {
        int id = which == DialogInterface.BUTTON_POSITIVE ? android.R.id.button1
                : which == DialogInterface.BUTTON_NEGATIVE ? android.R.id.button2 : android.R.id.button3;
        return dialog.findViewById(id);
    }

    /** Picks a drawer item as a tap on it would. */
    public static void drawer(MainActivity activity, int id) {
        NavigationView navigation = activity.findViewById(R.id.navigation_view);
        activity.onNavigationItemSelected(navigation.getMenu().findItem(id));
        idle(Duration.ofMillis(300));
    }

    /** The texts that the screen shows, one line each, in the order of the view tree. */
    public static String screen(View view) {
        StringBuilder out = new StringBuilder();
        dump(view, out);
        return out.toString();
    }

    private static void dump(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
