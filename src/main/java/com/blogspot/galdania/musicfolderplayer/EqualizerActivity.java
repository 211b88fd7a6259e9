/*
 * Screen for adjusting the shared Equalizer, the optional bass boost and the effect on/off switch.
 * onCreate builds a preset spinner, one list row per equalizer band and, if supported, a bass
 * boost bar. Bar drags pass through throttled listeners to setBandLevel or setBassBoost, which
 * store the value in the app context. setBandLevel pushes the level to the Equalizer only while
 * the bound playback service reports playing. The service is bound in onStart and unbound in
 * onStop, so mService is null outside that span, and effect settings are saved in onPause.
 */
package com.blogspot.galdania.musicfolderplayer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EqualizerActivity extends Activity {
	
	private final String LOGTAG = "EqualizerActivity";
	/**
	 * Minimum gap in milliseconds between two updates sent while a bar is being dragged, compared
	 * against SystemClock.elapsedRealtime differences.
	 */
	private final int SEEKBARTIMING = 300;

	private IMediaPlaybackService mService = null;
	private Spinner spinnerEqualizer;
	private ListView mBandListView;
	/**
	 * One entry per equalizer band in band order, filled in onCreate and shared by reference with
	 * the list adapter, which sets each entry's seekBarBand when its row is bound.
	 */
	List<EqualizerBandData> mBandSet = new ArrayList<>();
	
	/**
	 * Band index, its center frequency in milliHertz from Equalizer.getCenterFreq, and the seek
	 * bar last bound to that band, which stays null until its row has been shown.
	 */
	class EqualizerBandData{
		int bandIdx = 0;
		int centerFreq = 0;
		SeekBar seekBarBand;
		
		public EqualizerBandData(int idx, int freq){
			bandIdx = idx;
			centerFreq = freq;
		}
	}
	
	/**
	 * Throttles drag updates for one band to at most one setBandLevel per SEEKBARTIMING ms, then
	 * always sends the final position on release so a skipped last move is not lost.
	 */
	class OnSeekBarListener implements SeekBar.OnSeekBarChangeListener{
		private long lastSeekEventTime = 0;
		private int bandIdx = 0;
		public OnSeekBarListener(int band){
			bandIdx = band;
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			// Zeroing the timestamp lets the first move of a new drag pass the throttle at once.
			lastSeekEventTime = 0;
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			// Programmatic setProgress calls, such as those in loadEqualizerBand and getView, are
			// ignored so they do not write levels back.
			if (!fromuser){
				return;
			}
			long now = SystemClock.elapsedRealtime();
			if (now - lastSeekEventTime > SEEKBARTIMING) {
				lastSeekEventTime = now;
				setBandLevel(bandIdx, progress);
			}
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			setBandLevel(bandIdx, bar.getProgress());
		}
	}
	
	private SeekBar mSeekBarBassBoost;
	Equalizer mEq;
	/**
	 * Throttle timestamp for the bass boost bar, kept apart from the per-band listeners.
	 */
	private long mLastSeekEventTime = 0;
	private MusicUtils.ServiceToken mToken;
	
	/**
	 * Band level bounds in millibels from getBandLevelRange; bar progress is the level shifted up
	 * by the absolute minimum so the bar starts at 0.
	 */
	int mBandMinLevel = 0;
	int mBandMaxLevel = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The theme is set before setContentView so the inflated layout uses its attributes.
		AppCommon.getContext().onActivityCreateSetTheme(this);
		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(getColorFromAttribute(R.attr.main_title))));
		actionBar.setDisplayHomeAsUpEnabled(true);	// ActionBarをタップでアイコン表示
		setContentView(R.layout.equalizer_activity);		
				
		// ---------- BassBoost
		if (AppCommon.getContext().isSupportBassBoost()) {
			mSeekBarBassBoost = (SeekBar) this.findViewById(R.id.seekBarBassBoost);
			// Progress runs from 0 to 1000 and is handed to the app context unchanged.
			mSeekBarBassBoost.setMax(1000);
			mSeekBarBassBoost.setProgress(AppCommon.getContext().getBassBoost());
			mSeekBarBassBoost.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar bar) {
					setBassBoost(bar.getProgress());
				}

				@Override
				public void onStartTrackingTouch(SeekBar bar) {
					mLastSeekEventTime = 0;
				}

				@Override
				public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
					if (!fromuser)
						return;

					long now = SystemClock.elapsedRealtime();
					if (now - mLastSeekEventTime > SEEKBARTIMING) {
						mLastSeekEventTime = now;
						setBassBoost(progress);
					}
				}
				
				private void setBassBoost(int progress){
					// Without a bound service the value is stored with false as the playing flag;
					// otherwise the service's playing state is passed.
					if (null == mService) {
						AppCommon.getContext().setBassBoost(progress, false);
					} else {
						try{
							AppCommon.getContext().setBassBoost(progress, mService.isPlaying());
						}catch(Exception ex){
							AutoLog.e(LOGTAG, "Exception OnSeekBarListener: " + ex);
							reStartActivity();
						}
					}
				}
			});			
		}

		// ---------- Equalizer
		mEq = AppCommon.getContext().getEqualizer();

		spinnerEqualizer = (Spinner) findViewById(R.id.spinnerEqualizer);

		int presetNo = mEq.getNumberOfPresets();
		if (presetNo > 0) {
			List<String> preset = new ArrayList<>();
			// Placeholder entry at position 0, so spinner position p selects preset p - 1; for
			// example, position 3 applies preset 2.
			preset.add("");
			for (int i = 0; i < presetNo; ++i) {
				preset.add(mEq.getPresetName((short) i));
			}

			ArrayAdapter<String> adapterEqualizer = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
					preset);
			adapterEqualizer.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerEqualizer.setAdapter(adapterEqualizer);

			spinnerEqualizer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					// Position 0, which the spinner also reports when first laid out, leaves the
					// current band levels untouched.
					if(pos <= 0){
						// Noop
					} else {
						int idx = pos - 1;
						if(idx < 0 ){
							// Noop
						} else {
							try{
								// After a preset is applied, the bands are reloaded so the bars
								// and stored levels follow it.
								if( mEq.getNumberOfPresets() > idx ){
									mEq.usePreset((short) idx);
									loadEqualizerBand();	// EQ設定値読み込み
								}
							}catch (Exception ex){
								AutoLog.e(LOGTAG, "Exception Equalizer spinner: " + ex);
								reStartActivity();
							}
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		} else {
			spinnerEqualizer.setEnabled(false);
		}
		
		// EQのレンジと最小値の設定をする
		short[] bandLevelRange = mEq.getBandLevelRange();
		// For a range of -1500 to 1500, the bars get a maximum of 3000 and a level of 0 sits at
		// progress 1500.
		mBandMinLevel = bandLevelRange[0];
		mBandMaxLevel = bandLevelRange[1];
		
		mBandSet.clear();
		int bandNo = mEq.getNumberOfBands();
		for (int i = 0; i < bandNo; ++i) {			
			EqualizerBandData band = new EqualizerBandData(i, mEq.getCenterFreq((short) i));
			mBandSet.add(band);
		}

		mBandListView = (ListView) findViewById(R.id.listBand);
		BandDataAdapter adapterBandData = new BandDataAdapter(this, mBandSet);
		adapterBandData.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mBandListView.setAdapter(adapterBandData);
		
		// Only controls that already exist are disabled here; rows bound later read the enabled
		// state themselves in getView.
		if (!AppCommon.getContext().isEnableEffect()) {
			setEnabledView(false);
		}

		Switch swEnable = (Switch) findViewById(R.id.switchEnable);
		swEnable.setChecked(AppCommon.getContext().isEnableEffect());
		swEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setEnabledView(isChecked);
				AppCommon.getContext().setEnableEffect(isChecked);
			}
		});
	}
	
	/**
	 * Enables or disables every effect control; band bars are reached through mBandSet, so only
	 * rows bound so far are affected.
	 */
	private void setEnabledView(boolean is){
		// BassBoost非対応端末ではシークバーが未設定
		if (mSeekBarBassBoost != null) {
			mSeekBarBassBoost.setEnabled(is);
		}
		spinnerEqualizer.setEnabled(is);
		mBandListView.setEnabled(is);
		// リスト内のシークバーの有効化
		for (EqualizerBandData band : mBandSet) {
			if (band != null && band.seekBarBand != null) {
				band.seekBarBand.setEnabled(is);
			}
		}
	}
	
	/**
	 * EQ値の読み込み
	 */
	private void loadEqualizerBand() {
		// Rows that were never bound have no seekBarBand; their levels are still stored.
		for (EqualizerBandData band : mBandSet) {
			if (null == band) {
				AutoLog.w(LOGTAG, "loadEqualizerBand : null == band");
				continue;
			}
			// The level the preset just set is converted to progress; with a minimum of -1500,
			// level -300 becomes progress 1200.
			int v = mEq.getBandLevel((short) band.bandIdx);
			if (band.seekBarBand != null) {
				band.seekBarBand.setProgress(Math.abs(mBandMinLevel) + v);
			}
			AppCommon.getContext().setBandLevel(band.bandIdx, v);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// A null token means binding failed, and the only way out of the dialog finishes the
		// activity.
		mToken = MusicUtils.bindToService(this, osc);
        if (mToken == null) {
			// something went wrong
			new AlertDialog.Builder(EqualizerActivity.this).setTitle(R.string.crash_title)
					.setMessage(R.string.crash_msg).setCancelable(false)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					}).create().show();
        }			
	}
	
	/**
	 * mService is non-null only between connection and disconnection or onStop, and each caller
	 * checks it for null first.
	 */
	private ServiceConnection osc = new ServiceConnection() {
		public void onServiceConnected(ComponentName classname, IBinder obj) {
			mService = IMediaPlaybackService.Stub.asInterface(obj);			
		}

		public void onServiceDisconnected(ComponentName classname) {
			mService = null;
		}
	};
	
	@Override
	public void onPause() {
		AppCommon.getContext().saveEffect();
		super.onPause();
	}	

	@Override
	public void onStop() {
		MusicUtils.unbindFromService(mToken);
		// Cleared here as well, because unbinding does not trigger onServiceDisconnected.
		mService = null;
		super.onStop();
	}

	/**
	 * ActionBarのボタン選択処理
	 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	if (item.getItemId() == android.R.id.home) {
    		setResult(RESULT_OK, new Intent());
    		finish(); 
    		return true; 
    	}
        return false;
    }	
	
	/**
	 * Used after a failed service or equalizer call to rebuild the screen from the stored
	 * settings.
	 */
	private void reStartActivity() {
		finish();
		startActivity(new Intent(this, getClass()));
	}
	
	/**
	 * テーマに基づいてカラーを取得
	 */
	private int getColorFromAttribute(int attrId) {
	    TypedValue typedValue = new TypedValue();
	    Resources.Theme theme = getTheme();
	    if (null != theme && theme.resolveAttribute(attrId, typedValue, true)) {
	        return typedValue.resourceId;
	    }
	    return android.R.color.black;
	}		
	
	private class BandDataAdapter extends ArrayAdapter<EqualizerBandData> {

		private LayoutInflater mInflater;

		public BandDataAdapter(Context context, List<EqualizerBandData> bandSet) {
			super(context, 0, bandSet);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (convertView == null) {
				view = mInflater.inflate(R.layout.equalizer_list_item, null);
			}

			EqualizerBandData data = getItem(position);
			if (data != null) {
				TextView txBand = (TextView) view.findViewById(R.id.txBand);
				txBand.setText(milliHzToString(data.centerFreq));

				SeekBar seekBarBand = (SeekBar) view.findViewById(R.id.seekBarBand);
				seekBarBand.setMax(Math.abs(mBandMinLevel) + Math.abs(mBandMaxLevel));
				int v = AppCommon.getContext().getEqualizerLevel(data.bandIdx);
				seekBarBand.setProgress(v + Math.abs(mBandMinLevel));
				// A fresh listener is attached on each bind, and the bar is recorded in the band
				// entry so that setEnabledView and loadEqualizerBand can reach it.
				seekBarBand.setOnSeekBarChangeListener(new OnSeekBarListener(data.bandIdx));
				data.seekBarBand = seekBarBand;
				seekBarBand.setEnabled(AppCommon.getContext().isEnableEffect());
			}

			return view;
		}
	}

	/**
	 * Joins two milliHertz values; for example, 60000 and 230000 give 60Hz-230Hz.
	 */
	public String formatBandLabel(int[] band) {
		return milliHzToString(band[0]) + "-" + milliHzToString(band[1]);
	}
	
	/**
	 * Integer division truncates, so 14000000 gives 14kHz and 1500000 gives 1kHz, while values
	 * under 1000 give an empty string.
	 */
	public String milliHzToString(int milliHz) {
		if (milliHz < 1000) {
			return "";
		} else if (milliHz < 1000000) {
			return (milliHz / 1000) + "Hz";
		} else {
			return (milliHz / 1000000) + "kHz";
		}
	}	
	
	private void setBandLevel(int bandIdx, int progress) {
		// Undoes the progress offset: with a minimum of -1500, progress 1200 becomes level -300.
		int v = progress - Math.abs(mBandMinLevel);
		AppCommon.getContext().setBandLevel(bandIdx, v);
		if (null == mService) {
			AutoLog.e(LOGTAG, "setBandLevel: null == mService ");
			return;
		}

		try {
			// The level has already been stored above; it reaches the Equalizer only while
			// playing, and a failure here restarts the activity.
			if (mService.isPlaying()) {
				mEq.setBandLevel((short) bandIdx, (short)v);
			}
		} catch (Exception ex) {
			AutoLog.e(LOGTAG, "Exception OnSeekBarListener: " + ex);
			reStartActivity();
		}
	}
}
