/*
 * Declares callbacks for a click on an item at a position and for a separate text-view click.
 */
package com.evmevex.ustudy.ui.home.interf;

public interface OnItemClickListener {

	void onItemClick(int position);
	
	void onClickTV();
}
