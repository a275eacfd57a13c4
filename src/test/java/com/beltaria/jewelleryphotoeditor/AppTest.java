/*
 * Robolectric test that fills the shadow media store, creates one StandardWidget and drives it
 * through its buttons. Each check reads back title, artist, play/pause icon and art width as one
 * string. A fresh PlaybackManager is swapped in per test because the singleton otherwise keeps its
 * cached queue across tests. Button clicks only record a started MusicService, whose command the
 * test delivers by hand. The art click is expected to start MainActivity, whose text is checked
 * too.
 */
package com.beltaria.jewelleryphotoeditor;

import static android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.*;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.beltaria.jewelleryphotoeditor.main.*;
import com.beltaria.jewelleryphotoeditor.playback.PlaybackManager;
import com.beltaria.jewelleryphotoeditor.util.AlbumArtUri;
import com.beltaria.jewelleryphotoeditor.widget.StandardWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.Host.class)
public class AppTest {

    // The widget host's pushes that Robolectric leaves out
    @Implements(AppWidgetManager.class)
    public static class Host extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Forwards a whole-provider update to the id-array overload with every widget id of
            // that provider, so the host views receive it.
            updateAppWidget(getAppWidgetIds(provider), views);
        }

        @Implementation
        protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
            // Reapplies a partial update onto the existing view of the first id only; each test
            // creates a single widget.
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(ids[0]));
        }
    }

    private final ContextWrapper app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
    private int widget;

    private String start(long... albums) throws Exception {
        // Replacing the singleton drops the queue, position, player and state left by earlier
        // tests.
        ReflectionHelpers.setStaticField(PlaybackManager.class, "instance", new PlaybackManager());
        for (long album : albums) {
            ContentValues track = new ContentValues();
            track.put("title", "Title" + album);
            track.put("artist", "Artist" + album);
            track.put("album_id", album);
            // A value of 1 passes the manager's IS_MUSIC filter. The album number in title and
            // artist lets assertions tell tracks apart.
            track.put("is_music", 1);
            app.getContentResolver().insert(EXTERNAL_CONTENT_URI, track);
        }
        // Gives every data source a 1 ms duration and no preparation delay, so the shadow player
        // has media info for any track URI.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1, 0));
        widget = host.createWidgets(StandardWidget.class, R.layout.widget_standard007, 1)[0];
        // Id 0 takes no click and just reads the widget's initial state.
        return click(0);
    }

    private <T extends View> T view(int id) {
        return host.getViewFor(widget).findViewById(id);
    }

    private String click(int id) throws Exception {
        if (id != 0) {
            view(id).performClick();
            // The click only records a started service intent, so it is run here with start id 1.
            Robolectric.buildService(MusicService.class, shadowOf(app).getNextStartedService()).startCommand(0, 1);
        }
        // Forty rounds of a 50 ms sleep and a main-looper idle let work posted back to the main
        // thread run before the views are read.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextView title = view(R.id.textTitle), artist = view(R.id.textArtist);
        ImageView icon = view(R.id.imgPlayPause), art = view(R.id.imgArt);
        // Gives "title artist play|pause width". Pause means the pause icon is shown, so music is
        // playing. A width of 0 means no art drawable.
        return title.getText() + " " + artist.getText()
                + (shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_pause_black_48dpoo ? " pause " : " play ")
                + (art.getDrawable() == null ? 0 : art.getDrawable().getIntrinsicWidth());
    }

    private String screen() {
        view(R.id.imgArt).performClick();
        // The intent the art click started is reused to build MainActivity, so the check covers
        // exactly what the widget launches.
        Intent intent = shadowOf(app).getNextStartedActivity();
        TextView text = (TextView) shadowOf(Robolectric.buildActivity(MainActivity.class, intent).setup().get())
                .getContentView();
        return intent.getComponent().getShortClassName() + " " + text.getText();
    }

    @Test
    public void showsTrackAndItsArtOrTheDefaultAndTheArtOpensIt() throws Exception {
        // Only album 1 gets an art stream, a drawable 48 wide. Other albums are expected to show
        // art 128 wide.
        shadowOf(app.getContentResolver()).registerInputStream(AlbumArtUri.fromAlbumId(1),
                app.getResources().openRawResource(R.drawable.ic_pause_black_48dpoo));
        assertEquals("Title1 Artist1 play 48", start(1, 2));
        // Next moves from track 1 to track 2, which has no registered art.
        assertEquals("Title2 Artist2 play 128", click(R.id.imgNext));
        assertEquals(".main.MainActivity Title2\nArtist2", screen());
    }

    @Test
    public void buttonsPlayPauseAndMoveThroughTheQueue() throws Exception {
        start(11, 12);
        // Play starts track 11, so the pause icon shows.
        assertEquals("Title11 Artist11 pause 128", click(R.id.imgPlayPause));
        // Previous from position 0 wraps to the last track, 12, and playback resumes because it
        // was playing.
        assertEquals("Title12 Artist12 pause 128", click(R.id.imgPrevious));
        assertEquals("Title11 Artist11 pause 128", click(R.id.imgNext));
        // From here views are recreated on each update instead of reused.
        host.setAlwaysRecreateViewsDuringUpdate(true);
        assertEquals("Title11 Artist11 play 128", click(R.id.imgPlayPause));
        assertEquals("Title11 Artist11 pause 128", click(R.id.imgPlayPause));
    }

    @Test
    public void emptyLibraryShowsNoTrackAndPlaysNothing() throws Exception {
        start();
        // With an empty queue, play/pause creates no player and the state stays stopped. Title,
        // artist and art stay empty.
        assertEquals("  play 0", click(R.id.imgPlayPause));
        assertEquals(".main.MainActivity No music found", screen());
    }
}
