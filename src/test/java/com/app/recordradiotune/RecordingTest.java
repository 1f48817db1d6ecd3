/*
 * Drives the app under Robolectric through its recording feature. Each test plays a Discover
 * station or a saved recording by clicking through MainActivity, toggles the record button, and
 * then checks toasts, icons, dialogs, database rows and the saved audio and image files. The
 * helpers chain together: playDiscover clicks a Discover row and waits in untilPlaying, and
 * recordASecond clicks record twice a second apart, joins the recorder thread and returns the
 * newest database row. Before each stopping click the tests read the static
 * MainActivity.streamRecorder, so the join waits on the thread that was recording. A few tests
 * build StreamRecorderV3 directly to check file naming, refusal of an existing file and a dropped
 * stream.
 */
package com.app.recordradiotune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.recordradiotune.activities.MainActivity;
import com.app.recordradiotune.models.FileInfo;
import com.app.recordradiotune.models.ItemRadio;
import com.app.recordradiotune.models.Recording;
import com.app.recordradiotune.services.RadioPlayerService;
import com.app.recordradiotune.services.StreamRecorderV3;
import com.app.recordradiotune.utilities.Constants;
import com.app.recordradiotune.utils.Constant;
import com.app.recordradiotune.utils.DatabaseHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubs.FeedServer;

/** Recording the playing station and the Recordings screen. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    /**
     * Host.device returns this server, and the tests that build stations by hand take their stream
     * and image addresses from its base().
     */
    private FeedServer server;
    private MainActivity activity;

    /**
     * Runs before every test, so each test starts from a newly launched MainActivity with an empty
     * intent.
     */
    @Before
    public void start() throws Exception {
        server = Host.device();
        activity = Host.launch(new Intent());
    }

    /**
     * JUnit runs After methods even when a test fails, so Host.tearDown is reached in every case.
     */
    @After
    public void stop() {
        Host.tearDown();
    }

    /**
     * position selects the row of the list that Host.list finds under the decor view, and the
     * click goes to that row's relativeLayout child; the method returns only after untilPlaying
     * has seen the named station playing.
     */
    private void playDiscover(int position, String name) {
        Host.drawer(activity, R.id.drawer_discover);
        Host.row(Host.list(activity.getWindow().getDecorView(), 4), position).findViewById(R.id.relativeLayout).performClick();
        untilPlaying(name);
    }

    private void untilPlaying(String name) {
        // The null check comes first because the service singleton can be null, as the delete test
        // waits for. The name label must equal the station name exactly, not just contain it.
        Host.idleUntil(name + " playing", () -> RadioPlayerService.getInstance() != null && RadioPlayerService.getInstance().isPlaying()
                && name.equals(((TextView) activity.findViewById(R.id.txt_radio_name)).getText().toString()));
    }

    /**
     * One helper serves both to start and to stop, because the same button toggles recording. The
     * short Host.idle follows each click before callers read toasts or the recorder.
     */
    private void record() {
        activity.findViewById(R.id.img_player_record).performClick();
        Host.idle(Duration.ofMillis(100));
    }

    /** Records a second of the playing station and returns the saved row. */
    private Recording recordASecond() throws InterruptedException {
        record();
        Thread.sleep(1000);
        // Read between the two clicks, while this reference is the running recorder, so the join
        // below waits up to five seconds for it to finish saving.
        StreamRecorderV3 recorder = MainActivity.streamRecorder;
        record();
        recorder.join(5000);
        List<Recording> saved = new DatabaseHandler(activity).getAllRecordings();
        // The last row from getAllRecordings is taken as the new one; an empty list would throw
        // IndexOutOfBoundsException here.
        return saved.get(saved.size() - 1);
    }

    /** The resource that an image button shows, as Picasso loaded it. */
    private int icon(int id) {
        // The drawable can be a BitmapDrawable, whose shadowed bitmap knows the resource it came
        // from, or another type, whose own shadow does. Either way the result is compared with ids
        // such as R.drawable.ic_stop.
        Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null
                ? shadowOf(((BitmapDrawable) drawable).getBitmap()).getCreatedFromResId()
                : shadowOf(drawable).getCreatedFromResId();
    }

    private byte[] audio(String audiofilename) throws Exception {
        // The saved file is looked up by name inside the RecordRadioTune folder. A name that
        // cannot be found gives null, as asserted after a delete, and the next line would then
        // throw NullPointerException.
        FileInfo info = Constants.getAudioFileNameAndPath(activity, "RecordRadioTune", audiofilename);
        try (InputStream in = activity.getContentResolver().openInputStream(Uri.parse(info.getFullnameandfilepath()))) {
            return in.readAllBytes();
        }
    }

    @Test
    public void recordingSavesTheStreamAndItsRow() throws Exception {
        playDiscover(0, "London Beat FM");
        // Taken before the first click, so the saved row's dateRecorded must be at or after it.
        long before = System.currentTimeMillis();
        record();
        assertEquals("Recording started", ShadowToast.getTextOfLatestToast());
        // Both the player's record button and the expanded record button must switch to ic_stop.
        // The icons are polled until they match rather than checked once.
        Host.idleUntil("the stop icons", () -> icon(R.id.img_player_record) == R.drawable.ic_stop && icon(R.id.img_record_expand) == R.drawable.ic_stop);
        assertEquals(ContextCompat.getColor(activity, R.color.recording_text_color),
                ((TextView) activity.findViewById(R.id.txt_radio_name)).getCurrentTextColor());

        // One second of recording gives the file enough audio to pass the size check below.
        Thread.sleep(1000);
        StreamRecorderV3 recorder = MainActivity.streamRecorder;
        record();
        assertEquals("Recording stopped and saved", ShadowToast.getTextOfLatestToast());
        Host.idleUntil("the record icons", () -> icon(R.id.img_player_record) == R.drawable.ic_record);
        recorder.join(5000);

        List<Recording> saved = new DatabaseHandler(activity).getAllRecordings();
        assertEquals(1, saved.size());
        Recording recording = saved.get(0);
        assertEquals("London Beat FM", recording.getName());
        // The audio name is the station name with its spaces removed, then groups of 2, 2 and 4
        // digits, a double underscore, then groups of 2, 2, 2 and 3 digits, and finally .mp3.
        assertTrue(recording.getAudiofilename().matches("LondonBeatFM_\\d\\d_\\d\\d_\\d{4}__\\d\\d_\\d\\d_\\d\\d_\\d{3}\\.mp3"));
        // The image keeps the audio's base name and only swaps the extension to .png.
        assertEquals(recording.getAudiofilename().replace(".mp3", ".png"), recording.getImagename());
        assertTrue(recording.getDateRecorded() >= before);
        assertTrue(new File(MainActivity.recordingimagespath, recording.getImagename()).isFile());
        byte[] bytes = audio(recording.getAudiofilename());
        // The file must hold more than four times 417 bytes, and its first two bytes are checked
        // exactly.
        assertTrue(bytes.length > 4 * 417);
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xFB, bytes[1]);
    }

    @Test
    public void aPlaylistStationRecordsTheStreamItsPlaylistNames() throws Exception {
        // The same size and first-byte checks as the test above, but for Discover row 3, which
        // this test's name calls a playlist station.
        playDiscover(3, "Night Jazz Lounge");
        byte[] bytes = audio(recordASecond().getAudiofilename());
        assertTrue(bytes.length > 4 * 417);
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xFB, bytes[1]);
    }

    @Test
    public void nothingPlayingIsNotRecordedAndChangingStationOrPausingAsksFirst() throws Exception {
        // With nothing playing, the click only shows a toast and no recorder is created.
        record();
        assertEquals("Play a station to record it", ShadowToast.getTextOfLatestToast());
        assertNull(MainActivity.streamRecorder);

        playDiscover(0, "London Beat FM");
        record();
        // Pressing play while recording brings up the stop-station warning, and the negative
        // button leaves the recorder running.
        activity.findViewById(R.id.img_player_play).performClick();
        assertEquals(activity.getString(R.string.stop_station_while_recording__alert), Host.message(Host.dialog()));
        Host.button(Host.dialog(), DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle(Duration.ZERO);
        assertTrue(MainActivity.streamRecorder.isRecording());

        // Moving to the next station while recording brings up a different warning. Accepting it
        // ends the recording, saves exactly one row and then plays Paris Jazz.
        activity.findViewById(R.id.img_player_next).performClick();
        Dialog warning = Host.dialog();
        assertEquals(activity.getString(R.string.recording_while_changing_stations_alert), Host.message(warning));
        StreamRecorderV3 recorder = MainActivity.streamRecorder;
        Host.button(warning, DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(Duration.ZERO);
        recorder.join(5000);
        assertFalse(recorder.isRecording());
        assertEquals(1, new DatabaseHandler(activity).getAllRecordings().size());
        untilPlaying("Paris Jazz");
    }

    @Test
    public void aRecorderErrorShowsItsText() {
        playDiscover(0, "London Beat FM");
        // The playing station's URL is replaced with text that is not an address. The recorder
        // then fails to connect and shows the connecting-URL error text in a dialog.
        RadioPlayerService.getInstance().getPlayingRadioStation().setRadio_url("no address");
        record();
        // Each condition guards the next: the dialog must exist, be showing and have a message
        // view before Host.message reads that view.
        Host.idleUntil("the problem", () -> Host.dialog() != null && Host.dialog().isShowing()
                && Host.dialog().findViewById(android.R.id.message) != null
                && activity.getString(R.string.ERROR_PROBLEM_CONNECTING_URL_STRING).equals(Host.message(Host.dialog())));
        assertFalse(MainActivity.streamRecorder.isRecording());
        assertEquals(R.drawable.ic_record, icon(R.id.img_player_record));
    }

    @Test
    public void theNotificationsStopRecordingStopsAndSaves() throws Exception {
        playDiscover(0, "London Beat FM");
        record();
        // The lambda can only capture effectively final locals, so the AtomicReference carries the
        // found action out of it.
        AtomicReference<Notification.Action> stop = new AtomicReference<>();
        Host.idleUntil("the stop recording action", () -> {
            Notification notification = shadowOf(RadioPlayerService.getInstance()).getLastForegroundNotification();
            // contentEquals compares against the title's characters, since action.title is a
            // CharSequence and not always a String.
            for (Notification.Action action : notification.actions) {
                if ("Stop recording".contentEquals(action.title)) {
                    stop.set(action);
                }
            }
            return stop.get() != null;
        });
        StreamRecorderV3 recorder = MainActivity.streamRecorder;
        // Sending the action's PendingIntent has to give the same toast and the same single saved
        // row as the record button does.
        stop.get().actionIntent.send();
        Host.idleUntil("stopped", () -> !recorder.isRecording());
        assertEquals("Recording stopped and saved", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new DatabaseHandler(activity).getAllRecordings().size());
    }

    /**
     * Opens the first row's overflow menu and returns the PopupMenu that Robolectric saw shown
     * last. Callers then invoke its click listener directly instead of clicking a menu view.
     */
    private PopupMenu overflow(RecyclerView list) {
        Host.row(list, 0).findViewById(R.id.overflow).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    @Test
    public void recordingsScreenListsPlaysSharesAndDeletes() throws Exception {
        playDiscover(0, "London Beat FM");
        Recording recording = recordASecond();

        Host.drawer(activity, R.id.drawer_recordings);
        RecyclerView list = Host.list(activity.getWindow().getDecorView(), 1);
        assertEquals("London Beat FM", ((TextView) Host.row(list, 0).findViewById(R.id.row_label)).getText().toString());
        // The category line reads RECORDING, then a dash-separated date and a colon-separated
        // time.
        assertTrue(((TextView) Host.row(list, 0).findViewById(R.id.row_category)).getText().toString()
                .matches("RECORDING \\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));

        Host.row(list, 0).findViewById(R.id.relativeLayout).performClick();
        // The item must be marked as an audio recording, and ExoPlayer must reach STATE_READY,
        // before the record click is tried.
        Host.idleUntil("the recording playing", () -> RadioPlayerService.getInstance().getPlayingRadioStation().isAudioRecording()
                && Constant.simpleExoPlayer != null && Constant.simpleExoPlayer.getPlaybackState() == com.google.android.exoplayer2.Player.STATE_READY);
        record();
        assertEquals("A recording cannot be recorded", ShadowToast.getTextOfLatestToast());

        PopupMenu popup = overflow(list);
        // Share must start a chooser that wraps an ACTION_SEND intent. That intent's EXTRA_STREAM
        // is the address of the same audio file, found by name.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_context_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Constants.getAudioFileNameAndPath(activity, "RecordRadioTune", recording.getAudiofilename()).getFullnameandfilepath(),
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        popup = overflow(list);
        // Delete stops playback, so the service singleton becomes null. It also removes the row
        // and the file, after which a lookup by name returns null.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_context_recording));
        Host.idleUntil("stopped", () -> RadioPlayerService.getInstance() == null);
        assertEquals("The recording was deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(new DatabaseHandler(activity).getAllRecordings().isEmpty());
        assertNull(Constants.getAudioFileNameAndPath(activity, "RecordRadioTune", recording.getAudiofilename()));
        Host.list(activity.getWindow().getDecorView(), 0);
    }

    @Test
    public void deletingARecordingWhoseAudioIsGoneStillEmptiesTheList() {
        // This row's audio and image files never existed. Deleting it must still empty the
        // database and show lyt_no_recordings.
        new DatabaseHandler(activity).addRecording(new Recording(0, "London Beat FM", "gone.png", "", "gone.mp3", System.currentTimeMillis()));
        Host.drawer(activity, R.id.drawer_recordings);
        PopupMenu popup = overflow(Host.list(activity.getWindow().getDecorView(), 1));
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_context_recording));
        Host.idleUntil("the empty list", () -> activity.findViewById(R.id.lyt_no_recordings).getVisibility() == View.VISIBLE);
        assertTrue(new DatabaseHandler(activity).getAllRecordings().isEmpty());
    }

    /**
     * The player record button, the expanded record button and the favourite star must all have
     * the given visibility.
     */
    private void assertRecordAndStarShown(int visibility) {
        for (int id : new int[]{R.id.img_player_record, R.id.img_record_expand, R.id.img_favorite}) {
            assertEquals(visibility, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void aPlayingRecordingHidesRecordAndStarAndAStationShowsThem() throws Exception {
        playDiscover(0, "London Beat FM");
        recordASecond();
        Host.drawer(activity, R.id.drawer_recordings);
        Host.row(Host.list(activity.getWindow().getDecorView(), 1), 0).findViewById(R.id.relativeLayout).performClick();
        // While a recording plays, the three views are INVISIBLE; once a Discover station plays
        // again, they are VISIBLE.
        Host.idleUntil("the recording playing", () -> RadioPlayerService.getInstance().getPlayingRadioStation().isAudioRecording());
        assertRecordAndStarShown(View.INVISIBLE);

        playDiscover(1, "Paris Jazz");
        assertRecordAndStarShown(View.VISIBLE);
    }

    @Test
    public void recorderRulesNamesFormatsAndErrorCodes() throws Exception {
        // Characters that are not letters or digits are dropped. A cleaned name starting with a
        // digit, such as 1Xtra, gets the RadioTune__ prefix, and one that cleans to nothing, such
        // as the katakana name, becomes the prefix alone.
        assertEquals("Radio1FM", StreamRecorderV3.CleanFilename("Radio 1 FM!"));
        assertEquals("RadioTune__1Xtra", StreamRecorderV3.CleanFilename("1Xtra"));
        assertEquals("RadioTune__", StreamRecorderV3.CleanFilename("ラジオ"));

        // The stream path on the feed server is detected as Constants.MP3, and the image path
        // gives -1.
        assertEquals(Constants.MP3, StreamRecorderV3.getStreamType(server.base() + "stream/uk1"));
        assertEquals(-1, StreamRecorderV3.getStreamType(server.base() + "images/station.png"));
        // setFormatOfStream changes static state: 1 gives .aac and -1 gives .mp3.
        StreamRecorderV3.setFormatOfStream(1);
        assertEquals(".aac", StreamRecorderV3.getFormatOfStream());
        StreamRecorderV3.setFormatOfStream(-1);
        assertEquals(".mp3", StreamRecorderV3.getFormatOfStream());

        // Codes 2 and 3 map to the saving-location and disc-full strings; code 5 gets the
        // unknown-error string.
        assertEquals(activity.getString(R.string.ERROR_PROBLEM_SAVING_TO_LOCATION_STRING), Constants.getErrorString(2, activity));
        assertEquals(activity.getString(R.string.ERROR_PROBLEM_JAVA_IO_EXCEPTION_DISC_FULL_STRING), Constants.getErrorString(3, activity));
        assertEquals(activity.getString(R.string.ERROR_UNKNOWN_STRING), Constants.getErrorString(5, activity));
    }

    @Test
    public void aStreamDroppedWhileRecordingEndsTheRecording() throws Exception {
        // One chunk of audio, then the connection ends before the chunked body does.
        String dropped = Host.serve("HTTP/1.1 200 OK\r\nContent-Type: audio/mpeg\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n" + "x".repeat(1024) + "\r\n");
        // The image comes from the feed server, but the stream comes from the one-shot response
        // above. The recorder must end within the five-second join, stop recording and report that
        // it ran.
        ItemRadio station = new ItemRadio("dd1", "Dropped FM", server.base() + "images/station.png", dropped + "stream", "Pop");
        StreamRecorderV3 recorder = new StreamRecorderV3(activity, "RecordRadioTune", true, station, false);
        recorder.start();
        recorder.join(5000);
        assertFalse(recorder.isAlive());
        assertFalse(recorder.isRecording());
        assertTrue(recorder.hasRun());
    }

    @Test
    public void aRecordingWhoseFileExistsIsRefusedUnlessOverwriting() throws Exception {
        ItemRadio station = new ItemRadio("uk1", "London Beat FM", server.base() + "images/station.png", server.base() + "stream/uk1", "Pop");
        // Cancelled after half a second, this recorder leaves a file named just LondonBeatFM.mp3,
        // with no timestamp part.
        StreamRecorderV3 first = new StreamRecorderV3(activity, "RecordRadioTune", false, station, false);
        first.start();
        Thread.sleep(500);
        first.cancel();
        first.join(5000);
        assertNotNull(Constants.getAudioFileNameAndPath(activity, "RecordRadioTune", "LondonBeatFM.mp3"));

        AtomicReference<String> problem = new AtomicReference<>();
        // A second recorder built the same way must report code 4, with an extra ending in
        // RecordRadioTune/LondonBeatFM.mp3, and must not record. If the listener is never called,
        // problem.get() is null and the match throws NullPointerException.
        StreamRecorderV3 second = new StreamRecorderV3(activity, "RecordRadioTune", false, station, false);
        second.setCustomEventListener((code, extra) -> problem.set(code + " " + extra));
        second.start();
        second.join(5000);
        assertTrue(problem.get(), problem.get().matches("4 .*RecordRadioTune/LondonBeatFM\\.mp3"));
        assertFalse(second.isRecording());

        // With the last argument true, the same existing file is accepted, so this listener must
        // never fire.
        StreamRecorderV3 overwrite = new StreamRecorderV3(activity, "RecordRadioTune", false, station, true);
        overwrite.setCustomEventListener((code, extra) -> problem.set("overwrite " + code));
        // Cleared after the new listener is set and before start, so the value left by the second
        // recorder cannot pass for a report from this one.
        problem.set(null);
        overwrite.start();
        Thread.sleep(500);
        overwrite.cancel();
        overwrite.join(5000);
        assertNull(problem.get());
    }
}
