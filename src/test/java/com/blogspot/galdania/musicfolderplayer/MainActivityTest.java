package com.blogspot.galdania.musicfolderplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void aFirstStartOpensThePickerAndAFolderPickedTwiceIsListedOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ExFilePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertTrue(picker.intent.getBooleanExtra("CertainlyChoice", false));

        AppCommon.getContext().getSelectedFolder().add("/mnt/music");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, null);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, null);

        ListView list = activity.findViewById(R.id.listFolder);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("/mnt/music", list.getAdapter().getItem(0).toString());
    }

    @Test
    public void afterTheLightSkinComingBackRestartsWithTheLightTheme() {
        new Path("/mnt/music").save();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(R.style.ThemeDark, (int) shadowOf(main.get()).callGetThemeResId());
        shadowOf(main.get()).clickMenuItem(R.id.menu_settings);
        Intent settings = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();

        AppPreferenceActivity prefs = Robolectric.buildActivity(AppPreferenceActivity.class, settings).setup().get();
        prefs.findPreference("skin_light").performClick(prefs.getPreferenceScreen());

        main.restart().start().resume();
        assertTrue(main.get().isFinishing());
        Intent again = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, again).setup().get();
        assertEquals(R.style.ThemeLight, (int) shadowOf(restarted).callGetThemeResId());
    }
}
