package com.evmevex.ustudy.utils;

//规定常量，各页面间跳转参数值，如与其它页面跳转约定参数，可在些文件中增加
public final class Tag {
    //	单词播放
    public static final String PIP = "pip";
    //	顺序播放
    public static final String SEAMLESS = "seamless";
    //	单词播放和顺序播放
    public static final String LIST = "list";
}
