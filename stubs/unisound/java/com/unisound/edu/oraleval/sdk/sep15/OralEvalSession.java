// Stand-in for the Unisound oral-evaluation SDK (com.unisound.edu.oraleval.sdk.sep15, a vendor SDK not
// served by any registry here): one evaluation. It records 16 kHz mono PCM from the microphone
// (AudioRecord) until stop(), then scores the text from that audio: the share of the text covered by
// voiced audio (20 ms frames louder than a threshold) and how continuous the voice is. Silence scores 0.
package com.unisound.edu.oraleval.sdk.sep15;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.unisound.edu.oraleval.sdk.sep15.utils.OralEvalEnum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class OralEvalSession implements IOralEvalSDK {
    private static final int SAMPLE_RATE = 16000;
    private static final int CHUNK_BYTES = SAMPLE_RATE * 2 / 10; // 100 ms
    private static final int FRAME_SAMPLES = SAMPLE_RATE / 50; // 20 ms
    private static final double VOICED_RMS = 300;
    /** Seconds of voice a token needs: an English word, a Chinese character. */
    private static final double WORD_SECONDS = 0.35;
    private static final double CHAR_SECONDS = 0.25;
    private static final Pattern TOKEN = Pattern.compile("[\\u4e00-\\u9fff]|[A-Za-z0-9]+(?:['\\-.%][A-Za-z0-9]+)*%?");
    private static final AtomicInteger sAudioId = new AtomicInteger();

    private final OralEvalSDKFactory.StartConfig mConfig;
    private final ICallback mCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mStopped;
    private volatile boolean mCancelled;

    OralEvalSession(OralEvalSDKFactory.StartConfig config, ICallback callback) {
        mConfig = config;
        mCallback = callback;
    }

    void start() {
        post(new Runnable() {
            @Override
            public void run() {
                mCallback.onStartOralEval();
            }
        });
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, "OralEval");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void stop() {
        mStopped = true;
    }

    @Override
    public void cancel() {
        mCancelled = true;
        mStopped = true;
    }

    private void record() {
        AudioRecord audioRecord;
        try {
            int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, CHUNK_BYTES * 2));
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                error("录音设备初始化失败");
                return;
            }
            audioRecord.startRecording();
        } catch (RuntimeException e) {
            error("录音设备不可用: " + e);
            return;
        }
        final int audioId = sAudioId.incrementAndGet();
        post(new Runnable() {
            @Override
            public void run() {
                mCallback.onStart(OralEvalSession.this, audioId);
            }
        });
        if (mConfig.isMp3Audio()) {
            deliverAudio(wavHeader());
        }

        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        long startNanos = System.nanoTime();
        // Only stop() or cancel(), a failed read or an interrupt ends this loop: the config's VAD
        // settings are never read, so, unlike the vendor SDK with VAD enabled, silence after
        // speech does not end the recording on its own.
        while (!mStopped) {
            byte[] chunk = new byte[CHUNK_BYTES];
            int read = audioRecord.read(chunk, 0, chunk.length);
            if (read < 0) {
                audioRecord.release();
                error("录音读取失败: " + read);
                return;
            }
            if (read > 0) {
                pcm.write(chunk, 0, read);
                deliverAudio(read == chunk.length ? chunk : java.util.Arrays.copyOf(chunk, read));
                final int volume = volume(chunk, read);
                post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onVolume(OralEvalSession.this, volume);
                    }
                });
            }
            // keep to real time where read() does not block (no microphone)
            long wait = pcm.size() * 1000L / (SAMPLE_RATE * 2) - (System.nanoTime() - startNanos) / 1000000L;
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        try {
            audioRecord.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        audioRecord.release();

        if (mCancelled) {
            post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onCancel();
                }
            });
            return;
        }
        final String result = evaluate(pcm.toByteArray());
        post(new Runnable() {
            @Override
            public void run() {
                // In this stub the result always comes from on-device scoring, yet isOfflineResult
                // is false, the url is empty and the reason is always UserAction; onAsyncResult
                // and onOpusData are never called.
                mCallback.onStop(OralEvalSession.this, result, false, "", EndReason.UserAction);
            }
        });
    }

    private void deliverAudio(final byte[] data) {
        post(new Runnable() {
            @Override
            public void run() {
                mCallback.onAudioData(OralEvalSession.this, data, 0, data.length);
            }
        });
    }

    private void error(String message) {
        // Every error from this stub is a Device error with no offline error, so the Network and
        // Server categories, which the vendor SDK can report, never occur here.
        final SDKError error = new SDKError(SDKError.Category.Device, message);
        post(new Runnable() {
            @Override
            public void run() {
                mCallback.onError(OralEvalSession.this, error, null);
            }
        });
    }

    private void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    /** 0..100 from the chunk's loudness: -60 dBFS and below is 0, full scale is 100. */
    private static int volume(byte[] pcm, int len) {
        double rms = rms(pcm, 0, len / 2);
        if (rms < 1) {
            return 0;
        }
        double db = 20 * Math.log10(rms / 32768.0);
        return (int) Math.max(0, Math.min(100, (db + 60) * 100 / 60));
    }

    private static double rms(byte[] pcm, int fromSample, int toSample) {
        if (toSample <= fromSample) {
            return 0;
        }
        double sum = 0;
        for (int i = fromSample; i < toSample; i++) {
            short sample = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            sum += (double) sample * sample;
        }
        return Math.sqrt(sum / (toSample - fromSample));
    }

    /** A WAV header for 16 kHz mono 16-bit audio of unknown length (the data follows as it is recorded). */
    private static byte[] wavHeader() {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(-1).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(-1);
        return b.array();
    }

    /** The result JSON: overall scores and one line per non-blank line of the text, with its words. */
    String evaluate(byte[] pcm) {
        int frames = pcm.length / 2 / FRAME_SAMPLES;
        boolean[] voiced = new boolean[frames];
        int first = -1;
        int last = -1;
        int voicedCount = 0;
        for (int f = 0; f < frames; f++) {
            voiced[f] = rms(pcm, f * FRAME_SAMPLES, (f + 1) * FRAME_SAMPLES) >= VOICED_RMS;
            if (voiced[f]) {
                voicedCount++;
                if (first < 0) {
                    first = f;
                }
                last = f;
            }
        }
        double frameSec = FRAME_SAMPLES / (double) SAMPLE_RATE;
        double totalSec = frames * frameSec;

        List<String> lines = new ArrayList<>();
        List<List<String>> lineTokens = new ArrayList<>();
        String text = mConfig.getOralText() == null ? "" : mConfig.getOralText();
        double expectedSec = 0;
        int tokenCount = 0;
        for (String line : text.split("\\n")) {
            List<String> tokens = new ArrayList<>();
            Matcher m = TOKEN.matcher(line);
            while (m.find()) {
                tokens.add(m.group());
                expectedSec += m.group().length() == 1 && m.group().charAt(0) >= 0x4e00 ? CHAR_SECONDS : WORD_SECONDS;
            }
            if (!tokens.isEmpty()) {
                lines.add(line.trim());
                lineTokens.add(tokens);
                tokenCount += tokens.size();
            }
        }

        // the first readCount tokens count as read, spread evenly over the voiced span
        double coverage = expectedSec > 0 ? Math.min(1, voicedCount * frameSec / expectedSec) : 0;
        int readCount = (int) Math.round(coverage * tokenCount);
        int span = first < 0 ? 0 : last - first + 1;
        double fluency = span > 0 ? 100.0 * voicedCount / span : 0;
        float adjust = mConfig.getScoreAdjuest();

        try {
            JSONArray jsonLines = new JSONArray();
            int index = 0;
            double scoreSum = 0;
            double readScoreSum = 0;
            for (int l = 0; l < lines.size(); l++) {
                JSONArray words = new JSONArray();
                double lineSum = 0;
                int lineRead = 0;
                double lineReadSum = 0;
                double lineBegin = -1;
                double lineEnd = 0;
                for (String token : lineTokens.get(l)) {
                    JSONObject word = new JSONObject();
                    double score;
                    double begin;
                    double end;
                    if (index < readCount) {
                        int from = first + span * index / readCount;
                        int to = Math.max(from + 1, first + span * (index + 1) / readCount);
                        int v = 0;
                        for (int f = from; f < to; f++) {
                            if (voiced[f]) {
                                v++;
                            }
                        }
                        // Unlike the vendor SDK, which compares the speech with the text, a word's
                        // score here depends only on how many frames of its slice are voiced: 3
                        // voiced frames out of 5 give 40 + 60 * 3 / 5 = 76, which is then
                        // multiplied by the adjustment and capped at 100. Any speech of the right
                        // length therefore scores like a correct reading.
                        score = adjusted(40 + 60.0 * v / (to - from), adjust);
                        begin = from * frameSec;
                        end = to * frameSec;
                        word.put("type", 2);
                        readScoreSum += score;
                        lineReadSum += score;
                        lineRead++;
                    } else {
                        // not read
                        score = 0;
                        begin = totalSec;
                        end = totalSec;
                        word.put("type", 1);
                    }
                    word.put("text", token);
                    word.put("score", round(score));
                    word.put("begin", round(begin));
                    word.put("end", round(end));
                    words.put(word);
                    lineSum += score;
                    if (lineBegin < 0) {
                        lineBegin = begin;
                    }
                    lineEnd = end;
                    index++;
                }
                double lineScore = lineSum / lineTokens.get(l).size();
                scoreSum += lineSum;
                JSONObject line = new JSONObject();
                line.put("score", round(lineScore));
                line.put("standardScore", round(lineScore));
                line.put("fluency", round(adjusted(fluency, adjust)));
                line.put("integrity", round(100.0 * lineRead / lineTokens.get(l).size()));
                line.put("pronunciation", round(lineRead > 0 ? lineReadSum / lineRead : 0));
                line.put("begin", round(lineBegin));
                line.put("end", round(lineEnd));
                line.put("usertext", lines.get(l));
                line.put("sample", lines.get(l));
                line.put("words", words);
                jsonLines.put(line);
            }
            double score = tokenCount > 0 ? scoreSum / tokenCount : 0;
            JSONObject result = new JSONObject();
            result.put("score", round(score));
            result.put("standardScore", round(score));
            result.put("fluency", round(adjusted(fluency, adjust)));
            result.put("integrity", round(tokenCount > 0 ? 100.0 * readCount / tokenCount : 0));
            result.put("pronunciation", round(readCount > 0 ? readScoreSum / readCount : 0));
            result.put("voiceSpeed", round(span > 0 ? readCount * 60 / (span * frameSec) : 0));
            result.put("evalType", isChinese() ? "E" : "A");
            result.put("version", "stand-in");
            result.put("lines", jsonLines);
            return result.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean isChinese() {
        return mConfig.getOralEvalMode() == OralEvalEnum.OnlineCH || "E".equals(mConfig.getServiceType());
    }

    private static double adjusted(double score, float adjust) {
        return Math.min(100, score * adjust);
    }

    private static double round(double value) {
        return Math.round(value * 10) / 10.0;
    }
}
