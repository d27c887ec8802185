/*
 * Slide-in panel for choosing invoice details on an order form: who the invoice is made out to,
 * its type and its content. Saved payee titles come from SpUtils under SHARESTORE_INVOICE, or from
 * two built-in rows when nothing usable is stored. The host fills the type and content lists
 * through setDatas. The add button opens InvoicePayeeSelectView, whose result fills the add panel;
 * save appends that title to the stored list and returns to the selection panel. getInvoiceInfo
 * reads the current selections into a JSON object, and showView and closeView animate the panel
 * while reporting its visibility through mainCallback.
 */
package com.telbelio.app.module.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.request.DialogReq;
import com.telbelio.android.common.utils.DialogUtils;
import com.telbelio.android.common.utils.SpUtils;
import com.telbelio.app.R;
import com.telbelio.app.common.MainApp;

import java.util.HashSet;
import java.util.Set;

public class InvoiceView extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String SHARESTORE_INVOICE = "sharestore_invoice";

    /**
     * adapter lists payee titles with checkboxes, while cAdapter lists content options with the
     * checkboxes hidden; both keep at most one selected row.
     */
    private MyAdapter adapter;
    private ListView invoiceList;
    private TextView saveBtn;
    private TextView addBtn;
    private View addView;
    private EditText edit;
    private View button;
    private TextView invoiceHint;

    private LayoutInflater mInflater;
    private ListView contentList;
    private MyAdapter cAdapter;
    private Context context;
    private View selectView;
    JSONArray invoiceTypeList;
    JSONObject invoice;
    JSONArray invoiceContentList;
    private String invoiceType;
    private TextView typeView;
    /**
     * Only the most recent dialog is held here; each showDialog replaces it, and every confirm and
     * cancel callback dismisses whichever one is current.
     */
    private DialogReq dialogReq;

    private ICallback mainCallback;

    public InvoiceView(Context context) {
        this(context, null);
    }

    public InvoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        init();
    }

    private void init() {

        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.invoice_view, this);

        selectView = findViewById(R.id.invoice_view);
        invoiceHint = (TextView) findViewById(R.id.invoice_hint);
        invoiceList = (ListView) findViewById(R.id.invoice_info_list);
        contentList = (ListView) findViewById(R.id.invoice_content_list);
        addBtn = (TextView) findViewById(R.id.invoice_add);
        addView = findViewById(R.id.invoice_save_view);
        saveBtn = (TextView) findViewById(R.id.invoice_save);
        edit = (EditText) findViewById(R.id.invoice_save_view_edit);
        button = findViewById(R.id.invoice_save_btn);
        button.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        typeView = (TextView) findViewById(R.id.invoice_type);
        typeView.setOnClickListener(this);

        String hint = MainApp.getStringMgr().get("InvoiceView_hint", "温馨提示：发票的开票金额不包括礼物卡、优惠券和积分支付部分");
        invoiceHint.setText(hint);

        adapter = new MyAdapter();
        // Payee rows are loaded at construction, so the first stored or default row starts
        // selected before the host calls anything.
        adapter.setDatas(getDatas());
        invoiceList.setAdapter(adapter);
        invoiceList.setOnItemClickListener(this);

        cAdapter = new MyAdapter();
        // Content rows still track a selection, but no checkbox is drawn for them.
        cAdapter.isSelect = false;
        contentList.setAdapter(cAdapter);
        contentList.setOnItemClickListener(cItemClickListener);

        // Being clickable keeps touches on the panel from reaching views underneath it.
        this.setClickable(true);

    }

    /**
     * Builds the invoice fields from the current selections. For example, with the default data
     * and the first row selected, INV_PAYEE is 不开发票 and needInvoice comes from that row. With no
     * payee row selected, the un-invoice string and false are used, and a missing content
     * selection falls back to the default content string.
     */
    public JSONObject getInvoiceInfo() {
        JSONObject invoice = new JSONObject();
        if (!adapter.select.isEmpty()) {
            JSONObject obj = adapter.select.iterator().next();
            invoice.put("INV_PAYEE", obj.getString("title"));
            invoice.put("needInvoice", obj.getString("needInvoice"));
        } else {
            invoice.put("INV_PAYEE", getResources().getString(R.string.shop_order_form_un_invoice));
            invoice.put("needInvoice", false);

        }
        if (!cAdapter.select.isEmpty()) {
            invoice.put("INV_CONTENT", cAdapter.select.iterator().next().getString("title"));
        } else {
            invoice.put("INV_CONTENT", getResources().getString(R.string.shop_order_form_invoice_content_default));
        }
        // The type picked with InvoiceTypeSelectView; setDatas starts it at the first type.
        invoice.put("INV_TYPE", invoiceType);
        return invoice;
    }

    /**
     * Selecting a content row clears the previous one, so at most one content option is ever
     * selected; notifyDataSetChanged redraws the rows.
     */
    AdapterView.OnItemClickListener cItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            JSONObject jo = cAdapter.getDatas(position);
            cAdapter.select.clear();
            cAdapter.select.add(jo);
            cAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onClick(View v) {
        if (v == addBtn) {
            // 个人/公司 picked in InvoicePayeeSelectView fills the title field of the add panel.
            InvoicePayeeSelectView payeeView = new InvoicePayeeSelectView(context);
            payeeView.setOnConfirmListener(new ICallback() {
                @Override
                public void onCallback(Object... objects) {
                    dialogReq.dismiss();
                    edit.setText((String) objects[0]);
                    selectView.setVisibility(GONE);
                    addView.setVisibility(VISIBLE);
                }
            });
            payeeView.setOnCancelListener(dismissCallback);
            showDialog(payeeView);
        } else if (v == typeView) {
            InvoiceTypeSelectView typeSelectView = new InvoiceTypeSelectView(context);
            // The current type is passed as the default so the dialog opens with it checked.
            typeSelectView.setDatas(invoiceTypeList, invoiceType);
            typeSelectView.setOnConfirmListener(new ICallback() {
                @Override
                public void onCallback(Object... objects) {
                    dialogReq.dismiss();
                    // Appending an empty string turns the CharSequence from InvoiceTypeSelectView
                    // into a String.
                    invoiceType = objects[0] + "";
                    typeView.setText(invoiceType);
                }
            });
            typeSelectView.setOnCancelListener(dismissCallback);
            showDialog(typeSelectView);
        } else if (v == saveBtn) {
            save();

        } else if (v == button) {
            closeView();
        }
    }

    /**
     * A title that is empty after trimming only shows a toast. Otherwise the title is appended
     * with needInvoice true to a freshly loaded list, written back as JSON, and reloaded into the
     * adapter. Because of that reload, the selection moves back to the first row rather than to
     * the new one.
     */
    private void save() {
        String iText = edit.getText().toString().trim();
        if (!iText.isEmpty()) {
            JSONArray ja = getDatas();
            JSONObject jo = new JSONObject();
            jo.put("title", iText);
            jo.put("needInvoice", true);
            ja.add(jo);
            SpUtils.putString(context, SHARESTORE_INVOICE, ja.toJSONString());
            adapter.setDatas(ja);
            selectView.setVisibility(VISIBLE);
            addView.setVisibility(GONE);

        } else {
            Toast.makeText(getContext(), "发票抬头不能为空！", Toast.LENGTH_SHORT).show();
        }
    }

    private ICallback dismissCallback = new ICallback() {
        @Override
        public void onCallback(Object... objects) {
            dialogReq.dismiss();
        }
    };

    /**
     * The new DialogReq is stored before showing so that the callbacks above can dismiss it.
     */
    private void showDialog(View view) {
        dialogReq = new DialogReq(view);
        DialogUtils.showDialog(context, dialogReq);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONObject jo = adapter.getDatas(position);
        adapter.select.clear();
        adapter.select.add(jo);
        adapter.notifyDataSetChanged();
    }

    /**
     * The panel is reset to the selection view before it slides in, so an add panel left open
     * earlier is not shown again.
     */
    public void showView() {
        if (mainCallback != null) {
            mainCallback.onCallback(1, true);
        }
        selectView.setVisibility(VISIBLE);
        addView.setVisibility(GONE);
        Animation anima = AnimationUtils.loadAnimation(getContext(), R.anim.activity_in);
        setVisibility(VISIBLE);
        this.startAnimation(anima);
    }

    /**
     * The view goes GONE only in onAnimationEnd, so the slide-out animation stays visible while it
     * runs.
     */
    public void closeView() {
        if (mainCallback != null) {
            mainCallback.onCallback(1, false);
        }
        Animation anima = AnimationUtils.loadAnimation(getContext(), R.anim.activity_out);
        this.startAnimation(anima);
        anima.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                InvoiceView.this.setVisibility(GONE);
            }
        });

    }

    /**
     * Shared adapter for both lists: each row is a JSONObject with a title, and select holds the
     * chosen rows for the checkboxes and getInvoiceInfo.
     */
    class MyAdapter extends BaseAdapter {
        JSONArray datas = new JSONArray();
        private Set<JSONObject> select = new HashSet<JSONObject>();
        public boolean isSelect = true;

        public MyAdapter() {
        }

        /**
         * Replacing the rows always resets the selection to the first row, or to none when the
         * array is null or empty.
         */
        public void setDatas(JSONArray datas) {
            select.clear();
            this.datas = datas;
            if (datas != null && datas.size() > 0) {
                select.add(datas.getJSONObject(0));
            }
        }

        public JSONObject getDatas(int position) {
            return datas.getJSONObject(position);
        }

        @Override
        public int getCount() {
            return datas != null ? datas.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return datas != null ? datas.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.invoice_list_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.invoice_list_item_title);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.invoice_list_item_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            JSONObject jo = datas.getJSONObject(position);
            holder.title.setText(jo.getString("title"));
            // The checkbox state comes from select on every bind, so recycled rows never keep a
            // stale check.
            holder.checkBox.setChecked(select.contains(jo));
            if (isSelect) {
                holder.checkBox.setVisibility(VISIBLE);
            } else {
                holder.checkBox.setVisibility(GONE);
            }
            return convertView;
        }

        class ViewHolder {
            CheckBox checkBox;
            TextView title;
        }

    }

    /**
     * A missing or empty invoiceTypeList becomes a single default-type entry. The current type is
     * kept only if the new list still contains it. For example, a current type A with a new list
     * [B, C] becomes B.
     */
    public void setDatas(JSONObject result) {
        invoiceTypeList = result.getJSONArray("invoiceTypeList");
        if (invoiceTypeList == null || invoiceTypeList.isEmpty()) {
            invoiceTypeList = new JSONArray();
            invoiceTypeList.add(getResources().getString(R.string.shop_order_form_invoice_type_default));
        }
        if (invoiceType == null || !invoiceTypeList.contains(invoiceType)) {
            invoiceType = invoiceTypeList.getString(0);
        }
        typeView.setText(invoiceType);
        // A missing or empty content list likewise becomes one default-content entry, so the
        // content list always has a row to select.
        invoiceContentList = result.getJSONArray("invoiceContentList");
        if (invoiceContentList == null || invoiceContentList.isEmpty()) {
            invoiceContentList = new JSONArray();
            invoiceContentList.add(getResources().getString(R.string.shop_order_form_invoice_content_default));
        }

        setContentDatas(invoiceContentList);

    }

    /**
     * Plain strings are wrapped as {title: s} rows so that the shared adapter can show them, and
     * the first one becomes selected.
     */
    private void setContentDatas(JSONArray icl) {
        JSONArray datas = new JSONArray();
        for (int i = 0; i < icl.size(); i++) {
            String s = icl.getString(i);
            JSONObject jo = new JSONObject();
            jo.put("title", s);
            datas.add(jo);
        }
        cAdapter.setDatas(datas);
    }

    // ************************************Data********************
    private JSONArray defaultData() {
        JSONArray datas = new JSONArray();
        String[] ts = new String[]{"不开发票", "个人"};
        for (int i = 0; i < ts.length; i++) {
            JSONObject jo = new JSONObject();
            jo.put("title", ts[i]);
            if (i == 0) {
                jo.put("needInvoice", false);
            } else {
                jo.put("needInvoice", true);
            }
            datas.add(jo);
        }
        return datas;
    }

    /**
     * A null, empty or unparseable stored string falls back to the built-in two rows, and that
     * fallback is not written back to storage.
     */
    private JSONArray getDatas() {
        JSONArray ja = new JSONArray();
        String jaSt = SpUtils.getString(context, SHARESTORE_INVOICE);
        if (jaSt == null || jaSt.isEmpty()) {
            ja = defaultData();
        } else {
            try {
                ja = JSONArray.parseArray(jaSt);
            } catch (Exception e) {
                ja = defaultData();
            }
        }
        return ja;
    }

    public void setMainCallback(ICallback mainCallback) {
        this.mainCallback = mainCallback;
    }

}
