/*
 * Holds shared Bluetooth LE limits: the scan period, the connection timeout and the number of
 * reconnect attempts.
 */
package com.lorvitia.smalllovely.service;

public class BleConfig {

	//扫描超时
	public static final int SCAN_PERIOD = Integer.MAX_VALUE;

	//连接超时
	public static final int CONNECT_TIME_OUT = 12000;
	
	//重连次数
	public static final int RECONNECTSECOND = 2;

	
}
