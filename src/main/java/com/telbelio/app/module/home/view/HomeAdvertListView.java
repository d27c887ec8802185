/*
 * Vertical list built by hand from a JSON array of advert items rather than through an adapter.
 * setDatas removes every child and adds one full-width row per element: ITEMTYPE 1 becomes a
 * single card with image, title, content and coloured tags, ITEMTYPE 2 a left and right pair, and
 * any other type an empty View. Images load through ImageUtils, and taps pass the item's PATH and
 * JSON to JSMgr.
 */
package com.telbelio.app.module.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.android.common.http.ImageReq;
import com.telbelio.android.common.utils.ImageUtils;
import com.telbelio.app.R;
import com.telbelio.app.manager.EnvMgr;
import com.telbelio.app.manager.JSMgr;
import com.telbelio.app.util.TagUtils;
import com.telbelio.app.util.UrlUtils;

public class HomeAdvertListView extends LinearLayout {
    private JSONArray datas;
    private LayoutInflater mInflater;
    private Context context;
    private JSMgr jsMgr;

    public HomeAdvertListView(Context context) {
        this(context, null);
    }

    public HomeAdvertListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        jsMgr = new JSMgr(getContext());
        mInflater = LayoutInflater.from(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Walks from getChildCount() down to 0; the first index is one past the end, where getChildAt
     * returns null and is skipped. With three children, i runs 3 (skipped), 2, 1, 0, removing from
     * the end so lower indexes stay valid.
     */
    private void removeView() {
        for (int i = this.getChildCount(); i >= 0; i--) {
            View v = getChildAt(i);
            if (v != null) {
                this.removeViewAt(i);
            }
        }
    }

    /**
     * Keeps the array for getView, which reads it by index; a null array just leaves the list
     * empty.
     */
    public void setDatas(JSONArray datas) {
        this.datas = datas;
        this.removeView();
        if (datas != null) {
            for (int i = 0; i < datas.size(); i++) {
                View v = getView(i);
                if (v != null) {
                    LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    addView(v, ps);
                }
            }
        }
    }

    /**
     * Needs datas set and position in range. ITEMTYPE is read with getIntValue, so a missing type
     * counts as 0 and gets the empty placeholder.
     */
    public View getView(int position) {
        View res = null;
        final JSONObject obj = datas.getJSONObject(position);
        if (obj.getIntValue("ITEMTYPE") == 1) {
            res = getOneView(obj);
        } else if (obj.getIntValue("ITEMTYPE") == 2) {
            res = getTwoView(obj);
        }
        if (res == null) {
            res = new View(getContext());
        }
        return res;
    }

    /**
     * 类型为1，图片单项
     * 
     * @param obj
     */
    private View getOneView(final JSONObject obj) {
        // Holders are built per call and dropped; they only group the looked-up views while the
        // row is filled.
        ViewHolderoOne holder = new ViewHolderoOne();
        View convertView = mInflater.inflate(R.layout.home_advertlist_item_one, null);
        holder.one_img = (ImageView) convertView.findViewById(R.id.home_adver_one_img);
        holder.one_title = (TextView) convertView.findViewById(R.id.home_adver_one_title);
        holder.one_content = (TextView) convertView.findViewById(R.id.home_adver_one_content);
        holder.tags = (LinearLayout) convertView.findViewById(R.id.home_tag_layout);
        holder.one_title.setText(obj.getString("TITLE"));
        holder.one_content.setText(obj.getString("CONTENT"));
        // The image URL is the image server base plus IMG_URL joined directly, unlike type 2 rows,
        // which go through UrlUtils.getImgUrl.
        String url = EnvMgr.getImageServerCtx() + obj.getString("IMG_URL");
        ImageReq req = new ImageReq(holder.one_img, url);
        ImageUtils.get(context, req);
        JSONArray ja = obj.getJSONArray("TAG");
        // Each TAG entry adds one inflated chip whose TEXT is shown and whose COLOR picks a
        // background through TagUtils; no TAG array means no chips.
        if (ja != null) {
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                String text = jo.getString("TEXT");
                String color = jo.getString("COLOR");
                View v = mInflater.inflate(R.layout.home_advert_list_tag, null);
                TextView t = (TextView) v.findViewById(R.id.home_advert_list_tag);
                t.setText(text);
                t.setBackgroundResource(TagUtils.getTagBackground(color));
                holder.tags.addView(v);
            }
        }
        final String path = obj.getString("PATH");
        // The whole card is the click target; path and obj are final so the listener can capture
        // them.
        convertView.setClickable(true);
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                jsMgr.toAct(path, obj);
            }
        });
        return convertView;
    }

    /**
     * 类型为2,图片并列
     * 
     * @param obj
     */
    private View getTwoView(final JSONObject obj) {
        ViewHolderTwo holder = new ViewHolderTwo();
        View convertView = mInflater.inflate(R.layout.home_advertlist_item_two, null);
        holder.two_img_l = (ImageView) convertView.findViewById(R.id.home_adver_two_l_img);
        holder.two_img_r = (ImageView) convertView.findViewById(R.id.home_adver_two_r_img);
        holder.two_title_l = (TextView) convertView.findViewById(R.id.home_adver_two_l_title);
        holder.two_title_r = (TextView) convertView.findViewById(R.id.home_adver_two_r_title);
        holder.two_content_l = (TextView) convertView.findViewById(R.id.home_adver_two_l_content);
        holder.two_content_r = (TextView) convertView.findViewById(R.id.home_adver_two_r_content);
        holder.two_view_l = convertView.findViewById(R.id.home_adver_two_l);
        holder.two_view_r = convertView.findViewById(R.id.home_adver_two_r);
        // Each half is filled only when its L or R object exists; a missing half keeps the
        // layout's default content and gets no listener. Halves use EXPLAIN, not CONTENT, for
        // their second line.
        final JSONObject LJson = obj.getJSONObject("L");
        if (LJson != null) {
            holder.two_title_l.setText(LJson.getString("TITLE"));
            holder.two_content_l.setText(LJson.getString("EXPLAIN"));
            String Limg = LJson.getString("IMG_URL");
            Limg = UrlUtils.getImgUrl(Limg);
            ImageReq reqL = new ImageReq(holder.two_img_l, Limg);
            ImageUtils.get(context, reqL);
            // Only the half's own view is made clickable, and it passes the half's JSON, not the
            // whole item, to JSMgr.
            final String pathL = LJson.getString("PATH");
            holder.two_view_l.setClickable(true);
            holder.two_view_l.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    jsMgr.toAct(pathL, LJson);
                }
            });
        }
        final JSONObject RJson = obj.getJSONObject("R");
        if (RJson != null) {
            holder.two_title_r.setText(RJson.getString("TITLE"));
            holder.two_content_r.setText(RJson.getString("EXPLAIN"));
            String Rimg = RJson.getString("IMG_URL");
            Rimg = UrlUtils.getImgUrl(Rimg);
            ImageReq reqR = new ImageReq(holder.two_img_r, Rimg);
            ImageUtils.get(context, reqR);
            final String pathR = RJson.getString("PATH");
            holder.two_view_r.setClickable(true);
            holder.two_view_r.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    jsMgr.toAct(pathR, RJson);
                }
            });
        }
        return convertView;
    }

    /**
     * Groups the views of a type 1 row while getOneView fills them.
     */
    class ViewHolderoOne {
        View one_view;
        ImageView one_img;
        TextView one_title;
        TextView one_content;
        LinearLayout tags;
    }

    /**
     * Groups the views of a type 2 row while getTwoView fills them.
     */
    class ViewHolderTwo {
        View two_view;
        View two_view_l;
        View two_view_r;
        ImageView two_img_l;
        ImageView two_img_r;
        TextView two_title_l;
        TextView two_title_r;
        TextView two_content_l;
        TextView two_content_r;
    }
}
