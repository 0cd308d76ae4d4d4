/*
 * Holds a Dianpu row and keeps its container LinearLayout, found by id. DianpuListAdapter puts the
 * click listener on it that opens the detail screen.
 */
package com.elritia.hairdress.design.user.dianpulist.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.elritia.hairdress.design.R;

public class DianpuListHolder extends RecyclerView.ViewHolder{


    public LinearLayout mLinitem;


    public DianpuListHolder(View itemView) {
        super(itemView);
        mLinitem= (LinearLayout) itemView.findViewById(R.id.lin_dianpu_main_list_item);
    }

}
