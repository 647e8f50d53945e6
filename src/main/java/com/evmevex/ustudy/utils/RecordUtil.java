package com.evmevex.ustudy.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evmevex.ustudy.ui.record.control.MyRecordTask;

import java.util.ArrayList;

/**
 * The five save methods differ only in pageNum and qType. Each saves only when the save-record
 * preference is on, and each sends the current book name as bookName.
 */
public class RecordUtil {


    public static void saveChineseParagraphReadRecord(Context context, String textId, String sectionName, ArrayList<String> uploadFiles, ArrayList<String> recordFiles){
        String currBookName = SharedPreferencesTools.getCurrBookName(context);
        // An empty or null section becomes a single space, so the name always has two parts. For
        // example, "12" with no section gives "12_ ".
        String textName = textId+"_"+(TextUtils.isEmpty(sectionName)?" ":sectionName);
        if(SharedPreferencesTools.getSaveRecord(context)) {
            MyRecordTask myRecordTask = new MyRecordTask();
            int version =1;
            String tag = "chinese";
            String bookName = currBookName;
            String pageNum = "4"; //课文
            // qType values: 6 paragraph read, 7 paragraph recite, 8 character read, 9 character
            // known, 10 word known.
            int qType = 6;
            // Arguments are passed by position, so keep this order the same in all five methods.
            myRecordTask.execute(version, tag, bookName, textName, pageNum, qType, uploadFiles, recordFiles);
        }
    }


    public static void saveChineseParagraphReciteRecord(Context context, String textId, String sectionName, ArrayList<String> uploadFiles, ArrayList<String> recordFiles){
        String currBookName = SharedPreferencesTools.getCurrBookName(context);
        String textName = textId+"_"+(TextUtils.isEmpty(sectionName)?" ":sectionName);
        if(SharedPreferencesTools.getSaveRecord(context)) {
            MyRecordTask myRecordTask = new MyRecordTask();
            int version =1;
            String tag = "chinese";
            String bookName = currBookName;
            String pageNum = "4"; //课文
            int qType = 7;
            myRecordTask.execute(version, tag, bookName, textName, pageNum, qType, uploadFiles, recordFiles);
        }
    }


    public static void saveChineseCharReadRecord(Context context, String char_name, String word_name, ArrayList<String> uploadFiles, ArrayList<String> recordFiles){
        String currBookName = SharedPreferencesTools.getCurrBookName(context);
        // The same naming rule applies: "字" with no word gives "字_ ".
        String wordName = char_name+"_"+(TextUtils.isEmpty(word_name)?" ":word_name);
        if(SharedPreferencesTools.getSaveRecord(context)) {
            MyRecordTask myRecordTask = new MyRecordTask();
            int version =1;
            String tag = "chinese";
            String bookName = currBookName;
            String pageNum = "5"; //生字
            int qType = 8;
            myRecordTask.execute(version, tag, bookName, wordName, pageNum, qType, uploadFiles, recordFiles);
        }
    }


    public static void saveChineseCharKnowRecord(Context context, String char_name, String word_name, ArrayList<String> uploadFiles, ArrayList<String> recordFiles){
        String currBookName = SharedPreferencesTools.getCurrBookName(context);
        String wordName = char_name+"_"+(TextUtils.isEmpty(word_name)?" ":word_name);
        if(SharedPreferencesTools.getSaveRecord(context)) {
            MyRecordTask myRecordTask = new MyRecordTask();
            int version =1;
            String tag = "chinese";
            String bookName = currBookName;
            String pageNum = "5"; //生字
            int qType = 9;
            myRecordTask.execute(version, tag, bookName, wordName, pageNum, qType, uploadFiles, recordFiles);
        }
    }


    public static void saveChineseWordKnowRecord(Context context, String char_name, String word_name, ArrayList<String> uploadFiles, ArrayList<String> recordFiles){
        String currBookName = SharedPreferencesTools.getCurrBookName(context);
        String wordName = char_name+"_"+(TextUtils.isEmpty(word_name)?" ":word_name);
        if(SharedPreferencesTools.getSaveRecord(context)) {
            MyRecordTask myRecordTask = new MyRecordTask();
            int version =1;
            String tag = "chinese";
            String bookName = currBookName;
            String pageNum = "6"; //生词
            int qType = 10;
            myRecordTask.execute(version, tag, bookName, wordName, pageNum, qType, uploadFiles, recordFiles);
        }
    }


}
