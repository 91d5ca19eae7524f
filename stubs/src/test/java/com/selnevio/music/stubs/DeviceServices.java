/*
 * Stands in for the system's binding of the app's bound service, which Robolectric lacks (its
 * bindService hands out a null binder unless one is registered): the player service is created as
 * the system would create it, and bindService then reaches its binder.
 */
package com.selnevio.music.stubs;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.selnevio.music.ui.play.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import static org.robolectric.Shadows.shadowOf;

public final class DeviceServices {
    private DeviceServices() {
    }

    public static ServiceController<MusicService> bindMusicService(Application app) {
        // The service is created up front and is not destroyed on unbind, unlike the system, which
        // creates it at first bind.
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.get().onBind(new Intent(app, MusicService.class)));
        return service;
    }
}
