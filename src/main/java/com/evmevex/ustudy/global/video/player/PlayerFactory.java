/*
 * Creates a BasePlayer for a PlayerType, and every type, including EXO and IJK, yields
 * SysMediaPlayer.
 */
package com.evmevex.ustudy.global.video.player;

public class PlayerFactory {

	public enum PlayerType {
		MEDIA,
		EXO,
		IJK
	}
	
	public static BasePlayer get(PlayerType type) {
		switch (type) {
			case MEDIA:
				return new SysMediaPlayer();
			default:
				return new SysMediaPlayer();
		}
	}
}
