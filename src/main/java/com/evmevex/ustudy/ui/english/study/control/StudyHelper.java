/*
 * Wraps two EnglishApi requests, the study-unit list for a book and one exercise's detail, and
 * reports each result to a caller-supplied Handler. On response code 200 the result goes into a
 * Bundle and is sent with NEXT or DETAIL_NEXT. A non-200 code only shows a toast, and a failed
 * request sends an empty ERROR or DETAIL_ERROR. The shared instance keeps no state of its own, so
 * each call is independent.
 */
package com.evmevex.ustudy.ui.english.study.control;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evmevex.ustudy.api.EnglishApi;
import com.evmevex.ustudy.model.english.StudySituationDetailBean;
import com.evmevex.ustudy.model.english.StudyUnitInfo;
import com.evmevex.ustudy.utils.ToastUtil;

import rx.Subscriber;

public class StudyHelper {

	/**
	 * Message codes for the unit-list request: NEXT carries the StudyUnitInfo in its Bundle, ERROR
	 * is sent with no data.
	 */
	public static final int NEXT = 1001;
	public static final int COMPLETED = 1002;
	public static final int ERROR = 1003;

	/**
	 * Bundle key for the unit list; getData writes the same text as a literal, so the two must
	 * stay equal for receivers reading by this constant.
	 */
	public static final String DATA_RESOURCE = "DATA_RESOURCE";

	/**
	 * Bundle keys of a DETAIL_NEXT message; getExerciseDetail writes "type", "score" and
	 * "exercise_id" as literals that match these values.
	 */
	public static final String DETAIL_DATA_RESOURCE = "DETAIL_DATA_RESOURCE";
	public static final String DETAIL_DATA_REQUEST_TYPE = "type";
	public static final String DETAIL_DATA_SCORE = "score";
	public static final String DETAIL_DATA_EXERCISE_ID = "exercise_id";


	/**
	 * The detail codes (2001 to 2003) differ from the list codes (1001 to 1003), so one Handler
	 * can tell both replies apart by msg.what.
	 */
	public static final int DETAIL_NEXT = 2001;
	public static final int DETAIL_COMPLETED = 2002;
	public static final int DETAIL_ERROR = 2003;

	private static final String TAG = StudyHelper.class.getSimpleName();

	/**
	 * volatile so a thread that reads a non-null reference also sees the fully constructed object.
	 */
	private static volatile StudyHelper singleton;

	private StudyHelper() {}

	/**
	 * Double-checked locking: the unlocked check skips the lock once the instance exists, and the
	 * check inside the lock stops two racing threads from each creating one.
	 */
	public static StudyHelper getSingleton() {
		if (singleton == null) {
			synchronized (StudyHelper.class) {
				if (singleton == null) {
					singleton = new StudyHelper();
				}
			}
		}
		return singleton;
	}


	/**
	 * Posts a NEXT message only when the response code is 200. Other codes show a toast, and
	 * errors send ERROR.
	 */
	public void getData(final Context mContext, int bookId,final Handler handler) {
		// onCompleted is empty, so only onNext and onError reach the handler.
		EnglishApi.getInstance().getEnStudyList(mContext,bookId, new Subscriber<StudyUnitInfo>() {
			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
				handler.sendEmptyMessage(ERROR);
			}

			@Override
			public void onNext(StudyUnitInfo info) {
				if(info.getCode()==200) {
					Message msg = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putSerializable("DATA_RESOURCE", info);
					msg.setData(bundle);
					msg.what = NEXT;
					// 由handler发送message
					handler.sendMessage(msg);
				}else{
					// Non-200 code: the caller's Handler receives no message for this request.
					ToastUtil.showLong(mContext,"网络有问题，请稍后再试!");
				}
			}
		});
	}
	/**
	 * The request sends only exerciseID; type, score and moduleName are echoed back in the Bundle
	 * so the receiver can act on the exercise that asked. For example, exerciseID 7, type 2, score
	 * 85 yields exercise_id 7, type 2, score 85 beside the bean. "moduleName" has no constant
	 * here.
	 */
	public void getExerciseDetail(final Context mContext, final int exerciseID, final int type, final int score,
								  final Handler handler, final String moduleName) {
		EnglishApi.getInstance().getEnStudyDetail(mContext,exerciseID, new Subscriber<StudySituationDetailBean>() {

			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
				handler.sendEmptyMessage(DETAIL_ERROR);
			}

			@Override
			public void onNext(StudySituationDetailBean bean) {
				if(bean.getCode()==200) {
					Message msg = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putSerializable(DETAIL_DATA_RESOURCE, bean);
					bundle.putInt("type", type);
					bundle.putInt("score", score);
					bundle.putInt("exercise_id", exerciseID);
					bundle.putString("moduleName", moduleName);
					msg.setData(bundle);
					msg.what = DETAIL_NEXT;
					// 由handler发送message
					handler.sendMessage(msg);
				}else{
					ToastUtil.showLong(mContext,"网络有问题，请稍后再试!");
				}
			}

		});
	}
	/**
	 * Same as the overload above but without moduleName, so a receiver reading "moduleName" from
	 * this Bundle gets null.
	 */
	public void getExerciseDetail(final Context mContext, final int exerciseID, final int type, final int score,
								  final Handler handler) {
		EnglishApi.getInstance().getEnStudyDetail(mContext,exerciseID, new Subscriber<StudySituationDetailBean>() {

			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
				handler.sendEmptyMessage(DETAIL_ERROR);
			}

			@Override
			public void onNext(StudySituationDetailBean bean) {
				if(bean.getCode()==200) {
					Message msg = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putSerializable(DETAIL_DATA_RESOURCE, bean);
					bundle.putInt("type", type);
					bundle.putInt("score", score);
					bundle.putInt("exercise_id", exerciseID);
					msg.setData(bundle);
					msg.what = DETAIL_NEXT;
					// 由handler发送message
					handler.sendMessage(msg);
				}else{
					ToastUtil.showLong(mContext,"网络有问题，请稍后再试!");
				}
			}

		});
	}

}
