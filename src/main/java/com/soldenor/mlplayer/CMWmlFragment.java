package com.soldenor.mlplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldenor.blxt.R;

/**
 * A web page of the learning server in the app: its title in the toolbar, the page below.
 */
public class CMWmlFragment extends BaseFragment {

	private WebView mWebView = null;

	/**
	 * @param sFlag  not used by this page
	 * @param sUrl   the page's address
	 * @param sTitle the title
	 * @param item   not used by this page
	 */
	public static CMWmlFragment newInstance(String sFlag, String sUrl, String sTitle, Object item) {
		CMWmlFragment f = new CMWmlFragment();
		Bundle bd = new Bundle();
		bd.putString("url", sUrl);
		bd.putString("title", sTitle);
		f.setArguments(bd);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_web, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(getArguments().getString("title", ""));
		setLeftBack();
		mWebView = (WebView) getView().findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getArguments().getString("url"));
	}

	/** Back goes back in the page's history first. */
	@Override
	public boolean onBackPressed() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return false;
	}
}
