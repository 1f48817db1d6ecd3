/*
 * Shared constants and static helpers for an Android radio app that plays, casts and records
 * streams. The constants cover billing response codes, intent, preference and analytics keys,
 * stream format codes, genre ids, recording error codes and limits. The helpers keep favourite and
 * recording counts in the default SharedPreferences, show toasts and dialogs, adjust stream URLs
 * for casting, split file paths and format durations. They also find or create recording files: on
 * Android Q and above through MediaStore content URIs, and below Q through plain paths under the
 * external storage root. The format codes MP3, AAC, OGG and FLAC are what
 * getFormatExtensionOfStream and getContentType switch on, and both fall back to MP3 for any other
 * value.
 */
package com.app.recordradiotune.utilities;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.app.recordradiotune.R;
import com.app.recordradiotune.enums.FileType;
import com.app.recordradiotune.enums.Result;
import com.app.recordradiotune.models.FileInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Holds only static members and is final, so it cannot be subclassed; the only state it reads or
 * writes outside itself is the default SharedPreferences file.
 */
public final class Constants {


    //////////////////////////////////////
    //Google Play Billing Client Constants
    /////////////////////////////////////

    // Order: "BILLING_RESPONSE_RESULT":
    public static final int BILLING_RESPONSE_RESULT_OK = 0; //Success
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1; //User pressed back or canceled a dialog

    //Google Play returned the error meaning could be: disconnected from the Google Play Store
    //or a non-recent version of the Google Play Store.

    public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;

    // cannot find the Google Play Store.  The device doesn't support In-App Billing and
    // you should disable purchase options
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // The requested product is not available for purchase
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

    // This indicates that there is a call into the API that is inappropriately formed
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;

    // A fatal error has occurred attempting the purchase
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    // Indicates that user  attempted to purchase something that is already owned
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    // Indicates that the attempt to consume a purchasing item has failed because the purchase
    // item is not owned.
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;


    //////////////////////////////////////////////////////////////////////
    //Playing State
    //////////////////////////////////////////////////////////////////////
    public static final String STATION_LOADEDSTATUS_BROADCAST_KEY = "stationloadedstatus";
    public static final String STATION_CANCELPLAY_STATUS= "station_cancelplay_status";

    public static final String DELETE_USER_STATION_KEY= "DELETE_USER";

    /**
     * A value of -1 lies outside the format codes 0 to 3 below, so getFormatExtensionOfStream
     * gives ".mp3" for it and getContentType gives "audio/mp3".
     */
    public static final int AUDIO_STREAMTYPE_UNKNOWN = -1;
    /**
     * Event names for analytics calls; the string value is what gets recorded, so renaming a value
     * starts a new event series instead of continuing the old one.
     */
    public static final String ANALYTICS_DISCOVERY_STATION_CLICKED= "DISCOVERY_STATION_CLICKED";
    public static final String ANALYTICS_FAVOURITE_ITEM_CLICKED= "FAVOURITE_ITEM_CLICKED";
    public static final String ANALYTICS_USER_ADDED_STATION_CLICKED= "USER_ADDED_STATION_CLICKED";
    public static final String ANALYTICS_CHROMECAST= "CHROMECAST";
    /**
     * This is the one analytics key without public access, so only classes in this package can
     * read it.
     */
    static final String ANALYTICS_CHROMECAST_NIGHTMODE= "CHROMECAST_NIGHTMODE";
    public static final String ANALYTICS_RDS_TEXT_GOOGLE_SEARCH= "RDS_TEXT_GOOGLE_SEARCH";
    public static final String ANALYTICS_SHARE_CONTENT= "SHARE_CONTENT";
    public static final String ANALYTICS_SETTINGS_ACTIVITY= "SETTINGS_ACTIVITY";
    public static final String ANALYTICS_FAVOURITES_ACTIVITY= "FAVOURITES_ACTIVITY";
    public static final String ANALYTICS_SET_ALARM_ACTIVITY= "SET_ALARM_ACTIVITY";
    public static final String ANALYTICS_SET_SLEEP_TIMER_ACTIVITY= "SET_SLEEP_TIMER_ACTIVITY";
    public static final String ANALYTICS_RECORD_SCHEDULE_ACTIVITY= "RECORD_SCHEDULE_ACTIVITY";
    public static final String ANALYTICS_ADD_REMOVE_FAVOURITE_STATION= "ADD_REMOVE_FAVOURITE_STATION";
    public static final String ANALYTICS_ADD_REMOVE_RECORD_SCHEDULE= "ADD_REMOVE_RECORD_SCHEDULE";
    public static final String ANALYTICS_RECORD= "RECORD";
    public static final String ANALYTICS_SOCIAL_PAGE= "SOCIAL_PAGE";
    public static final String ANALYTICS_SET_NEW_ALARM_STATION= "SET_ALARM_STATION";
    public static final String ANALYTICS_ADD_NEW_USER_STATION= "ADD_NEW_USER_STATION";
    public static final String ANALYTICS_COUNTRY = "COUNTRY";
    public static final String ANALYTICS_GENRE = "GENRE";
    public static final String ANALYTICS_COUNTRY_GENRE = "COUNTRY_GENRE";

    public static final String APP_SETTINGS="APP_SETTINGS";


    /**
     * Stream format codes, each paired with its file extension. They are compile-time constants
     * used as case labels in two switches below, so they must stay distinct.
     */
    public static final int MP3 = 0;
    public final static String MP3Extension = ".mp3";
    public static final int AAC = 1;
    public final static String AACExtension =".aac";
    public static final int OGG = 2;
    public final static String OGGExtension =".ogg";
    public static final int FLAC = 3;
    public final static String FLACExtension =".flac";

    public static final String USER_STATION = "USER STATION";
    public static final String USER_STATION_KEY = "USER";

    public final static String RECORDING="RECORDING";
    public static final String APPFOLDERNAME = "RecordRadioTune";
    public final static String StartStationOnBootupKey = "StartStationOnBootupKey";
    /**
     * The stored key is the string value, not the field name. Changing a value such as
     * "AlarmRadioStationKeyTest" leaves anything saved under the old string unreachable.
     */
    public final static String AlarmRadioStationKey ="AlarmRadioStationKeyTest";
    /**
     * The field is named for the hour, but the persisted key string is "AlarmTimeKey".
     */
    public final static String AlarmHourKey = "AlarmTimeKey";
    public final static String AlarmMinuteKey = "AlarmMinuteKey";
    public final static String RepeatAlarmKey = "RepeatAlarmKey";
    public final static String AlarmedArmedKey = "AlarmedArmedKey";
    public final static String TimerTimeKey ="TimerTimeKey";
    public final static String GenreKey ="Genreid";
    public final static String GenreButtonid ="Buttonid";
    public final static String GenresKey ="GenresKey";
    public final static String RDSTextKey ="ShowRDSTextKey";
    public final static String ChromecastNightmodeKey ="ChromecastNightmodeKey";
    public final static String CountryKey ="CountryName";
    public final static String UserSaveRecordingFilenameKey ="UserSaveRecordingFilenameKey";
    public final static String UserSaveRecordingFilePathKey ="UserSaveRecordingFilePathKey";
    public final static String UserAutoGenerateFilenameKey ="UserAutoGenerateFilenameKey";
    /**
     * Five seconds.
     */
    public static final int CONNECTION_TIME_OUT_TIME = 5000; //in milliseconds

    public static final int RECORDING_PATH_INFO = -6;

    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 5;

    public static final int NO_SCHEDULED_STATIONS = -2;

    /**
     * 60000 * 3 = 180000 ms, which is three minutes. The product is computed in int and widened to
     * long, which is fine at this size.
     */
    public static final long DEFAULT_TIMER_TIME = 60000*3;
    public static final int RDS_TEXT_UPDATE_DELAY = 5000; //in milliseconds
    public static final int RDS_TEXT_TRY_TIME = 5000; //in milliseconds




    //////////////////////////////////////////////////////////////////////
    //  Recording error codes
    /////////////////////////////////////////////////////////////////////
    public static final int ERROR_PROBLEM_CONNECTING_URL= 1;
    /**
     * Recording error codes 1 to 4 and 6. getErrorString maps any other code, 5 included, to the
     * generic unknown-error string.
     */
    public static final int ERROR_PROBLEM_SAVING_TO_LOCATION= 2;
    public static final int ERROR_PROBLEM_JAVA_IO_EXCEPTION_DISC_FULL= 3;
    public static final int ERROR_PROBLEM_FILE_ALREADY_EXISTS_AT_LOCATION= 4;
    public static final int ERROR_PROBLEM_UNABLE_TO_RECORD_THIS_STREAM= 6;

    public static final int SCHEDULE_ADD_NEW_SCHEDULE= 1;
    public static final int SCHEDULE_EDITING_EXISTING_SCHEDULE= 2;
    public static final int SCHEDULE_ACTIVATING_EXISTING_SCHEDULE= 3;

    public static final String SET_RECORDINGPATH_DISABLE_NAME_KEY_STATUS= "SET_RECORDINGPATH_DISABLE_NAME_KEY";

    //SCHEDULE
    public static final int SCHEDULE_EDIT_STARTTIME= 1;
    public static final int SCHEDULE_EDIT_FINISHTIME= 2;
    public static final String SCHEDULE_EDITED_KEY= "SCHEDULE_EDITED_KEY";
    public static final String SCHEDULE_TO_EDIT_KEY= "SCHEDULE_TO_EDIT_KEY";
    public static final String SCHEDULE_ID_KEY= "SCHEDULEID_KEY";
    public static final String SCHEDULE_POSITION_IN_LIST = "SCHEDULE_POSITION_IN_LIST";
    /**
     * Request code for the record-path screen. It differs from the add and edit request codes 9
     * and 10, so a single result handler can tell them apart.
     */
    public static final int  SCHEDULE_SET_RECORDPATH_REQUEST_CODE = 1010;

    public static final int SCHEDULE_ADDNEW_REQUEST_CODE = 9;
    public static final int SCHEDULE_EDIT_REQUEST_CODE = 10;
    /**
     * 600000 ms = 10 minutes, the shortest schedule allowed.
     */
    public static final int SCHEDULE_TEN_MINS_MIN_IN_MILLISECONDS= 600000; //10mins
    /**
     * 7269552 ms works out to 2 h 1 min 9.552 s.
     */
    public static final int SCHEDULE_TWO_HOURS_MAX_IN_MILLISECONDS= 7269552; //2hours

    public static final String SCHEDULE_KILL_SERVICE_KEY= "SCHEDULE_KILL_SERVICE";

    public static final String ACTION_STOP_RECORDING= "STOP_RECORDING";
    public static final String STARTED_RECORDING_SCHEDULE_IDS= "STARTED_RECORDING_SCHEDULE_IDS";
    public static final String STARTED_RECORDING_SCHEDULE_PREFERENCES= "STARTED_RECORDING_SCHEDULE_PREFERENCES";



    /**
     * Warm-up bounds run from 0 h 0 min to 3 h 59 min. This range stays inside the hours % 24 used
     * by convertMillisecondsToTimeFormat in warm-up mode.
     */
    public static final int WARMUP__MINIMUM_HRS = 0;
    public static final int WARMUP__MINIMUM_MINS = 0;

    public static final int WARMUP__MAXIMUM_HRS = 3;
    public static final int WARMUP__MAXIMUM_MINS = 59;


    /**
     * Caps for the counts kept by the preference helpers below. The helpers do not check these
     * caps; they store whatever count they are given.
     */
    public static final int MAXIMUM_NUMBER_OF_FAVOURITES = 4;
    public static final int MAXIMUM_NUMBER_OF_RECORDINGS = 3;

    public final static boolean islivesite = true;

    public final static String interstitial_ad_show_delay = "interstitial_ad_show_delay";

    /**
     * Makes the rate-my-app dialog due once in every three occasions.
     */
    public static final int SHOW_RATE_MY_APP_DIALOG_EVERY_N_TIMES = 3;


    public static final int FRAGMENT_USERSTATION_MAINACTIVITY_ = 1;

    public static final int Activity_RadioByCategory = 2;
    public static final int Activity_Favourite = 3;
    public static final int Activity_Main = 0;

    /**
     * 60 * 1000 = 60000 ms.
     */
    public static final int ONE_MINUTE = 60*1000; //1 minute

    public static final int showinterstaladfreq = 2;
    public static final int showstationselectinterstaladfreq = 5;

    /**
     * Purchase-prompt message indices 0 to 5, each used once, so each prompt has its own number.
     */
    public static final int PurchaseAddStationMessage= 5;
    public static final int PurchaseAlarmTimerMessage= 2;
    public static final int PurchaseScheduleMessage= 0;
    public static final int PurchaseSleepTimerMessage= 1;
    public static final int PurchaseChromecastMessage= 3;
    public static final int PurchaseRecordMessage= 4;

    /**
     * PAGE_ACTIVITYRADIOBYCATEGORY and PAGE_MAIN_ACTIVITY are both 0. They cannot be told apart by
     * value and cannot both be case labels in one switch.
     */
    public static final int PAGE_ACTIVITYRADIOBYCATEGORY= 0;
    public static final int PAGE_ACTIVITY_FAVORITE= 3;
    public static final int PAGE_MAIN_ACTIVITY = 0;

    ///////////////////////////////////////////////////
    //Get & set numberfavourites in shared preferences
    ///////////////////////////////////////////////////

    public static int getNumberOfFavouritesInPref(Context context)
    {
        // Reads from the app's default preferences file. Returns 0 when no favourite count has
        // been saved yet.
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedpreferences.getInt("NUMBEROFFAVOURITES", 0);
    }

    public  static void setNumberOfFavouritesInPref(Context context, int favouritecount)
    {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Overwrites the stored count. Negative or over-limit numbers are stored as given.
        editor.putInt("NUMBEROFFAVOURITES", favouritecount);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a get right after this call already sees the new value.
        editor.apply();
    }



    public static int getNumberOfRecordingsInPref(Context context)
    {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 until a recording count has been saved.
        return sharedpreferences.getInt("NUMBEROFRECORDINGS", 0);
    }

    public  static void setNumberOfRecordingsInPref(Context context, int recordingcount)
    {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt("NUMBEROFRECORDINGS", recordingcount);
        // Same asynchronous write as the favourites setter. Callers that increment must read, add
        // and then set.
        editor.apply();
    }




    //////////////////////////////////////////////////////////////////////
    //////////////////Radio Genre IDs/////////////////////////////////////
    /////////////////////////////////////////////////////////////////////
    public static final int All_Genres= 	0; //Private genre - for ALL radio stations
    /**
     * Genre ids are fixed numbers that are neither contiguous nor sorted. No two share a value,
     * and 0 is kept for the all-genres entry. Adding a genre needs an unused number.
     */
    public static final int Holiday= 	77;
    public static final int Opera= 	78;
    public static final int RnB_Soul= 	84;
    public static final int Pop= 	83;
    public static final int Rock= 	91;
    public static final int Alternative= 	90;
    public static final int World= 	89;
    public static final int House= 	88;
    public static final int Hip_Hop_Rap= 	87;
    public static final int Dance= 	86;
    public static final int Jazz= 	80;
    public static final int Singer_Songwriter= 	79;
    public static final int Jungle__Drum_n_Bass= 	75;
    public static final int Comedy= 	69;
    public static final int Children= 	70;
    public static final int Student= 	270;
    public static final int Community= 	143;
    public static final int Classical= 	71;
    public static final int Classic_pop= 	112;
    public static final int Country= 	72;
    public static final int Electronic_Dance= 	73;
    public static final int UK_Garage_UK_Funky= 	76;
    public static final int Standards= 	169;
    public static final int Dubstep= 	74;
    public static final int Latin= 	81;
    public static final int LGBT= 	290;
    public static final int New_Age= 	82;
    public static final int _00s= 	135;
    public static final int _60s= 	136;
    public static final int _70s= 	137;
    public static final int _40s= 	301;
    public static final int _80s= 	134;
    public static final int _90s= 	138;
    public static final int _50s= 	145;
    public static final int Instrumental= 	99;
    public static final int Lovesongs= 	186;
    public static final int ChildrensTopics= 	154;
    public static final int Anime= 	96;
    public static final int Asian= 	114;
    public static final int ChristmasMusic=  166;
    public static final int ClassicHipHop= 	172;
    public static final int Church= 	346;
    public static final int Christian__Gospel= 	92;
    public static final int Disco= 	170;
    public static final int African= 	104;
    public static final int Acoustic= 	265;
    public static final int Afrobeats= 	67;
    public static final int Easy_Listening= 	95;
    public static final int Blues= 	68;
    public static final int Karaoke= 	98;
    public static final int Fitness__Workout= 	97;
    public static final int Ballad= 	226;
    public static final int Soundtrack= 	85;
    public static final int Funk= 	103;
    public static final int Reggae__Caribbean= 	94;
    public static final int Grime= 	101;
    public static final int News= 	102;
    public static final int Spoken_Word= 	100;
    public static final int Indie= 	141;
    public static final int Turkish= 	107;
    public static final int Roots= 	106;
    public static final int Soca= 	105;
    public static final int Reggaeton= 	109;
    public static final int Rocksteady= 	111;
    public static final int Ska= 	110;
    public static final int Sports= 	108;
    public static final int Storytelling= 	398;
    public static final int LiveMusic=  352;
    public static final int Vocal= 	93;
    public static final int Other= 	251;
    public static final int Newwave= 	305;

    /**
     * Toast.LENGTH_SHORT is 0 and LENGTH_LONG is 1, so passing 5 or -1 here still gives a short
     * toast.
     */
    public static void DisplayToast(Context context, String message, int length)
    {
        // Anything other than LENGTH_LONG is shown as a short toast
        Toast t = Toast.makeText(context, message, length != Toast.LENGTH_LONG ? Toast.LENGTH_SHORT : length);
        t.show();
    }

    /**
     * Builds a one-button alert. The OK label is a literal, not a string resource, and its
     * listener is empty because tapping the button already dismisses the dialog. The context must
     * be able to host a window, such as an Activity.
     */
    public static void showDialog(Context context, String title, String message)
    {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new  DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                    }
                })

                .show();

    }


    public static String adaptRadioStreamURLforCasting(String StreamURLAddress)
    {
        StringBuilder modifiedURLSB = new StringBuilder();
        modifiedURLSB.append(StreamURLAddress);

        // "/;" also ends with ";", so the first two branches return the same thing; either one
        // alone would give the same results.
        if(StreamURLAddress.endsWith("/;"))
        {
            //do nothing
            return modifiedURLSB.toString();
        }
        else if(StreamURLAddress.endsWith(";"))
        {
            //do nothing
            return modifiedURLSB.toString();
        }
        else if(StreamURLAddress.endsWith("/"))
        {
            return modifiedURLSB.append(";").toString();
        }
        else
        {
            return modifiedURLSB.append("/;").toString();
        }


    }

    /**
     * Maps a format code to its dotted extension. Any unknown code, for example
     * AUDIO_STREAMTYPE_UNKNOWN (-1), gives ".mp3".
     */
    public static String getFormatExtensionOfStream(int formatdatatype){
        final String extensionforstreamformat;
        switch(formatdatatype)
        {
            case MP3:
                extensionforstreamformat = MP3Extension;
                break;
            case AAC:
                extensionforstreamformat = AACExtension;
                break;
            case OGG:
                extensionforstreamformat = OGGExtension;
                break;
            case FLAC:
                extensionforstreamformat = FLACExtension;
                break;
            default:
                extensionforstreamformat = MP3Extension;
        }


        return extensionforstreamformat;
    }


    /**
     * Takes the last path segment and cuts it at the last dot. For example, "/music/show.live.mp3"
     * gives "show.live". A name with no dot, or a dot only at index 0 such as ".nomedia", is
     * returned whole.
     */
    public static String getFileNameFromFilepathNoExtension(String fullfilename)
    {
        File file = new File(fullfilename);
        String fullfilenamenoextension = file.getName();
        if (fullfilenamenoextension.indexOf(".") > 0)
        {
            return fullfilenamenoextension.substring(0, fullfilenamenoextension.lastIndexOf("."));
        }
        return fullfilenamenoextension;
    }


    /**
     * Returns the last path segment with its extension, for example "/music/a.mp3" gives "a.mp3".
     */
    public static String getFileNameFromFilepath(String fullfilename)
    {
        File file = new File(fullfilename);
        return file.getName();
    }


    /**
     * Resolves the name to an absolute path, which uses the working directory if the name is
     * relative, then cuts at the last separator. For example, "/music/a.mp3" gives "/music", and
     * "/a.mp3" gives "".
     */
    public static String getFilePathFromFullFilename(String filefullname)
    {
        File file = new File(filefullname);
        String FilePathNoFileName = file.getAbsolutePath();
        return FilePathNoFileName.substring(0, FilePathNoFileName.lastIndexOf(File.separator));

    }


    /**
     * Shows a long toast only for codes 3, 2 and 7. Every other code, including OK and
     * user-cancelled, shows nothing.
     */
    public static void showbillingError(final Context context, final int bresponse)
    {
        Resources resources = context.getResources();
        switch(bresponse){
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
                DisplayToast(context,resources.getString(R.string.no_connection_to_google_msg),Toast.LENGTH_LONG);
                break;
            case BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE:
                DisplayToast(context,resources.getString(R.string.google_msg),Toast.LENGTH_LONG);
                break;
            case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
                DisplayToast(context,  resources.getString(R.string.already_a_subscriber),Toast.LENGTH_LONG);
                break;
            default:
                break;
        }

    }


    /**
     * Warm-up times are shown as HH:MM:SS with hours taken modulo 24; other times are shown as
     * MM:SS, so whole hours are dropped. For example, 3723000 ms gives "01:02:03" in the first
     * case and "02:03" in the second. Locale.US keeps the digits ASCII.
     */
    public static String convertMillisecondsToTimeFormat(long millis, boolean isWarmupTime){
        String formattedTime;
        if(isWarmupTime)
            formattedTime = String.format(Locale.US,"%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(millis) % 24,
                    TimeUnit.MILLISECONDS.toMinutes(millis) % 60,
                    TimeUnit.MILLISECONDS.toSeconds(millis) % 60);
        else
            formattedTime = String.format(Locale.US,"%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millis) % 60,
                    TimeUnit.MILLISECONDS.toSeconds(millis) % 60);
        return formattedTime;

    }


    /**
     * Finds an existing recording by exact file name. Returns a FileInfo marked OK on success, or
     * null when nothing matches. On Q and above the FileInfo holds a MediaStore content URI
     * string; below Q it holds an absolute file path.
     */
    public static FileInfo getAudioFileNameAndPath(Context context , String folderName, final String fileName){

        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.Q) {
            Log.e("scoped", "Searching for Filename = "+fileName);
            FileInfo fileInfo;
            Uri collection = MediaStore.Files.getContentUri("external");
            Log.e("path", collection.getPath());
            // The LIKE pattern with "%" on both sides matches any relative path that contains
            // folderName. A folder named "Rec" therefore also matches rows under "MyRecords/".
            // This query searches every folder that holds such a name, not one fixed directory.
            String selection = "relative_path like ? ";// or use MediaStore.MediaColumns.RELATIVE_PATH

            String[] selectionArgs =
                    new String[]{"%"+folderName+"%"};
            String[] projection =null; // you can restrict columns.
            ContentResolver contentResolver = context.getContentResolver();

            Cursor cursor = contentResolver.query(collection, projection, selection,
                    selectionArgs, null);

            Uri fileuri = null;

            if(cursor.getCount()!=0){
                // Rows are scanned in the order the provider returns them, and the first row whose
                // display name equals fileName exactly (case-sensitive) wins.
                while (cursor.moveToNext()){
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                    Log.e("scoped" ,"Filename :"+ name);
                    if(name.equals(fileName)){
                        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        // Adds the row id to the files collection URI, giving a content URI that
                        // the resolver can open.
                        Uri contentUri = ContentUris.withAppendedId(
                                collection,
                                id);
                        fileuri = contentUri;
                        Log.e("scoped" ,"FOUND Match Filename :"+ name + " Path:"+ fileuri.getPath());
                        break;
                    }
                }
            }else{
                Log.e("scoped", "No file found in "+ Environment.DIRECTORY_DOCUMENTS +"/"+folderName);
            }
            // The cursor is closed after the scan in both the match and no-match cases, before any
            // return.
            cursor.close();

            if(fileuri==null){
                return null;
            }
            // The URI is kept in string form. Readers must parse it back and open it through the
            // ContentResolver, not as a file path.
            fileInfo = new FileInfo(FileType.MEDIASTORE,fileuri.toString(),fileName);
            fileInfo.setResult(Result.OK);
            return fileInfo;
        }else{
            FileInfo fileInfo;
            // Below Q the file is looked up directly as <external storage
            // root>/<folderName>/<fileName>.
            final String fullpath = Environment.getExternalStorageDirectory().getPath() + "/" + folderName+"/"+fileName;
            if (new File(fullpath).exists())
            {
                Log.e("test", "file exists" + fullpath);
                Log.e("test", "file exists");
                fileInfo = new FileInfo(FileType.FILE, fullpath, fileName);
                fileInfo.setResult(Result.OK);
                return fileInfo;
            }else
                return null;
        }
    }

    /**
     * Creates a new, empty audio file and returns a stream for writing it; the caller must close
     * the stream. On Q and above it inserts a MediaStore audio row under Music/<folderName> and
     * opens that row. Below Q it writes under the external storage root, truncating any file that
     * already has the same name.
     */
    public static OutputStream getOutputStream(Context context, String folderName, String filename_and_extension) throws FileNotFoundException {

        OutputStream downloadFileOS = null;
        Log.e("getOutputStream", "filename_and_extension = "+filename_and_extension);
        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.Q){

            ContentResolver resolver = context.getContentResolver();

            //we create the File

            // values is like a hashmap used to put the infos to the respective column names
            ContentValues values = new ContentValues();
            // specify extra info (files attribute)
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename_and_extension);
            // The MIME type is fixed as audio/mpeg whatever extension the name has.
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MUSIC+"/"+folderName);

            // will create a empty file inside the specified directory... no data so far..
            Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

            // we write bytes to this output stream to fill the data inside the pre-created  download file path
            downloadFileOS = resolver.openOutputStream(Objects.requireNonNull(uri));

        }else{
            final String fullpath = Environment.getExternalStorageDirectory().getPath() + "/" + folderName;

            File directory = new File(fullpath);

            if (!directory.exists()) //check If Dir Exists; If not create dir,
            {
                // mkdir creates only the last folder level, and its result is not checked. If the
                // folder still does not exist, the FileOutputStream below throws
                // FileNotFoundException.
                directory.mkdir();
            }

            downloadFileOS = new FileOutputStream(directory + "/" + filename_and_extension);
        }
        return downloadFileOS;
    }

    /**
     * Does the same as getOutputStream, but on Q and above it inserts into the general files
     * collection under Documents/<folderName> with MIME type audio/mp3. Either location contains
     * folderName, so the LIKE search in getAudioFileNameAndPath can match files made by both
     * writers.
     */
    public static OutputStream getOutputStream_(Context context, String folderName, String filename_and_extension) throws FileNotFoundException {

        OutputStream downloadFileOS = null;
        Log.e("getOutputStream", "filename_and_extension = "+filename_and_extension);
        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.Q){
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            // specify extra info (files attribute)
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename_and_extension);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS+"/"+folderName);

            // will create a empty file inside the specified directory... no data so far..
            Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);

            downloadFileOS = resolver.openOutputStream(Objects.requireNonNull(uri));

        }else{
            final String fullpath = Environment.getExternalStorageDirectory().getPath() + "/" + folderName;

            File directory = new File(fullpath);

            if (!directory.exists()) //check If Dir Exists; If not create dir,
            {
                directory.mkdir();
            }

            // Below Q this branch is the same as in getOutputStream: the same folder, the same
            // single-level mkdir, and an overwrite if the file exists.
            downloadFileOS = new FileOutputStream(directory + "/" + filename_and_extension);
        }
        return downloadFileOS;
    }

    /**
     * Builds "audio/" plus the format's subtype; for example, FLAC gives "audio/flac" and any
     * unknown code gives "audio/mp3".
     */
    public static String getContentType(int formatdatatype){
        StringBuilder contenttype = new StringBuilder();
        contenttype.append("audio/");
        switch(formatdatatype)
        {
            case MP3:
                contenttype.append("mp3");
                break;
            case AAC:
                contenttype.append("aac");
                break;
            case OGG:
                contenttype.append("ogg");
                break;
            case FLAC:
                contenttype.append("flac");
                break;
            default:
                contenttype.append("mp3");
        }


        return contenttype.toString();
    }

    /**
     * Returns everything from the last dot on, dot included, so "a.b.mp3" gives ".mp3". A dot in a
     * folder name counts too: "/rec.v1/file" gives ".v1/file". With no dot at all, lastIndexOf
     * returns -1 and substring throws StringIndexOutOfBoundsException.
     */
    public static String getExtensionFromFilename(String fullfileName){
        int index_of_last_dot = fullfileName.lastIndexOf('.');
        return fullfileName.substring(index_of_last_dot, fullfileName.length());
    }

    /**
     * Turns a recording error code into a localized message, using ERROR_UNKNOWN_STRING for any
     * code without its own case. getString throws if the resource id cannot be found.
     */
    public static String getErrorString(int errorcode, Context context){

        int resid = 0;

        switch(errorcode){
            case ERROR_PROBLEM_CONNECTING_URL:
                resid = R.string.ERROR_PROBLEM_CONNECTING_URL_STRING;
                break;
            case ERROR_PROBLEM_FILE_ALREADY_EXISTS_AT_LOCATION:
                resid = R.string.ERROR_PROBLEM_FILE_ALREADY_EXISTS_AT_LOCATION_STRING;
                break;
            case ERROR_PROBLEM_JAVA_IO_EXCEPTION_DISC_FULL:
                resid = R.string.ERROR_PROBLEM_JAVA_IO_EXCEPTION_DISC_FULL_STRING;
                break;
            case ERROR_PROBLEM_UNABLE_TO_RECORD_THIS_STREAM:
                resid = R.string.ERROR_PROBLEM_UNABLE_TO_RECORD_THIS_STREAM;
                break;
            case ERROR_PROBLEM_SAVING_TO_LOCATION:
                resid = R.string.ERROR_PROBLEM_SAVING_TO_LOCATION_STRING;
                break;
            default:
                resid = R.string.ERROR_UNKNOWN_STRING;
                break;


        }

        return  context.getString(resid);
    }


    /**
     * Adds one "/" to the end without checking what is already there. For example, "/music" gives
     * "/music/", "/music/" gives "/music//", and a null location gives "null/".
     */
    @Deprecated
    public static String getRecordingPath(String userpreferredLocation){
        StringBuilder recordingpath = new StringBuilder();
        userpreferredLocation += "/"; //Always terminate the location with a separator
        recordingpath.append(userpreferredLocation);
        return recordingpath.toString();

    }


}
