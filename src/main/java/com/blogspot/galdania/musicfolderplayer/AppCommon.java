/*
 * Application subclass holding state shared by the activities: the database handle, the
 * selected-folder list, the theme choice and the audio effect settings. onCreate stores the
 * instance in a static field for getContext, opens the Database, reads the theme and loads the
 * effect settings. A theme change goes through changeToTheme, which saves the choice and restarts
 * the activity, leaving a flag that onCheckAndSetTheme consumes once. Effect values live in fields
 * that are loaded from and saved to their own preference file; initEffect attaches BassBoost and
 * Equalizer to an audio session, playEffect pushes the stored values onto them and releaseEffect
 * frees them.
 */
package com.blogspot.galdania.musicfolderplayer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;

import com.orm.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * 各Activityで共通のデータ保管場所
 * データベースの呼び出し
 */
public class AppCommon extends Application {
    private static AppCommon appCommonContext;  // リソース名の取得用

    /**
     * Theme codes stored under the "theme" key; onActivityCreateSetTheme maps THEME_DEFAULT to the
     * dark style too.
     */
    public static final int THEME_DEFAULT = 0;
    public static final int THEME_DARK = 1;
    public static final int THEME_WHITE = 2;

    public static final String PREFERENCES_NAME = "mfp_common"; // 設定ファイルの識別子
    public static final String EQ_NAME = "mfp_eq_curr";  // イコライザ設定保存ファイル名
    public static final String EQ_PRESET_NAME = "mfp_eq_preset";    // イコライザのプログラム時設定保存ファイル名

    private Database database;

    private SharedPreferences mPreferences;

    private ArrayList<String> mSelected = new ArrayList<String>();  // 選択されたフォルダ一覧

    private int mTheme = THEME_DEFAULT;
    private boolean mIsThemeChange = false;     // テーマの切り替え用

    private SharedPreferences mEQPreferences;   // イコライザの設定を保存

    private SharedPreferences mPresetEQPreferences;   // イコライザのプログラム時設定

    // 再生用関係
    private int mAudioID = 0;
    /**
     * Null until initEffect and again after releaseEffect; the methods that call into them check
     * for null first.
     */
    private BassBoost mBassBoost = null;
    private Equalizer mEqualizer = null;
    private boolean mIsEffect = false;
    private int mBassBoostValue = 0;
    /**
     * One level per band, indexed by band number, saved as keys band0, band1 and so on.
     */
    private List<Integer> mEqualizerLevel = new ArrayList<Integer>();
    /**
     * Band count reported by the device equalizer, and the level (0) used for a band with no
     * stored value.
     */
    int mBandNo = 0;
    int mBandLevelCenter = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getContext works for anything the later steps reach.
        appCommonContext = this;

        // データベース
        database = new Database(this);

        // 設定を読み込み
        initPreferences();

        // 再生用関連を読み込み
        loadEffect();
    }

    @Override
    public void onTerminate() {
        if(database != null) {
            database.getDB().close();
        }

        super.onTerminate();
    }

    /**
     * Both accessors return the instance stored in onCreate, and null before it runs.
     */
    public static AppCommon getContext() {
        return appCommonContext;
    }
    public static AppCommon getSugarContext() {
        return appCommonContext;
    }

    public Database getDatabase() {
        return database;
    }

    public ArrayList<String> getSelectedFolder() {
        return mSelected;
    }

    public boolean initPreferences() {
        // app標準の設定を読み込む
        mPreferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        try {
            // Falls back to THEME_DEFAULT if the read throws, for example when the key holds
            // another type.
            mTheme = mPreferences.getInt("theme", THEME_DEFAULT);
        }
        catch(Exception e) {
            mTheme = THEME_DEFAULT;
        }

        return true;
    }

    // アプリ固有の設定情報を保存
    public boolean savePreferences() {
        mPreferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        SharedPreferences.Editor ed = mPreferences.edit();
        ed.putInt("theme", mTheme);
        // apply queues the write without reporting a result, so this always returns true.
        ed.apply();

        return true;
    }

    // テーマ変更
    public void changeToTheme(Activity activity, int theme) {
        mTheme = theme;

        // テーマ設定をファイルに保存
        savePreferences();

        // 呼び出し先宣言元最終画面に戻ってReload
        activity.finish();

        // 再度呼び出す
        mIsThemeChange = true;
        // The flag is set so the next onCheckAndSetTheme call does one more restart of the
        // activity it is given.
        activity.startActivity(new Intent(activity, activity.getClass()));
    }

    // 画面再描画時にテーマの変更があれば動作
    public void onCheckAndSetTheme(Activity activity) {
        if(mIsThemeChange) {
            // Cleared before restarting, so one theme change causes at most one extra restart.
            mIsThemeChange = false;
            // 自分自身を再起動
            activity.finish();
            activity.startActivity(new Intent(activity, activity.getClass()));
        }
    }

    // onCreateで画面構成時にテーマをセットする
    public void onActivityCreateSetTheme(Activity activity) {
        // テーマを切り替え
        switch (mTheme) {
            // THEME_DARK and every other value, including THEME_DEFAULT (0), select ThemeDark;
            // only THEME_WHITE (2) selects ThemeLight.
            case THEME_DARK:
            default:
                activity.setTheme(R.style.ThemeDark);
                break;
            case THEME_WHITE:
                activity.setTheme(R.style.ThemeLight);
                break;
        }
    }

    // 設定してある情報を読み込む
    public void loadEffect() {
        try {
            // preferencesより取得
            // Read before the probe, so a failed probe keeps them and saveEffect writes them back.
            mEQPreferences = getSharedPreferences(EQ_NAME, MODE_PRIVATE);
            mIsEffect = mEQPreferences.getBoolean("isenable", false);
            mBassBoostValue = mEQPreferences.getInt("bassboost", 0);

            // イコライザ関連の周波数帯数取得
            Equalizer eq = new Equalizer(1, 0);
            mBandNo = eq.getNumberOfBands();
            eq.release();

            mBandLevelCenter = 0;

            // Each missing band defaults to mBandLevelCenter; with 5 bands and no saved file, five
            // zeros are added.
            for(int i = 0;i < mBandNo;i++) {
                int v = mEQPreferences.getInt("band" + i, mBandLevelCenter);
                mEqualizerLevel.add(v);
            }
        }
        catch(Exception e) {
            // If the probe throws, mBandNo keeps its prior value (0 on first load) and no levels
            // are added.
            AutoLog.e("AppCommon", "Exception loadEffect: " + e);
        }
    }

    // 現在のエフェクト状態をファイル保存
    public void saveEffect() {
        mEQPreferences = getSharedPreferences(EQ_NAME, MODE_PRIVATE);
        SharedPreferences.Editor ed = mEQPreferences.edit();
        ed.putBoolean("isenable", mIsEffect);
        ed.putInt("bassboost", mBassBoostValue);
        // One key per list entry, so bands beyond the list size are not written.
        for(int i = 0;i < mEqualizerLevel.size();i++)
            ed.putInt("band" + i, mEqualizerLevel.get(i));
        ed.apply();
    }

    public boolean isEnableEffect() {
        return mIsEffect;
    }

    // audioIDの設定およびエフェクトを行う
    public void initEffect(int audioID) {
        mAudioID = audioID;
        // Both effects attach with priority 0 to the given audio session; setEnableEffect only
        // switches them on, and playEffect applies the stored levels.
        mBassBoost = new BassBoost(0, mAudioID);
        mEqualizer = new Equalizer(0, mAudioID);

        // エフェクトが有効の場合は有効に
        if(mIsEffect) {
            setEnableEffect(mIsEffect);
        }
    }

    // 設定を読み込んでエフェクト設定
    public void playEffect() {
        // エフェクトが有効の場合は有効に
        if(mIsEffect) {
            if(mBassBoost != null && mBassBoost.getStrengthSupported()) {
                // With isPlay true, a stored value of 0 also disables the bass effect.
                setBassBoost(mBassBoostValue, true);
            }

            if(mEqualizer != null) {
                if(!mEqualizer.getEnabled()) {
                    mEqualizer.setEnabled(true);
                }

                // Bands missing from the list get mBandLevelCenter; with 5 bands and 3 stored
                // levels, bands 3 and 4 are set to 0.
                for(int i = 0;i < mBandNo;i++) {
                    int v = mBandLevelCenter;
                    if (mEqualizerLevel.size() > i) {
                        v = mEqualizerLevel.get(i);
                    }
                    mEqualizer.setBandLevel((short) i, (short) v);
                }
            }
        }
    }

    public void setEnableEffect(boolean isEnable) {
        // Changes the flag in memory and on attached effects only; saveEffect persists it.
        mIsEffect = isEnable;
        if(mBassBoost != null && mBassBoost.getStrengthSupported()) {
            mBassBoost.setEnabled(mIsEffect);
        }
        if(mEqualizer != null) {
            mEqualizer.setEnabled(isEnable);
        }
    }

    public void releaseEffect() {
        // Nulling after release makes the null checks treat the effects as detached until the next
        // initEffect.
        if(mBassBoost != null) {
            mBassBoost.release();
            mBassBoost = null;
        }
        if(mEqualizer != null) {
            mEqualizer.release();
            mEqualizer = null;
        }
    }

    public Equalizer getEqualizer() {
        return mEqualizer;
    }
    // 周波数帯のバンド設定
    public int getEqualizerLevel(int band) {
        // An out-of-range band, such as -1, or 7 with five stored levels, returns
        // mBandLevelCenter.
        return (band >= 0 && mEqualizerLevel.size() > band)? mEqualizerLevel.get(band) : mBandLevelCenter;
    }
    public void setBandLevel(int band, int level) {
        // Only the stored value changes; the equalizer gets it on the next playEffect.
        if(band >= 0 && mEqualizerLevel.size() > band) {
            mEqualizerLevel.set(band, level);
        }
    }

    // bassboostの設定
    public boolean isSupportBassBoost() {
        return (mBassBoost != null && mBassBoost.getStrengthSupported());
    }
    public int getBassBoost() {
        // Reports 0 when no supported BassBoost is attached, even if a nonzero value is stored.
        return (mBassBoost != null && mBassBoost.getStrengthSupported())? mBassBoostValue : 0;
    }

    // バスブーストの強さ設定
    public void setBassBoost(int v, boolean isPlay) {
        // With isPlay false only the stored value changes; with true, v 0 disables the effect and
        // v 500 enables it if it was off. Without a supported BassBoost, even the stored value
        // stays unchanged.
        if(mBassBoost != null && mBassBoost.getStrengthSupported()) {
            mBassBoostValue = v;
            // 再生中は強さを実際に反映する
            if(isPlay) {
                mBassBoost.setStrength((short) v);
                if(v == 0 && mBassBoost.getEnabled()) {
                    mBassBoost.setEnabled(false);
                }
                else if(v != 0 && !mBassBoost.getEnabled()) {
                    mBassBoost.setEnabled(true);
                }
            }

        }
    }
}
