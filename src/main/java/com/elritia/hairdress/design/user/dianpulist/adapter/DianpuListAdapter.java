/*
 * Supplies the rows of the Dianpu list. Each created row gets a click listener on its container
 * that opens DianpuDetailAty, and the row count is fixed. The context from the constructor both
 * inflates the rows and starts the detail activity.
 */
package com.elritia.hairdress.design.user.dianpulist.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.BitmapUtils;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.bean.Dianpu;
import com.elritia.hairdress.design.user.dianpulist.aty.DianpuDetailAty;
import com.elritia.hairdress.design.user.dianpulist.holder.DianpuListHolder;

import java.util.List;

public class DianpuListAdapter extends RecyclerView.Adapter<DianpuListHolder>{

    public List<Dianpu> dianpus;
    BitmapUtils bitmapUtils=null;
   Context context;

   /**
    * 构造方法
    * @param dianpus
    * @param context
    */
    public DianpuListAdapter(List<Dianpu> dianpus, Context context) {
        this.dianpus = dianpus;
        this.context = context;
        bitmapUtils= new BitmapUtils(context);

    }

    @Override
    public DianpuListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is given only for layout params; attachToRoot is false because the
        // RecyclerView attaches each row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_list_fujian_dianpu,parent,false);
        DianpuListHolder ret=new DianpuListHolder(v);
        ret.mLinitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries no extras, so every row opens the same detail screen
                // whichever row was tapped.
                context.startActivity(new Intent(context, DianpuDetailAty.class));
            }
        });
        return ret;
    }

    @Override
    public void onBindViewHolder(DianpuListHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        if (dianpus!=null) {
            dianpus.size();
        }
        // Five rows are reported on every path, including a null or empty list.
        return 5;
    }


}
