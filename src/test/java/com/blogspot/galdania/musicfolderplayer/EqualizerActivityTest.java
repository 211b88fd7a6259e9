package com.blogspot.galdania.musicfolderplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRichEqualizer.class)
public class EqualizerActivityTest {
    private final ServiceHost mHost = new ServiceHost();

    // Opens the screen from MainActivity's menu, as the app does
    private ActivityController<EqualizerActivity> open() {
        new Path("/mnt/music").save();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        mHost.deliver();
        shadowOf(main).clickMenuItem(R.id.menu_equalizer);
        ActivityController<EqualizerActivity> controller = Robolectric.buildActivity(EqualizerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        mHost.deliver();
        return controller;
    }

    private static View row(EqualizerActivity activity, int band) {
        ListView list = activity.findViewById(R.id.listBand);
        return list.getAdapter().getView(band, null, list);
    }

    @Test
    public void listsARowPerBandLabelledFromItsCentreFrequency() {
        EqualizerActivity activity = open().get();
        ListView list = activity.findViewById(R.id.listBand);
        assertEquals(5, list.getAdapter().getCount());
        String[] labels = { "60Hz", "230Hz", "910Hz", "3kHz", "14kHz" };
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((TextView) row(activity, i).findViewById(R.id.txBand)).getText().toString());
        }
        // level 0 sits in the middle of -1500..1500
        SeekBar bar = row(activity, 0).findViewById(R.id.seekBarBand);
        assertEquals(3000, bar.getMax());
        assertEquals(1500, bar.getProgress());
    }

    @Test
    public void aMovedBandIsSavedAndReadBackAtTheNextStart() {
        ActivityController<EqualizerActivity> controller = open();
        SeekBar bar = row(controller.get(), 2).findViewById(R.id.seekBarBand);
        bar.setProgress(2100);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(600, AppCommon.getContext().getEqualizerLevel(2));
        controller.pause().stop().destroy();

        // a new process: the application is made again from the saved settings
        Application app = RuntimeEnvironment.getApplication();
        AppCommon next = new AppCommon();
        ReflectionHelpers.callInstanceMethod(Application.class, next, "attach",
                ClassParameter.from(Context.class, app.getBaseContext()));
        next.onCreate();
        assertEquals(600, next.getEqualizerLevel(2));
        assertEquals(0, next.getEqualizerLevel(1));
    }

    @Test
    @Config(qualifiers = "w470dp-h320dp-land")
    public void aPresetSetsTheLevelsOfAllBandsAlsoThoseBelowTheScreen() {
        EqualizerActivity activity = open().get();
        ListView list = activity.findViewById(R.id.listBand);
        assertTrue(list.getChildCount() < 5);
        SeekBar bar = list.getChildAt(0).findViewById(R.id.seekBarBand);
        bar.setProgress(2100);
        AppCommon.getContext().setBandLevel(0, 600);
        AppCommon.getContext().setBandLevel(4, 600);

        Spinner spinner = activity.findViewById(R.id.spinnerEqualizer);
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals(1500, bar.getProgress());
        assertEquals(0, AppCommon.getContext().getEqualizerLevel(0));
        assertEquals(0, AppCommon.getContext().getEqualizerLevel(4));
    }

    @Test
    public void theSwitchEnablesTheEffects() {
        EqualizerActivity activity = open().get();
        SeekBar bar = row(activity, 0).findViewById(R.id.seekBarBand);
        assertFalse(bar.isEnabled());

        ((Switch) activity.findViewById(R.id.switchEnable)).performClick();
        assertTrue(AppCommon.getContext().isEnableEffect());
        assertTrue(AppCommon.getContext().getEqualizer().getEnabled());
        assertTrue(row(activity, 0).findViewById(R.id.seekBarBand).isEnabled());
    }

    @Test
    public void aFailedBindShowsTheCrashDialog() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MediaPlaybackService.class));
        EqualizerActivity activity = open().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.crash_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
