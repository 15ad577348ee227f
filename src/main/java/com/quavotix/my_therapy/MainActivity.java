/*
 * Hosts the two-page screen (sound therapy and settings) and connects it to BluetoothService.
 * onCreate fills a table of guide temperatures, recreates the Room database, loads stored settings
 * and presets into public static fields, builds the pager and tabs, and finally registers mHandler
 * with BluetoothService. When that handler receives DID_DISCONNECTED_DEVICE or
 * DISCONNECTED_CONNECT_FAIL, it stops playback and forces the app closed. The static helpers at
 * the end convert hex strings to ints, doubles or bytes, and map ambient and infrared readings to
 * a body temperature.
 */
package com.quavotix.my_therapy;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.room.Room;

import com.quavotix.my_therapy.DB.AppDatabase;
import com.quavotix.my_therapy.Fragments.SettingFragment;
import com.quavotix.my_therapy.Fragments.SoundTherapyFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.nio.ByteBuffer;
import java.util.Timer;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";

    public AppDatabase mDb;
    public static Float THERMOMETER_MAX_CELSIUS = 40.0f;
    public static Float THERMOMETER_MIN_CELSIUS = 33.0f;
    /**
     * Fallback that loadSettingData uses when the stored SENSOR_INTERVAL reads back as -1.
     */
    public static int DEFAULT_SENSOR_INTERVAL = 1000;

    /**
     * Created in initPresets, so it is null until onCreate has reached that step.
     */
    public static Gson gson;
    public static Preset mPresetNormal;
    public static Preset mPresetDance;
    public static Preset mPresetRock;
    public static Preset mPresetJazz;
    public static Preset mPresetClassic;
    /**
     * Like the other five presets, this is either read from preferences or first written there by
     * initPresets, under a key equal to its name.
     */
    public static Preset mPresetCurrent;

    // 센서 정보 요청 주기
    public static int SENSOR_INTERVAL;

    public static boolean isInCelsius;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    public ViewPager mViewPager;
    public TabLayout tabLayout;
    public SoundTherapyFragment mSoundTherapyFragment;
    public SettingFragment mSettingFragment;
    public AudioManager mAudioManager;

    private BluetoothDevice mConnectedBTDevice;

    public float bodyTemperatureAvg;
    /**
     * Filled in onCreate with 24 points on a sine curve centred near 36.8 to 36.9.
     */
    private Float mGuideTemperatures[] = new Float[24];
    private boolean isDeviceConnected;
    private boolean isReconnectingOnProgress;

    /**
     * Holds the most recently created instance; set in onCreate.
     */
    private static MainActivity mMainActivity;

    // 블루투스 headset 연결 상태 flag.
    private boolean mCurrentHeadsetConnectionState = false;

    private Timer mTemperatureRequestTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: setContentView must come before the findViewById calls, and the
        // handler is registered with BluetoothService only after the pager and tabs exist.
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        setContentView(R.layout.activity_main);
        mMainActivity = this;

        // sine curve values for the guide thermometer.
        for (int i = 0; i < 10; i++) {
            // Angles step by 14.4 degrees from 210, so index 0 is sin(210°) = -0.5 + 36.8 = 36.3.
            // The full table spans 210° to 541.2°.
            double rad = Math.toRadians(210 + 14.4 * i);
            mGuideTemperatures[i] = (float) (Math.sin(rad) + 36.8);
        }

        // From index 10 on, the offset is 36.9; index 10 is sin(354°) ≈ -0.105, giving about
        // 36.795.
        for (int i = 10; i < 24; i++) {
            double rad = Math.toRadians(210 + 14.4 * i);
            mGuideTemperatures[i] = (float) (Math.sin(rad) + 36.9);
        }

        // initialize db
        if (databaseList().length > 0) {
            // If any database exists at all, temperature_db is deleted, so each launch starts
            // without the previous contents.
            deleteDatabase("temperature_db");
        }
        // Built after the delete above, so it opens a new file rather than the old one.
        mDb = Room.databaseBuilder(this,
                AppDatabase.class, "temperature_db").build();

        // check if headset connected first.
        mCurrentHeadsetConnectionState = BluetoothService.GetInstance().isCheckConnectedHeadset();

        isDeviceConnected = true;
        isReconnectingOnProgress = false;

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Only two pages exist, so a limit of 3 covers both and the pager creates both fragments,
        // not just the visible one.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setOnClickListener(new View.OnClickListener() {
            // 왜 클릭 이벤트가 발생하는것이지 ??
            @Override
            public void onClick(View v) {

            }
        });
        mViewPager.setPagingEnabled(false);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
        // getTabAt returns tabs only after setupWithViewPager has created them from the adapter,
        // so these titles must be set here.
        tabLayout.getTabAt(0).setText("Sound Therapy");

        tabLayout.getTabAt(1).setText("Settings");

        // Tabs fill the width
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // Set BringToFront
        tabLayout.bringToFront();
        // Returning false leaves the event unconsumed, so the tabs still handle their normal taps.
        tabLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });

        // Both calls fill static fields; initPresets also creates gson, which must exist before
        // any stored preset is parsed.
        loadSettingData();
        initPresets();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The pager is brought to the front when the checked fragment's sliding panel is
                // expanded; otherwise the tab bar goes back on top. This reads fragment fields, so
                // those fragments must already exist.
                if (position == 0 && mSoundTherapyFragment.mSlidingLayoutSoundTherapy.getPanelState() ==
                        SlidingUpPanelLayout.PanelState.EXPANDED) {
                    mViewPager.bringToFront();
                } else if (position == 1 && mSettingFragment.mSlidingUpPanelLayout.getPanelState() ==
                        SlidingUpPanelLayout.PanelState.EXPANDED) {
                    mViewPager.bringToFront();
                } else {
                    tabLayout.bringToFront();
                }
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {


                super.onTabSelected(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

        });
        // From here on, mHandler receives the service's messages; see handleMessage for the codes
        // that close the app.
        BluetoothService.GetInstance().SetHandler(mHandler);
        BluetoothService.GetInstance().RegistBluetoothAction(this);
    }


    @Override
    protected void onStart() {
        super.onStart();


    }

    @Override
    protected void onDestroy() {
        // Called with no null check, so this relies on the pager having created page 0.
        mSoundTherapyFragment.stopPlay();

        if (mTemperatureRequestTimer != null) {
            mTemperatureRequestTimer.cancel();
            mTemperatureRequestTimer = null;
        }

        // Pairs with the RegistBluetoothAction call in onCreate, using the same context.
        BluetoothService.GetInstance().UnregistBluetoothAction(this);
        BluetoothService.GetInstance().Cancel();
        super.onDestroy();
        finish();

    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back moves one page left without animation; the activity closes only from the first
        // page.
        if (mViewPager.getCurrentItem() != 0) {
            mViewPager.setCurrentItem((mViewPager.getCurrentItem() - 1), false);
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showAlertDialogConfirm() {
        // The dialog cannot be cancelled, so only OK dismisses it; OK calls finishAffinity, which
        // finishes every activity in this task.
        new AlertDialog.Builder(this)
                .setTitle(Html.fromHtml("<b>Device Disconnected</b>"))
                .setMessage("The device is disconnected. Closing APP.")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishAffinity();
                            }
                        }).show();
    }

    private void loadSettingData() {
        // A value read back as -1 is replaced by its default, for the interval and for both wave
        // play times; isInCelsius takes whatever the preference returns.
        isInCelsius = PreferenceManager.getBoolean(getApplicationContext(), "IS_IN_CELSIUS");
        SENSOR_INTERVAL = PreferenceManager.getInt(getApplicationContext(), "SENSOR_INTERVAL");
        if (SENSOR_INTERVAL == -1) {
            SENSOR_INTERVAL = DEFAULT_SENSOR_INTERVAL;
        }

        SoundTherapyFragment.ALPHA_WAVE_PLAY_TIME = PreferenceManager.getInt(getApplicationContext(), "ALPHA_WAVE_PLAY_TIME");
        SoundTherapyFragment.THETA_WAVE_PLAY_TIME = PreferenceManager.getInt(getApplicationContext(), "THETA_WAVE_PLAY_TIME");

        if (SoundTherapyFragment.ALPHA_WAVE_PLAY_TIME == -1) {
            SoundTherapyFragment.ALPHA_WAVE_PLAY_TIME = SoundTherapyFragment.ALPHA_WAVE_PLAY_TIME_DEFAULT;
        }
        if (SoundTherapyFragment.THETA_WAVE_PLAY_TIME == -1) {
            SoundTherapyFragment.THETA_WAVE_PLAY_TIME = SoundTherapyFragment.THETA_WAVE_PLAY_TIME_DEFAULT;
        }
    }


    private void initPresets() {
        // Each of the six keys below follows one rule. If no stored value is found, a built-in
        // Preset is saved as JSON under that key; otherwise the saved JSON is parsed back. Saved
        // edits therefore override the built-in values across restarts.
        gson = new GsonBuilder().create();

        if (PreferenceManager.getString(this, "NORMAL") == "") {
            // Nine levels in band order, from frequency_63 to frequency_16k; NORMAL and CURRENT
            // start with 10 in every band.
            mPresetNormal = new Preset("NORMAL", 10, 10, 10, 10, 10, 10, 10, 10, 10);
            PreferenceManager.setString(this, "NORMAL", gson.toJson(mPresetNormal, Preset.class));
        } else {
            mPresetNormal = gson.fromJson(PreferenceManager.getString(this, "NORMAL"), Preset.class);
        }

        if (PreferenceManager.getString(this, "DANCE") == "") {
            mPresetDance = new Preset("DANCE", 10, 10, 10, 10, 12, 12, 13, 8, 6);
            PreferenceManager.setString(this, "DANCE", gson.toJson(mPresetDance, Preset.class));
        } else {
            mPresetDance = gson.fromJson(PreferenceManager.getString(this, "DANCE"), Preset.class);
        }

        if (PreferenceManager.getString(this, "ROCK") == "") {
            mPresetRock = new Preset("ROCK", 10, 10, 11, 13, 0, 8, 9, 13, 13);
            PreferenceManager.setString(this, "ROCK", gson.toJson(mPresetRock, Preset.class));
        } else {
            mPresetRock = gson.fromJson(PreferenceManager.getString(this, "ROCK"), Preset.class);
        }

        if (PreferenceManager.getString(this, "JAZZ") == "") {
            mPresetJazz = new Preset("JAZZ", 10, 10, 12, 16, 4, 8, 9, 12, 9);
            PreferenceManager.setString(this, "JAZZ", gson.toJson(mPresetJazz, Preset.class));
        } else {
            mPresetJazz = gson.fromJson(PreferenceManager.getString(this, "JAZZ"), Preset.class);
        }

        if (PreferenceManager.getString(this, "CLASSIC") == "") {
            mPresetClassic = new Preset("CLASSIC", 10, 10, 9, 4, 10, 11, 11, 10, 16);
            PreferenceManager.setString(this, "CLASSIC", gson.toJson(mPresetClassic, Preset.class));
        } else {
            mPresetClassic = gson.fromJson(PreferenceManager.getString(this, "CLASSIC"), Preset.class);
        }

        if (PreferenceManager.getString(this, "CURRENT") == "") {
            mPresetCurrent = new Preset("CURRENT", 10, 10, 10, 10, 10, 10, 10, 10, 10);
            PreferenceManager.setString(this, "CURRENT", gson.toJson(mPresetCurrent, Preset.class));
        } else {
            mPresetCurrent = gson.fromJson(PreferenceManager.getString(this, "CURRENT"), Preset.class);
        }
    }

    /**
     * The top margin always gets 6 added, so setMargins(v, 0, 10, 0, 0) gives a top margin of 16.
     * Views whose layout params carry no margins are left untouched.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t + 6, r, b);
            v.requestLayout();
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Creates each fragment once and stores it in the activity field, so onDestroy,
         * getAudioVolume and the handler reach the instance the pager shows. Any position other
         * than 0 or 1 logs an error and returns null.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                if (mSoundTherapyFragment == null) {
                    mSoundTherapyFragment = new SoundTherapyFragment();
                }
                return mSoundTherapyFragment;

            } else if (position == 1) {
                if (mSettingFragment == null) {
                    mSettingFragment = new SettingFragment();
                }
                return mSettingFragment;

            } else {
                Log.e(TAG, "Fragment position Not found");
                return null;
            }
        }

        @Override
        public int getCount() {
            // Must stay in step with the branches in getItem and the two tab titles set in
            // onCreate.
            return 2;
        }

        /**
         * A recreated activity gets back the fragments that the pager saved, without getItem, so
         * the activity fields are set from whichever fragment the pager shows.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            if (position == 0) {
                mSoundTherapyFragment = (SoundTherapyFragment) fragment;
            } else {
                mSettingFragment = (SettingFragment) fragment;
            }
            return fragment;
        }
    }

    /**
     * Reads the music stream volume through the sound therapy fragment's AudioManager, not
     * mAudioManager, so that fragment must already exist.
     */
    public int getAudioVolume() {


        return mSoundTherapyFragment.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Hex 스트링을 Integer 로 변경 (예 FF -> 255)
     */
    public int convertHexToInt(String strHex) {
        // Input above 7FFFFFFF, such as 80000000, does not fit in an int and throws
        // NumberFormatException.
        return Integer.parseInt(strHex, 16);
    }

    /**
     * Reinterprets the 64 bits as an IEEE 754 double rather than converting the number:
     * 3FF0000000000000 gives 1.0.
     */
    public double convertHexToDouble(String strHex) {
        return Double.longBitsToDouble(parseUnsignedHex(strHex));
    }

    public static long parseUnsignedHex(String text) {
        // Long.parseLong throws on 16-digit values of 8000000000000000 and above, because they
        // overflow a signed long. So the first digit is parsed alone, shifted into the top four
        // bits and OR-ed with the remaining fifteen; 8000000000000000 becomes Long.MIN_VALUE.
        if (text.length() == 16) {
            return (parseUnsignedHex(text.substring(0, 1)) << 60)
                    | parseUnsignedHex(text.substring(1));
        }
        // Shorter strings always fit; longer ones parse only if their value still fits in a signed
        // long.
        return Long.parseLong(text, 16);
    }

    /**
     * Expects an even number of hex digits, two per byte, high digit first: 1A2B gives {0x1A,
     * 0x2B}. An odd length makes charAt throw on the last pair.
     */
    public static byte[] HexStr2byte(String str) {
        int len = str.length();
        byte[] data = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4)
                    + Character.digit(str.charAt(i + 1), 16));
        }

        return data;
    }

    private double calculateBodyTemperature(double ambientTemperature, double infraredTemperature) {
        double slope;
        // With ambient 25, minIrt is 32.25 and maxIrt is 34.85, a band 2.6 wide.
        double minIrt = 29.25 + (0.12 * ambientTemperature);
        double maxIrt = 31.85 + (0.12 * ambientTemperature);

        if (minIrt <= infraredTemperature && infraredTemperature <= maxIrt) {
            // Inside the band the result rises linearly from 36.3 at minIrt to 36.8 at maxIrt.
            // With ambient 25, infrared 33.55 gives 0.5 / 2.6 × 1.3 + 36.3 ≈ 36.55.
            slope = 0.5 / (maxIrt - minIrt);
        } else {
            if (infraredTemperature > maxIrt) {
                // Above the band the line starts at 36.8, the same value as the band's top, so the
                // result has no jump there.
                return (0.829320618 + (0.002364434 * ambientTemperature)) * (infraredTemperature - maxIrt) + 36.8;
            }
            // Below the band the slope grows with ambient; at ambient 25 it is about 1.0898, so
            // infrared 31.25 gives 36.3 − 1.0898 ≈ 35.21.
            slope = 0.551658273 + (0.021525068 * ambientTemperature);
        }
        return slope * (infraredTemperature - minIrt) + 36.3;
    }

    public static double toDouble(byte[] bytes) {
        // ByteBuffer reads big-endian by default and uses only the first eight bytes; fewer than
        // eight throws BufferUnderflowException.
        return ByteBuffer.wrap(bytes).getDouble();
    }


    public void initialRequest() {

    }


    Handler mmHandler = new Handler();

    /**
     * Created without a Looper, so it binds to the thread constructing the activity, the main
     * thread, and handleMessage runs there.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Log.e(TAG, "received msg:" + msg);
            super.handleMessage(msg);

            // stop playback and ask to close the app
            if (msg.what == BluetoothService.DID_DISCONNECTED_DEVICE || msg.what == BluetoothService.DISCONNECTED_CONNECT_FAIL) {
                mSoundTherapyFragment.stopPlay();
                showAlertDialogConfirm();
            }
        }
    };
}
