/*
 * Shows the device's current city above a list of cities fetched over HTTP, with an optional grid
 * of cities read from CityDB. loadData or refreshData starts both a location lookup and a GET
 * request; the reply comes back through a lazily created Handler to setDatas, which fills the list
 * adapter and reloads the grid. A tap on the located city builds a JSON object for the
 * OnLocationListener, a list tap goes to itemClickCallback with this view as first argument, and a
 * grid tap goes to gridCallback with the item alone. isLocReady and lastLocInfo, set by the
 * location callback, decide whether a tap on the located city does anything.
 */
package com.telbelio.app.module.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.gps.OnLocationChangeListener;
import com.telbelio.android.common.http.HttpReq;
import com.telbelio.android.common.pojo.LocationInfo;
import com.telbelio.android.common.utils.HttpUtils;
import com.telbelio.android.common.widget.grid.NestGridView;
import com.telbelio.app.R;
import com.telbelio.app.common.MainApp;
import com.telbelio.app.db.CityDB;
import com.telbelio.app.module.home.listener.OnLocationListener;

import java.util.List;
import java.util.Map;

public class LocationView extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Tags the city request so the handler can tell its reply apart from other message kinds.
     */
    private final static int WHAT_GETCITYS = 1;
    private FontAwesomeText locRefreshView;
    private ListView list;
    private RelativeLayout locView;
    private TextView locTextView;
    /**
     * True only after the latest lookup returned a non-null location; getCurLocation clears it as
     * soon as a new lookup starts.
     */
    private boolean isLocReady = false;
    private LocationInfo lastLocInfo;
    private MyAdapter adapter;
    protected OnLocationListener onLocationSelectedListener;
    private ICallback itemClickCallback;
    /**
     * Parameters kept by loadData so that refreshData(url) can repeat the same query.
     */
    private Map<String, String> pm;
    private View hotLayoutView;
    private NestGridView gridView;
    private HotAdapter hotAdapter;
    private ICallback gridCallback;

    /**
     * Grid clicks: the item at pos is handed to gridCallback as the only argument; nothing happens
     * if the item is null or no callback is set.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
            JSONObject data = (JSONObject) adapterView.getAdapter().getItem(pos);
            if (data != null) {
                if (gridCallback != null) {
                    gridCallback.onCallback(data);
                }
            }
        }
    };

    public LocationView(Context context) {
        super(context);
        init();
    }

    public LocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setItemClickCallback(ICallback c) {
        this.itemClickCallback = c;
    }

    public void setGridCallback(ICallback c) {
        this.gridCallback = c;
    }

    private void init() {
        // Inflates home_location into this FrameLayout, so each findViewById below searches that
        // layout.
        LayoutInflater.from(getContext()).inflate(R.layout.home_location, this);
        list = (ListView) findViewById(R.id.location_list);
        adapter = new MyAdapter();
        list.setAdapter(adapter);
        // List taps go to onItemClick of this class, while both the city row and its refresh icon
        // go to onClick.
        list.setOnItemClickListener(this);
        locView = (RelativeLayout) this.findViewById(R.id.home_location_update_loccity);
        locView.setOnClickListener(this);
        locTextView = (TextView) this.findViewById(R.id.home_location_update_loccity_text);
        locRefreshView = (FontAwesomeText) this.findViewById(R.id.home_location_update_loccity_refresh);
        locRefreshView.setOnClickListener(this);

        hotLayoutView = findViewById(R.id.city_layout);
        // The hot-city grid stays hidden until showHotCity is called.
        hotLayoutView.setVisibility(View.GONE);
        gridView = (NestGridView) findViewById(R.id.city_list);
        hotAdapter = new HotAdapter(getContext());
        gridView.setAdapter(hotAdapter);
        gridView.setOnItemClickListener(itemClickListener);
    }

    public void showHotCity() {
        hotLayoutView.setVisibility(View.VISIBLE);
    }

    public void loadData(String url, Map<String, String> pm) {
        this.pm = pm;
        // Clears the list before the request so old cities are not shown while the reply is
        // pending.
        adapter.setDatas(new JSONArray());
        refreshData(url, pm);
    }

    /**
     * Fetches again with the parameters of the last loadData.
     */
    public void refreshData(String url) {
        refreshData(url, pm);
    }

    /**
     * Restarts the location lookup and issues the city request together; this overload does not
     * change the stored pm.
     */
    public void refreshData(String url, Map<String, String> pm) {
        getCurLocation();
        HttpReq req = new HttpReq(url, pm);
        req.setWhat(WHAT_GETCITYS);
        req.setShowMask(true);
        HttpUtils.get(getContext(), req, getMyHandler());
    }


    /**
     * Created on first use and reused for all later requests; the no-argument Handler is bound to
     * the looper of the thread that first calls this method.
     */
    protected Handler getMyHandler() {
        if (handler == null) {
            handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    // The reply text is read from the response key of the message bundle and
                    // parsed before the what code is checked.
                    String rp = msg.getData().getString("response");
                    JSONObject jo = JSONObject.parseObject(rp);
                    switch (msg.what) {
                        case WHAT_GETCITYS:
                            setDatas(jo);
                            break;

                        default:
                            break;
                    }
                }
            };
        }
        return handler;
    }

    /**
     * On success the list shows the result array and the grid is reloaded from CityDB, not from
     * the reply; otherwise the msg field is shown in a toast and both adapters keep their
     * contents.
     */
    protected void setDatas(JSONObject jo) {
        if (jo.getBooleanValue("success")) {
            JSONArray ja = jo.getJSONArray("result");
            adapter.setDatas(ja);
            hotAdapter.setDatas(getData());
        } else {
            Toast.makeText(getContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
        }
    }

    private Handler handler;

    private class MyAdapter extends BaseAdapter {
        private JSONArray datas;

        public void setDatas(JSONArray datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null array, as before the first setDatas, counts as empty.
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            // Rows are recycled: a new row is inflated only when no convertView is given, and its
            // ItemHolder is kept in the tag to skip later lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.address_item, null);
                holder = new ItemHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            JSONObject obj = (JSONObject) this.getItem(position);
            // Each row shows the LABEL_CN field of its JSON object.
            holder.textView.setText(obj.getString("LABEL_CN"));
            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_location_update_loccity:
                // Taps before a successful lookup are ignored.
                if (!isLocReady) {
                    return;
                }
                JSONObject jo = new JSONObject();
                if (lastLocInfo != null) {
                    jo.put("CITY", lastLocInfo.getCityCode());
                    jo.put("CITY_NAME", lastLocInfo.getCityName());
                    String addr = lastLocInfo.getAddress();
                    // PROVINCE_NAME is the address text before the first 省, e.g. 广东省深圳市 gives 广东;
                    // the key is left out when the address lacks that character.
                    if (addr != null && addr.contains("省"))
                        jo.put("PROVINCE_NAME", addr.substring(0, addr.indexOf("省")));
                    if (this.onLocationSelectedListener != null) {
                        this.onLocationSelectedListener.select(jo);
                    }
                }
                break;
            case R.id.home_location_update_loccity_refresh:
                getCurLocation();
                break;
            default:
                break;
        }
    }

    public OnLocationListener getOnLocationSelectedListener() {
        return onLocationSelectedListener;
    }

    public void setOnLocationSelectedListener(OnLocationListener onLocationSelectedListener) {
        this.onLocationSelectedListener = onLocationSelectedListener;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View tagView, int position, long id) {
        JSONObject obj = (JSONObject) adapter.getItem(position);
        select(obj);
    }

    /**
     * Passes this view and the tapped row object to itemClickCallback, if one is set.
     */
    protected void select(JSONObject obj) {
        if (this.itemClickCallback != null) {
            this.itemClickCallback.onCallback(this, obj);
        }
    }

    /**
     * Marks the location as not ready, shows the loading text and hides the refresh icon until the
     * callback answers.
     */
    private synchronized void getCurLocation() {
        isLocReady = false;
        locTextView.setText(getResources().getString(R.string.home_location_update_loccity_loading));
        locRefreshView.setVisibility(View.INVISIBLE);
        MainApp.getLocationMgr().getCurLocationInfo(new OnLocationChangeListener() {
            @Override
            public void locationChanged(LocationInfo locationInfo) {
                // A null result means the lookup failed: the stored location is dropped and taps
                // on the city row stay ignored.
                if (locationInfo == null) {
                    lastLocInfo = null;
                    locTextView.setText(getResources().getString(R.string.home_location_update_loccity_fail));
                    isLocReady = false;
                } else {
                    lastLocInfo = locationInfo;
                    locTextView.setText(locationInfo.getCityName());
                    isLocReady = true;
                }
                // The refresh icon comes back in both cases so the user can try again.
                locRefreshView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // On gaining window focus the view makes itself focusable, also in touch mode, before the
        // default handling runs.
        if (hasWindowFocus) {
            this.setFocusable(true);
            this.setFocusableInTouchMode(true);
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    private class ItemHolder {
        private TextView textView;
    }

    private class Hodler {
        TextView cityName;
    }

    /**
     * Copies each city returned by CityDB into a new JSONArray for the grid adapter.
     */
    private JSONArray getData() {
        JSONArray datas = new JSONArray();
        List<JSONObject> list = CityDB.getInstance().getCities(this.getContext());
        for (int i = 0; i < list.size(); i++) {
            JSONObject data = list.get(i);
            datas.add(data);
        }
        return datas;
    }

    /**
     * Same recycling scheme as MyAdapter, but inflates hot_items with the context given at
     * construction and keeps a Hodler in each row tag.
     */
    private class HotAdapter extends BaseAdapter {

        JSONArray datas;
        Context context;

        public HotAdapter(Context context) {
            this.context = context;
        }

        public void setDatas(JSONArray list) {
            this.datas = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            Hodler hodler;
            if (convertView == null) {
                hodler = new Hodler();
                convertView = LayoutInflater.from(context).inflate(R.layout.hot_items, null);
                hodler.cityName = (TextView) convertView.findViewById(R.id.hot_name);
                convertView.setTag(hodler);
            } else {
                hodler = (Hodler) convertView.getTag();
            }

            JSONObject obj = (JSONObject) this.getItem(position);
            hodler.cityName.setText(obj.getString("LABEL_CN"));

            return convertView;
        }
    }
}
