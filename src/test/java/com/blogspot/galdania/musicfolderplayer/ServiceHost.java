/*
 * Turns each service start recorded by the shadow application into an onStartCommand call on one
 * MediaPlaybackService, built on the first start and registered so that bindService receives its
 * binder. deliver then runs the main looper so that posted connection callbacks fire.
 */
package com.blogspot.galdania.musicfolderplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Does Android's part for MediaPlaybackService, which Robolectric doesn't create: the service is
 * made once, its binder answers bindService, and each recorded start reaches onStartCommand.
 */
class ServiceHost {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private ServiceController<MediaPlaybackService> mController;
    /**
     * Counts up from 1 across all deliver calls, so each onStartCommand gets a fresh start id.
     */
    private int mStartId = 0;

    private void create() {
        mController = Robolectric.buildService(MediaPlaybackService.class).create();
        // Registered before the start command runs and before the looper idles, so connections
        // posted by bindService get this binder.
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(mApp, MediaPlaybackService.class), mController.get().onBind(null));
    }

    // Delivers the recorded starts, then what the main thread has posted (service connections)
    MediaPlaybackService deliver() {
        Intent intent;
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            // Built only on the first start, so a test that never starts the service never creates
            // it.
            if (mController == null) {
                create();
            }
            mController.withIntent(intent).startCommand(0, ++mStartId);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Null while nothing has been started; after that, every call returns the same instance.
        return mController == null ? null : mController.get();
    }
}
