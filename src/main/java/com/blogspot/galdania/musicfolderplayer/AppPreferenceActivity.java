/*
 * Settings screen built from the preference XML resource and themed through AppCommon before
 * super.onCreate. onCreate fills in the version summary and attaches click listeners to the
 * list-clear, dark-skin, light-skin and license entries; each listener acts only when the clicked
 * key matches its own. The theme entries hand off to AppCommon.changeToTheme, which saves the
 * choice and restarts this activity. The action bar's home button finishes with RESULT_OK.
 */
package com.blogspot.galdania.musicfolderplayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.Html;
import android.view.MenuItem;

import java.io.IOException;
import java.io.InputStream;

public class AppPreferenceActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppCommon.getContext().onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference);

        // ShowIcon変更に変更→Backで戻る
        this.getActionBar().setDisplayHomeAsUpEnabled(true);

        // バージョン情報を取得
        String version = "1.1";
        // On a failed package lookup the literal "1.1" stays as the summary.
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        Preference pref = findPreference("version");
        pref.setSummary(version);

        Preference prefClear = findPreference("list_clear");
        prefClear.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String key = preference.getKey();
                boolean isRet = false;

                if(key != null && key.isEmpty() == false && key.equals("list_clear")) {
                    // Returning true marks the click handled. OK sits on the negative button and
                    // Cancel on the positive, so only OK deletes every Path record.
                    isRet = true;

                    AlertDialog alert = new AlertDialog.Builder(AppPreferenceActivity.this)
                            .setIcon(android.R.drawable.ic_menu_delete)
                            .setTitle(R.string.list_clear_title)
                            .setPositiveButton(android.R.string.cancel, null)
                            .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // すべてのデータを削除
                                    Path.deleteAll(Path.class);
                                }
                            })
                            .create();
                    alert.show();
                }

                return isRet;
            }
        });

        Preference prefThemeDark = findPreference("skin_dark");
        prefThemeDark.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String key = preference.getKey();
                boolean isRet = false;

                if(key != null && key.isEmpty() == false && key.equals("skin_dark")) {
                    isRet = true;
                    // changeToTheme finishes this activity and starts a new instance under the
                    // dark theme.
                    AppCommon.getContext().changeToTheme(AppPreferenceActivity.this, AppCommon.THEME_DARK);
                }

                return isRet;
            }
        });

        Preference prefThemeLight = findPreference("skin_light");
        prefThemeLight.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String key = preference.getKey();
                boolean isRet = false;

                if(key != null && key.isEmpty() == false && key.equals("skin_light")) {
                    isRet = true;
                    // Same restart as the dark entry, saving THEME_WHITE instead.
                    AppCommon.getContext().changeToTheme(AppPreferenceActivity.this, AppCommon.THEME_WHITE);
                }

                return isRet;
            }
        });

        Preference prefLicense = findPreference("license");
        prefLicense.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String key = preference.getKey();

                if(key != null && key.isEmpty() == false && key.equals("license")) {
                    try {
                        // The raw file is read into a buffer sized by available() and rendered as
                        // HTML; on IOException only the stack trace is printed and no dialog
                        // appears.
                        InputStream fin = getResources().openRawResource(R.raw.license);
                        byte[] buffer = new byte[fin.available()];

                        fin.read(buffer);
                        fin.close();

                        AlertDialog.Builder licenseDialog = new AlertDialog.Builder(AppPreferenceActivity.this);
                        licenseDialog.setTitle(R.string.license_title);
                        licenseDialog.setMessage (Html.fromHtml(new String(buffer)));
                        licenseDialog.setPositiveButton (android.R.string.ok,null);
                        licenseDialog.show ();
                    }
                    catch(IOException e) {
                        e.printStackTrace();
                    }
                }

                // Always false, so the click counts as unhandled even after the dialog is shown.
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isRet = false;

        // The up arrow acts as Back, returning RESULT_OK with an empty Intent; other items return
        // false, leaving them unconsumed.
        if(item.getItemId() == android.R.id.home) {
            // Backが押された時の処理
            setResult(RESULT_OK, new Intent());
            finish();
            isRet = true;
        }

        return isRet;
    }
}
