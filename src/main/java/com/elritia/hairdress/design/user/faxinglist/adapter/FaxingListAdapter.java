/*
 * Supplies the cells of the Faxing grid. Each cell is inflated from one item layout into a
 * FaxingHolder taken from the main package, with no click handling, and the cell count is fixed.
 */
package com.elritia.hairdress.design.user.faxinglist.adapter;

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

public class FaxingListAdapter extends RecyclerView.Adapter<FaxingHolder>{

    public List<Faxing> faxings;
    BitmapUtils bitmapUtils=null;
   Context context;

   /**
    * 构造方法
    * @param faxings
    * @param context
    */
    public FaxingListAdapter(List<Faxing> faxings, Context context) {
        this.faxings = faxings;
        this.context = context;
        bitmapUtils= new BitmapUtils(context);

    }

    @Override
    public FaxingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds each cell itself; the parent only
        // supplies the layout params.
        View v = LayoutInflater.from(context).inflate(R.layout.item_list_fujian_faxing,parent,false);
        FaxingHolder ret=new FaxingHolder(v);

        return ret;
    }

    @Override
    public void onBindViewHolder(FaxingHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        if (faxings!=null) {
            faxings.size();
        }
        // Ten cells on every path, whatever the list holds; in the two-column grid that makes five
        // rows.
        return 10;
    }


}
