/*
 * Lifecycle callbacks for a recording, each with an empty default, so subclasses override only the
 * events they need.
 */
package com.evmevex.ustudy.global.record;

public abstract class RecordStatusListener {

    /*
       准备
     */
    public void onReady() {

    }

    /*
      开始
    */
    public void onStart() {

    }

    /*
      结束
    */
    public void onStop() {

    }

    /*
     错误
   */
    public void onError() {

    }
}
