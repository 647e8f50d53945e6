// Stand-in for the Umeng update SDK (com.umeng.update, a discontinued vendor SDK not served by any registry here).
package com.umeng.update;

public class UpdateResponse {
    public String path;
}
