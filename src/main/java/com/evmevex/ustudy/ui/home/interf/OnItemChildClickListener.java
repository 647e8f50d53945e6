/*
 * Declares a callback that receives the position of a clicked child view.
 */
package com.evmevex.ustudy.ui.home.interf;

public interface OnItemChildClickListener {
	void onItemChildClick(int position);
}
