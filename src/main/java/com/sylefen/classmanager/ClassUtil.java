/*
 * Static helpers for the class screens. recordCourse builds a GET query from the course item id,
 * state, result text, instance id and the current user id, and only prints whether the server's
 * JSON flag came back true. getClassState compares the clock with a lesson's start and end times.
 * set, getNoticeNum and getQuestionNum share one SharedPreferences file named after the user id,
 * with keys "<courseId>_1" for notices and "<courseId>_2" for questions, so writers must build
 * keys the same way. isCourseEnable checks an item against the group just before it.
 */
package com.sylefen.classmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.classmanager.data.CourseItem;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.util.ContextUtil;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.UrlUtil;

import java.util.List;

/**
 * Static helpers for class screens: uploading course viewing records, working out a lesson's live
 * state, and keeping per-user notice and question counts in SharedPreferences.
 */
public class ClassUtil {
	
	/**上传课程观看记录*/
	public static void recordCourse( String courseid ,int state,String result ,int contentId){

		// The user id is read from UserInfo at call time, so the record is tied to whoever is
		// logged in when the call is made.
		String url = UrlUtil.preNewUrl("classes/writeUserCourseHistory") + "?userId=" +UserInfo.getUserId()+ "&courseItemId=" + courseid
				+ "&state=" + state + "&result="
				+ result + "&instId=" + contentId;
		
		HttpUtilsSingleton.getInstance().get(url, new RequestCallbackEx<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				try {
					String result = responseInfo.result;
					if (!TextUtils.isEmpty(result)) {
						// The body goes through StringUtil.decodeUtf8 before parsing; a missing
						// flag or malformed body lands in the catch below, which only prints.
						JSONObject jsonObject = JSONObject.parseObject(StringUtil
								.decodeUtf8(result));
						boolean isOk = jsonObject.getBoolean("flag");
						if(isOk){ 
							System.out.println("上传记录成功");
						}
						else
							System.out.println("上传记录失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("上传记录error");
				}
			}

			@Override
			public void onNo(HttpException error, String msg) {
				super.onNo(error, msg);
			}
		});
	}
	
	/**根据课节起始时间，结束时间获取当前课程所处的状态*/
	public static int getClassState(long startTime,long endTime){//4-正在直播，3-即将直播，5-回看
		// The branches cover every ordering of the clock against the two bounds, and the end time
		// itself counts as replay. Example with start 1000 and end 2000: now 999 gives 3, now 1500
		// gives 4, now 2000 gives 5.
		int course_status = 0;
		long cur_time = System.currentTimeMillis();
		if ( cur_time < startTime ) {
			course_status = 3;
		} else if ( cur_time >= startTime && cur_time < endTime ) {
			course_status = 4;
		} else if ( cur_time >= endTime ) {
			course_status = 5;
		}
		return course_status;
	}
	
	/**使用SharedPreferences存储某个对应的某条课程的通知或者是问卷数目*/
	public static void set( Context ctx , String userId , String url , int num ) {
		try {
			// The file is named by userId, so counts are kept apart per user; the key is the url
			// argument, which AnnouncementActivity passes as "<classId>_1".
			SharedPreferences sp = ctx.getSharedPreferences(userId, Context.MODE_PRIVATE ); // 私有数据
			SharedPreferences.Editor spEd = sp.edit(); // 获取编辑器
			spEd.putInt(url, num);
			// commit writes synchronously; any exception is printed and the value is not stored.
			spEd.commit(); // 提交修改
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**从SharedPreferences中取出某个对应的某条课程的通知或者是问卷数目*/
	public static int getNoticeNum( String userId , String courseId  ) {
		int noticeNum = 0;
		try {
			SharedPreferences share = ContextUtil.getInstance().getSharedPreferences(userId, Context.MODE_PRIVATE); // 私有数据
			// Same file as set, key suffix 1; gives 0 when the key is absent or on any exception.
			noticeNum = share.getInt(courseId + "_" + 1, 0);
		} catch (Exception e) {
		}
		return noticeNum;
	}
	public static int getQuestionNum( String userId , String courseId  ) {
		int quesNum = 0;
		try {
			SharedPreferences share = ContextUtil.getInstance().getSharedPreferences(userId, Context.MODE_PRIVATE); // 私有数据
			// Key "<courseId>_2" is the question count; QuestionActivity writes the same key.
			// Returns 0 if the key is absent or on any exception.
			quesNum = share.getInt(courseId + "_" + 2, 0);
		} catch (Exception e) {
		}
		return quesNum;
	}
	
	/**判断剩余课程是否可以选修*/
	public static boolean isCourseEnable(long courseId, int curGroupPos, List<List<CourseItem>> allCourseLists) {
		
		// Group 0 and a null list always allow the course; only later groups are checked, and only
		// against the group just before them.
		if( curGroupPos != 0 && allCourseLists != null ){
			try {
				if( allCourseLists.size() > 0 ){
					//从上一个课程列表中获得该选修课程是否是必修课程
					List<CourseItem> lastCourseLists = allCourseLists.get( curGroupPos - 1 );
					if( lastCourseLists != null && lastCourseLists.size() > 0 ){
						for ( CourseItem courseItem : lastCourseLists ) {
							//如果在必修的课程中找到该选修课程,且课程可选标志 != 2,则该课程不能被选修
							if( courseItem.courseId == courseId && !TextUtils.isEmpty(courseItem.isCompulsory) && courseItem.isCompulsory.equals("Y") && courseItem.state != 2 ){
								// Example: an item in the previous group with the same id,
								// isCompulsory "Y" and state 1 blocks the course; the same item
								// with state 2 lets it through.
								return false;
							}
						}
					}
				}
			} catch (Exception e) {
				// An index past the end throws inside the try and is printed here, and the method
				// then returns true.
				e.printStackTrace();
			}
		}
		return true;
	}
}
