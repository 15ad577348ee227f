package com.quavotix.my_therapy;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioTrack;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run: a Bluetooth headset connected through Robolectric's shadows, and the
 * launcher that opens the app.
 */
public class AppHost {

    /** A connected headset with the given name, seen through the headset profile proxy. */
    public static BluetoothDevice connectHeadset(String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(device);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        return device;
    }

    public static void grantBluetoothConnect() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
    }

    /** Starts ActivityIntro from the launcher's intent. */
    public static ActivityController<ActivityIntro> launchIntro() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(ActivityIntro.class, launch).setup();
    }

    /** Lets the intro's poll run and opens the activity that it starts. */
    public static MainActivity followToMain(ActivityIntro intro) {
        return followToMainController(intro).get();
    }

    public static ActivityController<MainActivity> followToMainController(ActivityIntro intro) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /** Launches the app with an EM-W100 headset connected and BLUETOOTH_CONNECT granted. */
    public static MainActivity launchWithHeadset() {
        connectHeadset("EM-W100");
        grantBluetoothConnect();
        return followToMain(launchIntro().get());
    }

    /** Clicks the view with the id under root, as a user's tap, and runs what it posts. */
    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    public static String latestDialogTitle() {
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        return title.getText().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the dialog shown last. */
    public static void answerLatestDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The display: draws a second of frames, which runs the views' animations. */
    public static void showFrames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    /** Runs the main looper until the condition holds, for up to five seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The five study tracks, each a minute long, as the media player's host sees them. */
    public static void registerStudyTracks() {
        int[] tracks = {R.raw.classic_1_opera00, R.raw.classic_2_mozart_piano_sonata_00, R.raw.classic_3_fork,
                R.raw.classic_4_mozart_no_40, R.raw.classic_5_instrumental};
        for (int track : tracks) {
            Uri uri = Uri.parse("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + track);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    /**
     * Audio output that, like a real stream track, takes a 16-bit buffer only when the hardware has
     * played the one before: each permit in SECONDS lets one buffer through. WRITTEN keeps the
     * first buffer that is not yet taken.
     */
    @Implements(AudioTrack.class)
    public static class PacedAudioTrack extends ShadowAudioTrack {
        public static final Semaphore SECONDS = new Semaphore(0);
        public static final BlockingQueue<short[]> WRITTEN = new LinkedBlockingQueue<>(1);

        @Implementation
        protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
            WRITTEN.offer(audioData);
            SECONDS.acquireUninterruptibly();
            return sizeInShorts;
        }
    }
}
