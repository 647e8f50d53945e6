/*
 * Holds a question practice set: a code, a message and a QuestionInfo listing Questions with a
 * score. Static factories build Questions from wrong-word records or from a study response. Each
 * Question stores its stem, its '|'-separated answers and its confusing options. It checks the
 * chosen answer, builds the option array through CommonTools.randomStringArray, and renders the
 * stem into a TextView with each '#' filled in.
 */
package com.evmevex.ustudy.model.chinese;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.evmevex.ustudy.model.english.WordWrongDetailModels;
import com.evmevex.ustudy.utils.CommonTools;

import java.io.Serializable;
import java.util.ArrayList;

public class CnPracticeQuestionInfo implements Serializable {

    public int code;
    public String msg;
    public QuestionInfo data;

    /**
     * Copies userAnswer from each record but leaves score at 0 and positions at -1.
     */
    public static CnPracticeQuestionInfo convertFromWrongWord(ArrayList<WordWrongDetailModels> words) {
        CnPracticeQuestionInfo result = new CnPracticeQuestionInfo();
        result.data = new QuestionInfo();
        result.data.questions = new ArrayList<>(words.size());
        for (WordWrongDetailModels word : words) {
            result.data.questions.add(new Question(word));
        }
        return result;
    }

    /**
     * Needs non-null data and resultList; copies the score, answers and list positions in order.
     */
    public static CnPracticeQuestionInfo convertFromStudy(CnStudyQuestionInfo questionInfo) {
        CnPracticeQuestionInfo result = new CnPracticeQuestionInfo();
        result.data = new QuestionInfo();
        result.data.score = questionInfo.data.score;
        result.data.questions = new ArrayList<>(questionInfo.data.resultList.size());
        for (CnStudyQuestionInfo.Question q : questionInfo.data.resultList) {
            result.data.questions.add(new Question(q));
        }
        return result;
    }

    public static class QuestionInfo implements Serializable {

        public ArrayList<Question> questions;
        public boolean hasDone;
        public int evalType;
        public int score;
    }

    public static class Question implements Serializable {
        public int questionId;
        public String voiceUrl;
        public String voiceName;
        public String content;            //题干
        public String answer;             //答案
        public String confuse;            //混淆选项
        public String pinyin;             //拼音

        public String userAnswer;

        public int positionInList = -1;

        public Question() {
        }

        public Question(WordWrongDetailModels word) {
            // Throws NumberFormatException for a non-numeric word id.
            questionId = Integer.parseInt(word.getWordId());
            voiceUrl = word.getVoiceUrl();
            confuse = word.confuse;
            pinyin = word.pinyin;
            content = word.content;
            answer = word.answer;
            userAnswer = word.getUserAnswer();
        }

        public Question(CnStudyQuestionInfo.Question q) {
            questionId = q.id;
            voiceUrl = q.voiceUrl;
            confuse = q.confuse;
            pinyin = q.pinyin;
            content = q.content;
            answer = q.answer;
            userAnswer = q.userAnswer;
            positionInList = q.positionInList;
        }

        public int getWordLength() {
            // Counts the chars of the raw stem, including any '#' and '|' markers.
            return content.length();
        }

        public boolean isSelectRight() {
            // Uses an exact match of the whole answer, so with several blanks userAnswer must
            // equal the full '|'-joined answer. A null userAnswer gives false, and a null answer
            // throws.
            return answer.equals(userAnswer);
        }

        public String[] getSelectItemsArray() {
            // Joins the answers and confusing options with '|' and splits them into one array. For
            // example, answer 爱 and confuse 恨|喜 give 爱, 恨, 喜 before CommonTools.randomStringArray
            // is applied.
            return CommonTools.randomStringArray((answer + "|" + confuse).split("\\|"));
        }

        public void showRightAnswer(TextView tv) {
            // Here each '|' in the stem becomes a line break, while showRightAnswer2 deletes it.
            String text = content.replaceAll("\\|", "\n");
            String[] answers = answer.split("\\|");
            StringBuilder sb = new StringBuilder();
            char ch;
            int index = 0;
            int length = text.length();
            // each '#' placeholder is replaced by the next answer
            for (int i = 0; i < length; i++) {
                ch = text.charAt(i);
                if (ch == '#') {
                    // Throws ArrayIndexOutOfBoundsException when the stem has more '#' than answer
                    // parts.
                    sb.append(answers[index]);
                    index++;
                } else {
                    sb.append(text.charAt(i));
                }
            }

            // Span positions cover each inserted answer in the final text.
            SpannableString ss = new SpannableString(sb.toString());
            int backColor = 0xFF1CAFF6;
            // The second pass re-walks the same text. Each ordinary char advances pos by one and
            // each '#' by its answer's length. For example, stem 我#你|他# with answer 爱|好 gives
            // 我爱你\n他好 with spans [1,2) and [5,6).
            length = text.length();
            int pos = 0;
            index = 0;
            for (int i = 0; i < length; i++) {
                ch = text.charAt(i);
                if (ch == '#') {
                    int end = pos + answers[index].length();
                    ForegroundColorSpan span = new ForegroundColorSpan(backColor);
                    // With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at a span's start takes its
                    // color, but text inserted at its end does not.
                    ss.setSpan(span, pos, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    pos = end;
                    index++;
                } else {
                    pos++;
                }
            }
            tv.setText(ss);
        }

        public void showRightAnswer2(TextView tv) {
            // Deletes each '|' and wraps each answer in full-width brackets, so 我#你 with answer 爱
            // gives 我（爱）你. No coloring is applied.
            String text = content.replaceAll("\\|", "");
            String[] answers = answer.split("\\|");
            StringBuilder sb = new StringBuilder();
            char ch;
            int index = 0;
            int length = text.length();
            for (int i = 0; i < length; i++) {
                ch = text.charAt(i);
                if (ch == '#') {
                    sb.append("（");
                    sb.append(answers[index]);
                    sb.append("）");
                    index++;
                } else {
                    sb.append(text.charAt(i));
                }
            }
            tv.setText(sb.toString());
        }
    }
}
