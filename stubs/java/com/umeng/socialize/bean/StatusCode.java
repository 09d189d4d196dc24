/*
 * Stand-in for the Umeng social share SDK's StatusCode (com.umeng.socialize), not the real one.
 */
package com.umeng.socialize.bean;

public class StatusCode {

	public static final int ST_CODE_SUCCESSED = 200;
}
