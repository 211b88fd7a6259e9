package com.blogspot.galdania.musicfolderplayer;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 再生サービス
 * Holds the player that the audio effects are bound to, and plays the audio files of the folder
 * given in EXTRA_PATH one after another.
 */
public class MediaPlaybackService extends Service {

    private final String LOGTAG = "MediaPlaybackService";

    public static final String EXTRA_PATH = "path";   // 再生するフォルダ

    // MediaPlayerで再生できる音声ファイルの拡張子 (小文字)
    public static String[] audioExtensions = { "3gp", "mp4", "m4a", "aac", "ts", "amr", "flac", "mid", "xmf",
            "mxmf", "rtttl", "rtx", "ota", "imy", "mp3", "mkv", "ogg", "wav", "opus" };

    private MediaPlayer mPlayer;
    private List<File> mFiles = new ArrayList<File>();  // 再生中フォルダの曲一覧
    private int mIndex = -1;

    private final IMediaPlaybackService.Stub mBinder = new IMediaPlaybackService.Stub() {
        @Override
        public boolean isPlaying() {
            return mPlayer != null && mPlayer.isPlaying();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playNext();
            }
        });
        // エフェクトをこのプレーヤーに設定
        AppCommon.getContext().initEffect(mPlayer.getAudioSessionId());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String path = (intent == null)? null : intent.getStringExtra(EXTRA_PATH);
        if (path != null) {
            playFolder(new File(path));
        }
        return START_STICKY;
    }

    // フォルダ直下の音声ファイルを名前順に再生
    private void playFolder(File folder) {
        mFiles.clear();
        File[] files = folder.listFiles();
        if (files != null) {
            List<String> extensions = Arrays.asList(audioExtensions);
            for (File file : files) {
                String name = file.getName().toLowerCase(Locale.ROOT);
                int dot = name.lastIndexOf('.');
                if (file.isFile() && dot >= 0 && extensions.contains(name.substring(dot + 1))) {
                    mFiles.add(file);
                }
            }
        }
        Collections.sort(mFiles);
        mIndex = -1;
        playNext();
    }

    // 次の曲へ、再生できないファイルは飛ばす
    private void playNext() {
        while (++mIndex < mFiles.size()) {
            File file = mFiles.get(mIndex);
            try {
                mPlayer.reset();
                mPlayer.setDataSource(file.getAbsolutePath());
                mPlayer.prepare();
                mPlayer.start();
                AppCommon.getContext().playEffect();
                return;
            } catch (IOException | RuntimeException e) {
                AutoLog.e(LOGTAG, "playNext: skip " + file + ": " + e);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        AppCommon.getContext().releaseEffect();
        mPlayer.release();
        mPlayer = null;
        super.onDestroy();
    }
}
