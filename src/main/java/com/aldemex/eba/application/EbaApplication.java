/*
 * Holds process-wide state for the app: the application object as a static instance, the user's
 * session values, the six version numbers that activities send with their server requests, and
 * helpers that are created lazily. onCreate stores the instance, creates a Handler and initializes
 * the database, so getContext and mHandler return null before it runs. Most fields are in-memory
 * values behind plain getters and setters and are lost when the process ends. Of these, only the
 * push device token is also written to the default shared preferences. The thread pool, the
 * preferences and the push manager are each created on first request and then reused.
 */
package com.aldemex.eba.application;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.aldemex.eba.XG_MsgPush.XG_MsgPushMgr;
import com.aldemex.eba.utils.DB.DB;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EbaApplication extends Application {

	/**
	 * Assigned in onCreate, and read by both getInstance and getContext.
	 */
	private static EbaApplication instance;
	private static final String TAG = EbaApplication.class.getCanonicalName();

	public static final String ACTION_ORDERCHECK_REFRESHLIST = "com.aldemex.eba.orderCheck.RefreshList";

	/**
	 * Public and static, so any class can post through it once onCreate has run; it stays null
	 * until then.
	 */
	public static Handler mHandler;

	/**
	 * Session strings start empty rather than null, so callers can read them before they are set
	 * without a null check.
	 */
	private String muserID = "";
	private String mtokenID = "";
	private String morderID = "";
	private String authorityName = "";

	private String cityID = "";
	private String projectID = "";

	private Activity activity;
	private int major;
	private int minor;
	private int build;
	private int revision;
	private int majorRevision;
	private int minorRevision;

	private String handlerNote = "";

	private ExecutorService threadPool;// 线程池

	private String m_XG_DeviceToken = "";
	private String m_PhoneNumTag = "";
	private String m_RewardToUserID = "";

	private XG_MsgPushMgr m_XGMsgPushMgr;

	private SharedPreferences mSettings;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Application.onCreate runs on the main thread, so this Handler is bound to the main
		// looper and its posted work runs there.
		mHandler = new Handler();
		DB.initDB(this);
	}

	/**
	 * Fetches the default shared preferences once through the application context and caches them
	 * for the token getter and setter.
	 */
	private SharedPreferences getSetting() {
		if (mSettings == null) {
			mSettings = PreferenceManager.getDefaultSharedPreferences(EbaApplication.getInstance()
					.getApplicationContext());
		}
		return mSettings;
	}

	// 单例模式中获取唯一的EbaApplication实例
	public static EbaApplication getInstance() {
		if (instance == null)
			instance = new EbaApplication();
		return instance;
	}

	// 为了实现每次使用该类时不创建新的对象而创建的静态函数
	public static EbaApplication getContext() {
		// Unlike getInstance, creates nothing and simply returns whatever onCreate stored.
		return instance;
	}

	public String getProjectDataBaseName() {
		// Returns an empty string for every call.
		return "";
	}

	public String getMuserID() {
		return muserID;
	}

	public void setMuserID(String muserID) {
		this.muserID = muserID;
	}

	public String getAuthorityName() {
		return authorityName;
	}

	public void setAuthorityName(String authorityName) {
		this.authorityName = authorityName;
	}

	public String getMtokenID() {
		return mtokenID;
	}

	public void setMtokenID(String mtokenID) {
		this.mtokenID = mtokenID;
	}

	/**
	 * The version getters box the int fields as Integer, and each value is 0 until its setter is
	 * called.
	 */
	public Integer getMajor() {
		return major;
	}

	public void setMajor(int major) {
		this.major = major;
	}

	public Integer getMinor() {
		return minor;
	}

	public void setMinor(int minor) {
		this.minor = minor;
	}

	public Integer getBuild() {
		return build;
	}

	public void setBuild(int build) {
		this.build = build;
	}

	public Integer getRevision() {
		return revision;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	public Integer getMajorRevision() {
		return majorRevision;
	}

	public void setMajorRevision(int majorRevision) {
		this.majorRevision = majorRevision;
	}

	public Integer getMinorRevision() {
		return minorRevision;
	}

	public void setMinorRevision(int minorRevision) {
		this.minorRevision = minorRevision;
	}

	public String getMorderID() {
		return morderID;
	}

	public void setMorderID(String morderID) {
		this.morderID = morderID;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public String getHandlerNote() {
		return handlerNote;
	}

	public void setHandlerNote(String handlerNote) {
		this.handlerNote = handlerNote;
	}

	public ExecutorService getThreadPool() {
		if (threadPool == null) {
			// A cached pool creates threads as needed and reuses idle ones; it is built on the
			// first call and the same pool is returned afterwards.
			threadPool = Executors.newCachedThreadPool();
		}
		return threadPool;
	}

	public String getXG_DeviceToke() {

		// An empty in-memory token triggers a read from preferences that defaults to empty, so
		// once a non-empty token has been loaded it is served from memory.
		if (m_XG_DeviceToken.isEmpty()) {
			SharedPreferences settings = getSetting();
			if (settings != null) {
				m_XG_DeviceToken = settings.getString("XG_DeviceToke", "");
			}
		}
		return m_XG_DeviceToken;
	}

	public void setXG_DeviceToke(String deviceToken) {
		m_XG_DeviceToken = deviceToken;
		// Memory is updated first, then the preference is written with commit, which writes
		// synchronously, so the stored value is in place when this returns.
		SharedPreferences settings = getSetting();
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("XG_DeviceToke", m_XG_DeviceToken);
			editor.commit();
		}
	}

	public void setPhoneNum_Tag(String phoneNum) {
		// The phone tag is held in memory only and is not persisted like the device token.
		m_PhoneNumTag = phoneNum;
	}

	public String getPhoneNum_tag() {
		return m_PhoneNumTag;
	}

	public XG_MsgPushMgr getXGMgr() {
		if (m_XGMsgPushMgr == null) {
			// The push manager is created once with this application and shared by every caller.
			m_XGMsgPushMgr = new XG_MsgPushMgr(this);
		}
		return m_XGMsgPushMgr;
	}

	public String getCityID() {
		return cityID;
	}

	public void setCityID(String cityID) {
		this.cityID = cityID;
	}

	public String getProjectID() {
		return projectID;
	}

	public void setProjectID(String projectID) {
		this.projectID = projectID;
	}

	public String getRewardToUserID() {
		return m_RewardToUserID;
	}

	public void setRewardToUserID(String value) {
		this.m_RewardToUserID = value;
	}

}
