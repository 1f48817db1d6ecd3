/*
 * Plays one station at a time through the shared Constant.simpleExoPlayer and drives
 * MainActivity's play, buffer and title views while the context it was given is that activity.
 * Notification buttons come back as intents to onStartCommand, which plays, toggles, steps through
 * Constant.item_radio, stops, or passes on the request to stop recording. Each play releases the
 * old player first, picks a file, a stream named by a playlist, or the plain URL, and builds a new
 * player whose listener reports state, ICY titles and errors back. The foreground notification is
 * rebuilt on each play, play/pause change and title change.
 */
package com.app.recordradiotune.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.recordradiotune.R;
import com.app.recordradiotune.activities.MainActivity;
import com.app.recordradiotune.models.FileInfo;
import com.app.recordradiotune.models.ItemRadio;
import com.app.recordradiotune.services.parser.ParserM3UToURL;
import com.app.recordradiotune.utilities.Constants;
import com.app.recordradiotune.utils.Constant;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;

/**
 * Plays the chosen station with Constant.simpleExoPlayer and reports to MainActivity. Its state is
 * static, so the instance that the activity creates and the one that Android starts are one player.
 */
public class RadioPlayerService extends Service {

    /**
     * Every action string shares this prefix. The notification's pending intents and
     * onStartCommand compare against these same constants.
     */
    private static final String ACTION = "com.incrediblesoftwareuk.recordradiotune.action.";
    public static final String ACTION_PLAY = ACTION + "PLAY";
    public static final String ACTION_TOGGLE = ACTION + "TOGGLE_PLAYPAUSE";
    public static final String ACTION_NEXT = ACTION + "NEXT";
    public static final String ACTION_PREVIOUS = ACTION + "PREVIOUS";
    public static final String ACTION_STOP = ACTION + "STOP";
    private static final String CHANNEL_ID = "radio_player";
    private static final int NOTIFICATION_ID = 1;

    /**
     * These are static, so any instance sees the same instance, context and station. The context
     * is the target of every UI callback.
     */
    private static RadioPlayerService service;
    private static Context context;
    private static ItemRadio radio;

    public static RadioPlayerService getInstance() {
        return service;
    }

    /**
     * The instance made here is not started by Android. onCreate replaces service with the
     * instance Android actually starts.
     */
    public static RadioPlayerService createInstance() {
        service = new RadioPlayerService();
        return service;
    }

    /**
     * This must be called before a play request, because play() returns at once when radio is
     * null.
     */
    public void initialize(Context context, ItemRadio radio) {
        RadioPlayerService.context = context;
        RadioPlayerService.radio = radio;
    }

    public static void initNewContext(Context context) {
        RadioPlayerService.context = context;
    }

    public ItemRadio getPlayingRadioStation() {
        return radio;
    }

    /**
     * True only while a player exists and wants to play. It stays true while buffering, since
     * playWhenReady is set before the stream is ready.
     */
    public boolean isPlaying() {
        return Constant.simpleExoPlayer != null && Constant.simpleExoPlayer.getPlayWhenReady();
    }

    /**
     * Where the recording saved under this audio file name lies: a content URI from Android 10 on,
     * a path before; null when there is none.
     */
    public static String getAudioFileNameURI(Context context, String audiofilename) {
        FileInfo fileInfo = Constants.getAudioFileNameAndPath(context, Constants.APPFOLDERNAME, audiofilename);
        return fileInfo == null ? null : fileInfo.getFullnameandfilepath();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        service = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves action null, and every comparison below is written as
        // constant.equals(action), so nothing runs.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_PLAY.equals(action)) {
            play();
        } else if (ACTION_TOGGLE.equals(action)) {
            // A toggle with no player starts the current station rather than doing nothing.
            if (Constant.simpleExoPlayer == null) {
                play();
            } else {
                Constant.simpleExoPlayer.setPlayWhenReady(!Constant.simpleExoPlayer.getPlayWhenReady());
            }
        } else if ((ACTION_NEXT.equals(action) || ACTION_PREVIOUS.equals(action)) && Constant.item_radio.size() > 0) {
            int step = ACTION_NEXT.equals(action) ? 1 : -1;
            // The index wraps both ways. With 5 stations, previous from 0 gives (0 - 1 + 5) % 5 =
            // 4, and next from 4 gives (4 + 1 + 5) % 5 = 0. The size check above avoids a modulo
            // by zero.
            Constant.position = (Constant.position + step + Constant.item_radio.size()) % Constant.item_radio.size();
            radio = Constant.item_radio.get(Constant.position);
            play();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (Constants.ACTION_STOP_RECORDING.equals(action)) {
            // The stop-recording request is passed on as a local broadcast with the same action.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Constants.ACTION_STOP_RECORDING));
        }
        // START_NOT_STICKY means Android does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The player is released before service is cleared, so no callback runs against a released
        // player.
        releasePlayer();
        service = null;
        super.onDestroy();
    }

    private MainActivity activity() {
        // UI updates go out only when the stored context is MainActivity. Any other context gets
        // no callbacks.
        return context instanceof MainActivity ? (MainActivity) context : null;
    }

    /**
     * A recording plays from where it was saved, a .m3u or .pls station from the stream its
     * playlist names (read off the main thread), any other station from its URL.
     */
    private void play() {
        // The previous player is released first, so only one player is ever live.
        releasePlayer();
        if (radio == null) {
            return;
        }
        // The station is captured so the playlist thread can tell if another station was chosen
        // while it ran.
        final ItemRadio station = radio;
        // A recording shows Constants.RECORDING as its title. A stream starts with an empty title
        // until ICY metadata arrives.
        Constant.metadata = station.isAudioRecording() ? Constants.RECORDING : "";
        if (activity() != null) {
            activity().changeText(station);
            activity().setBuffer(true);
        }
        String url = station.getRadio_url();
        if (station.isAudioRecording()) {
            // For a recording, the URL field holds the saved file's name. When no file is found,
            // prepare gets null and reports an error.
            prepare(getAudioFileNameURI(this, url));
        } else if (url.toLowerCase().endsWith(".m3u") || url.toLowerCase().endsWith(".pls")) {
            final String type = url.toLowerCase().endsWith(".m3u") ? "m3u" : "pls";
            final Handler main = new Handler(Looper.getMainLooper());
            // The playlist is fetched and parsed on a new thread, and the resulting stream is
            // prepared on the main looper.
            new Thread(() -> {
                final String stream = ParserM3UToURL.parse(url, type);
                main.post(() -> {
                    // The comparison is by reference. If radio changed meanwhile, this stream is
                    // dropped and the newer play() keeps its own player.
                    if (station == radio) {
                        prepare(stream);
                    }
                });
            }).start();
        } else {
            prepare(url);
        }
        // The notification is built before the player is ready, so it first shows play rather than
        // pause.
        updateNotification();
    }

    private void prepare(String url) {
        // A null stream, such as a missing recording or a playlist that gave no stream, takes the
        // same path as a playback error.
        if (url == null) {
            onError();
            return;
        }
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(this).build();
        // The player is published in Constant so isPlaying and releasePlayer, and code outside
        // this class, use this same object.
        Constant.simpleExoPlayer = player;
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                MainActivity activity = activity();
                if (activity == null) {
                    return;
                }
                // Buffering turns the spinner on. READY turns it off and syncs the play/pause
                // button; other states change nothing.
                if (state == Player.STATE_BUFFERING) {
                    activity.setBuffer(true);
                } else if (state == Player.STATE_READY) {
                    activity.setBuffer(false);
                    activity.changePlayPause(player.getPlayWhenReady());
                }
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                if (activity() != null) {
                    activity().changePlayPause(playWhenReady);
                }
                updateNotification();
            }

            @Override
            public void onMetadata(Metadata metadata) {
                for (int i = 0; i < metadata.length(); i++) {
                    // Only ICY entries with a non-null title are used. Each one replaces
                    // Constant.metadata and refreshes the activity and notification.
                    if (metadata.get(i) instanceof IcyInfo && ((IcyInfo) metadata.get(i)).title != null) {
                        Constant.metadata = ((IcyInfo) metadata.get(i)).title;
                        if (activity() != null) {
                            activity().changeSongName(Constant.metadata);
                        }
                        updateNotification();
                    }
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                onError();
            }
        });
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();
        // With playWhenReady set, playback starts as soon as the player reaches READY.
        player.setPlayWhenReady(true);
    }

    private void onError() {
        // The failed player is released. The activity is told that playback stopped, and the toast
        // shows only when that activity is present.
        releasePlayer();
        if (activity() != null) {
            activity().setBuffer(false);
            activity().changePlayPause(false);
            Toast.makeText(this, getString(R.string.ERROR_PROBLEM_CONNECTING_URL_STRING), Toast.LENGTH_SHORT).show();
        }
    }

    private void releasePlayer() {
        if (Constant.simpleExoPlayer != null) {
            // Clearing the field after release keeps later checks from touching a released player.
            Constant.simpleExoPlayer.release();
            Constant.simpleExoPlayer = null;
        }
    }

    private void stop() {
        releasePlayer();
        if (activity() != null) {
            activity().setBuffer(false);
            activity().changePlayPause(false);
        }
        // The notification is removed before the service stops itself.
        stopForeground(true);
        stopSelf();
    }

    private PendingIntent action(String action) {
        Intent intent = new Intent(this, RadioPlayerService.class).setAction(action);
        // Each action's request code is its string's hash, so the buttons' pending intents stay
        // separate. FLAG_IMMUTABLE keeps their contents fixed.
        return PendingIntent.getService(this, action.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The foreground notification: station, now-playing title and the actions this service takes;
     * stop recording too while a recording runs.
     */
    private void updateNotification() {
        // Only the instance registered in service, and only with a station set, posts the
        // notification. Calls on any other instance return here.
        if (service != this || radio == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists leaves it as it is, so this call is repeated
            // on every update.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // SINGLE_TOP makes a tap reuse MainActivity when it is already on top instead of stacking
        // a new copy.
        Intent open = new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_play_arrow_white)
                .setContentTitle(radio.getRadio_name())
                .setContentText(Constant.metadata)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE))
                .setOnlyAlertOnce(true)
                .addAction(0, getString(R.string.previous), action(ACTION_PREVIOUS))
                .addAction(0, getString(isPlaying() ? R.string.pause : R.string.play), action(ACTION_TOGGLE))
                .addAction(0, getString(R.string.next), action(ACTION_NEXT))
                .addAction(0, getString(R.string.stop), action(ACTION_STOP));
        // The stop-recording button appears only while MainActivity's recorder reports it is
        // recording. Its intent reaches onStartCommand, which passes it on as a broadcast.
        if (MainActivity.streamRecorder != null && MainActivity.streamRecorder.isRecording()) {
            builder.addAction(0, getString(R.string.stop_recording), action(Constants.ACTION_STOP_RECORDING));
        }
        Notification notification = builder.build();
        // Each call posts under the same id, replacing the earlier notification and keeping the
        // service in the foreground.
        startForeground(NOTIFICATION_ID, notification);
    }
}
