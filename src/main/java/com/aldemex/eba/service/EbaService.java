/*
 * Runs a background service that polls the server every 30 seconds and keeps an offline data
 * package current. On creation it requests offline package metadata, stores it in a static list,
 * and downloads and parses the first package unless the stored version preference blocks it. A
 * handler-posted runnable then sends a heartbeat and a new-work-order query on each tick.
 * Heartbeat results or repeated failures set errorcode, and a nonzero errorcode on the next tick
 * stops the service and opens the login screen. New order counts drive a notification and a
 * broadcast to com.aldemex.eba.mainreceiver.
 */
package com.aldemex.eba.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.aldemex.eba.Action.HasNewOrderAction;
import com.aldemex.eba.Action.HasNewOrderResult;
import com.aldemex.eba.Action.OfflinePackageAction;
import com.aldemex.eba.Action.OfflinePackageResult;
import com.aldemex.eba.Action.heartMoveAction;
import com.aldemex.eba.Action.heartMoveResult;
import com.aldemex.eba.Model.OfflinePackageModel;
import com.aldemex.eba.MyWorkOrder.MyWorkorderActivity;
import com.aldemex.eba.Parser.ParserContext;
import com.aldemex.eba.R;
import com.aldemex.eba.acitvity.EbaLoginActivity;
import com.aldemex.eba.application.EbaApplication;
import com.aldemex.eba.utils.DataCach;
import com.aldemex.eba.utils.DownAction;
import com.aldemex.eba.utils.DownThreadManager;
import com.aldemex.eba.utils.ProtocolManager;
import com.aldemex.eba.utils.ShowNotification;
import com.aldemex.eba.utils.SoapAction;
import com.aldemex.eba.utils.TipText;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EbaService extends Service {

	private Timer timer;
	private TimerTask timertask;
	/**
	 * A nonzero value ends the polling loop at its next tick; the heartbeat listener sets it from
	 * the server's ismove value, or from Error after repeated failures.
	 */
	private int errorcode = 0;
	final Handler handler = new Handler();
	/**
	 * Value assigned to errorcode once heartbeat failures exceed the allowance kept in errorCount.
	 */
	private int Error = 3;
	/**
	 * Heartbeat failures still tolerated before giving up; reset to 4 on any successful heartbeat.
	 */
	private int errorCount = 4;
	/**
	 * Static, so the package list fetched by loadOfflinePackage is shared across service instances
	 * in the process.
	 */
	private static List<OfflinePackageModel> jsonDatas;
	/**
	 * Counts failed downloads for the life of this service instance; nothing here resets it on
	 * success.
	 */
	private int downcount = 0;
	/**
	 * Default preferences; key mainpackage holds the last downloaded package version, and empty
	 * forces a new download.
	 */
	private SharedPreferences mSettings;

	// Runnable to execute every X Seconds
	private Runnable runnable;

	/**
	 * Returns null so the service cannot be bound; it runs only as a started service.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		loadOfflinePackage();
		runnable = new Runnable() {
			public void run() {
				// The check comes before new requests are sent, so an errorcode set by an earlier
				// response takes effect on the following tick.
				if (errorcode != 0) {
					stopSelf();
					Intent backlogin = new Intent(EbaService.this,
							EbaLoginActivity.class);
					// Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
					backlogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(backlogin);
				} else {
					// 发送心跳
					getAlive();
					getNewOrder("GetNewWorkOrderCount");
					// 3 * 10000 ms is 30 seconds; the runnable reposts itself only in this branch,
					// so the error branch also ends the loop.
					handler.postDelayed(this, 3 * 10000);
				}
			}
		};
		// Start the initial runnable task by posting through the handler
		handler.postDelayed(runnable, 3 * 10000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 停止Handler重复，清除通知
		handler.removeCallbacks(runnable);
		// Clears any new-order notification shown by getNewOrder.
		ShowNotification show = new ShowNotification(this);
		show.clearTheNotify();
	}

	/**
	 * 获得心跳信息
	 */
	private void getAlive() {

		heartMoveAction move = new heartMoveAction("Alive", EbaService.this);
		move.setTokenID(EbaApplication.getInstance().getMtokenID());
		move.setVersion(EbaApplication.getInstance().getMajor(),
				EbaApplication.getInstance().getMinor(),
				EbaApplication.getInstance().getBuild(),
				EbaApplication.getInstance().getRevision(),
				EbaApplication.getInstance().getMajorRevision(),
				EbaApplication.getInstance().getMinorRevision());

		move.setLanguage("zh-CN");
		move.setActionListener(new SoapAction.ActionListener<heartMoveResult>() {

			@Override
			public void onError(int resultCode) {
				// With errorCount at 4, four consecutive failures count it down to 0 and the fifth
				// sets errorcode.
				if (errorCount != 0) {
					errorCount--;
				} else {
					TipText.createTipText(EbaService.this,
							"与服务器连接失败,请检查网络！", 2000).show();
					errorcode = Error;
				}
			}

			@Override
			public void onSucceed(heartMoveResult result) {
				// A nonzero ismove from the server also ends polling and sends the user to login.
				errorcode = result.ismove;
				errorCount = 4;
			}

		});

		ProtocolManager.getProtocolManager().submitAction(move);
	}

	/**
	 * 获取新的工单
	 */
	public void getNewOrder(String msgcode) {
		HasNewOrderAction action = new HasNewOrderAction("Custom",
				EbaService.this);
		action.setTokenID(EbaApplication.getInstance().getMtokenID());
		action.setMsgID("72546bcabfff43488f7385b717928448");
		action.setMsgTime("0001-01-01T00:00:00");
		action.setMsgCode(msgcode);
		action.setVersion(EbaApplication.getInstance().getMajor(),
				EbaApplication.getInstance().getMinor(),
				EbaApplication.getInstance().getBuild(),
				EbaApplication.getInstance().getRevision(),
				EbaApplication.getInstance().getMajorRevision(),
				EbaApplication.getInstance().getMinorRevision());
		action.setLanguage("zh-CN");
		// The user ID is wrapped in double quotes so the payload is a JSON string literal.
		action.setJsonData("\""
				+ EbaApplication.getInstance().getMuserID() + "\"");
		action.setActionListener(new SoapAction.ActionListener<HasNewOrderResult>() {
			// Belongs to this listener instance, so it starts at 0 for each getNewOrder call.
			int lastcount = 0;

			// 有新工单则发送Notification
			@Override
			public void onSucceed(HasNewOrderResult result) {
				String count = result.newordercount;
				ShowNotification show = new ShowNotification(EbaService.this);
				// A nonzero count that differs from lastcount shows the notification and
				// broadcasts new=true; for example a count of 2 against 0 notifies with text
				// containing 2.
				if (Integer.valueOf(count) != 0
						&& Integer.valueOf(count) != lastcount) {
					lastcount = Integer.valueOf(count);
					show.show(R.drawable.arrow_down, "新消息",
							MyWorkorderActivity.class, "工单消息", "您有"
									+ count + "条新工单");
					Intent intent = new Intent("com.aldemex.eba.mainreceiver");
					intent.putExtra("new", true);
					sendBroadcast(intent);
				}
				// A count of 0 clears the notification and broadcasts new=false.
				if (Integer.valueOf(count) == 0) {
					lastcount = Integer.valueOf(count);
					show.clearTheNotify();
					Intent intent = new Intent("com.aldemex.eba.mainreceiver");
					intent.putExtra("new", false);
					sendBroadcast(intent);
				}
			}

			@Override
			public void onError(int resultCode) {

			}

		});

		ProtocolManager.getProtocolManager().submitAction(action);
	}

	private void DownOfflinePackage() {
		if (jsonDatas != null && jsonDatas.size() > 0) {
			// Only the first model and its first PackageInfor are used; get(0) requires both lists
			// to be non-empty.
			OfflinePackageModel info = jsonDatas.get(0);
			OfflinePackageModel.PackageInfor packageinfo = info
					.getPackageInfors().get(0);
			final String verision = packageinfo.getVersion();
			String preVersion = mSettings.getString("mainpackage", "");
			// A stored version of "0", in any case, disables the download entirely.
			if ("0".equalsIgnoreCase(preVersion)) {
				return;
			}
			HashMap<String, String> pathmap = DownThreadManager.getPathmap(
					packageinfo, this);
			DownAction<OfflinePackageModel> action = new DownAction<OfflinePackageModel>();
			action.setCityname(info.getCityName());
			action.setPackageinfo(packageinfo);
			action.setDownUrl(pathmap.get("downUrl"));
			action.setNewFilename(pathmap.get("newFilename"));
			action.setType("");
			action.setActionListener(new DownAction.DownActionListener<OfflinePackageModel>() {

				@Override
				public void onSucceed(final String filepath, String packagetype) {

					// The version is recorded before parsing starts, so a failed parse still
					// leaves it stored.
					mSettings.edit().putString("mainpackage", verision)
							.commit();
					// 解析离线包数据
					EbaApplication.getInstance().getThreadPool()
							.execute(new Runnable() {
								@Override
								public void run() {
									// Unzipping and parsing run on the application thread pool
									// rather than in the download callback; a null result from
									// unGZip skips parsing.
									String parseredcontent = DataCach
											.unGZip(filepath);
									if (parseredcontent != null) {
										ParserContext context = new ParserContext(
												parseredcontent, 0);
										context.getResult();
									}
								}
							});

				}

				@Override
				public void onError() {
					// With downcount <= 3 there are three retries after the first failure, four
					// attempts in total; the preference is cleared before each retry.
					downcount++;
					if (downcount <= 3) {
						mSettings.edit().putString("mainpackage", "").commit();
						DownOfflinePackage();
					} else {
						TipText.createTipText(EbaApplication.getContext(),
								"自定义离线包下载失败！", 2000).show();
					}
				}

			});
			DownThreadManager.getDownThreadManager().submitAction(action);
		}
	}

	/**
	 * 加载离线包信息
	 */
	private void loadOfflinePackage() {
		OfflinePackageAction action = new OfflinePackageAction("Custom",
				EbaService.this);
		action.setTokenID(EbaApplication.getInstance().getMtokenID());
		action.setMsgID("37821aafe31e4f5cba46573aee29dbed");
		action.setMsgTime("2014-01-17T00:00:00");
		action.setMsgCode("GetOfflinePackageData");
		action.setJsonData("0");
		action.setVersion(EbaApplication.getInstance().getMajor(),
				EbaApplication.getInstance().getMinor(),
				EbaApplication.getInstance().getBuild(),
				EbaApplication.getInstance().getRevision(),
				EbaApplication.getInstance().getMajorRevision(),
				EbaApplication.getInstance().getMinorRevision());
		action.setLanguage("zh-CN");
		action.setActionListener(new SoapAction.ActionListener<OfflinePackageResult>() {

			@Override
			public void onSucceed(OfflinePackageResult result) {

				Message handlerMessage = new Message();
				Bundle bundle = new Bundle();
				String resultJson = JSON.toJSONString(result);
				bundle.putString("result", resultJson);
				handlerMessage.setData(bundle);
				handlerMessage.what = 1;
				// The list must be stored before DownOfflinePackage runs, since that method reads
				// only the static field.
				EbaService.jsonDatas = result.jsonData;
				DownOfflinePackage();
			}

			@Override
			public void onError(int resultCode) {
				// Failure submits a new identical request at once; no attempt count is kept here.
				loadOfflinePackage();
			}

		});
		ProtocolManager.getProtocolManager().submitAction(action);

	}
}
