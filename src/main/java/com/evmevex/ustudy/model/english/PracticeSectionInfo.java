/*
 * Models a text-reading practice response (code, msg, data) whose content holds Section sentences
 * and module descriptors. Section combines server fields with client state for playback,
 * recording, score, duration and time. convertFromStudySection builds Sections from
 * StudySituationDetailBean detail models. The two record-path helpers attach recordings already in
 * the practice cache, one per sentence or one for the whole text.
 */
package com.evmevex.ustudy.model.english;

import android.util.Log;

import com.evmevex.ustudy.global.Constants;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 复习巩固-读课文
 */
public class PracticeSectionInfo implements Serializable {

    public int code;
    public String msg;
    public PracticeSectionContent data;

    public static class PracticeSectionContent implements Serializable {

        public int bookId;
        public int unitId;

        public ArrayList<Section> detailModels;
        public ArrayList<Modules> moduleModels;

        public ArrayList<Section> getDetailModels() {
            return detailModels;
        }

        public void setDetailModels(ArrayList<Section> detailModels) {
            this.detailModels = detailModels;
        }
    }

    public static class Modules implements Serializable {
        public int bookId;
        public int unitId;
        public int moduleId;
        public String moduleName;
    }

    public static class Section implements Serializable {

        public int id; // 句子id
        public int type; // 模块类型
        public int moduleId;
        public String text; // 英文句子
        public String mean; // 中文翻译
        public String voiceUrl; // mp3
        public String pictureUrl; // 图片
        public String soundMark;
        private List<Integer> scores;
        private double score;
        private boolean isPlaying = false;
        private boolean isPlayingRec = false;
        private boolean isRecording = false;
        private String localAudio;
        private long duration;
        private long time;
        /**
         * Copies id, type, moduleId, text, mean, voiceUrl and score. pictureUrl and soundMark stay
         * null. scores is assigned the same List object that detail.scores refers to, so a change
         * made through either one is seen by both. Each construction also writes the type to the
         * error log.
         */
        public Section(StudySituationDetailBean.DetailModels detail) {

            this.id = detail.getId();
            this.type = detail.getType();
            Log.e("bbbb", "" + type);
            this.moduleId = detail.getModuleId();
            this.text = detail.getText();
            this.mean = detail.getMean();
            this.voiceUrl = detail.getVoiceUrl();
            this.score = detail.getScore();
            this.scores = detail.scores;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public List<Integer> getScores() {
            return scores;
        }

        public void setScores(List<Integer> scores) {
            this.scores = scores;
        }

        public boolean isPlaying() {
            return isPlaying;
        }

        public void setPlaying(boolean playing) {
            isPlaying = playing;
        }

        public String getLocalAudio() {
            return localAudio;
        }

        public void setLocalAudio(String localAudio) {
            this.localAudio = localAudio;
        }

        public boolean isPlayingRec() {
            return isPlayingRec;
        }

        public void setPlayingRec(boolean playingRec) {
            isPlayingRec = playingRec;
        }

        public boolean isRecording() {
            return isRecording;
        }

        public void setRecording(boolean recording) {
            isRecording = recording;
        }
    }

    /**
     * The wrapper PracticeSectionInfo only holds the list being built, and just the list is
     * returned, with one Section per input model in order.
     */
    public static ArrayList<Section> convertFromStudySection(ArrayList<StudySituationDetailBean.DetailModels> detailModels) {
        PracticeSectionInfo practiseInfo = new PracticeSectionInfo();
        practiseInfo.data = new PracticeSectionInfo.PracticeSectionContent();
        practiseInfo.data.detailModels = new ArrayList<>(detailModels.size());

        for (StudySituationDetailBean.DetailModels detailItem : detailModels) {
            practiseInfo.data.detailModels.add(new Section(detailItem));
        }
        return practiseInfo.data.detailModels;
    }

    /**
     * Per-sentence recording names are "read_" + unitId + "_" + moduleId followed directly by the
     * index, padded to two digits below 10. Example: unitId 3, moduleId "5" and index 4 give
     * "read_3_504", and index 12 gives "read_3_512". Only sentences whose file exists get
     * localAudio set.
     */
    public static void setSectionReadRecordPath(ArrayList<Section> list, int unitId, String moduleId) {
        for (int index = 0; index < list.size(); index++) {
            String savePath;
            if (index < 10) {
                savePath = Constants.RECORD_PRACTICE_CACHE_FILE_PATH + "read_" + unitId + "_" + moduleId + "0" + index;
            } else {
                savePath = Constants.RECORD_PRACTICE_CACHE_FILE_PATH + "read_" + unitId + "_" + moduleId + index;
            }
            File file = new File(savePath);
            if (file.exists()) {
                list.get(index).setLocalAudio(savePath);
            }
        }
    }

    /**
     * The whole-text recording uses "read_" + unitId + "_" + moduleId with no index suffix and is
     * attached to the first Section only. An empty list is skipped.
     */
    public static void setSectionReciteRecordPath(ArrayList<Section> list, int unitId, String moduleId) {
        if (list.size() > 0) {
            String savePath = Constants.RECORD_PRACTICE_CACHE_FILE_PATH + "read_" + unitId + "_" + moduleId;
            File file = new File(savePath);
            if (file.exists()) {
                list.get(0).setLocalAudio(savePath);
            }
        }
    }
}
