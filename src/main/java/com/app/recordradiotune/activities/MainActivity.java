/*
 * The main screen of a radio streaming and recording app. It hosts a navigation drawer whose items
 * swap fragments in one container, and a sliding-up player panel that mirrors a RadioPlayerService
 * singleton through static state in Constant: the station list, current position, radio_type,
 * is_playing and metadata. User actions become intents sent with startService, and the service
 * reports back through changePlayPause, changeText and setBuffer. Recording is a start/stop toggle
 * on a static StreamRecorderV3 that saves a Recording row when it stops, and a stop request can
 * also arrive through a local broadcast. Ads are skipped for subscribers, and the sleep timer
 * pairs AlarmManager with SharedPref.
 */
package com.app.recordradiotune.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.transition.Slide;

import com.app.recordradiotune.R;
import com.app.recordradiotune.enums.FileType;
import com.app.recordradiotune.enums.SubscriptionMessage;
import com.app.recordradiotune.enums.UserAction;
import com.app.recordradiotune.fragments.FragmentAbout;
import com.app.recordradiotune.fragments.FragmentCategoryDetail;
import com.app.recordradiotune.fragments.FragmentDiscovery;
import com.app.recordradiotune.fragments.FragmentRecordings;
import com.app.recordradiotune.fragments.FragmentTabLayout;
import com.app.recordradiotune.listeners.BadStationReportListener;
import com.app.recordradiotune.listeners.RecordStopNotificationListener;
import com.app.recordradiotune.listeners.RecordableListener;
import com.app.recordradiotune.listeners.ShareRecordingListener;
import com.app.recordradiotune.models.FileInfo;
import com.app.recordradiotune.models.ItemRadio;
import com.app.recordradiotune.models.RecordRadioCountryInfo;
import com.app.recordradiotune.models.Recording;
import com.app.recordradiotune.services.RadioPlayerService;
import com.app.recordradiotune.services.RecordStreamReceiver;
import com.app.recordradiotune.services.StreamRecorderV3;
import com.app.recordradiotune.utilities.Constants;
import com.app.recordradiotune.utilities.RateMyApp;
import com.app.recordradiotune.utils.AppBarLayoutBehavior;
import com.app.recordradiotune.utils.Constant;
import com.app.recordradiotune.utils.DatabaseHandler;
import com.app.recordradiotune.utils.SharedPref;
import com.app.recordradiotune.utils.SleepTimeReceiver;
import com.app.recordradiotune.utils.StatusBarView;
import com.app.recordradiotune.utils.Tools;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.labo.kaji.relativepopupwindow.RelativePopupWindow;
import com.makeramen.roundedimageview.RoundedImageView;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.picasso.transformations.BlurTransformation;

/**
 * The class receives drawer item selections, the result of a bad-station report, share requests
 * for recordings, and a stop-recording request that RecordStreamReceiver reaches through the
 * static listener field.
 */
@SuppressLint("NonConstantResourceId")
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, BadStationReportListener, ShareRecordingListener, RecordStopNotificationListener {

    private static final int COLLAPSING_TOOLBAR = 0;
    private static final String COLLAPSING_TOOLBAR_FRAGMENT_TAG = "";
    /**
     * Bundle key under which onSaveInstanceState stores selectedIndex; onCreate reads it back on
     * recreation to re-check the drawer item at that index.
     */
    private static final String SELECTED_TAG = "selected_index";

    private static final int REQUESTCODE_STORAGE_PERMISSION = 10;

    /**
     * Static, so every instance shares it. Within this class only a fresh onCreate writes it,
     * setting it to 0.
     */
    private static int selectedIndex;
    /**
     * Holds the most recently created activity so code without a direct reference can ask it to
     * stop a recording. onDestroy clears it only if it still points at the instance being
     * destroyed.
     */
    private static RecordStopNotificationListener recordStopNotificationListener;

    public static String recordradiohomefolderpath;
    /**
     * Set by startup to the app's internal files directory. prepareRecordingStreamFilenames and
     * recordstream read it as the destination for recordings.
     */
    public static String recordaudiopath;
    public static String recordingimagespath;
    /**
     * Static, so the recorder and its isRecording state outlive one activity instance. Playback
     * controls, ad display and the text colours all check it before acting.
     */
    public static StreamRecorderV3 streamRecorder;
    /**
     * When true, banner, interstitial and rewarded ads are skipped, and the drawer's subscribe
     * item only reports that the user is already subscribed.
     */
    public static boolean isSubscriber = false;

    /**
     * Returns null before any onCreate and after the registering instance is destroyed, so callers
     * must check the result for null.
     */
    public static final RecordStopNotificationListener getRecordStopNotificationListenerInstance() {
        return recordStopNotificationListener;
    }

    /**
     * Compares the fully qualified class name against every running service the system reports.
     * The exit dialog uses it to send a stop intent only when the player service is running.
     */
    private final boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager m = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : m.getRunningServices(Integer.MAX_VALUE))
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        return false;
    }

    /**
     * The same instance must be passed to both register and unregister; onCreate creates it and
     * onDestroy releases it.
     */
    private RecordStreamReceiver rsr;

    /**
     * Uses LocalBroadcastManager, so only in-process broadcasts carrying
     * Constants.ACTION_STOP_RECORDING reach the receiver.
     */
    private void registerRecordStreamReceiver(RecordStreamReceiver recordStreamReceiver) {
        Log.e("registerRecordStreamRec", "Now in..RecordStreamReceiver (class)");
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_STOP_RECORDING);
        lbm.registerReceiver(recordStreamReceiver, filter);
    }

    private void unregisterRecordStreamReceiver(RecordStreamReceiver recordStreamReceiver) {
        Log.e("unregisterRecordStreamR", "Now in..RecordStreamReceiver (class)");
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.unregisterReceiver(recordStreamReceiver);
    }

    /**
     * One flag drives both the banner ad view and the drawer's subscribe item. adView is assigned
     * only in loadBannerAd, which returns early for subscribers, so it can still be null here.
     */
    private void showSubscribeButtonDrawerButton(boolean showsubscribe) {

        if (adView != null) {
            if (showsubscribe) {
                adView.setVisibility(View.VISIBLE);
            } else {
                adView.setVisibility(View.GONE);
            }
        }

        if (navigationView != null) {
            // Assumes the drawer menu contains drawer_subscribe; without that item, findItem
            // returns null and the next call throws.
            MenuItem nav_subscribe = navigationView.getMenu().findItem(R.id.drawer_subscribe);
            nav_subscribe.setVisible(showsubscribe);
        }

    }

    private static final String TAG = "MainActivity";
    EqualizerView equalizerView;
    final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 102;
    DatabaseHandler databaseHandler;
    private DrawerLayout drawerLayout;
    FragmentManager fragmentManager;
    NavigationView navigationView;
    RelativeLayout lyt_collapse;
    LinearLayout lyt_player_expand;
    LinearLayout lyt_play_collapse;
    RoundedImageView img_player;
    private AdView adView;
    /**
     * Null until an interstitial load finishes, and set back to null as soon as the ad is shown,
     * so each loaded ad is shown at most once.
     */
    private InterstitialAd normal_interstitialAd;
    /**
     * recordstream does nothing while this is false; it starts out true.
     */
    private boolean storagepermitted = true;
    /**
     * A separate interstitial, loaded with its own unit id and shown after a recording stops.
     */
    private InterstitialAd recordingstoppedinterstitialAd;
    /**
     * Counts calls to showInterstitialAd; an ad is tried only once the count reaches three.
     */
    private int intersitialcounter = 0;
    /**
     * Loaded by loadvideorewarded and dropped on show or dismiss; showRewardedAd falls back to
     * sharing directly while this is null.
     */
    public RewardedAd mRewardedAd = null;

    private static boolean storagePermitted(Activity activity) {
        int hasReadPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int hasWritePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (hasReadPermission == PackageManager.PERMISSION_GRANTED && hasWritePermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUESTCODE_STORAGE_PERMISSION);
        return false; //if not approved, will have to test again
    }

    /**
     * Processes the RequestPermissionResult.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the request code in PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE is handled, and only
        // the first result is looked at; a grant re-runs startup to set the storage paths.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startup(); //we can do the audio/images storage set-up if we have rights

            }
        }
    }


    /**
     * Becomes true once the panel is fully expanded. While it is true, the slide listener makes
     * the collapsed bar visible again as the panel moves down.
     */
    Boolean isExpand = false;
    FloatingActionButton fab_play_expand;
    private String recordedfilenameandpath;
    /**
     * Built on a fresh start from the intent extras, with the app defaults used where an extra is
     * missing.
     */
    public RecordRadioCountryInfo countryInfo;
    ImageButton img_collapse;
    ImageButton img_favorite;
    ImageButton img_next;
    ImageButton img_next_expand;
    ImageButton img_play;
    ImageButton img_previous;
    ImageButton img_previous_expand;
    ImageButton img_record_expand;
    ImageButton img_player_record;

    ImageButton img_volume;
    ImageButton img_timer;
    ImageButton img_share;
    ImageView img_music_background;
    ImageView img_radio;
    ProgressBar progressBar;
    ProgressBar progressBarCollapse;
    RelativeLayout lyt_expand;
    RelativeLayout lyt_seek_bar;
    LinearLayout lyt_collapse_color;
    SharedPref sharedPref;
    SeekBar seek_bar_song;
    SlidingUpPanelLayout slidingUpPanelLayout;
    StatusBarView statusBarView;
    ActionBarDrawerToggle actionBarDrawerToggle;
    Tools tools;
    TextView txt_duration;
    TextView txt_name;
    TextView txt_radio_music_song;
    TextView txt_radio_expand;
    TextView txt_song;
    TextView txt_song_expand;
    TextView txt_total_duration;
    View lyt_music_screen;
    /**
     * Drives the repeating seek bar update for tracks; seekBarUpdate removes pending callbacks
     * before posting, so only one loop runs.
     */
    private final Handler seekHandler = new Handler();
    /**
     * Drives the sleep timer countdown in the time dialog. Dismissing that dialog and onDestroy
     * both clear it.
     */
    Handler handler = new Handler();
    // repeats the seek bar update while a track is playing
    private Runnable run = new Runnable() {
        public void run() {
            try {
                seekBarUpdate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Applies only to tracks (radio_type false) while the app is open. Progress comes from
     * Tools.getProgressPercentage, given the player position and the item's duration converted by
     * Tools.calculateTime, and the secondary progress shows the buffered percentage. The method
     * re-posts itself every Constant.DELAY_PROGRESS while the service reports playing, so the loop
     * ends on pause. Any exception, such as an empty list or a missing player, is printed and the
     * loop stops.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void seekBarUpdate() {
        try {
            if (!Constant.radio_type && Constant.is_app_open) {
                seek_bar_song.setProgress(Tools.getProgressPercentage(Constant.simpleExoPlayer.getCurrentPosition(), Tools.calculateTime(Constant.item_radio.get(Constant.position).getDuration())));
                txt_duration.setText(Tools.milliSecondsToTimer(Constant.simpleExoPlayer.getCurrentPosition()));
                Log.e("duration", Tools.milliSecondsToTimer(Constant.simpleExoPlayer.getCurrentPosition()) + "");
                seek_bar_song.setSecondaryProgress(Constant.simpleExoPlayer.getBufferedPercentage());

                if (RadioPlayerService.getInstance().isPlaying()) {
                    seekHandler.removeCallbacks(run);
                    seekHandler.postDelayed(run, Constant.DELAY_PROGRESS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a popup anchored to the volume button. Its vertical seek bar spans the media stream's
     * full index range, from 0 to getStreamMaxVolume, and starts at the current volume.
     */
    @SuppressLint("SetTextI18n")
    public void changeVolume() {
        RelativePopupWindow pw = new RelativePopupWindow(this);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View view = layoutInflater.inflate(R.layout.lyt_volume, null);
        ImageView img_volume_min = view.findViewById(R.id.img_volume_min);
        ImageView img_volume_max = view.findViewById(R.id.img_volume_max);
        img_volume_max.setColorFilter(Color.BLACK);
        img_volume_min.setColorFilter(Color.BLACK);
        VerticalSeekBar seekBarVolume = view.findViewById(R.id.seek_bar_volume);
        // Thumb and track are tinted with the two theme colours kept in SharedPref.
        seekBarVolume.getThumb().setColorFilter(sharedPref.getFirstColor(), PorterDuff.Mode.SRC_IN);
        seekBarVolume.getProgressDrawable().setColorFilter(sharedPref.getSecondColor(), PorterDuff.Mode.SRC_IN);
        final AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        seekBarVolume.setMax(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekBarVolume.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC));
        seekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each move sets the media volume at once; flags 0 means the system volume panel
                // is not shown.
                am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // A focusable popup with a set background closes when the user touches outside it.
        pw.setFocusable(true);
        pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pw.setContentView(view);
        pw.showOnAnchor(img_volume, 1, 0);
    }

    /**
     * Binds every player view and attaches the listeners. It relies on tools, sharedPref and
     * databaseHandler, so onCreate creates those first.
     */
    public void initComponent() {
        fragmentManager = getSupportFragmentManager();
        slidingUpPanelLayout = findViewById(R.id.sliding_layout);
        lyt_music_screen = findViewById(R.id.layout_music_player);
        img_music_background = findViewById(R.id.img_music_background);
        equalizerView = findViewById(R.id.equalizer_view);
        progressBar = findViewById(R.id.progress_bar);
        progressBarCollapse = findViewById(R.id.progress_bar_collapse);
        seek_bar_song = findViewById(R.id.seek_bar_song);
        img_share = findViewById(R.id.img_share);
        img_timer = findViewById(R.id.img_timer);
        img_player = findViewById(R.id.img_cover_small);
        img_previous = findViewById(R.id.img_player_previous);
        img_previous_expand = findViewById(R.id.img_previous_expand);
        img_next = findViewById(R.id.img_player_next);
        img_next_expand = findViewById(R.id.img_next_expand);
        img_record_expand = findViewById(R.id.img_record_expand);
        img_player_record = findViewById(R.id.img_player_record);
        img_play = findViewById(R.id.img_player_play);
        img_favorite = findViewById(R.id.img_favorite);
        img_volume = findViewById(R.id.img_volume);
        img_collapse = findViewById(R.id.img_collapse);
        txt_name = findViewById(R.id.txt_radio_name);
        txt_song = findViewById(R.id.txt_metadata);
        fab_play_expand = findViewById(R.id.fab_play);
        img_radio = findViewById(R.id.img_cover_large);
        txt_radio_expand = findViewById(R.id.txt_radio_name_expand);
        txt_radio_music_song = findViewById(R.id.txt_radio_music_expand);
        txt_song_expand = findViewById(R.id.txt_metadata_expand);
        txt_duration = findViewById(R.id.txt_song_duration);
        txt_total_duration = findViewById(R.id.txt_total_duration);
        lyt_player_expand = findViewById(R.id.lyt_player_expand);
        lyt_play_collapse = findViewById(R.id.lyt_play_collapse);
        lyt_seek_bar = findViewById(R.id.lyt_song_seek_bar);
        lyt_collapse = findViewById(R.id.lyt_collapse);
        lyt_collapse_color = findViewById(R.id.lyt_collapse_color);
        lyt_expand = findViewById(R.id.ll_expand);
        // The expanded layout starts fully transparent, and the slide listener fades it in as the
        // panel opens.
        lyt_expand.setAlpha(0.0F);

        // Offline, the app name is shown in place of a station name. The play buttons treat a
        // txt_name equal to the app name as "no station selected", so this text doubles as that
        // marker.
        if (!tools.isNetworkAvailable()) {
            txt_name.setText(getResources().getString(R.string.app_name));
            txt_radio_expand.setText(getResources().getString(R.string.app_name));
            txt_song.setText(getResources().getString(R.string.internet_not_connected));
            txt_song_expand.setText(getResources().getString(R.string.internet_not_connected));
            lyt_seek_bar.setVisibility(View.GONE);
        }

        // Brings the controls into line with a service that may already be playing when the
        // activity is created again.
        setIfPlaying();

        seek_bar_song.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }


            // Seeking happens only on release. The bar's percentage is converted back to
            // milliseconds of the current item's duration before the player seeks.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // forward or backward to certain seconds
                try {
                    Constant.simpleExoPlayer.seekTo((int) Tools.getSeekFromPercentage(progress, Tools.calculateTime(Constant.item_radio.get(Constant.position).getDuration())));
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }


        });

        lyt_collapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });

        lyt_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Only the collapsed bar can drag the panel, so touches on the expanded controls are not
        // taken as drags.
        slidingUpPanelLayout.setDragView(lyt_collapse);
        slidingUpPanelLayout.setShadowHeight(0);
        // Cross-fades the two layouts as the panel moves. At slideOffset 0.25, for example, the
        // expanded layout gets alpha 0.25 and the collapsed bar 0.75. At 0 the expanded layout is
        // hidden, and at 1 the collapsed bar is removed and isExpand is set.
        slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                if (slideOffset == 0) {
                    isExpand = false;
                    lyt_expand.setVisibility(View.GONE);

                } else if (slideOffset > 0 && slideOffset < 1) {
                    // Coming down from full expansion, the collapsed bar was GONE, so it is made
                    // visible again before its alpha rises.
                    if (isExpand) {
                        lyt_collapse.setVisibility(View.VISIBLE);
                        lyt_expand.setAlpha(slideOffset);
                        lyt_collapse.setAlpha(1 - slideOffset);
                    } else {
                        lyt_expand.setVisibility(View.VISIBLE);
                        lyt_expand.setAlpha(slideOffset);
                        lyt_collapse.setAlpha(1 - slideOffset);
                    }

                } else {
                    isExpand = true;
                    lyt_collapse.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    Log.d("INFO", "Do nothing");
                }
            }
        });

        // Both record buttons run through prepareRecordAudio, which checks that a live station is
        // playing before recordstream starts or stops the recording.
        img_record_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("Mainactivity", "Number of recordings = " + Constants.getNumberOfRecordingsInPref(MainActivity.this));
                prepareRecordAudio();
            }
        });

        img_player_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("Mainactivity", "Number of recordings = " + Constants.getNumberOfRecordingsInPref(MainActivity.this));
                prepareRecordAudio();
            }
        });

        // The play button checks three things in order: network, a selected station, and whether
        // pausing would cut off a recording. Pausing a station that is being recorded first asks
        // the user; otherwise clickPlay toggles or starts playback.
        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!tools.isNetworkAvailable()) { // network is disconnected
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
                } else if (txt_name.getText().equals(getString(R.string.app_name))) { // radio not selected when clicked pause
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.no_radio_selected), Toast.LENGTH_SHORT).show();
                } else {
                    if (RadioPlayerService.getInstance() != null && MainActivity.streamRecorder != null) {
                        if (RadioPlayerService.getInstance().isPlaying() && (MainActivity.streamRecorder.isRecording())) {
                            warn_currentlyrecording_dialog(UserAction.Pause);
                        } else {
                            clickPlay(Constant.position, Constant.radio_type);
                        }
                    } else {
                        clickPlay(Constant.position, Constant.radio_type);
                    }

                }
            }
        });

        // The expanded panel's play button runs the same checks as the collapsed one.
        fab_play_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!tools.isNetworkAvailable()) { // network is disconnected
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
                } else if (txt_name.getText().equals(getString(R.string.app_name))) { // radio not selected when clicked pause
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.no_radio_selected), Toast.LENGTH_SHORT).show();
                } else {
                    if (RadioPlayerService.getInstance() != null && MainActivity.streamRecorder != null) {
                        if (RadioPlayerService.getInstance().isPlaying() && (MainActivity.streamRecorder.isRecording())) {
                            warn_currentlyrecording_dialog(UserAction.Pause);
                        } else {
                            clickPlay(Constant.position, Constant.radio_type);
                        }
                    } else {
                        clickPlay(Constant.position, Constant.radio_type);
                    }

                }
            }
        });

        // The next and previous buttons on both bars go through togglePlayPosition, which warns
        // while a recording is running.
        img_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayPosition(true);
            }
        });

        img_next_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayPosition(true);
            }
        });

        img_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayPosition(false);
            }
        });

        img_previous_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayPosition(false);
            }
        });

        // With the sleep timer on, the dialog shows the countdown and offers to stop it; otherwise
        // it offers a duration to set.
        img_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getIsSleepTimeOn()) {
                    openTimeDialog();
                } else {
                    openTimeSelectDialog();
                }
            }
        });

        // Sharing needs at least one station in the list. The text joins two HTML string
        // resources, the first filled with the current station name and the app name, and then the
        // app's store listing.
        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constant.item_radio.size() > 0) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    String body = Html.fromHtml(getResources().getString(R.string.share_content_title, Constant.item_radio.get(Constant.position).getRadio_name(), getString(R.string.app_name))).toString();
                    body = body + "\n\n" + Html.fromHtml(getResources().getString(R.string.share_content_body)).toString();
                    shareIntent.putExtra(Intent.EXTRA_TEXT, body + "\n\n" + "http://play.google.com/store/apps/details?id=" + getPackageName());
                    startActivity(shareIntent);
                }
            }
        });

        img_collapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        img_volume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeVolume();
            }
        });

        // Offline taps do nothing. The station lookup sits in a try because an empty list or a
        // stale position throws, which shows the "no station selected" toast instead.
        img_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!tools.isNetworkAvailable())
                    return;
                String radio_id;
                try {
                    radio_id = Constant.item_radio.get(Constant.position).getRadio_id();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_station_selected), Toast.LENGTH_LONG).show();
                    return;
                }
                List<ItemRadio> item = databaseHandler.getFavRow(radio_id);
                // An empty result means the station is not yet a favourite. Adding is refused,
                // with the subscribe dialog shown, once the stored favourites count has reached
                // Constants.MAXIMUM_NUMBER_OF_FAVOURITES.
                if (item.size() == 0) {  //newly added

                    if (Constants.getNumberOfFavouritesInPref(MainActivity.this) >= Constants.MAXIMUM_NUMBER_OF_FAVOURITES) {
                        Subscription_dialog(SubscriptionMessage.FavouritesMax);
                        return;
                    }

                    databaseHandler.AddtoFavorite(new ItemRadio(
                            Constant.item_radio.get(Constant.position).getRadio_id(),
                            Constant.item_radio.get(Constant.position).getRadio_name(),
                            Constant.item_radio.get(Constant.position).getRadio_image(),
                            Constant.item_radio.get(Constant.position).getRadio_url(),
                            Constant.item_radio.get(Constant.position).getCategory_name()
                    ));
                    // The stored count is recomputed from the whole favourites table after each
                    // add or remove, so it stays in step with the database rather than being
                    // counted up or down.
                    List<ItemRadio> favourites = databaseHandler.getAllData();
                    Constants.setNumberOfFavouritesInPref(MainActivity.this, favourites.size());

                    Toast.makeText(getApplicationContext(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                    img_favorite.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_star_white));

                } else if (item.get(0).getRadio_id().equals(Constant.item_radio.get(Constant.position).getRadio_id())) {

                    databaseHandler.RemoveFav(new ItemRadio(Constant.item_radio.get(Constant.position).getRadio_id()));
                    List<ItemRadio> favourites = databaseHandler.getAllData();
                    Constants.setNumberOfFavouritesInPref(MainActivity.this, favourites.size());

                    Toast.makeText(getApplicationContext(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                    img_favorite.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_star_outline));
                }
            }
        });
        // Asks for the runtime permissions once the views are ready.
        checkPermission();
    }

    /**
     * Sets the star icon from the database, filled for a favourite and outlined otherwise.
     */
    public void checkFav(String radio_id) {
        if (databaseHandler.checkFav(radio_id)) {
            img_favorite.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_star_white));
        } else {
            img_favorite.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_star_outline));
        }
    }

    /**
     * Requests both permissions together if either is missing. Runtime requests exist only from
     * API 23, so older versions skip the request.
     */
    public void checkPermission() {
        if (
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 1);
            }
        }
    }

    /**
     * Links the drawer to the toolbar's navigation icon. syncState makes the icon match the
     * drawer's current open or closed state.
     */
    public void setupNavigationDrawer(Toolbar toolbar) {
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        // The field is static, so it points at the most recently created instance until another
        // one replaces it or that instance is destroyed.
        recordStopNotificationListener = this;  // stored so the receiver can reach this activity without a direct reference
        rsr = new RecordStreamReceiver();

        AppBarLayout appBarLayout = findViewById(R.id.tab_appbar_layout);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        // Attaches a custom scrolling behaviour to the app bar through its CoordinatorLayout
        // params.
        layoutParams.setBehavior(new AppBarLayoutBehavior());

        // seekBarUpdate only touches the views while this flag is true; onDestroy clears it.
        Constant.is_app_open = true;
        this.databaseHandler = new DatabaseHandler(this);
        this.sharedPref = new SharedPref(this);
        this.sharedPref.setCheckSleepTime();
        this.tools = new Tools(this);
        this.navigationView = findViewById(R.id.navigation_view);
        this.navigationView.setNavigationItemSelectedListener(this);

        LinearLayout lyt_header_info = this.navigationView.getHeaderView(0).findViewById(R.id.lyt_drawer_header_info);
        lyt_header_info.setVisibility(View.VISIBLE);
        this.drawerLayout = findViewById(R.id.drawer_layout);

        // On recreation, the checked drawer item is restored and the fragment manager brings the
        // shown fragment back; only a fresh start sets up the country and adds the first fragment.
        // The views, listeners, ads, paths and receiver below are set up in both cases.
        if (savedInstanceState != null) {
            // Restores the checked state of the drawer item stored by onSaveInstanceState.
            MenuItem menuItem = navigationView.getMenu().getItem(savedInstanceState.getInt(SELECTED_TAG));
            menuItem.setChecked(true);
        } else {
            selectedIndex = 0;
            // Intent extras choose the starting country, and a missing extra falls back to the app
            // default.
            String country = getIntent().getStringExtra(Constant.COUNTRYNAME);
            if (country == null) {
                country = Constant.DEFAULT_APP_COUNTRYNAME;
            }

            String country_id = getIntent().getStringExtra(Constant.COUNTRYID);
            if (country_id == null) {
                country_id = Constant.DEFAULT_APP_COUNTRYID;
            }

            countryInfo = new RecordRadioCountryInfo();
            countryInfo.setCountryName(country);
            countryInfo.setCountryId(country_id);

            // The default country opens the tab layout. Any other country opens the category
            // detail with the country id and name passed as category arguments, sliding in from
            // the bottom and out at the top.
            if (country_id.equals(Constant.DEFAULT_APP_COUNTRYID)) {
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new FragmentTabLayout(), COLLAPSING_TOOLBAR_FRAGMENT_TAG).commit();
            } else {
                FragmentCategoryDetail fragmentCategoryDetail = new FragmentCategoryDetail();
                Slide slideTransitionEnter = new Slide(Gravity.BOTTOM);
                fragmentCategoryDetail.setEnterTransition(slideTransitionEnter);

                Slide slideTransitionExit = new Slide(Gravity.TOP);
                fragmentCategoryDetail.setExitTransition(slideTransitionExit);

                Bundle bundle = new Bundle();
                bundle.putString("category_id", countryInfo.getCountryId());
                bundle.putString("category_name", countryInfo.getCountryName());
                fragmentCategoryDetail.setArguments(bundle);

                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragmentCategoryDetail, COLLAPSING_TOOLBAR_FRAGMENT_TAG).commit();

            }
        }
        statusBarView = findViewById(R.id.statusBar);
        // Must run after databaseHandler, sharedPref and tools are created, because initComponent
        // and setIfPlaying use them.
        initComponent();

        // Each ad load is asynchronous; the fields it fills stay null until its callback runs.
        loadBannerAd();

        loadInterstitialAd();

        loadRecordingInterstitialAd();

        loadvideorewarded();

        RateMyApp.rateMyAppDialog(this, Constants.SHOW_RATE_MY_APP_DIALOG_EVERY_N_TIMES);
        // Sets the recording paths before any record button can be pressed.
        startup();

        // From here a stop-recording broadcast reaches this activity's receiver until onDestroy.
        registerRecordStreamReceiver(rsr);

    }

    @Override
    protected void onDestroy() {
        // Clearing the flag stops seekBarUpdate from writing to this activity's views.
        Constant.is_app_open = false;
        unregisterRecordStreamReceiver(rsr);
        // A newer instance may already have replaced the static listener, so it is cleared only
        // while it still refers to this one.
        if (recordStopNotificationListener == this) {
            recordStopNotificationListener = null;
        }
        // the sleep timer dialog's countdown ends with the activity
        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.drawer_about:
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                    FragmentAbout fragmentAbout = new FragmentAbout();
                    Slide slideTransitionEnter = new Slide(Gravity.END);
                    fragmentAbout.setEnterTransition(slideTransitionEnter);

                    Slide slideTransitionExit = new Slide(Gravity.START);
                    fragmentAbout.setExitTransition(slideTransitionExit);

                    loadFrag(fragmentAbout, fragmentManager);
                    showInterstitialAd();

                }
                this.drawerLayout.closeDrawer(GravityCompat.START);
                return true;
            case R.id.drawer_discover:
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                    FragmentDiscovery fragmentDiscovery = new FragmentDiscovery();
                    Slide slideTransitionEnter = new Slide(Gravity.END);
                    fragmentDiscovery.setEnterTransition(slideTransitionEnter);

                    Slide slideTransitionExit = new Slide(Gravity.START);
                    fragmentDiscovery.setExitTransition(slideTransitionExit);

                    loadFrag(fragmentDiscovery, fragmentManager);
                    showInterstitialAd();

                }
                this.drawerLayout.closeDrawer(GravityCompat.START);
                return true;
            case R.id.drawer_favorite:
                if (!menuItem.isChecked()) {
                    FragmentTabLayout favouritesTabLayout = new FragmentTabLayout(1);
                    loadFrag(favouritesTabLayout, fragmentManager);
                    showInterstitialAd();

                }
                this.drawerLayout.closeDrawer(GravityCompat.START);
                return true;
            case R.id.drawer_home:
                menuItem.setChecked(true);

                FragmentTabLayout tabLayout = new FragmentTabLayout();
                loadFrag(tabLayout, fragmentManager);

                showInterstitialAd();

                this.drawerLayout.closeDrawer(GravityCompat.START);
                return true;
            case R.id.drawer_rate:
                // Tries the store app's market scheme first; if no app handles it, the same
                // listing opens in a browser.
                String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                showInterstitialAd();

                return true;
            case R.id.drawer_recordings:
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);

                    FragmentRecordings fragmentRecordings = new FragmentRecordings();
                    Slide slideTransitionEnter = new Slide(Gravity.END);
                    fragmentRecordings.setEnterTransition(slideTransitionEnter);

                    Slide slideTransitionExit = new Slide(Gravity.START);
                    fragmentRecordings.setExitTransition(slideTransitionExit);

                    loadFrag(fragmentRecordings, fragmentManager);
                    showInterstitialAd();

                }
                this.drawerLayout.closeDrawer(GravityCompat.START);
                return true;
            // A subscriber gets the banner and subscribe item hidden plus an "already subscribed"
            // dialog; others see the subscribe dialog.
            case R.id.drawer_subscribe:
                if (isSubscriber) {
                    showSubscribeButtonDrawerButton(false);
                    Constants.showDialog(getApplicationContext(), "Already Subscribed", "Your already a subscriber!");
                } else {

                    Subscription_dialog(SubscriptionMessage.SupportDeveloper);
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SELECTED_TAG, selectedIndex);
    }

    /**
     * Queues one pop for each back stack entry and then replaces the container. The back stack is
     * empty after this, so Back from the new fragment leads to the exit dialog.
     */
    public void loadFrag(Fragment fragment, FragmentManager fragmentManager) {
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Stores the metadata in Constant.metadata as well, because changeText and the search handler
     * read it from there.
     */
    public void changeSongName(String songname) {
        Constant.metadata = songname;
        txt_song.setText(songname);
        txt_song_expand.setText(songname);
    }


    public void changeFav(ItemRadio itemRadio) {
        checkFav(itemRadio.getRadio_id());
    }

    /**
     * Live radio (radio_type true) shows the song metadata and sleep timer and hides the seek bar,
     * then refreshes the discovery list so it shows the current station. A track shows its total
     * duration and the seek bar and hides the timer.
     */
    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    public void changeText(ItemRadio itemRadio) {
        if (Constant.radio_type) {
            changeSongName(Constant.metadata);
            txt_song_expand.setVisibility(View.VISIBLE);
            img_timer.setVisibility(View.VISIBLE);
            lyt_seek_bar.setVisibility(View.GONE);
            if (FragmentDiscovery.adapterRadio != null) {
                FragmentDiscovery.adapterRadio.notifyDataSetChanged();
            }
        } else {
            txt_total_duration.setText(itemRadio.getDuration());
            txt_radio_music_song.setText("");
            txt_song.setText("");
            txt_song_expand.setText(itemRadio.getRadio_name());
            txt_song_expand.setVisibility(View.INVISIBLE);
            img_timer.setVisibility(View.GONE);
            lyt_seek_bar.setVisibility(View.VISIBLE);
        }

        txt_name.setText(itemRadio.getRadio_name());
        txt_radio_expand.setText(itemRadio.getRadio_name());

        //update the radioplayer text colour
        updateRadioPlayerTextColor();


        // While paused, the category name takes the place of the song text.
        if (!Constant.is_playing) {
            txt_song.setText(itemRadio.getCategory_name());
            txt_song_expand.setText(itemRadio.getCategory_name());
        }

        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(8)
                .oval(false)
                .build();

        Log.e("MainActivty", "Art imagepath: " + itemRadio.getRadio_image());

        // Streamed stations load their image from the stored string. Saved recordings keep a local
        // file path, so their image loads from a File. Each case fills a blurred background, a
        // large rounded cover and a small cropped thumbnail.
        if (!itemRadio.isAudioRecording()) {
            Picasso.with(this).load(itemRadio.getRadio_image())
                    .transform(new BlurTransformation(this, 25, 1))
                    .placeholder(R.drawable.ic_artwork)
                    .into(img_music_background);

            Picasso.with(this).load(itemRadio.getRadio_image()).placeholder(R.drawable.ic_artwork)
                    .transform(transformation)
                    .into(img_radio);
            Picasso.with(this).load(itemRadio.getRadio_image()).placeholder(R.drawable.ic_artwork)
                    .resizeDimen(R.dimen.img_row_radio, R.dimen.img_row_radio)
                    .centerCrop()
                    .into(img_player);

        } else {


            Picasso.with(this).load(new File(itemRadio.getRadio_image()))
                    .transform(new BlurTransformation(this, 25, 1))
                    .placeholder(R.drawable.ic_artwork)
                    .into(img_music_background);

            Picasso.with(this).load(new File(itemRadio.getRadio_image())).placeholder(R.drawable.ic_artwork)
                    .transform(transformation)
                    .into(img_radio);
            Picasso.with(this).load(new File(itemRadio.getRadio_image())).placeholder(R.drawable.ic_artwork)
                    .resizeDimen(R.dimen.img_row_radio, R.dimen.img_row_radio)
                    .centerCrop()
                    .into(img_player);
        }
    }

    /**
     * Shows the time remaining, with a Stop button that cancels the alarm.
     */
    @SuppressLint("SetTextI18n")
    public void openTimeDialog() {
        AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(this);
        alertdialogbuilder.setTitle(getString(R.string.sleep_time));
        @SuppressLint("InflateParams")
        View view = getLayoutInflater().inflate(R.layout.lyt_dialog_time, null);

        alertdialogbuilder.setView(view);
        final TextView timeText = view.findViewById(R.id.txt_time);

        alertdialogbuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertdialogbuilder.setPositiveButton(getString(R.string.stop), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent myIntent = new Intent(MainActivity.this, SleepTimeReceiver.class);
                // Cancelling works only if this PendingIntent matches the one scheduled, so it
                // uses the same receiver class and the stored sleep ID as request code.
                @SuppressLint("UnspecifiedImmutableFlag") PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this, sharedPref.getSleepID(), myIntent, PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                pendingIntent.cancel();
                alarmManager.cancel(pendingIntent);
                // Clearing the flag also ends the countdown loop, whose next tick checks
                // getIsSleepTimeOn.
                sharedPref.setSleepTime(false, 0L, 0);
            }
        });

        // Closing the dialog ends its countdown, so each opening runs one loop at most.
        alertdialogbuilder.setOnDismissListener(dialog -> handler.removeCallbacksAndMessages(null));
        updateTimer(timeText, sharedPref.getSleepTime());
        alertdialogbuilder.show();
    }

    /**
     * The slider runs from 1 to 120 minutes. Set schedules an exact wake-up alarm that broadcasts
     * to SleepTimeReceiver.
     */
    @SuppressLint({"InflateParams", "SetTextI18n", "NotifyDataSetChanged"})
    public void openTimeSelectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.sleep_time));
        View view = getLayoutInflater().inflate(R.layout.lyt_dialog_select_time, null);
        builder.setView(view);

        final TextView tv_min = view.findViewById(R.id.txt_minutes);
        tv_min.setText("1 " + getString(R.string.min));
        FrameLayout frameLayout = view.findViewById(R.id.frameLayout);

        final IndicatorSeekBar seekBar = IndicatorSeekBar.with(this)
                .min(1)
                .max(120)
                .progress(1)
                .thumbColor(sharedPref.getSecondColor())
                .indicatorColor(sharedPref.getFirstColor())
                .trackProgressColor(sharedPref.getFirstColor())
                .build();

        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                tv_min.setText(seekParams.progress + " " + getString(R.string.min));
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
        frameLayout.addView(seekBar);

        builder.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String time;
                // Builds a zero-padded "HH:MM" string from the chosen minutes. 75 becomes "01:15",
                // 5 becomes "00:05" and 120 becomes "02:00". Tools converts it back to
                // milliseconds, which are added to the current time.
                String hours = String.valueOf(seekBar.getProgress() / 60);
                String minutes = String.valueOf(seekBar.getProgress() % 60);

                if (hours.length() == 1) {
                    hours = "0" + hours;
                }

                if (minutes.length() == 1) {
                    minutes = "0" + minutes;
                }

                time = hours + ":" + minutes;
                long millisec = tools.convertToMilliSeconds(time) + System.currentTimeMillis();
                Random random = new Random();
                // A random request code from 0 to 99 is saved as the sleep ID, so openTimeDialog
                // can rebuild a matching PendingIntent to cancel.
                int id = random.nextInt(100);
                sharedPref.setSleepTime(true, millisec, id);
                Intent myIntent = new Intent(MainActivity.this, SleepTimeReceiver.class);
                @SuppressLint("UnspecifiedImmutableFlag") PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), id, myIntent, PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // RTC_WAKEUP fires at the given wall-clock time even if the device is asleep.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, millisec, pendingIntent);
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Remaining time is the stored end time minus now, shown as HH:MM:SS. 3,725,000 ms, for
     * example, shows as 01:02:05. When nothing remains, the text is left as it is and no further
     * tick is posted.
     */
    private void updateTimer(final TextView textView, long sleepTime) {

        final long timeRemaining = sleepTime - System.currentTimeMillis();
        if (timeRemaining > 0) {
            @SuppressLint("DefaultLocale") String duration = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(timeRemaining), TimeUnit.MILLISECONDS.toMinutes(timeRemaining) % TimeUnit.HOURS.toMinutes(1), TimeUnit.MILLISECONDS.toSeconds(timeRemaining) % TimeUnit.MINUTES.toSeconds(1));
            textView.setText(duration);
            // The view refreshes every second while the dialog shows and the sleep timer is on. The
            // loop stops once the remaining time reaches zero, the timer is switched off or the
            // dialog closes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (sharedPref.getIsSleepTimeOn()) {
                        updateTimer(textView, sharedPref.getSleepTime());
                    }
                }
            }, 1000);
        }
    }

    /**
     * While a recording runs, the user must confirm before the station changes. The chosen
     * position and type are stored in Constant first, because the service and changeText read them
     * from there.
     */
    public void clickPlay(int position, Boolean radio_type) {

        if (streamRecorder != null && streamRecorder.isRecording()) {
            warn_currentlyrecording_dialog(position, radio_type);
            return;
        }

        Log.e("Main", "*** We are checking the (string) clicked! ");

        Constant.radio_type = radio_type;
        Constant.position = position;

        ItemRadio radio = Constant.item_radio.get(Constant.position);
        Log.e("MainActivity", "radio name:" + radio.getRadio_name());
        Log.e("MainActivity", "radio.getRadio_url():" + radio.getRadio_url());
        Log.e("MainActivity", "radio.getRadio_image:" + radio.getRadio_image());

        Intent intent = new Intent(this, RadioPlayerService.class);

        // A different station re-initializes the service and sends PLAY, and the same station
        // sends TOGGLE to pause or resume. With no current station, or no service yet, the service
        // is initialized with this station and sent PLAY.
        if (RadioPlayerService.getInstance() != null) {
            //if radiostation is not playing then set info and change to play
            //if radiostation is playing then change to pause and don't change info
            ItemRadio playerCurrrentRadio = RadioPlayerService.getInstance().getPlayingRadioStation();
            if (playerCurrrentRadio != null) {
                Log.e("Main", "playerCurrrentRadio (int)Clicked " + playerCurrrentRadio.getId());
                Log.e("Main", "playerCurrrentRadio (string) Clicked " + playerCurrrentRadio.getRadio_id());

                if (!radio.getRadio_id().equals(RadioPlayerService.getInstance().getPlayingRadioStation().getRadio_id())) {
                    //clean all and play current
                    RadioPlayerService.getInstance().initialize(this, radio);
                    intent.setAction(RadioPlayerService.ACTION_PLAY);
                } else { //same station toggle
                    intent.setAction(RadioPlayerService.ACTION_TOGGLE);
                }
            } else {
                //not playing so select the radio station
                RadioPlayerService.getInstance().initialize(this, radio);
                intent.setAction(RadioPlayerService.ACTION_PLAY);
            }
        } else {
            //need to create an instance
            RadioPlayerService.createInstance().initialize(this, radio);
            intent.setAction(RadioPlayerService.ACTION_PLAY);
        }

        if (radio != null) {
            toggleRecordButton(radio);
            Log.e("Main", "Radio ID (int)Clicked " + radio.getId());
            Log.e("Main", "Radio ID (string) Clicked " + radio.getRadio_id());
        }


        // The intent goes out with startService after the record and favourite buttons have been
        // set for this item.
        startService(intent);

    }


    /*
    Toggles the recording buttons when the user selects a recording
     */
    public void toggleRecordButton(ItemRadio selectedRadio) {
        // A saved recording's category is "RECORDING" or "RECORDING " and its date (case-sensitive).
        // Saved recordings hide the record and favourite buttons, since they can be neither
        // recorded nor favourited.
        String radiocategory = Constants.RECORDING;
        if (selectedRadio.getCategory_name().equals(radiocategory) || selectedRadio.getCategory_name().startsWith(radiocategory + " ")) {
            img_player_record.setVisibility(View.INVISIBLE);
            img_record_expand.setVisibility(View.INVISIBLE);
            img_favorite.setVisibility(View.INVISIBLE);

        } else {
            img_player_record.setVisibility(View.VISIBLE);
            img_record_expand.setVisibility(View.VISIBLE);
            img_favorite.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Only a running recording is acted on, because recordstream would otherwise start a new one.
     */
    @Override
    public void notificationStopRecording() {
        Log.e(TAG, "Now in..notificationStopRecording (function)");
        if (streamRecorder != null && streamRecorder.isRecording()) {
            recordstream();
        }
    }

    /**
     * An empty station list does nothing. A missing service is created and initialized with the
     * current item before NEXT or PREVIOUS is sent.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void togglePlayPosition(Boolean next) { //skip position
        if (streamRecorder != null && streamRecorder.isRecording()) {
            warn_currentlyrecording_dialog(next);
            return;
        }
        if (Constant.item_radio.size() > 0) {
            RadioPlayerService service = RadioPlayerService.getInstance();
            if (service == null) {
                service = RadioPlayerService.createInstance();
                service.initialize(this, Constant.item_radio.get(Constant.position));
            }

            Intent intent = new Intent(this, RadioPlayerService.class);
            if (next) {
                intent.setAction(RadioPlayerService.ACTION_NEXT);
            } else {
                intent.setAction(RadioPlayerService.ACTION_PREVIOUS);
            }
            startService(intent);
        }
    }

    /**
     * The flag is stored before changeText runs, because changeText reads Constant.is_playing to
     * choose between song text and category. Playing shows the service's station; paused shows the
     * list item at the current position.
     */
    public void changePlayPause(Boolean status) {
        Constant.is_playing = status;

        if (status) { //playing
            ItemRadio playerCurrrentRadio = RadioPlayerService.getInstance().getPlayingRadioStation();
            if (playerCurrrentRadio != null) {
                changeText(playerCurrrentRadio);
                changeFav(playerCurrrentRadio);

                img_play.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause_white));
                fab_play_expand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause_white));

                equalizerView.animateBars();
            }
        } else { //pause
            if (Constant.item_radio.size() > 0) {
                changeText(Constant.item_radio.get(Constant.position));
                changeFav(Constant.item_radio.get(Constant.position));
            }
            img_play.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_arrow_white));
            fab_play_expand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_arrow_white));

            equalizerView.stopBars();
        }

        //The recording icon typically reverts to non recording - check again
        updateRecordingIcon();
    }

    /**
     * initNewContext gives the running service this activity, so its callbacks update these views.
     */
    public void setIfPlaying() {
        if (RadioPlayerService.getInstance() != null) {
            RadioPlayerService.initNewContext(this);

            changePlayPause(RadioPlayerService.getInstance().isPlaying());
            seekBarUpdate();
        } else {
            changePlayPause(false);
        }
    }

    /**
     * While buffering, a spinner replaces the play controls in both the collapsed and expanded
     * bars.
     */
    public void setBuffer(Boolean value) {
        if (value) {
            progressBar.setVisibility(View.VISIBLE);
            lyt_player_expand.setVisibility(View.INVISIBLE);

            progressBarCollapse.setVisibility(View.VISIBLE);
            lyt_play_collapse.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            lyt_player_expand.setVisibility(View.VISIBLE);

            progressBarCollapse.setVisibility(View.INVISIBLE);
            lyt_play_collapse.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Two stations match when their string radio ids are equal. A null argument or no current
     * station returns false.
     */
    public boolean isSameStation(ItemRadio itemRadio) {
        if (itemRadio == null) {
            return false;
        }

        ItemRadio playerCurrrentRadio = RadioPlayerService.getInstance().getPlayingRadioStation();
        if (playerCurrrentRadio == null) {
            return false;
        }

        Log.e("Main", "radio (int)Clicked " + itemRadio.getId());
        Log.e("Main", "radio (string) Clicked " + itemRadio.getRadio_id());
        Log.e("Main", "playerCurrrentRadio (int)Clicked " + playerCurrrentRadio.getId());
        Log.e("Main", "playerCurrrentRadio (string) Clicked " + playerCurrrentRadio.getRadio_id());
        if (itemRadio.getRadio_id().equals(RadioPlayerService.getInstance().getPlayingRadioStation().getRadio_id())) {
            return true;
        }

        return false;
    }

    @Override
    public void ShareRecording(Uri mediaurielement) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_STREAM, mediaurielement); //send uri here
        i.setType("audio/*"); //set to audio - so they can choose share type

        startActivity(Intent.createChooser(i, ""));
    }

    @Override
    public void ShareRecording(File file) {
        //for SDK < 24 a file:// uri is shared
        //from SDK 24 on, a FileProvider uri is needed
        if (!file.exists()) {
            return;
        }

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Uri fileUri = Uri.parse("file://" + file.getAbsolutePath());

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                shareIntent.setType("audio/*");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share " + file.getName() + " Performance"));
            } else {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);

                i.setType("audio/*");
                i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.incrediblesoftwareuk.recordradiotune.provider", file));
                // Opens the chooser only if some app can take the share.
                if (i.resolveActivity(getPackageManager()) != null) {
                    startActivity(Intent.createChooser(i, ""));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            String message = "There was an error trying to share this recording, Do you have the right apps to share too? i.e email, google drive..etc";
            Constants.DisplayToast(this, message, Toast.LENGTH_LONG);
        }

    }

    // From SDK 24 on, files have to be shared as a content uri stream rather than a plain file reference
    public void ShareRecordingFromFileInfo(FileInfo file) {
        if (file == null) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            File thefile = new File(file.getFullnameandfilepath());
            if (!thefile.exists()) {
                return;
            }
            Uri fileUri = Uri.parse("file://" + thefile.getAbsolutePath());

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.setType("audio/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String title = file.getFilenameandextension();
            startActivity(Intent.createChooser(shareIntent, "Share " + Constants.getFileNameFromFilepathNoExtension(title) + " Performance"));
        } else {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            // Lets the receiving app read the shared uri.
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setType("audio/*");
            if (file.getFiletype() == FileType.FILE) {
                File f = new File(file.getFullnameandfilepath());
                i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.incrediblesoftwareuk.recordradiotune.provider", f));
            } else { //device file - external to app
                i.putExtra(Intent.EXTRA_STREAM, Uri.parse(file.getFullnameandfilepath()));
            }

            if (i.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(i, ""));
            }
        }

    }


    /**
     * The message starts with the reason for the option and always ends with the general subscribe
     * text. Options without a case, such as SupportDeveloper, get only that text after the blank
     * lines. "No thanks" dismisses and then goes through showInterstitialAd.
     */
    @SuppressLint({"ResourceAsColor", "NotifyDataSetChanged"})
    public void Subscription_dialog(SubscriptionMessage option) {

        StringBuilder contentstringbuider = new StringBuilder();

        switch (option) {
            case RecordingsMax:
                contentstringbuider.append(getString(R.string.user_recording_max));
                break;
            case FavouritesMax:
                contentstringbuider.append(getString(R.string.user_favourite_max));
                break;
            case AddStation:
                contentstringbuider.append(getString(R.string.user_add_station));
                break;
            default:
                break;
        }

        contentstringbuider.append("\n\n");

        contentstringbuider.append(getString(R.string.user_subscribe_msg));


        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);


        builder.setMessage(contentstringbuider.toString());


        builder.setNeutralButton(R.string.subscribe_no_thanks_msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showInterstitialAd();
            }
        }).setPositiveButton(R.string.subscribe_monthly_msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.subscribe_yearly_monthly, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Quit finishes the activity and sends STOP only if the player service is running. Minimize
     * sends the user home and leaves playback running.
     */
    public void exitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

        // Display a message on alert dialog
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.app_name);
        builder.setMessage(getResources().getString(R.string.message));

        // Set a positive button and its click listener on alert dialog
        builder.setPositiveButton(getResources().getString(R.string.quit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                if (isServiceRunning(RadioPlayerService.class)) {
                    Intent intent = new Intent(MainActivity.this, RadioPlayerService.class);
                    intent.setAction(RadioPlayerService.ACTION_STOP);
                    startService(intent);
                    Log.d("RADIO_SERVICE", "Service Running");
                } else {
                    Log.d("RADIO_SERVICE", "Service Not Running");
                }
            }
        });


        // Set the neutral/cancel button click listener
        builder.setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing, Just dismiss the dialog.
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.minimize), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                minimizeApp();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Back closes, in order, the drawer, then the expanded player; then it pops a fragment, taking
     * its tag as the title, and with nothing to pop it shows the exit dialog.
     */
    @Override
    public void onBackPressed() {
        if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.closeDrawer(GravityCompat.START);
        } else if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            if (fragmentManager.getBackStackEntryCount() != 0) {
                getSupportActionBar().setTitle(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount() - 1).getTag());
                super.onBackPressed();
            } else {
                exitDialog();
            }
        }
    }

    /**
     * Starts the home screen as a new task, which moves this app to the background without
     * finishing it.
     */
    public void minimizeApp() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    long id = 0;
    String url = "";

    /**
     * Reads the notification id and link from the launching intent. After 100 ms, if the id is 0
     * and the link is neither empty nor "no_url", the link is opened in a viewer.
     */
    public void pushNotificationHandler() {
        if (getIntent().hasExtra("nid")) {
            id = getIntent().getLongExtra("nid", 0L);
            url = getIntent().getStringExtra("external_link");
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isCancelled) {
                    if (id == 0) {
                        if (!(url.equals("") || url.equals("no_url"))) {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(in);
                        } else {
                            Log.d("NOTIF", "do nothing");
                        }
                    }
                }
            }
        }, 100);
    }

    /**
     * False means the report was not counted, which is shown as a connection problem.
     */
    @Override
    public void BadStationReportedResult(boolean countedreport) {
        if (!countedreport) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.report_successful), Toast.LENGTH_SHORT).show();
        }
    }


    Boolean isCancelled = false;

    /**
     * Subscribers return before adView is looked up, so it stays null for them.
     */
    public void loadBannerAd() {
        if (isSubscriber) {
            return;
        }
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        adView = findViewById(R.id.adView);

        adView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }


    /**
     * Loading is asynchronous; the field is filled in the callback, and a failed load leaves it
     * null.
     */
    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.admob_interstitial_unit_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                normal_interstitialAd = interstitialAd;
                normal_interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d("TAG", "The ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        Log.d("TAG", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        normal_interstitialAd = null;
                        Log.d("TAG", "The ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Handle the error
                Log.d("TAG", "Error loading the ad.");
                normal_interstitialAd = null;
            }
        });

    }


    public void loadInterstitialAd_____() {


        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getString(R.string.admob_interstitial_unit_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        normal_interstitialAd = interstitialAd;

                        normal_interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d("TAG", "The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                normal_interstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        normal_interstitialAd = null;
                    }
                });
    }


    /**
     * Same flow as loadInterstitialAd, but with the recording unit id and its own field, so the
     * two ads never replace each other.
     */
    public void loadRecordingInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getString(R.string.recording_admob_interstitial_unit_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        recordingstoppedinterstitialAd = interstitialAd;

                        recordingstoppedinterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d("TAG", "The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                recordingstoppedinterstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        recordingstoppedinterstitialAd = null;
                    }
                });
    }

    /**
     * The loaded ad is kept until it is shown or dismissed, and both callbacks drop the reference.
     */
    public void loadvideorewarded() {
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(this, getResources().getString(R.string.admob_drumachine_videoad_id),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d("rewardedad", loadAdError.getMessage());
                        mRewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        Log.d("rewardedad", "onAdFailedToLoad");

                        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                // Set the ad reference to null so you don't show the ad a second time.
                                Log.d("rewardedad", "Ad was dismissed.");
                                mRewardedAd = null;

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                // Called when ad fails to show.
                                Log.d("rewardedad", "Ad failed to show.");


                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Set the ad reference to null so you don't show the ad a second time.
                                Log.d("rewardedad", "Ad was shown.");
                                mRewardedAd = null;

                            }
                        });
                    }
                });
    }

    // Shows an interstitial on every third call, unless subscribed or recording
    public void showInterstitialAd() {
        if (isSubscriber) {
            return;
        }
        if (streamRecorder != null && streamRecorder.isRecording()) {
            return;
        }
        // Each call adds one to the counter, and from the third call on an ad is tried. A fresh
        // load starts, but it finishes later, so only an ad already loaded is shown, and the
        // counter resets only then. With nothing loaded, the next call tries again.
        intersitialcounter++;
        if (intersitialcounter >= 3) {
            loadInterstitialAd();
            if (normal_interstitialAd != null) {
                intersitialcounter = 0;
                normal_interstitialAd.show(this);
            }
        }
    }

    /**
     * As with the other interstitial, the load started here serves a later call, and only an ad
     * loaded earlier is shown now.
     */
    public void showRecordingInterstitialAd() {
        if (isSubscriber) {
            return;
        }
        loadRecordingInterstitialAd();
        if (recordingstoppedinterstitialAd != null) {
            recordingstoppedinterstitialAd.show(this);
        }
    }

    // User clicks open video ad button.
    public void showRewardedAd(FileInfo fileInfo) {
        // Non-subscribers with a loaded ad get the share only after the reward callback.
        // Subscribers, and anyone when no ad is ready, share straight away.
        if (!isSubscriber) {
            loadvideorewarded();
            if (mRewardedAd != null) {
                mRewardedAd.show(this, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        // User earned reward.
                        ShareRecordingFromFileInfo(fileInfo);
                    }
                });
                return; //stop following thru to skip ad
            }
        }

        if (fileInfo != null) {
            ShareRecordingFromFileInfo(fileInfo);  //skip ad
        }
    }


    /**
     * Both recordings and their images go to the app's internal files directory, which needs no
     * storage permission.
     */
    public void startup() {

        recordingimagespath = getFilesDir().getAbsolutePath();
        recordaudiopath = getFilesDir().getAbsolutePath();

        Log.e("startup", "Recording ImagesDir " + recordingimagespath);
        Log.e("startup", "Recording recordaudiopath " + recordaudiopath);

    }

    /**
     * Recording needs a service, a current station and active playback; each failure shows the
     * same "not playing" toast.
     */
    public void prepareRecordAudio() {
        if (RadioPlayerService.getInstance() == null) {
            //player not initialised
            Toast.makeText(this, getResources().getString(R.string.radio_station_not_playing), Toast.LENGTH_LONG).show();
            return;
        }

        //check: is there a radiostation playing?
        ItemRadio itemRadio = RadioPlayerService.getInstance().getPlayingRadioStation();

        if (itemRadio == null) {
            Toast.makeText(this, getResources().getString(R.string.radio_station_not_playing), Toast.LENGTH_LONG).show();
            return;
        }

        //Check if station is playing
        if (!(RadioPlayerService.getInstance().isPlaying())) {
            Toast.makeText(this, getResources().getString(R.string.radio_station_not_playing), Toast.LENGTH_LONG).show();
            return;
        }

        Log.e(TAG, "itemRadio Radio name playing = " + Constants.getFileNameFromFilepath(itemRadio.getRadio_url()));
        String selectedRadionRadioStreamFileName = Constants.getFileNameFromFilepath(itemRadio.getRadio_url());

        //check list of recorded stations ONLY
        List<ItemRadio> radiorecordinglist = databaseHandler.getAllRadioRecordings();

        // Compares the stream's file name with every saved recording's url file name; a match
        // means a saved recording is playing, and that is refused.
        for (ItemRadio radio : radiorecordinglist) {

            String currentItemFilePath = Constants.getFileNameFromFilepath(radio.getRadio_url());

            Log.e(TAG, "Radio url " + currentItemFilePath);

            // a recording cannot itself be recorded
            if (selectedRadionRadioStreamFileName.equals(currentItemFilePath)) {
                Toast.makeText(this, getResources().getString(R.string.radio_station_cannot_record_a_recording), Toast.LENGTH_LONG).show();
                return;
            }
        }

        // ok not a 're-recording' so we can continue - start recording radio stream
        prepareRecordingStreamFilenames();

    }

    public void prepareRecordingStreamFilenames() {
        String recordingpath = recordaudiopath;

        // An empty path means startup has not set the paths, and nothing is recorded.
        if (!recordingpath.equals(""))
        {
            Log.e(TAG, "Record button..filename:");
            Log.e(TAG, "Record button..filepath:" + recordingpath);
            recordstream();
        } else {
            Log.e("Mainactivity", "No filepath set");
        }
    }

    // Starts a recording, or stops and saves the current one
    public void recordstream() {
        Log.e(TAG, "Now in..recordstream (function)");
        if (storagepermitted) {

            // The recorder is created on first use. A recorder that has already run is replaced by
            // a fresh one before starting.
            if (streamRecorder == null) {

                Log.e(TAG, "recordstream (function) - Created New Stream Recorder");
                createNewStreamRecorder(recordaudiopath);
            }
            //START OR STOP RECORDING
            if (!streamRecorder.isRecording()) { //file not recording yet

                if (!streamRecorder.hasRun()) {
                    streamRecorder.start();
                    Log.e(TAG, "recordstream (function) - Start a new recording");
                } else {
                    Log.e(TAG, "recordstream (function) - Created New Stream & Start a new recording");
                    createNewStreamRecorder(recordaudiopath);
                    streamRecorder.start();
                }

                Toast.makeText(this, getResources().getString(R.string.radio_station_recording), Toast.LENGTH_SHORT).show();

                updateRecordingIcon(); //player
                ItemRadio itemRadio = RadioPlayerService.getInstance().getPlayingRadioStation();
                // Redrawn so the text switches to the recording colour.
                changeText(itemRadio); //update radio stream player while recording

            } else { // file is currently being recorded to file stop it
                // The recorder is cancelled first so the icons and text colours read its stopped
                // state. Its Recording info is then stamped with the current time and saved
                // through a new DatabaseHandler.
                stopRecording();

                if (RadioPlayerService.getInstance() != null) {
                    changeText(RadioPlayerService.getInstance().getPlayingRadioStation());
                }

                Recording recording = streamRecorder.getRecordingInfo(); //get metadata to save to db
                recording.setKitname("");
                Calendar cal = Calendar.getInstance();
                long ts = cal.getTimeInMillis();
                recording.setDateRecorded(ts);

                DatabaseHandler db = new DatabaseHandler(this);
                db.addRecording(recording);

                List<Recording> list = db.getAllRecordings();
                for (Recording rec : list) {
                    Log.e("Record", "*** Recordings ***\n");
                    Log.e("Record", "Recording stationname" + rec.getName());
                    Log.e("Record", "Recording " + rec.getAudiofilename());
                    Log.e("Record", "Recording " + rec.getImagename());
                    Log.e("Record", "Recording " + rec.getDateRecorded());
                }

                Log.e(TAG, "Stopped Recording......");
            }
        }
    }

    /**
     * Needs a service with a current station, whose item is handed to the new recorder. Each new
     * recorder also resets overwritefileifexists to false.
     */
    public void createNewStreamRecorder(String destinationfilepath) {

        ItemRadio itemRadio = RadioPlayerService.getInstance().getPlayingRadioStation();
        String stationname = itemRadio.getRadio_name();

        streamRecorder = new StreamRecorderV3(this, Constants.APPFOLDERNAME, true, itemRadio, true);
        this.overwritefileifexists = false;

        streamRecorder.setCustomEventListener(new RecordableListener() {
            @Override
            public void problem(int errorcode, final String extra) {
                Log.e(TAG, "Alert User Of problem");

                // The problem callback can arrive off the main thread, so the cancel and the view
                // updates run on the UI thread.
                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        streamRecorder.cancel();
                        updateRecordingIcon();

                        // An existing file leads to the overwrite dialog, using the file name
                        // without extension from the path passed as extra. Any other code shows
                        // its error text.
                        if (errorcode == Constants.ERROR_PROBLEM_FILE_ALREADY_EXISTS_AT_LOCATION) {

                            String filename = Constants.getFileNameFromFilepathNoExtension(extra);
                            String filepath = Constants.getFilePathFromFullFilename(extra);
                            showfileexists_dialog(false, filename, filepath);

                        } else {
                            String errorstring = Constants.getErrorString(errorcode, MainActivity.this.getBaseContext());
                            String title = "Recording Problem";
                            Constants.showDialog(MainActivity.this, title, errorstring);
                        }

                    }
                });
            }
        });
    }


    /**
     * The stop icon appears on both record buttons only while the recorder is recording; otherwise
     * both show the record icon.
     */
    public void updateRecordingIcon() { //updates the player's recording icon
        if (streamRecorder == null) { ///recorder not created yet
            Picasso.with(this).load(R.drawable.ic_record).placeholder(R.drawable.ic_record).into(img_player_record);
            Picasso.with(this).load(R.drawable.ic_record).placeholder(R.drawable.ic_record).into(img_record_expand);

        } else {
            if (streamRecorder.isRecording()) {
                Picasso.with(this).load(R.drawable.ic_stop).placeholder(R.drawable.ic_stop).into(img_player_record);
                Picasso.with(this).load(R.drawable.ic_stop).placeholder(R.drawable.ic_stop).into(img_record_expand);

            } else {
                Picasso.with(this).load(R.drawable.ic_record).placeholder(R.drawable.ic_record).into(img_player_record);
                Picasso.with(this).load(R.drawable.ic_record).placeholder(R.drawable.ic_record).into(img_record_expand);

            }
        }
    }

    /**
     * Set by the overwrite dialog and reset by createNewStreamRecorder.
     */
    public boolean overwritefileifexists = false;

    public void showfileexists_dialog(boolean newstationname, final String filename, final String fullfileandpath) {
        String message = getResources().getString(R.string.file_name_exists, filename);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setPositiveButton("Overwrite", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Sets the flag and runs recordstream again, which creates and starts a recorder
                // if none is recording.
                overwritefileifexists = true;
                recordstream(); //recheck
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.cancel();

            }
        });
        // Create the AlertDialog object and return it
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void search_google_dialog(final String query) {
        String message = getResources().getString(R.string.search_google_for_song_info_text, query);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The query is uri-encoded before it goes into the search url, so spaces and
                // symbols in song titles survive.
                String url = "http://www.google.com/search?q=" + Uri.encode(query);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);

                dialog.dismiss();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.cancel();

            }
        });
        // Create the AlertDialog object and return it
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Stop Recording first stops and saves the recording, then sends TOGGLE to pause if the
     * station is still playing.
     */
    public void warn_currentlyrecording_dialog(final UserAction action) {
        String message = getResources().getString(R.string.stop_station_while_recording__alert);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setPositiveButton("Stop Recording", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                recordstream(); //Stop Recording
                if (RadioPlayerService.getInstance().getPlayingRadioStation() != null && RadioPlayerService.getInstance().isPlaying()) {
                    Intent intent = new Intent(MainActivity.this, RadioPlayerService.class);
                    intent.setAction(RadioPlayerService.ACTION_TOGGLE);
                    startService(intent);
                }

                dialog.dismiss();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.cancel();

            }
        });
        // Create the AlertDialog object and return it
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    public void warn_currentlyrecording_dialog(final int position, final Boolean radio_type) {
        String message = getResources().getString(R.string.recording_while_changing_stations_alert);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setPositiveButton("Stop Recording and continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Once the recording has stopped, clickPlay runs again with the same arguments and
                // passes its recording check.
                recordstream(); //Stop Recording and continue with the station
                clickPlay(position, radio_type);
                dialog.dismiss();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.cancel();

            }
        });
        // Create the AlertDialog object and return it
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void warn_currentlyrecording_dialog(final boolean next) {
        String message = getResources().getString(R.string.recording_while_changing_stations_alert);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setPositiveButton("Stop Recording and continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stops and saves the recording first, so togglePlayPosition no longer sees a
                // recording and can skip.
                recordstream(); //Stop Recording and continue with the station
                togglePlayPosition(next);
                dialog.dismiss();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.cancel();

            }
        });
        // Create the AlertDialog object and return it
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * The icon and colour updates come after cancel so they show the stopped state, and the
     * recording interstitial is tried last.
     */
    public void stopRecording() {

        if (streamRecorder != null) {
            streamRecorder.cancel();
        }
        updateRecordingIcon();
        updateRadioPlayerTextColor();

        Toast.makeText(this, getResources().getString(R.string.radio_station_recording_stop), Toast.LENGTH_SHORT).show();

        showRecordingInterstitialAd();

    }

    /**
     * Without a recorder the colours are left untouched. Recording switches all five text views to
     * the recording colour, and otherwise they are set to black; a NullPointerException also falls
     * back to black.
     */
    public void updateRadioPlayerTextColor() {
        if (streamRecorder == null) {
            return;
        }

        try {

            if (streamRecorder.isRecording()) { //recording
                txt_name.setTextColor(ContextCompat.getColor(this, R.color.recording_text_color));
                txt_radio_music_song.setTextColor(ContextCompat.getColor(this, R.color.recording_text_color));
                txt_radio_expand.setTextColor(ContextCompat.getColor(this, R.color.recording_text_color));
                txt_song_expand.setTextColor(ContextCompat.getColor(this, R.color.recording_text_color));
                txt_song.setTextColor(ContextCompat.getColor(this, R.color.recording_text_color));
            } else { //not recording
                txt_name.setTextColor(ContextCompat.getColor(this, R.color.black));
                txt_radio_music_song.setTextColor(ContextCompat.getColor(this, R.color.black));
                txt_radio_expand.setTextColor(ContextCompat.getColor(this, R.color.black));
                txt_song_expand.setTextColor(ContextCompat.getColor(this, R.color.black));
                txt_song.setTextColor(ContextCompat.getColor(this, R.color.black));
            }
        } catch (NullPointerException ex) {
            txt_name.setTextColor(ContextCompat.getColor(this, R.color.black));
            txt_radio_music_song.setTextColor(ContextCompat.getColor(this, R.color.black));
            txt_radio_expand.setTextColor(ContextCompat.getColor(this, R.color.black));
            txt_song_expand.setTextColor(ContextCompat.getColor(this, R.color.black));
            txt_song.setTextColor(ContextCompat.getColor(this, R.color.black));
        }
    }

    /**
     * Its View parameter matches the signature a layout onClick attribute needs. Empty, unknown
     * and recording titles are not searched, nor is a recording that is playing.
     */
    public void setTxt_radio_expand_google_search(View view) {
        String title = Constant.metadata;
        Log.e("Main Activity", "txt_song_expand = " + title);
        //If unknown or a recording do not search web

        switch (title) {
            case Constants.RECORDING:
            case "UNKNOWN":
            case "":
            case "Unknown":
                return;
        }

        ItemRadio playerCurrrentRadio = RadioPlayerService.getInstance().getPlayingRadioStation();
        if (playerCurrrentRadio != null) {
            if (playerCurrrentRadio.isAudioRecording()) {
                return; //a playing recording cannot be googled
            }
        }
        search_google_dialog(title);
    }
}
