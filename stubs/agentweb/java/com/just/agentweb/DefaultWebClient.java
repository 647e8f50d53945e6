// Stand-in for AgentWeb 4.x (com.just.agentweb, not served by any registry here): how links to
// other apps are opened.
package com.just.agentweb;

public class DefaultWebClient {

    public enum OpenOtherPageWays {
        ASK
    }
}
