/*
 * Hosts a WebView that shows either a detail page or a ranking page, chosen from the fragment's
 * arguments. A non-empty detail URL is loaded with a menu whose item pushes a new instance showing
 * only the ranking URL. Otherwise the ranking URL is loaded, titled with the survey title or a
 * default. The chrome client drives the progress bar, answers location requests and swaps the
 * WebView for an HTML5 full-screen view. The web client hides the progress bar when a page ends
 * and shows an empty layout on error, whose refresh reloads the same URL. Back presses go through
 * the WebView's history first.
 */
package com.soldenor.mlplayer;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMMyInfo;

@SuppressLint("SetJavaScriptEnabled")
public class CMWmlMycenterFragment extends BaseFragment {

	private WebView webview = null;
	private String sDetailUrl = "";
	private String sRankUrl = "";

	private String surveyTitle = "";


	// 通知进度条
	private ProgressBar proOpenWeb = null;
	/**
	 * The client keeps the full-screen view and its callback in its own fields between
	 * onShowCustomView and onHideCustomView.
	 */
	private WebChromeClient mChromeClient = new WebChromeClient() {
		// WebChromeClient 进度条改变
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			proOpenWeb.setProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}

		// 处理定位权限请求
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			// Grants location only to the origin of the pages this screen opens and refuses any
			// other. The final false means the answer is not remembered, so the next request asks again.
			String own = Uri.parse(TextUtils.isEmpty(sDetailUrl) ? sRankUrl : sDetailUrl).getAuthority();
			// The page's authority is compared with the authority of the requesting origin; a null
			// page authority, such as for an empty URL, denies every request.
			callback.invoke(origin, own != null && own.equals(Uri.parse(origin).getAuthority()), false);
		}

		// 处理HTML5中的全屏播放方法
		private View myView = null;
		private CustomViewCallback myCallback = null;

		// 全屏播放配置
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// A second show request while one is already active only dismisses the current
			// full-screen view and ignores the new one.
			if (myCallback != null) {
				myCallback.onCustomViewHidden();
				myCallback = null;
				return;
			}

			// The full-screen view takes the WebView's place in the same parent and is appended at
			// its end; onHideCustomView reverses the swap.
			ViewGroup parent = (ViewGroup) webview.getParent();
			parent.removeView(webview);
			parent.addView(view);
			myView = view;
			myCallback = callback;
			mChromeClient = this;
		}

		@Override
		public void onHideCustomView() {
			if (myView != null) {
				if (myCallback != null) {
					myCallback.onCustomViewHidden();
					myCallback = null;
				}

				// Puts the WebView back into whatever parent holds the full-screen view, then
				// clears myView so a repeated hide does nothing.
				ViewGroup parent = (ViewGroup) myView.getParent();
				parent.removeView(myView);
				parent.addView(webview);
				myView = null;
			}
		}
	};

	public static CMWmlMycenterFragment newInstance(String detailurl,
			String rankurl) {
		CMWmlMycenterFragment f = new CMWmlMycenterFragment();
		Bundle args = new Bundle();

		args.putString("cdetailurl", detailurl);

		args.putString("cUrl", rankurl);
		f.setArguments(args);

		return f;
	}
	
	/**
	 * Same as the two-argument factory, plus a survey title that becomes the page title when no
	 * detail URL is given.
	 */
	public static CMWmlMycenterFragment newInstance(String detailurl,
			String rankurl,String surveytitle) {
		CMWmlMycenterFragment f = new CMWmlMycenterFragment();
		Bundle args = new Bundle();

		args.putString("cdetailurl", detailurl);

		args.putString("cUrl", rankurl);
		
		args.putString("surveytitle", surveytitle);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bd = getArguments();

		if (bd != null) {
			// These replace the "" defaults; onActivityCreated, emptyRefresh and the menu listener
			// compare these fields with "", so a non-empty detail URL selects the detail mode.
			sDetailUrl = bd.getString("cdetailurl");
			sRankUrl = bd.getString("cUrl");
			surveyTitle = bd.getString("surveytitle");

		}
		View v = inflater.inflate(R.layout.wmlparse, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		CMGeneral general = new CMGeneral();

		setLeftBack();

		if (!sDetailUrl.equals("")) {
			setMenu(R.menu.menu_integral_detail);
			setTitle(getString(R.string.mytitle));
		} else {
			if(TextUtils.isEmpty(surveyTitle)){
				setMenu(0);
				setTitle(getString(R.string.pointsrank));
			}else{
				setMenu(0);
				setTitle(surveyTitle);
			}
			
		}

		// The WebView is looked up through the activity, while the progress bar is looked up
		// through this fragment's own view.
		webview = (WebView) getActivity().findViewById(R.id.webview);

		proOpenWeb = (ProgressBar) getView().findViewById(R.id.progressBar);

		setMenuOnClick(onMenuItemClickListener);

		// 设置结构权限等。
		WebSettings webSeting = webview.getSettings();
		// When offline, cached pages are used before the network.
		if (!general.IsOffline()) {
			webSeting.setCacheMode(WebSettings.LOAD_DEFAULT); // 正常联网页的cache模式
		} else {
			webSeting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		// 网页支持javascript脚本
		webview.getSettings().setJavaScriptEnabled(true);

		webview.setWebViewClient(new WDWebViewClient());
		webview.setWebChromeClient(mChromeClient); // 设置支持全屏播放的chromeclient

		if (!sDetailUrl.equals("")) {
			LoadUrl(sDetailUrl);
		} else {
			LoadUrl(sRankUrl);
		}

		// 用户中心数据
		CMMyInfo.GetInstance().UpdateData();

	}
	
	/**
	 * A null or empty URL loads nothing and leaves the WebView as it was.
	 */
	private void LoadUrl(String surl){
		if(surl != null && surl.length() > 0){
			webview.loadUrl(surl);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (webview != null) {
			// The WebView is destroyed with the view; a later onActivityCreated looks it up again.
			webview.destroy();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void emptyRefresh() {
		// Hides the error layout and reloads the URL picked by the same rule as onActivityCreated.
		getEmptyLayout(EmptyType.Web).setVisibility(View.GONE);
		if (!sDetailUrl.equals("")) {
			LoadUrl(sDetailUrl);
		} else {
			LoadUrl(sRankUrl);
		}
		super.emptyRefresh();
	}

	// 页面跳转和js的处理
	public class WDWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load every link itself, inside this screen.
			return false;// 返回True表示该事件被拦截，页面停留在原来页面
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			proOpenWeb.setProgress(0);
			proOpenWeb.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// The failed page is replaced with a blank one and the empty layout is shown, whose
			// refresh calls emptyRefresh.
			webview.loadUrl("about:blank");
			getEmptyLayout(EmptyType.Web).setVisibility(View.VISIBLE);
			proOpenWeb.setProgress(0);
			proOpenWeb.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			proOpenWeb.setVisibility(View.VISIBLE);
		}

	}

	private Toolbar.OnMenuItemClickListener onMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Pushes an instance with an empty detail URL, so the new screen takes the ranking
			// branch and shows no menu.
			if (!sRankUrl.equals("")) {
				CMWmlMycenterFragment fragment = newInstance("", sRankUrl);
				((BaseActivity) getActivity()).PushFragmentToDetails(fragment);

			}
			return true;
		}
	};

	@Override
	public boolean onBackPressed() {
		// Consumes the back press while the WebView has history; otherwise returns false and
		// leaves it to the caller.
		if (webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return false;
	}

}
