package com.gallabex.android.boost.ads.external.config;

/**
 * Storage key names for ad settings. The fields are public and not final, so a reassignment
 * changes the key for every reader. The string values name stored entries, so editing one makes
 * readers look up a different entry.
 */
public class RemoteConfigKeys {

    /**
     * Settings read from remote config use "remote" keys. Several scenes also keep a separate
     * "local" interval key.
     */
    public static String lockMsgAdKey = "remote_lockmsgad_key";
    public static String lockMsgAdIntervalKey = "remote_lockmsgadinterval_key";

    public static String enterAppAdKey = "remote_enterappad_key";
    public static String enterAppAdIntervalKey = "remote_enterappadinterval_key";

    public static String exitAppAdKey = "remote_exitappad_key";
    public static String exitAppAdIntervalKey = "remote_exitappadinterval_key";

    public static String notificationAdStateKey = "remote_notificatonadstate_key";
    public static String notificationAdIntervalKey = "remote_notificationadinterval_key";
    public static String otherAppWhitelistKey  = "remote_otherappwhiltelist_key";

    public static String fbAdCacheTimeKey = "remote_fbadcachetime_key";

    public static String localMsgAdIntervalKey = "local_msgad_interval_key";
    
	/**
	 * Each scene group holds an open state, a remote interval, a local interval and a full-screen
	 * open state.
	 */
	public static String smsOpenStateKey = "sms_open_state_key"; //打开短信钱包广告位
	public static String remoteSmsIntervalTimeKey = "remote_sms_interval_time_key"; //远程 短信钱包间隔时长
	public static String phoneOpenStateKey = "phone_open_state_key"; //打开来电钱包广告位
	public static String remotePhoneIntervalTimeKey = "remote_phone_interval_time_key"; //远程 来电钱包间隔时长
	public static String localSmsIntervalKey = "local_sms_interval_key"; // 本地 短信间隔时长
	public static String localPhoneIntervalKey = "local_phone_interval_key"; // 本地 来电间隔时长
	public static String phoneIntOpenStateKey = "phone_int_open_state_key"; //打开来电钱包全屏广告位
	public static String smsIntOpenStateKey = "sms_int_open_state_key";  //打开短信钱包全屏广告位
	
	public static String wifiOpenStateKey = "wifi_open_state_key"; //打开wifi钱包广告位
	public static String remoteWifiIntervalTimeKey = "remote_wifi_interval_time_key"; //远程 wifi钱包间隔时长
	public static String localWifiIntervalKey = "local_wifi_interval_key"; // 本地 wifi间隔时长
	public static String wifiIntOpenStateKey = "wifi_int_open_state_key"; //打开wifi钱包全屏广告位

	/**
	 * Weather has no local interval key, unlike the other scene groups.
	 */
	public static String weatherOpenStateKey = "weather_open_state_key"; //打开天气钱包广告位
	public static String remoteWeatherIntervalTimeKey = "remote_weather_interval_time_key"; //远程 天气钱包间隔时长
	public static String weatherIntOpenStateKey = "weather_int_open_state_key"; //打开天气钱包全屏广告位
	
	
	
	/**
	 * Same four-key pattern as the sms and phone groups, without trailing comments.
	 */
	public static String cameraOpenStateKey = "camera_open_state_key";
	public static String remoteCameraIntervalTimeKey = "remote_camera_interval_time_key";
	public static String localCameraIntervalKey = "local_camera_interval_key";
	public static String cameraIntOpenStateKey = "camera_int_open_state_key";
	
	public static String videoOpenStateKey = "video_open_state_key";
	public static String remoteVideoIntervalTimeKey = "remote_video_interval_time_key";
	public static String localVideoIntervalKey = "local_video_interval_key";
	public static String videoIntOpenStateKey = "video_int_open_state_key";
	
	/**
	 * Stands apart from the ad groups and is not tied to any scene.
	 */
	public static String serverAppMd5 = "server_app_md5";
	
	
	public static String screenshotOpenStateKey = "screenshot_open_state_key";
	public static String remoteScreenshotIntervalTimeKey = "remote_screenshot_interval_time_key";
	public static String localScreenshotIntervalKey = "local_screenshot_interval_key";
	public static String screenshotIntOpenStateKey = "screenshot_int_open_state_key";
	
	
	
	public static String chargeOpenStateKey = "charge_open_state_key";
	public static String remoteChargeIntervalTimeKey = "remote_charge_interval_time_key";
	public static String localChargeIntervalKey = "local_charge_interval_key";
	public static String chargeIntOpenStateKey = "charge_int_open_state_key";
	
	
}
