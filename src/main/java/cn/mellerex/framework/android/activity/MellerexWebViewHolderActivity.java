/*
 * Activity base that hosts a WebView supplied by a subclass and wires optional title, back,
 * forward, previous-page, refresh, progress and bottom-bar views to it. initUI reads title, url,
 * isShowBottomBar and isFixTitle from the launching Intent, fetches the views through overridable
 * getters that default to null, configures the WebView, attaches a WebViewClient, DownloadListener
 * and WebChromeClient, and loads the url. The clients keep the progress bar, title text and the
 * forward and previous buttons' state in step with page loads, while onClick and onKeyDown turn
 * presses of those buttons and the back key into navigation or a RESULT_OK finish.
 */
package cn.mellerex.framework.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mellerex.framework.android.utils.Utils;

/**
 * 内置浏览小插件,继承自MellerexBaseActivity抽象基类,主要实现了用户自行定制标题栏的功能;
 * 
 * 1、首先模拟标题栏上的项目,如标题文字,返回按钮,前进按钮,后退按钮,刷新按钮,加载信息的ProgressBar,用户行为类似Android浏览器;
 * 2、其次需要自行加载WebView对象,由子类实现getWebView()方法,提供内置浏览加载定义;
 * 3、点击标题栏返回按钮后,以RESULT_OK结果返回到上一个Activity;
 * 
 */
public abstract class MellerexWebViewHolderActivity extends
		MellerexBaseActivity implements OnClickListener{

	private String title;
	private String url;
	/**
	 * Overwritten in initUI from the "isShowBottomBar" extra, which defaults to true when absent.
	 */
	private Boolean isShowBottomBar = true;
	/**
	 * Without it, onPageFinished replaces even an Intent-supplied title with the page's own title
	 * once the page has one.
	 */
	private Boolean isFixTitle = false; // 固定展示的title，不会改变

	private TextView vTitle;
	private View vBack;
	private View vForward;
	private View vPreview;
	private View vRefreshPage;
	private WebView vWebView;
	private ProgressBar vProgress;
	private View vBottomBar;

	@Override
	public void initUI() {

		// Missing extras leave title and url null; the two flags fall back to true and false.
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		isShowBottomBar = getIntent().getBooleanExtra("isShowBottomBar", true);
		isFixTitle = getIntent().getBooleanExtra("isFixTitle", false);

		Log.d(TAG, "title=" + title);
		Log.d(TAG, "url=" + url);

		// Each getter is called once here and the references are kept for the clients and onClick,
		// so overrides must return their views by the time initUI runs.
		vTitle = getTitleItem();
		vBack = getBack();
		vForward = getForward();
		vPreview = getPreview();

		vRefreshPage = getRefreshPage();
		vBottomBar = getBottomBar();

		vProgress = getProgress();
		vWebView = getWebView();

		if (!Utils.isEmpty(title) && vTitle != null) {
			vTitle.setText(title);
		}

		// finish() does not end this method, so setup below still runs; the load at the end has
		// its own empty-url check.
		if (Utils.isEmpty(url)) {
			showToast("缺少参数【url】");
			finish();
		}

		if (vBack != null) {
			vBack.setOnClickListener(this);
		}

		if (vPreview != null) {
			vPreview.setOnClickListener(this);
		}

		if (vForward != null) {
			vForward.setOnClickListener(this);
		}
		
		if (vRefreshPage != null) {
			vRefreshPage.setOnClickListener(this);
		}

		// Returns before any WebView setup, so no settings or clients are applied when the
		// subclass supplies no WebView.
		if (vWebView == null) {
			showToast("缺少控件【WebView】");
			finish();
			return;
		}
		
		if(vBottomBar !=null) {
			vBottomBar.setVisibility(isShowBottomBar == true ? View.VISIBLE : View.GONE);
		}

		// 获取screen size
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		// Percentage relative to a 480-pixel-wide screen: width 1080 gives 1080 / 480.0 * 100 =
		// 225, width 720 gives 150, truncated to int.
		int scale = (int) (width / 480.0 * 100);// 以480像素宽为100%计算缩放比例
		Log.d(TAG, "width=" + width + " scale=" + scale);

		// JavaScript is on, and wide viewport plus overview mode let pages lay out to their own
		// width and then fit the screen.
		vWebView.getSettings().setJavaScriptEnabled(true);
		vWebView.getSettings().setLoadWithOverviewMode(true);
		vWebView.getSettings().setUseWideViewPort(true);
		vWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		vWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		vWebView.getSettings().setAllowFileAccess(true);
		// These two setters exist only from API 16; they keep file-scheme pages from reading other
		// files or other origins while general file access stays enabled.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			vWebView.getSettings().setAllowFileAccessFromFileURLs(false);
			vWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		vWebView.getSettings().setSupportZoom(true);
		vWebView.getSettings().setAppCacheEnabled(true);

		vWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		vWebView.setInitialScale(scale);

		vWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(TAG, url);
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				// Progress restarts at 0 and shows at each page start; the chrome client advances
				// it and onPageFinished hides it.
				if (vProgress != null) {
					vProgress.setProgress(0);
					vProgress.setVisibility(View.VISIBLE);
				}

				// Only fills the title when none came from the Intent and it is not fixed; the
				// page title may still be empty this early.
				if (Utils.isEmpty(title) && vTitle != null
						&&  !isFixTitle) {
					vTitle.setText(view.getTitle());
				}

				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				if (vProgress != null) {
					vProgress.setVisibility(View.GONE);
				}
				if (!Utils.isEmpty(view.getTitle())
						&&  !isFixTitle) {
					if (vTitle != null) {
						vTitle.setText(view.getTitle());
					}
				}

				// Selected marks the button as unavailable: with no history behind, the previous
				// button is selected and unclickable; the state is refreshed only when a page
				// finishes.
				if (vPreview != null) {
					if (view.canGoBack()) {
						vPreview.setSelected(false);
						vPreview.setClickable(true);
					} else {
						vPreview.setSelected(true);
						vPreview.setClickable(false);
					}
				}

				if (vForward != null) {
					if (view.canGoForward()) {
						vForward.setSelected(false);
						vForward.setClickable(true);
					} else {
						vForward.setSelected(true);
						vForward.setClickable(false);
					}
				}

				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Shows a long toast for each error this callback reports, then defers to the
				// default handling.
				showLongToast("页面加载失败。");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		vWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {

				// Downloads are not handled in place; the URL is handed to whichever app answers
				// ACTION_VIEW.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		// One chrome client: a WebView keeps only the last one set.
		vWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (vProgress != null) {
					// newProgress runs 0 to 100 and feeds the bar reset in onPageStarted.
					vProgress.setProgress(newProgress);
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// result.cancel() runs right after the dialog is shown, so the script resumes
				// without waiting; the button only closes the dialog, and returning true
				// suppresses the WebView's own alert.
				AlertDialog.Builder builder = new AlertDialog.Builder(MellerexWebViewHolderActivity.this);
				builder.setMessage(message).setNeutralButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
				result.cancel();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MellerexWebViewHolderActivity.this);
				// Returning true makes the page wait until confirm() or cancel() is called. The
				// "确定" button sits in the negative slot but confirms; closing the dialog with back
				// or a touch outside it cancels.
				builder.setMessage(message).setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
								dialog.dismiss();
							}
						}).setNeutralButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								result.cancel();
								dialog.dismiss();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								result.cancel();
							}
						}).show();
				return true;
			}
		});

		// Needed because the missing-url branch above calls finish() without returning.
		if (!Utils.isEmpty(url)) {
			vWebView.loadUrl(url);
		}
	}

	/**
	 * Getters default to null, and each feature tied to a null view is skipped; subclasses
	 * override only the ones their layout has.
	 */
	public TextView getTitleItem() {
		return null;
	}

	public View getBack() {
		return null;
	}

	public View getForward() {
		return null;
	}

	public View getPreview() {
		return null;
	}

	public View getRefreshPage() {
		return null;
	}

	public View getBottomBar() {
		return null;
	}

	/**
	 * The one required override; a null result makes initUI show a toast and finish.
	 */
	public abstract WebView getWebView();

	public ProgressBar getProgress() {
		return null;
	}

	@Override
	public void onClick(View v) {
		// Matching is by view id, checked in the order back, forward, previous, refresh, and the
		// first stored view whose id equals the clicked one wins, so these views need distinct
		// ids.
		int id = v.getId();
		if (vBack != null && id == vBack.getId()) {
			// The back button finishes at once, without walking WebView history as the back key
			// does.
			setResult(RESULT_OK);
			finish();
		} else if (vForward != null && id == vForward.getId()) {
			if (vWebView != null && vWebView.canGoForward()) {
				vWebView.goForward();
			}
		} else if (vPreview != null && id == vPreview.getId()) {
			if (vWebView != null && vWebView.canGoBack()) {
				vWebView.goBack();
			}
		} else if (vRefreshPage != null && id == vRefreshPage.getId()) {
			if (vWebView != null) {
				vWebView.reload();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Non-back keys go to the superclass; the back key steps back through WebView history
		// first and finishes with RESULT_OK only when none is left, returning true so the key is
		// consumed either way.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (vWebView != null && vWebView.canGoBack()) {
			vWebView.goBack(); // goBack()表示返回WebView的上一页面
		} else {
			setResult(RESULT_OK);
			finish();
		}
		return true;
	}

}
