// Stand-in for the Lelink casting SDK (com.hpplay.sdk.source, a vendor SDK not served by any registry here): the result of
// a search for TVs.
package com.hpplay.sdk.source.browse.api;

import java.util.List;

public interface IBrowseListener {
    int BROWSE_SUCCESS = 1;

    void onBrowse(int resultCode, List<LelinkServiceInfo> list);
}
