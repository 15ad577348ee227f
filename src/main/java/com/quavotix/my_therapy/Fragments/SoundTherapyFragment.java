/*
 * Plays three kinds of sound and drives the panel views around them: stereo binaural tones
 * synthesized into an AudioTrack for the concentration and rest modes, looping raw-resource tracks
 * through a MediaPlayer for five study rows, and microphone capture into a private PCM file.
 * onCreateView wires the views, builds the track and media session and asks for audio focus. After
 * that, onClick routes every tap: mode buttons set mState and open the sliding panel, and play
 * buttons call startplayer, stopPlay or pausePlay. Playback state is shared through mState,
 * mNowPlaying, mIsPlaying and mLeftTimeSec, which carries the remaining seconds from one binaural
 * run to the next. A binaural run happens on a worker thread that writes one second of samples per
 * loop and posts countdown updates to the UI thread, and stopPlay interrupts that thread.
 */
package com.quavotix.my_therapy.Fragments;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quavotix.my_therapy.MainActivity;
import com.quavotix.my_therapy.PreferenceManager;
import com.quavotix.my_therapy.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SoundTherapyFragment extends Fragment implements View.OnClickListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Used as the log tag and as the media session tag.
     */
    private static final String TAG = "SoundTheraphyFragment";
    /**
     * 44100 frames times 2 channels gives 88200 shorts, one second of interleaved 16-bit stereo at
     * 44.1 kHz.
     */
    private static final int BINAURAL_BEATS_BUFFER_SIZE = 88200;
    public AudioManager mAudioManager;
    /**
     * Changed only through setIsPlaying. startPlay does nothing while it is true, and stopPlay and
     * pausePlay do nothing while it is false.
     */
    public boolean mIsPlaying = false;
    /**
     * Concentration play time in seconds, loaded in onCreate and used as the alpha progress bar
     * maximum.
     */
    public static int ALPHA_WAVE_PLAY_TIME;
    /**
     * 60 * 3 = 180 seconds, three minutes.
     */
    public static int ALPHA_WAVE_PLAY_TIME_DEFAULT = 60 * 3;
    public static int THETA_WAVE_PLAY_TIME;
    /**
     * 10 * 60 * 3 = 1800 seconds, thirty minutes.
     */
    public static int THETA_WAVE_PLAY_TIME_DEFAULT = 10 * 60 * 3;
    public TextView mBatteryLevelL;
    public TextView mBatteryLevelR;
    public TextView mEarBudLeft;
    public TextView mEarBudRight;
    /**
     * Created lazily by onRecord and released and set to null by the recording task once
     * isRecording turns false.
     */
    public AudioRecord mAudioRecord;
    /**
     * Used only as a Runnable handed to a new Thread by onRecord; this Thread object itself is
     * never started.
     */
    public Thread mRecordThread;
    /**
     * Toggled by onRecord on the UI thread and polled by the recording loop, which ends after its
     * current read and write.
     */
    public boolean isRecording;
    public TextView mThermometer;
    TextView mRestModeBtn;
    TextView mStudyModeBtn;
    TextView mConcentrationModeBtn;
    TextView mSlidingLayoutBarTitle;
    TextView mLeftTimeTextViewAlpha;
    TextView mLeftTimeTextViewTheta;
    TextView mSoundTherapyPlayingTime;
    ImageButton mPlayButtonAlpha, mPlayButtonTheta;
    ImageButton mPlayButtonWrite, mPlayButtonRead, mPlayButtonMath, mPlayButtonLogic, mPlayButtonScience;
    ImageView mSlidingLayoutBarImage;
    LinearLayout mSlidingLayoutConcentration;
    LinearLayout mSlidingLayoutRest;
    LinearLayout mSlidingLayoutStudy;
    LinearLayout mSlidingLayoutCloseButton;
    LinearLayout mLayoutWrite;
    LinearLayout mLayoutRead;
    LinearLayout mLayoutMath;
    LinearLayout mLayoutLogic;
    LinearLayout mLayoutScience;
    LinearLayout mPanelLayout;
    /**
     * The per-second display timer, which showRemainTime replaces and onDestroyView cancels.
     */
    Timer mTimer;
    /**
     * Shared instance handed out by getInstance.
     */
    private static SoundTherapyFragment mInstance;
    /**
     * Result of the last focus request. Its default of 0 equals AUDIOFOCUS_REQUEST_FAILED, so if
     * onCreateView skipped the request, the first click makes it.
     */
    private int mAudioFocusResult;
    /**
     * Id of the last mode button tapped. It picks the tone pair, the progress bar that is updated,
     * and whether playback goes through the AudioTrack.
     */
    private int mState;
    /**
     * Streaming track built by initPlayer. stopPlay and pausePlay only pause it, and onDestroyView
     * releases it.
     */
    private AudioTrack mAudioTrack;
    /**
     * Player for the current study track, or null when none is loaded.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Millisecond position saved by pausePlay and used as the seek target of the next startPlay.
     * It is reset to 0 after that seek, when another row is chosen, or on stop.
     */
    private int mMediaPlayerLength;
    private MediaSession mMediaSession;
    /**
     * Worker of the current binaural run, kept so that stopPlay can interrupt it.
     */
    private Thread mPlayingThread;
    /**
     * Seconds left in a binaural run. It is set from preferences on a mode change, counted down by
     * playStereoSound, and read as the play time by the next startPlay.
     */
    private int mLeftTimeSec;
    private int mLeftTimeSecAlpha;
    private int mLeftTimeSecTheta;
    /**
     * One second of interleaved stereo samples, rebuilt by makeBinauralBeats.
     */
    private short[] mBuffer;
    /**
     * Returns the same fragment on every call, creating it on the first call.
     */
    public static SoundTherapyFragment getInstance() {
        if (mInstance == null) {
            mInstance = new SoundTherapyFragment();
        }
        return mInstance;
    }

    /**
     * Set by soundInit: true for the two modes, false for study rows. startPlay reads it to choose
     * between AudioTrack and MediaPlayer.
     */
    private boolean mIsUsingAudioTrack = false;
    /**
     * Volume as a percentage, divided by 100 into a gain, so 100 gives 1.0f on each channel.
     */
    private int mVolume = 100;
    /**
     * Maps each study row layout id to its play button id. Its keys also let onClick recognize
     * study rows, and stopPlay and pausePlay walk both keys and values.
     */
    private Map<Integer, Integer> mButtonsMap = new HashMap<>();
    /**
     * Holds NONE, a NowPlaying constant set by soundInit, a mode button id assigned by onClick
     * after a start, or a study row id. onClick compares it with mState or the tapped id to decide
     * whether a tap changes what plays.
     */
    private int mNowPlaying = NowPlaying.NONE;
    /**
     * Id of the last clicked view. startPlay maps it through mButtonsMap to pick the study track.
     */
    private int mId;

    public SlidingUpPanelLayout mSlidingLayoutSoundTherapy;
    public TextView mSTTemperatureText;
    View mRootView;
    MainActivity mMainActivity;
    private ProgressBar mBinauralBeatProgressBarAlpha;
    private ProgressBar mBinauralBeatProgressBarTheta;
    private TextView mAudioRecordPlay;
    private TextView mAudioRecordStop;

    /**
     * Capture settings: microphone, 96 kHz, mono, 16-bit PCM.
     */
    private int mAudioSource = MediaRecorder.AudioSource.MIC;
    private int mSampleRate = 96000;
    private int mChannelCount = AudioFormat.CHANNEL_IN_MONO;
    private int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * 96000 * 8 / 1000 = 768, used as a byte count for each read and write of the recording.
     * With 16-bit mono that is 384 samples, or 4 ms at 96 kHz.
     */
    private int mBufferSize = mSampleRate * 8 / 1000;

    /**
     * The code treats -1 as "no value stored". In that case the default is used and written back,
     * so later reads, including those in setElapsedTime and onClick, find it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ALPHA_WAVE_PLAY_TIME = PreferenceManager.getInt(getActivity(), "ALPHA_WAVE_PLAY_TIME");
        THETA_WAVE_PLAY_TIME = PreferenceManager.getInt(getActivity(), "THETA_WAVE_PLAY_TIME");

        if (ALPHA_WAVE_PLAY_TIME == -1) {
            ALPHA_WAVE_PLAY_TIME = ALPHA_WAVE_PLAY_TIME_DEFAULT;
            PreferenceManager.setInt(getContext(), "ALPHA_WAVE_PLAY_TIME", ALPHA_WAVE_PLAY_TIME_DEFAULT);
        }

        if (THETA_WAVE_PLAY_TIME == -1) {
            THETA_WAVE_PLAY_TIME = THETA_WAVE_PLAY_TIME_DEFAULT;
            PreferenceManager.setInt(getContext(), "THETA_WAVE_PLAY_TIME", THETA_WAVE_PLAY_TIME_DEFAULT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment's container adds the returned view itself.
        mRootView = inflater.inflate(R.layout.fragment_sound_therapy, container, false);
        // Kept for its tabLayout, mViewPager and runOnUiThread, which the panel and playback code
        // use later.
        mMainActivity = (MainActivity) getActivity();

        // 오디오 녹화
        mAudioRecordPlay = mRootView.findViewById(R.id.audio_record_play);
        mAudioRecordStop = mRootView.findViewById(R.id.audio_record_stop);
        mAudioRecordPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRecord(v);
            }
        });

        // The recording task: it opens a new file, copies recorder bytes into it while isRecording
        // holds, then shuts everything down.
        mRecordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // mBufferSize 만큼 배열 생성
                byte data[] = new byte[mBufferSize];
                // Naming the file after the current millisecond time gives each recording its own
                // file in app-private storage.
                String fileName = System.currentTimeMillis()+".pcm";
                FileOutputStream os = null;
                try {
                    // 내부 writing stream 생성
                    os = getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // Each pass reads up to mBufferSize bytes from the recorder and writes mBufferSize
                // bytes to the file.
                while (isRecording){
                    mAudioRecord.read(data, 0, mBufferSize);
                    try {
                        os.write(data, 0, mBufferSize);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The task stops, releases and clears the recorder itself, so the next onRecord
                // builds a fresh one.
                mAudioRecord.stop();
                mAudioRecord.release();
                mAudioRecord = null;
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        mSTTemperatureText = mRootView.findViewById(R.id.st_temperature_text);

        mConcentrationModeBtn = mRootView.findViewById(R.id.concentration_mode_button);
        mConcentrationModeBtn.setOnClickListener(this);
        mStudyModeBtn = mRootView.findViewById(R.id.study_mode_button);
        mStudyModeBtn.setOnClickListener(this);
        mRestModeBtn = mRootView.findViewById(R.id.rest_mode_button);
        mRestModeBtn.setOnClickListener(this);

        mEarBudRight = mRootView.findViewById(R.id.earbuds_right_st);
        mEarBudLeft = mRootView.findViewById(R.id.earbuds_left_st);
        mBatteryLevelL = mRootView.findViewById(R.id.battery_l_soundtherapy);
        mBatteryLevelR = mRootView.findViewById(R.id.battery_r_soundtherapy);
        mThermometer = mRootView.findViewById(R.id.thermometer_in_soundtherapy);

        mSlidingLayoutSoundTherapy = mRootView.findViewById(R.id.sliding_layout_sound_therapy);
        // The panel starts collapsed and opens only when a mode button is tapped.
        mSlidingLayoutSoundTherapy.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        // Tapping the faded area behind an open panel collapses it and raises the tab layout, the
        // same as the close button does.
        mSlidingLayoutSoundTherapy.setFadeOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                mSlidingLayoutSoundTherapy.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                mMainActivity.tabLayout.bringToFront();
            }
        });

        // The panel body serves as the drag handle. Its empty click listener makes it clickable,
        // so a tap on it does nothing.
        mPanelLayout = mRootView.findViewById(R.id.slidingLayoutSoundTheraphy);
        mSlidingLayoutSoundTherapy.setDragView(mPanelLayout);
        mPanelLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });

        mSlidingLayoutBarTitle = mRootView.findViewById(R.id.sliding_layout_bar_title);
        mSlidingLayoutBarImage = mRootView.findViewById(R.id.sliding_layout_bar_image);
        mSlidingLayoutCloseButton = mRootView.findViewById(R.id.sliding_layout_close_button);
        mSlidingLayoutCloseButton.setOnClickListener(this);

        mBinauralBeatProgressBarAlpha = mRootView.findViewById(R.id.binaural_beat_progress_bar_alpha);
        // The maximum is in seconds, matching the unit the countdown uses.
        mBinauralBeatProgressBarAlpha.setMax(ALPHA_WAVE_PLAY_TIME);
        mPlayButtonAlpha = mRootView.findViewById(R.id.sound_therapy_play_button_alpha);
        mPlayButtonAlpha.setOnClickListener(this);

        mBinauralBeatProgressBarTheta = mRootView.findViewById(R.id.binaural_beat_progress_bar_theta);
        mBinauralBeatProgressBarTheta.setMax(THETA_WAVE_PLAY_TIME);
        mPlayButtonTheta = mRootView.findViewById(R.id.sound_therapy_play_button_theta);
        mPlayButtonTheta.setOnClickListener(this);

        mLeftTimeTextViewAlpha = mRootView.findViewById(R.id.left_time_view_alpha);
        mLeftTimeTextViewTheta = mRootView.findViewById(R.id.left_time_view_theta);

        mSlidingLayoutStudy = mRootView.findViewById(R.id.sliding_layout_study);
        mLayoutWrite = mRootView.findViewById(R.id.layout_write);
        mLayoutRead = mRootView.findViewById(R.id.layout_read);
        mLayoutMath = mRootView.findViewById(R.id.layout_math);
        mLayoutLogic = mRootView.findViewById(R.id.layout_logic);
        mLayoutScience = mRootView.findViewById(R.id.layout_science);
        mLayoutWrite.setOnClickListener(this);
        mLayoutRead.setOnClickListener(this);
        mLayoutMath.setOnClickListener(this);
        mLayoutLogic.setOnClickListener(this);
        mLayoutScience.setOnClickListener(this);
        mPlayButtonWrite = mRootView.findViewById(R.id.playbutton_write);
        mPlayButtonRead = mRootView.findViewById(R.id.playbutton_read);
        mPlayButtonMath = mRootView.findViewById(R.id.playbutton_math);
        mPlayButtonLogic = mRootView.findViewById(R.id.playbutton_logic);
        mPlayButtonScience = mRootView.findViewById(R.id.playbutton_science);

        mSoundTherapyPlayingTime = mRootView.findViewById(R.id.sound_therapy_play_time);

        // Nothing is playing when a view is first built, so later mode taps always count as a
        // change.
        mNowPlaying = NowPlaying.NONE;
        setupMediaSession();
        initPlayer();
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested up front only when no other music is active. Otherwise onClick
        // requests it on the first tap.
        if (!mAudioManager.isMusicActive()) {
            mAudioFocusResult = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        mSlidingLayoutConcentration = mRootView.findViewById(R.id.sliding_layout_concentration);
        mSlidingLayoutRest = mRootView.findViewById(R.id.sliding_layout_rest);

        // Must run before any onClick, which reads mButtonsMap.
        initHashMap();

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // onCreateView builds a new track and media session and asks for focus each time, so this
        // view's are released with it, and its time display stops ticking.
        mAudioTrack.release();
        mMediaSession.release();
        mAudioManager.abandonAudioFocus(this);
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroyView();
    }
    // 오디오 레코딩
    public void onRecord(View view){
        if (isRecording){
            isRecording = false;
        }
        else{
            isRecording = true;
            if (mAudioRecord == null){
                // The recorder's own buffer is at least the device minimum; reads stay at mBufferSize.
                mAudioRecord = new AudioRecord(mAudioSource, mSampleRate, mChannelCount, mAudioFormat,
                        Math.max(mBufferSize, AudioRecord.getMinBufferSize(mSampleRate, mChannelCount, mAudioFormat)));
                mAudioRecord.startRecording();
            }
            // A Thread starts only once, so each recording runs mRecordThread's task on a new one.
            new Thread(mRecordThread).start();
        }

    }

    /**
     * Pairs each study row with its play button, so that a row id can be turned into the button
     * whose image shows play or pause.
     */
    private void initHashMap() {
        mButtonsMap.put(R.id.layout_write, R.id.playbutton_write);
        mButtonsMap.put(R.id.layout_read, R.id.playbutton_read);
        mButtonsMap.put(R.id.layout_math, R.id.playbutton_math);
        mButtonsMap.put(R.id.layout_logic, R.id.playbutton_logic);
        mButtonsMap.put(R.id.layout_science, R.id.playbutton_science);
    }

    /**
     * Single handler for every clickable view here, dispatched on the view id. Focus is
     * re-requested and the time display restarted before any branch runs.
     */
    @Override
    public void onClick(View v) {
        // 사전처리
        if (mAudioFocusResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mAudioFocusResult = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        // Each click starts a timer, in place of the last one, that refreshes the MediaPlayer time
        // every second.
        showRemainTime();

        mId = v.getId();

        // Concentration: only the concentration section of the panel is shown. Playback is reset
        // only when something other than concentration is current.
        if (mId == R.id.concentration_mode_button) {
            mState = mId;
            mSlidingLayoutStudy.setVisibility(View.GONE);
            mSlidingLayoutRest.setVisibility(View.GONE);
            mSlidingLayoutConcentration.setVisibility(View.VISIBLE);
            mSlidingLayoutBarTitle.setText("Concentration");
            mSlidingLayoutBarImage.setBackground(getResources().getDrawable(R.drawable.popup_concentration));

            Log.d(TAG, "onClick: 221129 mState =  "+mState);
            Log.d(TAG, "onClick: 221129 mNowPlaying =  "+mNowPlaying);
            // If concentration is already playing, mNowPlaying equals this button id, so the
            // countdown keeps running and only the panel opens.
            if (mNowPlaying != mState) {
                stopPlay();
                mNowPlaying = NowPlaying.NONE;
                mConcentrationModeBtn.setSelected(false);
                mRestModeBtn.setSelected(false);
                mStudyModeBtn.setSelected(false);
                mPlayButtonTheta.setBackground(getResources().getDrawable(R.drawable.popup_button_paly));
                // The countdown restarts from the stored time. For example, 180 gives
                // setElapsedTime(180), which shows "03:00 / 03:00" with the progress bar at 0.
                mLeftTimeSec = PreferenceManager.getInt(getContext(), "ALPHA_WAVE_PLAY_TIME");
                mBinauralBeatProgressBarAlpha.setMax(mLeftTimeSec);
                setElapsedTime(mLeftTimeSec);
            }
            // Expansion is posted to the panel's queue, so it runs after this handler returns. The
            // view pager is raised so the open panel is drawn above the tabs.
            mSlidingLayoutSoundTherapy.post(new Runnable() {
                @Override
                public void run() {
                    mSlidingLayoutSoundTherapy.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    mMainActivity.mViewPager.bringToFront();
                }
            });

        } else if (mId == R.id.rest_mode_button) {
            mState = mId;
            mSlidingLayoutStudy.setVisibility(View.GONE);
            mSlidingLayoutRest.setVisibility(View.VISIBLE);
            mSlidingLayoutConcentration.setVisibility(View.GONE);
            mSlidingLayoutBarTitle.setText("Relaxation");
            mSlidingLayoutBarImage.setBackground(getResources().getDrawable(R.drawable.popup_relaxation));

            Log.d(TAG, "onClick: 221129 mNowPlaying =  "+mNowPlaying);
            Log.d(TAG, "onClick: 221129 mState =  "+mState);
            if (mNowPlaying != mState) {
                stopPlay();
                mNowPlaying = NowPlaying.NONE;
                // Already on the UI thread here, so runOnUiThread runs this at once.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPlayButtonAlpha.setBackground(getResources().getDrawable(R.drawable.popup_button_paly));
                    }
                });
                mLeftTimeSec = PreferenceManager.getInt(getContext(), "THETA_WAVE_PLAY_TIME");
                mBinauralBeatProgressBarTheta.setMax(mLeftTimeSec);
                setElapsedTime(mLeftTimeSec);
            }
            mSlidingLayoutSoundTherapy.post(new Runnable() {
                @Override
                public void run() {
                    mSlidingLayoutSoundTherapy.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    mMainActivity.mViewPager.bringToFront();
                }
            });

        } else if (mId == R.id.study_mode_button) {
            mState = mId;
            mSlidingLayoutBarTitle.setText("Study Mode");
            mSlidingLayoutBarImage.setBackground(getResources().getDrawable(R.drawable.popup_studymode));
            mSlidingLayoutConcentration.setVisibility(View.GONE);
            mSlidingLayoutRest.setVisibility(View.GONE);
            mSlidingLayoutStudy.setVisibility(View.VISIBLE);
            if (!mButtonsMap.containsKey(mNowPlaying)) {
                stopPlay();
            }
            mSlidingLayoutSoundTherapy.post(new Runnable() {
                @Override
                public void run() {
                    mSlidingLayoutSoundTherapy.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    mMainActivity.mViewPager.bringToFront();
                }
            });
        } else if (mId == R.id.sliding_layout_close_button) {
            mSlidingLayoutSoundTherapy.post(new Runnable() {
                @Override
                public void run() {
                    mSlidingLayoutSoundTherapy.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    mMainActivity.tabLayout.bringToFront();
                }
            });
        } else if (mId == R.id.sound_therapy_play_button_alpha) {
            mPlayButtonTheta.setBackground(getResources().getDrawable(R.drawable.popup_button_paly));
            if (mIsPlaying) {
                mPlayButtonAlpha.setBackground(getResources().getDrawable(R.drawable.popup_button_paly));
                stopPlay();
                mNowPlaying = NowPlaying.NONE;
            } else {
                mPlayButtonAlpha.setBackground(getResources().getDrawable(R.drawable.popup_button_pause));
                startplayer();
                mConcentrationModeBtn.setSelected(true);
                mRestModeBtn.setSelected(false);
                mStudyModeBtn.setSelected(false);
                mNowPlaying = mState;
            }

        } else if (mId == R.id.sound_therapy_play_button_theta) {
            mPlayButtonAlpha.setBackground(getResources().getDrawable(R.drawable.popup_button_paly));
            if (mIsPlaying) {
                mPlayButtonTheta.setBackground(getResources().getDrawable(R.drawable.popup_button_paly));
                stopPlay();
                mNowPlaying = NowPlaying.NONE;
            } else {
                mPlayButtonTheta.setBackground(getResources().getDrawable(R.drawable.popup_button_pause));
                startplayer();
                mConcentrationModeBtn.setSelected(false);
                mRestModeBtn.setSelected(true);
                mStudyModeBtn.setSelected(false);
                mNowPlaying = mState;
            }
        } else if (mButtonsMap.containsKey(mId)) {
            if (mIsPlaying) {
                if (mNowPlaying != mId) {
                    // Clearing the saved position makes the new row start at its beginning, not
                    // where the old row stopped.
                    mMediaPlayerLength = 0;
                    stopPlay();
                    mRootView.findViewById(mButtonsMap.get(mNowPlaying)).setBackground(getResources().getDrawable(R.drawable.playlist_play_button));
                    mRootView.findViewById(mNowPlaying).setSelected(false);
                    // 현재 재생하는 id에 변경
                    mRootView.findViewById(mButtonsMap.get(mId)).setBackground(getResources().getDrawable(R.drawable.playlist_pause_button));
                    mRootView.findViewById(mId).setSelected(true);
                    startplayer();
                    mConcentrationModeBtn.setSelected(false);
                    mRestModeBtn.setSelected(false);
                    mStudyModeBtn.setSelected(true);
                    mNowPlaying = mId;
                } else {
                    mRootView.findViewById(mButtonsMap.get(mId)).setBackground(getResources().getDrawable(R.drawable.playlist_play_button));
                    mRootView.findViewById(mId).setSelected(false);
                    pausePlay();
                }
            } else {
                // Example: tap write, tap write again to pause at 42,000 ms, then tap write once
                // more, and playback resumes at 42,000. Tapping read instead would start read at
                // 0.
                if (mNowPlaying != mId) {
                    mMediaPlayerLength = 0;
                }
                mRootView.findViewById(mButtonsMap.get(mId)).setBackground(getResources().getDrawable(R.drawable.playlist_pause_button));
                mRootView.findViewById(mId).setSelected(true);
                startplayer();
                mConcentrationModeBtn.setSelected(false);
                mRestModeBtn.setSelected(false);
                mStudyModeBtn.setSelected(true);
                mNowPlaying = mId;
            }
        }
    }

    /**
     * Created inactive. Apart from this, only onDestroyView touches it, to release it.
     */
    private void setupMediaSession() {
        mMediaSession = new MediaSession(getContext(), TAG);
        mMediaSession.setActive(false);
    }

    /**
     * Builds a stream-mode track at 44.1 kHz, stereo, 16-bit with the platform minimum buffer, so
     * playStereoSound feeds it with blocking writes. At mVolume 100, both channels get a gain of
     * 1.0f.
     */
    private void initPlayer() {
        int sampleRate = 44100;

        int channels = AudioFormat.CHANNEL_OUT_STEREO;
        int encodings = AudioFormat.ENCODING_PCM_16BIT;
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channels, encodings);

        mAudioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                sampleRate,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize,
                AudioTrack.MODE_STREAM
        );
        mAudioTrack.setStereoVolume((float) mVolume / 100, (float) mVolume / 100);
    }

    /**
     * The order matters: soundInit sets mIsUsingAudioTrack, which startPlay then reads.
     */
    private void startplayer() {
        soundInit();
        startPlay();
    }

    /**
     * Either mode button selects the AudioTrack path. Any other mState, the study mode, selects
     * the MediaPlayer path.
     */
    private void soundInit() {
        if (mState == R.id.concentration_mode_button || mState == R.id.rest_mode_button) {
            mIsUsingAudioTrack = true;
            makeBinauralBeats();
            // onClick overwrites this value with mState once startplayer returns.
            mNowPlaying = mState == R.id.concentration_mode_button ? NowPlaying.CONCENTRATION : NowPlaying.RELAX;
        } else {
            mIsUsingAudioTrack = false;
        }
    }

    /**
     * Left and right sines differ by 10 Hz (380 and 370) for concentration and by 6 Hz (256 and
     * 250) for rest. Any other mState uses the concentration pair.
     */
    private void makeBinauralBeats() {
        int sampleRateInHz = 44100;

        double frequencyOfPlayer1;
        double frequencyOfPlayer2;
        if (mState == R.id.concentration_mode_button) {
            frequencyOfPlayer1 = 380;
            frequencyOfPlayer2 = 370;
        } else if (mState == R.id.rest_mode_button) {
            frequencyOfPlayer1 = 256;
            frequencyOfPlayer2 = 250;
        } else {
            frequencyOfPlayer1 = 380;
            frequencyOfPlayer2 = 370;
        }
        mBuffer = new short[BINAURAL_BEATS_BUFFER_SIZE];
        double phase = 0;
        double Two_Pi = 2 * Math.PI;

        // Fills one second: frame i, from 0 to 44099, puts left at index 2i and right at 2i+1,
        // which uses all 88200 slots.
        for (int i = 0; i < sampleRateInHz; i++) {
            // phase / (44100 / f) equals 2πi·f/44100, the sine at time i/44100 s. Both frequencies
            // are whole numbers, so one second holds whole cycles, and repeating the buffer has no
            // jump. At f = 380, the buffer spans exactly 380 cycles.
            phase = Two_Pi * i;
            double sinPlayer1 = Math.sin(phase / (sampleRateInHz / frequencyOfPlayer1));
            double sinPlayer2 = Math.sin(phase / (sampleRateInHz / frequencyOfPlayer2));
            // 32767 is the largest short, so the tones are written at full scale.
            double amplitude = 32767.0;
            mBuffer[i * 2] = (short) (sinPlayer1 * amplitude); // Left Channel
            mBuffer[i * 2 + 1] = (short) (sinPlayer2 * amplitude); // Right Channel
        }
    }

    /**
     * Has no effect while already playing. The binaural path plays on a new worker thread, and the
     * study path starts a looping MediaPlayer.
     */
    private void startPlay() {
        if (!mIsPlaying) {
            setIsPlaying(true);
            if (mIsUsingAudioTrack) {
                // The remaining seconds are captured here as the run length, so a run stopped at
                // 120 of 180 resumes with 120.
                final int playTime = mLeftTimeSec;
                setElapsedTime(playTime);
                mPlayingThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        makeBinauralBeats();
                        playStereoSound(playTime);
                        // A run that played out ends the session on the UI thread, as stopPlay
                        // changes views. A run that stopPlay interrupted leaves any new one alone.
                        if (!Thread.currentThread().isInterrupted()) {
                            mMainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopPlay();
                                }
                            });
                        }
                    }
                });
                mPlayingThread.start();
            } else {
                // A paused player is released before a new one takes its place.
                if (mMediaPlayer != null) {
                    mMediaPlayer.release();
                }
                // The track is chosen by the play button that mButtonsMap pairs with the clicked
                // row.
                if (mButtonsMap.get(mId) == R.id.playbutton_write) {
                    mMediaPlayer = MediaPlayer.create(getContext(), R.raw.classic_1_opera00);
                } else if (mButtonsMap.get(mId) == R.id.playbutton_read) {
                    mMediaPlayer = MediaPlayer.create(getContext(), R.raw.classic_2_mozart_piano_sonata_00);
                } else if (mButtonsMap.get(mId) == R.id.playbutton_math) {
                    mMediaPlayer = MediaPlayer.create(getContext(), R.raw.classic_3_fork);
                } else if (mButtonsMap.get(mId) == R.id.playbutton_logic) {
                    mMediaPlayer = MediaPlayer.create(getContext(), R.raw.classic_4_mozart_no_40);
                } else if (mButtonsMap.get(mId) == R.id.playbutton_science) {
                    mMediaPlayer = MediaPlayer.create(getContext(), R.raw.classic_5_instrumental);
                }
                // MediaPlayer.create returns null when it cannot create the player. Otherwise the
                // saved position is applied once and then cleared, and looping repeats the track
                // until it is stopped or paused.
                if (mMediaPlayer != null) {
                    mMediaPlayer.seekTo(mMediaPlayerLength);
                    mMediaPlayerLength = 0;
                    mMediaPlayer.start();
                    mMediaPlayer.setLooping(true);
                }
            }
        }
    }

    /**
     * Full stop: has no effect when not playing. It clears all three mode selections, resets every
     * play image, interrupts the worker, and releases the MediaPlayer, discarding its saved
     * position.
     */
    public void stopPlay() {
        if (mIsPlaying) {
            setIsPlaying(false);
            mConcentrationModeBtn.setSelected(false);
            mRestModeBtn.setSelected(false);
            mStudyModeBtn.setSelected(false);
            // The track is only paused here. playStereoSound flushes it before the next run.
            mAudioTrack.pause();
            for (int buttonId : mButtonsMap.values()) {
                mRootView.findViewById(buttonId).setBackground(getResources().getDrawable(R.drawable.playlist_play_button));
            }
            for (int layoutId : mButtonsMap.keySet()) {
                mRootView.findViewById(layoutId).setSelected(false);
            }

            mPlayButtonAlpha.setBackground(getResources().getDrawable(R.drawable.popup_button_paly));
            mPlayButtonTheta.setBackground(getResources().getDrawable(R.drawable.popup_button_paly));
            if (mPlayingThread != null && mPlayingThread.isAlive()) {
                mPlayingThread.interrupt();
            }
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
                mMediaPlayerLength = 0;
            }
        }
    }

    /**
     * Pause for study rows: unlike stopPlay, it keeps the MediaPlayer and mode selections, does
     * not interrupt the worker, and saves the position for startPlay.
     */
    private void pausePlay() {
        if (mIsPlaying) {
            setIsPlaying(false);
            mAudioTrack.pause();
            for (int buttonId : mButtonsMap.values()) {
                mRootView.findViewById(buttonId).setBackground(getResources().getDrawable(R.drawable.playlist_play_button));
            }
            for (int layoutId : mButtonsMap.keySet()) {
                mRootView.findViewById(layoutId).setSelected(false);
            }

            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
                // The position is in milliseconds, the unit seekTo takes in startPlay.
                mMediaPlayerLength = mMediaPlayer.getCurrentPosition();
            }
        }
    }

    /**
     * Runs on the worker thread. The flush drops samples a paused earlier run left queued, so the
     * new run does not start with stale audio.
     */
    private void playStereoSound(final int playTime) {
        mAudioTrack.setStereoVolume((float) mVolume / 100, (float) mVolume / 100);
        mAudioTrack.flush();
        mAudioTrack.play();

        // Each write pushes one second of audio and, in stream mode, blocks until the track
        // accepts it. The loop count is therefore the play time in seconds: 180 iterations play
        // three minutes. The loop ends early once stopPlay interrupts this thread.
        for (int i = 0; i < playTime && !Thread.currentThread().isInterrupted(); i++) {
            mAudioTrack.write(mBuffer, 0, BINAURAL_BEATS_BUFFER_SIZE);
            // The remaining count only moves while this run plays. After a stop, mLeftTimeSec keeps
            // the seconds that were left, and the next start uses that value as its play time.
            if (mIsPlaying && !Thread.currentThread().isInterrupted()) {
                mLeftTimeSec = playTime - (i + 1);
                // The on-screen countdown follows only the mode recorded as current.
                if (mNowPlaying == mState) {
                    setElapsedTime(mLeftTimeSec);
                }
            }
        }
        // When the run plays to zero, the panel collapses and nothing counts as current. For
        // example, 180 writes take mLeftTimeSec from 180 to 0. An interrupted run leaves a
        // positive value, and the panel stays open.
        if (mLeftTimeSec == 0) {
            mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSlidingLayoutSoundTherapy.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    mMainActivity.tabLayout.bringToFront();
                }
            });
            mNowPlaying = NowPlaying.NONE;
        }
    }

    /**
     * Plain int codes stored in mNowPlaying by soundInit and playStereoSound.
     */
    public interface NowPlaying {
        int NONE = 0;
        int CONCENTRATION = 1;
        int RELAX = 2;
    }

    private void setIsPlaying(boolean isPlaying) {
        this.mIsPlaying = isPlaying;
    }

    /**
     * Posts to the UI thread, as callers include the worker, and does nothing once the fragment
     * has no activity. The rest mode updates the theta views, and any other mState updates the
     * alpha views.
     */
    private void setElapsedTime(final int sec) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mState == R.id.rest_mode_button) {
                        // The text shows "left / total" and progress is total minus left. With a
                        // total of 1800 and 1500 left, that gives "25:00 / 30:00" and progress
                        // 300.
                        mLeftTimeTextViewTheta.setText(getLeftTimeString(sec) + " / " +
                                getLeftTimeString(PreferenceManager.getInt(getContext(), "THETA_WAVE_PLAY_TIME")));
                        mBinauralBeatProgressBarTheta.setProgress(PreferenceManager.getInt(getContext(), "THETA_WAVE_PLAY_TIME") - sec);
                    } else {
                        mLeftTimeTextViewAlpha.setText(getLeftTimeString(sec) + " / " +
                                getLeftTimeString(PreferenceManager.getInt(getContext(), "ALPHA_WAVE_PLAY_TIME")));
                        mBinauralBeatProgressBarAlpha.setProgress(PreferenceManager.getInt(getContext(), "ALPHA_WAVE_PLAY_TIME") - sec);
                    }
                }
            });
        }
    }

    /**
     * Formats seconds as mm:ss with minutes uncapped, so 3725 gives "62:05".
     */
    private String getLeftTimeString(int timeSec) {
        int min = timeSec / 60;
        int sec = timeSec % 60;

        return String.format(Locale.KOREA, "%02d:%02d", min, sec);
    }

    /**
     * Only the MediaPlayer reacts, and the AudioTrack is left as it is. Focus changes with no
     * matching case, such as a duckable transient loss, change nothing.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (mMediaPlayer == null)
            return;

        switch (focusChange) {
            // On regaining focus, a paused track resumes at full volume.
            case AudioManager.AUDIOFOCUS_GAIN:
                if (!mMediaPlayer.isPlaying()) {
                    mMediaPlayer.start();
                }
                mMediaPlayer.setVolume(1.0f, 1.0f);
                break;
            // A permanent loss stops and releases the player, so a later study start creates a new
            // one.
            case AudioManager.AUDIOFOCUS_LOSS:
                if (mMediaPlayer.isPlaying())
                    mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
                break;
            // A transient loss pauses the player, and the GAIN case resumes it.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mMediaPlayer.isPlaying())
                    mMediaPlayer.pause();
                break;
        }
    }

    // 재생 중인 곡의 재생 시간을 1초마다 갱신
    private void showRemainTime() {
        // Ticks every 1000 ms starting now. Each tick hops to the UI thread and cancels the timer
        // once the MediaPlayer is gone or not playing. The timer of an earlier click is cancelled.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Each tick hops to the UI thread before it reads the player.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                            mSoundTherapyPlayingTime.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Positions are in milliseconds and are divided into seconds,
                                    // so 65,400 ms is shown as "01:05".
                                    mSoundTherapyPlayingTime.setText(getLeftTimeString(mMediaPlayer.getCurrentPosition() / 1000) +
                                            " / " + getLeftTimeString(mMediaPlayer.getDuration() / 1000));
                                }
                            });
                        } else {
                            // Cancelling from inside a tick stops all later ticks, and purge drops
                            // the cancelled task from the timer's queue.
                            mTimer.cancel();
                            mTimer.purge();
                        }
                    }
                });
            }
        };
        mTimer.scheduleAtFixedRate(timerTask, 0, 1000);
    }
}
