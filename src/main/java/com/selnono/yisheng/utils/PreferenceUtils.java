/*
 * Wraps one SharedPreferences file as a singleton with a typed getter and setter per key. Each
 * setter writes through commit(), so the value is already on disk when the setter returns. Each
 * getter returns 0 or "" for a key that was never written. Raising a count takes a get followed by
 * a set, and nothing in this class makes that pair atomic.
 */
package com.selnono.yisheng.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings kept in their own preference file: unread badge counts, help-centre time and the
 * system events (banners, official event, patient invite, start page) from the init reply.
 */
public class PreferenceUtils {

	/**
	 * Changing this file name or any key below leaves values already stored under the old name
	 * unread.
	 */
	private static final String PREFERENCE_NAME = "md_preference";
	private static final String KEY_CONSULT_SIZE = "consult_size";
	private static final String KEY_EVALUATE_SIZE = "evaluate_size";
	private static final String KEY_HELP_TIME = "help_time";
	private static final String KEY_HELP_SIZE = "help_size";
	private static final String KEY_REPORT_SIZE = "report_size";
	private static final String KEY_LETTER_SIZE = "letter_size";
	private static final String KEY_XIAOMAI_COUNT = "xiaomai_count";
	private static final String KEY_OFFICIAL_EVENT = "official_event";
	private static final String KEY_PAT_INVITE = "pat_invite_event";
	private static final String KEY_SYSTEM_ONLINE = "system_online";
	private static final String KEY_SYSTEM_ACTIVITY = "system_activity";
	private static final String KEY_SYSTEM_EVENT_TIME = "system_event_time";
	private static final String KEY_START_AD = "start_ad";

	/**
	 * Replaced whenever getInstance sees a different application context.
	 */
	private static PreferenceUtils instance;
	private Context appContext;
	private SharedPreferences sp;

	private PreferenceUtils(Context appContext) {
		this.appContext = appContext;
		sp = appContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * One instance per application object; a new application (a new process) gets a fresh one.
	 */
	public static synchronized PreferenceUtils getInstance(Context context) {
		// Keying on the application context rather than the caller's context means all activities
		// share one instance and no activity is kept alive by it.
		Context app = context.getApplicationContext();
		// The check compares object identity, not equality.
		if (instance == null || instance.appContext != app) {
			instance = new PreferenceUtils(app);
		}
		return instance;
	}

	public int getConsultSize() {
		return sp.getInt(KEY_CONSULT_SIZE, 0);
	}

	public void setConsultSize(int size) {
		// commit() blocks until the write finishes and returns whether it succeeded; that result
		// is ignored here, as in every setter of this class.
		sp.edit().putInt(KEY_CONSULT_SIZE, size).commit();
	}

	public int getEvaluateSize() {
		return sp.getInt(KEY_EVALUATE_SIZE, 0);
	}

	public void setEvaluateSize(int size) {
		sp.edit().putInt(KEY_EVALUATE_SIZE, size).commit();
	}

	public long getHelpTime() {
		// 0 means no help time has been stored.
		return sp.getLong(KEY_HELP_TIME, 0);
	}

	public void setHelpTime(long time) {
		sp.edit().putLong(KEY_HELP_TIME, time).commit();
	}

	/**
	 * Reads the same key that setHelpSize writes.
	 */
	public int getHlepSize() {
		return sp.getInt(KEY_HELP_SIZE, 0);
	}

	public void setHelpSize(int size) {
		sp.edit().putInt(KEY_HELP_SIZE, size).commit();
	}

	public int getReportSize() {
		return sp.getInt(KEY_REPORT_SIZE, 0);
	}

	public void setReportSize(int size) {
		sp.edit().putInt(KEY_REPORT_SIZE, size).commit();
	}

	/**
	 * The letter count has a setter but no getter in this class.
	 */
	public void setLetterSize(int size) {
		sp.edit().putInt(KEY_LETTER_SIZE, size).commit();
	}

	/**
	 * Reads the same key that setXiaoMaiCount writes.
	 */
	public int getXiaoMaiCout() {
		return sp.getInt(KEY_XIAOMAI_COUNT, 0);
	}

	public void setXiaoMaiCount(int count) {
		sp.edit().putInt(KEY_XIAOMAI_COUNT, count).commit();
	}

	public String getOfficialEvent() {
		// "" means nothing has been stored.
		return sp.getString(KEY_OFFICIAL_EVENT, "");
	}

	public void setOfficialEvent(String event) {
		sp.edit().putString(KEY_OFFICIAL_EVENT, event).commit();
	}

	public String getPatInviteEvent() {
		return sp.getString(KEY_PAT_INVITE, "");
	}

	/**
	 * Writes the key that getPatInviteEvent reads, although the two names differ.
	 */
	public void setPatInviteActivity(String event) {
		sp.edit().putString(KEY_PAT_INVITE, event).commit();
	}

	/**
	 * Returns the banners string written by setSystemOnline.
	 */
	public String getSystemOnlie() {
		return sp.getString(KEY_SYSTEM_ONLINE, "");
	}

	public void setSystemOnline(String banners) {
		sp.edit().putString(KEY_SYSTEM_ONLINE, banners).commit();
	}

	/**
	 * This value has no getter in this class.
	 */
	public void setSystemActivity(String events) {
		sp.edit().putString(KEY_SYSTEM_ACTIVITY, events).commit();
	}

	/**
	 * system_begin_date of the last init reply, sent back on the next init.
	 */
	public long getSystemEventLastTime() {
		// 0 when no init reply has been stored yet.
		return sp.getLong(KEY_SYSTEM_EVENT_TIME, 0);
	}

	public void setSystemEventLastTime(long time) {
		sp.edit().putLong(KEY_SYSTEM_EVENT_TIME, time).commit();
	}

	/**
	 * start_page JSON of the last init reply, "" when there is none.
	 */
	public String getStartAdString() {
		return sp.getString(KEY_START_AD, "");
	}

	/**
	 * On Android, putString with a null value removes the key, after which the getter returns "".
	 */
	public void setStartAdString(String startAd) {
		sp.edit().putString(KEY_START_AD, startAd).commit();
	}
}
