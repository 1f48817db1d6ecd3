/*
 * Plays stations through RadioPlayerService and checks the player's controls, the sleep timer and
 * the media button. Every test starts on the Discover screen, whose four rows tap() picks by
 * position, and untilPlaying waits for three signs together: Constant.is_playing, the station name
 * in the player, and a hidden buffering spinner. The tests read the static fields in Constant,
 * such as is_playing, position and simpleExoPlayer, which Host.device resets before each launch.
 * Control icons are compared by the drawable resource they were created from. One test drives
 * ParserM3UToURL against a one-shot local HTTP server from Host.serve.
 */
package com.app.recordradiotune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;


import com.app.recordradiotune.activities.MainActivity;
import com.app.recordradiotune.services.RadioPlayerService;
import com.app.recordradiotune.services.parser.ParserM3UToURL;
import com.app.recordradiotune.utils.Constant;
import com.app.recordradiotune.utils.DatabaseHandler;
import com.app.recordradiotune.utils.SharedPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.FeedServer;

/** Playing stations through RadioPlayerService, the player's controls and the sleep timer. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * The feed server; its base() is the prefix of the stream URLs the player is expected to use.
     */
    private FeedServer server;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        server = Host.device();
        activity = Host.launch(new Intent());
        // Opens Discover so that each test starts on a list of four stations.
        Host.drawer(activity, R.id.drawer_discover);
    }

    @After
    public void stop() {
        Host.tearDown();
    }

    private void tap(int position) {
        // Searches from the decor view, so it finds the list on whatever screen is shown, and
        // waits for four rows before clicking the row's relativeLayout.
        Host.row(Host.list(activity.getWindow().getDecorView(), 4), position).findViewById(R.id.relativeLayout).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Duration.ZERO runs the tasks the click posted without advancing the clock.
        Host.idle(Duration.ZERO);
    }

    private String playing() {
        // Throws a NullPointerException if the service has no instance yet.
        return RadioPlayerService.getInstance().getPlayingRadioStation().getRadio_name();
    }

    private void untilPlaying(String name) {
        // is_playing alone can be true while the view still shows the old station or the spinner,
        // so all three conditions are waited for together.
        Host.idleUntil(name + " playing", () -> Constant.is_playing && name.equals(text(R.id.txt_radio_name))
                && activity.findViewById(R.id.progress_bar_collapse).getVisibility() == View.INVISIBLE);
    }

    private int image(int id) {
        // The resource id the drawable was made from, so icons compare as R.drawable constants.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private boolean equalizerMoving() {
        ViewGroup equalizer = activity.findViewById(R.id.equalizer_view);
        // The equalizer counts as moving while its first bar holds an animation.
        return equalizer.getChildAt(0).getAnimation() != null;
    }

    @Test
    public void tapBuffersThenPlaysAndShowsTheNowPlayingTitle() {
        tap(0);
        Host.idle(Duration.ZERO);
        // Right after the tap the spinner shows and the play control hides while the stream
        // buffers.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar_collapse).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lyt_play_collapse).getVisibility());
        untilPlaying("London Beat FM");
        assertEquals("London Beat FM", text(R.id.txt_radio_name_expand));
        assertEquals(R.drawable.ic_pause_white, image(R.id.img_player_play));
        assertTrue(equalizerMoving());
        // The title arrives from the stream after playback starts, so it is waited for separately.
        Host.idleUntil("the title", () -> text(R.id.txt_metadata).equals("Live on London Beat FM"));
        assertEquals("Live on London Beat FM", text(R.id.txt_metadata_expand));
    }

    @Test
    public void playButtonAndTheSameRowPauseAndResumeAnotherRowSwitches() {
        tap(0);
        untilPlaying("London Beat FM");
        // The play button pauses: the icon turns to play, the equalizer stops and the service
        // reports not playing.
        click(R.id.img_player_play);
        Host.idleUntil("paused", () -> !Constant.is_playing);
        assertEquals(R.drawable.ic_play_arrow_white, image(R.id.img_player_play));
        assertFalse(equalizerMoving());
        assertFalse(RadioPlayerService.getInstance().isPlaying());

        // Tapping the paused station's row resumes it, and tapping another row switches to that
        // station.
        tap(0);
        untilPlaying("London Beat FM");
        tap(2);
        untilPlaying("Tokyo Wave");
        assertEquals("Tokyo Wave", playing());
    }

    @Test
    public void nextAndPreviousWrapAtBothEndsOfTheTappedList() {
        tap(0);
        untilPlaying("London Beat FM");
        // From position 0 previous wraps to 3, the last of the four rows.
        click(R.id.img_player_previous);
        untilPlaying("Night Jazz Lounge");
        assertEquals(3, Constant.position);
        // From position 3 next wraps back to 0; both the expanded and the collapsed next buttons
        // are exercised.
        click(R.id.img_next_expand);
        untilPlaying("London Beat FM");
        assertEquals(0, Constant.position);
        click(R.id.img_player_next);
        untilPlaying("Paris Jazz");
    }

    @Test
    public void aPlaylistStationPlaysTheStreamItsPlaylistNames() {
        // Row 3 is a playlist station, so the player must be handed the stream its playlist names,
        // stream/ww1, and not the playlist URL.
        tap(3);
        untilPlaying("Night Jazz Lounge");
        Host.idleUntil("the title", () -> text(R.id.txt_metadata).equals("Live on Night Jazz Lounge"));
        assertEquals(server.base() + "stream/ww1",
                Constant.simpleExoPlayer.getCurrentMediaItem().localConfiguration.uri.toString());
    }

    @Test
    public void starFollowsTheStationAndSetsItsFavourite() {
        tap(0);
        untilPlaying("London Beat FM");
        // The star follows the playing station: outline before, filled once added, outline again
        // for the next station that is not a favourite.
        assertEquals(R.drawable.ic_star_outline, image(R.id.img_favorite));
        click(R.id.img_favorite);
        assertTrue(new DatabaseHandler(activity).checkFav("uk1"));
        assertEquals(R.drawable.ic_star_white, image(R.id.img_favorite));
        click(R.id.img_player_next);
        untilPlaying("Paris Jazz");
        assertEquals(R.drawable.ic_star_outline, image(R.id.img_favorite));
    }

    @Test
    public void volumeShareAndTheTitlesWebSearch() {
        tap(0);
        untilPlaying("London Beat FM");
        click(R.id.img_volume);
        View volume = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((SeekBar) volume.findViewById(R.id.seek_bar_volume)).setProgress(3);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        click(R.id.img_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to London Beat FM on Record Radio Tune"));

        Host.idleUntil("the title", () -> text(R.id.txt_metadata_expand).equals("Live on London Beat FM"));
        // Tapping the title asks whether to search the web for it; the positive button opens a
        // search URL with spaces encoded as %20.
        click(R.id.txt_metadata_expand);
        Dialog search = Host.dialog();
        assertEquals("Search the web for \"Live on London Beat FM\"?", Host.message(search));
        Host.button(search, DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(Duration.ZERO);
        assertEquals("http://www.google.com/search?q=Live%20on%20London%20Beat%20FM",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void sleepTimerSetsAnExactAlarmShowsTheTimeLeftAndStopsPlaybackWhenItFires() throws Exception {
        tap(0);
        untilPlaying("London Beat FM");
        SharedPref sharedPref = new SharedPref(activity);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));

        click(R.id.img_timer);
        Dialog select = Host.dialog();
        // The minutes seek bar is the first child of frameLayout; progress 30 shows as "30 min".
        SeekBar minutes = (SeekBar) ((FrameLayout) select.findViewById(R.id.frameLayout)).getChildAt(0);
        minutes.setProgress(30);
        assertEquals("30 min", ((TextView) select.findViewById(R.id.txt_minutes)).getText().toString());
        // Taken before the click, so the trigger time can be bounded between 30 minutes after this
        // and 30 minutes after the idle.
        long before = System.currentTimeMillis();
        Host.button(select, DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(Duration.ZERO);
        assertTrue(sharedPref.getIsSleepTimeOn());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The alarm is an RTC_WAKEUP alarm set at exactly the time stored in SharedPref.
        assertEquals(sharedPref.getSleepTime(), alarm.getTriggerAtMs());
        assertTrue(alarm.getTriggerAtMs() >= before + 30 * 60_000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 30 * 60_000);

        click(R.id.img_timer);
        Dialog left = Host.dialog();
        // With a timer running, the same button shows the time left instead, 00:29:5x or 00:30:00
        // depending on how much time has passed; its positive button cancels the timer and its
        // alarm.
        assertTrue(((TextView) left.findViewById(R.id.txt_time)).getText().toString().matches("00:(29:5\\d|30:00)"));
        Host.button(left, DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(Duration.ZERO);
        assertFalse(sharedPref.getIsSleepTimeOn());
        assertNull(alarms.getNextScheduledAlarm());

        click(R.id.img_timer);
        select = Host.dialog();
        // Confirms the select dialog at the seek bar's starting value so that a new alarm exists
        // to fire.
        Host.button(select, DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(Duration.ZERO);
        // Sending the alarm's PendingIntent runs what the alarm would run; playback stops, the
        // player is released and the timer flag turns off.
        alarms.getNextScheduledAlarm().operation.send();
        Host.idleUntil("stopped", () -> Constant.simpleExoPlayer == null);
        assertFalse(sharedPref.getIsSleepTimeOn());
        assertFalse(Constant.is_playing);
        assertEquals(R.drawable.ic_play_arrow_white, image(R.id.img_player_play));
    }

    @Test
    public void mediaButtonTogglesPlayAndPauseAndGoesOnToOtherPlayersWhileNothingPlays() {
        AtomicInteger otherPlayer = new AtomicInteger();
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        // Priority -1 puts this receiver after the app's receiver in the ordered broadcast, so its
        // count shows how many presses the app passed on.
        filter.setPriority(-1);
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                otherPlayer.incrementAndGet();
            }
        }, filter);
        Intent down = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        activity.sendOrderedBroadcast(down, null);
        Host.idle(Duration.ZERO);
        // With nothing playing, the press reaches the lower-priority receiver.
        assertEquals(1, otherPlayer.get());

        tap(0);
        untilPlaying("London Beat FM");
        Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        // While a station plays, each press toggles between pause and play.
        activity.sendOrderedBroadcast(press, null);
        Host.idleUntil("paused", () -> !Constant.is_playing);
        activity.sendOrderedBroadcast(press, null);
        untilPlaying("London Beat FM");
    }

    @Test
    public void anM3u8PlaylistGivesItsHighestBitrateStreamWithOrWithoutAByteOrderMark() throws Exception {
        // Two entries at 64 and 128 kbit/s; the parser returns the higher one's URL.
        String playlist = "#EXTM3U\n#EXTINF:64,Low\nhttp://radio.example/low\n#EXTINF:128,High\nhttp://radio.example/high\n";
        String head = "HTTP/1.0 200 OK\r\nContent-Type: audio/x-mpegurl\r\n\r\n";
        assertEquals("http://radio.example/high", ParserM3UToURL.parse(Host.serve(head + playlist) + "live.m3u8", "m3u8"));
        // The same playlist behind a byte order mark must give the same result.
        assertEquals("http://radio.example/high", ParserM3UToURL.parse(Host.serve(head + "\uFEFF" + playlist) + "live.m3u8", "m3u8"));
    }

    @Test
    public void quitStopsTheService() {
        tap(0);
        untilPlaying("London Beat FM");
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(activity, RadioPlayerService.class);
        // Makes the activity manager list RadioPlayerService as running when the activity asks
        // during quit.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        activity.exitDialog();
        // The positive button of the exit dialog is Quit; it ends the service, finishes the
        // activity and releases the player.
        Host.button(Host.dialog(), DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil("stopped", () -> RadioPlayerService.getInstance() == null);
        assertTrue(activity.isFinishing());
        assertNull(Constant.simpleExoPlayer);
    }
}
