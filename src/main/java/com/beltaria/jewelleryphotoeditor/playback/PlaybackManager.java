/*
 * Holds one process-wide queue of music tracks, a position into it, one media player and a state
 * drawn from the PlaybackState constants. The queue loads from the media store on the first track
 * lookup and is never reloaded. Play/pause moves between stopped, playing and paused. Skip wraps
 * the position, drops the player and resumes only if it was playing.
 */
package com.beltaria.jewelleryphotoeditor.playback;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.provider.MediaStore.Audio.Media;

import com.beltaria.jewelleryphotoeditor.model.TrackInfo;

import java.util.ArrayList;
import java.util.List;

import static android.media.session.PlaybackState.*;

public class PlaybackManager {

    private static PlaybackManager instance = new PlaybackManager();

    private List<TrackInfo> queue;
    private int position;
    private MediaPlayer player;
    private int state = STATE_STOPPED;

    public static PlaybackManager getInstance() {
        return instance;
    }

    public TrackInfo getCurrentTrack(Context context) {
        if (queue == null) {
            queue = new ArrayList<>();
            Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                    new String[]{Media._ID, Media.TITLE, Media.ARTIST, Media.ALBUM_ID},
                    Media.IS_MUSIC + " != ?", new String[]{"0"}, null);
            while (cursor.moveToNext()) {
                queue.add(new TrackInfo(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getLong(3)));
            }
            cursor.close();
        }
        // Null means an empty library, which every caller treats as nothing to play.
        return queue.isEmpty() ? null : queue.get(position);
    }

    public int getPlaybackState(Context context) {
        return state;
    }

    public void playPause(Context context) {
        if (state == STATE_PLAYING) {
            player.pause();
            state = STATE_PAUSED;
        } else if (state == STATE_PAUSED) {
            player.start();
            state = STATE_PLAYING;
        } else if (getCurrentTrack(context) != null) {
            player = MediaPlayer.create(context,
                    ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, getCurrentTrack(context).getId()));
            if (player != null) {
                player.start();
                state = STATE_PLAYING;
            }
        }
    }

    public void skip(Context context, int step) {
        if (getCurrentTrack(context) == null) {
            return;
        }
        // Adding the queue size keeps the sum non-negative for a step of -1. With 2 tracks at
        // position 0: (0 - 1 + 2) % 2 = 1.
        position = (position + step + queue.size()) % queue.size();
        boolean playing = state == STATE_PLAYING;
        if (player != null) {
            player.release();
        }
        // Resetting to stopped makes the playPause call below build a new player for the new
        // position rather than resume the released one.
        state = STATE_STOPPED;
        if (playing) {
            playPause(context);
        }
    }
}
