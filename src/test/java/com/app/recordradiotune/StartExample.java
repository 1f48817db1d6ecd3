package com.app.recordradiotune;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.app.recordradiotune.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: launches MainActivity under Robolectric with the device's part from stubs/,
 * waits for the feeds and prints what the screen shows. Run it with
 * mvn -q test -Dtest=StartExample (not part of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Host.device();
        MainActivity activity = Host.launch(new Intent());
        Host.idleUntil("the countries", () -> {
            RecyclerView list = activity.findViewById(R.id.recyclerView);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        Host.idle(java.time.Duration.ofMillis(500));
        System.out.println("---- screen ----");
        System.out.println(Host.screen(activity.getWindow().getDecorView()));
    }
}
