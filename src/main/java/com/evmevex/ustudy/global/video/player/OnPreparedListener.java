/*
 * A callback that receives the BasePlayer once that player reports it is prepared.
 */
package com.evmevex.ustudy.global.video.player;

public interface OnPreparedListener {
	void onPrepared(BasePlayer player);
}
