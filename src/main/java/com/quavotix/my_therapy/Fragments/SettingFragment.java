/*
 * Settings screen, hosted by MainActivity, that edits values used elsewhere in the app: the
 * sampling interval in the static MainActivity.SENSOR_INTERVAL, the concentration and relaxation
 * play times, and Bluetooth SCO audio. onCreateView inflates the layout and wires the listeners,
 * then calls loadSettingValues to put the stored play times on the two arcs. A sliding panel shows
 * one arc at a time. Dragging updates a pending seconds value held in a field, and only that
 * panel's Set button copies it to AppData and PreferenceManager. A hidden test layer sends
 * Protocol requests through the BluetoothService singleton.
 */
package com.quavotix.my_therapy.Fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.quavotix.my_therapy.AppData;
import com.quavotix.my_therapy.BluetoothService;
import com.quavotix.my_therapy.DB.TemperatureLeft;
import com.quavotix.my_therapy.MainActivity;
import com.quavotix.my_therapy.PreferenceManager;
import com.quavotix.my_therapy.Protocol;
import com.quavotix.my_therapy.R;
import com.github.mikephil.charting.data.Entry;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.triggertrap.seekarc.SeekArc;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingFragment  extends Fragment {
    TextView mScoOnBtn, mScoOffBtn;
    MainActivity mMainActivity;
    SeekArc mConcentrationSeekArc, mRelaxationSeekArc;
    TextView mConcentrationSeekArcTextView, mRelaxationSeekArcTextView;
    public SlidingUpPanelLayout mSlidingUpPanelLayout;
    LinearLayout mPanelLayout;
    TextView mUnitCelsiusTextView, mUnitFahrenheitTextView;
    /**
     * Starts false, so the test layer is hidden and its buttons cannot be reached. It is read only
     * once, in onCreateView.
     */
    boolean mShowTestLayer = false;
    /**
     * Fetched on the first SCO button press and reused after that.
     */
    public AudioManager mAudioManager;
    private String TAG = "SettingTab";

    private TextView mTemperatureInterval1Sec, mTemperatureInterval5Sec, mTemperatureInterval10Sec;
    TextView mSpeakerOnBtn, mSpeakerOffBtn;

    LinearLayout mSettingConcentrationCloseBtn, mSettingRelaxationCloseBtn;
    LinearLayout mPanelConcentration, mPanelRelaxation;

    TextView mConcentrationSet, mRelaxationSet;
    /**
     * Pending concentration play time in seconds. It is set when the panel opens or the arc moves,
     * and saved only when Set is pressed.
     */
    private int mUserDefinedConcentrationTime;
    /**
     * Pending relaxation play time in seconds, handled the same way as the concentration time but
     * with 18 s arc steps.
     */
    private int mUserDefinedRelaxationTime;
    TextView mConcentrationSettingTextView, mRelaxationSettingTextView;

    LinearLayout mTestLayer;
    TextView mTestGetVersion, mTestResetPDL, mTestResetFactory;
    public TextView mTestResult;
    EditText mLowTHD, mHighTHD;
    public TextView mTHDSet;
    public TextView mProximityText;
    public TextView mTemperatureText;

    private List<Entry> mTestLineDataValue = new ArrayList<>();

    ArrayList<TemperatureLeft> mDummyTemperatureLeft = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the host is not MainActivity. Its tabLayout and mViewPager
        // are used below to decide which view is drawn on top.
        mMainActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        mTemperatureInterval1Sec = view.findViewById(R.id.setting_temperature_interval_1sec_textview);
        mTemperatureInterval5Sec = view.findViewById(R.id.setting_temperature_interval_5sec_textview);
        mTemperatureInterval10Sec = view.findViewById(R.id.setting_temperature_interval_10sec_textview);
        mScoOnBtn=view.findViewById(R.id.setting_sco_on_button);
        mScoOffBtn=view.findViewById(R.id.setting_sco_off_button);
        // These buttons turn Bluetooth SCO audio on and off through the two helpers at the end of
        // the class.
        mScoOnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bluetoothScoStart();
            }
        });
        mScoOffBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bluetoothScoStop();
            }
        });
        // Marks the button matching the current interval. A value other than 1000, 5000 or 10000
        // ms leaves all three unselected.
        if(MainActivity.SENSOR_INTERVAL == 1000 ) {
            mTemperatureInterval1Sec.setSelected(true);
            mTemperatureInterval5Sec.setSelected(false);
            mTemperatureInterval10Sec.setSelected(false);

        }
        else  if(MainActivity.SENSOR_INTERVAL == 5000) {
            mTemperatureInterval1Sec.setSelected(false);
            mTemperatureInterval5Sec.setSelected(true);
            mTemperatureInterval10Sec.setSelected(false);
        }
        else  if(MainActivity.SENSOR_INTERVAL == 10000) {
            mTemperatureInterval1Sec.setSelected(false);
            mTemperatureInterval5Sec.setSelected(false);
            mTemperatureInterval10Sec.setSelected(true);
        }
        mTemperatureInterval1Sec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTemperatureInterval1Sec.setSelected(true);
                mTemperatureInterval5Sec.setSelected(false);
                mTemperatureInterval10Sec.setSelected(false);
                // Updates the static held by MainActivity, then persists it under SENSOR_INTERVAL.
                // The 5 s and 10 s handlers do the same with 5000 and 10000.
                MainActivity.SENSOR_INTERVAL = 1000;
                PreferenceManager.setInt(getContext(), "SENSOR_INTERVAL", MainActivity.SENSOR_INTERVAL);
            }
        });
        mTemperatureInterval5Sec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTemperatureInterval1Sec.setSelected(false);
                mTemperatureInterval5Sec.setSelected(true);
                mTemperatureInterval10Sec.setSelected(false);
                MainActivity.SENSOR_INTERVAL = 5000;
                PreferenceManager.setInt(getContext(), "SENSOR_INTERVAL", MainActivity.SENSOR_INTERVAL);
            }
        });
        mTemperatureInterval10Sec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTemperatureInterval1Sec.setSelected(false);
                mTemperatureInterval5Sec.setSelected(false);
                mTemperatureInterval10Sec.setSelected(true);
                MainActivity.SENSOR_INTERVAL = 10000;
                PreferenceManager.setInt(getContext(), "SENSOR_INTERVAL", MainActivity.SENSOR_INTERVAL);
            }
        });
        mSpeakerOnBtn = view.findViewById(R.id.speaker_on_btn);
        mSpeakerOffBtn = view.findViewById(R.id.speaker_off_btn);
        mUnitCelsiusTextView = view.findViewById(R.id.setting_temperature_unit_celsius_textview);
        mUnitFahrenheitTextView = view.findViewById(R.id.setting_temperature_unit_fahrenheit_textview);
        // Only shows which unit MainActivity.isInCelsius holds. No handler in this class changes
        // it.
        if(MainActivity.isInCelsius) {
            mUnitCelsiusTextView.setSelected(true);
            mUnitFahrenheitTextView.setSelected(false);
        }
        else {
            mUnitCelsiusTextView.setSelected(false);
            mUnitFahrenheitTextView.setSelected(true);
        }

        mSlidingUpPanelLayout  = view.findViewById(R.id.sliding_layout_setting);
        // The panel starts collapsed with the tab layout raised. Each collapse path below repeats
        // this pair, and each expand raises mViewPager instead.
        mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        mMainActivity .tabLayout.bringToFront();
        // Tapping the dimmed area outside the expanded panel collapses it, the same as the close
        // buttons do.
        mSlidingUpPanelLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                mMainActivity .tabLayout.bringToFront();
            }
        });

        mPanelLayout = view.findViewById(R.id.pannel_layout_setting);
        // The panel can be dragged only from this layout.
        mSlidingUpPanelLayout.setDragView(mPanelLayout);
        // Consumes clicks so they don't reach the fade area behind the panel
        mPanelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        mConcentrationSeekArcTextView =  view.findViewById(R.id.concentration_setting_seekarc_textview);
        mRelaxationSeekArcTextView =  view.findViewById(R.id.relaxation_setting_seekarc_textview);

        mPanelConcentration = view.findViewById(R.id.pannel_concentration_layout);
        mPanelRelaxation = view.findViewById(R.id.pannel_relaxation_layout);

        mConcentrationSet =  view.findViewById(R.id.setting_concentration_set);
        mRelaxationSet =  view.findViewById(R.id.setting_relaxation_set);

        mConcentrationSettingTextView = view.findViewById(R.id.setting_concentration_mode_button);
        mConcentrationSettingTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                mMainActivity .mViewPager.bringToFront();
                mPanelConcentration.setVisibility(View.VISIBLE);
                // Only the concentration section is visible while this panel is open.
                mPanelRelaxation.setVisibility(View.GONE);

                // Converts stored seconds to arc progress in 1.8 s steps. For example, 100 s gives
                // 1000/18f = 55.6, which the +0.5 and the int cast round to 56.
                float progress = PreferenceManager.getInt(getContext(), "ALPHA_WAVE_PLAY_TIME")*10/18f;
                mConcentrationSeekArc.setProgress((int)(progress + 0.5));
                // Read straight from the preference, so pressing Set writes back the stored
                // seconds instead of a value rebuilt from the rounded progress.
                mUserDefinedConcentrationTime = PreferenceManager.getInt(getContext(), "ALPHA_WAVE_PLAY_TIME");
            }
        });

        mRelaxationSettingTextView = view.findViewById(R.id.setting_relaxation_mode_button);
        mRelaxationSettingTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                mMainActivity .mViewPager.bringToFront();
                mPanelConcentration.setVisibility(View.GONE);
                mPanelRelaxation.setVisibility(View.VISIBLE);

                // Relaxation steps are 18 s, ten times coarser. For example, 300 s gives 300/18f =
                // 16.7, which rounds to 17.
                mRelaxationSeekArc.setProgress((int)(PreferenceManager.getInt(getContext(), "THETA_WAVE_PLAY_TIME")/18f + 0.5));
                mUserDefinedRelaxationTime = PreferenceManager.getInt(getContext(), "THETA_WAVE_PLAY_TIME");
            }
        });

        mSettingConcentrationCloseBtn = view.findViewById(R.id.setting_concentration_close_button);
        mSettingConcentrationCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                mMainActivity .tabLayout.bringToFront();

            }
        });

        mSettingRelaxationCloseBtn = view.findViewById(R.id.setting_relaxation_close_button);
        mSettingRelaxationCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                mMainActivity .tabLayout.bringToFront();
            }
        });

        // The mode buttons above already refer to this arc. That works because their clicks can
        // arrive only after onCreateView has assigned it.
        mConcentrationSeekArc = view.findViewById(R.id.concentration_setting_seekarc);
        mConcentrationSeekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener(){
            @Override
            public void onProgressChanged(SeekArc seekArc, final int progress, boolean fromUser) {
                // runOnUiThread runs the update at once when called on the UI thread and posts it
                // otherwise.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "onProgressChanged: "+progress );
                        // Reverses the 10/18 scaling. Progress 56 gives 56 * 1.8f = 100.8, and the
                        // int casts drop the fraction: minutes 1, seconds 40, shown as 01:40, and
                        // a pending time of 100 s.
                        float playTime = progress  * 1.8f;
                        int minutes = (int) playTime/60;
                        int seconds = (int) playTime % 60;
                        mConcentrationSeekArcTextView.setText(String.format(Locale.KOREA, "%02d:%02d", minutes, seconds));
                        mUserDefinedConcentrationTime = (int)(playTime);
                    }
                });
            }
            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {
            }
            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
            }
        });

        mRelaxationSeekArc = view.findViewById(R.id.relaxation_setting_seekarc);
        mRelaxationSeekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener(){
            @Override
            public void onProgressChanged(SeekArc seekArc, final int progress, boolean fromUser) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Whole-number math with 18 s per step. Progress 17 gives 306 s, shown as
                        // 05:06, so any value set by dragging is a multiple of 18 s.
                        int value = progress * 18;
                        int minutes = value/60;
                        int seconds = value % 60;
                        mRelaxationSeekArcTextView.setText(String.format(Locale.KOREA, "%02d:%02d", minutes, seconds));
                        mUserDefinedRelaxationTime = value;
                    }
                });
            }
            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {
            }
            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
            }
        });

        mConcentrationSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "onClick: time:"+mUserDefinedConcentrationTime );
                // Saves to both AppData and preferences. Closing the panel without Set keeps
                // neither, and reopening reloads the stored value.
                AppData.GetInstance().setConcentrationPlayTime(mUserDefinedConcentrationTime);
                PreferenceManager.setInt(getActivity(), "ALPHA_WAVE_PLAY_TIME", mUserDefinedConcentrationTime);
            }
        });
        mRelaxationSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppData.GetInstance().setRelaxationPlayTime(mUserDefinedRelaxationTime);
                PreferenceManager.setInt(getActivity(), "THETA_WAVE_PLAY_TIME", mUserDefinedRelaxationTime);
            }
        });

        mTestLayer = view.findViewById(R.id.test_layer);
        mTestGetVersion = view.findViewById(R.id.test_get_version);
        mTestResetPDL = view.findViewById(R.id.test_PDL_reset);
        mTestResetFactory = view.findViewById(R.id.test_factory_reset);
        mTestResult = view.findViewById(R.id.test_result);
        mLowTHD = view.findViewById(R.id.low_thd_edit);
        mHighTHD = view.findViewById(R.id.high_thd_edit);
        mTHDSet = view.findViewById(R.id.thd_set_btn);
        mProximityText = view.findViewById(R.id.test_proxmity_result);
        mTemperatureText = view.findViewById(R.id.test_temperature_result);

        mTHDSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Thresholds are sent as four characters, left-padded with zeros
                String low = String.format("%1$4s", mLowTHD.getText().toString()).replace(' ', '0');
                // For example, "25" is padded to "  25" and becomes "0025". Input longer than four
                // characters is not cut, and any space typed inside the text also becomes a zero.
                String high = String.format("%1$4s", mHighTHD.getText().toString()).replace(' ', '0');
                // Both thresholds go out in a single request.
                BluetoothService.GetInstance().Write(Protocol.req_thd_set(low, high));
            }
        });


        // The test layer's buttons are wired below either way. With mShowTestLayer false they exist
        // but stay hidden.
        if(mShowTestLayer) {
            mTestLayer.setVisibility(View.VISIBLE);
        }
        else {
            mTestLayer.setVisibility(View.GONE);
        }

        mTestGetVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BluetoothService.GetInstance().Write(Protocol.req_get_version());
            }
        });
        mTestResetPDL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setCancelable(false) stops back presses and outside taps from closing the
                // dialog. Only OK sends the reset, and Cancel just closes it.
                new AlertDialog.Builder(getContext())
                        .setTitle(Html.fromHtml("Warning"))
                        .setMessage(" PDL RESET")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                BluetoothService.GetInstance().Write(Protocol.req_pdl_reset());
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .show();
            }
        });
        // Same confirmation flow as the PDL reset, but it sends the factory reset request.
        mTestResetFactory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getContext())
                        .setTitle(Html.fromHtml("Warning"))
                        .setMessage(" Factory RESET")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                BluetoothService.GetInstance().Write(Protocol.req_factory_reset());
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .show();
            }
        });

        // Must come after both arcs are looked up above, because loadSettingValues sets their
        // progress.
        loadSettingValues();
        return view;
    }
    /**
     * Puts both stored play times on the arcs with the same rounding as the mode buttons. Each
     * text is set after its progress, from the stored seconds, so 300 s shows 05:00 even though
     * progress 17 stands for 306 s.
     */
    private void loadSettingValues()
    {
        int concentrationTime = PreferenceManager.getInt(getContext(), "ALPHA_WAVE_PLAY_TIME");
        int relaxationTime = PreferenceManager.getInt(getContext(), "THETA_WAVE_PLAY_TIME");
        Log.e(TAG, "loadSettingValues() time:"+concentrationTime );
        mConcentrationSeekArc.setProgress((int)(concentrationTime*10/18f + 0.5));
        mConcentrationSeekArcTextView.setText(getLeftTimeString(concentrationTime));

        mRelaxationSeekArc.setProgress((int)(relaxationTime/18f + 0.5));
        mRelaxationSeekArcTextView.setText(getLeftTimeString(relaxationTime));
    }
    /**
     * Formats seconds as zero-padded mm:ss; for example, 306 gives 05:06. Minutes are not capped,
     * so 6000 s gives 100:00. The fixed locale keeps the output independent of the device
     * language.
     */
    private String getLeftTimeString(int timeSec) {
        int minutes = timeSec/60;
        int seconds = timeSec % 60;
        return String.format(Locale.KOREA, "%02d:%02d", minutes, seconds);
    }
    /**
     * Starts SCO and sets the SCO flag only when SCO is not already on, so repeated presses do
     * nothing more. The log records the resulting state.
     */
    private void bluetoothScoStart() {
        if(mAudioManager == null)
            mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        if (!mAudioManager.isBluetoothScoOn()) {
            mAudioManager.startBluetoothSco();
            mAudioManager.setBluetoothScoOn(true);
        }
        Log.i(TAG, this.getClass().getSimpleName()+" BluetoothScoStop SCO STATE2 = "+mAudioManager.isBluetoothScoOn());
    }
    /**
     * The reverse of bluetoothScoStart. Only when SCO is on does it clear the flag and then stop
     * SCO.
     */
    private void bluetoothScoStop() {
        if(mAudioManager == null)
            mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null && mAudioManager.isBluetoothScoOn()) {
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.stopBluetoothSco();
        }
        Log.i(TAG, this.getClass().getSimpleName()+" BluetoothScoStop SCO STATE = "+mAudioManager.isBluetoothScoOn());
    }
}
