/*
 * Models a reply with a status code, a success flag, a message and a data payload holding two
 * lists, banner and news. The Banner and Weekly items carry the same fields: ids, names, pictures,
 * links, ordering and state values, and timestamps kept as strings.
 */
package com.evmevex.ustudy.ui.home.entity;

import java.util.List;

public class BannerAndWeeklyResponse {
    public int code;
    public boolean success;
    public String msg;
    public BannerWeekly data;

    /**
     * These inner classes are not static, so each instance belongs to an enclosing response
     * object.
     */
    public class BannerWeekly{
        public List<Banner> banner;

        public List<Weekly> news;
        
    }
    public class Banner{
        public int channelIndex;
        public String createTime;
        public String description;
        public String edit;
        public int id;
        public String link;
        public int linkType;
        public String name;
        public String picture;
        public int sequence;
        public int state;
        public int type;
        public String updateTime;
    }
    public class Weekly {
        public int channelIndex;
        public String createTime;
        public String description;
        public String edit;
        public int id;
        public String link;
        public int linkType;
        public String name;
        public String picture;
        public int sequence;
        public int state;
        public int type;
        public String updateTime;
    }
}
