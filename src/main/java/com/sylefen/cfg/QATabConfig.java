package com.sylefen.cfg;

/**
 * 问答页签配置，由 assets/qa_tabs 经 fastjson 填入。
 * type 为发给服务器的列表类型（Hot、Latest、Rubbish、Prefecture）。
 */
public class QATabConfig {
	public String title; // 页签标题
	public String type; // 列表类型
	public boolean newQARefresh; // 提问成功后是否刷新此页签

	public boolean isNewQARefresh() {
		return newQARefresh;
	}
}
