package com.blogspot.galdania.musicfolderplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppPreferenceActivityTest {
    private final AppPreferenceActivity mActivity = Robolectric.buildActivity(AppPreferenceActivity.class).setup().get();

    private void click(String key) {
        Preference pref = mActivity.findPreference(key);
        pref.performClick(mActivity.getPreferenceScreen());
    }

    @Test
    public void showsTheVersion() {
        assertEquals("1.1", mActivity.findPreference("version").getSummary().toString());
    }

    @Test
    public void clearingTheListAfterOkRemovesSavedPaths() {
        new Path("/mnt/music").save();
        click("list_clear");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mActivity.getString(R.string.list_clear_title), shadowOf(dialog).getTitle().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // cancel
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Path.listAll(Path.class).size());

        click("list_clear");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();   // OK
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Path.listAll(Path.class).isEmpty());
    }

    @Test
    public void lightSkinSavesTheThemeAndRestartsTheScreen() {
        click("skin_light");
        assertEquals(AppCommon.THEME_WHITE, mActivity.getSharedPreferences(AppCommon.PREFERENCES_NAME,
                Context.MODE_PRIVATE).getInt("theme", -1));
        assertTrue(mActivity.isFinishing());
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(AppPreferenceActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theLicenceDialogShowsTheNotice() {
        click("license");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mActivity.getString(R.string.license_title), shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Android platform"));
    }
}
