/*
 * Feeds MainActivity's horizontal mRecycleFx list with views inflated from item_main_faxing, one
 * FaxingHolder each. The Faxing list is stored by reference in a public field, and a BitmapUtils
 * is built from the context. The item count and binding do not depend on what the list holds.
 */
package com.elritia.hairdress.design.user.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.BitmapUtils;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.bean.Faxing;
import com.elritia.hairdress.design.user.main.holder.FaxingHolder;

import java.util.List;

public class FaxingAdapter extends RecyclerView.Adapter<FaxingHolder> {
    public List<Faxing> faxings;
    Context context;
    BitmapUtils bitmapUtils = null;

    public FaxingAdapter(List<Faxing> faxings, Context context) {
        this.faxings = faxings;
        this.context = context;
        bitmapUtils = new BitmapUtils(context);
    }

    @Override
    public FaxingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed only for layout params. attachToRoot stays false because
        // RecyclerView attaches each item view itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_main_faxing, parent, false);
        FaxingHolder ret = new FaxingHolder(v);
        return ret;
    }

    @Override
    public void onBindViewHolder(FaxingHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // This only guards the size call. A null, empty or filled list all produce a count of
        // five.
        if (faxings != null) {
            faxings.size();
        }
        // Fixed placeholder count; items are not bound yet
        return 5;
    }
}
