/*
 * Robolectric tests of the launch path through ActivityIntro. The cases are a permission prompt
 * and its denials, Bluetooth turned off, a headset with another name, Android versions before 12,
 * and a headset whose serial socket cannot be opened. The tests set up the shadowed adapter and
 * permissions first and launch the intro from the launcher intent. They then answer its dialogs or
 * returned results, and either follow the started intent to MainActivity or check that the intro
 * finishes.
 */
package com.quavotix.my_therapy;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Test
    public void launcherWithHeadsetOpensMainWithTwoTabs() {
        // With an EM-W100 headset and the permission granted, launch reaches MainActivity, whose
        // first-tab fragment is already attached.
        MainActivity main = AppHost.launchWithHeadset();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals("Sound Therapy", tabs.getTabAt(0).getText().toString());
        assertEquals("Settings", tabs.getTabAt(1).getText().toString());
        assertTrue(main.mSoundTherapyFragment.isAdded());
    }

    /**
     * Without the grant, the intro asks for BLUETOOTH_CONNECT alone, and a denial finishes it.
     */
    private static void launchAndDenyPrompt() {
        ActivityIntro intro = AppHost.launchIntro().get();
        ShadowActivity.PermissionsRequest prompt = shadowOf(intro).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, prompt.requestedPermissions);
        // Calls the callback directly with a denial, as the system would after the user refuses.
        intro.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(intro.isFinishing());
    }

    @Test
    public void fromTheSecondDenialTheAppSettingsAreOffered() {
        AppHost.connectHeadset("EM-W100");
        launchAndDenyPrompt();
        // The denial count carries over from one intro instance to the next: after two denials the
        // third launch no longer prompts.
        launchAndDenyPrompt();

        ActivityIntro intro = AppHost.launchIntro().get();
        assertNull(shadowOf(intro).getLastRequestedPermission());
        // Instead of prompting, the intro shows a dialog, and Yes opens the system's details page
        // for this package, addressed by a package: URI.
        AppHost.answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + intro.getPackageName(), settings.intent.getDataString());

        ActivityIntro again = AppHost.launchIntro().get();
        // A later launch offers the dialog again, and No finishes the intro.
        AppHost.answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(again.isFinishing());
    }

    @Test
    public void bluetoothOffOpensBluetoothSettingsAndPollsOnReturn() {
        AppHost.connectHeadset("EM-W100");
        AppHost.grantBluetoothConnect();
        // With the adapter off, the intro sends the user to Bluetooth settings for a result.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ActivityIntro intro = AppHost.launchIntro().get();
        ShadowActivity.IntentForResult bluetooth = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, bluetooth.intent.getAction());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Coming back with the adapter on starts the poll, which then leads to MainActivity.
        shadowOf(intro).receiveResult(bluetooth.intent, Activity.RESULT_OK, null);
        AppHost.followToMain(intro);
    }

    @Test
    public void anotherHeadsetShowsTheDeviceConnectionDialog() {
        // A headset under another name is connected; after the 2.5-second idle the intro shows the
        // Device connection dialog instead of opening MainActivity.
        AppHost.connectHeadset("Other Buds");
        AppHost.grantBluetoothConnect();
        ActivityIntro intro = AppHost.launchIntro().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("Device connection", AppHost.latestDialogTitle());

        // Yes sends the user to Bluetooth settings for a result.
        AppHost.answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult bluetooth = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, bluetooth.intent.getAction());

        // Coming back cancelled, the intro polls again, still finds the other headset and asks
        // again; No then finishes it.
        shadowOf(intro).receiveResult(bluetooth.intent, Activity.RESULT_CANCELED, null);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        AppHost.answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void belowAndroid12TheHeadsetIsFoundWithoutAskingThePermission() {
        // EM-W110 is accepted as well as EM-W100.
        AppHost.connectHeadset("EM-W110");
        int sdk = Build.VERSION.SDK_INT;
        // Sets API level 30, before BLUETOOTH_CONNECT existed, so nothing is granted and no prompt
        // may appear. The finally block restores the real level so later tests are not affected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            ActivityIntro intro = AppHost.launchIntro().get();
            assertNull(shadowOf(intro).getLastRequestedPermission());
            AppHost.followToMain(intro);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** A headset without a serial port record: opening its RFCOMM socket fails. */
    @Implements(BluetoothDevice.class)
    public static class NoSerialPortHeadset extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // Every socket creation fails, so the service's connection attempt ends in an error.
            throw new IOException("no serial port record");
        }
    }

    @Test
    @Config(shadows = NoSerialPortHeadset.class)
    public void aSocketThatCannotBeMadeIsReportedAndNotTakenAsConnected() throws Exception {
        AppHost.connectHeadset("EM-W100");
        AppHost.grantBluetoothConnect();
        AppHost.followToMain(AppHost.launchIntro().get());
        // Waits for the service's connection thread, found by its class name, to end before the
        // state is checked.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getSimpleName().equals("ConnectThread")) {
                thread.join();
            }
        }
        // After the failure the service is back in STATE_NONE instead of being counted as
        // connected.
        assertEquals(BluetoothService.STATE_NONE, BluetoothService.GetInstance().mState);
        // The next start hands the headset over again.
        AppHost.followToMain(AppHost.launchIntro().get());
    }
}
