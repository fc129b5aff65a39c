/*
 * Collects the fixed identifiers that the Bluetooth LE tag code shares: broadcast Intent action
 * names, GATT service, characteristic and descriptor UUIDs, and command or event codes held as
 * hexadecimal text. Nothing here has state or behavior. Other classes compare against these values
 * or send them, so changing one changes what the app and the tag exchange. The UUIDs use the
 * Bluetooth base form 0000xxxx-0000-1000-8000-00805F9B34FB, where only the four hex digits after
 * 0000 differ.
 */
package com.lorvitia.smalllovely.service;

import java.util.UUID;

public class BleSettings {
		
	// 广播
	public static final String ACTION_DISCONN = "com.lorvitia.small_lovely.disconn";
	/**
	 * The action names share one prefix but are distinct strings, so a receiver must register for
	 * each action it wants.
	 */
	public static final String ACTION_DISCOVERSERY = "com.lorvitia.small_lovely.discovery";
	public static final String ACTION_RSSI = "com.lorvitia.small_lovely.rssi";
	
	//服务
    
	//电池服务
	public static final UUID BATTERY_SERVICE = UUID.fromString("0000180F-0000-1000-8000-00805F9B34FB");
	/**
	 * 0x2A19 is the standard Battery Level characteristic, found inside the 0x180F Battery Service
	 * above.
	 */
	public static final UUID BATTERY_CHAR = UUID.fromString("00002A19-0000-1000-8000-00805F9B34FB");
     
	//标签自定义服务主服务
	public static final UUID TAG_SERVICE = UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB");
	//通知手机
	public static final UUID FIND_PHONE_CHAR = UUID.fromString("0000FFF1-0000-1000-8000-00805F9B34FB");
	//找标签
	public static final UUID FIND_TAG_CHAR = UUID.fromString("0000FFF2-0000-1000-8000-00805F9B34FB");

    
	//描述
	public static final UUID UUID_CONFIG_DESCRIPTOR = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");
	
	//找标签指令
	public static final String FIND_TAG = "AA0302FFFF";
	//断开连接
	public static final String DISCONNECT_TAG = "AB0302FFFF";

	//按键
	public static final String SHORT_PRESS = "010000";
	/**
	 * Button codes are six hex digits, and short and long press differ only in their first byte.
	 */
	public static final String LONG_PRESS = "020000";

    //修改名称
    public static final String EDIT_TAG_NAME = "BB";
    //修改发射功率
    public static final String EDIT_TAG_POWER_1 = "CC0101";
    /**
     * The seven power levels share the CC01 prefix and differ only in their last byte, 01 through
     * 07.
     */
    public static final String EDIT_TAG_POWER_2 = "CC0102";
    public static final String EDIT_TAG_POWER_3 = "CC0103";
    public static final String EDIT_TAG_POWER_4 = "CC0104";
    public static final String EDIT_TAG_POWER_5 = "CC0105";
    public static final String EDIT_TAG_POWER_6 = "CC0106";
    public static final String EDIT_TAG_POWER_7 = "CC0107";
    //修改低功耗广播间隔
    public static final String EDIT_TAG_SLOW_BROADCAST_TIME_1 = "EE0101";
    /**
     * The ten slow-interval settings follow the EE01 prefix, and the last byte runs 01 to 0A, so
     * level ten is written in hex, not as 10.
     */
    public static final String EDIT_TAG_SLOW_BROADCAST_TIME_2 = "EE0102";
    public static final String EDIT_TAG_SLOW_BROADCAST_TIME_3 = "EE0103";
    public static final String EDIT_TAG_SLOW_BROADCAST_TIME_4 = "EE0104";
    public static final String EDIT_TAG_SLOW_BROADCAST_TIME_5 = "EE0105";
    public static final String EDIT_TAG_SLOW_BROADCAST_TIME_6 = "EE0106";
    public static final String EDIT_TAG_SLOW_BROADCAST_TIME_7 = "EE0107";
    public static final String EDIT_TAG_SLOW_BROADCAST_TIME_8 = "EE0108";
    public static final String EDIT_TAG_SLOW_BROADCAST_TIME_9 = "EE0109";
    public static final String EDIT_TAG_SLOW_BROADCAST_TIME_10 = "EE010A";
    //修改快速广播间隔
    public static final String EDIT_TAG_QUICK_BROADCAST_TIME_1 = "FF020101";
    /**
     * Quick-interval codes are one byte longer than the others: after FF02 the level byte appears
     * twice, as in FF020303 for level three.
     */
    public static final String EDIT_TAG_QUICK_BROADCAST_TIME_2 = "FF020202";
    public static final String EDIT_TAG_QUICK_BROADCAST_TIME_3 = "FF020303";
    public static final String EDIT_TAG_QUICK_BROADCAST_TIME_4 = "FF020404";
    public static final String EDIT_TAG_QUICK_BROADCAST_TIME_5 = "FF020505";
    public static final String EDIT_TAG_QUICK_BROADCAST_TIME_6 = "FF020606";
    public static final String EDIT_TAG_QUICK_BROADCAST_TIME_7 = "FF020707";
    public static final String EDIT_TAG_QUICK_BROADCAST_TIME_8 = "FF020808";
    public static final String EDIT_TAG_QUICK_BROADCAST_TIME_9 = "FF020909";
    public static final String EDIT_TAG_QUICK_BROADCAST_TIME_10 = "FF020A0A";
    //修改连接时间
    public static final String EDIT_TAG_CONN_TIME_1 = "DD0101";
    /**
     * Connection-time codes follow the same pattern under DD01, with levels 01 through 0A.
     */
    public static final String EDIT_TAG_CONN_TIME_2 = "DD0102";
    public static final String EDIT_TAG_CONN_TIME_3 = "DD0103";
    public static final String EDIT_TAG_CONN_TIME_4 = "DD0104";
    public static final String EDIT_TAG_CONN_TIME_5 = "DD0105";
    public static final String EDIT_TAG_CONN_TIME_6 = "DD0106";
    public static final String EDIT_TAG_CONN_TIME_7 = "DD0107";
    public static final String EDIT_TAG_CONN_TIME_8 = "DD0108";
    public static final String EDIT_TAG_CONN_TIME_9 = "DD0109";
    public static final String EDIT_TAG_CONN_TIME_10= "DD010A";
    
    /*防丢器*/
	//打开防丢
	public static final String MEMO_OPEN = "AC01";
	//关闭防丢
	public static final String MEMO_CLOSE = "AC00";
	
}
