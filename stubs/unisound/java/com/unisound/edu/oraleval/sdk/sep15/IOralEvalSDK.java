// Stand-in for the Unisound oral-evaluation SDK (com.unisound.edu.oraleval.sdk.sep15, a vendor SDK not
// served by any registry here): a running
// evaluation and the callbacks it reports to.
package com.unisound.edu.oraleval.sdk.sep15;

public interface IOralEvalSDK {

    enum EndReason {
        UserAction
    }

    enum OfflineSDKError {
        EXPIR
    }

    interface ICallback {
        void onStartOralEval();

        void onStart(IOralEvalSDK who, int audioId);

        void onStop(IOralEvalSDK who, String oralEvalResult, boolean isOfflineResult, String url, EndReason reason);

        void onVolume(IOralEvalSDK who, int value);

        void onAsyncResult(IOralEvalSDK who, String url);

        void onAudioData(IOralEvalSDK who, byte[] data, int offset, int len);

        void onOpusData(IOralEvalSDK who, byte[] data, int offset, int len);

        void onCancel();

        void onError(IOralEvalSDK who, SDKError error, OfflineSDKError ofError);
    }

    /** Ends the recording; the result comes in onStop. */
    void stop();

    /** Ends the recording without a result; onCancel follows. */
    void cancel();
}
