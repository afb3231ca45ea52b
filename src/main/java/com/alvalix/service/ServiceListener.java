/*
 * Wraps AsyncTask so that callers supply the work through an OnTaskExecute listener. connect can
 * first check connectivity, then execute runs three stages in order: it shows a non-cancelable
 * progress dialog and calls onTaskStart, runs onTaskProcess in the background, then dismisses the
 * dialog and calls onTaskComplete. The checkInternet and isDialog flags and the listener are read
 * while the task runs, so they must be set before connect. The alert helpers show dialogs through
 * DialogCreate.
 */
package com.alvalix.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

public class ServiceListener<T> extends AsyncTask<String, Void, T> {
    private Context context;
    boolean checkInternet = true;
    boolean isDialog = true;
    private ProgressDialog dialog;
    private OnTaskExecute<T> mOnTaskExecute;

    public interface OnTaskExecute<T> {
        void onTaskStart();

        void onTaskComplete(T result);

        T onTaskProcess();
    }


    public ServiceListener(Context mContext) {
        this.context = mContext;
    }

    public void checkInternet(boolean b) {
        this.checkInternet = b;
    }

    public void setDialog(boolean b) {
        this.isDialog = b;
    }

    /**
     * This only changes a dialog that onPreExecute has already created; before execution it does
     * nothing.
     */
    public void setMessage(String msg){
        if(dialog!=null)
        dialog.setMessage(msg);
    }

    @Override
    protected void onPreExecute() {
        if (isDialog) {
            dialog = new ProgressDialog(context);
            dialog.setMessage("Loading...");
            dialog.setCancelable(false);
            dialog.show();
        }
        if (mOnTaskExecute != null)
            mOnTaskExecute.onTaskStart();
    }

    @Override
    protected T doInBackground(String... cmd) {
        // Without a listener the task yields null, and onPostExecute only dismisses the dialog.
        if (mOnTaskExecute != null)
            return mOnTaskExecute.onTaskProcess();
        else
            return null;
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);
        if (isDialog) {
            // Any exception from dismiss is printed and swallowed, so onTaskComplete still runs.
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mOnTaskExecute != null) {
            mOnTaskExecute.onTaskComplete(result);
        }
    }

    public void connect(String url) {
        if (checkInternet) {
            // When offline, an alert is shown and the task is never executed, so none of the
            // listener callbacks fire.
            if (!CheckOnline.check(context)) {
                new DialogCreate(context).Alert("No Internet");
                return;
            }
        }

        // The url becomes the argument of doInBackground, which ignores it; the work always comes
        // from onTaskProcess.
        if (url == null)
            execute();
        else
            execute(url);
    }

    public void setTaskListener(OnTaskExecute<T> onTaskListener) {
        this.mOnTaskExecute = onTaskListener;
    }

    public void showAlert(String alertText) {
        new DialogCreate(context).Alert(alertText);
    }

    public void showAlert(String alertText, DialogInterface.OnClickListener onOk) {
        if (onOk != null) {
            new DialogCreate(context).Alert(alertText, "OK",onOk);
        } else {
            new DialogCreate(context).Alert(alertText);
        }
    }

    public void showAlertTimeOut(DialogInterface.OnClickListener onOk) {
        if (onOk != null) {
            new DialogCreate(context).Alert("Time out.", "OK",onOk);
        } else {
            new DialogCreate(context).Alert("Time out.");
        }
    }
}
