/*
 * Shows short or long Android toasts from either a plain string or a string resource id. The
 * boolean overloads pick LENGTH_LONG when the flag is true and LENGTH_SHORT otherwise, and the
 * two-argument forms always use the short duration.
 */
package com.elritia.hairdress.design.commtool;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void showToast(Context context, String msg){
        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg, boolean isShowLong){
        if(isShowLong){
            Toast.makeText(context,msg,Toast.LENGTH_LONG).show();

        }else{
            Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();

        }

    }

    public static void showToast(Context context, int msgId){
        // The resource id is turned into text through the context's resources before the toast is
        // built.
        String msg=context.getResources().getString(msgId);
        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int msgId, boolean isShowLong){
        String msg=context.getResources().getString(msgId);
        if(isShowLong){
            Toast.makeText(context,msg,Toast.LENGTH_LONG).show();

        }else{
            Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();

        }

    }
}
