/*
 * Switches between a content view and a status image after a load: a successful, non-empty load
 * shows the content, while an empty result, a failure or a network error hides it and shows the
 * image with a matching picture.
 */
package com.elritia.hairdress.design.commtool;

import android.view.View;
import android.widget.ImageView;

import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.Constants;

public class ViewShowTools {

	public static final void setViewShow(boolean loadSuccess , int loadStatus, final ImageView img_loadError , final View view){
		if(loadSuccess){
			if(loadStatus==Constants.LOAD_NORMAL_EMPTY){
				view.setVisibility(View.GONE);
				img_loadError.setVisibility(View.VISIBLE);
				img_loadError.setImageResource(R.mipmap.k_jl);
			}else{
				view.setVisibility(View.VISIBLE);
				img_loadError.setVisibility(View.GONE);
			}
			
		}else{
		    // A failure status other than LOAD_FAIL or NET_ERROR keeps the image's current picture
		    // but still makes it visible.
		    if(loadStatus == Constants.LOAD_FAIL){
		    	img_loadError.setImageResource(R.mipmap.k_jz);
		    }else if(loadStatus == Constants.NET_ERROR){
		    	img_loadError.setImageResource(R.mipmap.k_wl);
		    }
			view.setVisibility(View.GONE);
			img_loadError.setVisibility(View.VISIBLE);
		}
	}
	
	
}
