/*
 * Feeds FujinBarberListAty's vertical list with item views inflated from item_list_fujian_barber,
 * one BarberListHolder per view. The barber list is stored by reference, not copied, and a
 * BitmapUtils is built from the same context, but neither the item count nor binding reads the
 * list.
 */
package com.elritia.hairdress.design.user.fujinbarber.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.BitmapUtils;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.bean.Barber;
import com.elritia.hairdress.design.user.fujinbarber.holder.BarberListHolder;

import java.util.List;

public class BarberListAdapter extends RecyclerView.Adapter<BarberListHolder> {
    public List<Barber> barbers;
    Context context;
    BitmapUtils bitmapUtils = null;

    public BarberListAdapter(List<Barber> barbers, Context context) {
        this.barbers = barbers;
        this.context = context;
        bitmapUtils = new BitmapUtils(context);
    }

    @Override
    public BarberListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the parent supplies the layout params while RecyclerView adds
        // the view to itself, which it must do so it can recycle the view.
        View v = LayoutInflater.from(context).inflate(R.layout.item_list_fujian_barber, parent, false);
        BarberListHolder ret = new BarberListHolder(v);
        return ret;
    }

    @Override
    public void onBindViewHolder(BarberListHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // The null check only guards the size call. A null, empty or ten-item list all return
        // five.
        if (barbers != null) {
            barbers.size();
        }
        // Fixed placeholder count; items are not bound yet
        return 5;
    }
}
