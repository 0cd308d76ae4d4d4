/*
 * Builds the app's custom dialogs from layout resources: each method creates a Dialog with a
 * style, sets its content view, looks up views by id, fills in texts, wires clicks to a
 * caller-supplied callback and shows the dialog. The callbacks receive the dialog itself. Apart
 * from the backdrop in showSelectItemDialog and the single button of showNotCashNotice, the
 * helpers never dismiss it, so each callback implementation decides when to close. Several methods
 * hide the title row when the title is empty.
 */
package com.elritia.hairdress.design.commtool;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elritia.hairdress.design.R;

public class DialogUtils {

    /**
     * Date pattern strings in SimpleDateFormat letter syntax; the first uses Chinese year, month
     * and day characters, and the last adds hours and minutes.
     */
    public static final String TIME_DATE = "yyyy年MM月dd日";
    public static final String TIME_DATE1 = "yyyy-MM-dd";
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";


 /**
  * Two-button alert on common_alert_dialog. An empty title hides the title row and bolds the
  * message instead; otherwise the title is bold and the message plain. callBack must not be null,
  * because each button click calls it directly.
  */
 public static void showAlertDialog(Context context, String title, String msg, String sureStr, String cancelStr, final ClickCallBack callBack) {
     // The dialog is final so both anonymous listeners can hand the same instance to the callback.
     final Dialog dialog = new Dialog(context, R.style.dialog_style_01);
     dialog.setContentView(R.layout.common_alert_dialog);
     TextView mTitle = (TextView) dialog.findViewById(R.id.tv_title);
     TextView mMessage = (TextView) dialog.findViewById(R.id.tv_message);
     TextView cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
     TextView ok = (TextView) dialog.findViewById(R.id.tv_sure);
     LinearLayout linear_title = (LinearLayout) dialog.findViewById(R.id.linear_title);
     // TextUtils.isEmpty treats null and "" alike, so either one hides the row.
     if (TextUtils.isEmpty(title)) {
         linear_title.setVisibility(View.GONE);
         mMessage.getPaint().setFakeBoldText(true);
     } else {
         mTitle.getPaint().setFakeBoldText(true);
         mMessage.getPaint().setFakeBoldText(false);
     }
     mTitle.setText(title);
     mMessage.setText(msg);
     ok.setText(sureStr);
     cancel.setText(cancelStr);
     cancel.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             callBack.cancelClick(dialog);
         }
     });
     ok.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             callBack.okClick(dialog);
         }
     });
     dialog.show();
 }

 /**
  * Same flow as showAlertDialog but on common_alert_dialog1, and the title row's visibility is set
  * both ways instead of changing any bold styling.
  */
 public static void showAlertDialog1(Context context, String title, String msg, String sureStr, String cancelStr, final ClickCallBack callBack) {
     final Dialog dialog = new Dialog(context, R.style.dialog_style_01);
     dialog.setContentView(R.layout.common_alert_dialog1);
     TextView mTitle = (TextView) dialog.findViewById(R.id.tv_title);
     TextView mMessage = (TextView) dialog.findViewById(R.id.tv_message);
     TextView cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
     TextView ok = (TextView) dialog.findViewById(R.id.tv_sure);
     LinearLayout linear_title = (LinearLayout) dialog.findViewById(R.id.linear_title);
     if (TextUtils.isEmpty(title)) {
         linear_title.setVisibility(View.GONE);
     } else {
         linear_title.setVisibility(View.VISIBLE);
     }
     mTitle.setText(title);
     mMessage.setText(msg);
     ok.setText(sureStr);
     cancel.setText(cancelStr);
     cancel.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             callBack.cancelClick(dialog);
         }
     });
     ok.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             callBack.okClick(dialog);
         }
     });
     dialog.show();
 }

 /**
  * Variant of showAlertDialog1 that hides the cancel button, leaving confirm as the only visible
  * button; cancelStr and the cancel listener are still applied to the hidden view.
  */
 public static void showAlertDialog11(Context context, String title, String msg, String sureStr, String cancelStr, final ClickCallBack callBack) {
     final Dialog dialog = new Dialog(context, R.style.dialog_style_01);
     dialog.setContentView(R.layout.common_alert_dialog1);
     TextView mTitle = (TextView) dialog.findViewById(R.id.tv_title);
     TextView mMessage = (TextView) dialog.findViewById(R.id.tv_message);
     TextView cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
     TextView ok = (TextView) dialog.findViewById(R.id.tv_sure);
     LinearLayout linear_title = (LinearLayout) dialog.findViewById(R.id.linear_title);
     if (TextUtils.isEmpty(title)) {
         linear_title.setVisibility(View.GONE);
     } else {
         linear_title.setVisibility(View.VISIBLE);
     }
     mTitle.setText(title);
     mMessage.setText(msg);
     ok.setText(sureStr);
     cancel.setVisibility(View.GONE);
     cancel.setText(cancelStr);
     cancel.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             callBack.cancelClick(dialog);
         }
     });
     ok.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             callBack.okClick(dialog);
         }
     });
     dialog.show();
 }

    /* 弹窗 */
    public static void showOpenDialog(Context context, String title, String msg, String sureStr, String cancelStr, final ClickCallBack callBack) {
     final Dialog dialog = new Dialog(context, R.style.dialog_style_01);
     dialog.setContentView(R.layout.open_dialog);
     TextView mTitle = (TextView) dialog.findViewById(R.id.tv_title);
     TextView mMessage = (TextView) dialog.findViewById(R.id.tv_message);
     TextView cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
     TextView ok = (TextView) dialog.findViewById(R.id.tv_sure);
     LinearLayout linear_title = (LinearLayout) dialog.findViewById(R.id.linear_title);
     if (TextUtils.isEmpty(title)) {
         linear_title.setVisibility(View.GONE);
         mMessage.getPaint().setFakeBoldText(true);
     } else {
         mTitle.getPaint().setFakeBoldText(true);
         mMessage.getPaint().setFakeBoldText(false);
     }
     mTitle.setText(title);
     mMessage.setText(msg);
     ok.setText(sureStr);
     cancel.setText(cancelStr);
     cancel.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             callBack.cancelClick(dialog);
         }
     });
     ok.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             callBack.okClick(dialog);
         }
     });
     dialog.show();
 }

 /**
  * Bottom choice sheet with three text options using dialog_style_03. Each option forwards to its
  * SelectCallBack method without dismissing, so only a tap on linear_top closes the dialog here.
  */
 public static void showSelectItemDialog(Context context, String text1, String text2, String text3, final SelectCallBack selectCallBack) {
     final Dialog dialog = new Dialog(context, R.style.dialog_style_03);
     dialog.setContentView(R.layout.select_dialog_bottom);
     // Setting the window to MATCH_PARENT in both directions makes the dialog fill the screen
     // instead of wrapping its content.
     dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

     TextView tv_select1 = (TextView) dialog.findViewById(R.id.tv_select1);
     TextView tv_select2 = (TextView) dialog.findViewById(R.id.tv_select2);
     TextView tv_select3 = (TextView) dialog.findViewById(R.id.tv_select3);
     View linear_top = dialog.findViewById(R.id.linear_top);

     tv_select1.setText(text1);
     tv_select2.setText(text2);
     tv_select3.setText(text3);

     // The only listener in this method that closes the dialog without going through the callback.
     linear_top.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             dialog.dismiss();
         }
     });

     tv_select1.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             selectCallBack.select1(dialog);
         }
     });

     tv_select2.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             selectCallBack.select2(dialog);
         }
     });

     tv_select3.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             selectCallBack.select3(dialog);
         }
     });

     dialog.show();

 }

 /**
  * Text-entry dialog whose confirm button passes on only non-empty text. The check is
  * length-based, so a single space reaches okClick unchanged, while empty input shows a toast and
  * leaves the dialog open. context is final because the confirm listener uses it for that toast.
  */
 public static void showInputDialog(final Context context, String title, String sureStr, String cancelStr, final ClickCallBackStr callBack) {
     final Dialog dialog = new Dialog(context, R.style.dialog_style_03);
     dialog.setContentView(R.layout.input_dialog);
     TextView mTitle = (TextView) dialog.findViewById(R.id.tv_title);
     final EditText edt_input = (EditText) dialog.findViewById(R.id.edt_input);
     TextView cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
     TextView ok = (TextView) dialog.findViewById(R.id.tv_sure);
     LinearLayout linear_title = (LinearLayout) dialog.findViewById(R.id.linear_title);
     if (TextUtils.isEmpty(title)) {
         linear_title.setVisibility(View.GONE);
     } else {
         linear_title.setVisibility(View.VISIBLE);
     }

     mTitle.setText(title);
     ok.setText(sureStr);
     cancel.setText(cancelStr);
     cancel.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             callBack.cancelClick(dialog);
         }
     });
     ok.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             // The text is read at click time, so edits made after the dialog appears are picked
             // up.
             String input = edt_input.getText().toString();
             if (TextUtils.isEmpty(input)) {
                 ToastUtils.showToast(context, "请输入密码");
             } else {
                 callBack.okClick(dialog, input);
             }
         }
     });
     dialog.show();
 }

 /**
  * Notice with one button that dismisses the dialog itself; it takes no callback, and the title is
  * always bold and never hidden.
  */
 public static void showNotCashNotice(Context context, String title, String dialogStr, String surStr) {
     final Dialog dialog = new Dialog(context, R.style.dialog_style_03);
     dialog.setContentView(R.layout.not_cash_dialog);

     TextView mTitle = (TextView) dialog.findViewById(R.id.tv_title);
     TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
     TextView ok = (TextView) dialog.findViewById(R.id.tv_sure);
     mTitle.getPaint().setFakeBoldText(true);
     mTitle.setText(title);
     tv_content.setText(dialogStr);
     ok.setText(surStr);

     ok.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             dialog.dismiss();
         }
     });
     dialog.show();
 }

 /**
  * Passing empty strings makes the full overload skip every setText call, so the labels from
  * chat_share stay.
  */
 public static void showShareDialog(Context context, int leftResourse, int rightResourse, CheckCallBack callBack) {
     showShareDialog(context, leftResourse, rightResourse, "", "", "", callBack);
 }

 /**
  * Share picker whose left, right and bottom areas are forwarded to CheckCallBack. A resource id
  * of 0 or an empty name keeps what the layout already shows; for example, leftResourse 0 with
  * leftName "Save" changes only the left label.
  */
 public static void showShareDialog(Context context, int leftResourse, int rightResourse, String leftName, String rightName, String bottomName, final CheckCallBack callBack) {
     final Dialog dialog = new Dialog(context, R.style.dialog_style_01);
     dialog.setContentView(R.layout.chat_share);
     // Full-screen window, as in showSelectItemDialog.
     dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
     View linear_left = dialog.findViewById(R.id.linear_left);
     View linear_right = dialog.findViewById(R.id.linear_right);
     ImageView img_left = (ImageView) dialog.findViewById(R.id.img_left);
     ImageView img_right = (ImageView) dialog.findViewById(R.id.img_right);
     if (leftResourse != 0) {
         img_left.setImageResource(leftResourse);
     }
     if (rightResourse != 0) {
         img_right.setImageResource(rightResourse);
     }
     TextView tv_left = (TextView) dialog.findViewById(R.id.tv_left);
     TextView tv_right = (TextView) dialog.findViewById(R.id.tv_right);
     TextView tv_bottom = (TextView) dialog.findViewById(R.id.tv_bottom);
     if (!TextUtils.isEmpty(leftName)) {
         tv_left.setText(leftName);
     }
     if (!TextUtils.isEmpty(rightName)) {
         tv_right.setText(rightName);
     }
     if (!TextUtils.isEmpty(bottomName)) {
         tv_bottom.setText(bottomName);
     }
     linear_left.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             callBack.leftCheck(dialog);
         }
     });
     linear_right.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             callBack.rightCheck(dialog);
         }
     });
     tv_bottom.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             callBack.bottomCheck(dialog);
         }
     });
     dialog.show();
 }

 /**
  * Receives the share dialog for each of its three areas; closing it is left to the
  * implementation.
  */
 public interface CheckCallBack {
     void leftCheck(Dialog dialog);

     void rightCheck(Dialog dialog);

     void bottomCheck(Dialog dialog);
 }

 /**
  * Failure dialog whose title is always bold and whose title row hides when the title is empty;
  * both buttons are bold and tinted with color_bright_blue.
  */
 public static void showPayFaileDialog(final Context context, String title, String msg, String sureStr, String cancelStr, final ClickCallBack callBack) {
     final Dialog dialog = new Dialog(context, R.style.dialog_style_01);
     dialog.setContentView(R.layout.pay_fail);
     TextView mTitle = (TextView) dialog.findViewById(R.id.tv_title);
     LinearLayout linear_title = (LinearLayout) dialog.findViewById(R.id.linear_title);
     mTitle.getPaint().setFakeBoldText(true);
     if (TextUtils.isEmpty(title)) {
         // Unlike the alert variants, a non-empty title never sets the row visible here, so it
         // keeps the layout's own visibility.
         linear_title.setVisibility(View.GONE);
     }
     TextView mMessage = (TextView) dialog.findViewById(R.id.tv_message);
     TextView cancle = (TextView) dialog.findViewById(R.id.tv_cancel);
     TextView ok = (TextView) dialog.findViewById(R.id.tv_sure);
     ok.getPaint().setFakeBoldText(true);
     cancle.getPaint().setFakeBoldText(true);
     ok.setTextColor(context.getResources().getColor(R.color.color_bright_blue));
     cancle.setTextColor(context.getResources().getColor(R.color.color_bright_blue));
     mTitle.setText(title);
     mMessage.setText(msg);
     ok.setText(sureStr);
     cancle.setText(cancelStr);
     cancle.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             callBack.cancelClick(dialog);
         }
     });
     ok.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             callBack.okClick(dialog);
         }
     });
     dialog.show();
 }


 /**
  * Confirm and cancel handlers for the alert, open and pay-failure dialogs; each is handed the
  * dialog and must dismiss it itself, as BasicFragment.showTimeOutDialog does.
  */
 public interface ClickCallBack {
     void okClick(Dialog dialog);

     void cancelClick(Dialog dialog);
 }


 /**
  * okClick receives only non-empty text from showInputDialog; cancelClick gets no input.
  */
 public interface ClickCallBackStr {
     void okClick(Dialog dialog, String input);

     void cancelClick(Dialog dialog);
 }


 /**
  * One handler per option of showSelectItemDialog, matching tv_select1 to tv_select3; the backdrop
  * dismissal reports nothing here.
  */
 public interface SelectCallBack {
     void select1(Dialog dialog);

     void select2(Dialog dialog);

     void select3(Dialog dialog);
 }

}
