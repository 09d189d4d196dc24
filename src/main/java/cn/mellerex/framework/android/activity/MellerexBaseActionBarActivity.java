/*
 * Base activity on the support ActionBarActivity that sets up analytics page tracking, online
 * config and a cache, and provides toast, progress-dialog and message-dialog helpers. Annotation
 * handling and initUI run from setContentView(int) rather than onCreate, so a subclass gets them
 * only by calling that overload, and initUI then sees the inflated layout. Every showMessageDialog
 * overload fills in defaults and delegates to the thirteen-argument version. That version creates
 * the fragment, keeps it in a field for dismissal and visibility checks, and shows it only while
 * the activity is not destroyed. Below API 14 only the create and destroy events are forwarded to
 * the application.
 */
package cn.mellerex.framework.android.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import cn.mellerex.framework.android.annotation.AnnotationHandler;
import cn.mellerex.framework.android.interfaces.MellerexActivityLifeCycleCallbacks;
import cn.mellerex.framework.android.interfaces.IDataListener;
import cn.mellerex.framework.android.utils.ACache;
import cn.mellerex.framework.android.view.LoadingDialogFragment;
import cn.mellerex.framework.android.view.MessageDialogFragment;

import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

@TargetApi(17)
public abstract class MellerexBaseActionBarActivity<T> extends ActionBarActivity 
	implements IDataListener<T>, AnnotationHandler.AnnotationHandleable{
	/**
	 * Uses the runtime subclass name, so logs and nothing else need per-subclass tags.
	 */
	public final String TAG = getClass().getSimpleName();
	
	protected ACache aCache;
	
	/**
	 * Read once in onCreate; getSupportActionBar returns null when the theme provides no action
	 * bar, so subclasses should check before use.
	 */
	protected ActionBar actionBar;
	protected final int RESULT_OK = Activity.RESULT_OK;
	protected final int RESULT_CANCELED = Activity.RESULT_CANCELED;
	/**
	 * A custom result code that differs from both framework values (-1 for OK, 0 for canceled).
	 */
	protected final int RESULT_CONTINUE = 3;
	
	/**
	 * Only the most recent dialog is kept: a second showProgressDialog replaces the reference, so
	 * dismissProgressDialog then closes only the newer one.
	 */
	private LoadingDialogFragment loadingDialogFragment;
	
	private MessageDialogFragment messageDialogFragment;
	
	/**
	 * Fallback destroyed state for APIs below 17, where the platform isDestroyed() is unavailable;
	 * onDestroy sets it.
	 */
	private boolean isDestroyed = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Below API 14 the application gets no lifecycle callbacks, so forward them manually
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			((MellerexActivityLifeCycleCallbacks) getApplication()).onActivityCreated(this, savedInstanceState);
		}
		
		// Fetched after super.onCreate, once the window and decor are set up.
		actionBar = getSupportActionBar();
		
		// Online config is refreshed on every activity creation, not just once per process.
		OnlineConfigAgent.getInstance().updateOnlineConfig(this);
		
		aCache = ACache.get(this);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// The order matters: layout first, then annotation handling, then initUI, so initUI sees
		// both the inflated views and whatever the handler set up.
		super.setContentView(layoutResID);
		AnnotationHandler.handleAnnotation(this);
		
		initUI();
	}

	public abstract void initUI();

	/**
	 * Default no-op data callbacks; subclasses override only those they need.
	 */
	@Override
	public void onDataResponse(String dataKey, int result, T data) {
		
	}

	@Override
	public void onProgress(String dataKey, String url, int bytesWritten,
			int totalSize) {
		
	}

	@Override
	public void onError(String dataKey, Throwable e) {
		
	}
	
	public void showToast(String text){
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	public void showLongToast(String text){
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * The tips pass straight to the fragment; show is tried whatever the destroyed state, and any
	 * exception is logged rather than thrown to the caller.
	 */
	public void showProgressDialog(String... tips){
		try {
			loadingDialogFragment = LoadingDialogFragment.newInstance(tips);
			loadingDialogFragment.show(getSupportFragmentManager(), "loadingDialogFragment");
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * The null check covers the case where no progress dialog was ever created; failures while
	 * dismissing are only logged.
	 */
	public void dismissProgressDialog(){
		try {
			if(loadingDialogFragment != null){
				loadingDialogFragment.dismiss();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * Single-button form: gravity CENTER, buttons 2 and 3 passed as null text, 0 background and
	 * null listener, and no cancel listener.
	 */
	public void showMessageDialog(String title, String message, String button1, int button1BgRes,
			MessageDialogFragment.Button1ClickListener button1ClickListener){
		showMessageDialog(title, message, Gravity.CENTER, button1, button1BgRes, button1ClickListener, null, 0, 
				null, null, 0, null, null);
	}
	
	/**
	 * Same as the single-button form, but with a cancel listener passed through.
	 */
	public void showMessageDialog(String title, String message, String button1, int button1BgRes,
			MessageDialogFragment.Button1ClickListener button1ClickListener, DialogInterface.OnCancelListener cancelListener){
		showMessageDialog(title, message, Gravity.CENTER, button1, button1BgRes, button1ClickListener, null, 0, 
				null, null, 0, null, cancelListener);
	}
	
	/**
	 * Two buttons, centered message; button 3 and the cancel listener are left empty.
	 */
	public void showMessageDialog(String title, String message, String button1, int button1BgRes,
			MessageDialogFragment.Button1ClickListener button1ClickListener, String button2, int button2BgRes, 
			MessageDialogFragment.Button2ClickListener button2ClickListener){
		showMessageDialog(title, message, Gravity.CENTER, button1, button1BgRes, button1ClickListener, button2, button2BgRes, 
				button2ClickListener, null, 0, null, null);
	}
	
	/**
	 * Three buttons, centered message, no cancel listener.
	 */
	public void showMessageDialog(String title, String message, String button1, int button1BgRes,
			MessageDialogFragment.Button1ClickListener button1ClickListener, String button2, int button2BgRes, 
			MessageDialogFragment.Button2ClickListener button2ClickListener, String button3, int button3BgRes, 
			MessageDialogFragment.Button3ClickListener button3ClickListener){
		showMessageDialog(title, message, Gravity.CENTER, button1, button1BgRes, button1ClickListener, button2, button2BgRes, 
				button2ClickListener, button3, button3BgRes, button3ClickListener, null);
	}

	/**
	 * The gravity-taking overloads mirror the four above but pass messageGravity instead of
	 * CENTER.
	 */
	public void showMessageDialog(String title, String message, int messageGravity, String button1, int button1BgRes,
			MessageDialogFragment.Button1ClickListener button1ClickListener){
		showMessageDialog(title, message, messageGravity, button1, button1BgRes, button1ClickListener, null, 0, 
				null, null, 0, null, null);
	}
	
	public void showMessageDialog(String title, String message, int messageGravity, String button1, int button1BgRes,
			MessageDialogFragment.Button1ClickListener button1ClickListener, DialogInterface.OnCancelListener cancelListener){
		showMessageDialog(title, message, messageGravity, button1, button1BgRes, button1ClickListener, null, 0, 
				null, null, 0, null, cancelListener);
	}
	
	public void showMessageDialog(String title, String message, int messageGravity, String button1, int button1BgRes,
			MessageDialogFragment.Button1ClickListener button1ClickListener, String button2, int button2BgRes, 
			MessageDialogFragment.Button2ClickListener button2ClickListener){
		showMessageDialog(title, message, messageGravity, button1, button1BgRes, button1ClickListener, button2, button2BgRes, 
				button2ClickListener, null, 0, null, null);
	}
	
	public void showMessageDialog(String title, String message, int messageGravity, String button1, int button1BgRes,
			MessageDialogFragment.Button1ClickListener button1ClickListener, String button2, int button2BgRes, 
			MessageDialogFragment.Button2ClickListener button2ClickListener, String button3, int button3BgRes, 
			MessageDialogFragment.Button3ClickListener button3ClickListener){
		showMessageDialog(title, message, messageGravity, button1, button1BgRes, button1ClickListener, button2, button2BgRes, 
				button2ClickListener, button3, button3BgRes, button3ClickListener, null);
	}
	
	/**
	 * All overloads end here; the fragment is stored even when it is not shown, so later dismiss
	 * or visibility calls act on this latest instance.
	 */
	public void showMessageDialog(String title, String message, int messageGravity, String button1, int button1BgRes,
			MessageDialogFragment.Button1ClickListener button1ClickListener, String button2, int button2BgRes, 
			MessageDialogFragment.Button2ClickListener button2ClickListener, String button3, int button3BgRes, 
			MessageDialogFragment.Button3ClickListener button3ClickListener, DialogInterface.OnCancelListener cancelListener){
		messageDialogFragment = MessageDialogFragment.newInstance(title, message, messageGravity, button1, button1BgRes, button1ClickListener, 
				button2, button2BgRes, button2ClickListener, button3, button3BgRes, button3ClickListener, cancelListener);
		// Skipping show on a destroyed activity avoids committing a fragment into a torn-down
		// FragmentManager.
		if(!isDestroyed()){
			messageDialogFragment.show(getSupportFragmentManager(), "messageDialogFragment");
		}
	}
	
	/**
	 * Only the most recently created message dialog can be dismissed through this method.
	 */
	public void dismissMessageDialog(){
		if(messageDialogFragment != null){
			messageDialogFragment.dismiss();
		}
	}
	
	public boolean isMessageDialogFragmentShowing(){
		// Returns false when no message dialog has been created; otherwise it reports the
		// fragment's current visibility.
		return (messageDialogFragment != null) ? messageDialogFragment.isVisible() : false;
	}
	
	/**
	 * On API 17+ it reads the platform value and caches it in the field; below that it returns the
	 * field. For example, on API 16 it answers false until onDestroy sets the flag, then true.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public boolean isDestroyed() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			isDestroyed =  super.isDestroyed();
		}
		return isDestroyed;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page name is the runtime class name, and onPause ends the page under the same name,
		// so start and end pair up.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Set before super.onDestroy, so any isDestroyed() call made during teardown on older APIs
		// already returns true.
		isDestroyed = true;
		super.onDestroy();
		
		// Only destroy is forwarded here (besides create in onCreate); start, resume, pause, stop
		// and save-state are not forwarded by this class.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			((MellerexActivityLifeCycleCallbacks) getApplication()).onActivityDestroyed(this);
		}
	}

}
