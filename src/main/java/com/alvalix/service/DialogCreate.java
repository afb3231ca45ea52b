/*
 * Builds and shows modal alerts on the context given at construction: a message with one button,
 * by default labelled OK, or with a confirm and a cancel button, each button running its own
 * listener.
 */
package com.alvalix.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows the app's alerts: a message with one button, or with a confirm and a cancel button.
 */
public class DialogCreate {
    private Context context;

    public DialogCreate(Context context) {
        this.context = context;
    }

    public void Alert(String message) {
        // A null listener still closes the dialog when the button is tapped.
        Alert(message, "OK", null);
    }

    public void Alert(String message, String button, DialogInterface.OnClickListener onOk) {
        // setCancelable(false) means the back key or a tap outside can't close the alert, so only
        // a button does.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(button, onOk)
                .show();
    }

    public void alert2Button(String message, String ok, String cancel,
                             DialogInterface.OnClickListener onOk, DialogInterface.OnClickListener onCancel) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(ok, onOk)
                .setNegativeButton(cancel, onCancel)
                .show();
    }
}
