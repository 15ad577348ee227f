/*
 * Runs the sound therapy fragment's binaural beats, study tracks and microphone recording inside a
 * launched MainActivity, and checks the sound, timing, UI state and files. Audio tracks go through
 * the PacedAudioTrack shadow. The tests treat each entry in its WRITTEN queue as one second of
 * interleaved stereo samples, and each SECONDS permit as leave to play one more second.
 * MediaPlayer, AudioManager and AudioRecord are Robolectric shadows: their create listener, focus
 * request and record source let the tests follow each player and feed the microphone.
 */
package com.quavotix.my_therapy;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavotix.my_therapy.AppHost.PacedAudioTrack;
import com.quavotix.my_therapy.Fragments.SoundTherapyFragment;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedAudioTrack.class)
public class SoundTherapyTest {
    private MainActivity main;
    private SoundTherapyFragment sound;

    @Before
    public void setUp() {
        // Nothing left from an earlier test carries over, so playback advances only as far as this
        // test releases permits.
        PacedAudioTrack.SECONDS.drainPermits();
        PacedAudioTrack.WRITTEN.clear();
        main = AppHost.launchWithHeadset();
        sound = main.mSoundTherapyFragment;
    }

    @After
    public void tearDown() {
        // Lets a stopped playing thread finish its last write and end.
        PacedAudioTrack.SECONDS.release(10000);
    }

    /**
     * Looks up a view in the sound therapy fragment's current view tree, with the type the caller
     * assigns it to.
     */
    private <T extends View> T view(int id) {
        return sound.getView().findViewById(id);
    }

    private void click(int id) {
        AppHost.click(sound.getView(), id);
    }

    /**
     * Samples alternate left and right, so stepping by two from the channel index stays within one
     * channel. Each rise from below zero to zero or above counts one cycle. Over one second of
     * samples, the count is the tone's frequency in Hz.
     */
    private static int upwardZeroCrossings(short[] stereo, int channel) {
        int count = 0;
        for (int i = 2 + channel; i < stereo.length; i += 2) {
            if (stereo[i - 2] < 0 && stereo[i] >= 0) {
                count++;
            }
        }
        return count;
    }

    private void playsBeats(int modeButton, int playButton, int textView, int progressBar, String title,
                            int leftHz, int rightHz, String total) throws Exception {
        click(modeButton);
        AppHost.showFrames(main);
        // Choosing a mode expands the sliding panel and titles it with the mode's name.
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, sound.mSlidingLayoutSoundTherapy.getPanelState());
        assertEquals(title, ((TextView) view(R.id.sliding_layout_bar_title)).getText().toString());

        click(playButton);
        // The first second is written before any permit is released. Five seconds is the longest
        // the test waits for the playing thread.
        short[] second = PacedAudioTrack.WRITTEN.poll(5, TimeUnit.SECONDS);
        assertNotNull(second);
        // Each channel may be off by one crossing. Left and right differ by the beat: 380 against
        // 370 Hz gives 10 Hz, and 256 against 250 Hz gives 6 Hz.
        assertEquals(leftHz, upwardZeroCrossings(second, 0), 1);
        assertEquals(rightHz, upwardZeroCrossings(second, 1), 1);
        TextView left = view(textView);
        // Until a second has passed, the countdown shows the full time on both sides of the slash.
        assertEquals(total + " / " + total, left.getText().toString());

        // One permit lets exactly one more second play, so the progress bar reaches 1 and the left
        // side of the text falls below the total.
        PacedAudioTrack.SECONDS.release();
        AppHost.waitFor(() -> !left.getText().toString().startsWith(total));
        assertTrue(left.getText().toString().endsWith(" / " + total));
        assertEquals(1, ((ProgressBar) view(progressBar)).getProgress());
        assertTrue(sound.mIsPlaying);

        // A second click on the same play button stops playback and clears the mode selection.
        click(playButton);
        assertFalse(sound.mIsPlaying);
        assertFalse(view(modeButton).isSelected());
    }

    @Test
    public void concentrationPlaysAlphaBeatsWithCountdown() throws Exception {
        playsBeats(R.id.concentration_mode_button, R.id.sound_therapy_play_button_alpha, R.id.left_time_view_alpha,
                R.id.binaural_beat_progress_bar_alpha, "Concentration", 380, 370, "03:00");
    }

    @Test
    public void relaxationPlaysThetaBeatsWithCountdown() throws Exception {
        playsBeats(R.id.rest_mode_button, R.id.sound_therapy_play_button_theta, R.id.left_time_view_theta,
                R.id.binaural_beat_progress_bar_theta, "Relaxation", 256, 250, "30:00");
    }

    @Test
    public void beatsRestartedAfterAStopPlayToTheirEndAloneAndEndOnTheUiThread() throws Exception {
        // Sets a three-second run, which ends well within the ten permits released below.
        PreferenceManager.setInt(main, "ALPHA_WAVE_PLAY_TIME", 3);
        click(R.id.concentration_mode_button);
        click(R.id.sound_therapy_play_button_alpha);
        assertNotNull(PacedAudioTrack.WRITTEN.poll(5, TimeUnit.SECONDS));
        // Stops playback, then starts again while the first run's thread is still waiting for a
        // permit.
        click(R.id.sound_therapy_play_button_alpha);
        click(R.id.sound_therapy_play_button_alpha);
        assertNotNull(PacedAudioTrack.WRITTEN.poll(5, TimeUnit.SECONDS));

        // The stopped run ends after the second it was writing; the new one plays its three.
        PacedAudioTrack.SECONDS.release(10);
        long end = System.currentTimeMillis() + 5000;
        // Polls until only 6 permits remain, giving up after 5 s. The 4 taken are one for the
        // second the stopped run was writing and three for the new run.
        while (PacedAudioTrack.SECONDS.availablePermits() > 10 - 1 - 3 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // This pause gives any thread that should have stopped writing a chance to take an extra
        // permit, which the exact count below would catch.
        Thread.sleep(100);
        assertEquals(10 - 1 - 3, PacedAudioTrack.SECONDS.availablePermits());
        // The run has ended on its thread, but mIsPlaying turns false only once the main looper
        // runs what that thread posted.
        assertTrue(sound.mIsPlaying);
        shadowOf(getMainLooper()).idle();
        assertFalse(sound.mIsPlaying);
        assertFalse(view(R.id.concentration_mode_button).isSelected());
        assertEquals("00:00 / 00:03", ((TextView) view(R.id.left_time_view_alpha)).getText().toString());
    }

    @Test
    public void studyRowsPlayPauseResumeAndSwitch() {
        AppHost.registerStudyTracks();
        List<MediaPlayer> players = new ArrayList<>();
        // Keeps every MediaPlayer the fragment creates, in creation order, so players.get(n) is
        // the n-th one made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        click(R.id.study_mode_button);
        click(R.id.layout_write);
        assertTrue(players.get(0).isPlaying());
        assertTrue(view(R.id.layout_write).isSelected());
        // Advances the main looper's clock by 5 s so the play-time text moves on. waitFor covers
        // an update that arrives from another thread.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        TextView time = view(R.id.sound_therapy_play_time);
        AppHost.waitFor(() -> time.getText().toString().startsWith("00:05"));
        assertEquals("00:05 / 01:00", time.getText().toString());

        // Clicking the playing row pauses its player. Clicking it again creates a new player that
        // resumes from the 5 s reached and releases the old one.
        click(R.id.layout_write);
        assertFalse(players.get(0).isPlaying());
        click(R.id.layout_write);
        assertTrue(players.get(1).isPlaying());
        assertTrue(players.get(1).getCurrentPosition() >= 5000);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        // java.util.Timer names its threads "Timer-" plus a number, so this counts the timers
        // alive now. Leaving study mode and entering it again must not leave an extra one running.
        int timers = timerThreads();
        click(R.id.study_mode_button);
        click(R.id.study_mode_button);
        AppHost.waitFor(() -> timerThreads() == timers);
        assertEquals(timers, timerThreads());

        // Another row starts a new player from near the beginning and moves the selection to
        // itself.
        click(R.id.layout_read);
        assertTrue(players.get(2).isPlaying());
        assertTrue(players.get(2).getCurrentPosition() < 1000);
        assertTrue(view(R.id.layout_read).isSelected());
        assertFalse(view(R.id.layout_write).isSelected());

        // Takes the listener from the last audio focus request, so the focus changes below reach
        // the player that is current.
        AudioManager.OnAudioFocusChangeListener focus = ((ShadowAudioManager) shadowOf(main.getSystemService(AudioManager.class)))
                .getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(players.get(2).isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(players.get(2).isPlaying());
        // A permanent loss releases the player rather than only pausing it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(2)).getState());
    }

    private static int timerThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                count++;
            }
        }
        return count;
    }

    /**
     * Records once with the record control and returns the .pcm file with the greatest name in the
     * app's files directory.
     */
    private File record() {
        int before = sound.getContext().getFilesDir().list().length;
        click(R.id.audio_record_play);
        assertTrue(sound.isRecording);
        File dir = sound.getContext().getFilesDir();
        // Waits until a new file exists and the first file listed has data, so the stop click is
        // not sent before anything is written.
        AppHost.waitFor(() -> dir.list().length > before && dir.listFiles()[0].length() > 0);
        click(R.id.audio_record_play);
        // isRecording is checked only after mAudioRecord has been cleared.
        AppHost.waitFor(() -> sound.mAudioRecord == null);
        assertFalse(sound.isRecording);
        File[] files = dir.listFiles((d, name) -> name.endsWith(".pcm"));
        // Arrays.sort orders files by path name, so the last one has the greatest name and is
        // taken as the file just written.
        Arrays.sort(files);
        return files[files.length - 1];
    }

    @Test
    public void recordControlRecordsMicrophoneToPrivateFileTwice() throws Exception {
        // The microphone source sleeps 4 ms on each read and fills each buffer with 7, so every
        // byte that is saved can be checked.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                android.os.SystemClock.sleep(4);
                Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 7);
                return sizeInBytes;
            }
        });
        File first = record();
        File second = record();
        // The two recordings must end up in different files.
        assertFalse(first.equals(second));
        for (File file : new File[]{first, second}) {
            byte[] pcm = Files.readAllBytes(file.toPath());
            assertTrue(pcm.length > 0);
            // Each file must hold a whole number of 768-byte blocks, and only the bytes the source
            // supplied.
            assertEquals(0, pcm.length % 768);
            for (byte b : pcm) {
                assertEquals(7, b);
            }
        }
    }
}
