/*
 * Feeds MainActivity's vertical mRecycleFjmd list with views inflated from item_main_dainpu, one
 * DianpuHolder each. The Dianpu list is kept by reference in a public field, and a BitmapUtils is
 * built from the given context. Neither the count nor binding reads that list.
 */
package com.elritia.hairdress.design.user.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.BitmapUtils;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.bean.Dianpu;
import com.elritia.hairdress.design.user.main.holder.DianpuHolder;

import java.util.List;

public class DianpuAdpater extends RecyclerView.Adapter<DianpuHolder> {
    public List<Dianpu> dianpus;
    Context context;
    BitmapUtils bitmapUtils = null;

    public DianpuAdpater(List<Dianpu> dianpus, Context context) {
        this.dianpus = dianpus;
        this.context = context;
        bitmapUtils = new BitmapUtils(context);
    }

    @Override
    public DianpuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed only for layout params. attachToRoot stays false because
        // RecyclerView adds and removes item views itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_main_dainpu, parent, false);
        DianpuHolder ret = new DianpuHolder(v);
        return ret;
    }

    @Override
    public void onBindViewHolder(DianpuHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // Guards the size call against null. With a null list, an empty list or any other list,
        // five is returned.
        if (dianpus != null) {
            dianpus.size();
        }
        // Fixed placeholder count; items are not bound yet
        return 5;
    }
}
