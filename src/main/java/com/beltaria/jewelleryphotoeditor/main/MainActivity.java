/*
 * Shows the current track's title and artist on two lines in a full-screen text view, or a fixed
 * message when the shared playback manager finds no music.
 */
package com.beltaria.jewelleryphotoeditor.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.beltaria.jewelleryphotoeditor.model.TrackInfo;
import com.beltaria.jewelleryphotoeditor.playback.PlaybackManager;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This may be the first lookup, in which case it runs the media store query that fills the
        // queue.
        TrackInfo track = PlaybackManager.getInstance().getCurrentTrack(this);
        TextView text = new TextView(this);
        text.setText(track == null ? "No music found" : track.getTitle() + "\n" + track.getArtist());
        setContentView(text);
    }
}
