/*
 * Models a practice-dialogue response (code, msg, data) whose content holds DialogDetail lines and
 * module descriptors. DialogDetail combines server fields with client state for playback,
 * recording and scoring. The static converters turn StudySituationDetailBean detail models into
 * DialogDetail lists. The two record-path helpers look for existing recordings in the practice
 * cache directory and attach any they find.
 */
package com.evmevex.ustudy.model.english;

import com.evmevex.ustudy.global.Constants;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * 复习巩固-练对话
 */

public class PracticeDialogueInfo implements Serializable {

    public int code;
    public String msg;
    public PracticeDialogContent data;

    public static class PracticeDialogContent implements Serializable {

        public int bookId;
        public int unitId;
        public ArrayList<DialogDetail> detailModels;
        public ArrayList<Modules> moduleModels;

        public ArrayList<DialogDetail> getDetailModels() {
            return detailModels;
        }

        public void setDetailModels(ArrayList<DialogDetail> detailModels) {
            this.detailModels = detailModels;
        }
    }

    public static class Modules implements Serializable {
        public int bookId;
        public int unitId;
        public int moduleId;
        public String moduleName;

    }

    /**
     * Public fields come from the data source. The private fields track playback, recording, score
     * and duration for the line on the client.
     */
    public static class DialogDetail implements Serializable {

        public int id;
        public int type; // 模块类型
        public int moduleId;
        public String text; // 英文句子
        public String mean; // 中文翻译
        public String voiceUrl;
        public String pictureUrl;
        public String soundMark;
        public String direction;
        public String role;


        private int sequence;
        /**
         * Starts at 0 until a score is set or copied in by the converting constructor.
         */
        private double score = 0;
        private String duration;
        private String localAudio = "";
        private boolean isPlaying;
        private boolean isPlayingRec;
        private boolean isRecording = false;
        private int[] scores;
        public boolean isUserSelectedRole;

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        /**
         * The double is passed to SimpleDateFormat, which formats a Number by its long value as
         * epoch milliseconds. The UTC time zone makes 0 read as 00:00:00. Only the last five
         * characters (mm:ss) are kept and the colon becomes a dash. Example: 83500.0 becomes
         * "00:01:23", then "01:23", then "01-23". Hours are dropped, so 3723000 gives "02-03", and
         * fractions of a millisecond are truncated.
         */
        public void setDurationDouble(double duration) {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            String ms = formatter.format(duration);
            ms = ms.substring(ms.length() - 5, ms.length());
            ms = ms.replace(":", "-");
            this.duration = ms;
        }

        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public String getLocalAudio() {
            return localAudio;
        }

        public void setLocalAudio(String localAudio) {
            this.localAudio = localAudio;
        }

        public int[] getScores() {
            return scores;
        }

        public void setScores(int[] scores) {
            this.scores = scores;
        }

        /**
         * A null list leaves scores as it was. Otherwise the elements are unboxed into a new
         * array, and a null element throws NullPointerException.
         */
        public void setScoresList(List<Integer> scoreList) {
            if (scoreList != null) {
                scores = new int[scoreList.size()];
                for (int i = 0; i < scoreList.size(); i++) {
                    scores[i] = scoreList.get(i);
                }
            }
        }

        public int getSequence() {
            return sequence;
        }

        public void setSequence(int sequence) {
            this.sequence = sequence;
        }

        public boolean isPlaying() {
            return isPlaying;
        }

        public void setPlaying(boolean playing) {
            isPlaying = playing;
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


        /**
         * Copies id, type, moduleId, text, mean, voiceUrl, score and role from the detail model.
         * pictureUrl, soundMark and direction stay null, and sequence and duration keep their
         * defaults. The scores array is built only when the source list is non-null, so a null
         * list leaves scores null.
         */
        public DialogDetail(StudySituationDetailBean.DetailModels detailModel) {

            this.isRecording = false;
            this.id = detailModel.getId();
            this.type = detailModel.getType();
            this.moduleId = detailModel.getModuleId();
            this.text = detailModel.getText();
            this.mean = detailModel.getMean();
            this.voiceUrl = detailModel.getVoiceUrl();
            this.score = detailModel.getScore();
            this.role = detailModel.getRole();
            if (detailModel.scores != null) {
                this.scores = new int[detailModel.scores.size()];
                for(int i=0;i<detailModel.scores.size();i++){
                    this.scores[i] = detailModel.scores.get(i);
                }
            }

        }
    }


    /**
     * The PracticeDialogueInfo and its content object exist only to hold the new list, and only
     * that list is returned. The source is getData().allModels, one DialogDetail per model in the
     * same order.
     */
    public static ArrayList<DialogDetail> convertFromStudyDialog(StudySituationDetailBean detailBean) {
        PracticeDialogueInfo practiceInfo = new PracticeDialogueInfo();
        practiceInfo.data = new PracticeDialogueInfo.PracticeDialogContent();
        practiceInfo.data.detailModels = new ArrayList<>(detailBean.getData().allModels.size());
        for (StudySituationDetailBean.DetailModels detailItem : detailBean.getData().allModels) {
            practiceInfo.data.detailModels.add(new DialogDetail(detailItem));
        }
        return practiceInfo.data.detailModels;
    }


    /**
     * Same conversion as convertFromStudyDialog, but it reads getData().getDetailModels() instead
     * of allModels.
     */
    public static ArrayList<DialogDetail> convertFromStudyRoleDialog(StudySituationDetailBean detailBean) {
        PracticeDialogueInfo practiceInfo = new PracticeDialogueInfo();
        practiceInfo.data = new PracticeDialogueInfo.PracticeDialogContent();
        practiceInfo.data.detailModels = new ArrayList<>(detailBean.getData().getDetailModels().size());
        for (StudySituationDetailBean.DetailModels detailItem : detailBean.getData().getDetailModels()) {
            practiceInfo.data.detailModels.add(new DialogDetail(detailItem));
        }
        return practiceInfo.data.detailModels;
    }

    /**
     * For each line, builds the cache path RECORD_PRACTICE_CACHE_FILE_PATH + "read_" + moduleId +
     * "_" + text. Example: moduleId 12 and text "Hello." give "read_12_Hello.". A line with an
     * existing file gets that path as localAudio. A line with no file keeps its previous
     * localAudio.
     */
    public static void setDialogReadRecordPath(ArrayList<DialogDetail> list) {
        for (int index = 0; index < list.size(); index++) {
            String savePath = Constants.RECORD_PRACTICE_CACHE_FILE_PATH + "read_" + list.get(index).moduleId + "_" + list.get(index).text;
            File file = new File(savePath);
            if (file.exists()) {
                list.get(index).setLocalAudio(savePath);
            }
        }
    }

    /**
     * One recording covers the whole dialogue, named "read_dialog_" + moduleId of the first line +
     * "_" + unitId. When that file exists, only the first line gets it as localAudio. An empty
     * list is skipped.
     */
    public static void setDialogReciteRecordPath(ArrayList<DialogDetail> list, String unitId) {
        if (list.size() > 0) {
            String savePath = Constants.RECORD_PRACTICE_CACHE_FILE_PATH + "read_dialog_" + list.get(0).moduleId + "_" + unitId;
            File file = new File(savePath);
            if (file.exists()) {
                list.get(0).setLocalAudio(savePath);
            }
        }
    }
}
