/*
 * Runs one spoken-English evaluation through the Unisound oral-eval SDK, saves the audio it
 * streams back to a cache file, and writes the returned scores onto the current practice section.
 * Callers set the section and file name (and optionally a RecordStatusListener), then call
 * start2Eval. The SDK then calls onAudioData for each audio chunk, which appends it to the file
 * through a stream opened lazily. It ends with onStop or onError, both of which close that stream.
 * onStop parses the JSON result into the section and notifies the listener, while stop() and
 * isStop track the SDK handle.
 */
package com.evmevex.ustudy.global.record;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.unisound.edu.oraleval.sdk.sep15.OralEvalSDKFactory;
import com.unisound.edu.oraleval.sdk.sep15.SDKError;
import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.model.english.PracticeSectionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnRecordDelegate implements IOralEvalSDK.ICallback {

    private static final String TAG = "EnRecordDelegate";

    private Activity mActivity;

    private PracticeSectionInfo.Section mCurrentSection;

    private String mCurrentFileName;

    /**
     * Created in start2Eval under the practice cache directory and named by mCurrentFileName, so
     * that name must be set first or the File constructor throws a NullPointerException.
     */
    private File mRecordFile;

    /**
     * Opened on the first audio chunk and closed and nulled in onStop or onError, so each session
     * opens a new stream.
     */
    private FileOutputStream mRecordFileStream;

    private RecordStatusListener mRecordStatusListener;

    /**
     * Set by start2Eval and cleared only by stop(). Since onStop and onError leave it set, isStop
     * reports false after the SDK ends on its own until stop() is called.
     */
    private IOralEvalSDK mUniSoundSdk;

    public EnRecordDelegate(Activity activity) {
        this.mActivity = activity;
    }

    public void setCurrentSection(PracticeSectionInfo.Section section) {
        this.mCurrentSection = section;
    }

    public void setCurrentFileName(String currentFileName) {
        this.mCurrentFileName = currentFileName;
    }

    public void setRecordStatusListener(RecordStatusListener listener) {
        this.mRecordStatusListener = listener;
    }

    /**
     * Requires setCurrentSection beforehand, because the section is dereferenced below without a
     * null check.
     */
    public void start2Eval() {
        if (mRecordStatusListener != null) {
            mRecordStatusListener.onReady();
        }

        File dir = new File(Constants.RECORD_PRACTICE_CACHE_FILE_PATH);
        if (!dir.exists()) {
            try {
                dir.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mRecordFile = new File(dir, mCurrentFileName);
        // The path is stored on the section before the file is created, so it is recorded even if
        // creation fails.
        mCurrentSection.setLocalAudio(mRecordFile.getAbsolutePath());
        if (!mRecordFile.exists()) {
            try {
                // Creates an empty file; audio bytes only arrive later through onAudioData.
                mRecordFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        OralEvalSDKFactory.StartConfig config = new OralEvalSDKFactory.StartConfig(mCurrentSection.text);
        config.setScoreAdjuest(1.8f);
        config.setAppKey("YOUR_UNISOUND_APP_KEY");
        config.set_useOfflineWhenFailedToConnectToServer(false);
        config.setMp3Audio(true);
        // Callbacks come back to this object, and the returned handle is kept so stop() can end
        // the session.
        mUniSoundSdk = OralEvalSDKFactory.start(mActivity, config, this);

        if (mRecordStatusListener != null) {
            // Fires as soon as the start call returns, not from the SDK's own onStart callback.
            mRecordStatusListener.onStart();
        }
    }

    @Override
    public void onStartOralEval() {

    }

    @Override
    public void onStart(IOralEvalSDK iOralEvalSDK, int i) {

    }

    @Override
    public void onStop(IOralEvalSDK iOralEvalSDK, String result, boolean b, String s1, IOralEvalSDK.EndReason endReason) {
        // The stream is closed before parsing so the file at the section's localAudio path is
        // complete when listeners react to onStop.
        if (mRecordFileStream != null) {
            try {
                mRecordFileStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mRecordFileStream = null;
        }
        JSONObject resultObject = null;
        try {
            // A missing key anywhere throws JSONException. Values from lines already handled stay
            // on the section, and the code after the catch still clears the recording flag and
            // notifies the listener.
            resultObject = new JSONObject(result);
            JSONArray lines = resultObject.getJSONArray("lines");
            int length = lines.length();
            for (int i = 0; i < length; ++i) {
                JSONObject line = (JSONObject) lines.opt(i);
                double score = line.getDouble("score");


                // Each line overwrites the section's score, scores and duration, so with several
                // lines the last one's values remain.
                mCurrentSection.setScore(score);

                JSONArray wordsArray = line.getJSONArray("words");
                List<Integer> scoreList = new ArrayList<>();
                for (int j = 0; j < wordsArray.length(); j++) {
                    JSONObject jsonObject = (JSONObject) wordsArray.opt(j);
                    int type = jsonObject.getInt("type");
                    // Words whose type is 4 are left out of the per-word score list.
                    if (type != 4) {
                        // The cast truncates, so a word score of 87.9 is stored as 87.
                        int singleScore = (int) jsonObject.getDouble("score");
                        scoreList.add(singleScore);
                    }
                }
                mCurrentSection.setScores(scoreList);
                // 录音时长(毫秒)
                long duration = Math.round(line.getDouble("end") * 1000);
                mCurrentSection.setDuration(duration);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mCurrentSection.setRecording(false);

        if (mRecordStatusListener != null) {
            mRecordStatusListener.onStop();
        }
    }

    @Override
    public void onVolume(IOralEvalSDK iOralEvalSDK, int i) {

    }

    @Override
    public void onAsyncResult(IOralEvalSDK iOralEvalSDK, String s) {

    }

    @Override
    public void onAudioData(IOralEvalSDK iOralEvalSDK, byte[] bytes, int i, int length) {
        // The int i is the offset into bytes, and length is the count written from there.
        Log.i(TAG, "onAudioData " + length);
        try {
            if (mRecordFileStream == null) {
                // FileOutputStream(File) truncates, so the first chunk of a session overwrites
                // whatever the file held before.
                mRecordFileStream = new FileOutputStream(mRecordFile);
            }
            mRecordFileStream.write(bytes, i, length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOpusData(IOralEvalSDK iOralEvalSDK, byte[] bytes, int i, int i1) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(IOralEvalSDK iOralEvalSDK, SDKError sdkError, IOralEvalSDK.OfflineSDKError offlineSDKError) {
        Log.i(TAG, "err = " + sdkError);
        Log.i(TAG, "ofe = " + offlineSDKError);

        // Closes the stream as onStop does, but this path never clears the section's recording
        // flag or calls the listener's onStop.
        if (mRecordFileStream != null) {
            try {
                mRecordFileStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mRecordFileStream = null;
        }
        // Network and Server errors go to the listener's onError, and Device errors show a toast
        // and finish the activity. Errors in other categories are only logged.
        if (sdkError.category == SDKError.Category.Network
                || sdkError.category == SDKError.Category.Server) {
            if (mRecordStatusListener != null) {
                mRecordStatusListener.onError();
            }
        } else if (sdkError.category == SDKError.Category.Device) {
            Log.i(TAG, "ytang err audio devices");
            // Posted through runOnUiThread so the toast is shown from the UI thread, whichever
            // thread delivers this callback.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "录音出现问题，请尝试开启录音权限或关闭其他" +
                            "正在占用录音的应用", Toast.LENGTH_SHORT).show();
                }
            });
            mActivity.finish();
        }
    }

    public void stop() {
        // A second call finds the handle null and does nothing.
        if (mUniSoundSdk != null) {
            mUniSoundSdk.stop();
            mUniSoundSdk = null;
        }

    }

    public boolean isStop() {
        return mUniSoundSdk == null;
    }

}
