/*
 * Runs a file copy off the main thread, choosing the job by an integer code in params[0].
 */
package com.evmevex.ustudy.ui.record.control;

import android.os.AsyncTask;
import android.util.Log;

import com.evmevex.ustudy.utils.FileCommonTools;

import java.io.IOException;
import java.util.ArrayList;

public class MyRecordTask extends AsyncTask {
    @Override
    protected Object doInBackground(Object[] params) {
        // Only code 1 does anything: it passes params[1] to params[7] to copyRecordFileToSDCard.
        // Wrong types or too few params throw a ClassCastException or an index error, while an
        // IOException is only logged.
        int type = (int) params[0];
        switch (type) {
            case 1:
                try {
                    FileCommonTools.copyRecordFileToSDCard(
                            (String) params[1],
                            (String) params[2],
                            (String) params[3],
                            (String) params[4],
                            (int) params[5],
                            (ArrayList<String>) params[6],
                            (ArrayList<String>) params[7]);
                } catch (IOException e) {
                    Log.e("MyRecordTask", "copyRecordFileToSDCard failed", e);
                }
                break;

        }
        return null;
    }
}
