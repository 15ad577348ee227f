/*
 * Manages one RFCOMM link to a Bluetooth device and reports everything back as Handler messages.
 * Connect starts a ConnectThread that opens the socket; on success it hands the socket to
 * Connected, whose CommunicateThread reads incoming bytes, turns them into a list of two-digit hex
 * strings and posts them as DID_RECEIVE_DATA, while Write sends bytes out through that same
 * thread. mmSocket and mmDevice are outer-class fields shared by both thread types and by Cancel.
 * A headset profile proxy, bound through RegistProfileListener, and a broadcast receiver,
 * registered by RegistBluetoothAction, report headset and adapter changes. SetHandler must be
 * called before any of these, since several paths post to mHandler without a null check.
 */
package com.quavotix.my_therapy;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class BluetoothService {
	public static final int STATE_NONE = 0; // we're doing nothing
	public static final int STATE_DID_CONNECTED = 1; // now connected to a remote device

	/**
	 * Error codes are negative and are posted as Message.what on the same Handler as the positive
	 * event codes below, so the two sets never overlap.
	 */
	public static final int ERROR_NONE = 0;
	public static final int ERROR_UUID_ENABLE = -1; // UUID 사용할 수 없음
	public static final int ERROR_FAIL_SOCKET_CONNECT = -2; // 연결할 수 없음
	public static final int ERROR_FAIL_GET_STREAM = -3; // 스트림을 받아올 수 없음
	public static final int ERROR_FAIL_READ_STREAM = -4; // 스트림을 읽지 못함(오류)
	public static final int ERROR_FAIL_WRITE_STREAM = -5; // 스트림에 쓸 수 없음

	public static final int ERROR_CONNECTED_THREAD_NULL = -6;
	private String TAG = "BluetoothService";



	/**
	 * Event codes posted as Message.what; the values 1 to 11 are distinct from each other and from
	 * the error codes. Only DID_RECEIVE_DATA carries a payload, in msg.obj.
	 */
	public static final int DID_PAIRING = 1;
	public static final int DID_RECEIVE_DATA = 2;
	public static final int DID_CONNECTED_DEVICE = 3;
	public static final int DID_DISCONNECTED_DEVICE = 4;
	public static final int DID_ACTION_FOUND = 5;
	public static final int DID_FINISHED_DISCOVERY = 6;
	public static final int DID_STARTED_DISCOVERY = 7;
	public static final int DISCONNECTED_CONNECT_FAIL = 8;
	public static final int CONNECTED_TOTALLY = 9;
	public static final int BT_STATE_OFF = 10;

	public static final int DID_SOCKET_CONNECTED = 11;

	public static final int REQUEST_BLUETOOTH_ACTIVATION = 1;
	public static final int REQUEST_ENABLE_BT = 2;

	// Current connection state
	public int mState;

	/**
	 * The standard Serial Port Profile UUID; ConnectThread passes it to
	 * createRfcommSocketToServiceRecord, so the remote device must offer that service.
	 */
	public static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

	/**
	 * Shared by ConnectThread, CommunicateThread and Cancel; each new ConnectThread closes the
	 * previous socket before replacing it.
	 */
	private BluetoothSocket mmSocket;
	private BluetoothDevice mmDevice;


	private static BluetoothService instance = null;
	private ConnectThread mConnectThread;
	private CommunicateThread mConnectedThread;

	public BluetoothAdapter mAdapter;

	private Handler mHandler;

	/**
	 * Creates the instance on the first call and returns that same object afterwards, so callers
	 * going through here share one handler, thread pair and socket.
	 */
	public static BluetoothService GetInstance() {
		if (instance == null) {
			instance = new BluetoothService();
		}
		return instance;
	}

	/**
	 * Every message this class posts goes to this Handler, and several paths call it without a
	 * null check, so it has to be set before Connect, Write or receiver registration.
	 */
	public void SetHandler(Handler argHandler){
		mHandler = argHandler;
	}

	public void checkHandler(){

	}

	IntentFilter filter;
	/**
	 * Turns Bluetooth broadcasts into Handler messages; only actions covered by the IntentFilter
	 * given to registerReceiver reach it.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.e(TAG, "Broadcast Received: " + intent);

			Log.e(TAG, "intent.Action: " + action);
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			String dataString = null;

			if(device != null){
				dataString = device.toString() + device.getName();
			}

			// Posts DID_CONNECTED_DEVICE at most once, and only when both the device that just
			// connected and at least one device the headset proxy lists as connected have a name
			// containing one of the two model strings.
			if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)){
				List<BluetoothDevice> devices = GetConnectedDeviceHeadset();
				if((device.getName().contains("EM-W100") || device.getName().contains("EM-W110")) && devices.size() > 0){

					for(BluetoothDevice d : devices){
						String name = d.getName();
						if(name.contains("EM-W100") || name.contains("EM-W110") ){
							mHandler.sendEmptyMessage(DID_CONNECTED_DEVICE);
							return;
						}
					}
				}
			}else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

				if (state == BluetoothAdapter.STATE_OFF) {
					mHandler.sendEmptyMessage(BT_STATE_OFF);
				}
			}else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){

				// A null list, meaning the headset proxy is not bound, counts the same as an empty
				// one, so the link is torn down and DID_DISCONNECTED_DEVICE is posted.
				if(GetConnectedDeviceHeadset() != null && GetConnectedDeviceHeadset().size() != 0){
					Log.e(TAG, "Connected Device remains");
				}else{
					Log.e(TAG, "ALL Devices Disconnected");
					Cancel();
					mHandler.sendEmptyMessage(DID_DISCONNECTED_DEVICE);
				}


			}else if(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)){
				// ignored
			}else if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)
					|| BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)){
				// ignored
			}
			else if(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
				// Only the disconnected and connected states produce a message; the connecting and
				// disconnecting states are just logged.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);
				Log.e(TAG, "state:" + state);
				if(state == BluetoothAdapter.STATE_DISCONNECTED) {
					mHandler.sendEmptyMessage(DISCONNECTED_CONNECT_FAIL);
				}else if(state == BluetoothAdapter.STATE_CONNECTED) {
					mHandler.sendEmptyMessage(CONNECTED_TOTALLY);
				}
			}
			else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				Log.i(TAG, "ACTION_DISCOVERY_STARTED");
				mHandler.sendEmptyMessage(DID_STARTED_DISCOVERY);
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				Log.i(TAG, "ACTION_DISCOVERY_FINISHED");
				mHandler.sendEmptyMessage(DID_FINISHED_DISCOVERY);
			} else if (BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED.equals(action)) {
				Log.i(TAG, "ACTION_LOCAL_NAME_CHANGED");
			} else if (BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE.equals(action)) {
				Log.i(TAG, "ACTION_REQUEST_DISCOVERABLE");
			} else if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(action)) {
				Log.i(TAG, "ACTION_REQUEST_ENABLE: " + dataString);
			} else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
				Log.i(TAG, "ACTION_SCAN_MODE_CHANGED");
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				Log.i(TAG, "ACTION_FOUND");
			}else if(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)){

				// -1 is the fallback when the extra is missing; it matches no headset state, so
				// nothing is posted.
				int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
				Log.e(TAG, "state:" + state);
				if(state == BluetoothHeadset.STATE_DISCONNECTED) {
					mHandler.sendEmptyMessage(DID_DISCONNECTED_DEVICE);
				}
			}

		}
	};


	public void RegistBluetoothAction(Activity argActivity){
		// The filter holds only the headset connection-state action, so that is the only action
		// this registration delivers to mReceiver.
		filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
		argActivity.registerReceiver(mReceiver, filter);
	}
	public void UnregistBluetoothAction(Activity argActivity){
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
		// swallowing it lets this be called more than once.
		try{
			argActivity.unregisterReceiver(mReceiver);
		}catch(Exception e){

		}
	}
	public void RegistProfileListener(Context argContext){
		BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// The proxy arrives later through mProfileListener.onServiceConnected, so
		// GetConnectedDeviceHeadset returns null until that callback has run.
		m_BluetoothAdapter.getProfileProxy(argContext, mProfileListener, BluetoothProfile.HEADSET);

	}
	public void CloseProfileListener(){
		BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		m_BluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, m_headset_profile);
	}

	public static final Integer STATE_ADAPTER_NULL = -1, STATE_ADAPTER_DISABLE = -2, STATE_ADAPTER_ENABLE = 1;
	/**
	 * Also stores the default adapter in mAdapter. A device without Bluetooth gives
	 * STATE_ADAPTER_NULL (-1); an adapter that is present but off gives STATE_ADAPTER_DISABLE
	 * (-2).
	 */
	public Integer CheckBluetoothActivation(){

		mAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mAdapter == null) {
			return STATE_ADAPTER_NULL;
		}

		if (!mAdapter.isEnabled()) {
			return STATE_ADAPTER_DISABLE;
		}
		return STATE_ADAPTER_ENABLE; // 블루투스 연결이 활성화됨!
	}


	BluetoothHeadset m_headset_profile = null;
	/**
	 * Keeps m_headset_profile in step with the headset proxy's lifetime; both callbacks ignore
	 * every other profile.
	 */
	BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener()
	{
		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			if (profile == BluetoothProfile.HEADSET) {
				m_headset_profile = (BluetoothHeadset) proxy ;
			}
		}
		@Override
		public void onServiceDisconnected (int profile){
			if(profile == BluetoothProfile.HEADSET){
				m_headset_profile = null;
			}
		}
	};

	public BluetoothHeadset GetHeadsetProfile(){
		if(m_headset_profile != null){
			return m_headset_profile;
		}
		return null;
	}

	public List<BluetoothDevice> GetConnectedDeviceHeadset(){
		// Returns null both when the proxy is not bound and when it gives no list, so callers must
		// check for null as well as for an empty list.
		if(m_headset_profile != null && m_headset_profile.getConnectedDevices() != null){
			return m_headset_profile.getConnectedDevices();
		}
		return null;
	}

	/**
	 * Stops any connect attempt and any running link before starting a new ConnectThread, so a new
	 * connection replaces the old one. The call returns at once; the outcome comes later as
	 * DID_SOCKET_CONNECTED or an error message.
	 */
	public synchronized void Connect(BluetoothDevice argDevice){
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mmDevice = argDevice;
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}

		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		mConnectThread = new ConnectThread(mmDevice);
		mConnectThread.start();
	}

	/**
	 * Called from ConnectThread.run after connect() succeeds; replaces any existing
	 * CommunicateThread, whose constructor takes the socket's streams and posts DID_PAIRING.
	 */
	private synchronized void Connected(BluetoothSocket socket, BluetoothDevice device){

		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		mConnectedThread = new CommunicateThread(socket);
		mConnectedThread.start();
	}

	private class ConnectThread extends Thread {


		/**
		 * Closes the previous shared socket, then creates a new one for argDevice. If either step
		 * throws, ERROR_UUID_ENABLE is posted and mmSocket is left null, which makes run return
		 * without connecting.
		 */
		public ConnectThread(BluetoothDevice argDevice) {


			// Use a temporary object that is later assigned to mmSocket
			BluetoothSocket tmp = null;
			mmDevice = argDevice;
			try {
				if (mmSocket != null) {
					mmSocket.close();
					mmSocket = null;
				}
				// Get a BluetoothSocket to connect with the given BluetoothDevice
				tmp = mmDevice.createRfcommSocketToServiceRecord(MY_UUID);

			} catch (IOException e) {
				mHandler.sendEmptyMessage(BluetoothService.ERROR_UUID_ENABLE);
				mState = STATE_NONE;
				return;
			}
			mmSocket = tmp;

		}

		/**
		 * Relies on mAdapter, which Connect assigns before starting this thread.
		 */
		public void run() {
			// Cancel discovery because it will slow down a connection
			mAdapter.cancelDiscovery();
			try {
				// Connect the device through the socket. This will block
				// until it succeeds or throws an exception

				if (mmSocket != null) {
					// Blocks this thread until the link is up or connect() throws; on failure the
					// socket is closed and ERROR_FAIL_SOCKET_CONNECT is posted.
					mmSocket.connect();
				} else {
					// No socket could be created; the constructor has reported ERROR_UUID_ENABLE.
					return;
				}
			} catch (IOException connectException) {
				// Unable to connect; close the socket and get out
				mState = STATE_NONE;
				try {
					if (mmSocket != null) {
						mmSocket.close();
					}
				} catch (IOException closeException) {
				}
				if (mHandler != null) {
					mHandler.sendEmptyMessage(BluetoothService.ERROR_FAIL_SOCKET_CONNECT);
				}
				return;
			}
			// Do work to manage the connection (in a separate thread)
			synchronized (BluetoothService.this) {
				// Clearing the reference under the service lock means a later Connect or Cancel
				// will not call cancel on this finished thread, whose cancel would close the
				// socket now used by the CommunicateThread.
				mConnectThread = null;
			}

			mState = STATE_DID_CONNECTED;

			// On success the handler sees DID_PAIRING from the CommunicateThread constructor
			// (after ERROR_FAIL_GET_STREAM if the streams could not be taken), then
			// DID_SOCKET_CONNECTED from here.
			Connected(mmSocket, mmDevice);
			mHandler.sendEmptyMessage(BluetoothService.DID_SOCKET_CONNECTED);
		}

		/** Will cancel an in-progress connection, and close the socket */
		public void cancel() {
			try {
				if (mmSocket != null) {
					mmSocket.close();
				}
			} catch (IOException e) {
			}
		}
	}


	private class CommunicateThread extends Thread {

		private InputStream mmInStream = null;
		private OutputStream mmOutStream = null;

		private boolean isLoop = true;

		/**
		 * On stream failure the streams stay null and mState becomes STATE_NONE, yet DID_PAIRING
		 * is still posted; run then never reads because mmInStream is null.
		 */
		public CommunicateThread(BluetoothSocket socket) {
			mmSocket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;
			try {
				tmpIn = mmSocket.getInputStream();
				tmpOut = mmSocket.getOutputStream();
			} catch (IOException e) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(BluetoothService.ERROR_FAIL_GET_STREAM);
				}
				mState = STATE_NONE;
			}

			mmInStream = tmpIn;
			mmOutStream = tmpOut;

			if (mHandler != null) {
				mHandler.sendEmptyMessage(BluetoothService.DID_PAIRING);
			}
		}

		public void run() {

			byte[] buffer = new byte[1024]; // buffer store for the stream
			int bytes; // bytes returned from read()

			// Keep listening to the InputStream until the loop is stopped
			while (isLoop) {
				try {

					// When the stream is null or the socket reports not connected, the iteration
					// does nothing and the loop tests isLoop again.
					if (mmInStream != null && mmSocket.isConnected()) {

						bytes = 0;
						if (mmInStream != null) {
							// read blocks until data arrives and returns -1 at end of stream,
							// which, like 0, posts nothing.
							bytes = mmInStream.read(buffer);
						}
						ArrayList<String> hex_arraylist;
						if (bytes > 0) {

							// Only the bytes actually read are converted. Example: a 3-byte read
							// of 0x02, 0xA5, 0x7F gives "02 A5 7F", split into the list ["02",
							// "A5", "7F"] sent as msg.obj.
							String hexString = byte2HexStr(Arrays.copyOf(buffer, bytes));

							hex_arraylist = new ArrayList<String>(Arrays.asList(hexString.split(" ")));

							for(int j=0;j<hex_arraylist.size();j++){
							}

							if (mHandler != null) {
								Message msg = Message.obtain();
								msg.obj = hex_arraylist;
								msg.what = BluetoothService.DID_RECEIVE_DATA;
								mHandler.sendMessage(msg);
							}

						}

					}

				} catch (IOException e) {
					// Closing the socket from cancel while read is blocked also lands here, so a
					// deliberate shutdown can still post ERROR_FAIL_READ_STREAM.
					e.printStackTrace();
					// A failed read means the link is gone, even while the socket still reports
					// connected, so the loop ends here.
					isLoop = false;
					if (mHandler != null) {
						mHandler.sendEmptyMessage(BluetoothService.ERROR_FAIL_READ_STREAM);
					}
				}
			}

		}

		/* Sends data to the remote device */
		public void write(byte[] bytes) {
			try {
				// Any exception, including a NullPointerException from an output stream that was
				// never obtained or was set to null by cancel, is reported as
				// ERROR_FAIL_WRITE_STREAM instead of being thrown.
				mmOutStream.write(bytes);
				mmOutStream.flush();
			} catch (Exception e) {

				if (mHandler != null) {
					mHandler.sendEmptyMessage(BluetoothService.ERROR_FAIL_WRITE_STREAM);
				}
			}
		}

		/* Shuts down the connection */
		public void cancel() {
			// isLoop is cleared first so run exits once the blocked read fails on the closed
			// socket. The streams are set to null only if all three closes succeed.
			isLoop = false;
			try {
				mmSocket.close();
				mmInStream.close();
				mmOutStream.close();

				mmInStream = null;
				mmOutStream = null;
			} catch (IOException e) {
			}
		}
	}


	/**
	 * Stops the connect attempt, then the reading thread, then closes the shared socket if it
	 * still reports connected; mmSocket and mmDevice are cleared only in that last case. Any
	 * exception ends the method silently.
	 */
	public synchronized void Cancel() {
		try {
			if (mConnectThread != null) {
				mConnectThread.cancel();
				mConnectThread = null;
			}

			if (mConnectedThread != null) {
				mConnectedThread.isLoop = false;
				mConnectedThread.cancel();
				mConnectedThread = null;
			}
			if(mmSocket != null && mmSocket.isConnected()){
				mmSocket.close();
				mmSocket = null;
				mmDevice = null;
			}
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Asks the adapter for the headset profile's connection state, so unlike
	 * GetConnectedDeviceHeadset it does not need the profile proxy to be bound.
	 */
	public boolean isCheckConnectedHeadset(){
		if(mAdapter == null){
			mAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		if(mAdapter != null && mAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothHeadset.STATE_CONNECTED ){
			return true;
		}
		return false;
	}

	/**
	 * Holding the service lock keeps Connect or Cancel from swapping the thread during the write.
	 * The result is true in every case; failures show up only as ERROR_CONNECTED_THREAD_NULL or
	 * ERROR_FAIL_WRITE_STREAM on the Handler.
	 */
	public boolean Write(final byte[] argData) {
		synchronized (this) {
			if (mConnectedThread != null) {
				mConnectedThread.write(argData);
			} else {
				mHandler.sendEmptyMessage(ERROR_CONNECTED_THREAD_NULL);
			}
		}
		return true;
	}

	/**
	 * Each byte becomes two uppercase hex digits plus a space, and trim drops the last space.
	 * Masking with 0xFF keeps negative bytes in range: 0xA5 is -91, -91 & 0xFF = 165, 165 >> 4 =
	 * 10 gives 'A', 165 & 0x0F = 5 gives '5'. An empty array gives an empty string.
	 */
	public static String byte2HexStr(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			sb.append(mChars[(b[i] & 0xFF) >> 4]);
			sb.append(mChars[b[i] & 0x0F]);
			sb.append(' ');
		}
		return sb.toString().trim().toUpperCase(Locale.US);
	}

	private static final char[] mChars = "0123456789ABCDEF".toCharArray();

	/**
	 * Each character fills its own byte with its hex digit in the upper nibble; unused bytes stay
	 * 0. Example: "1A" gives 1<<4 = 0x10 and 10<<4 = 0xA0, so {0x10, 0xA0, 0x00, 0x00}. More than
	 * four characters throw ArrayIndexOutOfBoundsException, and a non-hex character gives digit
	 * -1, stored as 0xF0.
	 */
	static public byte[] HexStr2byte(String b) {

		byte[] result_data = new byte[4];

		result_data[0] = 0x00;
		result_data[1] = 0x00;
		result_data[2] = 0x00;
		result_data[3] = 0x00;
		for (int i = 0; i < b.length(); i++) {
			result_data[i] = (byte) ((Character.digit(b.charAt(i), 16) << 4));
		}
		return result_data;
	}

}
