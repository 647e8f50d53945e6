package com.evmevex.ustudy.global;

import com.evmevex.ustudy.R;

/***********************************************
 * 功能描述：练习列表的图标和配色，每四个单元循环一次
 ***********************************************/
public class ImageResources {

    /**
     * [题型][配色]：题型依次为单词、课文、对话、拼写
     */
    public static final int[][] PRACTICE_ICONS = {
            {R.drawable.practice_icon_word_0, R.drawable.practice_icon_word_1, R.drawable.practice_icon_word_2, R.drawable.practice_icon_word_3},
            {R.drawable.practice_icon_kewen_0, R.drawable.practice_icon_kewen_1, R.drawable.practice_icon_kewen_2, R.drawable.practice_icon_kewen_3},
            {R.drawable.practice_icon_dialogue_0, R.drawable.practice_icon_dialogue_1, R.drawable.practice_icon_dialogue_2, R.drawable.practice_icon_dialogue_3},
            {R.drawable.practice_icon_spell_0, R.drawable.practice_icon_spell_1, R.drawable.practice_icon_spell_2, R.drawable.practice_icon_spell_3}
    };

    /**
     * [配色][0] 主色（展开的条目背景、边框），[配色][1] 浅色（进度）
     */
    public static final String[][] PRACTICE_COLORS = {
            {"#20b1f7", "#b9e6ff"},
            {"#ff9240", "#fde0ba"},
            {"#7acd88", "#d4f0d9"},
            {"#fc634d", "#fed0ca"}
    };

    /**
     * 单元序号图标，按单元位置取
     */
    public static final int[] PRACTICE_INDEX = {
            R.drawable.practice_index_1, R.drawable.practice_index_2, R.drawable.practice_index_3, R.drawable.practice_index_4,
            R.drawable.practice_index_5, R.drawable.practice_index_6, R.drawable.practice_index_7, R.drawable.practice_index_8,
            R.drawable.practice_index_9, R.drawable.practice_index_10, R.drawable.practice_index_11, R.drawable.practice_index_12,
            R.drawable.practice_index_13, R.drawable.practice_index_14, R.drawable.practice_index_15, R.drawable.practice_index_16,
            R.drawable.practice_index_17, R.drawable.practice_index_18, R.drawable.practice_index_19, R.drawable.practice_index_20
    };
}
