/*
 * Brings locally stored offline packages up to date in the background. downOfflinePackage asks the
 * server for the package list, and loadOfflinePackage compares each package entry with its
 * DownPackageDao record. An entry with no record or a different version gets a full download; one
 * with the same version whose downloaded and target sizes differ by more than 100 is resumed. Each
 * DownAction is built by getDownAction and queued on DownThreadManager. On success the file is
 * gunzipped on the application thread pool and parsed by ParserContext according to its package
 * type.
 */
package com.aldemex.eba.KnowedgeCenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.aldemex.eba.Action.OfflinePackageAction;
import com.aldemex.eba.Action.OfflinePackageResult;
import com.aldemex.eba.Model.DownfileDBModel;
import com.aldemex.eba.Model.OfflinePackageModel;
import com.aldemex.eba.Parser.ParserContext;
import com.aldemex.eba.application.EbaApplication;
import com.aldemex.eba.utils.DB.DownPackageDao;
import com.aldemex.eba.utils.DataCach;
import com.aldemex.eba.utils.DownAction;
import com.aldemex.eba.utils.DownThreadManager;
import com.aldemex.eba.utils.ProtocolManager;
import com.aldemex.eba.utils.SoapAction;
import com.aldemex.eba.utils.TipText;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class DownPackageInBG {
	/**
	 * Weakly held so this object does not keep the activity alive; get() can return null once the
	 * activity is gone, and that null is passed on as the context.
	 */
	private WeakReference<Activity> activity;
	private DownAction<OfflinePackageModel> action;
	/**
	 * Static, so every instance shares the last server list, and each successful response replaces
	 * it.
	 */
	private static List<OfflinePackageModel> jsonDatas;

	public DownPackageInBG(Activity activity) {
		this.activity = new WeakReference<Activity>(activity);
	}

	public void downOfflinePackage() {
		OfflinePackageAction action = new OfflinePackageAction("Custom",
				activity.get());
		action.setTokenID(EbaApplication.getInstance().getMtokenID());
		action.setMsgID("37821aafe31e4f5cba46573aee29dbed");
		action.setMsgTime("2014-01-17T00:00:00");
		action.setMsgCode("GetOfflinePackageData");
		action.setJsonData("-1");
		action.setVersion(EbaApplication.getInstance().getMajor(),
				EbaApplication.getInstance().getMinor(), EbaApplication
						.getInstance().getBuild(), EbaApplication
						.getInstance().getRevision(), EbaApplication
						.getInstance().getMajorRevision(), EbaApplication
						.getInstance().getMinorRevision());
		action.setLanguage("zh-CN");
		action.setActionListener(new SoapAction.ActionListener<OfflinePackageResult>() {
			@Override
			public void onSucceed(OfflinePackageResult result) {
				// The list is stored before loadOfflinePackage runs because that method reads only
				// the static field.
				jsonDatas = result.jsonData;
				loadOfflinePackage();
			}

			@Override
			public void onError(int resultCode) {
				showTip("读取工单数据失败！");
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}

	private void loadOfflinePackage() {
		DownPackageDao dao = new DownPackageDao();
		for (int i = 0; i < jsonDatas.size(); i++) {
			List<OfflinePackageModel.PackageInfor> packageInfors = jsonDatas.get(i)
					.getPackageInfors();
			for (int j = 0; j < packageInfors.size(); j++) {
				OfflinePackageModel.PackageInfor packageinfo = packageInfors.get(j);
				DownfileDBModel DBmodel = dao.getDownfileDBModel(packageinfo
						.getFileID());
				if (DBmodel != null) {
					if (DBmodel.getMversion().equalsIgnoreCase(
							packageinfo.getVersion())) {
						// Sizes are stored as strings and parsed here; a non-numeric value throws
						// NumberFormatException.
						int downfile = Integer.valueOf(DBmodel
								.getMdownfilesize());
						int targetfile = Integer.valueOf(DBmodel
								.getMtargetfilesize());
						// For example, 5000 downloaded against 5050 target gives 50, so the file
						// counts as complete; 5000 against 8000 gives 3000 and the download is
						// resumed.
						if (Math.abs(downfile - targetfile) > 100) {
							Log.e("续传", "");
							continueDown(jsonDatas.get(i), packageinfo);
						}
					} else {
						Log.e("更新", "");
						updatePackage(jsonDatas.get(i), packageinfo);
					}
				} else {
					Log.e("下载", "");
					updatePackage(jsonDatas.get(i), packageinfo);
				}
			}
		}
	}

	private void updatePackage(OfflinePackageModel packagemodel,
			OfflinePackageModel.PackageInfor packageinfo) {
		// The field holds only the most recently built action; each call overwrites it.
		action = getDownAction(packagemodel, packageinfo);
		action.setType("updata");
		File file = new File(action.getNewFilename());
		// Removing the old file makes the "updata" download start from an empty file instead of
		// appending to stale data.
		if (file.exists())
			file.delete();
		DownThreadManager.getDownThreadManager().submitAction(action);
	}

	private void continueDown(OfflinePackageModel packagemodel,
			OfflinePackageModel.PackageInfor packageinfo) {
		action = getDownAction(packagemodel, packageinfo);
		action.setType("resume");
		DownThreadManager.getDownThreadManager().submitAction(action);
	}

	private DownAction<OfflinePackageModel> getDownAction(
			OfflinePackageModel packagemodel, OfflinePackageModel.PackageInfor packageinfo) {
		// DownThreadManager derives the source URL and the local file path, returned under the
		// keys "downUrl" and "newFilename".
		HashMap<String, String> pathmap = DownThreadManager.getPathmap(
				packageinfo, activity.get());
		DownAction<OfflinePackageModel> action = new DownAction<OfflinePackageModel>();
		action.setCityname(packagemodel.getCityName());
		action.setPackageinfo(packageinfo);
		action.setDownUrl(pathmap.get("downUrl"));
		action.setNewFilename(pathmap.get("newFilename"));
		action.setUpdataActionListener(new DownAction.ActionUpdataListener<OfflinePackageModel>() {
			@Override
			public void onUpdata(int percent) {
				// Progress is posted as message 0 and completion as message 1; mHandler sends both
				// to its default branch.
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void onError() {
				showTip("更新数据错误，请稍后重试！");
			}
		});
		action.setActionListener(new DownAction.DownActionListener<OfflinePackageModel>() {

			@Override
			public void onSucceed(final String filepath, final String packagetype) {
				mHandler.sendEmptyMessage(1);
				// Unzipping and parsing run on the shared thread pool instead of the thread that
				// called onSucceed.
				EbaApplication.getInstance().getThreadPool().execute(new Runnable() {
					@Override
					public void run() {

						String parseredcontent = DataCach.unGZip(filepath);
						// A null result from unGZip skips parsing entirely.
						if (parseredcontent != null) {
							ParserContext context = null;
							// Package types "0", "1" and "2" select parser modes 0, 1 and 2.
							if (packagetype.equalsIgnoreCase("0")) {
								context = new ParserContext(parseredcontent,
										0);
							} else if (packagetype.equalsIgnoreCase("1")) {
								context = new ParserContext(parseredcontent,
										1);
							} else if (packagetype.equalsIgnoreCase("2")) {
								context = new ParserContext(parseredcontent,
										2);
							}
							context.getResult();
						}
					}
					});
			}

			@Override
			public void onError() {
				showTip("下载出错，请重新下载");
			}
		});
		return action;
	}

	/**
	 * Bound to the looper of the thread that constructs this object.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				super.handleMessage(msg);
				break;
			}

		}
	};

	private void showTip(String message) {
		// Shows the message for 2000 through TipText, using the weakly held activity as context.
		TipText.createTipText(activity.get(), message, 2000).show();
	}
}
