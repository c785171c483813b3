/*
 * Callback carrying a success flag plus a failure message string.
 */
package com.lanvezo.xjcgiftool.AD;

public interface OnBasicListener {
	void result(boolean isSuccess, String fail);
}
