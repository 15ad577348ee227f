/*
 * Launch screen that leads to MainActivity only once a headset is connected. On API 31 and up it
 * first checks the Bluetooth connect permission, requesting it while fewer than two denials are
 * stored under "permission" in preferences, and otherwise offering the app's settings page through
 * Util's yes/no dialog; older versions go straight to init. init resets the shared
 * BluetoothService, gives it mHandler, and either opens Bluetooth settings or schedules a poll of
 * connected headsets 2.5 seconds later. A matching headset or a DID_SOCKET_CONNECTED message
 * reaches completeSettingData, whose isCompletedSettingData flag lets its body run only once.
 */
package com.quavotix.my_therapy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.List;

public class ActivityIntro extends Activity implements Util.AlertDialogListener {

    final String TAG = getClass().getName();

    public static final boolean TESTMODE = false;

    /**
     * The RETURN_ codes are startActivityForResult request codes matched in onActivityResult,
     * while DIALOG_PERMISSION_SETTING is the key handed to Util's dialog and checked in
     * onPositiveClicked; the two values that equal 1 never meet because they travel through
     * separate callbacks.
     */
    private static final int RETURN_BLUETOOTHSETTING = 0;
    private static final int RETURN_PERMISSIONSETTING = 1;
    private static final int DIALOG_PERMISSION_SETTING = 1;
    private BluetoothDevice mConnectedBTDevice;
    private ExPreferences mExPreferences;
    private PermissionSupport mPermissionSupport;
    private boolean isTargetDeviceExist = false;
    private boolean isCompletedSettingData = false;
    private boolean isConnected = false;

    private final String[] permissions_Android_S = new String[]{
            Manifest.permission.BLUETOOTH_CONNECT
    };
    Handler mmHandler = new Handler();
    /**
     * Posted on the main-thread handler for each poll; once isConnected is true a late run does
     * nothing.
     */
    Runnable mmRunnable = new Runnable() {
        @Override
        public void run() {
            if(!isConnected) {
                ConnectToDevice();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));

        mExPreferences = new ExPreferences();

        Util.setAlertDialogListener(this);


        // Below API 31 there is no runtime Bluetooth connect permission to hold, so setup starts
        // at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            permissionCheck();
        } else {

            init();
        }

    }

    private void permissionCheck() {

        Log.i(TAG, " permissionCheck.. versino: "+Build.VERSION.SDK_INT);
        //권한 체크 및 요청
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mPermissionSupport = new PermissionSupport(this, this, permissions_Android_S);
        }
        if (!mPermissionSupport.checkPermission()) {
            // A stored count of 0 or 1 asks again; from 2 up the dialog points at settings
            // instead, and its positive button reaches startPermissionSetting through
            // onPositiveClicked.
            if (mExPreferences.getInt(ActivityIntro.this, "permission", 0) < 2) {
                mPermissionSupport.requestPermission();
            } else {
                String title = getResources().getString(R.string.try_permission);
                String desc = getResources().getString(R.string.try_permission_description);
                Util.showAlertDialogYN(this, title, desc, DIALOG_PERMISSION_SETTING);
            }
        } else {

            init();
        }
    }


    @Override
    public void onPositiveClicked(int key) {
        // Only the settings dialog key acts here; any other key is ignored.
        if (key == DIALOG_PERMISSION_SETTING) {
            startPermissionSetting();
        }
    }

    @Override
    public void onNegativeClicked(int key) {
        // A negative answer closes the screen whatever the key.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult");
        //여기서 권한 요청 및 결과 수신
        if (!mPermissionSupport.permissionResult(requestCode, permissions, grantResults)) {
            Log.i(TAG, " onRequestPermissionsResult permission 재요청");

            // Each denial adds one and closes the whole task, so the next launch reads the higher
            // count; after two denials the third launch shows the settings dialog instead of
            // requesting.
            mExPreferences.putInt(ActivityIntro.this, "permission", mExPreferences.getInt(ActivityIntro.this, "permission", 0) + 1);
            finishAffinity();
        } else {
            Log.i(TAG, " onRequestPermissionsResult init");
            init();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }




    public void init() {
        // Reached only once nothing blocks on permission, so the denial count starts over from 0.
        mExPreferences.putInt(ActivityIntro.this, "permission", 0);
        BluetoothService.GetInstance().UnregistBluetoothAction(this);
        BluetoothService.GetInstance().Cancel();
        BluetoothService.GetInstance().RegistProfileListener(this);
        // The handler is installed after the earlier unregister, Cancel and listener calls, making
        // this activity's mHandler the receiver of the service's messages.
        BluetoothService.GetInstance().SetHandler(mHandler);

        // With the adapter not enabled, the user is sent to Bluetooth settings; returning there
        // with RETURN_BLUETOOTHSETTING schedules the poll.
        if (BluetoothService.GetInstance().CheckBluetoothActivation() != BluetoothService.STATE_ADAPTER_ENABLE) {
            openBluetoothSettings();
        }

        else {
            mmHandler.postDelayed(mmRunnable, 2500);
        }
    }


    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // Message from BluetoothService once the device is ready
                case BluetoothService.DID_SOCKET_CONNECTED:

                    // completeSettingData runs before isConnected is set; after that, any pending
                    // mmRunnable skips its poll.
                    completeSettingData();
                    isConnected = true;
                    break;

            }
        }
    };

    private void completeSettingData() {

        // Both this handler path and ConnectToDevice can call in; the flag keeps MainActivity from
        // starting twice.
        if (!isCompletedSettingData) {
            isCompletedSettingData = true;
            BluetoothService.GetInstance().UnregistBluetoothAction(this);
            Intent intent = new Intent(this, MainActivity.class);
            mmHandler.removeMessages(0);
            startActivity(intent);
            // Finishing keeps Back from returning to this screen.
            finish();
        }
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RETURN_BLUETOOTHSETTING:
                // Whatever the result code, coming back from Bluetooth settings polls again after
                // 2500 ms.
                mmHandler.postDelayed(mmRunnable, 2500);

                break;
            case RETURN_PERMISSIONSETTING:
                // Rerunning the check leads to init when the permission was granted in settings.
                permissionCheck();
                break;

            case BluetoothService.REQUEST_ENABLE_BT:

                // A connected headset resumes polling; otherwise a toast shows and the screen
                // closes.
                if (BluetoothService.GetInstance().isCheckConnectedHeadset()) {
                    mmHandler.postDelayed(mmRunnable, 2500);
                } else {
                    Toast.makeText(this, "The device is not connected. APP closed.", Toast.LENGTH_SHORT).show();
                    finish(); // application exit
                }

                break;
        }
    }

    private void ConnectToDevice() {

        // Delayed polls can still fire after finish, so they stop here.
        if(isFinishing()) return;

        List<BluetoothDevice> devices = BluetoothService.GetInstance().GetConnectedDeviceHeadset();

        // A null list retries in 2000 ms with no dialog, unlike an empty list.
        if(devices == null) {
            mmHandler.removeMessages(0);
            mmHandler.postDelayed(mmRunnable, 2000);

        } else if (devices.size() > 0) {
            for (BluetoothDevice device : devices) {
                // On API 31 and up, getName needs BLUETOOTH_CONNECT. Without it the poll ends here
                // with no retry and no dialog. Older versions have no such permission to hold.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED){
                    return ;
                }
                String name = device.getName();

                // The first device whose name holds either listed substring is connected, settings
                // complete, and the loop stops.
                if (name != null && (name.contains("EM-W100") || name.contains("EM-W110"))) {
                    mConnectedBTDevice = device;
                    // Connect to device
                    BluetoothService.GetInstance().Connect(mConnectedBTDevice);
                    completeSettingData();
                    isConnected = true;
                    isTargetDeviceExist = true;
                    break;
                }
            }
            // With no match, the dialog's OK opens Bluetooth settings, whose return schedules
            // another poll; Cancel finishes.
            if(!isTargetDeviceExist) {
                showAlertDialog(this, "Device connection", "Device is not connected. Do you want to connect?" );
                isTargetDeviceExist = false;
            }

        } else {
            showAlertDialog(this, "Device connection", "The device is not connected. Do you want to connect?" );

        }
    }

    private void showAlertDialog(Context context, String title, String message){
        // Not cancelable, so the user must pick OK or Cancel; the title is bolded through
        // Html.fromHtml.
        new AlertDialog.Builder( context )
                .setTitle( Html.fromHtml("<b>"+title+"</b>") )
                .setMessage( message )
                .setCancelable( false )
                .setPositiveButton( "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {

                        openBluetoothSettings();
                    }
                })
                .setNegativeButton( "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        finish();
                    }
                } )
                .show();
    }

    private void openBluetoothSettings() {
        Log.i(TAG, "startBluetoothSetting");
        Intent startBtSettingIntent = new Intent();
        startBtSettingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startBtSettingIntent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);

        // The result arrives as RETURN_BLUETOOTHSETTING in onActivityResult.
        startActivityForResult(startBtSettingIntent, RETURN_BLUETOOTHSETTING);
    }

    public void startPermissionSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setData(Uri.fromParts("package", getPackageName(), null));

        // Opens this app's details page; on return permissionCheck runs again.
        startActivityForResult(intent, RETURN_PERMISSIONSETTING);
    }

    private void closeApp () {
        // Moves the task back, cancels the service, finishes every activity in the task, then ends
        // the process.
        moveTaskToBack(true);                        // 태스크를 백그라운드로 이동
        if(BluetoothService.GetInstance() != null)
            BluetoothService.GetInstance().Cancel();
        finishAffinity();
        System.exit(0);
    }

}
