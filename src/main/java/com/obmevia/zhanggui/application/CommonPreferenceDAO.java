/*
 * Wraps the private SharedPreferences file "zhanggui" with one typed getter and setter per
 * setting: push and display switches, a contacts update time, a last message id, points and a
 * currency name for a Baidu activity, three int notification values and a Wi-Fi MAC string.
 * Getters read straight from the file and fall back to a fixed default for each key when nothing
 * has been saved. Setters share the single Editor built in the constructor and call commit after
 * each put, so each value is written synchronously before the setter returns. No setter depends on
 * another, so they can be called in any order.
 */
package com.obmevia.zhanggui.application;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储类
 * 
 */
public class CommonPreferenceDAO {
	/**
	 * Each key string equals its field name and is the name under which the value sits in the
	 * file; changing a string makes the getter miss values saved under the old name and return its
	 * default instead.
	 */
	private String CONTRACTUPDATEDATE = "CONTRACTUPDATEDATE";
	private String ISCHECKED = "ISCHECKED";
	private String LASTAID = "LASTAID";
	private String POINTSBAIDU = "POINTSBAIDU";
	private String CURRENCYNAMEBAIDU = "CURRENCYNAMEBAIDU";
	private String ISZANWOPUSH = "ISZANWOPUSH"; // 铺客赞我的消息推送
	private String ISMESSAGEPUSH = "ISMESSAGEPUSH"; // 铺客消息推送
	private String ISJIANBAOPUSH = "ISJIANBAOPUSH"; // 见宝消息推送
	private String ISJIANBAOCLICK = "ISJIANBAOCLICK"; // 见宝微店引导
	private String ISPAIHANGPUSH = "ISPAIHANGPUSH"; // 排行变化推送
	private String ISRANKSHOW = "ISRANKSHOW"; // 排行展示
	private String ISHOMERANKSHOW = "ISHOMERANKSHOW"; // 排行展示
	private String ISRANKSHOWCHANGE = "ISRANKSHOWCHANGE"; // 排行变化展示
	private String BALANCE = "BALANCE";
	private String ALERT = "ALERT";
	private String PAYSUCCESS = "PAYSUCCESS";
	private String MAC = "MAC";

	/**
	 * Read side of the file; getters query it directly, so a value committed by any setter is
	 * visible to the next getter call.
	 */
	private SharedPreferences preference;
	/**
	 * One Editor shared by every setter for this instance's lifetime; each setter puts one value
	 * and commits, so no edits are left pending between calls.
	 */
	private SharedPreferences.Editor editor;

	/**
	 * Suppresses the lint warning raised because edit() is called here without a matching commit;
	 * the commits happen in the setters instead.
	 */
	@SuppressLint("CommitPrefEdits")
	public CommonPreferenceDAO(Context ctx) {
		// The file name "zhanggui" differs from the one MyPreferences uses, so identical key names
		// in the two classes never collide.
		preference = ctx.getSharedPreferences("zhanggui", Context.MODE_PRIVATE);
		editor = preference.edit();
	}

	/**
	 * 获取联系人上次更新的日期
	 * 
	 * @return
	 */
	public long getContractUpdateDate() {
		// Returns 0 when no date has been saved yet.
		return preference.getLong(CONTRACTUPDATEDATE, 0);
	}

	/**
	 * 保存联系人上次更新的日期
	 * 
	 * @param value
	 */
	public void setContractUpdateDate(long value) {
		editor.putLong(CONTRACTUPDATEDATE, value);
		editor.commit();
	}

	/**
	 * 获取是否已勾选
	 * 
	 * @return
	 */
	public boolean getIsCeheked() {
		// Returns true when the key is absent, so the option counts as checked until
		// putIsCeheked(false) is saved.
		return preference.getBoolean(ISCHECKED, true);
	}

	/**
	 * 保存是否已勾选
	 * 
	 * @param value
	 */
	public void putIsCeheked(boolean value) {
		editor.putBoolean(ISCHECKED, value);
		editor.commit();
	}

	/**
	 * 获取铺客赞我的消息推送开关
	 * 
	 * @return
	 */
	public boolean getIsZanWoPush() {
		// Defaults to true, so this push is on until the user turns it off.
		return preference.getBoolean(ISZANWOPUSH, true);
	}

	/**
	 * 铺客赞我的消息推送开关
	 * 
	 * @param value
	 */
	public void putIsZanWoPush(boolean value) {
		editor.putBoolean(ISZANWOPUSH, value);
		editor.commit();
	}

	/**
	 * 获取铺客消息推送开关
	 * 
	 * @return
	 */
	public boolean getIsMessagePush() {
		// Also defaults to true when never saved.
		return preference.getBoolean(ISMESSAGEPUSH, true);
	}

	/**
	 * 铺客消息推送开关
	 * 
	 * @param value
	 */
	public void putIsMessagePush(boolean value) {
		editor.putBoolean(ISMESSAGEPUSH, value);
		editor.commit();
	}

	/**
	 * 获取见宝消息推送开关
	 * 
	 * @return
	 */
	public boolean getIsJanBaoPush() {
		// Defaults to false, unlike the two push switches above, so this push stays off until it
		// is turned on explicitly.
		return preference.getBoolean(ISJIANBAOPUSH, false);
	}

	/**
	 * 见宝消息推送开关
	 * 
	 * @param value
	 */
	public void putIsJanBaoPush(boolean value) {
		editor.putBoolean(ISJIANBAOPUSH, value);
		editor.commit();
	}

	/**
	 * 获取排行变化消息推送开关
	 * 
	 * @return
	 */
	public boolean getIsPaiHangPush() {
		// Defaults to false when never saved, like the switch above.
		return preference.getBoolean(ISPAIHANGPUSH, false);
	}

	/**
	 * 排行变化推送开关
	 * 
	 * @param value
	 */
	public void putIsPaiHangPush(boolean value) {
		editor.putBoolean(ISPAIHANGPUSH, value);
		editor.commit();
	}

	/**
	 * 获取是否展示通讯录排行
	 * 
	 * @return
	 */
	public boolean getIsRankShow() {
		// Defaults to true when never saved.
		return preference.getBoolean(ISRANKSHOW, true);
	}

	/**
	 * 是否展示通讯录排行
	 * 
	 * @param value
	 */
	public void putIsRankShow(boolean value) {
		editor.putBoolean(ISRANKSHOW, value);
		editor.commit();
	}

	/**
	 * 获取是否展示通讯录排行变化
	 * 
	 * @return
	 */
	public boolean getIsRankShowChange() {
		// Defaults to true when never saved.
		return preference.getBoolean(ISRANKSHOWCHANGE, true);
	}

	/**
	 * 是否展示通讯录排行变化
	 * 
	 * @param value
	 */
	public void putIsRankShowChange(boolean value) {
		editor.putBoolean(ISRANKSHOWCHANGE, value);
		editor.commit();
	}

	/**
	 * 获取是否展示通讯录排行
	 * 
	 * @return
	 */
	public boolean getIsHomeRankShow() {
		// Uses its own key, ISHOMERANKSHOW, separate from ISRANKSHOW, so the two switches are
		// stored and toggled independently even though their descriptions match; it also defaults
		// to true.
		return preference.getBoolean(ISHOMERANKSHOW, true);
	}

	/**
	 * 是否展示通讯录排行
	 * 
	 * @param value
	 */
	public void putIsHomeRankShow(boolean value) {
		editor.putBoolean(ISHOMERANKSHOW, value);
		editor.commit();
	}

	/**
	 * 查看见宝微店允许
	 * 
	 * @return
	 */
	public boolean getIsJianBaoCilck() {
		// Defaults to false, so this stays unset until putIsJianBaoCilck(true) is saved.
		return preference.getBoolean(ISJIANBAOCLICK, false);
	}

	/**
	 * 允许见宝微店
	 * 
	 * @param value
	 */
	public void putIsJianBaoCilck(boolean value) {
		editor.putBoolean(ISJIANBAOCLICK, value);
		editor.commit();
	}

	/**
	 * 拿到最后一次保存的消息ID
	 * 
	 * @return
	 */
	public String getLastAid() {
		// Returns an empty string when no id has been saved.
		return preference.getString(LASTAID, "");
	}

	/**
	 * 保存最后一次更新的消息ID
	 * 
	 * @param value
	 */
	public void putLastAid(String value) {
		editor.putString(LASTAID, value);
		editor.commit();
	}

	/**
	 * 拿到百度活动的货币名称
	 * 
	 * @return
	 */
	public String getCurrencyNameBaidu() {
		// When nothing has been saved, the fixed Chinese currency label in the second argument is
		// returned instead of an empty string.
		return preference.getString(CURRENCYNAMEBAIDU, "金币");
	}

	/**
	 * 保存百度活动的货币名称
	 * 
	 * @param value
	 */
	public void setCurrencyNameBaidu(String value) {
		editor.putString(CURRENCYNAMEBAIDU, value);
		editor.commit();
	}

	/**
	 * 拿到百度活动的积分
	 * 
	 * @return
	 */
	public int getPointsBaidu() {
		// Returns 0 when no points have been saved.
		return preference.getInt(POINTSBAIDU, 0);
	}

	/**
	 * 保存百度活动的积分
	 * 
	 * @param value
	 */
	public void setPointsBaidu(int value) {
		editor.putInt(POINTSBAIDU, value);
		editor.commit();
	}

	/**
	 * 余额不足提醒阀值
	 * 
	 * @return
	 */
	public int getBalance() {
		// Returns -1 when nothing has been saved, which keeps "never set" apart from a saved 0.
		return preference.getInt(BALANCE, -1);
	}

	/**
	 * 保存余额不足提醒阀值
	 * 
	 * @param value
	 */
	public void setBalance(int value) {
		editor.putInt(BALANCE, value);
		editor.commit();
	}

	/**
	 * 达到余额预警值，通知店主
	 * 
	 * @return
	 */
	public int getAlert() {
		// Returns -1 when never saved.
		return preference.getInt(ALERT, -1);
	}

	/**
	 * 达到余额预警值，通知店主
	 * 
	 * @param value
	 */
	public void setAlert(int value) {
		editor.putInt(ALERT, value);
		editor.commit();
	}

	/**
	 * 支付成功通知
	 * 
	 * @return
	 */
	public int getPaysuccess() {
		// Returns -1 when never saved.
		return preference.getInt(PAYSUCCESS, -1);
	}

	/**
	 * 支付成功通知
	 * 
	 * @param value
	 */
	public void setPaysuccess(int value) {
		editor.putInt(PAYSUCCESS, value);
		editor.commit();
	}

	/**
	 * 存放当前连接wifi的mac
	 * 
	 * @param value
	 */
	public void setMac(String value) {
		editor.putString(MAC, value);
		editor.commit();
	}

	/**
	 * 拿到存放当前连接wifi的mac
	 * 
	 * @return
	 */
	public String getMac() {
		// Returns an empty string when no MAC has been stored.
		return preference.getString(MAC, "");
	}
}
