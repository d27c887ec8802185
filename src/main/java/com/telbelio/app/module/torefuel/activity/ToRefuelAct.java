/*
 * Runs a refuelling flow of five fragments stacked in one container: a home page, two step pages,
 * and two tab pages built from SyShFrag with arguments 0 and 1. changePage hides the current page
 * and shows the target; on the way it sets the title, shows or hides the bottom tab bar, and calls
 * a method on a step fragment. onTabClicked maps the three tabs to pages 0, 3 and 4 and recolours
 * them, while goBack walks the steps from 2 to 1 to 0 and then finishes. initData must run before
 * initFrame, which passes the station id and label to the step 2 fragment.
 */
package com.telbelio.app.module.torefuel.activity;

import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telbelio.android.common.manager.ActivityMgr;
import com.telbelio.app.R;
import com.telbelio.app.fragement.BaseFragment;
import com.telbelio.app.module.torefuel.fragment.SyShFrag;
import com.telbelio.app.module.torefuel.fragment.ToRefuelFrag;
import com.telbelio.app.module.torefuel.fragment.ToRefuelStep2Frag;
import com.telbelio.app.module.torefuel.fragment.ToRefuelStep3Frag;

import java.util.HashMap;
import java.util.Map;

public class ToRefuelAct extends FragmentActivity {
    /**
     * String values read back through getParams; setData writes stationId and labelCn here.
     */
    Map<String, String>	params	= new HashMap<String, String>();

    /**
     * Indexed by tab (0 to 2), not by page; currentTabIndex marks the highlighted tab.
     */
    private ImageView[]			imagebuttons;
    private TextView[]			textviews;
    private int					currentTabIndex	= 0;

    @Bind(R.id.title_tv)
    TextView					titleTv;
    @Bind(R.id.title_right_tv)
    TextView					cityTv;
    /**
     * Page index into fragments, separate from currentTabIndex: tab 1 shows page 3 and tab 2 shows
     * page 4.
     */
    int							currentIndex	= 0;
    @Bind(R.id.layout_bottom)
    View						layoutBottom;
    private String				labelCn;
    /**
     * getInt yields 0 when "cuid" is missing.
     */
    private int				stationId;
    private ToRefuelFrag		refuelHomeFrag;
    private ToRefuelStep2Frag	refuelStep2Frag;

    private ToRefuelStep3Frag	refuelStep3Frag;

    private BaseFragment[]		fragments;

    private SyShFrag			syFrag;
    private SyShFrag			shFrag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityMgr.getInstance().addActivity(this);
        setContentView(R.layout.com_fragment);
        // permitAll lifts the StrictMode thread checks for this thread, so disk or network calls
        // on the main thread are no longer flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        ButterKnife.bind(this);
        initData();
        // This is the home page title; changePage overwrites it for each page.
        titleTv.setText("汽车加油");
        initFrame();
    }

    private void initData() {
        // A route without PARAMS starts this screen with no extras, the home tile with empty ones.
        if (getIntent().getExtras() == null) {
            getIntent().putExtras(new Bundle());
        }
        Bundle bundle = getIntent().getExtras();
        stationId = bundle.getInt("cuid");
        // getString gives null when "labelCn" is missing, and that null is what reaches the step 2
        // fragment.
        labelCn = bundle.getString("labelCn");
    }

    /**
     * cuid is stored in the map as a decimal string, so 42 becomes "42".
     */
    public void setData(int cuid, String labelCn) {
        stationId = cuid;
        this.labelCn = labelCn;
        params.put("stationId", cuid + "");
        params.put("labelCn", labelCn);
    }

    public void addparams(String key, String value) {
        params.put(key, value);
    }

    public String getParams(String key) {
        return params.get(key);
    }

    private void initFrame() {
        // Tab slot 0 starts selected, matching page 0, which initFrame shows below.
        imagebuttons = new ImageView[3];
        imagebuttons[0] = (ImageView) findViewById(R.id.tab_torefuel_fm_iv);
        imagebuttons[1] = (ImageView) findViewById(R.id.tab_torefuel_sy_iv);
        imagebuttons[2] = (ImageView) findViewById(R.id.tab_torefuel_sh_iv);
        imagebuttons[0].setSelected(true);
        textviews = new TextView[3];
        textviews[0] = (TextView) findViewById(R.id.tab_torefuel_fm_tv);
        textviews[1] = (TextView) findViewById(R.id.tab_torefuel_sy_tv);
        textviews[2] = (TextView) findViewById(R.id.tab_torefuel_sh_tv);
        // 0xff45c01a is the selected label colour and 0xff999999 the unselected one used in
        // onTabClicked; the leading ff keeps both opaque.
        textviews[0].setTextColor(0xff45c01a);
        Bundle bundle = getIntent().getExtras();
        refuelHomeFrag = new ToRefuelFrag();
        // Missing ADDRESS, IMG or PHONE extras reach the fragment as null.
        refuelStep2Frag = ToRefuelStep2Frag.newInstance(labelCn, stationId + "",
                bundle.getString("ADDRESS"),
                bundle.getString("IMG"),bundle.getString("PHONE"));
        refuelStep3Frag = ToRefuelStep3Frag.newInstance("torefuel");
        syFrag = SyShFrag.newInstance(0);
        shFrag = SyShFrag.newInstance(1);
        // This order fixes the page numbers used everywhere: 0 home, 1 step 2, 2 step 3, 3 and 4
        // the tab pages.
        fragments = new BaseFragment[] { refuelHomeFrag, refuelStep2Frag, refuelStep3Frag, syFrag, shFrag };
        // Every page is added up front and all but home are hidden, so changePage normally finds
        // each one already attached.
        getSupportFragmentManager().beginTransaction().add(R.id.container, refuelHomeFrag).add(R.id.container, refuelStep2Frag)
                .add(R.id.container, refuelStep3Frag).add(R.id.container, syFrag).add(R.id.container, shFrag)

                .hide(refuelStep3Frag).hide(refuelStep2Frag).hide(syFrag).hide(shFrag).show(refuelHomeFrag).commit();

    }

    /**
     * Example: tapping tab 2 while on tab 0 shows page 4, deselects imagebuttons[0], selects
     * imagebuttons[2], greys textviews[0] and turns textviews[2] green. An unknown view id falls
     * to default: the page does not change, but the highlight moves to tab 0.
     */
    public void onTabClicked(View view) {
        int index = 0;
        switch (view.getId()) {
            case R.id.tab_torefuel_fm_rl:
                changePage(0);
                index = 0;
                break;
            case R.id.tab_torefuel_sy_rl:
                changePage(3);
                index = 1;
                break;
            case R.id.tab_torefuel_sh_rl:
                changePage(4);
                index = 2;
                break;
            default:
                break;
        }
        // The old highlight is cleared before the new one is set, so tapping the current tab still
        // leaves it selected.
        imagebuttons[currentTabIndex].setSelected(false);
        imagebuttons[index].setSelected(true);
        textviews[currentTabIndex].setTextColor(0xff999999);
        textviews[index].setTextColor(0xff45c01a);

        currentTabIndex = index;
    }

    public void changePage(int step) {
        if (currentIndex != step) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            trx.hide(fragments[currentIndex]);
            if (!fragments[step].isAdded()) {
                trx.add(R.id.container, fragments[step]);
            }

            // The bottom bar shows on the tab pages 0, 3 and 4 and hides on the step pages 1 and
            // 2. The visibility checks only skip setting a state that is already in place.
            if (step == 3 || step == 4 || step == 0) {
                if (layoutBottom.getVisibility() == View.GONE) {
                    layoutBottom.setVisibility(View.VISIBLE);
                }
            } else {
                if (layoutBottom.getVisibility() == View.VISIBLE) {
                    layoutBottom.setVisibility(View.GONE);
                }
            }
            // Pages 1 and 2 call a method on their fragment each time they are entered: page 1
            // calls getGasType and page 2 calls initData. Pages 0 and 1 share the home title.
            if (step == 2) {
                titleTv.setText("确认订单");
                refuelStep3Frag.initData();
            } else if (step == 3) {
                titleTv.setText("中石油");
            } else if (step == 4) {
                titleTv.setText("中石化");
            }else {
                if(step==1){
                    refuelStep2Frag.getGasType();
                }
                titleTv.setText("汽车加油");
            }
            trx.show(fragments[step]).commit();
            // Set only after the commit, so the next call hides this page.
            currentIndex = step;
        }
    }

    /**
     * Lets callers put a city name into the right-hand title view.
     */
    public void changeCity(String cityName) {
        cityTv.setText(cityName);
    }

    /**
     * Back steps down the step pages, 2 to 1 and 1 to 0, and finishes on page 0. On tab pages 3
     * and 4 it does nothing.
     */
    @OnClick(R.id.back_iv)
    void goBack() {
        if (currentIndex == 2) {
            changePage(1);
        } else if (currentIndex == 1) {
            changePage(0);
        } else if (currentIndex == 0) {
            finish();
        }
    }
}
