/*
 * Serializable record of one post with its poster, comment, tag, image and point details. Almost
 * every field is a public String, so values such as hits, integral and hascomments stay as text
 * rather than numbers or flags. Each field except Imageurl-style naming aside also has a getter
 * and setter, and because the fields are public as well, direct access and the accessors read and
 * write the same value. Publishtime is the only numeric field and is stored as a long.
 */
package com.sylefen.classmanager.data;

import java.io.Serializable;

public class Question implements Serializable{
	public String anonymous;//匿名
	public String comments;//评论
	public String headurl;//post_by头像
	public String comment;
	public String commenterhead;
	public String Name;//post_by名称
	public String hits;//被查看次数统计
	public String userid;
	public String hascomments;//是否有评论
	public String maincontenttitle;//标签名称
	public String Imageurl;//图片URL地址
	public String Mind;//帖子内容
	public String Mindsid;//主题ID
	public String criterion;//积分
	public String integralname;//积分名称
	public String integral;//积分值
	public String lvl;//代表等级
	public String getMindsid() {
		return Mindsid;
	}
	public void setMindsid(String mindsid) {
		Mindsid = mindsid;
	}
	public String getMind() {
		return Mind;
	}
	public void setMind(String mind) {
		Mind = mind;
	}
	public String getImageurl() {
		return Imageurl;
	}
	public void setImageurl(String imageurl) {
		Imageurl = imageurl;
	}
	/**
	 * The publish-time accessors are the only ones that take or return a long; the field itself is
	 * declared just below them.
	 */
	public long getPublishtime() {
		return Publishtime;
	}
	public void setPublishtime(long publishtime) {
		Publishtime = publishtime;
	}
	public long Publishtime;//发布时间
	
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	/**
	 * These accessors use the state field declared further down the class.
	 */
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getAnonymous() {
		return anonymous;
	}
	public void setAnonymous(String anonymous) {
		this.anonymous = anonymous;
	}
	public String getHascomments() {
		return hascomments;
	}
	public void setHascomments(String hascomments) {
		this.hascomments = hascomments;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	/**
	 * state is only stored and returned here; no value or meaning is set within this class.
	 */
	public String state;
	
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getIntegral() {
		return integral;
	}
	public void setIntegral(String integral) {
		this.integral = integral;
	}
	public String getIntegralname() {
		return integralname;
	}
	public void setIntegralname(String integralname) {
		this.integralname = integralname;
	}
	public String getLvl() {
		return lvl;
	}
	public void setLvl(String lvl) {
		this.lvl = lvl;
	}
	public String getCriterion() {
		return criterion;
	}
	public void setCriterion(String criterion) {
		this.criterion = criterion;
	}
	public String getHeadurl() {
		return headurl;
	}
	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}
	public String getHits() {
		return hits;
	}
	public void setHits(String hits) {
		this.hits = hits;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getCommenterhead() {
		return commenterhead;
	}
	public void setCommenterhead(String commenterhead) {
		this.commenterhead = commenterhead;
	}
	public String getMaincontenttitle() {
		return maincontenttitle;
	}
	public void setMaincontenttitle(String maincontenttitle) {
		this.maincontenttitle = maincontenttitle;
	}
}
