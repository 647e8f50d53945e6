/*
 * Carries a language flag and a flag for whether the home book changed, as one event.
 */
package com.evmevex.ustudy.ui.home.event;

public class ChangeBookEvent {
    public boolean isCn;
    public boolean isDifferentBook; //是否切换了主页的绘本

    public ChangeBookEvent(boolean isCn,boolean isDifferentBook) {
        this.isCn = isCn;
        this.isDifferentBook=isDifferentBook;
    }

}
