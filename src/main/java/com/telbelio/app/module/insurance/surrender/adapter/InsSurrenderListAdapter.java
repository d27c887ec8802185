/*
 * Shows a list of JSON records as rows with owner name, phone, car number and total price, and
 * opens InsSurrenderReqAct for a tapped row. setData stores the list, passes it to any registered
 * callback, then redraws. getView reuses row views through a holder kept in the default tag, and
 * it stores each row's orderId under a separate keyed tag. One shared click listener reads that
 * tag back and puts the id into the Bundle. The context has to be an Activity, because the
 * listener casts it to one before navigating.
 */
package com.telbelio.app.module.insurance.surrender.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.app.R;
import com.telbelio.app.activity.ActivityHelper;
import com.telbelio.app.module.insurance.surrender.InsSurrenderReqAct;

import java.util.ArrayList;
import java.util.List;

public class InsSurrenderListAdapter extends BaseAdapter {
    /**
     * The list is stored by reference as passed to setData. getCount and getItem read this field
     * directly, so setData needs to run before the adapter is attached to a list.
     */
    private List<JSONObject> datas;
    private Context context;
    private ICallback callback;

    public InsSurrenderListAdapter(Context context) {
        this.context = context;
    }

    /**
     * The callback gets the same list instance before notifyDataSetChanged, so it sees the new
     * rows before they are redrawn.
     */
    public void setData(List<JSONObject> datas) {
        this.datas = datas;
        if(callback != null) {
            callback.onCallback(this.datas);
        }
        this.notifyDataSetChanged();
    }

    /**
     * When no list was set, this creates an empty one and keeps it. Callers can then add to the
     * returned list, and it becomes the adapter's data.
     */
    public List<JSONObject> getDatas() {
        if(datas == null) {
            datas = new ArrayList<>();
        }
        return datas;
    }

    public void setICallback(ICallback callback) {
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int pos) {
        return datas.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0. Rows are told apart by position and by the orderId tag set in
        // getView.
        return 0;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup groupView) {
        ChildHolder holder;
        // Only a fresh view inflates the layout and looks up its children. A recycled view gets
        // its holder back from the default tag.
        if (view == null) {
            holder = new ChildHolder();
            view = LayoutInflater.from(context).inflate(R.layout.ins_surrender_list_child_item, null);
            holder.userName = (TextView) view.findViewById(R.id.ins_surrender_list_item_ownerName);
            holder.ownerTel = (TextView) view.findViewById(R.id.ins_surrender_list_item_ownerTel);
            holder.can_no = (TextView) view.findViewById(R.id.ins_surrender_list_item_carNo);
            holder.price = (TextView) view.findViewById(R.id.ins_surrender_list_item_price);
            holder.divider = view.findViewById(R.id.order_divider);
            view.setTag(holder);
        } else {
            holder = (ChildHolder) view.getTag();
        }

        // This is one shared listener for all rows, so the row-specific data has to come from the
        // orderId tag written below.
        view.setOnClickListener(toSurrenderClick);

        JSONObject objJson = datas.get(pos);
        holder.userName.setText(objJson.getString("carOwner"));
        holder.ownerTel.setText(objJson.getString("expressTel"));
        holder.can_no.setText(objJson.getString("carNo"));
        holder.price.setText(objJson.getString("priceTotal"));
        String orderId = objJson.getString("orderId");
        // The id is stored under a resource-id key so it does not replace the holder in the
        // default tag. When a view is recycled, this overwrites the tag with the current row's id.
        view.setTag(R.string.ins_surrender_list_orderid, orderId);
        return view;
    }

    private View.OnClickListener toSurrenderClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String orderId = (String)view.getTag(R.string.ins_surrender_list_orderid);

            // A row whose record has a null or empty orderId does nothing when tapped.
            if(!TextUtils.isEmpty(orderId)) {
                Bundle bundle = new Bundle();
                bundle.putString("orderId", orderId);
                ActivityHelper.toAct((Activity) (context), InsSurrenderReqAct.class, bundle);
            }
        }
    };

    /**
     * Caches a row's child views so findViewById runs only once for each inflated row.
     */
    class ChildHolder {
        TextView userName;
        TextView ownerTel;
        TextView can_no;
        TextView price;
        ImageView image;
        TextView orderId;

        View divider;
    }
}
