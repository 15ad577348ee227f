package com.quavotix.my_therapy;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;

/**
 * The host's part of a run: a Bluetooth headset connected through Robolectric's shadows, and the
 * launcher that opens the app.
 */
public class AppHost {

    /** A connected headset with the given name, seen through the headset profile proxy. */
    public static BluetoothDevice connectHeadset(String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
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
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        Intent next = shadowOf(intro).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /** Launches the app with an EM-W100 headset connected and BLUETOOTH_CONNECT granted. */
    public static MainActivity launchWithHeadset() {
        connectHeadset("EM-W100");
        grantBluetoothConnect();
        return followToMain(launchIntro().get());
    }
}
