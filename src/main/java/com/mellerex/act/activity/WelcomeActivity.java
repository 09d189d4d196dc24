/*
 * Shows the saved welcome background, then asks LoginDataProvider to detect the phone number over
 * WAP, with this activity as the listener. A success or an error callback ends in enter, which
 * picks the next screen, finishes this one and starts it. The guide screen comes first after an
 * install or a version increase. The login screen comes when nobody is logged in, or when the WAP
 * number differs from the saved one. Otherwise the main screen opens on the homepage.
 */
package com.mellerex.act.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.utils.Utils;

import com.mellerex.act.LittleOneApplication;
import com.mellerex.act.R;
import com.mellerex.act.bean.UserInfo;
import com.mellerex.act.common.Consts;
import com.mellerex.act.data.provider.LoginDataProvider;

/**
 * 欢迎页（程序入口）：先检测WAP号码，再按版本和登录状态进入引导页、登录页或主页面
 */
public class WelcomeActivity extends BaseActivity<Result<UserInfo>> {

	@ViewItem(id = R.id.welcome_bg)
	private ImageView vWelcomeBg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_welcome);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUI() {
		// The URL is saved by AdsInfoDataProvider.getWelcomePage. A response without data saves an
		// empty string, which leaves the layout's own background.
		if (!Utils.isEmpty(spu.getWelcomePageBgUrl())) {
			imageLoader.displayImage(spu.getWelcomePageBgUrl(), vWelcomeBg);
		}
		new LoginDataProvider(this).loginByWap(this);
	}

	@Override
	public void onDataResponse(String dataKey, int result, Result<UserInfo> data) {
		// Any code other than 1 is handled like an error: enter gets null, so no number choice is
		// offered.
		enter(result == 1 ? data.data : null);
	}

	@Override
	public void onError(String dataKey, Throwable e) {
		enter(null);
	}

	/**
	 * 第一次安装或升级后先看引导页；WAP检测到另一个号码时带上它去登录页选择
	 */
	private void enter(UserInfo userInfo) {
		// The callback can arrive after the activity has already been finished, for example after
		// Back; then no screen is started.
		if (isFinishing()) {
			return;
		}
		boolean loggedIn = !Utils.isEmpty(spu.getMobile());
		// 登录页只能在已保存的号码和WAP号码之间选择，所以WAP号码不同于已登录号码时才去选择
		boolean choose = loggedIn && userInfo != null && !Utils.isEmpty(userInfo.mobile)
				&& !userInfo.mobile.equals(spu.getMobile());
		int versionCode = LittleOneApplication.getInstance().getVersionCode();
		Intent intent;
		// Example: saved version 3 and installed version 4 show the guide once. The saved version
		// is raised before leaving, so the next launch skips the guide. The "login" action marks
		// that a login is still needed.
		if (spu.getLastVersion() < versionCode) {
			spu.setLastVersion(versionCode);
			intent = new Intent(this, GuideActivity.class);
			if (!loggedIn || choose) {
				intent.setAction("login");
			}
		} else if (!loggedIn || choose) {
			intent = new Intent(this, LoginActivity.class);
		} else {
			intent = new Intent(this, MainActivity.class);
			intent.setAction(HomepageFragment.class.getName());
			intent.putExtra(Consts.ParamKey.SELECTED_ITEM, R.id.homepage);
		}
		// A choose flag means the guide or login branch was taken, so the main screen never gets
		// this extra.
		if (choose) {
			intent.putExtra(Consts.ParamKey.USER_INFO, userInfo);
		}
		finish();
		startActivity(intent);
	}
}
