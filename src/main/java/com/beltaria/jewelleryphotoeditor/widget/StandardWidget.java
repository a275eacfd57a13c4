/*
 * Drives a home-screen music widget that shows the current track's title, artist and album art,
 * with previous, play/pause and next buttons that send actions to MusicService and an art tap that
 * opens MainActivity. Broadcasts with the app's metadata or state actions set the updateMode
 * field, then call onUpdate for every instance of this provider. onUpdate rebuilds a RemoteViews
 * and reads the play state and current track from PlaybackManager. Play-state-only refreshes are
 * pushed right away as partial updates. Metadata is pushed only after Glide delivers the artwork
 * to ArtworkTarget, so that push happens later, off this call.
 */
package com.beltaria.jewelleryphotoeditor.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.beltaria.jewelleryphotoeditor.R;
import com.beltaria.jewelleryphotoeditor.model.TrackInfo;
import com.beltaria.jewelleryphotoeditor.playback.PlaybackManager;
import com.beltaria.jewelleryphotoeditor.util.AlbumArtUri;
import com.beltaria.jewelleryphotoeditor.main.MainActivity;
import com.beltaria.jewelleryphotoeditor.main.MusicService;

public class StandardWidget extends AppWidgetProvider {

    private String tag = "StandardWidget";
    // 1: refresh metadata only, 2: refresh play state only, otherwise both
    private int updateMode;

    /**
     * Only edits the given views; the caller decides whether they are pushed as a partial or full
     * update.
     */
    private void updateState(Context context, RemoteViews views) {
        Log.d(tag, "update widget state");
        // 3 means the player is currently playing
        if (PlaybackManager.getInstance().getPlaybackState(context) == 3) {
            views.setImageViewResource(R.id.imgPlayPause, R.drawable.ic_pause_black_48dpoo);
        } else {
            views.setImageViewResource(R.id.imgPlayPause, R.drawable.ic_play_arrow_black_48dpoo);
        }
    }

    /**
     * With no current track, the views are pushed at once, without text or art. Otherwise the push
     * is deferred to ArtworkTarget, so in the combined mode the play icon set earlier rides along
     * in the same update.
     */
    private void updateMetadata(Context context, RemoteViews views, AppWidgetManager appWidgetManager,
                                ComponentName appWidget) {
        Log.d(tag, "update widget metadata");
        TrackInfo track = PlaybackManager.getInstance().getCurrentTrack(context);
        if (track == null) {
            appWidgetManager.updateAppWidget(appWidget, views);
        } else {
            views.setTextViewText(R.id.textTitle, track.getTitle());
            views.setTextViewText(R.id.textArtist, track.getArtist());
            Glide.with(context)
                    .load(AlbumArtUri.fromAlbumId(track.getAlbumId()))
                    .asBitmap()
                    .centerCrop()
                    .into(new ArtworkTarget(views, appWidgetManager, appWidget, context));
        }
    }

    /**
     * Each button gets its own request code and action so MusicService can tell the taps apart.
     * The PendingIntents are reattached on every refresh because each refresh builds new
     * RemoteViews.
     */
    private void setControls(Context context, RemoteViews views, ComponentName serviceName) {
        views.setOnClickPendingIntent(R.id.imgPrevious, PendingIntent.getService(context, 12,
                new Intent(context, MusicService.class).setAction("com.beltaria.jewelleryphotoeditor.ACTION_PREVIOUS")
                        .setComponent(serviceName), 0));

        views.setOnClickPendingIntent(R.id.imgPlayPause, PendingIntent.getService(context, 13,
                new Intent(context, MusicService.class).setAction("com.beltaria.jewelleryphotoeditor.ACTION_PLAY_PAUSE")
                        .setComponent(serviceName), 0));

        views.setOnClickPendingIntent(R.id.imgNext, PendingIntent.getService(context, 11,
                new Intent(context, MusicService.class).setAction("com.beltaria.jewelleryphotoeditor.ACTION_NEXT")
                        .setComponent(serviceName), 0));

        views.setOnClickPendingIntent(R.id.imgArt, PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class),0));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        String action = intent.getAction();
        if (action != null) {
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(
                    new ComponentName(context.getPackageName(), getClass().getName()));

            // Matching ignores case, so any casing of these action strings picks the mode. Other
            // non-null actions leave updateMode unchanged.
            if (action.equalsIgnoreCase("com.beltaria.jewelleryphotoeditor.update.metadata")) {
                updateMode = 1;
                onUpdate(context, appWidgetManager, allWidgetIds);
            } else if (action.equalsIgnoreCase("com.beltaria.jewelleryphotoeditor.update.state")) {
                updateMode = 2;
                onUpdate(context, appWidgetManager, allWidgetIds);
            }
        } else {
            Log.d(tag, "onReceive: no action");
        }

        // Called for every action so the standard widget broadcasts still reach
        // AppWidgetProvider's handling. For a regular widget update this calls onUpdate again,
        // which reuses whatever updateMode this instance last held.
        super.onReceive(context, intent);
        Log.d(tag, "onReceive");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Log.d(tag, "onUpdate");

        final ComponentName appWidget = new ComponentName(context, StandardWidget.class);

        final ComponentName serviceName = new ComponentName(context, MusicService.class);
        final AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // A fresh layout each time, so anything not set below is absent from a full update pushed
        // through updateAppWidget.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_standard007);

        setControls(context, views, serviceName);

        // Metadata-only mode: updateMetadata performs the push itself, now or after the art loads.
        if (updateMode == 1) {
            updateMetadata(context, views, manager, appWidget);
        } else if (updateMode == 2) {
            updateState(context, views);
            // A partial update merges just the icon and click intents into the displayed layout,
            // keeping the current text and art. Only the ids passed in are touched, whereas
            // metadata pushes target every widget of this provider by component name.
            manager.partiallyUpdateAppWidget(appWidgetIds, views);
        } else {
            updateState(context, views);
            updateMetadata(context, views, manager, appWidget);
        }
    }

    /**
     * Receives the decoded album art and performs the deferred full push of the views that
     * updateMetadata already filled with text.
     */
    class ArtworkTarget extends SimpleTarget<Bitmap> {

        final RemoteViews views;
        final AppWidgetManager manager;
        final ComponentName name;
        final Context context;

        ArtworkTarget(RemoteViews views, AppWidgetManager manager, ComponentName name, Context context) {
            this.views = views;
            this.manager = manager;
            this.name = name;
            this.context = context;
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            views.setImageViewBitmap(R.id.imgArt, resource);
            manager.updateAppWidget(name, views);
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            super.onLoadFailed(e, errorDrawable);
            // Fall back to the default artwork when the album art can't be loaded
            Glide.with(context).load(R.drawable.default_artoo).asBitmap().override(128, 128).centerCrop().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    views.setImageViewBitmap(R.id.imgArt, resource);
                    manager.updateAppWidget(name, views);
                }
            });
        }
    }

}
