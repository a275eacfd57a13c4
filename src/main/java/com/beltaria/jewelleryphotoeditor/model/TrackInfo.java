/*
 * Immutable record of one media store track: row id, title, artist and album id, as read by the
 * playback manager's library query.
 */
package com.beltaria.jewelleryphotoeditor.model;

public class TrackInfo {

    /**
     * The media store row id, appended to the audio content URI to open the track.
     */
    private final long id;
    private final String title;
    private final String artist;
    private final long albumId;

    public TrackInfo(long id, String title, String artist, long albumId) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.albumId = albumId;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public long getAlbumId() {
        return albumId;
    }
}
