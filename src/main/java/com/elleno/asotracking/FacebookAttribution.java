/*
 * Reads the attribution id from the Facebook app's content provider, taking the aid column of the
 * first row.
 */
package com.elleno.asotracking;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

final class FacebookAttribution {

    private static final Uri ATTRIBUTION_ID_URI =
            Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
    private static final String ATTRIBUTION_ID_COLUMN = "aid";

    /**
     * Returns null when the Facebook app is absent or gives no id.
     */
    static String getAttributionId(Context context) {

        Cursor cursor = context.getContentResolver().query(
                ATTRIBUTION_ID_URI, new String[] { ATTRIBUTION_ID_COLUMN }, null, null, null);

        // The resolver gives null when no provider answers that authority, so with no Facebook app
        // the result is null.
        if (cursor == null) { return null; }

        try {

            // An empty cursor also gives null. The finally block closes the cursor on every path.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(ATTRIBUTION_ID_COLUMN)) : null;

        } finally {

            cursor.close();

        }
    }

}
