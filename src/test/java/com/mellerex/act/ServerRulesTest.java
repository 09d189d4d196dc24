package com.mellerex.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.mellerex.framework.android.data.Result;

import com.mellerex.act.bean.MyMessageInfo;
import com.mellerex.act.bean.TrafficRedPackage;
import com.mellerex.act.bean.UserInfo;
import com.mellerex.act.data.provider.CheckCodeDataProvider;
import com.mellerex.act.data.provider.FeibiDataProvider;
import com.mellerex.act.data.provider.LoginDataProvider;
import com.mellerex.act.data.provider.MyGiftDataProvider;
import com.mellerex.act.data.provider.MyMessageDataProvider;
import com.mellerex.act.data.provider.SignDataProvider;
import com.mellerex.act.data.provider.TrafficRedPackageDataProvider;

/**
 * The stand-in server's rules, driven through the app's own data providers so that each answer is checked as the app
 * parses it.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest extends AppTestSupport {

	@Test
	public void checkCodeIsRequiredRightAndUsedOnce() throws Exception {
		String phone = "18900000751";
		Answer<Result<String>> bad = await("code", call(a -> new CheckCodeDataProvider(context()).getCheckCode("1890000075", a)));
		assertEquals(-7, (int) bad.result);
		assertEquals("请输入正确的手机号码", bad.data.desc);
		assertEquals(1, (int) await("code", call((Answer<Result<String>> a) -> new CheckCodeDataProvider(context()).getCheckCode(phone, a))).result);
		Matcher m = Pattern.compile("验证码是：(\\d+)").matcher(server.lastSms(phone));
		assertTrue(m.find());
		String code = m.group(1);
		String wrong = code.substring(0, 5) + (code.charAt(5) == '9' ? '0' : (char) (code.charAt(5) + 1));
		Answer<Result<UserInfo>> login = await("login", call(a -> new LoginDataProvider(context())
				.loginByAccountWithCheckCode(phone, wrong, a)));
		assertEquals(0, (int) login.result);
		assertEquals("验证码错误或已过期", login.data.desc);
		// the test login without a code is open only to numbers the server is told of
		login = await("login", call(a -> new LoginDataProvider(context()).loginByAccountWithoutCheckCode(phone, a)));
		assertEquals(0, (int) login.result);
		login = await("login", call(a -> new LoginDataProvider(context()).loginByAccountWithCheckCode(phone, code, a)));
		assertEquals(1, (int) login.result);
		assertEquals(phone, login.data.data.mobile);
		assertEquals(100, login.data.data.integral);
		login = await("login", call(a -> new LoginDataProvider(context()).loginByAccountWithCheckCode(phone, code, a)));
		assertEquals("a code serves one login", 0, (int) login.result);
	}

	@Test
	public void signInOnceADay() throws Exception {
		login("18900000752");
		Answer<Result<Object>> sign = await("sign", call(a -> new SignDataProvider(context()).daySign2(a)));
		assertEquals(true, sign.data.data);
		assertEquals("每日签到成功", sign.data.desc);
		sign = await("sign", call(a -> new SignDataProvider(context()).daySign2(a)));
		assertEquals(false, sign.data.data);
		assertEquals("今日已签到", sign.data.desc);
		Object[] state = (Object[]) await("signMsg", call((Answer<Result<Object>> a) -> new SignDataProvider(context()).signMsg(a))).data.data;
		assertEquals(true, state[0]);
		assertEquals("1", state[1]);
		assertEquals(105, feibi("18900000752"));
	}

	@Test
	public void balanceNeverGoesBelowZero() throws Exception {
		String phone = "18900000753";
		login(phone);
		Answer<Result<Object>> send = await("sendRedBag", call(a -> new MyMessageDataProvider(context()).pushRedMessage(
				phone, "18900000754,18900000755", 51, a)));
		assertEquals(0, (int) send.result);
		assertEquals("飞币不足", send.data.desc);
		assertEquals(100, feibi(phone));
		send = await("sendRedBag", call(a -> new MyMessageDataProvider(context()).pushRedMessage(phone,
				"18900000754,18900000755", 50, a)));
		assertEquals(1, (int) send.result);
		assertEquals(0, spu().getIntegral());
		// nothing left: neither an envelope nor a gift can be paid for
		send = await("sendRedBag", call(a -> new MyMessageDataProvider(context()).pushRedMessage(phone, "18900000754", 10,
				a)));
		assertEquals(0, (int) send.result);
		Map<String, String> gift = new HashMap<String, String>();
		gift.put("phoneNum", phone);
		gift.put("allPrize.id", "12");
		gift.put("data", "3");
		Answer<Result<Integer>> exchange = await("exchange", call(a -> new MyGiftDataProvider(context()).activitonGift(
				"/smallOne/exchange.do", gift, a)));
		assertEquals(0, (int) exchange.result);
		assertEquals("飞币不足", exchange.data.desc);
		assertEquals(0, feibi(phone));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aRedBagIsClaimedOnceByItsReceiverOnly() throws Exception {
		String sender = "18900000756";
		String receiver = "18900000757";
		login(sender);
		assertEquals(1, (int) await("sendRedBag", call((Answer<Result<Object>> a) -> new MyMessageDataProvider(context()).pushRedMessage(sender,
				receiver, 20, a))).result);
		login(receiver);
		List<MyMessageInfo> messages = (List<MyMessageInfo>) await("myMsg", call((Answer<Result<Object>> a) -> new MyMessageDataProvider(context())
				.loadMesssageFromServer(1, 20, a))).data.data;
		MyMessageInfo bag = null;
		for (MyMessageInfo message : messages) {
			if (message.type == 2) {
				bag = message;
			}
		}
		String id = String.valueOf(bag.msgId);
		Answer<Result<Object>> claim = await("srollMsg", call(a -> new MyMessageDataProvider(context())
				.updateMyMessageState(sender, id, a)));
		assertEquals("only its receiver claims it", 0, (int) claim.result);
		claim = await("srollMsg", call(a -> new MyMessageDataProvider(context()).updateMyMessageState(receiver, id, a)));
		assertEquals(1, (int) claim.result);
		assertEquals(120, spu().getIntegral());
		claim = await("srollMsg", call(a -> new MyMessageDataProvider(context()).updateMyMessageState(receiver, id, a)));
		assertEquals(0, (int) claim.result);
		assertEquals("红包已领取", claim.data.desc);
		assertEquals(120, feibi(receiver));
		assertEquals(80, feibi(sender));
	}

	@Test
	public void redPacketPurchaseIsRefusedUntilPaid() throws Exception {
		String phone = "18900000758";
		login(phone);
		Answer<Result<TrafficRedPackage>> order = await("frbOrder", call(a -> new TrafficRedPackageDataProvider(context())
				.orderTrafficProduct(phone, 1, a)));
		assertEquals(-1, (int) order.result);
		assertEquals("支付未完成，请完成支付后再试", order.data.desc);
		assertEquals(0, packages(phone));
		server.setPaid(phone, true);
		try {
			order = await("frbOrder", call(a -> new TrafficRedPackageDataProvider(context()).orderTrafficProduct(phone, 1,
					a)));
			assertEquals(1, (int) order.result);
			assertEquals("100M流量红包", order.data.data.name);
			assertEquals(1, packages(phone));
		} finally {
			server.setPaid(phone, false);
		}
	}

	private int feibi(String phone) throws Exception {
		return await("feibi", call((Answer<Result<Integer>> a) -> new FeibiDataProvider(context()).getFeibi(phone, a))).data.data;
	}

	private int packages(String phone) throws Exception {
		int count = 0;
		for (List<TrafficRedPackage> list : await("myFrb", call((Answer<Result<Map<String, List<TrafficRedPackage>>>> a) ->
				new TrafficRedPackageDataProvider(context()).getTrafficRedPackageList(phone, a))).data.data.values()) {
			count += list.size();
		}
		return count;
	}

	private interface Call<T> {
		void start(Answer<T> answer) throws Exception;
	}

	private static <T> Answer<T> call(Call<T> call) throws Exception {
		Answer<T> answer = new Answer<T>();
		call.start(answer);
		return answer;
	}
}
