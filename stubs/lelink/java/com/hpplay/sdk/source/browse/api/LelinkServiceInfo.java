// Stand-in for the Lelink casting SDK (com.hpplay.sdk.source, a vendor SDK not served by any registry here): a TV found by
// browsing (none is ever found here).
package com.hpplay.sdk.source.browse.api;

public class LelinkServiceInfo {
}
