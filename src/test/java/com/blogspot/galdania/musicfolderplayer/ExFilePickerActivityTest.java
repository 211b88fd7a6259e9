package com.blogspot.galdania.musicfolderplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExFilePickerActivityTest {
    private final File mDir = new File("/mnt/picker-test-" + System.nanoTime());

    @Before
    public void makeFolders() throws IOException {
        for (String name : new String[] { "b", "A", ".hidden" }) {
            assertTrue(new File(mDir, name).mkdirs());
        }
        assertTrue(new File(mDir, "song.mp3").createNewFile());
    }

    @After
    public void removeFolders() {
        for (File f : mDir.listFiles()) {
            f.delete();
        }
        mDir.delete();
    }

    private static ExFilePickerActivity open(boolean certainlyChoice) {
        Intent intent = new Intent().putExtra("CertainlyChoice", certainlyChoice);
        return Robolectric.buildActivity(ExFilePickerActivity.class, intent).setup().get();
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.listview);
    }

    private static List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list(activity).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((File) adapter.getItem(i)).getName());
        }
        return names;
    }

    private static void tap(Activity activity, String name) {
        ListView list = list(activity);
        int pos = names(activity).indexOf(name);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    private static void clickDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ExFilePickerActivity openTestFolder() {
        ExFilePickerActivity activity = open(false);
        tap(activity, "mnt");
        tap(activity, mDir.getName());
        return activity;
    }

    @Test
    public void startsAtTheRootListingOnlyStorageFolders() {
        ExFilePickerActivity activity = open(false);
        List<String> names = names(activity);
        assertTrue(names.contains("mnt"));
        assertTrue(Arrays.asList("mnt", "sdcard", "storage").containsAll(names));
        assertEquals(activity.getString(R.string.FilePickerDlg_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void enteringAFolderListsItsSubfoldersByNameWithHiddenLast() {
        ExFilePickerActivity activity = openTestFolder();
        // the parent comes first, as UP; files are left out
        assertEquals(Arrays.asList("mnt", "A", "b", ".hidden"), names(activity));
        assertEquals(mDir.getName(), ((TextView) activity.findViewById(R.id.title)).getText().toString());
        ListView list = list(activity);
        assertEquals("UP", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.filename)).getText().toString());
    }

    @Test
    public void longPressThenOkSelectsTheFullPaths() {
        ExFilePickerActivity activity = openTestFolder();
        ListView list = list(activity);
        int pos = names(activity).indexOf("A");
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header2).getVisibility());
        tap(activity, "b");

        activity.findViewById(R.id.menu_ok2).performClick();
        assertEquals(Arrays.asList(mDir + "/A", mDir + "/b"), AppCommon.getContext().getSelectedFolder());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theUpEntryIsNeverSelected() {
        ExFilePickerActivity activity = openTestFolder();
        ListView list = list(activity);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        activity.findViewById(R.id.menu_ok2).performClick();
        assertFalse(activity.isFinishing());   // nothing was chosen

        int pos = names(activity).indexOf("A");
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
        tap(activity, "mnt");   // UP
        activity.findViewById(R.id.menu_ok2).performClick();
        assertEquals(Arrays.asList(mDir + "/A"), AppCommon.getContext().getSelectedFolder());
    }

    @Test
    public void withCertainlyChoiceCancelAsksAndItsOkGivesTheRoot() {
        ExFilePickerActivity activity = open(true);
        activity.findViewById(R.id.menu_cancel2).performLongClick();
        assertEquals(activity.getString(R.string.picker_close), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.menu_cancel2).performClick();
        assertEquals(activity.getString(R.string.FilePickerDlg_re_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);   // cancel stays
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.menu_cancel2).performClick();
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);   // OK
        assertEquals(Arrays.asList("/"), AppCommon.getContext().getSelectedFolder());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesUpAndAtTheRootLeavesTheListAsItWas() {
        AppCommon.getContext().getSelectedFolder().add("/mnt/old");
        ExFilePickerActivity activity = openTestFolder();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(names(activity).contains(mDir.getName()));

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("/mnt/old"), AppCommon.getContext().getSelectedFolder());
    }
}
