/*
 * Builds the media store album art content URI for an album id.
 */
package com.beltaria.jewelleryphotoeditor.util;

import android.net.Uri;

public class AlbumArtUri {

    public static Uri fromAlbumId(long albumId) {
        return Uri.parse("content://media/external/audio/albumart/" + albumId);
    }
}
