/*
 * Shows a non-cancelable alert under the app's main title and, on a button press, drives
 * MainActivity's command flow through its static state. The type given to show picks the buttons:
 * 2 gives OK/CANCEL, 3 and 4 give yes/no, anything else a single OK. Handlers read
 * MainActivity.m_Command and call StartTimer, StopCommand or UpdateControl on the running
 * activity.
 */
package com.ixronix.robi.rbregister;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Dialog {

    private Context m_Parent;
    /**
     * Read by the listeners when a button is pressed, not when show runs, so calling show again on
     * the same instance before the first dialog is answered makes its buttons follow the newer
     * type.
     */
    private int m_Type;

    protected Dialog(Context context) {
        m_Parent = context;
    }

    // メッセージ、タイトルを設定してAlertDialogのインスタンスを生成して表示
    protected void show(int type, String msg) {
        AlertDialog.Builder ad = new AlertDialog.Builder(m_Parent);
        ad.setTitle(R.string.title_activity_main);
        ad.setMessage(msg);
        m_Type = type;
        if (m_Type == 2)
        {
            ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clock setup and user deletion disable the controls before starting the timer;
                    // a message only starts it; other commands do nothing on OK.
                    if (MainActivity.m_Command == MainActivity.SETRTC_COMMAND || MainActivity.m_Command == MainActivity.DELUSER_COMMAND) {
                        MainActivity.m_MainActivity.UpdateControl(false);
                        MainActivity.m_MainActivity.StartTimer(true, 1);
                    } else if (MainActivity.m_Command == MainActivity.MESSAGE_COMMAND) {
                        MainActivity.m_MainActivity.StartTimer(true, 1);
                    }
                }
            });
            ad.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        } else if (m_Type == 3 || m_Type == 4) {
            ad.setPositiveButton("はい", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (m_Type == 4) {
                        MainActivity.m_MainActivity.StartTimer(true, 20);
                    } else {
                        MainActivity.m_MainActivity.StopCommand();
                    }
                }
            });
            ad.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Type 4 starts the timer on either answer; "no" first sets
                    // MainActivity.m_CommandStep to 5. Type 3 "no" just closes.
                    if (m_Type == 4) {
                        MainActivity.m_CommandStep = 5;
                        MainActivity.m_MainActivity.StartTimer(true, 20);
                    }
                }
            });
        } else {
            ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int wait_time;

                    wait_time = 0;
                    if (m_Type == 1) {
                        // Commands not named here leave wait_time 0 and start no timer.
                        if (MainActivity.m_Command == MainActivity.REGUSER_COMMAND) wait_time = 20;
                        else if (MainActivity.m_Command == MainActivity.REGEVENT_COMMAND || MainActivity.m_Command == MainActivity.MESSAGE_COMMAND || MainActivity.m_Command == MainActivity.CHECKEVENT_COMMAND || MainActivity.m_Command == MainActivity.DELEVENT_COMMAND) wait_time = 15;
                        else if (MainActivity.m_Command == MainActivity.START_COMMAND) wait_time = 2;

                        if (wait_time > 0) {
                            MainActivity.m_MainActivity.StartTimer(true, wait_time);
                        }
                    } else if (m_Type == 9) {
                        // Re-enables the controls and resets the progress bar to 0.
                        MainActivity.m_MainActivity.UpdateControl(true);
                        MainActivity.m_ProgressBar.setProgress(0);
                    }
                }
            });
        }

        // The flow therefore always continues through one of the buttons.
        ad.setCancelable(false);                // バックキーの反応なし

        AlertDialog alertDialog = ad.create();
        alertDialog.show();
    }
}
