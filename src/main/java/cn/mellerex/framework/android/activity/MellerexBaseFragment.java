/*
 * Base support-library fragment that inflates its layout through setContentView, runs annotation
 * handling, opens an ACache and then hands off to the subclass's initUI. Helpers show toasts, a
 * loading dialog and a message dialog through the host activity's support fragment manager, and
 * each returns without showing anything when the fragment has no activity. All eight shorter
 * showMessageDialog overloads funnel into the thirteen-argument form, filling absent buttons with
 * null text, zero background and null listener, and the overloads without a gravity argument use
 * Gravity.CENTER. The data-listener and key callbacks are empty defaults for subclasses to
 * override, and onResume/onPause report page start and end under the class's simple name.
 */
package cn.mellerex.framework.android.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface.OnCancelListener;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.mellerex.framework.android.annotation.AnnotationHandler;
import cn.mellerex.framework.android.interfaces.IDataListener;
import cn.mellerex.framework.android.utils.ACache;
import cn.mellerex.framework.android.view.LoadingDialogFragment;
import cn.mellerex.framework.android.view.MessageDialogFragment;
import cn.mellerex.framework.android.view.MessageDialogFragment.Button1ClickListener;
import cn.mellerex.framework.android.view.MessageDialogFragment.Button2ClickListener;
import cn.mellerex.framework.android.view.MessageDialogFragment.Button3ClickListener;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

/**
 * 基础Fragment
 * 
 */
public abstract class MellerexBaseFragment<T> extends Fragment implements
		KeyEvent.Callback, IDataListener<T> , AnnotationHandler.AnnotationHandleable{

	/**
	 * Assigned in setContentView, so it stays null until a subclass has called that method.
	 */
	protected ACache aCache;
	protected final int RESULT_OK = Activity.RESULT_OK;
	protected final int RESULT_CANCEL = Activity.RESULT_CANCELED;
	/**
	 * Extra result code; 3 does not collide with Activity.RESULT_OK (-1) or RESULT_CANCELED (0).
	 */
	protected final int RESULT_CONTINUE = 3;

	/**
	 * 加载数据正在进行中对话框
	 */
	private LoadingDialogFragment loadingDialogFragment;

	/**
	 * 消息提示框
	 */
	private MessageDialogFragment messageDialogFragment;

	/**
	 * Evaluated per instance from the runtime class, so a subclass named HomeFragment logs and
	 * reports under "HomeFragment", not under this base class.
	 */
	public final String TAG = this.getClass().getSimpleName();

	/**
	 * Root view inflated by setContentView; findViewById searches only inside it, so it must be
	 * set before any lookup.
	 */
	public View view;

	protected ImageLoader imageLoader;

	public MellerexBaseFragment() {
		// Only fetches the shared singleton; any configuration it needs happens elsewhere.
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs in onCreate with the host activity as the context, once per fragment creation.
		OnlineConfigAgent.getInstance().updateOnlineConfig(getActivity());
	}

	/**
	 * Meant to be called from a subclass's onCreateView with that method's arguments, returning
	 * the result; inflating with attachToRoot false leaves attaching the view to the fragment
	 * manager.
	 */
	protected View setContentView(int layoutResID, LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(layoutResID, container, false);
		// Runs after view is assigned and before initUI, so initUI sees whatever the handler has
		// set on this fragment.
		AnnotationHandler.handleAnnotation(this);// 初始化xml注解
		aCache = ACache.get(getActivity());
		// Called last, once view and aCache both exist.
		initUI();
		return view;
	}

	@Override
	public View findViewById(int resourceId) {
		// Searches the inflated root only; before setContentView has run, view is null and this
		// throws NullPointerException.
		return view.findViewById(resourceId);
	}

	public abstract void initUI();

	/**
	 * Empty default; subclasses override only the callbacks they use.
	 */
	@Override
	public void onDataResponse(String dataKey, int result, T data) {

	}

	@Override
	public void onProgress(String dataKey, String path, int progress,
			int totalSize) {

	}

	@Override
	public void onError(String dataKey, Throwable throwable) {

	}

	/**
	 * Shows nothing when the fragment is detached (getActivity() null), and any exception from
	 * building or showing the toast is swallowed.
	 */
	public void showToast(final String msg) {
		try {
			if (getActivity() != null)
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
		}
	}

	public void showLongToast(final String msg) {
		try {
			if (getActivity() != null)
				Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
		}
	}

	/**
	 * Each call overwrites loadingDialogFragment even when the activity check then returns early,
	 * so dismissProgressDialog only reaches the most recently created dialog.
	 */
	public void showProgressDialog(String... msgArray) {
		try {
			loadingDialogFragment = LoadingDialogFragment
					.newInstance(msgArray);
			if(getActivity() == null || getActivity().getSupportFragmentManager() == null)return;
			loadingDialogFragment.show(getActivity().getSupportFragmentManager(),
					"loadingDialogFragment");

		} catch (Exception e) {
		}
	}

	/**
	 * Exceptions from dismiss, such as on a dialog that was never shown, are swallowed.
	 */
	public void dismissProgressDialog() {
		try {
			if (loadingDialogFragment != null) {
				loadingDialogFragment.dismiss();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Single-button form: gravity CENTER, buttons 2 and 3 empty, no cancel listener.
	 */
	public void showMessageDialog(String title, String message, String text1,
			int bgResourceId1, Button1ClickListener listener1) {
		showMessageDialog(title, message, Gravity.CENTER, text1, bgResourceId1,
				listener1, null, 0, null, null, 0, null, null);
	}

	public void showMessageDialog(String title, String message, String text1,
			int bgResourceId1, Button1ClickListener listener1,
			OnCancelListener cancelListener) {
		showMessageDialog(title, message, Gravity.CENTER, text1, bgResourceId1,
				listener1, null, 0, null, null, 0, null, cancelListener);
	}

	public void showMessageDialog(String title, String message, String text1,
			int bgResourceId1, Button1ClickListener listener1, String text2,
			int bgResourceId2, Button2ClickListener listener2) {
		showMessageDialog(title, message, Gravity.CENTER, text1, bgResourceId1,
				listener1, text2, bgResourceId2, listener2, null, 0, null, null);
	}

	public void showMessageDialog(String title, String message, String text1,
			int bgResourceId1, Button1ClickListener listener1, String text2,
			int bgResourceId2, Button2ClickListener listener2, String text3,
			int bgResourceId3, Button3ClickListener listener3) {
		showMessageDialog(title, message, Gravity.CENTER, text1, bgResourceId1,
				listener1, text2, bgResourceId2, listener2, text3, bgResourceId3, listener3, null);
	}

	public void showMessageDialog(String title, String message,
			int messageGravity, String text1, int bgResourceId1,
			Button1ClickListener listener1) {
		showMessageDialog(title, message, messageGravity, text1, bgResourceId1,
				listener1, null, 0, null, null, 0, null, null);
	}

	public void showMessageDialog(String title, String message,
			int messageGravity, String text1, int bgResourceId1,
			Button1ClickListener listener1, OnCancelListener cancelListener) {
		showMessageDialog(title, message, messageGravity, text1, bgResourceId1,
				listener1, null, 0, null, null, 0, null, cancelListener);
	}

	public void showMessageDialog(String title, String message,
			int messageGravity, String text1, int bgResourceId1,
			Button1ClickListener listener1, String text2, int bgResourceId2,
			Button2ClickListener listener2) {
		showMessageDialog(title, message, messageGravity, text1, bgResourceId1,
				listener1, text2, bgResourceId2, listener2, null, 0, null, null);
	}

	public void showMessageDialog(String title, String message,
			int messageGravity, String text1, int bgResourceId1,
			Button1ClickListener listener1, String text2, int bgResourceId2,
			Button2ClickListener listener2, String text3, int bgResourceId3,
			Button3ClickListener listener3) {
		showMessageDialog(title, message, messageGravity, text1, bgResourceId1,
				listener1, text2, bgResourceId2, listener2, text3, bgResourceId3, listener3, null);
	}

	/**
	 * The dialog is stored before the activity check, so dismissMessageDialog and
	 * isMessageDialogFragmentShowing refer to it even if it was never shown. Unlike
	 * showProgressDialog, there is no try/catch here, so exceptions from show reach the caller.
	 */
	public void showMessageDialog(String title, String message,
			int messageGravity, String text1, int bgResourceId1,
			Button1ClickListener listener1, String text2, int bgResourceId2,
			Button2ClickListener listener2, String text3, int bgResourceId3,
			Button3ClickListener listener3, OnCancelListener cancelListener) {
		messageDialogFragment = MessageDialogFragment.newInstance(title,
				message, messageGravity, text1, bgResourceId1, listener1,
				text2, bgResourceId2, listener2, text3, bgResourceId3,
				listener3, cancelListener);
		
		if(getActivity() == null || getActivity().getSupportFragmentManager() == null)return;
		messageDialogFragment.show(getActivity().getSupportFragmentManager(),
				"messageDialogFragment");
	}

	public void dismissMessageDialog() {
		if (messageDialogFragment != null) {
			messageDialogFragment.dismiss();
		}
	}

	/**
	 * isVisible is false for a dialog that was never added or has been dismissed, so this reflects
	 * the last dialog created, not any earlier one.
	 */
	public boolean isMessageDialogFragmentShowing() {
		if (messageDialogFragment != null) {
			return messageDialogFragment.isVisible();
		}
		return false;
	}

	/**
	 * Returning false reports the key as not consumed; subclasses override to handle keys.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return false;
	}


	@Override
	public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
		return false;
	}

	/**
	 * Activity是否被销毀了
	 * @return true 被销毁， false 没有被销毁
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public boolean isActivityDestroyed() {
		// Needs API 17 (isDestroyed) and an attached fragment, since getActivity() is dereferenced
		// directly.
		return getActivity().isDestroyed();
	}

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause under the same name, so each visible period is reported
        // as one page session.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

}
