/*
 * Drives the car insurance enquiry through Robolectric, from the owner step (InsInquireIndexAct)
 * to the car step (InsCarAct) to pricing and submission (InsReqPriceAct). The first test checks
 * the owner step's refusals, the company popup, the car picked through a result round trip, and
 * the jump to pricing. It also checks that a fresh owner step shows the owner it saved. The second
 * test seeds that saved owner itself, so it can start at the car step. It then picks cover
 * amounts, logs in through a second result round trip, and checks the order row the fake backend
 * stored.
 */
package com.telbelio.app.ins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;

import com.telbelio.app.R;
import com.telbelio.app.common.CarInfo;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.module.common.activity.CarSelectAct;
import com.telbelio.app.module.common.activity.LoginAct;
import com.telbelio.app.module.home.activity.HomeAct;
import com.telbelio.app.module.insurance.InsCarAct;
import com.telbelio.app.module.insurance.InsConfig;
import com.telbelio.app.module.insurance.InsInquireIndexAct;
import com.telbelio.app.module.insurance.InsReqPriceAct;
import com.telbelio.app.module.insurance.InsUtils.InsDbUtils;
import com.telbelio.app.module.insurance.pojo.OwerInfo;
import com.telbelio.app.module.insurance.view.InsGoodsList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class EnquiryTest extends InsCase {

    /**
     * setup() takes the screen through create, start and resume, so its views can be found and
     * clicked at once.
     */
    private static InsInquireIndexAct ownerStep() {
        return Robolectric.buildActivity(InsInquireIndexAct.class).setup().get();
    }

    /**
     * A refused step shows a toast instead of starting a screen, so the latest toast is what tells
     * which check stopped it.
     */
    private static void next(InsInquireIndexAct act, String toast) {
        act.findViewById(R.id.enquire_jumpBtn).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownerStepRefusesAnEmptyFieldAndABadIdNumber() {
        InsInquireIndexAct act = ownerStep();
        type(act, R.id.enquire_carnumber_value, "粤S12345");
        type(act, R.id.enquire_owner_name_value, "张三");
        type(act, R.id.enquire_ownerid_value, "441900199001011232");
        type(act, R.id.enquire_owner_moblie_value, "13800000001");
        // Four fields are typed, but the car is still unset, so the step is refused with the
        // incomplete-page toast.
        next(act, "请完善当前页面所有信息!");
        act.findViewById(R.id.enquire_company).performClick();
        // Compared after trim, so padding around the popup title does not matter.
        assertEquals("续保太平洋保险", text(popup(), R.id.shop_goods_brand_filet_title).trim());

        act.findViewById(R.id.enquire_car).performClick();
        // CarSelectAct is started for result with request code 10000. The test plays the picker by
        // setting the car on MainApp's car manager and returning code 20000 with no data intent.
        IntentForResult pick = startedForResult(act, CarSelectAct.class, 10000);
        CarInfo car = new CarInfo();
        car.setLabelCn("本田 雅阁");
        MainApp.getCarMgr().setCarInfo(car);
        shadowOf(act).receiveResult(pick.intent, 20000, null);
        assertEquals("本田 雅阁", text(act.getWindow().getDecorView(), R.id.enquire_car_content));
        // Every field is now filled, so this refusal comes from the id number check. The id ending
        // 1232 is refused, while the one ending 1231 typed next passes.
        next(act, "请填写正确的身份证号码!");

        // The switch (a renewal) skips the car step; the saved record brings it back on.
        type(act, R.id.enquire_ownerid_value, "441900199001011231");
        act.findViewById(R.id.mSlideSwitchView).performClick();
        act.findViewById(R.id.enquire_jumpBtn).performClick();
        started(act, InsReqPriceAct.class);
        // A second, newly built owner step shows the id saved by the first step, and its jump
        // button goes straight to pricing without anything being typed.
        InsInquireIndexAct again = ownerStep();
        assertEquals("441900199001011231", text(again.getWindow().getDecorView(), R.id.enquire_ownerid_value));
        again.findViewById(R.id.enquire_jumpBtn).performClick();
        started(again, InsReqPriceAct.class);
    }

    @Test
    public void carStepAndCoverThenSubmitSavesThePricedOrder() {
        // Seeds the owner record that the owner step would save, including insurance and buy
        // class, under InsConfig.KEY_OWER_INFO. A bare Activity that is built but not set up
        // serves only as the Context for the write.
        OwerInfo owner = new OwerInfo();
        owner.setCarLisence("粤S12345");
        owner.setOwerName("张三");
        owner.setOwerId("441900199001011231");
        owner.setOwerMobilePhone("13800000001");
        owner.setInsurance_type("0");
        owner.setBuy_class("1");
        Activity host = Robolectric.buildActivity(Activity.class).get();
        InsDbUtils.getInstance().saveDataToSp(host, InsConfig.KEY_OWER_INFO, owner);

        InsCarAct car = Robolectric.buildActivity(InsCarAct.class).setup().get();
        type(car, R.id.enquire_machineNum, "R18A1234567");
        type(car, R.id.enquire_carVehicle_value, "LVHRM1856D5012345");
        type(car, R.id.enquire_brandModel_value, "本田 雅阁");
        // The date popup is confirmed without changing it, so the registration date is today in
        // yyyy-MM-dd form, and the same string is checked later in the order row.
        car.findViewById(R.id.enquire_regDate_value).performClick();
        popup().findViewById(R.id.ins_date_ok).performClick();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, text(car.getWindow().getDecorView(), R.id.enquire_regDate_value));
        car.findViewById(R.id.enquire_jumpBtn).performClick();

        // The price screen is built from the intent the car step started, so the extras that the
        // car step passes are what it gets.
        InsReqPriceAct price = Robolectric.buildActivity(InsReqPriceAct.class, started(car, InsReqPriceAct.class)).setup().get();
        InsGoodsList list = (InsGoodsList) price.findViewById(R.id.enquire_goods_list);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        // Prices load asynchronously. The wait holds until group 1 shows its first row before the
        // cover choice is switched.
        waitFor(() -> a.getGroupCount() == 2 && a.getChildrenCount(1) == 1);
        ((ViewGroup) price.findViewById(R.id.enquiry_goods_btn_lyout)).getChildAt(2).performClick();
        // The third button of the cover bar (child index 2) must widen group 1 from one row to
        // five.
        waitFor(() -> a.getGroupCount() == 2 && a.getChildrenCount(1) == 5);
        // Third-party cover at 100 万元 and vehicle loss at 10 万元, one picker shown twice; the
        // compulsory cover is preselected.
        View row = a.getChildView(1, 0, true, null, list), loss = a.getChildView(1, 1, true, null, list);
        // 3 and 4 are the flat list positions of the two rows just built, and they open the amount
        // picker for each.
        list.performItemClick(row, 3, 0);
        ListView amounts = (ListView) popup().findViewById(R.id.brandlist);
        amounts.getAdapter().getView(1, null, amounts).performClick();
        list.performItemClick(loss, 4, 0);
        amounts.getAdapter().getView(0, null, amounts).performClick();
        assertEquals("100 万元", text(row, R.id.ins_inquire_insitems_price));
        assertEquals("10 万元", text(loss, R.id.ins_inquire_insitems_price));

        // The first submit without a session must start LoginAct for RESULT_INS_INQURE_PRICE.
        // Logging in and returning RESULT_OK lets the second submit reach the backend.
        price.findViewById(R.id.enquire_price_sumbitBtn).performClick();
        IntentForResult toLogin = startedForResult(price, LoginAct.class, InsReqPriceAct.RESULT_INS_INQURE_PRICE);
        login("13800000001", "123456");
        shadowOf(price).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
        price.findViewById(R.id.enquire_price_sumbitBtn).performClick();
        // The order is written by a backend request, so the test waits for its row, keyed by the
        // frame number typed above.
        waitFor(() -> row("orders", "CAR_CODE", "LVHRM1856D5012345") != null);
        Map<String, Object> order = row("orders", "CAR_CODE", "LVHRM1856D5012345");
        assertEquals("car_insurance", order.get("BUSS_TYPE"));
        assertEquals("1001", order.get("uid"));
        assertEquals(today, order.get("REG_DATE"));
        // 950 + 1700 + 2000 = 4650, the sum of the three chosen items' prices.
        assertEquals(950 + 1700 + 2000, ((Number) order.get("ORDER_AMOUNT")).intValue());
        // Item 1 of GOODSLIST names the third-party cover with its chosen amount, joined by a
        // comma.
        assertEquals("第三者责任险,100 万元", ((Map<?, ?>) ((List<?>) order.get("GOODSLIST")).get(1)).get("GOODS_NAME"));

        // The success dialog's centre button must start HomeAct and finish the price screen.
        waitFor(() -> popup().findViewById(R.id.my_dialog_centre) != null);
        assertEquals("提交成功,稍后会有工作人员与你联系!", text(popup(), R.id.my_dialog_body));
        popup().findViewById(R.id.my_dialog_centre).performClick();
        started(price, HomeAct.class);
        assertTrue(price.isFinishing());
    }
}
