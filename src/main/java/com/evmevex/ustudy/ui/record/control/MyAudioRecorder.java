/*
 * Records 16 kHz mono 16-bit PCM from the microphone, encodes it to MP3 with LAME, and writes it
 * to a "read_"-prefixed file in the record practice cache folder. The constructor prepares the
 * recorder and encoder. startRecord launches an AsyncTask that reads, measures, encodes and writes
 * chunks until stopRecord clears the shared volatile flag, then releases the recorder and closes
 * the encoder and file. The loop pings the supplied Handler every eleven chunks.
 */
package com.evmevex.ustudy.ui.record.control;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evmevex.ustudy.global.Constants;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import net.sourceforge.lame.Lame;

/**
 * ClassName: MyAudioRecorder
 */
public class MyAudioRecorder {
    private static final String TAG = "MyAudioRecorder";

    private static final int RECORDED_INIT_DELETE = 0;
    private static final int RECORDED_COMPLETED_DELETE = 1;

    private Context mContext;
    private Handler mHandler;
    private String mAudioRecordFileName;//要存储的文件名

    private final int audioSource = MediaRecorder.AudioSource.MIC;
    private final int sampleRateInHz = 16000;

    private final int channelConfig = AudioFormat.CHANNEL_IN_MONO;// 单声道
    private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;// 量化位数；

    /**
     * Minimum buffer size in bytes reported by the platform for this format; each read uses a
     * quarter of it.
     */
    private int inBufSize = 0;
    private AudioRecord audioRecord;
    /**
     * Written from the caller's thread and polled by the background task, hence volatile; clearing
     * it ends the loop after the current chunk.
     */
    private volatile boolean isRecord = false;

    /**
     * Becomes true once any measured level exceeds zero and is never reset to false in this class.
     */
    private boolean recordEnable = false;

    public MyAudioRecorder(Context context, String fileName, Handler handler) {
        this.mContext = context;
        this.mAudioRecordFileName = fileName;
        this.mHandler = handler;
        initAudioRecord();
    }

    private void initAudioRecord() {
        inBufSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, inBufSize);
        // The encoder uses the same 16000 Hz rate and one channel as the capture, so encoded
        // frames match the PCM fed in.
        Lame.initializeEncoder(sampleRateInHz, 1);
    }

    public void startRecord() {
        isRecord = true;
        AudioRecordTask audioRecordTask = new AudioRecordTask();
        audioRecordTask.execute();
    }

    public void stopRecord() {
        isRecord = false;
    }

    private static void showAvailableBytes(InputStream in) {
        try {
            System.out.println("当前字节输入流中的字节数为:" + in.available());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isRecordEnable() {
        return recordEnable;
    }

    /**
     * 获取该录音文件
     *
     * @param fileName
     * @return
     */
    private File getMP3File(String fileName) {
        return new File(Constants.RECORD_PRACTICE_CACHE_FILE_PATH, "read_" + fileName);
    }

    class AudioRecordTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // A finished run sets audioRecord to null, so this rebuilds both the recorder and the
            // encoder when a task is started again.
            if (audioRecord == null) {
                initAudioRecord();
            }
            BufferedOutputStream bos;
            DataOutputStream dos;

            byte[] buffer = null;
            File mp3File = getMP3File(mAudioRecordFileName);
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(mp3File);
                bos = new BufferedOutputStream(fileOutputStream);
                dos = new DataOutputStream(bos);
                int bufferReadResult;
                buffer = new byte[inBufSize / 4];
                try {
                    audioRecord.startRecording();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    isRecord = false;
                }
                int index = 0;
                while (isRecord) {
                    bufferReadResult = audioRecord.read(buffer, 0, buffer.length);
                    if (bufferReadResult <= 0) {
                        continue;
                    }
                    long v = 0;
                    // 将 buffer 内容取出，进行平方和运算
                    for (int i = 0; i < bufferReadResult; i++) {
                        v += buffer[i] * buffer[i];
                    }
                    // 平方和除以数据总长度，得到音量大小。
                    double mean = v / (double) bufferReadResult;
                    // Ten times log10 of the mean squared byte value: a mean of 100 gives 20, a
                    // mean of 1 gives 0, and an all-zero chunk gives negative infinity.
                    double volume = 10 * Math.log10(mean);
                    index++;
                    // Counts chunks with data, so the level is logged and the Handler notified on
                    // every eleventh one before the counter restarts.
                    if (index > 10) {
                        Log.d(getClass().getName(), "分贝值:" + volume + " " + (volume > 0));
                        if (volume > 0) {
                            recordEnable = true;
                        }
                        // The message carries only an empty Bundle as obj with the default what,
                        // so receivers learn just that a tick happened.
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        msg.obj = bundle;
                        mHandler.sendMessage(msg);
                        index = 0;
                    }

                    //调用lame进行转码操作
                    byte[] mp3 = getMp3(Arrays.copyOf(buffer, bufferReadResult));
                    try {
                        dos.write(mp3, 0, mp3.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A write failure ends the loop but still falls through to releasing the
                        // recorder and closing the encoder.
                        break;
                    }
                }
                try {
                    audioRecord.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                audioRecord.release();// 释放资源
                audioRecord = null;
                Lame.closeEncoder();

                dos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * 将pcm数据转换为mp3数据并返回
     *
     * @param buffer
     * @return
     */
    public byte[] getMp3(byte[] buffer) {
        // Output space of 10240 bytes per call; LAME returns the count written, or a negative
        // value on error.
        byte[] bytes = new byte[10240];
        // The sample count is half the byte length because each 16-bit mono sample is two bytes:
        // 640 bytes pass 320 samples.
        int readSize = Lame.encode(buffer, buffer, buffer.length / 2, bytes, bytes.length);
        if (readSize < 0) {
            return null;
        }

        byte[] outbytes = new byte[readSize];
        System.arraycopy(bytes, 0, outbytes, 0, readSize);
        Log.e(TAG, "mp3 length:" + readSize + " | ");
        return outbytes;
    }

}
