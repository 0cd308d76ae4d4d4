/*
 * Hosts three tabs whose fragments share one container. Tabs are switched with hide and show
 * rather than replace, so each fragment keeps its state once created. Each fragment is created
 * lazily the first time its tab is selected. current tracks the visible index and starts at -1, so
 * the first selection has nothing to hide.
 */
package com.elritia.hairdress.design.main.aty;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.aty.BasicFragmentActivity;
import com.elritia.hairdress.design.commtool.Tools;
import com.elritia.hairdress.design.order.fragment.HairStyleFragment;
import com.elritia.hairdress.design.order.fragment.OrderFragment;
import com.elritia.hairdress.design.order.fragment.PersonInfoFragment;

/**
 * 发型师主页：订单、发型、我的 三个标签
 */
public class MainDesignActivity extends BasicFragmentActivity implements View.OnClickListener {
    private TextView[] tabs;
    /**
     * Indexed by tab: 0 is OrderFragment, 1 is HairStyleFragment and 2 is PersonInfoFragment. Each
     * slot stays null until its tab is first shown.
     */
    private Fragment[] fragments = new Fragment[3];
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_design);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up the fragment container is padded by the status-bar height.
            findViewById(R.id.fl_content).setPadding(0, Tools.getStatusBarHeight(this), 0, 0);
        }
        initView();
    }

    @Override
    public void initView() {
        tabs = new TextView[]{(TextView) findViewById(R.id.tv_tabOrder),
                (TextView) findViewById(R.id.tv_tabHairStyle), (TextView) findViewById(R.id.tv_tabMine)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        selectTab(0);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            // Matches the clicked view to its tab index by identity.
            if (tabs[i] == v) {
                selectTab(i);
            }
        }
    }

    private void selectTab(int index) {
        // Reselecting the visible tab returns early, which avoids an empty transaction and a
        // repeated colour update.
        if (index == current) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            ft.hide(fragments[current]);
        }
        if (fragments[index] == null) {
            fragments[index] = index == 0 ? new OrderFragment()
                    : index == 1 ? new HairStyleFragment() : new PersonInfoFragment();
            ft.add(R.id.fl_content, fragments[index]);
        } else {
            ft.show(fragments[index]);
        }
        ft.commit();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(i == index ? 0xFFE8823A : 0xFF666666);
        }
        // current is updated only after the commit, so the next selection hides this fragment.
        current = index;
    }
}
