/*
 * Static helpers for activities and media: status-bar layout, formatting timestamps given in
 * seconds, storage paths and directories, photo names, downsampled bitmap loading, resolving
 * gallery Uris, JPEG-to-Base64 encoding and regex phone checks. The methods share no state, and
 * each can be called on its own.
 */
package com.elritia.hairdress.design.commtool;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Tools {

    /**
     * 状态栏透明，内容延伸到状态栏下（5.0及以上）
     */
    public static void hideStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // Clearing the translucent flag and asking for a fullscreen, stable layout lets content
        // draw under the status bar. The bar-background flag lets setStatusBarColor paint the bar
        // transparent; that call needs API 21.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 状态栏高度(px)
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the platform dimension by name. When it is not found the id is 0, and the
        // height falls back to 0.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 10位时间戳(秒)转 yyyy-MM-dd HH:mm
     */
    public static String getStrTime(long time) {
        // The argument is in seconds and is multiplied by 1000 to get Date's milliseconds, so 60
        // becomes 60000 ms. The pattern comes from DialogUtils.TIME_FORMAT, formatted in the
        // default locale.
        return new SimpleDateFormat(DialogUtils.TIME_FORMAT, Locale.getDefault()).format(new Date(time * 1000));
    }

    /**
     * 文本时间戳(秒)转 yyyy-MM-dd HH:mm；不是数字时原样返回
     */
    public static String getStrTime(String time) {
        try {
            // Surrounding whitespace is trimmed before parsing, so " 60 " is formatted the same as
            // 60. Text that is not a number falls to the catch and is returned unchanged.
            return getStrTime(Long.parseLong(time.trim()));
        } catch (NumberFormatException e) {
            return time;
        }
    }

    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 目录不存在则创建
     */
    public static boolean checkFileIsExist(Context context, String dir) {
        File file = new File(dir);
        // Returns true when the directory already exists or when mkdirs creates it along with any
        // missing parents.
        return file.exists() || file.mkdirs();
    }

    public static String createPhotoName() {
        // The millisecond part of the timestamp keeps two photos taken in the same second from
        // getting the same name.
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault()).format(new Date()) + ".jpg";
    }

    /**
     * 按宽高缩小读取图片
     */
    public static Bitmap getShowPicture(String path, float width, float height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes only the bounds, which gives the image size without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Takes the larger of the width and height ratios, floored and at least 1. For example,
        // 4000x3000 fitted to 1000x1000 gives max(4.0, 3.0) = 4. The decoder may round this value
        // down to a power of two.
        options.inSampleSize = Math.max(1, (int) Math.max(options.outWidth / width, options.outHeight / height));
        options.inJustDecodeBounds = false;
        // The second pass decodes the actual pixels at the reduced size.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 相册返回的Uri转文件路径
     */
    public static String getPath(Context context, Uri uri) {
        // A content Uri is resolved by querying the MediaStore DATA column. The result stays null
        // when the cursor is null or has no rows.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String path = null;
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
                cursor.close();
            }
            return path;
        }
        // Other schemes, such as file, return the Uri's path part directly.
        return uri.getPath();
    }

    public static String bitmapToBase64(Context context, Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Compresses at JPEG quality 80. NO_WRAP keeps the Base64 text on a single line.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static boolean isMobile(String phone, String regex) {
        // A null phone gives false. Otherwise String.matches requires the whole string to match
        // regex, not just a part of it.
        return phone != null && phone.matches(regex);
    }
}
