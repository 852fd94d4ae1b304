/*
 * Holds the app's static settings: request-type flags, server paths, endpoint URLs and lookup
 * tables that other code reads by name. The endpoint URLs are built by joining BASE_URL with fixed
 * paths while the class is initialized, and the static blocks then fill the maps in source order.
 * Apart from the maps' contents, values change only through the non-final public fields, which any
 * class can reassign.
 */
package com.vallalia.yuepiao;

import java.util.HashMap;
import java.util.Map;

public class Config {
    // 是否关闭所有的activity
    public static boolean isCloseAll = false;
    // 天数变化，倒序
    public static int ORDER_DESC = 321;
    // 天数变化，正序
    public static int ORDER_ASC = 123;
    // 标记请求数据的类型，下拉刷接口
    public static int GET_DATA_BY_REFRESH = 1;
    // 标记请求数据的类型，下拉刷接口成功标记
    public static int REFRESH_SUCCESS = 1;
    // 标记请求数据的类型，选择日期切换接口
    public static int GET_DATA_BY_CHANGE_DATE = 2;
    // 标记请求数据的类型，选择日期切换接口成功标记
    public static int CHANGE_DATE_SUCCESS = 2;
    // 标记请求数据的类型，上拉加载接口
    public static int GET_DATA_BY_LOAD_MORE = 3;
    // 标记请求数据的类型，上拉加载接口成功标记
    public static int LOAD_MORE_SUCCESS = 3;
    // 标记请求数据的类型，获取数据失败
    public static int GET_DATA_FAILED = 0;
    // 星期名称，下标0为星期日
    public static String[] weekday={"星期日","星期一","星期二","星期三","星期四","星期五","星期六"};
    // 一年有多少天
    public static final int DAYS_OF_A_YEAR = 366;
    // webViewClient hack上线地址
    public static final String HACK_URL = "https://static.example/kaipiao/prd/scripts/release/pageHack@";

    // 服务端地址
    public static String BASE_URL = "http://booking.example";

    // 请求页面的DIR
    public static String PAGE_DIR = "/b2b/apkjsp/";

    // 请求页面的EXT
    public static final String PAGE_EXT = "jsp";

    // 当前应用的版本信息获取API
    public static final String GET_VERSION_API_URL = BASE_URL + "/b2b/app/updateInfo";

    // 启动间隔时间
    public static final long STARTUP_INTERVAL = 2000L;

    // 启动页背景图
    public static final int[] SPLASH_IMG_LIST = {
            R.drawable.start_up_background,
    };
    //用户发票信息接口
    public static final String URL_INSURE_SENDTICKET = BASE_URL + "/b2b/insur/api/detrs";
    //开保险票订单接口
    public static final String URL_INSURE_CREATE_ORDER = BASE_URL + "/b2b/insur/api/createOrder";
    //去支付接口
    public static final String URL_INSURE_TOPAY = BASE_URL + "/b2b/insur/api/pay";
    //保险订单列表
    public static final String URL_INSURE_ORDER_LIST = BASE_URL + "/b2b/insur/api/orderList";
    //保险订单详情
    public static final String URL_INSURE_ORDER_DETAIL = BASE_URL + "/b2b/insur/api/orderInfo";
    //绑定
    public static final String URL_INSURE_BIND = BASE_URL + "/b2b/insur/api/bindUserName";
    //获取保险种类
    public static final String URL_INSURE_INSURINFO = BASE_URL + "/b2b/insur/api/insurInfo";


    /**
     * 包含QBridge 接口的页面地址
     */
    public static final String[] DOMAINS_WITH_QBRIDGE = {"http://booking-beta.example", "http://booking-dev.example", "http://booking.example"};

    /**
     * 需进行内置资源替换的URL
     */
    public static final Map<String, String> STATIC_RESOURCES = new HashMap<String, String>();
    static {
        // Keys are full remote URLs and values are relative local paths; a lookup must use the
        // exact URL string, so an https variant or an added query string would not match.
        STATIC_RESOURCES.put("http://static.example/kaipiao/prd/scripts/libs/zepto.js", "scripts/zepto.js");
        STATIC_RESOURCES.put("http://static.example/kaipiao/prd/scripts/libs/underscore.js", "scripts/underscore.js");
        STATIC_RESOURCES.put("http://static.example/kaipiao/prd/scripts/libs/backbone.js", "scripts/backbone.js");
        STATIC_RESOURCES.put("http://static.example/kaipiao/prd/scripts/libs/hogan.js", "scripts/hogan.js");
        // Image entries follow the same exact-match rule as the scripts, under a different host.
        STATIC_RESOURCES.put("http://img.static.example/site/images/flight/kaipiao/ico_1v3.png", "images/ico_1v3.png");
        STATIC_RESOURCES.put("http://img.static.example/site/images/flight/kaipiao/ico_2v3.png", "images/ico_2v3.png");
        STATIC_RESOURCES.put("http://img.static.example/site/images/flight/kaipiao/loading.gif", "images/loading.gif");
        STATIC_RESOURCES.put("http://img.static.example/site/images/flight/kaipiao/lt.png", "images/lt.png");
    }

    // 节假日
    public static final Map<String, String> HOLIDAYS;
    static {
        // Keys are dates written yyyy-MM-dd with zero-padded month and day, e.g. 2015-02-19; any
        // date not in this fixed list has no entry, so a lookup returns null.
        HOLIDAYS = new HashMap<String, String>();
        HOLIDAYS.put("2014-05-01", "劳动节");
        HOLIDAYS.put("2014-06-02", "端午节");
        HOLIDAYS.put("2014-08-02", "七夕");
        HOLIDAYS.put("2014-09-08", "中秋节");
        HOLIDAYS.put("2014-10-01", "国庆节");
        HOLIDAYS.put("2014-10-24", "程序员日");
        HOLIDAYS.put("2014-11-11", "光棍节");
        HOLIDAYS.put("2014-12-24", "平安夜");
        HOLIDAYS.put("2014-12-25", "圣诞节");
        // Each key appears once; putting the same date twice would keep only the later name.
        HOLIDAYS.put("2015-01-01", "元旦");
        HOLIDAYS.put("2015-02-18", "除夕");
        HOLIDAYS.put("2015-02-19", "春节");
        HOLIDAYS.put("2015-03-05", "元宵");
        HOLIDAYS.put("2015-04-05", "清明");
        HOLIDAYS.put("2015-05-01", "五一");
        HOLIDAYS.put("2015-06-20", "端午");
        HOLIDAYS.put("2015-09-27", "中秋");
        HOLIDAYS.put("2015-10-01", "国庆");
        HOLIDAYS.put("2015-12-25", "圣诞");
    }

    // 航空公司对应的图片
    public static final Map<String, Integer> FLIGHT_COMPANY;
    static {
        FLIGHT_COMPANY = new HashMap<String, Integer>();
        // Carrier codes and drawable ids are paired by position, so code[i] maps to
        // drawable_src[i]; both arrays hold 36 entries, and adding or removing an item in one list
        // without the other shifts every later pairing.
        String[] code = { "3U", "8L", "9C", "AE", "B7", "BR", "CA", "CI", "CN",
                "CX", "CZ", "EU", "FM", "G5", "GE", "GS", "HO", "HU", "HX", "JD", "JR",
                "KA", "KN", "KY", "MF", "MU", "NX", "OK", "OQ", "PN", "SC", "TV", "UO",
                "VD", "Y8", "ZH" };
        Integer[] drawable_src = { R.drawable.fc_3u, R.drawable.fc_8l, R.drawable.fc_9c, R.drawable.fc_ae, R.drawable.fc_b7,
                R.drawable.fc_br, R.drawable.fc_ca, R.drawable.fc_ci, R.drawable.fc_cn, R.drawable.fc_cx,
                R.drawable.fc_cz, R.drawable.fc_eu, R.drawable.fc_fm, R.drawable.fc_g5, R.drawable.fc_ge,
                R.drawable.fc_gs, R.drawable.fc_ho, R.drawable.fc_hu, R.drawable.fc_hx, R.drawable.fc_jd,
                R.drawable.fc_jr, R.drawable.fc_ka, R.drawable.fc_kn, R.drawable.fc_ky, R.drawable.fc_mf,
                R.drawable.fc_mu, R.drawable.fc_nx, R.drawable.fc_ok, R.drawable.fc_oq, R.drawable.fc_pn,
                R.drawable.fc_sc, R.drawable.fc_tv, R.drawable.fc_uo, R.drawable.fc_vd, R.drawable.fc_y8,
                R.drawable.fc_zh };
        // The loop runs over code.length, so drawable_src must be at least as long; a shorter
        // array would throw during class initialization and leave Config unusable.
        for (int i = 0; i < code.length; i++) {
            FLIGHT_COMPANY.put(code[i], drawable_src[i]);
        }
    }

    // 欢迎界面对应的背景图
    public static final Map<String, Integer> WELCOME_BACKGROUND_MAP;
    static{
        // Only the two keys below are mapped; any other key returns null from get.
        WELCOME_BACKGROUND_MAP = new HashMap<String, Integer>();
        WELCOME_BACKGROUND_MAP.put("B0001", R.drawable.welcome);
        WELCOME_BACKGROUND_MAP.put("C0000", R.drawable.screen);
    }
}
