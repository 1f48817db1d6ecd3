/*
 * Lists stored audio recordings and lets the user delete or share them. Rows from
 * DatabaseHandler.getAllRadioRecordings are rewritten for display by
 * getAllRecordingsWithUpdatedFilePaths: image names become paths under
 * MainActivity.recordingimagespath, the category becomes a label with a date, and each row is
 * flagged as a recording. onCreateView and onResume both load this list into a new AdapterRadio in
 * recording mode, and onResume attaches the overflow menu. Deleting a recording removes the
 * database row and updates the stored count. It stops the player if that recording is playing,
 * deletes the audio file, then rebuilds the view through refreshFragment.
 */
package com.app.recordradiotune.fragments;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.recordradiotune.R;
import com.app.recordradiotune.activities.MainActivity;
import com.app.recordradiotune.adapters.AdapterRadio;
import com.app.recordradiotune.models.FileInfo;
import com.app.recordradiotune.models.ItemRadio;
import com.app.recordradiotune.services.RadioPlayerService;
import com.app.recordradiotune.utilities.Constants;
import com.app.recordradiotune.utils.DatabaseHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FragmentRecordings extends Fragment {

    private Toolbar toolbar;
    /**
     * Set in onAttach by a cast, so the host activity must be a MainActivity; it also receives the
     * toolbar for the navigation drawer.
     */
    private MainActivity mainActivity;
    /**
     * Created in onCreateView and again each time a popup opens; it supplies recording rows and
     * deletes them by row id.
     */
    DatabaseHandler databaseHandler;
    RecyclerView recyclerView;
    AdapterRadio mAdapterRecordings;
    /**
     * Holds the display list last built. getAllRecordingsWithUpdatedFilePaths first sets it to the
     * raw rows, and callers then overwrite it with the returned list.
     */
    private List<ItemRadio> data = new ArrayList<>();
    View root_view;
    /**
     * Empty-state layout: VISIBLE when there are no recordings, INVISIBLE otherwise.
     */
    LinearLayout linearLayout;

    private CharSequence charSequence = null;

    public FragmentRecordings() {

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mainActivity = (MainActivity) context;
        
    }
    
    /**
     * Rows are reloaded and mutated in place on every call, so the image path prefix is applied
     * once per load and never stacked. Example: image "a.png" becomes recordingimagespath +
     * "/a.png".
     */
    private ArrayList<ItemRadio> getAllRecordingsWithUpdatedFilePaths()
    {
        ArrayList<ItemRadio> recordingsarray = new ArrayList<>();
        data = databaseHandler.getAllRadioRecordings();
        for (ItemRadio item : data)
        {
            item.setRadio_image(MainActivity.recordingimagespath+ "/"+item.getRadio_image());
            Log.e("FragmentRecord", "radio name:" + item.getRadio_name());
            Log.e("FragmentRecord", "recordaudiopath:" + item.getRadio_url());
            Log.e("FragmentRecord", "recordingimagespath:" + item.getRadio_image());
            // The duration field is parsed as epoch milliseconds and formatted with toDate. If it
            // is null or not a number, parseLong throws and the label falls back to
            // Constants.RECORDING alone.
            try{
                item.setCategory_name (Constants.RECORDING + " " + toDate(Long.parseLong(item.getDuration())));
            }catch(Exception e)
            {
                item.setCategory_name (Constants.RECORDING);

            }
            // Marks the item as an audio recording rather than a station.
            item.setAudioRecording(true);
            recordingsarray.add(item);


        }
        return recordingsarray;

    }

    private void getAudioFileName(String filename)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            Log.e("scoped" ,"Searching for Filename = "+filename);
            String scope = MediaStore.VOLUME_EXTERNAL;
            Uri audiouri = MediaStore.Audio.Media.getContentUri(scope);
            Log.e("path", audiouri.getPath());

            Uri foundaudiouri = null;
            String selection = MediaStore.MediaColumns.RELATIVE_PATH + " like ? ";
            String[] selectionArgs = new String[]{ "%" + Constants.APPFOLDERNAME + "%" };


            ContentResolver contentResolver = getContext().getContentResolver();
            Cursor directoryCursor = contentResolver.query(audiouri,null,selection, selectionArgs,null);

            if (directoryCursor.getCount() == 0) {
                Log.e("scoped", "No file found in "+Environment.DIRECTORY_MUSIC+"/"+Constants.APPFOLDERNAME);
            }
            else
            {
                while (directoryCursor.moveToNext()) {

                    String displayName = directoryCursor.getString(directoryCursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                    Log.e("scoped", "Filename :" + displayName);
                    if (displayName.equals(filename))
                    {
                        long id = directoryCursor.getLong(directoryCursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        Uri  content_uri = ContentUris.withAppendedId (audiouri, id);
                        Log.e("scoped", "FOUND Match Filename :" + displayName + " Path:" + content_uri.getPath());
                        foundaudiouri = content_uri;
                        break;

                    }
                }
                if (foundaudiouri == null)
                {
                    Log.e("scoped" ,"Filename :" + filename +" not found");
                    Toast.makeText(getContext (), filename +" not found", Toast.LENGTH_SHORT).show();
                }else {
                    try {
                        InputStream in = getContext().getContentResolver().openInputStream(foundaudiouri);
                        byte[] buffer = new byte[in.available()];
                        in.read(buffer);
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                directoryCursor.close();
            }
        } else {

                String path = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_MUSIC).toString()+"/"+Constants.APPFOLDERNAME;

                Log.d("Files", "Path: " + path);
                File directory = new File(path);
                File[] files = directory.listFiles();
                if (files != null) {
                    Log.d("Files", "Size: " + files.length);
                    for (int i = 0; i < files.length; i++) {
                        Log.e("scoped", "Pre Q = FileName:" + files[i].getName());
                    }

                }
        }

    }

    private void setupToolbar() {
        toolbar.setTitle(getString(R.string.drawer_recordings));
        mainActivity.setSupportActionBar(toolbar);
    }

    /**
     * Formats epoch milliseconds as day-month-year with 24-hour time in the default time zone; for
     * example, 0 in UTC gives "01-01-1970 00:00:00". A new SimpleDateFormat is built per call
     * because the class is not thread-safe.
     */
    public static String toDate(long timestamp) {
        Date date = new Date(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
        return sdf.format(date);

    }

    /**
     * The listener goes on the adapter instance present at call time, which is why onResume calls
     * this right after replacing the adapter.
     */
    public void addRecordingsContextMenu() {
        mAdapterRecordings.setOnItemOverflowClickListener(new AdapterRadio.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final ItemRadio obj, int pos) {
                PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                popupMenu.getMenuInflater().inflate(R.menu.menu_recording_popup, popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Handled items return true to consume the click; others return false.
                        switch (menuItem.getItemId()) {
                            case R.id.menu_context_recording:
                                Log.e("FragmentRecord", "radioid:" + obj.getRadio_id());
                                // The row is deleted by getId; the radio id is only logged.
                                databaseHandler.deleteRecordingID(obj.getId());
                                // The list and adapter are rebuilt right away, so the deleted row
                                // disappears before the scheduled refreshFragment runs.
                                data = getAllRecordingsWithUpdatedFilePaths();
                                mAdapterRecordings = new AdapterRadio(getActivity(), (ArrayList<ItemRadio>) data, true);
                                recyclerView.setAdapter(mAdapterRecordings);

                                // Stores the recount after deletion, e.g. 5 recordings minus one
                                // gives 4.
                                Constants.setNumberOfRecordingsInPref(getContext(), data.size());

                                // Stop playback if the deleted recording is the one playing
                                RadioPlayerService mService = RadioPlayerService.getInstance();
                                if (mService != null) {
                                    ItemRadio currentPlayingStation = mService.getPlayingRadioStation();
                                    if (currentPlayingStation != null) {
                                        // Both the row id and the file URL must match, so a
                                        // playing item that shares only one of them keeps playing.
                                        if (currentPlayingStation.getId() == obj.getId() && currentPlayingStation.getRadio_url().equals (obj.getRadio_url())) {
                                                Intent stopIntent = new Intent (getContext(), RadioPlayerService.class);
                                                stopIntent.setAction (RadioPlayerService.ACTION_STOP);
                                                // Playback is stopped by sending ACTION_STOP to the
                                                // service as an intent, not by calling it directly.
                                                getContext().startService (stopIntent);

                                        }


                                    }
                                }

                                try {
                                    // From Android Q on, the resolved value is a content URI
                                    // removed through the ContentResolver; before that it is a
                                    // filesystem path. Any exception skips the toast; the row is
                                    // already gone and the list is refreshed either way.
                                    String audiofilenameuri = RadioPlayerService.getAudioFileNameURI(getContext(), obj.getRadio_url());
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        Uri uri = Uri.parse (audiofilenameuri);
                                        // The number of rows removed from the media store is only
                                        // logged; the toast is shown even when it is 0.
                                        int nrows = getContext ().getContentResolver ().delete (uri, null, null);
                                        Log.e ("Fragment", "Q>= Number of rows deleted = " + nrows);

                                    }else {


                                        // Before Q the resolved value is used as a filesystem
                                        // path, and the file is removed only when it exists.
                                        File file = new File (audiofilenameuri);
                                        if (file.exists ()) {
                                            file.delete ();
                                            Log.e ("Fragment", "File deleted = ");

                                        }
                                    }
                                    Toast.makeText(getActivity(), getString(R.string.recording_removed), Toast.LENGTH_SHORT).show();

                                } catch (Exception ignored) {

                                }
                                // The rebuild comes after the file work, so the view is recreated
                                // once the row and the file are gone.
                                refreshFragment();
                                return true;

                            case R.id.menu_context_share:

                                try {
                                    // Resolves the recording's file name and path inside the app
                                    // folder and hands them to MainActivity.showRewardedAd. Any
                                    // failure is ignored, but the click still counts as handled.
                                    FileInfo fileInfo = Constants.getAudioFileNameAndPath (getContext (), Constants.APPFOLDERNAME, obj.getRadio_url ());
                                    ((MainActivity) getContext()).showRewardedAd (fileInfo);
                                }
                                catch(Exception ignored)
                                {}
                                return true;

                            default:
                                return false;
                        }

                    }
                });

                popupMenu.show();

                databaseHandler = new DatabaseHandler(getActivity());
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so layout params on the XML root are not applied.
        root_view = inflater.inflate(R.layout.fragment_recordings, null);

        linearLayout = root_view.findViewById(R.id.lyt_no_recordings);
        toolbar = root_view.findViewById(R.id.toolbar);
        setupToolbar();

        recyclerView = root_view.findViewById(R.id.recyclerView);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        databaseHandler = new DatabaseHandler(getActivity());
        // Loads the display list, stores its size as the recordings count, and wraps it in an
        // adapter in recording mode (third argument true).
        data = getAllRecordingsWithUpdatedFilePaths();
        Constants.setNumberOfRecordingsInPref(getActivity(), data.size());
        mAdapterRecordings = new AdapterRadio(getActivity(), (ArrayList<ItemRadio>) data, true);
        recyclerView.setAdapter(mAdapterRecordings);

        // With no recordings the placeholder shows over an empty list.
        if (data.size() == 0) {
            linearLayout.setVisibility(View.VISIBLE);

        } else {
            linearLayout.setVisibility(View.INVISIBLE);
        }



        return root_view;
    }

    /**
     * Runs after onCreateView, so the toolbar found there already exists when it is given to the
     * navigation drawer.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Unlike the favourites screen, this toolbar keeps a title and is also wired to the
        // activity's navigation drawer.
        mainActivity.setupNavigationDrawer(toolbar);
    }

    @Override
    public void onResume() {

        // Reloads on each resume, including after refreshFragment reattaches the fragment, so
        // deletions and new recordings show up.
        data = getAllRecordingsWithUpdatedFilePaths();
        mAdapterRecordings = new AdapterRadio(getActivity(), (ArrayList<ItemRadio>) data, true);
        recyclerView.setAdapter(mAdapterRecordings);
        // Must follow the adapter assignment, or the menu listener would be set on the adapter
        // being replaced.
        addRecordingsContextMenu();
        if (data.size() == 0) {
            linearLayout.setVisibility(View.VISIBLE);

        } else {
            linearLayout.setVisibility(View.INVISIBLE);
        }

        // The parent callback is called last, after the list and the empty state are set.
        super.onResume();
    }


    // Detaches and re-attaches the fragment so its view is rebuilt
    public void refreshFragment() {
        // commit() schedules the transaction, so onCreateView and onResume run again only after
        // the current click callback returns.
        getFragmentManager().beginTransaction().detach(this).attach(this).commit();

    }


}
