/*
 * Drives the feibi red envelope through the app's screens under Robolectric, from choosing a face
 * value and recipients to a friend shaking the received message to claim it. A fake contacts
 * provider answers from the static Contacts.rows, which each contact test sets before registering
 * the provider under the contacts authority. The helpers chain into one another: more picks a page
 * from the main screen's menu, chooseValue taps a value and waits until the contact-reading dialog
 * is gone, and sendTo types numbers and expects the success screen. Balances are read back through
 * spu(), and activities are followed with next() from AppTestSupport.
 */
package com.mellerex.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import com.mellerex.act.activity.ContactSelectActivity;
import com.mellerex.act.activity.FlyFriendSelectActivity;
import com.mellerex.act.activity.FlyRedEnvelopActivity;
import com.mellerex.act.activity.FlyRedMsgSendSucActivity;
import com.mellerex.act.activity.MyMessageActivity;
import com.mellerex.act.activity.RedMessageDetail;
import com.mellerex.act.bean.FriendsInfo;
import com.mellerex.act.bean.MyMessageInfo;
import com.mellerex.act.bean.SortModel;
import com.mellerex.act.data.db.MyMessageDao;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/** Sending a feibi red envelope, picking its recipients, and shaking to claim one. */
@RunWith(RobolectricTestRunner.class)
public class EnvelopeTest extends AppTestSupport {

	/** The phone's contacts: 张三, 李四 and 王五, numbers written the ways people store them. */
	private static final Object[][] PHONE_CONTACTS = { { "张三", "18900000421" }, { "李四", "189 0000 0422" },
			{ "王五", "+86 189-0000-0423" } };

	@Test
	public void sendingAnEnvelopeToTwoFriends() throws Exception {
		// Contacts.rows is static and so shared by every test, which is why each test that reads
		// contacts assigns it again.
		Contacts.rows = PHONE_CONTACTS;
		// Registering under ContactsContract.AUTHORITY lets the app's contact queries reach the
		// fake provider instead of a real one.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		FlyRedEnvelopActivity values = more(login("18900000410"), "飞币红包");
		// No value has been tapped yet, so the send button is refused with a toast and no new
		// screen starts.
		values.findViewById(R.id.send_btn).performClick();
		assertEquals("请先选择红包面值", ShadowToast.getTextOfLatestToast());
		// Grid position 3 is the value of 50, as the next assertion reads from the recipient
		// screen.
		FlyFriendSelectActivity select = chooseValue(values, 3);
		assertEquals("50", ((TextView) select.findViewById(R.id.textView)).getText().toString());

		// the code's checks on the recipients
		EditText field = (EditText) select.findViewById(R.id.filter_edit);
		// With the field empty and nothing picked, sending is refused.
		select.findViewById(R.id.btn_send).performClick();
		assertEquals("请选择联系人或输入手机号码", ShadowToast.getTextOfLatestToast());
		// Eleven digits that the app still rejects, so its check is more than a length check.
		field.setText("12345678901");
		select.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		field.setText("");
		// Three numbers, each ended by a comma, are typed key by key so the field's comma handling
		// runs. Three envelopes of 50 cost more than the balance covers, so the app asks for one
		// contact to be removed.
		type(field, "18900000411,18900000412,18900000413,");
		select.findViewById(R.id.btn_send).performClick();
		assertEquals("您的飞币余额不足，请删除1个联系人", ShadowToast.getTextOfLatestToast());

		// one friend found by the number filter (the field takes digits only), one typed
		FlyFriendSelectActivity again = chooseValue(values, -1);
		EditText field2 = (EditText) again.findViewById(R.id.filter_edit);
		// The number is typed in plain digits, yet it matches 李四, whose stored number has spaces
		// in it, so the filter compares digits only.
		type(field2, "18900000422");
		ListView list = (ListView) again.findViewById(R.id.item_list);
		// Position 0 of the filtered list is a header row, so the one matching contact sits at
		// position 1.
		assertEquals("李四", ((SortModel) list.getAdapter().getItem(1)).getFriend().name);
		assertEquals("only 李四 and the header", 2, list.getAdapter().getCount());
		// Clicking the contact replaces the typed digits with the name and a trailing comma.
		list.performItemClick(null, 1, 1);
		assertEquals("李四,", field2.getText().toString());
		// The result is 李四 plus one typed number, two envelopes of 50, which uses the whole
		// balance, hence 0 below.
		sendTo(again, "18900000412");
		assertEquals(0, spu().getIntegral());
	}

	@Test
	public void pickingRecipientsFromContacts() throws Exception {
		Contacts.rows = PHONE_CONTACTS;
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		FlyFriendSelectActivity select = chooseValue(more(login("18900000420"), "飞币红包"), 3);
		select.findViewById(R.id.add_contact_btn).performClick();
		// The request intent is captured before the picker is taken, because receiveResult needs
		// it later to hand the picker's answer back.
		Intent pick = shadowOf(select).peekNextStartedActivityForResult().intent;
		ContactSelectActivity picker = next(select);
		ListView list = (ListView) picker.findViewById(R.id.item_list);
		// The picker reads contacts off the main thread, so the test polls until all three rows
		// are in the adapter.
		waitFor("the contacts", () -> list.getAdapter().getCount() == 3);
		picker.findViewById(R.id.btn_send).performClick();
		// Pressing confirm with no box checked is refused.
		assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());

		// 100 feibi buy two envelopes of 50: the third contact can no longer be checked
		idle();
		checkbox(list, 0).performClick();
		idle();
		checkbox(list, 1).performClick();
		idle();
		// Two checked contacts at 50 each use up 100 feibi, so the third row's box is disabled.
		assertFalse(checkbox(list, 2).isEnabled());
		// a tap on the row, not its box, clears and checks the contact as the box does
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		assertTrue(checkbox(list, 2).isEnabled());
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		assertTrue(checkbox(list, 0).isChecked());
		assertFalse(checkbox(list, 2).isEnabled());
		// The first row has been checked again, so the third row has no envelope left and its tap
		// leaves it unchecked.
		list.performItemClick(list.getChildAt(2), 2, 2);
		idle();
		assertFalse("no envelope left for it", checkbox(list, 2).isChecked());
		picker.findViewById(R.id.btn_send).performClick();
		// The picker returns result code 1, which is the code later passed to receiveResult.
		assertEquals(1, shadowOf(picker).getResultCode());
		@SuppressWarnings("unchecked")
		ArrayList<FriendsInfo> picked = (ArrayList<FriendsInfo>) shadowOf(picker).getResultIntent()
				.getSerializableExtra("extraPhones");
		// The number stored with spaces comes back in the result as digits only.
		assertEquals("18900000422", picked.get(0).phone);

		// Delivers the picker's result to the recipient screen as if the picker had just closed.
		shadowOf(select).receiveResult(pick, 1, shadowOf(picker).getResultIntent());
		assertEquals("李四,王五,", ((EditText) select.findViewById(R.id.filter_edit)).getText().toString());
		// The remaining-balance label ends in 0 once two envelopes are taken.
		assertTrue(((TextView) select.findViewById(R.id.left_feibi)).getText().toString().endsWith("0"));
		select.findViewById(R.id.add_contact_btn).performClick();
		// With nothing left in the balance, the add-contact button is refused instead of opening
		// the picker.
		assertEquals("您的飞币余额不足", ShadowToast.getTextOfLatestToast());
		// a number typed after the picked ones is one more envelope than the balance pays
		type((EditText) select.findViewById(R.id.filter_edit), "18900000424");
		select.findViewById(R.id.btn_send).performClick();
		assertEquals("您的飞币余额不足，请删除1个联系人", ShadowToast.getTextOfLatestToast());
		// 王五 deleted with his comma is no longer a recipient: the balance pays for the typed number
		((EditText) select.findViewById(R.id.filter_edit)).getText().delete(3, 6);
		select.findViewById(R.id.btn_send).performClick();
		waitFor("the envelopes sent", () -> select.isFinishing());

		// Expects that no thread from the recipient screen's inner classes is still running once
		// the contacts have been read.
		assertEquals("the contact readers end", Collections.emptyList(),
				loopingThreads("com.mellerex.act.activity.FlyFriendSelectActivity$"));
		assertEquals(Collections.emptyList(), loopingThreads("com.mellerex.act.activity.ContactSelectActivity$"));
	}

	@Test
	public void shakingClaimsAnEnvelopeOnce() throws Exception {
		String friend = "18900000431";
		// Grid position 0 picks a value, and one envelope goes to the friend from a separate
		// account.
		sendTo(chooseValue(more(login("18900000430"), "飞币红包"), 0), friend);
		// The friend logs in on the same device, so the envelope arrives as one of the friend's
		// messages.
		Activity main = login(friend);
		MyMessageActivity messages = more(main, "我的消息");
		// The pull-to-refresh wrapper holds the real ListView, which getRefreshableView returns.
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) messages
				.findViewById(R.id.refresh_listview)).getRefreshableView();
		// Messages load asynchronously, and row() returns -1 until the envelope appears, so the
		// test waits for a position past 0.
		waitFor("the envelope listed", () -> row(list, "飞币红包") > 0);
		list.performItemClick(null, row(list, "飞币红包"), 0);
		RedMessageDetail detail = next(messages);
		// Before any claim, the first layout of the detail screen is the one shown.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rel_layout_first).getVisibility());
		shake(detail);
		waitFor("the claim", () -> detail.findViewById(R.id.rel_layout_second).getVisibility() == View.VISIBLE);
		// The balance is read back after the claim has been accepted.
		assertEquals(110, spu().getIntegral());
		long msgId = ((MyMessageInfo) list.getAdapter().getItem(row(list, "飞币红包"))).msgId;
		// The stored message is marked with state 1 once it has been claimed.
		assertEquals(1, new MyMessageDao(context()).getMyMessageById(msgId).state);

		// opened again it shows the claimed envelope, and a shake asks nothing more
		serverAt("http://localhost:1/MasterSP-Wap");
		list.performItemClick(null, row(list, "飞币红包"), 0);
		RedMessageDetail again = next(messages);
		assertEquals(View.VISIBLE, again.findViewById(R.id.rel_layout_second).getVisibility());
		shake(again);
		// A shake that led to a claim would vibrate, so no vibration means the second shake was
		// ignored.
		assertFalse("no second claim", shadowOf((Vibrator) again.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertEquals(View.VISIBLE, again.findViewById(R.id.rel_layout_second).getVisibility());
		assertEquals(110, spu().getIntegral());

		// a share whose record cannot reach the server leaves the claimed envelope shown
		again.findViewById(R.id.share_btn).performClick();
		// Item 0 of the share dialog is chosen; the share reports success even though its record
		// cannot reach the server.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitForToast("分享成功");
		// About half a second of sleeping and idling gives the failed record request time to come
		// back before the layout is checked.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(View.VISIBLE, again.findViewById(R.id.rel_layout_second).getVisibility());
	}

	@Test
	public void sendingThatFailsSaysSo() throws Exception {
		Activity main = login("18900002503");
		// The server is moved only after login, so login still succeeds and only the send fails.
		serverAt("http://localhost:1/MasterSP-Wap");
		FlyFriendSelectActivity select = chooseValue(more(main, "飞币红包"), 0);
		type((EditText) select.findViewById(R.id.filter_edit), "18900002504");
		select.findViewById(R.id.btn_send).performClick();
		waitForToast("发送失败：请联系管理员");
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T more(Activity main, String page) throws Exception {
		main.findViewById(R.id.more).performClick();
		String[] names = { "我的消息", "百度搜索", "飞币红包", "缤纷活动", "飞币说明", "系统设置" };
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(java.util.Arrays.asList(names).indexOf(page));
		return (T) next(main);
	}

	/**
	 * A negative position keeps whatever value was selected before; the screen is returned only
	 * once the dialog with the loadingDialogFragment tag is gone, which means the contacts have
	 * been read.
	 */
	private FlyFriendSelectActivity chooseValue(FlyRedEnvelopActivity values, int position) throws Exception {
		if (position >= 0) {
			((GridView) values.findViewById(R.id.main_gridview)).performItemClick(null, position, position);
		}
		values.findViewById(R.id.send_btn).performClick();
		FlyFriendSelectActivity select = next(values);
		idle();
		waitFor("the contacts read", () -> select.getSupportFragmentManager().findFragmentByTag("loadingDialogFragment") == null);
		return select;
	}

	/**
	 * Sending finishes the recipient screen, and the screen it started must be the success screen.
	 */
	private void sendTo(FlyFriendSelectActivity select, String numbers) throws Exception {
		type((EditText) select.findViewById(R.id.filter_edit), numbers);
		select.findViewById(R.id.btn_send).performClick();
		waitFor("the envelope sent", () -> select.isFinishing());
		assertTrue(next(select) instanceof FlyRedMsgSendSucActivity);
	}

	/** Types key by key, as the field's comma handling expects. */
	static void type(EditText field, String text) {
		// Appending one character at a time makes the text watchers see every keystroke, as a
		// person typing would produce.
		for (char c : text.toCharArray()) {
			field.append(String.valueOf(c));
		}
	}

	/** The list position of the message with this title. */
	static int row(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof MyMessageInfo && title.equals(((MyMessageInfo) item).alert)) {
				return i;
			}
		}
		return -1;
	}

	private static CheckBox checkbox(ListView list, int row) {
		// getChildAt counts from the first visible row, so the list position is shifted by
		// getFirstVisiblePosition; this works only for rows that are laid out.
		return (CheckBox) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.checkbox);
	}

	/** Two strong accelerometer readings more than 500 ms apart, then the 2 s the animation runs. */
	private void shake(RedMessageDetail detail) throws Exception {
		// Each reading has 20 on the x axis, well over gravity alone. The 600 ms sleep keeps the
		// two readings more than 500 ms apart, and the 2 s of main-looper time lets the animation
		// end.
		SensorManager manager = (SensorManager) detail.getSystemService(Context.SENSOR_SERVICE);
		for (int i = 0; i < 2; i++) {
			shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
					ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[] { 20, 0, 9.8f }).build());
			Thread.sleep(600);
			idle();
		}
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
	}
}
