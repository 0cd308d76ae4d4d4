/*
 * Feeds MainActivity's horizontal mRecycle list with views inflated from item_main_barber, one
 * BarbeHolder each. The Barber list is held by reference in a public field, and a BitmapUtils is
 * built from the same context. getItemCount and onBindViewHolder work without reading the list's
 * contents.
 */
package com.elritia.hairdress.design.user.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.BitmapUtils;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.bean.Barber;
import com.elritia.hairdress.design.user.main.holder.BarbeHolder;

import java.util.List;

public class BarberAdapter extends RecyclerView.Adapter<BarbeHolder> {
    public List<Barber> barbers;
    Context context;
    BitmapUtils bitmapUtils = null;

    public BarberAdapter(List<Barber> barbers, Context context) {
        this.barbers = barbers;
        this.context = context;
        bitmapUtils = new BitmapUtils(context);
    }

    @Override
    public BarbeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the parent provides the layout params but RecyclerView attaches
        // the view itself, as it must in order to recycle it.
        View v = LayoutInflater.from(context).inflate(R.layout.item_main_barber, parent, false);
        BarbeHolder ret = new BarbeHolder(v);
        return ret;
    }

    @Override
    public void onBindViewHolder(BarbeHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // The check only guards the size call. Null, empty and full lists alike leave the method
        // returning five.
        if (barbers != null) {
            barbers.size();
        }
        // Fixed placeholder count; items are not bound yet
        return 5;
    }
}
