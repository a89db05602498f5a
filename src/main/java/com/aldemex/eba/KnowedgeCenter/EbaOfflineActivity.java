/*
 * Fetches the list of downloadable offline packages, shows it in an expandable list, and offers a
 * city search over the same data. loadOfflinePackage builds a GetOfflinePackageData action and
 * submits it through ProtocolManager. On success the result is posted to an OfflinePackageHandler,
 * which installs an OfflinePackageAdpter and replaces the loading text with the list. The result's
 * jsonData is also stored in a static field, so the static SearchItems and getSearchNameList need
 * no activity instance and see the data from the latest successful load. The listener given to the
 * adapter and to the search click listener calls loadOfflinePackage again to refresh.
 */
package com.aldemex.eba.KnowedgeCenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aldemex.eba.Action.OfflinePackageAction;
import com.aldemex.eba.Action.OfflinePackageResult;
import com.aldemex.eba.Model.CitynameInfo;
import com.aldemex.eba.Model.OfflinePackageModel;
import com.aldemex.eba.Model.SearchItemInfo;
import com.aldemex.eba.R;
import com.aldemex.eba.Thread.OffLinePackage;
import com.aldemex.eba.acitvity.EBABaseActivity;
import com.aldemex.eba.application.EbaApplication;
import com.aldemex.eba.ebaLisenter.EbaClickLisenterMananger;
import com.aldemex.eba.utils.ProtocolManager;
import com.aldemex.eba.utils.SoapAction;
import com.aldemex.eba.utils.TipText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * @Description: 下载离线包界面
 */
public class EbaOfflineActivity extends EBABaseActivity {

	/**
	 * Static, so it is shared across instances. It stays null until the first successful load, and
	 * until then both search methods return an empty list.
	 */
	private static  List<OfflinePackageModel> jsonDatas;
	/**
	 * Passed to the adapter and to the search-text listener. Each updataAdapter call reloads the
	 * whole package list from the server.
	 */
	private OffLinePackage.UpdateAdapterListener listener = new OffLinePackage.UpdateAdapterListener() {
		@Override
		public void updataAdapter() {
			loadOfflinePackage();
		}
	};

	@Override
	// 初始化方法
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentViewAt(R.layout.eba_layout_offline, false, true);
		initView();
		loadOfflinePackage();
	}

	// 初始化activity
	@Override
	protected void onStart() {
		super.onStart();
	}

	// 初始化控件方法
	public void initView() {
		TextView searchText = (TextView) findViewById(R.id.offline_searchText);
		View.OnClickListener searchTextClick = EbaClickLisenterMananger.getInstance()
				.new EbaOfflinePackageSearchTextClickLisenter(this, listener);
		searchText.setOnClickListener(searchTextClick);

		RelativeLayout searchLayout = (RelativeLayout) findViewById(R.id.offline_searchLayout);
		View.OnClickListener searchLayOutClick = EbaClickLisenterMananger.getInstance()
				.new EbaOfflinePackageSearchLayOutClickLisenter(this);
		searchLayout.setOnClickListener(searchLayOutClick);
	}

	// 初始化BackUI的方法，初始化title
	@Override
	public void initTitleView() {
		super.findInCommonTitle(R.id.title_function_row).setVisibility(View.INVISIBLE);// 隐藏设置按钮
		super.setTitle("下载离线包");
	}

	@Override
	public void hideTitleBtn() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open search overlay (both the layout and the edit text) and
		// finishes the activity only when no search is showing. The method returns false for every
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (((RelativeLayout) findViewById(R.id.offline_searchLayout)).getVisibility() == View.VISIBLE) {
				((RelativeLayout) findViewById(R.id.offline_searchLayout)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.offline_searchEditText)).setVisibility(View.GONE);
			} else {
				finish();				
			}

		}
		return false;
	}

	private void loadOfflinePackage() {

		OfflinePackageAction action = new OfflinePackageAction("Custom", this);
		action.setTokenID(EbaApplication.getInstance().getMtokenID());
		action.setMsgID("37821aafe31e4f5cba46573aee29dbed");
		action.setMsgTime("2014-01-17T00:00:00");
		action.setMsgCode("GetOfflinePackageData");
		action.setJsonData("-1");
		action.setVersion(EbaApplication.getInstance().getMajor(), EbaApplication.getInstance().getMinor(),
				EbaApplication.getInstance().getBuild(), EbaApplication.getInstance().getRevision(),
				EbaApplication.getInstance().getMajorRevision(), EbaApplication.getInstance().getMinorRevision());
		action.setLanguage("zh-CN");
		// The submitted action calls onSucceed or onError. On error only a 2000 ms tip is shown
		// and the list already on screen is left unchanged.
		action.setActionListener(new SoapAction.ActionListener<OfflinePackageResult>() {

			@Override
			public void onSucceed(OfflinePackageResult result) {
				Message handlerMessage = new Message();
				Bundle bundle = new Bundle();
				String resultJson = JSON.toJSONString(result);
				bundle.putString("result", resultJson);
				handlerMessage.setData(bundle);
				handlerMessage.what = 1;
				// The handler receives jsonDataforlist for the adapter, while jsonDatas keeps the
				// result's jsonData for searching, so the list and the search draw on different
				// fields of the result.
				OfflinePackageHandler handler = new OfflinePackageHandler(result.jsonDataforlist,
						EbaOfflineActivity.this);
				handler.sendMessage(handlerMessage);
				jsonDatas = result.jsonData;
			}

			@Override
			public void onError(int resultCode) {
				TipText.createTipText(EbaOfflineActivity.this, "读取工单数据失败！", 2000).show();
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}

	/**
	 * Static and holding a WeakReference, so a queued message does not keep the activity alive.
	 * Only what == 1 is handled, and the bundle's "result" string is not read here.
	 */
	static class OfflinePackageHandler extends Handler {

		List<OfflinePackageModel> jsonData;
		WeakReference<EbaOfflineActivity> weakReference;

		OfflinePackageHandler(List<OfflinePackageModel> jsonData, EbaOfflineActivity mActivity) {
			this.jsonData = jsonData;
			weakReference = new WeakReference<EbaOfflineActivity>(mActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ExpandableListView lv = (ExpandableListView) weakReference.get()
						.findViewById(R.id.offline_areaList);
				lv.setAdapter(new OfflinePackageAdpter(jsonData, weakReference.get(),weakReference.get().listener));
				weakReference.get().findViewById(R.id.offline_initText).setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Returns each city whose Chinese name, full pinyin or pinyin initials contain strSearch.
	 * Matching is case-sensitive, and an empty search term matches every entry that has a non-null
	 * field. For example, "bj" matches 北京 through its initials "bj".
	 */
	public static  List<SearchItemInfo> SearchItems(String strSearch) {
		List<SearchItemInfo> arrItemList = new ArrayList<SearchItemInfo>();
		List<CitynameInfo> list = getSearchNameList();
		if (null != list) {
			int nSize = list.size();
			for (int i = 0; i < nSize; i++) {
				CitynameInfo item = list.get(i);
				String strName = item.getCityname();
				String strPinyin = item.getPingyinname();
				String strPinyinshort = item.getPinyinShort();
				if ((null != strName && strName.contains(strSearch)) || (null != strPinyin && strPinyin.contains(strSearch))
						|| (null != strPinyinshort && strPinyinshort.contains(strSearch))) {
					SearchItemInfo info = new SearchItemInfo();
					info.cityname = strName;
					info.mFileID=item.getmFileID();
					info.setPackageInfors(item.getPackageInfors());
					arrItemList.add(info);
				}
			}
			return arrItemList;
		}
		return arrItemList;
	}

	/**
	 * Rebuilds the pinyin index on every call from jsonDatas, creating one CitynameInfo per
	 * package entry in the same order, each carrying that entry's package infos.
	 */
	public static List<CitynameInfo> getSearchNameList() {
		List<CitynameInfo> list = new ArrayList<CitynameInfo>();
		if (jsonDatas != null) {
			for (int i = 0; i <= jsonDatas.size() - 1; i++) {
				String strValue = jsonDatas.get(i).getCityName();
				String pinyinName = "";
				String strShort = "";
				HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
				defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
				defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
				if (strValue != null && !strValue.equalsIgnoreCase("")) {
					char[] nameChar = strValue.toCharArray();
					for (int j = 0; j < nameChar.length; j++) {
						// Each character above 128 is looked up as a Chinese character and adds
						// its first listed reading, lowercase and without tone, to the full
						// pinyin, and that reading's first letter to the initials. Other
						// characters are added unchanged to the full pinyin only. For example,
						// "A区" gives pinyin "Aqu" and initials "q".
						if (nameChar[j] > 128) {
							try {
								String[] result = PinyinHelper.toHanyuPinyinStringArray(nameChar[j], defaultFormat);
								// A null result means pinyin4j has no reading for the character,
								// so it is left out of both strings.
								if (result != null) {
									pinyinName += result[0];
									if (result[0].length() > 0) {
										strShort += result[0].substring(0, 1);
									}
								}
							} catch (BadHanyuPinyinOutputFormatCombination e) {
								e.printStackTrace();
							}
						} else {
							pinyinName += nameChar[j];
						}
					}
				}
				CitynameInfo info = new CitynameInfo();
				info.setCityname(strValue);
				info.setPingyinname(pinyinName);
				info.setPinyinShort(strShort);
				info.setPackageInfors(jsonDatas.get(i).getPackageInfors());
				list.add(info);
			}
			return list;
		}
		return list;
	}

}
