/*
 * Lists maintenance key-point documents for a device and shows a chosen one in a WebView.
 * refreshTheList reads the modelNumber, equipTypeID, brand and CityID extras sent by
 * EbaDeviceDetailsActivity and queries MaintenanceDao. Each returned row holds a document name at
 * index 0, which DocNameAdapter displays, and HTML content at index 1. Tapping a row hides the
 * list and loads that content into the WebView.
 */
package com.aldemex.eba.KnowedgeCenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldemex.eba.R;
import com.aldemex.eba.acitvity.EBABaseActivity;
import com.aldemex.eba.utils.DB.MaintenanceDao;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * @Description: 维修要点界面 
 */
@SuppressWarnings("deprecation")
public class MainpointActivity extends EBABaseActivity {

	private Button mbtn;// 隐藏的按钮
	private ListView namelistview;// 要点文件名列表
	private WebView mainview;// 显示要点的webview
	private TextView showtext;// 显示没有数据
	/**
	 * refreshTheList replaces this list rather than changing it. The adapter reads the field on
	 * every call, so notifyDataSetChanged picks up the new list.
	 */
	private ArrayList<ArrayList<String>> mainlist = new ArrayList<ArrayList<String>>();
	private DocNameAdapter showadpter = new DocNameAdapter();

	// 初始化方法
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentViewAt(R.layout.main_point_layout, false, true);
		showtext = (TextView) findViewById(R.id.showtext);
		mainview = (WebView) findViewById(R.id.mainpoint_web);
		namelistview = (ListView) findViewById(R.id.docname_list);
		namelistview.setAdapter(showadpter);
		namelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A row with no content at index 1 is ignored, and the list stays visible.
				if (mainlist.get(position) != null && mainlist.get(position).get(1) != null) {
					String docpath = mainlist.get(position).get(1);
					showTheWebview(docpath);
				}

			}
		});
		// 设置webview
		WebSettings webSettings = mainview.getSettings();
		// Saving of passwords and form data is turned off and JavaScript is turned on for the
		// displayed documents. The second setJavaScriptEnabled call repeats the first.
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		mainview.getSettings().setJavaScriptEnabled(true);
		// 获取所需要的数据
		refreshTheList(this.getIntent());
		// 设置标题栏的字
		setTitle("维修要点");
	}

	// 到数据库刷新列表方法
	public void refreshTheList(Intent intent) {
		String modelNumber = intent.getStringExtra("modelNumber");
		String equipTypeID = intent.getStringExtra("equipTypeID");
		String brand = intent.getStringExtra("brand");
		String CityID = intent.getStringExtra("CityID");
		MaintenanceDao dao = new MaintenanceDao();
		mainlist = dao.getMainpointInformation(modelNumber, equipTypeID, brand, CityID);

		// A null or empty result leaves the list without rows and shows the no-data text instead.
		if (mainlist != null && mainlist.size() > 0) {
			showadpter.notifyDataSetChanged();
		} else {
			showtext.setVisibility(View.VISIBLE);
			showtext.setText("暂无数据");
		}
	}

	// 显示webview的方法
	public void showTheWebview(String docpath) {
		namelistview.setVisibility(View.GONE);
		mainview.setVisibility(View.VISIBLE);
		// docpath is passed in as the page markup itself, with an about:blank base URL, not loaded
		// as a file path. After this the list stays hidden on this screen.
		mainview.loadDataWithBaseURL("about:blank", docpath, "text/html", "utf-8", null);
	}

	@Override
	public void initTitleView() {

	}

	@Override
	public void hideTitleBtn() {
		mbtn = (Button) findViewById(R.id.title_functionBtn);
		mbtn.setVisibility(View.GONE);

	}

	// 要点列表的adapter
	private class DocNameAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mainlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mainlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			ViewHoler holder;
			// View recycling: a new row is inflated only when no view can be reused, and its
			// TextView is cached in the row's tag.
			if (convertView == null) {
				holder = new ViewHoler();
				convertView = inflater.inflate(R.layout.docname_list_item, null);
				holder.nametext = (TextView) convertView.findViewById(R.id.doc_name);
				convertView.setTag(holder);

			} else {
				holder = (ViewHoler) convertView.getTag();
			}
			ArrayList<String> baselist = mainlist.get(position);
			if (baselist != null && baselist.size() >= 1) {
				holder.nametext.setText(baselist.get(0));
			}
			return convertView;
		}

		private class ViewHoler {
			TextView nametext;
		}
	}

	/**
	 * URL-encodes str as UTF-8. If the charset is rejected, the empty string is returned.
	 */
	private String fmtString(String str) {
		String notice = "";
		try {
			notice = URLEncoder.encode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return notice;

	}
}
