// Stand-in for the Lelink casting SDK (com.hpplay.sdk.source, a vendor SDK not served by any registry here).
package com.hpplay.sdk.source.api;

public interface IBindSdkListener {
    void onBindCallback(boolean success);
}
