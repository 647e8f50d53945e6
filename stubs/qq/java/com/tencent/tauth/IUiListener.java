// Stand-in for the QQ open SDK (com.tencent.tauth, a vendor SDK not served by any registry here).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
