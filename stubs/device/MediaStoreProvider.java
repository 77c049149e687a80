package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Stand-in for the device's media store (authority "media"): keeps the rows inserted into it and
 * answers queries from them, one row by its id at the end of the URI, or all rows.
 */
public class MediaStoreProvider extends ContentProvider {
    private final ArrayList<ContentValues> rows = new ArrayList<ContentValues>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        String id = uri.getLastPathSegment();
        for (int i = 0; i < rows.size(); i++) {
            // Selection and sort order are ignored here, unlike the platform media store, which
            // filters and sorts rows by them.
            if (!id.matches("\\d+") || Integer.parseInt(id) == i + 1) {
                Object[] row = new Object[projection.length];
                for (int column = 0; column < projection.length; column++) {
                    row[column] = rows.get(i).get(projection[column]);
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Removes no rows, unlike the platform media store.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
