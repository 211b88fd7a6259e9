package com.blogspot.galdania.musicfolderplayer;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * Binding to MediaPlaybackService
 */
public class MusicUtils {

    public static class ServiceToken {
        private final Context mContext;
        private final ServiceConnection mConnection;

        ServiceToken(Context context, ServiceConnection connection) {
            mContext = context;
            mConnection = connection;
        }
    }

    // サービスを起動して接続、失敗時はnull
    public static ServiceToken bindToService(Context context, ServiceConnection callback) {
        Intent intent = new Intent(context, MediaPlaybackService.class);
        context.startService(intent);
        if (context.bindService(intent, callback, 0)) {
            return new ServiceToken(context, callback);
        }
        AutoLog.e(context, "bindToService: failed to bind");
        return null;
    }

    public static void unbindFromService(ServiceToken token) {
        if (token == null) {
            return;
        }
        token.mContext.unbindService(token.mConnection);
    }
}
