package com.blogspot.galdania.musicfolderplayer;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * 再生サービス
 * Holds the player that the audio effects are bound to.
 */
public class MediaPlaybackService extends Service {

    // MediaPlayerで再生できる音声ファイルの拡張子 (小文字)
    public static String[] audioExtensions = { "3gp", "mp4", "m4a", "aac", "ts", "amr", "flac", "mid", "xmf",
            "mxmf", "rtttl", "rtx", "ota", "imy", "mp3", "mkv", "ogg", "wav", "opus" };

    private MediaPlayer mPlayer;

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
        // エフェクトをこのプレーヤーに設定
        AppCommon.getContext().initEffect(mPlayer.getAudioSessionId());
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
