/*
 * Shows the user's reservations as a vertical RecyclerView list under a RadioGroup of tabs.
 * onCreate pads the toolbar, then calls initView, which finds the views and registers listeners,
 * and then setData, which builds the list and attaches the adapter. That order matters because
 * setDataAdapter uses recycler_subscribe, which only initView assigns. The list holds five empty
 * JSONObject entries, and onBindData leaves each item_subscribe row as the layout defines it.
 */
package com.elritia.hairdress.design.personalcenter.aty;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.aty.BasicActivity;
import com.elritia.hairdress.design.commtool.Tools;
import com.elritia.hairdress.design.order.adapter.CommonRecyclerSimpleTypeAdapter;
import com.elritia.hairdress.design.order.divider.RecyclerViewCommonDivider;
import com.elritia.hairdress.design.order.holder.CommonRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的预约
 */
public class MyReservateActivity extends BasicActivity implements View.OnClickListener {
    private RecyclerView recycler_subscribe;
    private RadioGroup rg_subscribeTitle;
    /**
     * Backing list handed to the adapter; setData builds it fresh.
     */
    private List<JSONObject> subscribeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_reservate);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = Tools.getStatusBarHeight(this);
            this.findViewById(R.id.main＿toolbar).setPadding(0, statusBarHeight, 0, 0);
        }
        initView();
        setData();
    }

    @Override
    public void setData() {
        subscribeList = new ArrayList<>();
        // Five empty objects give exactly five rows; no server data is loaded here.
        for (int i = 0; i < 5; i++) {
            subscribeList.add(new JSONObject());
        }
        setDataAdapter();
    }

    private void setDataAdapter() {
        CommonRecyclerSimpleTypeAdapter<JSONObject> subscribeAdapter = new CommonRecyclerSimpleTypeAdapter<JSONObject>(MyReservateActivity.this, subscribeList, R.layout.item_subscribe) {
            @Override
            public void onBindData(JSONObject model, CommonRecyclerViewHolder holder, int position) {
            }
        };
        // Adds a divider of diver_10 pixels in color_diver between rows. Each call of
        // setDataAdapter adds another decoration, and onCreate reaches it once through setData.
        recycler_subscribe.addItemDecoration(new RecyclerViewCommonDivider(getResources().getDimensionPixelOffset(R.dimen.diver_10), getResources().getColor(R.color.color_diver)));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recycler_subscribe.setLayoutManager(layoutManager);
        recycler_subscribe.setAdapter(subscribeAdapter);
    }

    @Override
    public void initView() {
        ((TextView) this.findViewById(R.id.tv_title)).setText("我的预约用户端");
        rg_subscribeTitle = (RadioGroup) findViewById(R.id.rg_subscribeTitle);
        recycler_subscribe = (RecyclerView) findViewById(R.id.recycler_subscribe);
        // setListener runs last because it needs rg_subscribeTitle assigned above.
        setListener();
    }

    private void setListener() {
        findViewById(R.id.img_back).setOnClickListener(this);
        rg_subscribeTitle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the back button is wired to this listener, and it just finishes the activity.
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }
}
