/*
 * Groups the ids, type codes, titles, url and file name of one downloadable item as public mutable
 * fields, with no behaviour.
 */
package com.evmevex.ustudy.model;

public class DownloadInfo {
    public int moduleId;
    public int levelId;
    public int levelType;
    public int fileType;
    public int exerciseType;
    public int optionType;
    public int unitId;
    public String title;
    public String url;
    public int bookId;
    public String fileName;
    public String unitTitle;
    public String moduleName;
    public String unitName;
    public int detailsId;
    public int homeworksId;


}
