package com.aldemex.eba.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUtils {

	/**
	 * 相对时间: how long ago the date was, e.g. "刚刚", "5分钟前", "3小时前", "2天前"; a date a month or
	 * more ago, or in the future, is given as yyyy-MM-dd.
	 */
	public static String getPassedDateStr(Date date) {
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 0 || minutes >= 30 * 24 * 60) {
			return new SimpleDateFormat("yyyy-MM-dd").format(date);
		}
		if (minutes < 1) {
			return "刚刚";
		}
		if (minutes < 60) {
			return minutes + "分钟前";
		}
		if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		return minutes / (24 * 60) + "天前";
	}
}
