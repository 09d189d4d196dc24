/*
 * Drives the game tab's game park by finding the GameFragment's list and reading each game's row
 * by its visible text. It follows one game through the states its remark shows: download, install,
 * open once installed, and an upgrade offer when the installed version is behind the server's.
 * Installs are simulated by adding a package to the shadow package manager and broadcasting
 * PACKAGE_ADDED. The games field is set inside the test and read by the row and remark helpers.
 */
package com.mellerex.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.utils.Utils;

import com.mellerex.act.activity.GameFragment;
import com.mellerex.act.data.provider.GameDataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;

/** The game park of the game tab. */
@RunWith(RobolectricTestRunner.class)
public class GameParkTest extends AppTestSupport {

	/**
	 * Stays null until the test finds the GameFragment's list; row() then returns null.
	 */
	private ListView games;

	/** The row of the named game, laid out. */
	private View row(String name) {
		// Only views that have been laid out are searched, which is why callers lay out the screen
		// first.
		for (int i = 0; games != null && i < games.getChildCount(); i++) {
			if (texts(games.getChildAt(i)).contains(name)) {
				return games.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Throws a NullPointerException when the game has no laid-out row.
	 */
	private String remark(Activity main, String name) {
		layOut(main);
		return ((TextView) row(name).findViewById(R.id.remark)).getText().toString();
	}

	/** Android installs a package and tells the app so. */
	private void installed(String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		shadowOf(context().getPackageManager()).installPackage(info);
		// The broadcast tells the app about the install, and idle delivers it to the receiver so
		// the row can change its remark.
		context().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
		idle();
	}

	/** A game is downloaded and installed, then opened, unless the balance is below its cost; an old version offers an upgrade. */
	@Test
	public void downloadInstallOpenAndUpgradeGames() throws Exception {
		Activity main = login("18900000511");
		main.findViewById(R.id.tab_game).performClick();
		for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
			if (fragment instanceof GameFragment) {
				games = (ListView) fragment.getView().findViewById(R.id.item_list);
			}
		}
		// Every poll lays out again, because rows exist as child views only after a layout pass.
		waitFor("the game list", () -> {
			layOut(main);
			return row("消消看") != null;
		});
		assertEquals("下载", remark(main, "消消看"));
		row("消消看").findViewById(R.id.progress).performClick();
		waitFor("the download", () -> "安装".equals(remark(main, "消消看")));
		row("消消看").findViewById(R.id.install).performClick();
		// Tapping install starts an ACTION_VIEW intent carrying the package-archive MIME type.
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());

		installed("cn.mellerex.linkGame", 2);
		assertEquals("打开", remark(main, "消消看"));
		// 消消看 costs 10 feibi
		spu().setIntegral(5);
		row("消消看").findViewById(R.id.install).performClick();
		assertEquals("您当前飞币不足，先去赚点飞币吧。", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		spu().setIntegral(100);
		row("消消看").findViewById(R.id.install).performClick();
		Intent game = shadowOf(main).getNextStartedActivity();
		// Opening the game starts its MainActivity with the phone number as an extra and records
		// today's short date as its run time.
		assertEquals("cn.mellerex.linkGame.MainActivity", game.getComponent().getClassName());
		assertEquals("18900000511", game.getStringExtra("phoneNum"));
		assertEquals(Utils.SHORT_DATE_FORMATER.format(new Date()), spu().getAppRunTime("cn.mellerex.linkGame"));

		// the server has version 3 of 猜谜乐
		installed("cn.mellerex.guessGame", 1);
		assertEquals("升级", remark(main, "猜谜乐"));
		row("猜谜乐").findViewById(R.id.install).performClick();
		idle();
		boolean dialog = false;
		for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
			// The upgrade dialog is found by its text among the fragments that have a view.
			dialog |= fragment.getView() != null && texts(fragment.getView()).contains("当前游戏有新版本，升级后体验更佳哦");
		}
		assertTrue(dialog);
		// the worker that read the game list ends once it has answered
		assertEquals(Arrays.asList(), loopingThreads("com.mellerex.act.data.provider.GameDataProvider$"));

		// without a network the list says it failed
		serverAt("http://localhost:1/MasterSP-Wap");
		// An Answer collects the provider's callback, and await returns the Result, whose error is
		// set when the request fails.
		Answer<Result<Object>> list = new Answer<Result<Object>>();
		new GameDataProvider(context()).getGamesList("18900000511", list);
		assertNotNull(await("the game list", list).error);
	}
}
