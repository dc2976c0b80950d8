package com.jalrovex.core;

public final class GeoUtils {

	public static double distance(double x1, double y1, double x2, double y2) {
		return Math.sqrt(Math.abs(x1 - x2) * Math.abs(x1 - x2) + Math.abs(y1 - y2) * Math.abs(y1 - y2));
	}

	/** 计算角度，返回-180到180度之间
	*/
	public static double angleDegrees(double x, double y) {
		return Math.toDegrees(Math.atan2(x, y));
	}

	/**
	 * 计算两点之间的距离是否小于指定距离
	 * @param x1 第一点的x坐标
	 * @param y1 第一点的y坐标
	 * @param distance 指定距离
	 * @param x2 第二点的x坐标
	 * @param y2 第二点的y坐标
	 * @return 在指定距离内则返回true，否则返回false
	 */
	public static boolean withinRadius(float x1, float y1, float distance, float x2, float y2) {
		return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)) < distance;
	}

	/**
	 * 检查文本是否为空
	 * @param text 待检测的文本内容
	 * @return 如果为空，则返回false，否则返回true
	 */
	public static boolean isNotBlank(String text) {
		return text != null && !"".equals(text.trim());
	}

	/**
	 * 检查文本是否为空
	 * @param text 待检测的文本内容
	 * @return 如果为空，则返回true，否则返回false
	 */
	public static boolean isBlank(String text) {
		return text == null || "".equals(text.trim());
	}

}
