// Stand-in for the Umeng update SDK (com.umeng.update, a discontinued vendor SDK not served by any registry here).
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
