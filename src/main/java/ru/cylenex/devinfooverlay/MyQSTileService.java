/*
 * Quick Settings tile that shows and toggles the overlay. onStartListening sets the tile from the
 * application's overlayEnabled flag, and onClick flips the tile between active and inactive and
 * then starts or stops the overlay to match.
 */
package ru.cylenex.devinfooverlay;

import android.content.Context;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.util.Log;

public class MyQSTileService extends TileService {

    public static final String TAG = MyQSTileService.class.getSimpleName();

    public void toggleOverlay(boolean turnOn) {
        Context ctx = getApplicationContext();

        if (turnOn) {
            // Calls go through DeviceInfoApplication so that its overlayEnabled flag stays in step
            // with what the tile shows.
            DeviceInfoApplication.instance.startOverlay(ctx);
        } else {
            DeviceInfoApplication.instance.stopOverlay(ctx);
        }
    }

    @Override
    public void onStartListening() {
        super.onStartListening();

        DeviceInfoApplication app = DeviceInfoApplication.instance;
        // The flag records only the last start or stop request, so the tile can show active even
        // if the service has since stopped for another reason.
        int state = app.isOverlayEnabled() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE;
        Log.d(TAG, "onStartListening");
        Tile qsTile = getQsTile();
        qsTile.setState(state);
        qsTile.updateTile();
    }

    @Override
    public void onStopListening() {
        super.onStopListening();
    }

    @Override
    public void onClick() {
        int newState;

        Tile qsTile = getQsTile();
        boolean turnOn = false;

        int state = qsTile.getState();
        Log.d(TAG, "state=" + state);

        // Any state other than inactive leaves turnOn false. An active tile stops the overlay; an
        // unavailable tile also stops it and stays unavailable.
        if (state == Tile.STATE_INACTIVE) {
            newState = Tile.STATE_ACTIVE;
            turnOn = true;
        } else if (state == Tile.STATE_ACTIVE) {
            newState = Tile.STATE_INACTIVE;
        } else {
            newState = Tile.STATE_UNAVAILABLE;
        }

        Log.d(TAG, "newState=" + newState);

        // The tile is updated before the overlay call, so the icon changes even if starting the
        // service fails.
        qsTile.setState(newState);
        qsTile.updateTile();

        toggleOverlay(turnOn);
    }

    @Override
    public void onTileAdded() {
        super.onTileAdded();
    }

    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
    }

}
