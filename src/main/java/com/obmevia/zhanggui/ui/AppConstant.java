/*
 * Shared constants for the app's screens: request codes, page and status selectors, log channel
 * and scene strings, URL separator characters, timing and size limits, fragment tags and an image
 * directory. Fields of an interface are implicitly public static final, so any class implementing
 * AppConstant reads them by bare name. Several names share one value, so code that switches on
 * these ints cannot tell those names apart.
 */
package com.obmevia.zhanggui.ui;

import android.os.Environment;

public interface AppConstant {
	public static final int ACTION_PAY = 10120;

	public static final int BUFFER_SIZE = 1024;
	// 自定义控制字符
	public static final char CHARACTER_QUESTION = '?';
	/**
	 * '?', '=' and '&' match the delimiters of a URL query string: ? before the query, = between
	 * key and value, & between pairs.
	 */
	public static final char CHARACTER_EQUAL = '=';

	public static final char CHARACTER_AND = '&';

	public static final char CHARACTER_BARS = '-';

	public static final char CHARACTER_SLASH = '/';

	// 优惠券页面kind
	public static final int KIND_PAIXU = 0; // 排序
	public static final int KIND_ADD_GUIZE = 1; // 添加规则
	public static final int KIND_ADD_COUPON_NAME = 2; // 修改名字
	public static final int KIND_EFFECTIVE_DATE = 3; // 日期
	public static final int KIND_USE_DATE = 4; // 可用日期
	public static final int KIND_CHANGE_COLOR = 5; // 改变颜色
	public static final int KIND_MAX_FAXINGLIANG = 6; // 最大发行量

	/**
	 * KIND values run 0 to 6 and each PAGE value here is its KIND value plus 100, for example
	 * KIND_MAX_FAXINGLIANG 6 and PAGE_MAX_FAXINGLIANG 106.
	 */
	public static final int PAGE_PAIXU = 100;
	public static final int PAGE_ADD_GUIZE = 101;
	public static final int PAGE_ADD_COUPON_NAME = 102;
	public static final int PAGE_EFFECTIVE_DATE = 103;
	public static final int PAGE_USE_DATE = 104;
	public static final int PAGE_CHANGE_COLOR = 105;
	public static final int PAGE_MAX_FAXINGLIANG = 106;

	// 页面的requestcode
	public static final int PAGE_SMS = 107;
	/**
	 * Request codes 107 to 122 are distinct from each other and from the 100 to 106 page values,
	 * so onActivityResult can tell each caller apart.
	 */
	public static final int PAGE_COUPON = 108;
	public static final int PAGE_ACTION_INFO = 109;
	public static final int PAGE_MAKE_COUPON = 110;
	public static final int PAGE_SMS_OPERATE = 111;
	public static final int PAGE_COUPON_OPERATE = 112;// 优惠券编辑
	public static final int PAGE_MANAGE_COUPON = 113;// 优惠券管理
	public static final int PAGE_MANAGE_EDIT_COUPON = 114;// 优惠券编辑
	public static final int PAGE_WIFI_ADD_COUPON = 115;// 优惠券添加
	public static final int PAGE_WIFI_COUPON = 116;// WIFI优惠券编辑
	public static final int PAGE_WIFI_NEW_COUPON = 117;// WIFI优惠券编辑
	public static final int PAGE_MANAGE_SEND_COUPON = 118;// 优惠券发放
	public static final int PAGE_MANAGE_EDIT_COUPON1 = 119;
	public static final int PAGE_MAKE_GROUP_COUPON = 120; // 群发
	public static final int PAGE_MANAGE_GROUP_COUPON = 121;// 群组优惠券发放
	public static final int PAGE_WIFI_ADD_GROUP_COUPON = 122; // 群组优惠券发布

	public static final int MAKE_COUPON_PAGE = 0;// 优惠券页面发送
	public static final int MAKE_COUPON_COUPON = 1;// 优惠券过期页面 二次编辑
	public static final int MAKE_COUPON_MANAGE = 2;// 优惠券管理界面 管理操作
	/**
	 * MAKE_COUPON_HOMEPAGE and MAKE_COUPON_PAGE are both 0, so code comparing the int cannot
	 * distinguish the two sources.
	 */
	public static final int MAKE_COUPON_HOMEPAGE = 0;// 首页

	public static final int EDIT_COUPON_ISSUABLE = 0;// 可用优惠券
	public static final int EDIT_COUPON_FROZEN = 1;// 冻结优惠券
	public static final int EDIT_COUPON_SOLDOUT = 2;// 售罄优惠券
	public static final int EDIT_COUPON_EXPIRED = 3;// 过期优惠券

	/**
	 * EDIT_COUPON_PAGE is 1, the same value as EDIT_COUPON_FROZEN, so the two can only be told
	 * apart by where the value is read.
	 */
	public static final int EDIT_COUPON_PAGE = 1;// 历史优惠券修改

	public static final int WIFI_COUPON_MAKE = 3; // wifi制作
	public static final int WIFI_COUPON = 4; // wifi优惠券

	// sms logs for charge
	public static final String CHANNEL_SMS_LOGS_CHARGE = "charge";
	// sms logs for mass-text
	public static final String CHANNEL_SMS_LOGS_MASS_TEXT = "mass-text";
	// sms logs for mass-coupon
	public static final String CHANNEL_SMS_LOGS_MASS_COUPON = "mass-coupon";

	// sms logs for auto
	public static final String CHANNEL_SMS_LOGS_AUTO = "auto";
	// sms logs for all
	public static final String CHANNEL_SMS_LOGS_ALL = "";

	public static final String CHANNEL_LOGS_SCENE_ARRIVAL = "arrival"; // 到店
	public static final String CHANNEL_LOGS_SCENE_DEPARTURE = "departure"; // 离店
	/**
	 * Same text, "charge", as CHANNEL_SMS_LOGS_CHARGE.
	 */
	public static final String CHANNEL_LOGS_SCENE_CHARGE = "charge"; // 充值
	public static final String CHANNEL_LOGS_SCENE_MASS = "mass"; // 群发
	public static final String CHANNEL_LOGS_SCENE_MASS_TEXT = "text"; // 短信
	public static final String CHANNEL_LOGS_SCENE_MASS_COUPON = "coupon"; // 优惠券

	public static final String CHANNEL_LOGS_PLATFORM_WECHAT = "wechat"; // 微信
	public static final String CHANNEL_LOGS_PLATFORM_PORTALCOUPON = "portal_coupon"; // 门户优惠券
	public static final String CHANNEL_LOGS_PLATFORM_ALIPAY = "alipay"; // 支付宝

	public static final String CHANNEL_LOGS_PLATFORM_LOSSCALL = "loss_call"; // 未接来电
	public static final String CHANNEL_LOGS_PLATFORM_ANSWEREDCALL = "answered_call"; // 已接来电

	/**
	 * The plain and _SC names share a value (text 1, coupon 2), while the _FA variants take 3 and
	 * 4, so the four SC and FA codes are distinct.
	 */
	public static final int CHANNEL_LOGS_MASS_TEXT = 1;
	public static final int CHANNEL_LOGS_MASS_TEXT_SC = 1;
	public static final int CHANNEL_LOGS_MASS_TEXT_FA = 3;
	public static final int CHANNEL_LOGS_MASS_COUPON = 2;
	public static final int CHANNEL_LOGS_MASS_COUPON_SC = 2;
	public static final int CHANNEL_LOGS_MASS_COUPON_FA = 4;

	/**
	 * 200 matches the HTTP OK status code.
	 */
	public static final int NET_SUCESS = 200;

	/**
	 * NO_ERROR and NO_END are both -1, so they never equal any of the NO_n constants below, which
	 * are all 0 or greater.
	 */
	public static final int NO_ERROR = -1; // 错误标志
	public static final int NO_END = -1;

	/**
	 * Each NO_n constant equals the number in its name.
	 */
	public static final int NO_0 = 0;
	public static final int NO_1 = 1;
	public static final int NO_2 = 2;
	public static final int NO_3 = 3;
	public static final int NO_4 = 4;
	public static final int NO_5 = 5;
	public static final int NO_6 = 6;
	public static final int NO_7 = 7;
	public static final int NO_8 = 8;
	public static final int NO_9 = 9;
	public static final int NO_10 = 10;
	public static final int NO_11 = 11;
	public static final int NO_12 = 12;

	public static final int NO_WAP_30 = 30; // wap提示
	public static final int NO_WAP_50 = 50; // wap提示

	/**
	 * Milliseconds: SECOND_1 is one second as 1000 ms and SECOND_HALF half of that.
	 */
	public static final int SECOND_1 = 1000; // 秒
	public static final int SECOND_HALF = 500; // 半秒

	/**
	 * The same bound of 1200 applies to both width and height.
	 */
	public static final int MAX_HEIGHT = 1200;
	public static final int MAX_WIDTH = 1200;

	public static final String ISRANKSHOW = "ISRANKSHOW";

	public static final String HOMEPAGENEWFRAGMENT_TAG = "HOMEPAGENEWFRAGMENT";
	public static final String HOMEPAGEFRAGMENT_TAG = "HomePageFragment";
	public static final String USERFRAGMENT_TAG = "UserFragment";
	public static final String USERGROUP_TAG = "UserGroupActivity";

	public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

	public static final String DESCRIPTOR = "com.umeng.share";

	// 群发
	// 群组页面 智能分组筛选（到店总频率 week)
	public static final String GROUP_SMART_WEEK = "week";
	// 群组页面 智能分组筛选（到店平均间隔 day)
	public static final String GROUP_SMART_DAY = "day";
	// 群组页面 智能分组筛选（预估流失周期 month)
	public static final String GROUP_SMART_MONTH = "month";
	// 群组页面 智能分组phone页面 返回（智能选择 smart)
	public static final String SEND_SMART = "smart";
	// 群组页面 智能分组phone页面 传输（短信 content)
	public static final String SEND_SMS_KEY = "content";
	// 群组页面 智能分组phone页面 传输（优惠券 coupon)
	public static final String SEND_COUPON_KEY = "coupon";

	// 门店过滤（可用id: active)
	public static final String SHOP_FILTER_ACTIVE = "active";
	// 门店过滤（不可用id:: unactive)
	public static final String SHOP_FILTER_UNACTIVE = "unactive";
	// 门店过滤（已发行id:: distrubting)
	public static final String SHOP_FILTER_DISTRUBTING = "distrubting";

	public static final int PAGE_MARKET_SMS_LOGS = 10022;
	public static final int PAGE_MARKET_SMS_LOGS_SEARCH = 10023;
	public static final int PAGE_MARKET_SMS_LOGS_DETAIL = 10024;

	/**
	 * Built once when the interface is initialised, from the external storage root plus a fixed
	 * subdirectory; later changes to the storage root are not picked up.
	 */
	public static final String IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/HiveView/imagefiles";

	public static final int USER_FRAGMENG_GROUP_DETAIL = 10020;
	public static final int USER_FRAGMENG_MEMBER = 10021;
	/**
	 * 10025 + 4 is 10029, one past USER_GROUP_SMART, so codes 10020 to 10029, counting the
	 * PAGE_MARKET_SMS_LOGS values, are all distinct.
	 */
	public static final int USER_BUBBLE = 10025 + 4;
	public static final int USER_DETAIL_GROUP_DETAIL = 10025;
	public static final int USER_SEARCH = 10026;
	public static final int USER_GROUP_DETAIL = 10027;
	public static final int USER_GROUP_SMART = 10028;

}
