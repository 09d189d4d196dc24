package com.mellerex.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.mellerex.framework.android.annotation.ViewItem;

import com.mellerex.act.activity.HomepageFragment;
import com.mellerex.act.bean.MedalInfo;
import com.mellerex.act.bean.TrafficRedPackage;
import com.mellerex.act.view.BoughtTrafficRedPackageDialog;
import com.mellerex.act.view.EditableDialog;
import com.mellerex.act.view.GiftExchangeDialog;
import com.mellerex.act.view.GiftInputDialog;
import com.mellerex.act.view.GiftOperatorDialog;
import com.mellerex.act.view.LLMarketOrderDialog;
import com.mellerex.act.view.ShareMedalPageDialog;
import com.mellerex.act.view.TrafficProductOrderConfirmDialog;
import com.mellerex.act.view.YzmDialog;

/**
 * Every screen the manifest declares opens with its resources and views, logged in, with the extras its callers send;
 * so do the tabs of MainActivity and the fragments each screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest extends AppTestSupport {

	@Test
	public void everyDeclaredActivityOpensWithItsViews() throws Exception {
		login("18900000761");
		String base = "http://localhost/MasterSP-Wap";
		List<String> failures = new ArrayList<String>();
		for (ActivityInfo info : context().getPackageManager().getPackageInfo(context().getPackageName(),
				PackageManager.GET_ACTIVITIES).activities) {
			Intent intent = new Intent().setClassName(context(), info.name);
			switch (info.name.substring(info.name.lastIndexOf('.') + 1)) {
			case "MainActivity":
				intent.setAction(HomepageFragment.class.getName()).putExtra("selectedItem", R.id.homepage);
				break;
			case "AppDetailActivity":
				intent.putExtra("appId", 101);
				break;
			case "ContactSelectActivity":
				intent.putExtra("flag", true).putExtra("feibi", 100).putExtra("redValue", 10)
						.putStringArrayListExtra("extraPhones", new ArrayList<String>());
				break;
			case "FlyFriendSelectActivity":
				intent.putExtra("redValue", 10);
				break;
			case "RedMessageDetail":
				intent.putExtra("sendPhone", "18900000762").putExtra("redValue", 10).putExtra("msgId", 1L);
				break;
			case "SmsShareActivity":
				intent.putExtra("smsContent", "快来下载").putExtra("contentId", "101").putExtra("shareType", "1");
				break;
			case "SysMessageDetailActivity":
				intent.putExtra("title", "欢迎").putExtra("content", "内容").putExtra("sendTime", System.currentTimeMillis());
				break;
			case "TrafficRedPackageActivity":
				intent.putExtra("fragment", "TrafficRedPackageListFragment").putExtra("selectedItem", 0);
				break;
			case "WebViewHolderAcitvity":
				intent.putExtra("url", base + "/act/frb/explain.html").putExtra("title", "说明");
				break;
			}
			try {
				Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent)
						.setup().get();
				Thread.sleep(300);
				idle();
				assertEquals(info.name, Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(
						activity));
				checkViews(activity, failures);
				if (activity instanceof FragmentActivity) {
					checkFragments(((FragmentActivity) activity).getSupportFragmentManager(), failures);
				}
			} catch (Throwable e) {
				e.printStackTrace();
				failures.add(info.name + ": " + e);
			}
		}
		assertTrue(String.join("\n", failures), failures.isEmpty());
	}

	@Test
	public void mainTabsOpenWithTheirViews() throws Exception {
		FragmentActivity main = (FragmentActivity) login("18900000763");
		List<String> failures = new ArrayList<String>();
		for (int tab : new int[] { R.id.tab_download, R.id.tab_game, R.id.tab_park, R.id.tab_discovery, R.id.tab_info,
				R.id.homepage }) {
			main.findViewById(tab).performClick();
			Thread.sleep(300);
			idle();
			assertTrue(main.findViewById(tab).isSelected());
		}
		checkFragments(main.getSupportFragmentManager(), failures);
		assertTrue(String.join("\n", failures), failures.isEmpty());
	}

	@Test
	public void dialogsOpenWithTheirTexts() throws Exception {
		FragmentActivity main = (FragmentActivity) login("18900000764");
		TrafficRedPackage bought = new TrafficRedPackage();
		bought.feibi = 40;
		bought.createTime = new Date();
		MedalInfo medal = new MedalInfo();
		medal.pageImage = "http://localhost/MasterSP-Wap/img/medal/1.png";
		Object[][] dialogs = {
				{ BoughtTrafficRedPackageDialog.newInstance(bought, null), "40" },
				{ EditableDialog.newInstance("每日流量提醒", "10.0", "MB", "确定", null, "取消", null), "每日流量提醒" },
				{ GiftExchangeDialog.newInstance("礼品兑换", "确定兑换吗？", "-50", "取消", R.drawable.button_blue_bg, null, "确定",
						R.drawable.button_blue_bg, null), "确定兑换吗？" },
				{ GiftInputDialog.newInstance("请输入好友手机号", "赠送", R.drawable.button_blue_bg, null), "请输入好友手机号" },
				{ GiftOperatorDialog.newInstance(null, null), null },
				{ LLMarketOrderDialog.newInstance("流量包订购", "您将订购30M流量包", "+10", "取消", R.drawable.button_blue_bg, null,
						"继续", R.drawable.button_blue_bg, null, null), "您将订购30M流量包" },
				{ ShareMedalPageDialog.newInstance(medal, null), null },
				{ TrafficProductOrderConfirmDialog.newInstance("确认购买", "5元", "确定", null), "确认购买" },
				{ YzmDialog.newInstance("http://localhost/MasterSP-Wap/captcha/x.png", "确定", null), null } };
		for (Object[] each : dialogs) {
			DialogFragment dialog = (DialogFragment) each[0];
			dialog.show(main.getSupportFragmentManager(), "dialog");
			idle();
			String name = dialog.getClass().getSimpleName();
			assertTrue(name, dialog.getDialog().isShowing());
			View content = dialog.getDialog().getWindow().getDecorView();
			if (each[1] != null) {
				assertTrue(name + " " + texts(content), String.join("|", texts(content)).contains((String) each[1]));
			}
			dialog.dismissAllowingStateLoss();
			idle();
		}
	}

	private static void checkFragments(FragmentManager manager, List<String> failures) throws Exception {
		if (manager.getFragments() == null) {
			return;
		}
		for (Fragment fragment : manager.getFragments()) {
			if (fragment != null && fragment.getView() != null) {
				checkViews(fragment, failures);
				checkFragments(fragment.getChildFragmentManager(), failures);
			}
		}
	}

	/** Every @ViewItem field of a screen or fragment was found in its layout. */
	private static void checkViews(Object target, List<String> failures) throws Exception {
		for (Class<?> type = target.getClass(); !type.getName().startsWith("android."); type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (field.getAnnotation(ViewItem.class) != null) {
					field.setAccessible(true);
					if (field.get(target) == null) {
						failures.add(type.getName() + "." + field.getName() + " not found");
					}
				}
			}
		}
	}
}
