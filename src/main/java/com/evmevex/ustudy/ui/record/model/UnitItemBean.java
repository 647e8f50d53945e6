/*
 * A plain holder for one recording: its file path, duration, text content, type and time stamp,
 * plus two view flags, select and playing, set by screens that list recordings.
 */
package com.evmevex.ustudy.ui.record.model;

/**
 * One recording of a unit. filePath has no extension; the recording is filePath + ".mp3".
 */
public class UnitItemBean {
    private String filePath;
    private String duration;
    private String content;
    private String type;
    /**
     * The time stamp is kept as a String, not parsed into a time.
     */
    private String time_stamp;
    /**
     * The select and playing flags are view state, not part of the recording's data.
     */
    private boolean select;
    private boolean playing;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime_stamp() {
        return time_stamp;
    }

    public void setTime_stamp(String time_stamp) {
        this.time_stamp = time_stamp;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    @Override
    public String toString() {
        // The select and playing flags are left out of the text.
        return "UnitItemBean{" +
                "filePath='" + filePath + '\'' +
                ", duration='" + duration + '\'' +
                ", content='" + content + '\'' +
                ", type='" + type + '\'' +
                ", time_stamp='" + time_stamp + '\'' +
                '}';
    }
}
