// Stand-in for the Unisound oral-evaluation SDK (com.unisound.edu.oraleval.sdk.sep15, a vendor SDK not
// served by any registry here): starts an
// evaluation of the given text, recorded from the microphone and scored on this device.
package com.unisound.edu.oraleval.sdk.sep15;

import android.content.Context;

import com.unisound.edu.oraleval.sdk.sep15.utils.OralEvalEnum;

public class OralEvalSDKFactory {

    public static class StartConfig {
        private String oralText;
        private OralEvalEnum oralEvalMode;
        private float scoreAdjuest = 1.0f;
        private String appKey;
        private String secret;
        private String serviceType;
        private String uid;
        private String online_ip;
        private int socket_timeout;
        private int vadBeforeMs;
        private int vadAfterMs;
        private boolean vadEnable;
        private boolean mp3Audio;
        private boolean reTry;
        private boolean asyncRecognize;
        private boolean bufferLog;
        private boolean useOfflineWhenFailedToConnectToServer;

        public StartConfig(String oralText) {
            this.oralText = oralText;
        }

        public String getOralText() {
            return oralText;
        }

        public void setOralText(String oralText) {
            this.oralText = oralText;
        }

        public OralEvalEnum getOralEvalMode() {
            return oralEvalMode;
        }

        public void setOralEvalMode(OralEvalEnum oralEvalMode) {
            this.oralEvalMode = oralEvalMode;
        }

        /** Every score is multiplied by this and capped at 100. */
        public void setScoreAdjuest(float scoreAdjuest) {
            this.scoreAdjuest = scoreAdjuest;
        }

        float getScoreAdjuest() {
            return scoreAdjuest;
        }

        public String getAppKey() {
            return appKey;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }

        public void setSecret(String secret) {
            this.secret = secret;
        }

        public void setServiceType(String serviceType) {
            this.serviceType = serviceType;
        }

        String getServiceType() {
            return serviceType;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getOnline_ip() {
            return online_ip;
        }

        public void setOnline_ip(String online_ip) {
            this.online_ip = online_ip;
        }

        public int getSocket_timeout() {
            return socket_timeout;
        }

        public void setSocket_timeout(int socket_timeout) {
            this.socket_timeout = socket_timeout;
        }

        public int getVadBeforeMs() {
            return vadBeforeMs;
        }

        public void setVadBeforeMs(int vadBeforeMs) {
            this.vadBeforeMs = vadBeforeMs;
        }

        public int getVadAfterMs() {
            return vadAfterMs;
        }

        public void setVadAfterMs(int vadAfterMs) {
            this.vadAfterMs = vadAfterMs;
        }

        public boolean isVadEnable() {
            return vadEnable;
        }

        public void setVadEnable(boolean vadEnable) {
            this.vadEnable = vadEnable;
        }

        /** With MP3 asked for, the audio comes as WAV: there is no MP3 encoder here. */
        public boolean isMp3Audio() {
            return mp3Audio;
        }

        public void setMp3Audio(boolean mp3Audio) {
            this.mp3Audio = mp3Audio;
        }

        public boolean isReTry() {
            return reTry;
        }

        public void setReTry(boolean reTry) {
            this.reTry = reTry;
        }

        public void setAsyncRecognize(boolean asyncRecognize) {
            this.asyncRecognize = asyncRecognize;
        }

        public void setBufferLog(boolean bufferLog) {
            this.bufferLog = bufferLog;
        }

        public void set_useOfflineWhenFailedToConnectToServer(boolean use) {
            this.useOfflineWhenFailedToConnectToServer = use;
        }
    }

    /**
     * Unlike the vendor SDK, which puts its settings to use, this stub starts a local session
     * whose scoring reads only the text, the mode, the score adjustment, the service type and the
     * MP3 flag; the app key, secret, server address, timeout, retry, VAD, async, log and
     * offline-fallback settings are stored and never read.
     */
    public static IOralEvalSDK start(Context context, StartConfig cfg, IOralEvalSDK.ICallback callback) {
        OralEvalSession session = new OralEvalSession(cfg, callback);
        session.start();
        return session;
    }
}
