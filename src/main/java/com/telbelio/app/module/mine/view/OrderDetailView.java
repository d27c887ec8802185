/*
 * Displays the full details of one order, read from a JSON object, inside a FrameLayout that
 * inflates a single layout. setData stores the order id and fills each section through
 * setOrderData. An ORDER_SHOW_TYPE bitmask and the BUSS_TYPE value then decide which sections stay
 * visible. The shipping and station sections open other screens when tapped, using the shipping
 * values and order id kept from the last setData call. Goods rows come from an inner adapter over
 * the GOODSLIST array, and tapping a row hands that row's JSON object to a registered callback.
 */
package com.telbelio.app.module.mine.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.http.ImageReq;
import com.telbelio.android.common.utils.DateUtils;
import com.telbelio.android.common.utils.ImageUtils;
import com.telbelio.android.common.widget.list.NestListView;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.module.mine.activity.MineOrderShippingAct;
import com.telbelio.app.module.station.activity.StationOrderDetailAct;

import java.text.DecimalFormat;

import org.apache.commons.lang3.StringUtils;

/**
 * 订单详细页面
 */
public class OrderDetailView extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private TextView stationName;

    private TextView stationPhone;

    private NestListView goodsList;

    private MyAdpter adapter;

    private TextView carName;

    private TextView orderSn;

    private TextView orderTime;

    private TextView orderPay;

    private TextView orderStatus;

    private TextView recevierOne;

    private TextView recevierPhoneOne;

    private TextView recevierAddressOne;

    private TextView stationAddress;

    private TextView stationItems;

    private TextView stationCost;

    private TextView goodsAmount;

    private TextView shippingAmount;

    private TextView serviceCost;

    private TextView discountAmount;

    private TextView orderAmount;

    private TextView shippingName;

    private TextView shippingNum;

    private TextView invoiceType;

    private TextView invoicePayee;

    private TextView invoiceContent;

    private TextView serviceCode;

    private View invoiceView;

    private View shippingView;

    private View recevierOneView;

    private View orderInfoView;

    private View goodsView;

    private View stationView;

    private View amnoutView;

    /**
     * Receives the JSON object of a tapped goods row; while it is null, taps on rows are ignored.
     */
    private ICallback onItemClickCallBack;
    
    
    /** 加油信息 */
    private View torefuelInfoView;
    
    /**
     * Set by setData even when the order itself is null, and sent to the station detail screen;
     * stays 0 until setData is first called.
     */
    private int orderId = 0;

    public void setOnItemClickCallBack(final ICallback onItemClickCallBack)
    {
        this.onItemClickCallBack = onItemClickCallBack;
    }

    /**
     * Both constructors call initView right away, so every view field is looked up before setData
     * or a click can use it.
     */
    public OrderDetailView(final Context context)
    {
        super(context);
        initView();
    }

    public OrderDetailView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    /**
     * The row position is used directly as the index into the adapter's array, and its entry is
     * passed to the callback; nothing happens when no callback is registered or the entry is null.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
    {
        final JSONObject obj = (JSONObject)adapter.getItem(position);
        if (obj != null && onItemClickCallBack != null)
        {
            onItemClickCallBack.onCallback(obj);
        }
    }

    public NestListView getListView()
    {
        return goodsList;
    }

    /**
     * The layout is inflated with attachToRoot true, so it becomes this view's child and the
     * findViewById calls below can find its children; every lookup must come after the inflate.
     */
    private void initView()
    {   
        LayoutInflater.from(getContext()).inflate(R.layout.mine_order_detail_view, this, true);
        torefuelInfoView = findViewById(R.id.torefuel_type_info_rl);
        shippingView = findViewById(R.id.shippingview);
        // The shipping and station sections get this view as click listener, and onClick tells
        // them apart by reference.
        shippingView.setClickable(true);
        shippingView.setOnClickListener(this);
        recevierOneView = findViewById(R.id.mine_order_detail_recevier_info);
        orderInfoView = findViewById(R.id.mine_order_detail_info);
        goodsView = findViewById(R.id.mine_order_goods_info);
        stationView = findViewById(R.id.mine_order_detail_service_info);
        stationView.setClickable(true);
        stationView.setOnClickListener(this);
        amnoutView = findViewById(R.id.mine_order_detail_amount_info);
        shippingName = (TextView)findViewById(R.id.mine_order_detail_shipping_name);
        shippingNum = (TextView)findViewById(R.id.mine_order_detail_shipping_number);
        recevierOne = (TextView)findViewById(R.id.mine_order_detail_recevier);
        recevierPhoneOne = (TextView)findViewById(R.id.order_recevier_phone_one);
        recevierAddressOne = (TextView)findViewById(R.id.order_recevier_address_one);
        orderSn = (TextView)findViewById(R.id.mine_order_detail_ordersn);
        orderTime = (TextView)findViewById(R.id.mine_order_detail_time);
        orderPay = (TextView)findViewById(R.id.mine_order_detail_pay);
        orderStatus = (TextView)findViewById(R.id.mine_order_detail_status);
        serviceCode = (TextView)findViewById(R.id.mine_order_detail_service_code);
        // The adapter is created here and attached to the list further down, so setOrderData can
        // always hand it the goods array.
        adapter = new MyAdpter();
        carName = (TextView)findViewById(R.id.mine_order_detail_car);
        goodsList = (NestListView)findViewById(R.id.mine_order_detail_goods_list);
        goodsList.setOnItemClickListener(this);
        goodsList.setAdapter(adapter);
        stationName = (TextView)findViewById(R.id.mine_order_detail_service_name);
        stationPhone = (TextView)findViewById(R.id.mine_order_detail_service_phone);
        stationAddress = (TextView)findViewById(R.id.mine_order_detail_stataion_address);
        stationItems = (TextView)findViewById(R.id.mine_order_detail_service_items);
        stationCost = (TextView)findViewById(R.id.mine_order_detail_service_costs);
        goodsAmount = (TextView)findViewById(R.id.mine_order_detail_goods_amount);
        shippingAmount = (TextView)findViewById(R.id.mine_order_detail_shipping_free);
        serviceCost = (TextView)findViewById(R.id.mine_order_detail_service_cost);
        discountAmount = (TextView)findViewById(R.id.mine_order_detail_discount);
        orderAmount = (TextView)findViewById(R.id.mine_order_detail_without_discount);
        invoiceView = findViewById(R.id.mine_order_detail_invoice_info);
        invoiceType = (TextView)findViewById(R.id.mine_order_detail_invoice_type);
        invoicePayee = (TextView)findViewById(R.id.mine_order_detail_invoice_payee);
        invoiceContent = (TextView)findViewById(R.id.mine_order_detail_invoice_content);
    }

    @Override
    public void onClick(final View view)
    {
        if (view == shippingView)
        {
            // The tracking screen opens only when all three shipping values saved by setOrderData
            // are non-blank; before any order is set they are null, so a tap does nothing.
            if (StringUtils.isNotBlank(shippingPY) && StringUtils.isNotBlank(invoiceNo) && StringUtils.isNotBlank(shippingname))
            {
                final JSONObject obj = new JSONObject();
                obj.put("SHIPPING_NAME", shippingname);
                obj.put("SHIPPING_PY", shippingPY);
                obj.put("INVOICE_NO", invoiceNo);
                final Bundle bundle = new Bundle();
                bundle.putString("data", obj.toJSONString());
                // The three values go over as one JSON string under the key "data"; the cast
                // requires this view's context to be an Activity.
                ActivityHelper.toAct((Activity)getContext(), MineOrderShippingAct.class, bundle);
            }
        }
        else if (view == stationView)
        {
            // Unlike the shipping tap there is no check here, so the station screen opens even
            // when orderId is still 0.
            final Bundle bundle = new Bundle();
            bundle.putInt("orderId", orderId);
            ActivityHelper.toAct((Activity)getContext(), StationOrderDetailAct.class, bundle);
        }
    }

    /**
     * A null order updates only the id and leaves every shown value and the saved shipping fields
     * from the previous order in place.
     */
    public void setData(final JSONObject order, final int orderId)
    {
        this.orderId = orderId;
        if (order != null)
            setOrderData(order);
    }

    /**
     * These three values are kept from the last order for onClick; SHIPPING_CODE is stored in
     * shippingPY.
     */
    private String shippingPY;

    private String shippingname;

    private String invoiceNo;

    private void setOrderData(final JSONObject order)
    {
        // A missing SERVICE_CODE object is replaced by an empty one, so the service code lookup
        // further down yields null instead of failing.
        JSONObject service = order.getJSONObject("SERVICE_CODE");
        if (service == null)
            service = new JSONObject();
        // fastjson's getIntValue returns 0 for a missing key, so an order without a status gets
        // the code-0 label; codes outside 0 to 7 leave the status text null.
        final int orderStatus = order.getIntValue("USER_ORDER_STATUS");
        final int serviceId = order.getIntValue("SERVICE_ID");
        String status = null;
        if (orderStatus == 0)
            status = "待付款";
        else if (orderStatus == 1)
            status = "待发货";
        else if (orderStatus == 2)
            status = "待收货";
        else if (orderStatus == 3)
            status = "完成";
        else if (orderStatus == 4)
            status = "申请退换货";
        else if (orderStatus == 5)
            status = "已取消";
        else if (orderStatus == 6)
            status = "待服务";
        else if (orderStatus == 7)
            status = "服务中";
        recevierOne.setText(order.getString("CONSIGNEE"));
        recevierPhoneOne.setText(order.getString("MOBILE"));
        recevierAddressOne.setText(order.getString("ADDRESS"));
        // The receiver section is shown here first; showMark and the gasstation branch run later
        // and may hide it again, so this order of steps matters.
        recevierOneView.setVisibility(VISIBLE);
        final JSONObject station = order.getJSONObject("STATION");
        if (station != null)
        {
            stationName.setText(station.getString("SERVICE_NAME"));
            stationPhone.setText(station.getString("SERVICE_PHONE"));
            stationAddress.setText(station.getString("SERVICE_ADDRESS"));
        }
        final JSONArray items = order.getJSONArray("SERVICE_LIST");
        // The count shown is the number of entries, e.g. three services show "3"; a missing list
        // leaves the text from the previous order.
        if (items != null)
            stationItems.setText(items.size() + "");
        stationCost.setText(order.getString("SERVICE_ITEM_COST"));
        this.orderStatus.setText(status);
        orderSn.setText(order.getString("ORDER_SN"));
        orderPay.setText(order.getString("PAY_NAME"));
        serviceCode.setText(service.getString("SERVICE_CODE"));
        // Amounts get a yuan sign and two decimals, e.g. 12.5 becomes "￥12.50" and 0 becomes
        // "￥0.00".
        final DecimalFormat df = new DecimalFormat("￥0.00");
        final long addTime = order.getLongValue("ADD_TIME");
        // ADD_TIME is multiplied by 1000 before formatting, e.g. 1500 becomes 1500000; a zero or
        // missing value leaves the old time text.
        if (addTime != 0)
            orderTime.setText(DateUtils.getDate(addTime * 1000));
        final float goodsAmount = order.getFloatValue("GOODS_AMOUNT");
        this.goodsAmount.setText(df.format(goodsAmount));//商品总额
        final float shippingAmount = order.getFloatValue("SHIPPING_FEE");
        this.shippingAmount.setText(df.format(shippingAmount));//运费
        final float serviceAmount = order.getFloatValue("SERVICE_ITEM_COST");
        serviceCost.setText(df.format(serviceAmount));//服务费
        final float bonus = order.getFloatValue("BONUS");
        String s = df.format(bonus);
        // Only a positive bonus gets a leading minus, e.g. 5 shows as "-￥5.00", while 0 stays
        // "￥0.00".
        if (bonus > 0)
        {
            s = "-" + s;
        }
        discountAmount.setText(s);
        final float orderAmount = order.getFloatValue("ORDER_AMOUNT");
        final float moneyPaid = order.getFloatValue("MONEY_PAID");
        // The shown total adds ORDER_AMOUNT and MONEY_PAID, e.g. 30 and 20 give "￥50.00".
        this.orderAmount.setText(df.format(orderAmount + moneyPaid));
        final String carname = order.getString("CAR_NAME");
        // A blank or missing car name hides the car line instead of showing empty text.
        if (StringUtils.isBlank(carname))
            carName.setVisibility(GONE);
        else
        {
            carName.setVisibility(VISIBLE);
            carName.setText(carname);
        }
        final JSONArray goodArray = order.getJSONArray("GOODSLIST");
        // A missing GOODSLIST passes null, which the adapter treats as zero rows.
        adapter.setData(goodArray);
        invoiceType.setText(order.getString("INV_TYPE"));
        invoicePayee.setText(order.getString("INV_PAYEE"));
        invoiceContent.setText(order.getString("INV_CONTENT"));
        invoiceNo = order.getString("INVOICE_NO");
        // invoiceNo is replaced on every call, but the text changes only when it is non-null, so
        // an old tracking number can stay on screen while the field is null.
        if (invoiceNo != null)
        {
            shippingNum.setText(invoiceNo);
        }
        shippingname = order.getString("SHIPPING_NAME");
        if (shippingname != null)
        {
            shippingName.setText(shippingname);
        }
        shippingPY = order.getString("SHIPPING_CODE");
        
        // A zero or missing ORDER_SHOW_TYPE skips showMark, leaving section visibility as the
        // layout or an earlier call left it.
        final int orderShowType = order.getIntValue("ORDER_SHOW_TYPE");
        if(orderShowType != 0)
        {
            showMark(orderShowType);
        }
        
        String bussType =  order.getString("BUSS_TYPE");
        // This branch runs after showMark, so for gas station orders it overrides the bitmask for
        // the five sections it hides; the order info and amount sections keep what showMark set.
        if(TextUtils.equals(bussType, "gasstation")){
            shippingView.setVisibility(View.GONE);
            goodsView.setVisibility(View.GONE);
            recevierOneView.setVisibility(View.GONE);
            invoiceView.setVisibility(View.GONE);
            stationView.setVisibility(View.GONE);
            torefuelInfoView.setVisibility(View.VISIBLE);
            // RISE defaults to 0 when the key is absent and is shown as a double with the litre
            // unit, e.g. 20 becomes "20.0升".
            double RISE = 0;
            if(order.containsKey("RISE")){
                RISE = order.getDouble("RISE");
            }
            String GAS_TYPE = order.getString("GAS_TYPE");
            String REMARK = order.getString("REMARK");//优惠信息
            ((TextView)findViewById(R.id.torefuel_type_mode_val)).setText(GAS_TYPE+"");
            ((TextView)findViewById(R.id.torefuel_rise_number_val)).setText(""+RISE+"升");
            // The gas station fields are filled only when a STATION object came with the order.
            if(station != null){
                ((TextView)findViewById(R.id.torefuel_type_station_val)).setText(station.getString("SERVICE_NAME"));
                ((TextView)findViewById(R.id.torefuel_type_address_val)).setText(station.getString("SERVICE_ADDRESS"));
                ((TextView)findViewById(R.id.torefuel_type_phone_val)).setText(station.getString("SERVICE_PHONE")+"");
            }
            // The remark replaces the formatted bonus set above in the discount line.
            if(REMARK != null){
                discountAmount.setText(REMARK);
            }
        }else{
            // Every other business type, including a missing BUSS_TYPE, hides the refuelling
            // section.
            torefuelInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * Each bit controls one section: 1 order info, 2 shipping, 4 goods, 8 station, 16 receiver, 32
     * invoice, 64 amounts. For example, 5 (1 plus 4) shows order info and goods and hides the
     * other five; higher bits are ignored.
     */
    private void showMark(int orderShowType)
    {
        if((orderShowType & 1) > 0)
        {
            orderInfoView.setVisibility(VISIBLE);
        }
        else
        {
            orderInfoView.setVisibility(GONE);
        }
        
        if((orderShowType & 2) > 0)
        {
            shippingView.setVisibility(VISIBLE);
        }
        else
        {
            shippingView.setVisibility(GONE);
        }
        
        if((orderShowType & 4) > 0)
        {
            goodsView.setVisibility(VISIBLE);
        }
        else
        {
            goodsView.setVisibility(GONE);
        }
        
        if((orderShowType & 8) > 0)
        {
            stationView.setVisibility(VISIBLE);
        }
        else
        {
            stationView.setVisibility(GONE);
        }
        
        if((orderShowType & 16) > 0)
        {
            recevierOneView.setVisibility(VISIBLE);
        }
        else
        {
            recevierOneView.setVisibility(GONE);
        }
        
        if((orderShowType & 32) > 0)
        {
            invoiceView.setVisibility(VISIBLE);
        }
        else
        {
            invoiceView.setVisibility(GONE);
        }
        
        if((orderShowType & 64) > 0)
        {
            amnoutView.setVisibility(VISIBLE);
        }
        else
        {
            amnoutView.setVisibility(GONE);
        }
    }

    /**
     * Keeps a reference to the array given to setData and builds one row per entry.
     */
    private class MyAdpter extends BaseAdapter
    {
        private JSONArray datas;

        @Override
        public int getCount()
        {
            // A null array counts as zero rows, so the list stays empty until goods arrive.
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(final int position)
        {
            // There is no bounds or null check, so callers must pass a position below getCount.
            return datas.get(position);
        }

        @Override
        public long getItemId(final int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent)
        {
            Holder holder = null;
            // Rows are recycled: a new row is inflated and its views cached in a Holder tag only
            // when no convertView is offered.
            if (convertView == null)
            {
                holder = new Holder();
                // Inflated without a parent, so the row is not attached here; the list adds it
                // itself.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.mine_order_detail_goods_item, null);
                holder.goodsImg = (ImageView)convertView.findViewById(R.id.mine_order_detail_goods_item_img);
                holder.goodsName = (TextView)convertView.findViewById(R.id.mine_order_detail_goods_item_name);
                holder.goodsNumber = (TextView)convertView.findViewById(R.id.mine_order_detail_goods_item_count);
                holder.goodsPrice = (TextView)convertView.findViewById(R.id.mine_order_detail_goods_item_price);
                convertView.setTag(holder);
            }
            else
            {
                holder = (Holder)convertView.getTag();
            }
            final JSONObject obj = (JSONObject)getItem(position);
            String imgSrc = obj.getString("IMG");
            // A non-blank path not starting with "http" gets the image server prefix, e.g.
            // "/a.jpg" becomes that prefix followed by "/a.jpg"; blank paths are passed on
            // unchanged.
            if (StringUtils.isNotBlank(imgSrc))
            {
                if (!imgSrc.startsWith("http"))
                    imgSrc = EnvMgr.getImageServerCtx() + imgSrc;
            }
            final ImageReq req = new ImageReq(holder.goodsImg, imgSrc);
            // A placeholder drawable is set to show when the image cannot be loaded.
            req.setFailedBitmap(R.drawable.ico_err_picture);
            ImageUtils.get(getContext(), req);
            holder.goodsName.setText(obj.getString("GOODS_NAME"));
            holder.goodsNumber.setText("数量：" + obj.getString("GOODS_NUMBER"));
            final DecimalFormat df = new DecimalFormat("￥0.00");
            holder.goodsPrice.setText(df.format(obj.getFloatValue("GOODS_PRICE")));
            return convertView;
        }

        /**
         * Replacing the array and calling notifyDataSetChanged makes the list rebuild its rows
         * from the new data.
         */
        public void setData(final JSONArray data)
        {
            datas = data;
            notifyDataSetChanged();
        }
    }

    private class Holder
    {
        ImageView goodsImg;

        TextView goodsName;

        TextView goodsNumber;

        TextView goodsPrice;
    }
}
