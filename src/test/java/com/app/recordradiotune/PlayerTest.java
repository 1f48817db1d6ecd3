package com.app.recordradiotune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.recordradiotune.activities.MainActivity;
import com.app.recordradiotune.services.RadioPlayerService;
import com.app.recordradiotune.utils.Constant;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private MainActivity activity;

    @Before
    public void start() throws Exception {
        Host.device();
        activity = Host.launch(new Intent());
        Host.drawer(activity, R.id.drawer_discover);
    }

    private RecyclerView list() {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Host.idleUntil("the stations", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        return list;
    }

    private void tap(int position) {
        Host.row(list(), position).findViewById(R.id.relativeLayout).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tapPlaysTheStationAndShowsItsNowPlayingTitle() {
        tap(0);
        Host.idle(Duration.ZERO);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar_collapse).getVisibility());
        Host.idleUntil("buffered", () -> activity.findViewById(R.id.progress_bar_collapse).getVisibility() == View.INVISIBLE);
        assertTrue(Constant.is_playing);
        assertEquals("London Beat FM", text(R.id.txt_radio_name));
        assertEquals("London Beat FM", text(R.id.txt_radio_name_expand));
        Host.idleUntil("the title", () -> text(R.id.txt_metadata).equals("Live on London Beat FM"));
        assertEquals("Live on London Beat FM", text(R.id.txt_metadata_expand));
        assertTrue(RadioPlayerService.getInstance().isPlaying());
    }
}
