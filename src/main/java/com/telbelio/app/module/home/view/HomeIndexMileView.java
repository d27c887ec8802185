/*
 * Shows the current car's mileage summary on the home screen: brand, type, logo, total kilometres,
 * the count of recommended maintenance items, and the kilometres and days left until the next
 * service. setCurCarIndexInfor fills the car fields at once and sends a GET whose reply reaches
 * indexSelfHelpInforHandler. That handler filters the items through formatData and formatDataTow
 * and parses the hint text. The request runs from init, from onResumeInit, when the cycle button
 * switches cars, and after the mileage dialog saves an edit, and never while MainApp has no
 * current car. Clicks made without a car open the car list, and an edited mileage is also posted
 * back through addCar.
 */
package com.telbelio.app.module.home.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.http.ImageReq;
import com.telbelio.android.common.request.DialogReq;
import com.telbelio.android.common.utils.DialogUtils;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.android.common.utils.ImageUtils;
import com.telbelio.app.R;
import com.telbelio.app.common.CarInfo;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.manager.JSMgr;
import com.telbelio.app.module.common.view.SelfHelpIndexKmview;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class HomeIndexMileView extends LinearLayout {
    private TextView indexMileCenterMileNum;
    /**
     * Built on the first mileage edit and reused for every later edit, so it keeps the kilometre
     * value it was created with.
     */
    private SelfHelpIndexKmview dlg;
    /**
     * Wraps dlg for DialogUtils and is created at most once; the dialog callback dismisses through
     * it.
     */
    private DialogReq dialogReq;
    private LinearLayout indexMileCurCaMileOpLiLayout;
    private LinearLayout indexMileCurLinearLayout;
    private LinearLayout nextSelfHelpInforLinearLayout;
    private LinearLayout indexMileCarLogoLinear;
    private LinearLayout indexGoNextCarImageLayout;
    ImageView indexMileCarLogoImg;
    TextView indexMileCarCnName;
    TextView indexMileCarEnName;
    private TextView indexSelfHelpServiceNum;
    private TextView indexNextSelfHelpMileNum;
    private TextView indexMileNextDays;
    /**
     * Raw items from the latest successful reply, replaced on each reply and null when the reply
     * carries none.
     */
    private JSONArray result;

    private LayoutInflater mInflater;
    private JSMgr jsMgr;
    private Context context;


    public HomeIndexMileView(Context context) {
        this(context, null);
    }

    public HomeIndexMileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Lets the host refresh the summary, for example on resume; with no current car nothing is
     * requested and the previous values stay on screen.
     */
    public void onResumeInit() {
        initIndexSelfHelpInfor();
    }

    private void init() {
        mInflater = LayoutInflater.from(getContext());
        mInflater.inflate(R.layout.index_mile_four_view, this);
        jsMgr = new JSMgr(getContext());
        indexMileCenterMileNum = (TextView) findViewById(R.id.indexMileCenterMileNum);
        indexSelfHelpServiceNum = (TextView) findViewById(R.id.indexSelfHelpServiceNum);
        indexNextSelfHelpMileNum = (TextView) findViewById(R.id.indexNextSelfHelpMileNum);
        indexMileNextDays = (TextView) findViewById(R.id.indexMileNextDays);
        indexMileCurCaMileOpLiLayout = (LinearLayout) findViewById(R.id.indexMileCurCaMileOpLiLayout);
        indexGoNextCarImageLayout = (LinearLayout) findViewById(R.id.indexGoNextCarImageLayout);
        indexMileCurLinearLayout = (LinearLayout) findViewById(R.id.indexMileCurLinearLayout);
        nextSelfHelpInforLinearLayout = (LinearLayout) findViewById(R.id.nextSelfHelpInforLinearLayout);
        indexMileCarLogoLinear = (LinearLayout) findViewById(R.id.indexMileCarLogoLinear);
        indexMileCarLogoImg = (ImageView) findViewById(R.id.indexMileCarLogoImg);
        indexMileCarCnName = (TextView) findViewById(R.id.indexMileCarCnName);
        indexMileCarEnName = (TextView) findViewById(R.id.indexMileCarEnName);
        // Listeners are attached before the first request, so the controls respond even when no
        // car exists and no data loads.
        setEditMileClick();
        goNextCarIndexInforClick();
        goSelfHelpManualActClick();
        initIndexSelfHelpInfor();


    }

    private void goSelfHelpManualActClick() {
        indexMileCarLogoLinear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jo = new JSONObject();
                jo.put("TITLE", "保养手册");
                jo.put("EXPLAIN", "一键获得最专业的保养手册");
                jo.put("PATH", "com.telbelio.app.module.shop.activity.SelfHelpManualAct");
                if (MainApp.getCarMgr().getCarInfo() != null) {
                    jo.put("PARAMS", "SELECTCAR=true&km=" + MainApp.getCarMgr().getCarInfo().getAllKm());
                } else {
                    jo.put("PARAMS", "SELECTCAR=true");
                }
                jsMgr.toAct("com.telbelio.app.module.shop.activity.SelfHelpManualAct", jo);
            }
        });
    }


    private void initIndexSelfHelpInfor() {
        CarInfo carInfo = MainApp.getCarMgr().getCarInfo();
        if (carInfo != null) {
            setCurCarIndexInfor(carInfo);
        }

    }

    /**
     * Returns an empty array for null input; otherwise it returns one filtered group per input
     * element, in the same order.
     */
    private JSONArray formatData(JSONArray json) {
        JSONArray ja = new JSONArray();
        if (json != null) {
            for (int i = 0; i < json.size(); i++) {
                JSONObject jo = json.getJSONObject(i);
                ja.add(formatDataTow(jo));

            }
            return ja;
        }

        return ja;
    }

    // keeps only the recommended items of a group
    private JSONObject formatDataTow(JSONObject jo) {
        JSONObject group = jo.getJSONObject("group");
        JSONArray items = jo.getJSONArray("items");
        JSONArray it = new JSONArray();
        // getBooleanValue treats a missing recommend flag as false, so items flagged true, false
        // and absent leave one item in the output.
        for (int j = 0; j < items.size(); j++) {
            JSONObject o = items.getJSONObject(j);
            if (o.getBooleanValue("recommend")) {
                it.add(o);
            }
        }

        JSONObject newJson = new JSONObject();
        newJson.put("group", group);
        newJson.put("items", it);
        return newJson;

    }


    private void goNextCarIndexInforClick() {
        indexGoNextCarImageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With two or more cars, the click moves to the car after the current one, matched
                // by cuid, and wraps from the last to the first. For example, with three cars and
                // the current one at index 2, index 0 becomes current. If no cuid matches, the
                // same car is simply reloaded. With fewer than two cars, or with no current car,
                // the car list opens instead.
                List<CarInfo> carInofs = MainApp.getCarMgr().getCarInfos();
                CarInfo carInfo = MainApp.getCarMgr().getCarInfo();
                if (carInofs != null && carInofs.size() > 1 && carInfo != null) {
                    for (int i = 0; i < carInofs.size(); i++) {
                        CarInfo c = carInofs.get(i);
                        if (c.getCuid().equals(carInfo.getCuid())) {
                            if (i == carInofs.size() - 1) {
                                carInfo = carInofs.get(0);
                            } else {
                                carInfo = carInofs.get(i + 1);
                            }
                            break;
                        }
                    }

                    // The display refreshes from the chosen car before MainApp records it as
                    // current.
                    setCurCarIndexInfor(carInfo);
                    MainApp.getCarMgr().setCarInfo(carInfo);

                } else {

                    JSONObject jo = new JSONObject();
                    jo.put("MENU_NAME", "我的车型");
                    jo.put("IMG", "");
                    jo.put("LOCAL_IMG", "mine_car");
                    jo.put("ICO_SHOW", false);
                    jo.put("TYPE", "class");
                    jo.put("PATH", "com.telbelio.app.module.mine.activity.MineCarAct");

                    jo.put("PARAMS", "");
                    jo.put("LOGIN", false);
                    jo.put("SELECTCAR", false);
                    jsMgr.toAct("com.telbelio.app.module.mine.activity.MineCarAct", jo);


                }

            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread constructing this view, so replies
     * are handled on that thread and can set text directly.
     */
    private Handler indexSelfHelpInforHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String rp = msg.getData().getString("response");
            JSONObject jo = JSONObject.parseObject(rp);
            // A reply whose success flag is not true changes nothing, so the previous numbers stay
            // visible.
            if (jo.getBooleanValue("success")) {
                JSONObject obj = jo.getJSONObject("result");
                result = obj.getJSONArray("items");
                JSONArray json_ = null;
                if (result != null) {
                    json_ = formatData(result);
                }
                String hint = obj.getString("hint");
                try {
                    // The count covers only the first filtered group; with no items, no groups or
                    // any parse failure the field shows a dash instead.
                    String selfHlepNum = String.valueOf(((JSONArray) ((JSONObject) json_.get(0)).get("items")).size());
                    indexSelfHelpServiceNum.setText(selfHlepNum);
                } catch (Exception e) {
                    indexSelfHelpServiceNum.setText("-");
                }

                // the remaining kilometres are read out of the hint text
                try {
                    // Given a hint with the marker followed by "1500KM", the substring from the
                    // marker, minus its first two characters and cut at "KM", yields "1500". If
                    // the hint lacks the marker, both fields keep their old text.
                    if (hint.indexOf("还有") > -1) {
                        String nextKm = hint.substring(hint.indexOf("还有"));
                        nextKm = nextKm.substring(2, nextKm.indexOf("KM"));
                        indexNextSelfHelpMileNum.setText(nextKm);
                        // A per-day distance of 0 falls back to 12, so 1500 km gives 1500 / 12 =
                        // 125 days by integer division; a non-numeric slice makes both fields show
                        // a dash.
                        int kmPerDay = MainApp.getCarMgr().getCarInfo().getKmPerDay() == 0 ? 12 : MainApp.getCarMgr().getCarInfo().getKmPerDay();
                        indexMileNextDays.setText(String.valueOf(Integer.parseInt(nextKm) / kmPerDay));
                    }
                } catch (Exception e) {
                    indexNextSelfHelpMileNum.setText("-");
                    indexMileNextDays.setText("-");

                }


            }
        }
    };

    private void setCurCarIndexInfor(CarInfo carInfo) {
        // The car's current total kilometres, shown in the centre and sent as the mileage
        // parameter.
        String nextkm = String.valueOf(carInfo.getAllKm());

        String url = EnvMgr.getAppCtx() + "/SelfHelpAction/getMaintainMileageDetails.do";
        Map<String, String> params = new HashMap<String, String>();
        params.put("carId", carInfo.getCuid());
        params.put("mileage", nextkm);
        HttpReq req = new HttpReq(url, params);
        req.setMaskContext(context);
        HttpUtils.get(context, req, indexSelfHelpInforHandler);

        // A relative image path is prefixed with the image server context and a slash, while blank
        // paths and paths already starting with "http" are left unchanged; if loading fails, the
        // default car logo drawable is shown.
        String img = carInfo.getImg();
        if (StringUtils.isNotBlank(img)) {
            if (!img.startsWith("http")) {
                img = EnvMgr.getImageServerCtx() + "/" + img;
            }
        }
        ImageReq reqCar = new ImageReq(indexMileCarLogoImg, img);
        reqCar.setFailedBitmap(R.drawable.index_clogn);
        ImageUtils.get(getContext(), reqCar);
        // The car fields are set right away, without waiting for the mileage reply.
        indexMileCarCnName.setText(carInfo.getBrandName());
        indexMileCarEnName.setText(carInfo.getTypeName());
        indexMileCenterMileNum.setText(nextkm);
    }

    private void setEditMileClick() {
        indexMileCurCaMileOpLiLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An edit needs a current car, so without one the car list opens instead of the
                // dialog.
                if (MainApp.getCarMgr().getCarInfo() == null) {
                    JSONObject jo = new JSONObject();
                    jo.put("MENU_NAME", "请先选择车型");
                    jo.put("IMG", "");
                    jo.put("LOCAL_IMG", "mine_car");
                    jo.put("ICO_SHOW", false);
                    jo.put("TYPE", "class");
                    jo.put("PATH", "com.telbelio.app.module.mine.activity.MineCarAct");
                    jo.put("PARAMS", "");
                    jo.put("LOGIN", false);
                    jo.put("SELECTCAR", false);
                    jsMgr.toAct("com.telbelio.app.module.mine.activity.MineCarAct", jo);

                } else {
                    if (dlg == null) {


                        dlg = new SelfHelpIndexKmview(context, null, MainApp.getCarMgr().getCarInfo().getAllKm());
                        dlg.setBtnCallback(new ICallback() {
                            @Override
                            public void onCallback(Object... objects) {
                                // The callback expects the kilometres, the kilometres per day and
                                // the purchase date as its three values. It only runs after the
                                // dialog has been shown, by which point dialogReq has been
                                // assigned.
                                indexMileCenterMileNum.setText((String) objects[0]);
                                dialogReq.dismiss();
                                CarInfo carInfo = MainApp.getCarMgr().getCarInfo();
                                carInfo.setAllKm(Integer.parseInt(objects[0].toString()));
                                carInfo.setKmPerDay(Integer.parseInt(objects[1].toString()));
                                carInfo.setPurchaseDate(objects[2].toString());
                                MainApp.getCarMgr().setCarInfo(carInfo);
                                // The car is stored with the new values first, so the new request
                                // sends the edited mileage before the edit is also saved through
                                // addCar.
                                initIndexSelfHelpInfor();
                                addCar(carInfo);

                            }
                        });
                    }

                    if (dialogReq == null) {
                        dialogReq = new DialogReq(dlg);
                        dialogReq.setClickBackgroundClose(true);
                    }

                    DialogUtils.showDialog(context, dialogReq);

                }

            }
        });
    }




    /**
     * The ids and the edited mileage are sent as one JSON string in the userCar parameter. The
     * reply handler is empty, so the result is never read.
     */
    private void addCar(CarInfo carInfo) {
        HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/CarAction/saveUserCar.do");


        // Values go into the map with their own types, so the integer fields serialize as JSON
        // numbers before the whole map becomes one string.
        Map<String, Object> map = new HashMap<>();
        map.put("CAR_ID", carInfo.getCuid());
        map.put("MYCARS_ID", carInfo.getId());
        map.put("CURR_KM", carInfo.getAllKm());
        map.put("DAY_KM", carInfo.getKmPerDay());
        map.put("PURCHASE_DATE", carInfo.getPurchaseDate());
        Map<String, String> params = new HashMap<>();
        params.put("userCar", JSON.toJSONString(map));
        req.setParams(params);
        HttpUtils.post(context, req, new Handler() {
        });
    }

}
