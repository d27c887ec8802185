/*
 * An expandable list of insurance goods that stays expanded, where tapping a child toggles it in
 * the adapter's checked-item list. If that child has a values array, the tap also opens a dialog
 * for choosing an insured amount. setDatas loads the groups into InsGoodsAdapter and expands every
 * group, and group clicks are consumed so a tap never collapses one. The adapter's callback, given
 * a view and a record, shows the record's goodsRemark in a dialog anchored to that view. A chosen
 * amount is written into the child record under item_price and shown in the row's price text, so
 * getSelectedDatas returns records that carry the selection.
 */
package com.telbelio.app.module.insurance.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.request.DialogReq;
import com.telbelio.android.common.utils.DialogUtils;
import com.telbelio.android.common.widget.list.NestExpandListView;
import com.telbelio.app.R;
import com.telbelio.app.module.insurance.adapter.InsGoodsAdapter;
import com.telbelio.app.module.shop.view.ShopFilterBrandView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品展示以及选择控件
 * 
 * 
 */
public class InsGoodsList extends NestExpandListView {

    /**
     * Holds whatever list getCheckItemsData last returned. Child clicks add records to it and
     * remove records from it.
     */
    private List<JSONObject> checkData;

    private InsGoodsAdapter myAdapter;

    private Context context;
    
    private DialogReq dlgReq = null;
    
    private DialogReq dialogReq;
    
    /**
     * Created once and reused for every amount dialog. Each showFilterWin call replaces its data
     * and its item listener.
     */
    private ShopFilterBrandView contentView = null;

    public InsGoodsList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public InsGoodsList(Context context) {
        this(context, null);
        this.context = context;
        init();
    }

    private void init() {
        setDivider(null);
        setGroupIndicator(null);
        setVerticalScrollBarEnabled(false);
        myAdapter = new InsGoodsAdapter(context);
        setAdapter(myAdapter);
        myAdapter.setCallback(new ICallback() {

            @Override
            public void onCallback(Object... objs) {
                // Expects the anchor view at index 0 and the record at index 1. Any failed cast or
                // lookup is caught and only printed.
                if (objs != null && objs.length > 1) {
                    try {
                        View v = (View) objs[0];
                        JSONObject jo = (JSONObject) objs[1];
                        View view = LayoutInflater.from(context).inflate(R.layout.selfhelp_item_explain,
                                null);
                        TextView t = (TextView) view.findViewById(R.id.selfhelp_item_explain_text);
                        t.setText(jo.getString("goodsRemark"));
                        dialogReq = new DialogReq(view, v);
                        dialogReq.setClickBackgroundClose(true);
                        DialogUtils.showDialog(context, dialogReq);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        setOnChildClickListener(new OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition,
                    long id) {
                // The child record is looked up in the adapter's array of child arrays, first by
                // group position, then by child position.
                JSONObject jo = myAdapter.getChild().getJSONArray(groupPosition).getJSONObject(childPosition);
                checkData = myAdapter.getCheckItemsData();
                // Toggle: a record not yet in the list is added, and one already present is
                // removed. Matching uses the records' equals.
                if (!checkData.contains(jo)) {
                    checkData.add(jo);
                } else if (checkData.contains(jo)) {
                    checkData.remove(jo);
                }
                // The amount dialog opens on every child click, including the click that unchecks
                // the record.
                showFilterWin(view, jo);
                myAdapter.notifyDataSetChanged();
                // Returning false leaves the click unconsumed.
                return false;
            }
        });

        setOnGroupClickListener(new OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming the click stops a tap from collapsing or expanding the group.
                return true;
            }
        });

    }

    /**
     * Falls back to the adapter's list when no child click has filled checkData yet, or when it
     * has been emptied.
     */
    public List<JSONObject> getSelectedDatas() {
        if (checkData == null || checkData.isEmpty()) {
            checkData = myAdapter.getCheckItemsData();
        }
        return checkData;
    }

    /**
     * Groups are expanded after the data is set, because the group count comes from the new data.
     */
    public void setDatas(JSONArray json) {
        myAdapter.setDatas(json);
        for (int i = 0; i < myAdapter.getGroupCount(); i++) {
            expandGroup(i);
        }
    }

    /**
     * 显示保险金额选择对话框
     * 
     * @param view
     * @param orgJobj
     */
    private void showFilterWin(final View view, final JSONObject orgJobj) {
        
        List<JSONObject> jsonList = new ArrayList<JSONObject>();
        
        // A record with no values array, or an empty one, opens no dialog.
        JSONArray valueJA = orgJobj.getJSONArray("values");
        
        if(valueJA == null || valueJA.size() == 0){
            return ;
        }else{
            for (int i = 0; i < valueJA.size(); i++) {
                JSONObject insJsonObj = (JSONObject) valueJA.get(i);
                String insuranceValue = insJsonObj.getString("insuranceValue");
                String units = insJsonObj.getString("units");
                // The display label is stored on the value record itself. For example,
                // insuranceValue "50" and units "k" give "50 k". The selection listener later
                // reads the label back from the chosen item.
                insJsonObj.put("BRAND_NAME", insuranceValue + " " + units);
                jsonList.add(insJsonObj);
            }

            if (contentView == null) {
                contentView = new ShopFilterBrandView(context);
            }
            contentView.setTitle("        请选择保险金额!");
            contentView.setDatasByData(jsonList);
            contentView.setOnItemListener(new ShopFilterBrandView.OnItemListener() {
                @Override
                public void onItem(Object... obj) {
                    JSONObject insItemObj = (JSONObject) obj[0];
                    boolean isChecked = (Boolean) obj[1];
                    if (null != insItemObj) {
                        String value = insItemObj.getString("BRAND_NAME");
                        // The label goes into the price text of the child row that was clicked.
                        // The view is captured from that click.
                        TextView textView = (TextView) view.findViewById(R.id.ins_inquire_insitems_price);
                        textView.setText(value);

                        // The label and the isChecked key are removed before the record is stored,
                        // so item_price carries neither display key.
                        insItemObj.remove("BRAND_NAME");
                        insItemObj.remove("isChecked");
                        orgJobj.put("item_price", insItemObj);

                    }
                    // dlgReq holds the dialog created below in the latest call, so picking an item
                    // closes the dialog currently shown.
                    if (dlgReq != null)
                        dlgReq.dismiss();
                }
            });
            // The dialog is created after the listener is set. It is assigned to the field that
            // the listener dismisses.
            dlgReq = new DialogReq(contentView);
            
            
            DialogUtils.showDialog(context, dlgReq);
        }

        
    }
}
