/* Stand-in for the device's media store (the "media" authority), which Robolectric lacks: rows with
   a display name, relative path and MIME type, each backed by a file; insert into any collection,
   query by "relative_path like ?", open to write and to read, delete. */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class MediaStoreProvider extends ContentProvider {

    private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.MIME_TYPE};

    private final Map<Long, Object[]> rows = new TreeMap<>();
    private File root;
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        root = new File(getContext().getCacheDir(), "media-store");
        return root.mkdirs() || root.isDirectory();
    }

    /** The file that holds a row's bytes. */
    private File file(long id) {
        Object[] row = rows.get(id);
        return row == null ? null : new File(new File(root, (String) row[2]), (String) row[1]);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        rows.put(id, new Object[]{id, values.getAsString(COLUMNS[1]), values.getAsString(COLUMNS[2]), values.getAsString(COLUMNS[3])});
        File file = file(id);
        try {
            if (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs() || !file.createNewFile() && !file.isFile()) {
                throw new IOException("cannot create " + file);
            }
        } catch (IOException e) {
            rows.remove(id);
            return null;
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Pattern like = null;
        if (selection != null && selection.trim().matches("(?i)relative_path\\s+like\\s+\\?")) {
            like = Pattern.compile(("\\Q" + selectionArgs[0] + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"),
                    Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        }
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (Object[] row : rows.values()) {
            if (like == null || like.matcher((String) row[2]).matches()) {
                if (isItem(uri) && ContentUris.parseId(uri) != (long) row[0]) {
                    continue;
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = isItem(uri) ? file(ContentUris.parseId(uri)) : null;
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        File file = isItem(uri) ? file(ContentUris.parseId(uri)) : null;
        if (file == null) {
            return 0;
        }
        file.delete();
        rows.remove(ContentUris.parseId(uri));
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        Object[] row = isItem(uri) ? rows.get(ContentUris.parseId(uri)) : null;
        return row == null ? null : (String) row[3];
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always returns 0 and changes nothing in this stub, unlike the platform media store,
        // which updates the row's columns and returns how many rows changed.
        return 0;
    }

    private static boolean isItem(Uri uri) {
        return uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+");
    }
}
