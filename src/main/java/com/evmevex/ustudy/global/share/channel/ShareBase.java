/*
 * Common base for share channels, holding the Context that subclasses pass to their platform SDKs.
 */
package com.evmevex.ustudy.global.share.channel;

import android.content.Context;

import com.evmevex.ustudy.global.share.interfaces.IShareBase;

public abstract class ShareBase implements IShareBase {

    Context context;

    public ShareBase(Context context) {
        this.context = context;
    }
}
