/*
 * Checks BackgroundService as Android starts it. Once created it registers a TIME_TICK receiver,
 * and on destroy it drops that receiver and asks to be started again. When the user is logged in,
 * creating it starts the floating-window and welcome-update services, and each tick starts the
 * traffic record service. WelcomePageUpdateService is checked to store the image URL the server
 * gives, to stop at once on a second run within the hour, and to leave the welcome screen showing
 * the image. Service starts are read from the shadow application's queue of started-service
 * intents; they are not run.
 */
package com.mellerex.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.widget.ImageView;

import cn.mellerex.framework.android.utils.Utils;

import com.mellerex.act.receiver.TimeChangeBroadcastReceiver;
import com.mellerex.act.service.BackgroundService;
import com.mellerex.act.service.TrafficPopWindowService;
import com.mellerex.act.service.TrafficRecordService;
import com.mellerex.act.service.WelcomePageUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The background service and the welcome-page image: started as Android starts them. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest extends AppTestSupport {

	private Application app() {
		return (Application) context();
	}

	/** The classes of the services the app asked Android to start, oldest first; the queue is emptied. */
	private List<String> startedServices() {
		List<String> names = new ArrayList<String>();
		// Each intent is consumed. Every one is assumed explicit, since getComponent is read
		// without a check.
		for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null;) {
			names.add(intent.getComponent().getClassName());
		}
		return names;
	}

	private boolean timeTickRegistered() {
		// Only a TimeChangeBroadcastReceiver whose filter has TIME_TICK counts. Unregistering
		// removes it from this list.
		for (ShadowApplication.Wrapper wrapper : shadowOf(app()).getRegisteredReceivers()) {
			if (wrapper.broadcastReceiver instanceof TimeChangeBroadcastReceiver
					&& wrapper.intentFilter.hasAction(Intent.ACTION_TIME_TICK)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void backgroundServiceKeepsTheOthersGoing() throws Exception {
		// Consumes the start the application's creation asked for, before the service is built by
		// hand.
		assertTrue("the application starts it", startedServices().contains(BackgroundService.class.getName()));
		// Logged out: only the time tick, which records nothing.
		ServiceController<BackgroundService> background = Robolectric.buildService(BackgroundService.class).create();
		assertTrue("TIME_TICK receiver registered", timeTickRegistered());
		assertEquals(new ArrayList<String>(), startedServices());
		app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
		assertEquals(new ArrayList<String>(), startedServices());
		background.destroy();
		assertFalse(timeTickRegistered());
		assertEquals("restarts itself", Arrays.asList(BackgroundService.class.getName()), startedServices());

		// Logged in, as Android restarts it: the floating window, the welcome updater and, each minute, the traffic record.
		login("18900000605");
		// Drains the services login asked for, so the next list holds only what the rebuilt
		// BackgroundService starts.
		startedServices();
		background = Robolectric.buildService(BackgroundService.class).create();
		List<String> started = startedServices();
		assertTrue(started.toString(), started.contains(TrafficPopWindowService.class.getName()));
		assertTrue(started.toString(), started.contains(WelcomePageUpdateService.class.getName()));
		app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
		// Exactly one service per tick while logged in.
		assertEquals(Arrays.asList(TrafficRecordService.class.getName()), startedServices());
	}

	@Test
	public void welcomeImageRefreshedAtMostHourlyAndShown() throws Exception {
		login("18900000606");
		// A fresh login has no stored URL yet, so the first run is not cut short by the hourly
		// check.
		assertTrue(Utils.isEmpty(spu().getWelcomePageBgUrl()));
		Service update = Robolectric.buildService(WelcomePageUpdateService.class).create().get();
		// The URL comes back on a network thread. The service stops itself only after storing it.
		waitFor("the update service to stop", () -> shadowOf(update).isStoppedBySelf());
		String url = spu().getWelcomePageBgUrl();
		assertTrue(url, url.endsWith("/img/welcome/1.png"));
		long updated = spu().getLastUpdateWelcomePageBgUrlTime();
		assertTrue(updated > 0);

		// Within the hour it stops at once, asking nothing.
		Service again = Robolectric.buildService(WelcomePageUpdateService.class).create().get();
		assertTrue(shadowOf(again).isStoppedBySelf());
		// An unchanged timestamp is how the test sees that no update ran.
		assertEquals(updated, spu().getLastUpdateWelcomePageBgUrlTime());

		Activity welcome = launch();
		ImageView background = (ImageView) welcome.findViewById(R.id.welcome_bg);
		waitFor("the welcome image", () -> background.getDrawable() != null);
	}
}
