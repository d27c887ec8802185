package com.telbelio.app.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telbelio.app.AppTest;
import com.telbelio.app.R;
import com.telbelio.app.common.CarInfo;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.module.shop.OrderCreator;
import com.telbelio.app.module.shop.activity.ShopOrderFormAct;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Helpers of the shop tests: the seeded user's car, screens started the way the app starts them. */
public abstract class ShopCase extends AppTest {

	/** The seeded user's 雅阁 at 38000 km as the current car. */
	protected static void setCar() {
		CarInfo car = new CarInfo();
		car.setCuid("201");
		car.setBrandName("本田");
		car.setTypeName("雅阁");
		car.setAllKm(38000);
		MainApp.getCarMgr().setCarInfo(car);
	}

	protected static <T extends Activity> T start(Class<T> cls, Bundle extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		if (extras != null) intent.putExtras(extras);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The screen the activity started last (waiting for it), started as Android would. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
	}

	/** As next, for a screen started for a result (so it knows its caller). */
	protected static <T extends Activity> T nextForResult(Activity from, Class<T> cls) {
		T act = next(from, cls);
		shadowOf(act).setCallingActivity(from.getComponentName());
		return act;
	}

	protected static Intent started(Activity from, Class<?> cls) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Answers the screen the activity started for a result. */
	protected static void answer(Activity from, int resultCode, Intent data) {
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent, resultCode, data);
	}

	/** The order form of a draft made from goods (JSON), or from the params given. */
	protected static ShopOrderFormAct form(Map<String, String> params) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		OrderCreator.create(host, params);
		return next(host, ShopOrderFormAct.class);
	}

	protected static ShopOrderFormAct form(String goods) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("goods", goods);
		return form(params);
	}

	protected static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	protected static void itemClick(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The action-bar right button of the screen. */
	protected static void clickActionRight(Activity act) {
		((View) act.getWindow().getDecorView().findViewById(R.id.actionbar_right_text).getParent()).performClick();
	}

	protected static View popup() {
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return pw.getContentView();
	}

	protected static void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The last row of a backend table with key = value, or null. */
	protected static Map<String, Object> row(String table, String key, Object value) {
		synchronized (server.store) {
			List<Map<String, Object>> rows = server.store.table(table);
			for (int i = rows.size() - 1; i >= 0; i--) {
				if (String.valueOf(value).equals(String.valueOf(rows.get(i).get(key)))) return rows.get(i);
			}
		}
		return null;
	}
}
