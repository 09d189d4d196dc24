/*
 * Base activity on the support FragmentActivity that runs annotation handling, online-config
 * refresh, cache setup and the subclass's initUI inside onCreate. Because initUI runs inside
 * onCreate, it finishes before whatever a subclass does after its super.onCreate call returns.
 * Below API 14 it forwards each of the seven lifecycle events (create, start, resume, pause, stop,
 * save-state, destroy) to the application, which must implement the lifecycle-callback interface
 * for the cast to succeed. The toast, progress and message dialog helpers match the action-bar
 * variant, except that showing the progress dialog here also checks the destroyed state. All
 * showMessageDialog overloads delegate to the thirteen-argument version.
 */
package cn.mellerex.framework.android.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import cn.mellerex.framework.android.annotation.AnnotationHandler;
import cn.mellerex.framework.android.interfaces.MellerexActivityLifeCycleCallbacks;
import cn.mellerex.framework.android.interfaces.IDataListener;
import cn.mellerex.framework.android.utils.ACache;
import cn.mellerex.framework.android.view.LoadingDialogFragment;
import cn.mellerex.framework.android.view.MessageDialogFragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

@TargetApi(17)
public abstract class MellerexBaseActivity<T> extends FragmentActivity 
	implements IDataListener<T>, AnnotationHandler.AnnotationHandleable{
	/**
	 * Built from the runtime subclass name, so each concrete activity logs under its own tag.
	 */
	protected final String TAG = getClass().getSimpleName();
	
	protected ACache aCache;
	
	protected final int RESULT_OK = Activity.RESULT_OK;
	protected final int RESULT_CANCELED = Activity.RESULT_CANCELED;
	/**
	 * A custom result code that differs from both framework values (-1 for OK, 0 for canceled).
	 */
	protected final int RESULT_CONTINUE = 3;
	
	/**
	 * Holds only the latest progress dialog; calling show twice leaves the first one unreachable
	 * through dismissProgressDialog.
	 */
	private LoadingDialogFragment loadingDialogFragment;
	
	private MessageDialogFragment messageDialogFragment;
	
	/**
	 * Captured when the activity is constructed; this class only holds the reference and never
	 * configures the loader.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Fallback destroyed state for APIs below 17; onDestroy sets it and isDestroyed() returns it
	 * there.
	 */
	private boolean isDestroyed = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Below API 14 the application gets no lifecycle callbacks, so forward them manually
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			((MellerexActivityLifeCycleCallbacks) getApplication()).onActivityCreated(this, savedInstanceState);
		}
		
		// Runs before initUI, so initUI can rely on whatever the handler set up; both run before a
		// subclass's own code following super.onCreate.
		AnnotationHandler.handleAnnotation(this);
		
		OnlineConfigAgent.getInstance().updateOnlineConfig(this);
		
		// Assigned before initUI, so initUI can already use aCache.
		aCache = ACache.get(this);
		
		// Called inside onCreate, so any layout initUI needs must already be set by this point,
		// either before super.onCreate or within initUI itself.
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
	 * The destroyed check keeps the fragment from being shown on a torn-down activity; the
	 * instance is still stored, and any exception is logged.
	 */
	public void showProgressDialog(String... tips){
		try {
			loadingDialogFragment = LoadingDialogFragment.newInstance(tips);
			if(!isDestroyed()) {
				loadingDialogFragment.show(getSupportFragmentManager(), "loadingDialogFragment");
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * A no-op when no progress dialog was ever created; failures while dismissing are only logged.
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
	 * Single-button form with a cancel listener passed through.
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
	 * These gravity-taking overloads mirror the four above but pass messageGravity instead of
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
	 * All overloads end here; the fragment is stored even when not shown, so dismissMessageDialog
	 * and isMessageDialogFragmentShowing refer to this latest instance.
	 */
	public void showMessageDialog(String title, String message, int messageGravity, String button1, int button1BgRes,
			MessageDialogFragment.Button1ClickListener button1ClickListener, String button2, int button2BgRes, 
			MessageDialogFragment.Button2ClickListener button2ClickListener, String button3, int button3BgRes, 
			MessageDialogFragment.Button3ClickListener button3ClickListener, DialogInterface.OnCancelListener cancelListener){
		messageDialogFragment = MessageDialogFragment.newInstance(title, message, messageGravity, button1, button1BgRes, button1ClickListener, 
				button2, button2BgRes, button2ClickListener, button3, button3BgRes, button3ClickListener, cancelListener);
		// The fragment is shown only while the activity is not destroyed.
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
		// fragment's visibility.
		return (messageDialogFragment != null) ? messageDialogFragment.isVisible() : false;
	}

	/**
	 * On API 17+ it reads and caches the platform value; below, it returns the flag set in
	 * onDestroy, so it returns false until then.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public boolean isDestroyed() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			isDestroyed = super.isDestroyed();
		}
		return isDestroyed;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Pre-14 forwarding of start; on API 14+ the framework notifies the application itself, so
		// forwarding there would report the event twice.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			((MellerexActivityLifeCycleCallbacks) getApplication()).onActivityStarted(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			((MellerexActivityLifeCycleCallbacks) getApplication()).onActivityResumed(this);
		}
		
		// The runtime class name is used as the page name, and onPause ends the page under the
		// same name, so each start/end pair matches.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Forwarded after super.onPause, mirroring the framework order on newer APIs.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			((MellerexActivityLifeCycleCallbacks) getApplication()).onActivityPaused(this);
		}
		
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Set before super.onDestroy, so isDestroyed() already returns true during teardown on
		// APIs below 17.
		isDestroyed = true;
		super.onDestroy();
		
		// The destroy event is forwarded last, after the activity's own teardown has run.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			((MellerexActivityLifeCycleCallbacks) getApplication()).onActivityDestroyed(this);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			((MellerexActivityLifeCycleCallbacks) getApplication()).onActivityStopped(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Passes the same outState bundle, so the application sees what super.onSaveInstanceState
		// wrote into it.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			((MellerexActivityLifeCycleCallbacks) getApplication()).onActivitySaveInstanceState(this, outState);
		}
	}
	
}
