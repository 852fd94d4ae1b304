package com.vallalia.yuepiao;

// 全局类，用于存储一些应用的全局变量
public class Global {
	// 本地存储的当前版本号
	public static String CURRENT_VERSION;
	// 最新版本的名称
	public static String LATEST_VERSION;
	// 服务端上最新版本的版本号
	public static String AVAILABLE_VERSION;
	// 版本描述
	public static String LATEST_VERSION_CHANGE_LOG;
	// 最新服务端版本的URL
	public static String LATEST_VERSION_URL;
	// hack脚本版本
	public static String HACK_VERSION;
    // 登录状态未检查
    public static int unChecked = -1;
    // 已经登录
    public static int hasLogin = 0;
    // 还未登录
    public static int notLogin = 1;
    // 首页开始时的城市
    public static String currentCity = "";
    // 首页开始时的定位
    public static String currentLocation = "";
    // 手机的型号
    public static String model = "";
    // 记录网络连接状态
    public static String netType = "";
    // 用户名
    public static String usrName = "";
    // log打印的Tag
	public static String LOG_TAG = "yuepiao";

    // 手机号码
    public static String PHONE_NUMBER;
    // 运营商
    public static String CARRIER_NAME;
    // 运营商标识
    public static String CARRIER_NUMBER;
    // 手机标识
    public static String DEVICE_ID;
    // 手机渠道
    public static String CHANNEL;
    // WiFi的MAC地址，以'-'分隔
    public static String WIFI_MAC;
}
