/*
 * Keeps two SQLite tables in one database: favourite stations, and stream recordings with a name,
 * image path, audio path and recording date. Most methods open the writable database, run one
 * statement or query, copy rows into model objects and close the connection before returning. Row
 * readers use column positions, so they depend on the column order in the CREATE TABLE statements.
 * The nested DatabaseManager enum keeps one long-lived connection open between init and
 * closeDatabase.
 */
package com.app.recordradiotune.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.app.recordradiotune.models.ItemRadio;
import com.app.recordradiotune.models.Recording;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this makes onUpgrade drop and recreate both tables, erasing every saved favourite
     * and recording.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "record_radio_tune_db";
    private static final String TABLE_NAME = "FAVOURITES";
    private static final String KEY_ID = "id";
    private static final String RECORDINGS_TABLENAME = "RADIO_RECORDINGS";
    private static final String RECORDINGID = "id";
    private static final String RECORDINGNAME = "name";
    private static final String RECORDINGKITNAME = "kitname";
    private static final String RECORDINGKITIMAGEPATH = "kitimagepath";
    private static final String RECORDINGAUDIOPATH = "audiofilepath";
    private static final String RECORDINGDATE = "date";
    private static final String KEY_RADIO_ID = "radio_id";
    private static final String KEY_RADIO_NAME = "radio_name";
    private static final String KEY_RADIO_CATEGORY_NAME = "category_name";
    private static final String KEY_RADIO_IMAGE = "radio_image";
    private static final String KEY_RADIO_URL = "radio_url";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // KEY_ID is an INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out.
        // getFavRow and getAllData read columns by index in this order: 0 id, 1 radio_id, 2 name,
        // 3 image, 4 url, 5 category.
        String CREATE_FAVOURITES_TABLE = "CREATE TABLE " + TABLE_NAME + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_RADIO_ID + " TEXT,"
                + KEY_RADIO_NAME + " TEXT,"
                + KEY_RADIO_IMAGE + " TEXT,"
                + KEY_RADIO_URL + " TEXT,"
                + KEY_RADIO_CATEGORY_NAME + " TEXT" + ")";
        db.execSQL(CREATE_FAVOURITES_TABLE);


        // The id column is an INTEGER primary key and so an alias for the rowid, which lets
        // inserts omit it; the date is stored as an integer and read back with getLong.
        String CREATE_RECORDINGS_TABLE = "CREATE TABLE " + RECORDINGS_TABLENAME + "("
                + RECORDINGID + " INTEGER NOT NULL,"
                + RECORDINGNAME + " TEXT NOT NULL,"
                + RECORDINGKITNAME + " TEXT NOT NULL,"
                + RECORDINGKITIMAGEPATH + " TEXT,"
                + RECORDINGAUDIOPATH + " TEXT NOT NULL,"
                + RECORDINGDATE + " INTEGER NOT NULL,"
                + "PRIMARY KEY(" + RECORDINGID + ")" + ")";
        db.execSQL(CREATE_RECORDINGS_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Existing rows are not migrated; both tables are simply rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + RECORDINGS_TABLENAME);
        onCreate(db);
    }

    /**
     * Deleting an id with no matching row changes nothing. Any exception is caught and dropped,
     * and the connection is closed either way.
     */
    public synchronized void deleteRecordingID(int recordingID) {
        String deleteQuery = "DELETE FROM '" + RECORDINGS_TABLENAME + "' WHERE " + RECORDINGID + "='" + recordingID + "'";
        SQLiteDatabase db = null;

        try {

            db = this.getWritableDatabase();
            db.execSQL(deleteQuery);

        } catch (Exception e) {

        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns the new row id, or -1 when insert reports failure or an exception is caught. The
     * Recording's own id is not written, so SQLite chooses it.
     */
    public long addRecording(Recording recording) {

        SQLiteDatabase db = null;
        try {
            ContentValues recordingCV = new ContentValues();
            // This check only logs. It already opens the database, and the helper hands the same
            // open object to the next call.
            if (this.getWritableDatabase() == null) {
                Log.e("addRecording", "this.getWritableDatabase == null ");
            }
            db = this.getWritableDatabase();

            recordingCV.put(RECORDINGDATE, recording.getDateRecorded());
            Log.e("addRecording", "RECORDINGDATE " + recording.getDateRecorded());

            recordingCV.put(RECORDINGNAME, recording.getName());
            Log.e("addRecording", "RECORDINGNAME " + recording.getName());

            recordingCV.put(RECORDINGKITNAME, recording.getKitname());
            Log.e("addRecording", "RECORDINGKITNAME  " + recording.getKitname());

            recordingCV.put(RECORDINGKITIMAGEPATH, recording.getImagename());
            Log.e("addRecording", "RECORDINGKITIMAGEPATH " + recording.getImagename());

            recordingCV.put(RECORDINGAUDIOPATH, recording.getAudiofilename());
            Log.e("addRecording", "RECORDINGAUDIOPATH " + recording.getAudiofilename());

            // The return value is computed before the finally block closes the database, so
            // closing does not change it.
            return db.insert(RECORDINGS_TABLENAME, null, recordingCV);

        } catch (Exception e) {
            if (db == null) {
                Log.d("addRecording", "db==null ");
            }
            Log.e("addRecording", "Error writing the recording " + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return -1;
    }

    /**
     * Returns an empty list when the table is empty. If a row throws while being read, the loop
     * ends, but rows already read stay in the list.
     */
    public synchronized ArrayList<Recording> getAllRecordings() {

        ArrayList<Recording> allRecordingsArrayList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor dbCursor = null;

        try {
            db = this.getWritableDatabase();
            String query = "SELECT  * FROM " + RECORDINGS_TABLENAME;
            dbCursor = db.rawQuery(query, null);

            if (dbCursor.moveToFirst()) {
                do {
                    Recording recording = new Recording();

                    recording.setId(Integer.parseInt(dbCursor.getString(0)));
                    recording.setName(dbCursor.getString(1));
                    recording.setKitname(dbCursor.getString(2));
                    recording.setImagename(dbCursor.getString(3));
                    recording.setAudiofilename(dbCursor.getString(4));
                    // Indexes 0 to 5 follow the CREATE TABLE order: id, name, kitname,
                    // kitimagepath, audiofilepath, date.
                    recording.setDateRecorded(dbCursor.getLong(5));

                    // Adding recording to list
                    allRecordingsArrayList.add(recording);
                } while (dbCursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (dbCursor != null) {
                dbCursor.close();
            }

            if (db != null) {
                db.close();
            }
        }

        // return recording list
        return allRecordingsArrayList;
    }

    /**
     * Reads the same recording rows as getAllRecordings but builds ItemRadio objects. Name becomes
     * radio_name, kitname becomes category_name, the image path becomes radio_image and the audio
     * path becomes radio_url.
     */
    public synchronized ArrayList<ItemRadio> getAllRadioRecordings() {

        ArrayList<ItemRadio> allRadioRecordingsArrayList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor dbCursor = null;

        try {
            db = this.getWritableDatabase();
            String query = "SELECT  * FROM " + RECORDINGS_TABLENAME;
            dbCursor = db.rawQuery(query, null);

            if (dbCursor.moveToFirst()) {
                do {
                    ItemRadio radio = new ItemRadio();

                    radio.setId(Integer.parseInt(dbCursor.getString(0)));
                    radio.setRadio_id(dbCursor.getString(0)); //use the same ID
                    Log.e("getAllRadioRecordings", "radio id:: " + radio.getId());
                    radio.setRadio_name(dbCursor.getString(1));
                    radio.setCategory_name(dbCursor.getString(2));
                    radio.setRadio_image(dbCursor.getString(3));
                    radio.setRadio_url(dbCursor.getString(4));
                    // The integer date comes back in text form, so a stored 1700000000000 becomes
                    // the string "1700000000000".
                    radio.duration = dbCursor.getString(5);


                    // Adding recording to list
                    allRadioRecordingsArrayList.add(radio);
                } while (dbCursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (dbCursor != null) {
                dbCursor.close();
            }

            if (db != null) {
                db.close();
            }
        }

        // return recording list
        return allRadioRecordingsArrayList;
    }

    /**
     * Nothing checks for an existing row, so adding the same radio_id twice gives two rows, and
     * RemoveFav deletes both.
     */
    public void AddtoFavorite(ItemRadio radio) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_RADIO_ID, radio.getRadio_id());
        values.put(KEY_RADIO_NAME, radio.getRadio_name());
        values.put(KEY_RADIO_IMAGE, radio.getRadio_image());
        values.put(KEY_RADIO_URL, radio.getRadio_url());
        values.put(KEY_RADIO_CATEGORY_NAME, radio.getCategory_name());
        db.insert(TABLE_NAME, null, values);
        db.close(); // Closing database connection
    }

    public void RemoveFav(ItemRadio radio) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, KEY_RADIO_ID + " = ?", new String[]{String.valueOf(radio.getRadio_id())});
        db.close();
    }

    /**
     * Returns every row whose radio_id matches, or an empty list when none does.
     */
    public List<ItemRadio> getFavRow(String radio_id) {
        List<ItemRadio> radioList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_RADIO_ID + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(radio_id)});
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ItemRadio radio = new ItemRadio();
                radio.setId(Integer.parseInt(cursor.getString(0)));
                radio.setRadio_id(cursor.getString(1));
                radio.setRadio_name(cursor.getString(2));
                radio.setRadio_image(cursor.getString(3));
                radio.setRadio_url(cursor.getString(4));
                radio.setCategory_name(cursor.getString(5));

                // Adding radio to list
                radioList.add(radio);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return radioList;
    }

    /**
     * True when at least one row has this radio_id; only the row count is used.
     */
    public Boolean checkFav(String id) {
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_RADIO_ID + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});

        Boolean found = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return found;
    }

    /**
     * Rows come back ordered by the auto-assigned id, highest first, so the most recently added
     * favourite is first.
     */
    public List<ItemRadio> getAllData() {
        List<ItemRadio> radioList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " ORDER BY " + KEY_ID + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ItemRadio radio = new ItemRadio();
                radio.setId(Integer.parseInt(cursor.getString(0)));
                radio.setRadio_id(cursor.getString(1));
                radio.setRadio_name(cursor.getString(2));
                radio.setRadio_image(cursor.getString(3));
                radio.setRadio_url(cursor.getString(4));
                radio.setCategory_name(cursor.getString(5));

                // Adding radio to list
                radioList.add(radio);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return radioList;
    }

    /**
     * Holds one connection for the process. init opens it only when the flag says closed, and
     * closeDatabase closes both the connection and its helper and sets the flag back. The flag
     * starts true.
     */
    public enum DatabaseManager {
        INSTANCE;
        DatabaseHandler dbHelper;

        private SQLiteDatabase db;

        private boolean isDbClosed = true;

        public boolean isDatabaseClosed() {
            return isDbClosed;
        }

        public void init(Context context) {
            dbHelper = new DatabaseHandler(context);
            if (isDbClosed) {
                isDbClosed = false;
                db = dbHelper.getWritableDatabase();
            }
        }

        public void closeDatabase() {
            // Does nothing when the connection is already closed or init never ran.
            if (!isDbClosed) {
                if (db != null) {
                    isDbClosed = true;
                    db.close();
                    dbHelper.close();
                }
            }
        }
    }
}
