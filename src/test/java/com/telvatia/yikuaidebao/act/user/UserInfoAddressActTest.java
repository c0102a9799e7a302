/*
 * Drives the address list, the add/edit form and the prize picker under Robolectric, against a
 * ServerStandIn on port 8089. Each test seeds u1's addresses by calling answer directly rather
 * than over HTTP, runs signIn so MyApplication holds the server's copy, then opens screens and
 * reads them back through shown. The screens' requests run on their own thread and post their
 * answers to the main looper, so await idles that looper until a condition holds. The server and
 * its confirmations outlive each test, and addUser resets only u1.
 */
package com.telvatia.yikuaidebao.act.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvatia.yikuaidebao.MyApplication;
import com.telvatia.yikuaidebao.R;
import com.telvatia.yikuaidebao.bean.AddressBean;
import com.telvatia.yikuaidebao.bean.UseInfoVo;
import com.telvatia.yikuaidebao.server.ServerStandIn;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** Each job of the address screens, through the server stand-in on server_url's port, as user u1. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoAddressActTest {
	static ServerStandIn server;

	@BeforeClass
	public static void startServer() throws IOException {
		// The port must be the one server_url names, since the screens' requests go there over
		// HTTP.
		server = new ServerStandIn(8089);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void newUser() {
		// put replaces any earlier u1, so each test starts with no addresses and no default;
		// lastId is not reset, so ids keep rising from test to test.
		server.addUser("u1");
	}

	/** What the server answers u1's request of name, value pairs. */
	static String ask(String path, String... pairs) {
		// Map.of gives an immutable map, so it is copied before the pairs go in; a pair named
		// user_id would replace u1.
		Map<String, String> form = new HashMap<>(Map.of("user_id", "u1"));
		for (int i = 0; i < pairs.length; i += 2) {
			form.put(pairs[i], pairs[i + 1]);
		}
		return server.answer(path, form);
	}

	/** Saves an address of u1's on the server, its detail after its name, and returns its id. */
	static String address(String name, String alipay, boolean isDefault) {
		// add_address answers with the saved address as JSON; read as a Map, its id is a String
		// such as "1".
		return (String) new Gson().fromJson(ask("address", "action", "add_address", "name", name, "phone", "13800000000",
				"province", "广东省", "city", "深圳市", "area", "南山区", "detail", name + "路1号", "alipay", alipay, "is_default",
				isDefault ? "1" : "0"), Map.class).get("id");
	}

	/** As a sign-in would: u1's id in MyApplication, then the refresh from the server. */
	void signIn() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// The refresh has to send a user id, so a UseInfoVo holding only u1 goes in first; the
		// refresh's onBody then puts the parsed server copy in its place before the listener runs.
		app.setUseInfoVo(new UseInfoVo("u1"));
		boolean[] done = { false };
		// If the refresh fails, done stays false and await fails once its rounds run out.
		app.getProtocol().requestUserInfoLogout(app, false, "refresh", null, null, (isSucc, code) -> done[0] = isSucc);
		await(() -> done[0]);
	}

	static ActivityController<UserInfoAddressAct> open(String fromActivity) {
		// goodsId 7 and goodsStage 3 come back in the prize confirmation, and goodsType 4 adds the
		// alipay line to the confirm dialog.
		Intent intent = new Intent().putExtra("fromActivity", fromActivity).putExtra("goodsId", "7")
				.putExtra("goodsStage", "3").putExtra("goodsType", "4");
		return idle(Robolectric.buildActivity(UserInfoAddressAct.class, intent).setup());
	}

	/** Opens the add screen that from has started. */
	static UserInfoAddressAddAct started(Activity from) {
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// taken only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(UserInfoAddressAddAct.class.getName(), intent.getComponent().getClassName());
		return idle(Robolectric.buildActivity(UserInfoAddressAddAct.class, intent).setup().get());
	}

	/** Runs the main thread until done holds, as the requests answer. */
	static void await(BooleanSupplier done) {
		// Each round idles the main looper, which runs the answers MyHttpCache posted, then parks
		// for 10 ms; 999 rounds come to about ten seconds.
		for (int i = 0; i < 999 && !done.getAsBoolean(); i++) {
			LockSupport.parkNanos(idle(10_000_000L));
		}
		assertTrue(done.getAsBoolean());
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static <T> T idle(T value) {
		shadowOf(Looper.getMainLooper()).idle();
		return value;
	}

	/** The texts that a view shows, a line each, a check box as [x] or [ ]. */
	static String shown(View view) {
		// Only a CompoundButton gets the prefix; a CheckBox is also a TextView, so a checked one
		// reads "[x] 设为默认地址" and one with no text reads "[ ] ".
		String text = view instanceof CompoundButton ? ((CompoundButton) view).isChecked() ? "[x] " : "[ ] " : "";
		// A view that is not VISIBLE adds nothing, and neither do its children, which is how the
		// tests see hidden buttons disappear.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		} else if (view instanceof TextView) {
			return text + ((TextView) view).getText() + "\n";
		}
		// A group adds its children's text depth first, in child order.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text += shown(((ViewGroup) view).getChildAt(i));
		}
		return text;
	}

	/** What the screen shows, printed too: the README's start runs tests to show the screens. */
	static String shown(Activity screen) {
		String shown = shown(idle(screen).getWindow().getDecorView());
		System.out.println("== " + screen.getLocalClassName() + " " + screen.getIntent().getExtras() + "\n" + shown);
		return shown;
	}

	@Test
	public void manageModeListsTheAddressesOffersAddingBelowThreeAndCloses() {
		// Nothing has set the user info in this test yet, and the list screen is expected to start
		// UserLoginAct.
		assertEquals(UserLoginAct.class.getName(), shadowOf(open("userInfo").get())
				.getNextStartedActivity().getComponent().getClassName());
		address("张三", "zs@pay", false);
		address("李四", "", true);
		signIn();
		String shown = shown(open("userInfo").get());
		// Two saved addresses out of a maximum of three leaves 1 more; an empty or missing alipay
		// or zfbName reads 暂未添加, and the default row carries 默认.
		assertTrue(shown.startsWith("返回\n地址清单\n已保存2条地址，还能保存1条地址\n收货人：张三\n手机号：13800000000\n"
				+ "收货地址：广东省深圳市南山区张三路1号\n支付宝账号：zs@pay\n支付宝真实姓名：暂未添加\n编辑\n收货人：李四\n"));
		assertTrue(shown.endsWith("支付宝账号：暂未添加\n支付宝真实姓名：暂未添加\n默认\n编辑\n添加收货地址\n"));

		// A third address reaches the limit, so the count reads 0 left and the add button is
		// hidden.
		address("王五", "", false);
		signIn();
		UserInfoAddressAct screen = open("userInfo").get();
		assertTrue(shown(screen).contains("已保存3条地址，还能保存0条地址"));
		assertFalse(shown(screen).contains("添加收货地址"));
		click(screen, R.id.actionbar_btn_left);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theAddScreenAddsEditsAndDeletesAddresses() {
		address("张三", "", true);
		address("李四", "", false);
		signIn();
		ActivityController<UserInfoAddressAct> list = open("userInfo");
		click(list.get(), R.id.user_address_list_button);
		UserInfoAddressAddAct form = started(list.get());
		// With only the phone filled in, save stops at the required-field check and sends no
		// request.
		type(form, R.id.user_address_add_phone, "13900000000");
		click(form, R.id.user_address_add_save);
		assertEquals("收货人、手机号和详细地址不能为空", ShadowToast.getTextOfLatestToast());
		type(form, R.id.user_address_add_name, "赵六");
		type(form, R.id.user_address_add_detail, "赵六路2号");
		// Save sends add_address because new_address_id is empty, then the refresh; the form
		// finishes only after the refresh answers.
		click(form, R.id.user_address_add_save);
		await(form::isFinishing);
		// The list is expected to show the refreshed user info on resume; with province, city and
		// area empty, 收货地址 shows the detail alone.
		String shown = shown(list.pause().resume().get());
		assertTrue(shown.contains("已保存3条地址") && shown.contains("收货人：赵六\n手机号：13900000000\n收货地址：赵六路2号\n"));

		ListView rows = list.get().findViewById(R.id.user_address_listView);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		form = started(list.get());
		// 张三 is the default, so the box is checked and the delete button is hidden; the two blank
		// lines are the empty alipay and zfbName fields.
		assertTrue(shown(form).endsWith("编辑收货地址\n\n张三\n13800000000\n广东省\n深圳市\n南山区\n张三路1号\n\n\n[x] 设为默认地址\n保存\n"));
		type(form, R.id.user_address_add_phone, "13911112222");
		click(form, R.id.user_address_add_save);
		await(form::isFinishing);
		assertTrue(shown(list.pause().resume().get()).contains("收货人：张三\n手机号：13911112222\n"));

		rows.performItemClick(rows.getChildAt(1), 1, 1);
		// peek leaves the intent for started to take, and that same intent later carries the
		// form's result back.
		Intent request = shadowOf(list.get()).peekNextStartedActivity();
		form = started(list.get());
		click(form, R.id.user_address_add_delete);
		await(form::isFinishing);
		// The two controllers do not pass results to each other, so receiveResult hands the form's
		// RESULT_OK and addressId to the list.
		shadowOf(list.get()).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		await(() -> rows.getCount() == 2);
		assertFalse(shown(list.get()).contains("李四"));
		assertFalse(ask("user", "type", "refresh").contains("李四"));
	}

	/** A finger's left swipe across the row, then a tap on its menu's delete item. */
	private static void swipeDelete(ListView list, int row) {
		float y = list.getChildAt(row).getTop() + 20;
		// Down 10 px from the right edge and up 10 px from the left makes downX − upX equal to
		// width − 20, above the list's width/5 threshold, so the row's menu opens instead of a
		// click.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_MOVE, list.getWidth() / 2, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 10, y, 0));
		ViewGroup swiped = (ViewGroup) list.getChildAt(row);
		((ViewGroup) swiped.getChildAt(swiped.getChildCount() - 1)).getChildAt(0).performClick();
	}

	@Test
	public void swipeDeleteRemovesANonDefaultAddressOnTheServer() {
		String first = address("张三", "", false);
		address("李四", "", false);
		address("王五", "ww@pay", true);
		signIn();
		UserInfoAddressAct screen = open("prize").get();
		ListView list = screen.findViewById(R.id.user_address_listView);
		swipeDelete(list, 1);
		await(() -> "地址删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// In prize mode each row starts with an unlabeled check box.
		assertTrue(shown(screen).contains("已保存2条地址，还能保存1条地址\n[ ] \n收货人：张三"));
		assertFalse(shown(screen).contains("李四") || ask("user", "type", "refresh").contains("李四"));

		// Row 1 is now 王五, the default, so the toast comes with no request and there is nothing to
		// await.
		swipeDelete(list, 1);
		assertEquals("默认地址不可以删除", ShadowToast.getTextOfLatestToast());
		assertTrue(ask("user", "type", "refresh").contains("王五"));

		// Deleting 张三 on the server first means the swipe below asks for an id the server no
		// longer has; the server answers 400, and the row stays on screen.
		ask("address", "action", "del_address", "id", first);
		swipeDelete(list, 0);
		await(() -> "地址删除失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shown(screen).contains("收货人：张三"));
		// No box was clicked, yet the dialog names 王五, the default address.
		click(screen, R.id.user_address_list_button);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("王五路1号"));
	}

	@Test
	public void pickerConfirmsTheCheckedAddressForThePrize() {
		String first = address("张三", "zs@pay", true);
		address("李四", "", false);
		signIn();
		UserInfoAddressAct screen = open("prize").get();
		String shown = shown(screen);
		assertTrue(shown.startsWith("返回\n地址清单\n新增\n已保存2条地址，还能保存1条地址\n[x] \n收货人：张三\n"));
		assertTrue(shown.contains("[ ] \n收货人：李四\n") && shown.endsWith("确定\n"));
		click(screen, R.id.actionbar_tv_right);
		// An empty new_address_id opens the form in add mode.
		assertEquals("", started(screen).getIntent().getStringExtra("new_address_id"));
		ListView list = screen.findViewById(R.id.user_address_listView);
		list.getChildAt(1).findViewById(R.id.user_address_item_edit).performClick();
		assertEquals("编辑收货地址", ((TextView) started(screen).findViewById(R.id.actionbar_tv_name)).getText());

		// Checking 李四 unchecks 张三, so only one address is chosen at a time.
		list.getChildAt(1).findViewById(R.id.user_address_item_check).performClick();
		assertTrue(shown(screen).contains("[ ] \n收货人：张三\n"));
		click(screen, R.id.user_address_list_button);
		// goodsType 4 requires an alipay account, and 李四 has none.
		assertEquals("支付宝账号不能为空，请填写支付宝账号", ShadowToast.getTextOfLatestToast());

		list.getChildAt(0).findViewById(R.id.user_address_item_check).performClick();
		click(screen, R.id.user_address_agree);
		click(screen, R.id.user_address_list_button);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith("南山区张三路1号\n支付宝账号：zs@pay"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(screen::isFinishing);
		// Only this test confirms a prize, so the shared list holds one entry: userId, goodsId,
		// addressId and goodsStage.
		assertEquals("[u1,7," + first + ",3]", server.confirmations.toString());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(first, ((AddressBean) result.getSerializableExtra("addressBean")).getId());
		assertEquals("1", result.getStringExtra("agreeRecharge"));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void pickerWithNothingCheckedAsksToCheckOne() {
		// The only address is not the default, so the picker opens with nothing checked.
		address("李四", "", false);
		signIn();
		open("prize").get().findViewById(R.id.user_address_list_button).performClick();
		assertEquals("请勾选要选择的收货地址", ShadowToast.getTextOfLatestToast());
	}
}
