/*
 * Gives MellerexWebViewHolderActivity its layout and, through the overridden getters, the title,
 * navigation buttons, bottom bar, progress bar and WebView that it drives. Each getter just
 * returns a field bound by @ViewItem.
 */
package com.mellerex.act.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mellerex.framework.android.activity.MellerexWebViewHolderActivity;
import cn.mellerex.framework.android.annotation.ViewItem;

import com.mellerex.act.R;

/**
 * 内置浏览器界面，参数url（必需）、title、isShowBottomBar、isFixTitle
 *
 */
public class WebViewHolderAcitvity extends MellerexWebViewHolderActivity {

	@ViewItem(id = R.id.title)
	private TextView vTitle;
	@ViewItem(id = R.id.back)
	private View vBack;
	@ViewItem(id = R.id.forward)
	private View vForward;
	@ViewItem(id = R.id.preview)
	private View vPreview;
	@ViewItem(id = R.id.refresh)
	private View vRefresh;
	@ViewItem(id = R.id.bottom_bar)
	private View vBottomBar;
	@ViewItem(id = R.id.progress)
	private ProgressBar vProgress;
	@ViewItem(id = R.id.webview)
	private WebView vWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 基类onCreate中会处理注解并调用initUI，所以要先设置布局
		setContentView(R.layout.activity_webview_holder);
		super.onCreate(savedInstanceState);
	}

	@Override
	public TextView getTitleItem() {
		return vTitle;
	}

	@Override
	public View getBack() {
		return vBack;
	}

	@Override
	public View getForward() {
		return vForward;
	}

	@Override
	public View getPreview() {
		return vPreview;
	}

	@Override
	public View getRefreshPage() {
		return vRefresh;
	}

	@Override
	public View getBottomBar() {
		return vBottomBar;
	}

	@Override
	public WebView getWebView() {
		return vWebView;
	}

	@Override
	public ProgressBar getProgress() {
		return vProgress;
	}
}
