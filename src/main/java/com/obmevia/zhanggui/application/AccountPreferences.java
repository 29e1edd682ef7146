/*
 * Keeps account ids, names, server URIs, cached page data and sending limits in one private
 * SharedPreferences file, and exposes each value as a typed getter and setter pair. A single
 * static instance is created by newInstane or by the first getInstance(Context) call, and the
 * no-argument getInstance returns whatever those stored. Every setter writes through one Editor
 * made in the constructor and commits at once, so the value is on disk when the setter returns.
 * When a key is absent, getters fall back to an empty string, 0, 0L or false. getObject and
 * setObject reach any string key by its raw name.
 */
package com.obmevia.zhanggui.application;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Each key is an instance field whose value equals its own name. SharedPreferences keys are
 * case-sensitive, so the upper-case and lower-case names below are all distinct entries in the
 * same file.
 */
public class AccountPreferences {
	/**
	 * Stays null until newInstane or getInstance(Context) runs.
	 */
	private static AccountPreferences mInstance = null;
	private SharedPreferences preference;
	/**
	 * Shared by every setter, including setObject. A put from any setter stays pending until the
	 * next commit, which then writes all pending puts together.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Holds the application context rather than the caller's, so an Activity passed to the
	 * constructor is not kept by the static instance.
	 */
	private Context context;
	private String AID ="AID";
	private String SID ="SID";
	private String A_NAME ="A_NAME";
	private String S_NAME ="S_NAME";
	private String LEVEL ="LEVEL";
	private String EXPIRE_AT="EXPIRE_AT";
	private String EVENTS_URI="EVENTS_URI";
	private String MEMBERS_URI="MEMBERS_URI";
	private String REPORTS_URI="REPORTS_URI";
	private String CURRENT_SMS="CURRENT_SMS";
	private String GROUPS_URI="GROUPS_URI";
	private String SMS_SIGN="SMS_SIGN";
	private String MEMBER="MEMBER";
	private String MEMBERS_STATISTIC ="MEMBERS_STATISTIC";
	private String MARKETING_ACTIVITY ="MARKETING_ACTIVITY";
	private String GROUPS ="GROUPS";
	private String STATISTICS ="STATISTICS";
	private String SENDING_MSG ="SENDING_MSG";
	private String EVENTS ="EVENTS";
	private String REPORTS ="REPORTS";
	private String MSG_TPLS ="MSG_TPLS";
	private String VARS ="VARS";
	private String STATISTIC_MEMBER ="STATISTIC_MEMBER";
	private String STATISTIC_FLOW ="STATISTIC_FLOW";
	private String STATISTIC_COUPON ="STATISTIC_COUPON";
	private String STATISTIC_WIFI ="STATISTIC_WIFI";
	private String SMS_CHANNEL_BALANCE ="SMS_CHANNEL_BALANCE";
	private String AUTO_SMS_CONF ="AUTO_SMS_CONF";
	private String COUPONS ="COUPONS";
	private String UPLOAD_ADDRESS_BOOK="UPLOAD_ADDRESS_BOOK";
	/**
	 * The three sending limits are written with putInt and read with getInt. If one of these keys
	 * is overwritten as a string through setObject, its int getter then throws ClassCastException.
	 */
	private String MAX_SENDING_PER_DAY_USING_DEVICE="MAX_SENDING_PER_DAY_USING_DEVICE";
	private String MAX_SENDING_PER_GROUP_USING_DEVICE="MAX_SENDING_PER_GROUP_USING_DEVICE";
	private String MAX_SENDING_PER_GROUP_USING_CHANNEL="MAX_SENDING_PER_GROUP_USING_CHANNEL";
	/**
	 * Written with putLong, read with getLong, and 0L when never set.
	 */
	private String TIMEINTERVAL_OF_UPDATING_ADDRESSBOOK="TIMEINTERVAL_OF_UPDATING_ADDRESSBOOK";
	private String max_character_per_user_message ="max_character_per_user_message";
	private String HOMEPAGE="HOMEPAGE";
	private String push_notification_enabled ="push_notification_enabled";
	private String jianbao_content ="jianbao_content";
	private String jianbao_type ="jianbao_type";
	private String jianbao_time ="jianbao_time";
	private String rank_push_content ="rank_push_content";
	private String rank_push_type ="rank_push_type";
	private String rank_push_time ="rank_push_time";
	private String new_fans_statistics="new_fans_statistics";
	private String ranking_list_uri="ranking_list_uri";
	private String page_sending_sms="page_sending_sms";
	private String simple_page_data_cache_enabled="simple_page_data_cache_enabled";
	private String statistic_report="statistic_report";
	private String all_events_uri="all_events_uri";
	private String in_shop_events_uri="in_shop_events_uri";
	private String returned_member_events_uri="returned_member_events_uri";
	private String loss_risk_events_uri="loss_risk_events_uri";
	private String vip_events_uri="vip_events_uri";
	/**
	 * Kept only in memory and never written to the preferences file. It is lost when newInstane
	 * replaces the instance, and clearValue leaves it untouched.
	 */
	private HashMap<String, String> contracts;
	/**
	 * The lint suppression covers calling edit() here without a commit. Each setter commits this
	 * editor later.
	 */
	@SuppressLint("CommitPrefEdits")
	public AccountPreferences(Context context) {
		super();
		// Every value lives in the "shopkeeper" file, so renaming a key
		// string below leaves values saved under the old name unread.
		preference = context.getSharedPreferences("shopkeeper",Context.MODE_PRIVATE);
		// Created once and reused, so every setter and clearValue act on the same pending edit
		// set.
		editor = preference.edit();
		this.context = context.getApplicationContext();
	}
	/**
	 * Always replaces the current instance, even if one exists. Older references still work on the
	 * same file, but the new instance starts with contracts set to null.
	 */
	public static void newInstane(Context context) {
		mInstance = new AccountPreferences(context);
	}
	/**
	 * Returns null if called before newInstane or getInstance(Context). Code without a Context
	 * depends on one of those having run first.
	 */
	public static AccountPreferences getInstance() {
		return mInstance;
	}
	/**
	 * Builds the instance only on the first call. Later calls ignore the given Context and return
	 * the existing object.
	 */
	public static AccountPreferences getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AccountPreferences(context);
		}
		return mInstance;
	}
	/**
	 * Removes every key in the shopkeeper file, ids, URIs and limits alike, then commits.
	 * Afterwards every getter returns its default, for example getMax_sending_per_day_using_device
	 * gives 0.
	 */
	public void clearValue(){
		editor.clear().commit();
	}
	
	/**
	 * An unset id and one saved as an empty string both come back as "", so callers cannot tell
	 * them apart.
	 */
	public String getAid() {
		return preference.getString(AID, "");
	}

	/**
	 * commit writes synchronously before returning, and its boolean result is not passed on.
	 * Passing null removes the entry, after which getAid returns the empty default.
	 */
	public void setAid(String aid) {
		editor.putString(AID, aid);
		editor.commit();
	}

	public String getSid() {
		return preference.getString(SID, "");
	}

	public void setSid(String sid) {
		editor.putString(SID, sid);
		editor.commit();
	}
	
	public String getExpire_at() {
		return preference.getString(EXPIRE_AT, "");
	}

	public void setExpire_at(String expire_at) {
		editor.putString(EXPIRE_AT, expire_at);
		editor.commit();
	}
	
	/**
	 * This and the other *_uri getters return "" until a URI has been stored, so callers must
	 * handle an empty address.
	 */
	public String getEvents_uri() {
		return preference.getString(EVENTS_URI, "");
	}

	public void setEvents_uri(String events_uri) {
		editor.putString(EVENTS_URI, events_uri);
		editor.commit();
	}
	
	
	
	/**
	 * The value is read back through getObject("MEMBERS_URI"), the key used here.
	 */
	public void setMembers_uri(String members_uri) {
		editor.putString(MEMBERS_URI, members_uri);
		editor.commit();
	}
	
	public String getReports_uri() {
		return preference.getString(REPORTS_URI, "");
	}

	public void setReports_uri(String reports_uri) {
		editor.putString(REPORTS_URI, reports_uri);
		editor.commit();
	}
	
	/**
	 * Stored as an opaque string. This class does not parse or validate it.
	 */
	public String getCurrent_sms() {
		return preference.getString(CURRENT_SMS, "");
	}

	public void setCurrent_sms(String current_sms) {
		editor.putString(CURRENT_SMS, current_sms);
		editor.commit();
	}
	
	public String getGroups_uri() {
		return preference.getString(GROUPS_URI, "");
	}

	public void setGroups_uri(String groups_uri) {
		editor.putString(GROUPS_URI, groups_uri);
		editor.commit();
	}
	
	public String getSms_sign() {
		return preference.getString(SMS_SIGN, "");
	}

	public void setSms_sign(String sms_sign) {
		editor.putString(SMS_SIGN, sms_sign);
		editor.commit();
	}
	/**
	 * The level is kept as a string, so any numeric use is up to the caller.
	 */
	public String getLevel() {
		return preference.getString(LEVEL, "");
	}

	public void setLevel(String level) {
		editor.putString(LEVEL, level);
		editor.commit();
	}
	
	public String getMember() {
		return preference.getString(MEMBER, "");
	}

	public void setMember(String member) {
		editor.putString(MEMBER, member);
		editor.commit();
	}
	
	/**
	 * The statistics, page and event values below are all plain strings under their own keys, each
	 * defaulting to "".
	 */
	public String getMembers_statistic() {
		return preference.getString(MEMBERS_STATISTIC, "");
	}

	public void setMembers_statistic(String members_statistic) {
		editor.putString(MEMBERS_STATISTIC, members_statistic);
		editor.commit();
	}
	
	public String getMarketing_activity() {
		return preference.getString(MARKETING_ACTIVITY, "");
	}

	public void setMarketing_activity(String marketing_activity) {
		editor.putString(MARKETING_ACTIVITY, marketing_activity);
		editor.commit();
	}
	
	public String getGroups() {
		return preference.getString(GROUPS, "");
	}

	public void setGroups(String groups) {
		editor.putString(GROUPS, groups);
		editor.commit();
	}
	
	public String getStatistics() {
		return preference.getString(STATISTICS, "");
	}

	public void setStatistics(String statistics) {
		editor.putString(STATISTICS, statistics);
		editor.commit();
	}
	
	public String getSending_msg() {
		return preference.getString(SENDING_MSG, "");
	}

	public void setSending_msg(String sending_msg) {
		editor.putString(SENDING_MSG, sending_msg);
		editor.commit();
	}
	public String getEvents() {
		return preference.getString(EVENTS, "");
	}

	public void setEvents(String events) {
		editor.putString(EVENTS, events);
		editor.commit();
	}
	
	public String getReports() {
		return preference.getString(REPORTS, "");
	}

	public void setReports(String reports) {
		editor.putString(REPORTS, reports);
		editor.commit();
	}
	
	public String getMsg_tpls() {
		return preference.getString(MSG_TPLS, "");
	}

	public void setMsg_tpls(String msg_tpls) {
		editor.putString(MSG_TPLS, msg_tpls);
		editor.commit();
	}
	
	public String getVars() {
		return preference.getString(VARS, "");
	}

	public void setVars(String vars) {
		editor.putString(VARS, vars);
		editor.commit();
	}

	public String getA_name() {
		return preference.getString(A_NAME, "");
	}

	public void setA_name(String a_name) {
		editor.putString(A_NAME, a_name);
		editor.commit();
	}
	
	public String getS_name() {
		return preference.getString(S_NAME, "");
	}

	public void setS_name(String s_name) {
		editor.putString(S_NAME, s_name);
		editor.commit();
	}
	
	public String getStatistic_member() {
		return preference.getString(STATISTIC_MEMBER, "");
	}

	public void setStatistic_member(String statistic_member) {
		editor.putString(STATISTIC_MEMBER, statistic_member);
		editor.commit();
	}
	
	public String getStatistic_flow() {
		return preference.getString(STATISTIC_FLOW, "");
	}

	public void setStatistic_flow(String statistic_flow) {
		editor.putString(STATISTIC_FLOW, statistic_flow);
		editor.commit();
	}
	
	public String getStatistic_coupon() {
		return preference.getString(STATISTIC_COUPON, "");
	}

	public void setStatistic_coupon(String statistic_coupon) {
		editor.putString(STATISTIC_COUPON, statistic_coupon);
		editor.commit();
	}
	
	public String getStatistic_wifi() {
		return preference.getString(STATISTIC_WIFI, "");
	}

	public void setStatistic_wifi(String statistic_wifi) {
		editor.putString(STATISTIC_WIFI, statistic_wifi);
		editor.commit();
	}
	
	/**
	 * Stored as a string even though it names a balance. Arithmetic needs parsing by the caller.
	 */
	public String getSms_channel_balance() {
		return preference.getString(SMS_CHANNEL_BALANCE, "");
	}

	public void setSms_channel_balance(String sms_channel_balance) {
		editor.putString(SMS_CHANNEL_BALANCE, sms_channel_balance);
		editor.commit();
	}
	
	public String getAuto_sms_conf() {
		return preference.getString(AUTO_SMS_CONF, "");
	}

	public void setAuto_sms_conf(String auto_sms_conf) {
		editor.putString(AUTO_SMS_CONF, auto_sms_conf);
		editor.commit();
	}
	
	
	public String getCoupons() {
		return preference.getString(COUPONS, "");
	}

	public void setCoupons(String coupons) {
		editor.putString(COUPONS, coupons);
		editor.commit();
	}
	/**
	 * Kept as a string rather than a boolean, so the caller decides what counts as enabled.
	 */
	public String getUpload_address_book() {
		return preference.getString(UPLOAD_ADDRESS_BOOK, "");
	}
	
	public void  setUpload_address_book(String upload_address_book) {
		editor.putString(UPLOAD_ADDRESS_BOOK, upload_address_book);
		editor.commit();
	}
	/**
	 * Returns the stored map reference itself, so changes made by the caller show up in later
	 * calls. Returns null until setContracts runs.
	 */
	public HashMap<String, String> getContracts() {
		return contracts;
	}
	/**
	 * Stores the caller's map reference only. Nothing is persisted.
	 */
	public void setContracts(HashMap<String, String> contracts) {
		this.contracts = contracts;
	}
	/**
	 * Returns 0 when no limit was saved, so a caller cannot tell an unset limit from a stored 0.
	 */
	public int  getMax_sending_per_day_using_device() {
		
		return preference.getInt(MAX_SENDING_PER_DAY_USING_DEVICE, 0);
	}
	
	public void setMax_sending_per_day_using_device(int max_sending_per_day_using_device) {
		editor.putInt(MAX_SENDING_PER_DAY_USING_DEVICE, max_sending_per_day_using_device);
		editor.commit();
	}
	
	/**
	 * Kept under a separate key from the channel limit below, so setting one leaves the other at
	 * its stored value or 0.
	 */
	public int getMax_sending_per_group_using_device() {
		return preference.getInt(MAX_SENDING_PER_GROUP_USING_DEVICE, 0);
	}
	
	
	public void setMax_sending_per_group_using_device(int max_sending_per_group_using_device) {
		editor.putInt(MAX_SENDING_PER_GROUP_USING_DEVICE, max_sending_per_group_using_device);
		editor.commit();
	}
	
	
	public int getMax_sending_per_group_using_channel() {
		
		return preference.getInt(MAX_SENDING_PER_GROUP_USING_CHANNEL, 0);
	}
	
	public void setMax_sending_per_group_using_channel(int max_sending_per_group_using_channel) {
		editor.putInt(MAX_SENDING_PER_GROUP_USING_CHANNEL, max_sending_per_group_using_channel);
		editor.commit();
	}
	
	/**
	 * 0L until seTtimeinterval_of_updating_addressbook stores a value. That setter's spelling
	 * matters when searching for writers.
	 */
	public long getTimeinterval_of_updating_addressbook() {
		return preference.getLong(TIMEINTERVAL_OF_UPDATING_ADDRESSBOOK, 0l);
	}
	
	public void seTtimeinterval_of_updating_addressbook(long timeinterval_of_updating_addressbook) {
		editor.putLong(TIMEINTERVAL_OF_UPDATING_ADDRESSBOOK, timeinterval_of_updating_addressbook);
		editor.commit();
	}
	
	
	public String getJianbao_content() {
		return preference.getString(jianbao_content,"");
	}
	
	/**
	 * The parameter shadows the key field, so this.jianbao_content must stay as the key argument.
	 * Without this., the content itself would become the key.
	 */
	public void setJianbao_content(String jianbao_content) {
		editor.putString(this.jianbao_content, jianbao_content);
		editor.commit();
	}
	
	
	
	public int getMax_character_per_user_message() {
		return preference.getInt(max_character_per_user_message,0);
	}
	
	public void setMax_character_per_user_message(int max_character_per_user_message) {
		// this.max_character_per_user_message is the key and the bare name is the int value.
		// Swapping them would not compile, because putInt needs a String key.
		this.editor.putInt(this.max_character_per_user_message, max_character_per_user_message);
		this.editor.commit();
	}
	
	/**
	 * An int under its own key, separate from the string jianbao_content. Returns 0 when unset.
	 */
	public int getJianbao_type(){
		return preference.getInt(jianbao_type,0);
	}
	public void setJianbao_type(int type){
		this.editor.putInt(jianbao_type, type);
		this.editor.commit();
	}
	/**
	 * Returns 0 when unset, like every int getter in this class.
	 */
	public int getJianbao_time(){
		return preference.getInt(jianbao_time,0);
	}
	public void setJianbao_time(int time){
		this.editor.putInt(jianbao_time, time);
		this.editor.commit();
	}
	public String getNew_fans_statistics() {
		return preference.getString(new_fans_statistics, "");
	}
	/**
	 * The argument is named url but is stored under the new_fans_statistics key.
	 */
	public void setNew_fans_statistics(String url) {
		this.editor.putString(new_fans_statistics, url);
		this.editor.commit();
	}
	
	public String getRanking_list_uri() {
		return preference.getString(ranking_list_uri, "");
	}
	/**
	 * The same shadowing as setJianbao_content: the field supplies the key and the parameter
	 * supplies the value.
	 */
	public void setRanking_list_uri(String ranking_list_uri) {
		this.editor.putString(this.ranking_list_uri, ranking_list_uri);
		this.editor.commit();
	}
	
	public int getRank_push_type(){
		return preference.getInt(rank_push_type,0);
	}
	public void setRank_push_type(int type){
		this.editor.putInt(rank_push_type, type);
		this.editor.commit();
	}
	
	/**
	 * Defaults to 0, so the caller must treat 0 as either "not configured" or a real time value.
	 */
	public int getRank_push_time(){
		return preference.getInt(rank_push_time,0);
	}
	public void setRank_push_time(int time){
		this.editor.putInt(rank_push_time, time);
		this.editor.commit();
	}
	
	
	public String getRank_push_content() {
		return preference.getString(rank_push_content,"");
	}
	
	/**
	 * The key comes from this.rank_push_content, and the parameter is the stored text.
	 */
	public void setRank_push_content(String rank_push_content) {
		editor.putString(this.rank_push_content, rank_push_content);
		editor.commit();
	}
	
	public String  getPage_sending_sms() {
		return preference.getString(page_sending_sms, "");
	}
	public void setPage_sending_sms(String page_sending_sms) {
		this.editor.putString(this.page_sending_sms, page_sending_sms);
		this.editor.commit();
	}
	
	/**
	 * Returns false until a value is stored, so this cache flag starts off.
	 */
	public boolean getSimple_page_data_cache_enabled() {
		return  preference.getBoolean(simple_page_data_cache_enabled, false);
	}
	/**
	 * Written with putBoolean. Reading this key through getObject would throw ClassCastException.
	 */
	public void  setSimple_page_data_cache_enabled(boolean simple_page_data_cache_enabled) {
		this.editor.putBoolean(this.simple_page_data_cache_enabled, simple_page_data_cache_enabled);
		this. editor.commit();
	}
	public String  getStatistic_report() {
		return preference.getString(statistic_report, "");
	}
	public void setStatistic_report(String statistic_report) {
		this.editor.putString(this.statistic_report, statistic_report);
		this. editor.commit();
	}
	
	
	/**
	 * This and the four event URI getters that follow each return "" until their own setter has
	 * run.
	 */
	public String  getAll_events_uri() {
		return preference.getString(all_events_uri, "");
	}
	public void setAll_events_uri(String all_events_uri) {
		this.editor.putString(this.all_events_uri, all_events_uri);
		this. editor.commit();
	}
	
	
	public String  getIn_shop_events_uri() {
		return preference.getString(in_shop_events_uri, "");
	}
	public void setIn_shop_events_uri(String in_shop_events_uri) {
		this.editor.putString(this.in_shop_events_uri, in_shop_events_uri);
		this. editor.commit();
	}
	
	
	
	public String  getReturned_member_events_uri() {
		return preference.getString(returned_member_events_uri, "");
	}
	/**
	 * The same this.-qualified key pattern as the other shadowing setters.
	 */
	public void setReturned_member_events_uri(String returned_member_events_uri) {
		this.editor.putString(this.returned_member_events_uri, returned_member_events_uri);
		this. editor.commit();
	}
	
	public String  getLoss_risk_events_uri() {
		return preference.getString(loss_risk_events_uri, "");
	}
	public void setLoss_risk_events_uri(String loss_risk_events_uri) {
		this.editor.putString(this.loss_risk_events_uri, loss_risk_events_uri);
		this. editor.commit();
	}
	
	public String  getVip_events_uri() {
		return preference.getString(vip_events_uri, "");
	}
	public void setVip_events_uri(String vip_events_uri) {
		this.editor.putString(this.vip_events_uri, vip_events_uri);
		this. editor.commit();
	}
	/**
	 * Reads any key as a string and returns "" when it is absent. Calling it on a key stored as an
	 * int, long or boolean, such as jianbao_type, throws ClassCastException.
	 */
	public String getObject(String name){
		return preference.getString(name, "");
	}
	/**
	 * Writes any key as a string through the shared editor. Using the name of an int, long or
	 * boolean key changes its stored type, and that key's typed getter then throws.
	 */
	public void setObject(String name,String value){
		this.editor.putString(name, value);
		this. editor.commit();
	}
}
