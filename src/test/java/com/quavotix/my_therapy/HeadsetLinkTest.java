/*
 * Robolectric tests of the Bluetooth link between MainActivity and a shadowed headset. setUp
 * launches the app with an EM-W100 headset connected, then takes the device's RFCOMM socket for
 * the service UUID and waits until it reports connected. The tests treat that socket as the
 * headset's end: they drain what the app wrote from its output sink, feed bytes into its input, or
 * broadcast a disconnect, then check the bytes sent, the handler messages and the shutdown.
 */
package com.quavotix.my_therapy;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeadsetLinkTest {
    private MainActivity main;
    private BluetoothSocket socket;

    @Before
    public void setUp() throws Exception {
        BluetoothDevice device = AppHost.connectHeadset("EM-W100");
        AppHost.grantBluetoothConnect();
        main = AppHost.followToMain(AppHost.launchIntro().get());
        // The tests read and feed this socket's streams as the headset's side of the app's link,
        // so it must use the same UUID as the service.
        socket = device.createRfcommSocketToServiceRecord(BluetoothService.MY_UUID);
        // Returns after five seconds even if the socket never connects; later assertions then fail
        // instead of hanging.
        AppHost.waitFor(socket::isConnected);
        // A short pause after the connection gives the service's background work time to settle
        // before any test reads or writes.
        Thread.sleep(100);
    }

    private void click(int id) {
        AppHost.click(main.mSettingFragment.getView(), id);
    }

    /** What the headset received since the last call. */
    private byte[] received() throws Exception {
        // The sink holds every byte the app has written. Reading all that is available drains it,
        // so each call returns only the bytes written since the previous call.
        InputStream headset = shadowOf(socket).getOutputStreamSink();
        byte[] bytes = new byte[headset.available()];
        headset.read(bytes);
        return bytes;
    }

    @Test
    public void testLayerCommandsReachTheHeadset() throws Exception {
        click(R.id.test_get_version);
        assertArrayEquals(Protocol.req_get_version(), received());

        click(R.id.test_PDL_reset);
        // Answering No to the PDL reset confirmation sends nothing; answering Yes on a fresh
        // prompt sends the reset request.
        AppHost.answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, received().length);
        click(R.id.test_PDL_reset);
        AppHost.answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(Protocol.req_pdl_reset(), received());

        click(R.id.test_factory_reset);
        AppHost.answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(Protocol.req_factory_reset(), received());

        ((EditText) main.mSettingFragment.getView().findViewById(R.id.low_thd_edit)).setText("25");
        ((EditText) main.mSettingFragment.getView().findViewById(R.id.high_thd_edit)).setText("1A0");
        // The threshold fields are read as hex into two big-endian bytes each: "25" becomes 0x00
        // 0x25 and "1A0" becomes 0x01 0xA0 at the end of the frame.
        click(R.id.thd_set_btn);
        assertArrayEquals(new byte[]{(byte) 0xFF, 0x03, 0x00, 0x04, 0x00, 0x0A, (byte) 0xFF, 0x12, 0x00, 0x25, 0x01, (byte) 0xA0},
                received());
    }

    @Test
    public void receivedBytesReachTheHandlerAsHexStringsUntilTheLinkDrops() throws Exception {
        List<Message> messages = new ArrayList<>();
        // Replaces the service's handler so its messages are collected on the main looper.
        // Message.obtain copies each one, because the looper recycles the original after
        // handleMessage returns.
        BluetoothService.GetInstance().SetHandler(new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        });
        // The headset sends two bytes; then its end of the link is gone, so the next read fails.
        Thread headset = new Thread(() -> {
            try {
                // The feeder is written on a separate thread, and the app's reader picks the bytes
                // up from there.
                shadowOf(socket).getInputStreamFeeder().write(new byte[]{0x0A, (byte) 0xFF});
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        headset.start();
        // Joining makes sure both bytes are in the stream before the wait begins.
        headset.join();
        // Waits for a second message, the read failure. The extra sleep and idle let any late
        // third message arrive, so the size check below is meaningful.
        AppHost.waitFor(() -> messages.size() > 1);
        Thread.sleep(200);
        shadowOf(getMainLooper()).idle();
        assertEquals(BluetoothService.DID_RECEIVE_DATA, messages.get(0).what);
        // Each byte arrives as a two-digit uppercase hex string: 0x0A as "0A", 0xFF as "FF".
        assertEquals(Arrays.asList("0A", "FF"), messages.get(0).obj);
        assertEquals(2, messages.size());
        assertEquals(BluetoothService.ERROR_FAIL_READ_STREAM, messages.get(1).what);
        // The failed read is reported to the handler, but the socket still reports connected
        // afterwards.
        assertTrue(socket.isConnected());
    }

    @Test
    public void headsetDisconnectStopsPlaybackAndClosesTheApp() {
        // Gives each study track a one-minute duration so the shadow media player can prepare
        // them.
        AppHost.registerStudyTracks();
        View sound = main.mSoundTherapyFragment.getView();
        // Choosing study mode and then the play area starts playback.
        sound.findViewById(R.id.study_mode_button).performClick();
        sound.findViewById(R.id.layout_write).performClick();
        assertTrue(main.mSoundTherapyFragment.mIsPlaying);

        // The same state-change broadcast the headset profile sends when the device disconnects.
        main.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED));
        shadowOf(getMainLooper()).idle();
        assertFalse(main.mSoundTherapyFragment.mIsPlaying);
        assertEquals("Device Disconnected", AppHost.latestDialogTitle());

        // Yes on the Device Disconnected dialog finishes MainActivity.
        AppHost.answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }
}
