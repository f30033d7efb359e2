package com.sylefen.manager.service;

/**
 * 问答接口的参数名与返回字段名。
 */
public class Interface {
	/** 查询回答的参数：问题ID、用户ID */
	public static final String[] QA_ANSWER_PARAM = { "comment.mindid", "comment.userid" };
	/** 回答的字段 */
	public static final String[] QA_ANSWER_RESULT = { "id", "name", "content", "datetime",
			"anonymous", "headurl", "userid", "maincontentid" };
	/** 问题的字段：0 问题ID，1 内容，2 图片，3 发布时间，4 回答数，5 头像，6 提问者，7 匿名，8 用户ID */
	public static final String[] QA_NEW_QUESTION_RESULT = { "Mindsid", "Mind", "Imageurl",
			"Publishtime", "comments", "headurl", "Name", "anonymous", "userid" };
}
