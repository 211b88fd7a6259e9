package com.blogspot.galdania.musicfolderplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRichEqualizer.class)
public class PlaybackTest {
    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    private final ServiceHost mHost = new ServiceHost();
    private final List<DataSource> mPlayed = new ArrayList<>();
    private File mFolder;

    @Before
    public void makeFolder() throws IOException {
        mFolder = mTemp.newFolder("album");
        for (String name : new String[] { "02 b.ogg", "01 a.mp3", "03 broken.mp3", "04 d.FLAC", "cover.jpg", "mp3" }) {
            new File(mFolder, name).createNewFile();
        }
        new File(mFolder, "05 sub.mp3").mkdir();
        // every file plays for a second, but the broken one
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            mPlayed.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        ShadowMediaPlayer.addException(file("03 broken.mp3"), new IOException("unsupported"));
        new Path(mFolder.getPath()).save();
    }

    // Starts the app and taps the folder
    private MainActivity play() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        mHost.deliver();
        ListView list = main.findViewById(R.id.listFolder);
        list.performItemClick(null, 0, 0);
        mHost.deliver();
        return main;
    }

    private DataSource file(String name) {
        return DataSource.toDataSource(new File(mFolder, name).getPath());
    }

    @Test
    public void playsTheFolderAudioFilesInNameOrderOneAfterAnother() throws Exception {
        play();
        IMediaPlaybackService binder = IMediaPlaybackService.Stub.asInterface(mHost.deliver().onBind(null));
        assertTrue(binder.isPlaying());
        assertEquals(Arrays.asList(file("01 a.mp3")), mPlayed);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        assertEquals(Arrays.asList(file("01 a.mp3"), file("02 b.ogg")), mPlayed);
        // the broken file is skipped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        assertEquals(file("04 d.FLAC"), mPlayed.get(2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        assertEquals(3, mPlayed.size());
        assertFalse(binder.isPlaying());
    }

    @Test
    public void theStoredEffectsAreApplied() {
        AppCommon.getContext().setEnableEffect(true);
        AppCommon.getContext().setBandLevel(1, -300);
        play();
        Equalizer eq = AppCommon.getContext().getEqualizer();
        assertTrue(eq.getEnabled());
        assertEquals(-300, eq.getBandLevel((short) 1));
    }

    @Test
    public void aBandMovedWhilePlayingReachesTheLiveEqualizer() {
        MainActivity main = play();
        shadowOf(main).clickMenuItem(R.id.menu_equalizer);
        EqualizerActivity equalizer = Robolectric.buildActivity(EqualizerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        mHost.deliver();
        ListView list = equalizer.findViewById(R.id.listBand);
        SeekBar bar = list.getAdapter().getView(3, null, list).findViewById(R.id.seekBarBand);
        bar.setProgress(1800);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(300, AppCommon.getContext().getEqualizer().getBandLevel((short) 3));
    }
}
