/*
 * Carries out play/pause, next and previous actions on the shared playback manager for each start
 * command. It then broadcasts an update intent addressed to the widget class.
 */
package com.beltaria.jewelleryphotoeditor.main;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.beltaria.jewelleryphotoeditor.playback.PlaybackManager;
import com.beltaria.jewelleryphotoeditor.widget.StandardWidget;

public class MusicService extends Service {

    private static final String PACKAGE = "com.beltaria.jewelleryphotoeditor.";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        // A metadata update is the default for next, previous and any unrecognised action; only
        // play/pause switches it to a state update.
        String update = PACKAGE + "update.metadata";
        if ((PACKAGE + "ACTION_PLAY_PAUSE").equals(action)) {
            PlaybackManager.getInstance().playPause(this);
            update = PACKAGE + "update.state";
        } else if ((PACKAGE + "ACTION_NEXT").equals(action)) {
            PlaybackManager.getInstance().skip(this, 1);
        } else if ((PACKAGE + "ACTION_PREVIOUS").equals(action)) {
            PlaybackManager.getInstance().skip(this, -1);
        }
        sendBroadcast(new Intent(update).setClass(this, StandardWidget.class));
        // Not sticky, so the system does not restart the service with a null intent, which
        // getAction above would not survive.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
