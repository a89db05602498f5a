/*
 * Shows a server-provided web page for the personal center. onCreate sets up the WebView, loads an
 * empty document, and calls getPerformanceUrl to ask the server which address to open. When the
 * server answers, the returned url is trimmed, given the current user's id as a query parameter,
 * and loaded. Links the page follows stay inside the same WebView. One progress dialog is shown
 * while each page loads and dismissed when it finishes, and JavaScript alerts appear as native
 * dialogs. The field urlbegain is written both by the server callback and by each followed link.
 */
package com.aldemex.eba.PersonalCenter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aldemex.eba.Action.GetPerformanceUrlAction;
import com.aldemex.eba.Action.GetPerformanceUrlResult;
import com.aldemex.eba.R;
import com.aldemex.eba.acitvity.EBABaseActivity;
import com.aldemex.eba.application.EbaApplication;
import com.aldemex.eba.utils.ProtocolManager;
import com.aldemex.eba.utils.SoapAction;

import java.io.UnsupportedEncodingException;

public class Web extends EBABaseActivity {
	private WebView testweb;
	/**
	 * Last address loaded. It is set from the server reply in getPerformanceUrl and overwritten by
	 * every link the page follows.
	 */
	private String urlbegain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("个人中心");
		
		findInCommonTitle(R.id.title_functionBtn).setVisibility(View.GONE);
		setContentViewAt(R.layout.webtest, false, true);
		testweb = (WebView) findViewById(R.id.testweb);

		// Pages are fetched from the network instead of the cache, so each visit shows current
		// content.
		testweb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		// A single dialog is captured by both onPageStarted and onPageFinished, so the finish
		// callback dismisses the same dialog the start callback showed; it is cancelable so the
		// user can close it while a page hangs.
		final ProgressDialog dialog = new ProgressDialog(this);
		WebSettings webSettings = testweb.getSettings();
		// 设置可以支持缩放
		webSettings.setSupportZoom(true);
		
		// Pages that declare no charset of their own are decoded as GBK.
		webSettings.setDefaultTextEncodingName("gbk");
		
		// 设置是否能够显示javaScript脚本
		testweb.getSettings().setJavaScriptEnabled(true);
		// 设置WebViewClient对象
		testweb.setWebViewClient(new WebViewClient() {
			// 重写WebViewClient中的方法
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 在当前WebView中加载链接，并记录当前地址
				view.loadUrl(url);
				urlbegain = url;
				return false;
			}

			// 重写WebViewClient中的方法
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// 该方法调用时，开始显示加载的进度条，在该方法指定位置写入开启进度条代码。
				super.onPageStarted(view, url, favicon);
				dialog.setMessage("加载中...");
				dialog.setCancelable(true);
				dialog.show();
			}

			// 重写WebViewClient中的方法
			@Override
			public void onPageFinished(WebView view, String url) {
				// 该方法调用时，加载进度条已经加载完成，表明WebView页面加载完毕，在该方法
				// 指定的位置写入关闭进度条的代码。
				super.onPageFinished(view, url);
				dialog.dismiss();
			}

		});
		// 设置WebChromeClient对象
		testweb.setWebChromeClient(new WebChromeClient() {
			// 重写WebChromeClient类中的方法
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Shows the page's alert text in a native dialog. The JsResult has to be confirmed
				// before the page script continues, and since the dialog cannot be cancelled, only
				// the ok button does that.
				AlertDialog.Builder b2 = new AlertDialog.Builder(Web.this)
						.setTitle("").setMessage(message)
						.setPositiveButton("ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
								result.confirm();
							}
						});
				b2.setCancelable(false);
				b2.create();
				b2.show();
				// Returning true tells the WebView the alert is handled here, so it shows no
				// dialog of its own.
				return true;
			}
		});
		// Loads an empty document so the view stays blank until the server returns the real
		// address.
		testweb.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		getPerformanceUrl("GetPerformanceUrl");

	}

	/**
	 * Builds a request for the given message code with the session token, language and app
	 * version, then submits it through ProtocolManager. On success the returned page is loaded;
	 * errors are ignored, which leaves the blank page in place.
	 */
	public void getPerformanceUrl(String msgcode) {
		GetPerformanceUrlAction urlaction = new GetPerformanceUrlAction(
				"Custom", this);
		urlaction.setTokenID(EbaApplication.getInstance().getMtokenID());
		urlaction.setMsgID("51c7a652f66b4be193612328c89b1005");
		urlaction.setMsgTime("0001-01-01T00:00:00");
		urlaction.setJsonData("null");
		urlaction.setMsgCode(msgcode);
		urlaction.setVersion(EbaApplication.getInstance().getMajor(),
				EbaApplication.getInstance().getMinor(),
				EbaApplication.getInstance().getBuild(),
				EbaApplication.getInstance().getRevision(),
				EbaApplication.getInstance().getMajorRevision(),
				EbaApplication.getInstance().getMinorRevision());// 版本信息
		urlaction.setLanguage("zh-CN");
		urlaction.setActionListener(new SoapAction.ActionListener<GetPerformanceUrlResult>() {
			@Override
			public void onSucceed(GetPerformanceUrlResult result) {
				urlbegain = result.url;
				if (urlbegain != null) {
					// Drops the first and last character of the returned url, so the reply must
					// carry one wrapping character at each end; for example a 10-character reply
					// keeps the 8 characters between them, and a reply shorter than two characters
					// makes substring throw. The user id is then appended as the only query
					// parameter.
					urlbegain = urlbegain.substring(1, urlbegain.length() - 1);
					urlbegain = urlbegain
							+ "?"
							+ "userid="
							+ EbaApplication.getContext().getMuserID();
					testweb.loadUrl(urlbegain);
				}
			}

			@Override
			public void onError(int resultCode) {
			}

		});
		ProtocolManager.getProtocolManager().submitAction(urlaction);
	}

	/**
	 * Reads the string's bytes in the platform default charset back as UTF-8. It returns null if
	 * UTF-8 is reported unsupported.
	 */
	public String toUtf8(String str) {
		String result = null;
		try {
			result = new String(str.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void initTitleView() {
	}

	@Override
	public void hideTitleBtn() {

	}

}
