/*
 * Shared constants for the H5 pages: intent actions and extra keys, the native library name and
 * version strings, request codes, and numeric source codes for payment and subscription
 * statistics. H5Utils.addIntentResult writes its results under IS_LOGIN_STATE_CHANGED, IS_PAY,
 * INTENT_EXTRA_IS_CAN_PLAY_PREVIEW and PLAY_TIPS. initCrossWalk loads the library named by
 * XWALK_SO, and getJsApiInfo, getPluginVersion and getXWalkVersion return the three version
 * strings. All values are compile-time constants, so classes that use them carry the values
 * inlined from when they were compiled.
 */
package com.tencent.qqlivetv.h5;

/**
 * 类描述: 公共常量定义
 *
 **/
public class H5const {

    // 启动WEB activity 广播通知接收器
    public static final String WEB_INTENT_ACTION = "com.tencent.video.h5.open";

    // crosswalk内核so文件名
    public static final String XWALK_SO = "libxwalkcore.so";

    // js api Version
    public static final String JSAPI_VERSION = "2.70";

    // js api 类名
    public static final String H5_JSAPI_CLASS_OPENTV = "OpenTV";
    public static final String H5_JSAPI_CLASS_TVAPI = "TVAPI";

    //启动TVAPI服务的action
    public static final String MSG_ACTION_START_SERVICE_TVPAI = "com.lanvenex.video.H5TVAPI.start_service";

    /** 信息文件名 */
    public static final String INFO_FILE_NAME = "h5_info_record";
    /**
     * * 是否首次获取vip
     */
    public static final String IS_FIRST_GET_VIP = "is_first_get_vip";

    /**
     * 插件的版本
     */
    public static final String PLUGIN_VERSION = "V1.0.0";
    public static final String IS_NEW_START_ACTIVITY = "IS_NEW_START_ACTIVITY";

    // 内核的版本
    public static final String XWALK_VERSION = "23.53.589.4";

    //h5启动后到video的intent传递key
    public static final String INTENT_FROM_VIDEO = "isFromVideo";

    // leb页签地址和cookie
    public static final String INTENT_KEY_URL = "actionurl";
    public static final String INTENT_KEY_COOKIE = "cookie";

    // 是否支持动态加载crosswalk库
    public static final String INTENT_SUPPORT_CROSSWALK = "isSupportCrosswalk";
    /**
     * Intent extras match keys by exact string, so readers must use the spelling luanchTime as
     * written here.
     */
    public static final String INTENT_LUANCH_TIME = "luanchTime";

    //返回给到上层时传的信息,是否为登陆身份变化isLoginStateChaged
    public static final String IS_LOGIN_STATE_CHANGED = "isLoginStateChaged";
    //返回给到上层时传的信息,是否为已经支付
    public static final String IS_PAY = "isPay";
    //返回给到上层时传的信息,是否为可以播放
    public static final String INTENT_EXTRA_IS_CAN_PLAY_PREVIEW = "isCanPlayPreview";
    //返回给到上层时传的信息,播放的提重
    public static final String PLAY_TIPS = "playTips";


    /**
     * The three codes are distinct, 1234 to 1236, so code that compares a returned request code
     * can tell the cases apart.
     */
    public static final int REQUEST_CODE_PAY_SPORT = 1234;
    public static final int REQUEST_CODE_PAY = 1235;
    public static final int REQUEST_CODE_LOGIN = 1236;

    //被动支付
    public static final int CHARGE_FROM_CH_LIST_OPEN = 200; //页签被动支付
    /**
     * Passive charge sources run from 200 to 203.
     */
    public static final int CHARGE_FROM_PLAY_BTN = 201;     //播放按钮被动支付
    public static final int CHARGE_FROM_OPEN_VIP = 202;     //开通记录页上的开通按钮
    public static final int CHARGE_FROM_RENEW_VIP = 203;     //续费按钮

    //主动支付
    public static final int PAY_FROM_CH_LIST_RENEW = 204;   //页签列表的续费按钮
    /**
     * Active pay sources continue the sequence from 204 to 208, and the player ad case sits apart
     * at 220.
     */
    public static final int PAY_FROM_LIVE_PLAY_BTN = 205;   //直播tab页上的播放按钮
    public static final int PAY_FROM_LIVE_PAY_BTN = 206;    //直播tab页上的开通按钮
    public static final int PAY_FROM_SPORT_PAY_BTN = 207;    //体育开通弹层页的开通按钮
    public static final int PAY_FROM_SPORT_WITH_CARD = 208;    //体育8.8兑换页
    //大播放器上的广告播放
    public static final int CHARGE_FROM_PLAYER_AD = 220;    //大播放器上的广告播放

    /**
     * Only 0 and 1 are defined; any other value matches neither constant.
     */
    public static final int RIDTYPE_DB = 0;                 //点播
    public static final int RIDTYPE_ZB = 1;                 //直播

    // 开通记录统计第一层级来源
    public static final int FIRST_SRC_CHARGELISTPAGE = 701;   //购买记录页签
    /**
     * The first-level codes skip 708 and 713 to 715.
     */
    public static final int FIRST_SRC_USERCENTER = 702;  //用户中心mtab
    public static final int FIRST_SRC_EVENTS = 703; //播放
    public static final int FIRST_SRC_SPORTS = 704; //体育
    public static final int FIRST_SRC_DETAIL = 705; //外部传进来的场景,详情页上体育的按钮
    public static final int FIRST_SRC_VIPTAB = 706;// VIP页签
    public static final int FIRST_SRC_VIPFEATURE = 707;// vip特色内容
    public static final int FIRST_SRC_SPORTVIP = 709;// 体育特色内容
    public static final int FIRST_SRC_DETAIL_BUY = 710;// 体育特色内容
    public static final int FIRST_SRC_DETAIL_PLAY = 711;// 直播频道
    public static final int FIRST_SRC_MULTI_ANGLE = 712;// 多视角
    public static final int FIRST_SRC_DETAIL_ACT = 716;// 详情页面故事片活动

    /**
     * Shares 799 with FIRST_SRC_OTHER, so the two are the same value to any code that reads it.
     */
    public static final int FIRST_SRC_VIP = 799;// 其它应用跳入

    public static final int FIRST_SRC_OTHER = 799;// 其它

    // 开通记录统计第二层级来源:
    public static final int SECOND_SRC_MAINPAGE = 701;           //点击进入APP触发
    /**
     * Second-level codes reuse the 701 to 709 numbers of the first level, so a value only means
     * something together with its level.
     */
    public static final int SECOND_SRC_CHARGELISTPAGE = 702; // H5的开通记录页
    public static final int SECOND_SRC_SEARCH = 703; //频道页（搜索页）
    public static final int SECOND_SRC_HISTORY = 704; //播放历史
    public static final int SECOND_SRC_FAV = 705;// 我的收藏
    public static final int SECOND_SRC_H5 = 706;//其他H5页面
    public static final int SECOND_SRC_ROTATE = 707;//轮播图
    public static final int SECOND_SRC_FAMOUSDETAIL = 708;//明星详情页
    public static final int SECOND_SRC_DETAIL = 709;//视频详情页
    /**
     * The multi-screen and 3D codes jump to 802 and 803, outside the 701 to 709 run.
     */
    public static final int SECOND_SRC_VIPMULTIPLAYER = 802;// 多屏
    public static final int SECOND_SRC_VIPMULTIPIC = 803;// 3D画质

    /**
     * Same 799 as the two first-level fallback constants.
     */
    public static final int SECOND_SRC_OTHER = 799;
}
