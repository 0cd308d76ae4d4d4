/*
 * Supplies the rows of a vertical barber list: each row is inflated from one item layout into a
 * holder, and a click listener is set on the holder's container. The adapter keeps the list and
 * context handed to its constructor and builds an image loader from that context.
 */
package com.elritia.hairdress.design.user.dianpulist.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.BitmapUtils;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.bean.Barber;
import com.elritia.hairdress.design.user.dianpulist.holder.BarberDianpuDetailHolder;

import java.util.List;

public class BarberDianpuDetailAdpater extends RecyclerView.Adapter<BarberDianpuDetailHolder>{

    public List<Barber> barbers;
    BitmapUtils bitmapUtils=null;
   Context context;

   /**
    * 构造方法
    * @param barbers
    * @param context
    */
    public BarberDianpuDetailAdpater(List<Barber> barbers, Context context) {
        this.barbers = barbers;
        this.context = context;
        bitmapUtils= new BitmapUtils(context);

    }

    @Override
    public BarberDianpuDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the layout params come from the
        // RecyclerView, while the RecyclerView still does the attaching itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_list_dianpu_detail_barber,parent,false);
        BarberDianpuDetailHolder ret=new BarberDianpuDetailHolder(v);
        ret.mlinItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return ret;
    }

    @Override
    public void onBindViewHolder(BarberDianpuDetailHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        if (barbers!=null) {
            barbers.size();
        }
        // Returns 5 on every path, so five rows appear even when the barber list is empty or null.
        return 5;
    }


}
