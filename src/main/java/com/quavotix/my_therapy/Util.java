/*
 * Builds a non-cancellable Yes/No AlertDialog and routes each tap to a static listener, handing
 * back the int key that was passed in so one listener can tell several dialogs apart. The listener
 * is read when the button is tapped, not when the dialog is built, so the one set most recently
 * gets the answer.
 */
package com.quavotix.my_therapy;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Yes/No dialog whose answer goes, with the caller's key, to the one listener set beforehand.
 */
public class Util {

    public interface AlertDialogListener {
        void onPositiveClicked(int key);

        void onNegativeClicked(int key);
    }

    /**
     * One shared slot: a later setAlertDialogListener call replaces it, including for dialogs
     * already on screen.
     */
    private static AlertDialogListener mAlertDialogListener;

    public static void setAlertDialogListener(AlertDialogListener listener) {
        mAlertDialogListener = listener;
    }

    public static void showAlertDialogYN(Context context, String title, String message, final int key) {
        // Because of setCancelable(false), back presses and touches outside do not close the
        // dialog; the user leaves it only through Yes or No.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mAlertDialogListener.onPositiveClicked(key);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mAlertDialogListener.onNegativeClicked(key);
                    }
                })
                .show();
    }
}
