/*
 * Lets the user withdraw income: it shows the available balance passed in by the caller, limits
 * the amount field to one decimal point and two decimal places, and offers two payout channels as
 * two image toggles where only one is selected. On confirm the amount is checked against zero and
 * against the balance. Then the channel code, the amount and any non-empty account name and real
 * name are sent to that channel's activity, which is started for a result. When that activity
 * returns RESULT_OK, this screen passes RESULT_OK to its own caller and closes.
 */
package com.elritia.hairdress.design.personalcenter.aty.income;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.aty.BasicActivity;
import com.elritia.hairdress.design.commtool.ToastUtils;
import com.elritia.hairdress.design.commtool.Tools;

/**
 * @Description: 提现金额
 */

public class CashActivity extends BasicActivity implements View.OnClickListener {
    /**
     * Request code for the payout screen; onActivityResult passes success on only when the
     * returned code matches this one.
     */
    private final static int REQUEST_TO_PAY_CASH = 30;

    /**
     * Available balance as a string from the caller; initView shows it in tv_money, and the
     * confirm handler parses tv_money as the upper limit.
     */
    private String cashAmount;
    private TextView tv_money;
    private EditText edt_cash;
    private ImageView img_chat, img_pay;
    /**
     * Account name and real name from the caller, forwarded to the payout screen only when
     * non-empty.
     */
    private String alipay_username;
    private String realname;

    // 10微信  20支付宝
    private int type = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash);
        // On Lollipop and later the toolbar's top padding is set to the status bar height from
        // Tools.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = Tools.getStatusBarHeight(this);
            View v = findViewById(R.id.main＿toolbar);
            v.setPadding(0, statusBarHeight, 0, 0);
        }
        // Order matters: initView reads cashAmount, so the intent is read first, and setListener
        // attaches to views that initView looks up.
        getIntentData();
        initView();
        setListener();
        setData();
    }

    private void getIntentData() {
        cashAmount = getIntent().getStringExtra("cashAmount");
        alipay_username = getIntent().getStringExtra("alipay_username");
        realname = getIntent().getStringExtra("realname");
    }

    @Override
    public void initView() {
        TextView txt_titile=(TextView) findViewById(R.id.tv_title);
        txt_titile.setText("收入提现");

        tv_money = (TextView) findViewById(R.id.tv_money);
        // An empty or missing amount shows "0", so the confirm handler still has a number to parse
        // for the balance.
        if (!TextUtils.isEmpty(cashAmount)) {
            tv_money.setText(cashAmount);
        } else {
            tv_money.setText("0");
        }
        edt_cash = (EditText) findViewById(R.id.edt_cash);
        img_chat = (ImageView) findViewById(R.id.img_chat);
        img_pay = (ImageView) findViewById(R.id.img_pay);
    }

    private void setListener() {
        // The pay toggle starts selected to match the default type of 20.
        img_pay.setSelected(true);
        img_chat.setOnClickListener(this);
        img_pay.setOnClickListener(this);
        findViewById(R.id.tv_sure).setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        edt_cash.addTextChangedListener(new TextWatcher() {
            private StringBuffer str_buf_;    //保存输入的数据
            private int selection_start_;
            private int count_decimal_points_ = 0;    //保存输入数据中 . 出现的次数
            // Runs after beforeTextChanged has set count_decimal_points_ for the text before this
            // edit. Only insertions (before == 0) are filtered: a lone leading point is cleared,
            // and when a point already existed, a second point or a digit more than two places
            // after it is removed.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                str_buf_ = new StringBuffer(s.toString().trim());

                // A point typed into an empty field is cleared. setText re-enters this watcher
                // with before equal to the old length of 1, so the last branch sets
                // selection_start_ to 0.
                if (before == 0 && s.length() == 1 && s.charAt(start) == '.')
                {
                    edt_cash.setText("");
                }
                else if (before == 0 && count_decimal_points_ == 1)
                {
                    // Example with "12.3": the point is at index 2, so a digit typed at start 4
                    // gives 4 - 2 = 2 and is kept, while one typed at start 5 gives 3 and is
                    // removed; a digit typed before the point gives a negative difference and is
                    // kept.
                    if (s.charAt(start) != '.')
                    {
                        //屏蔽小数点后两位以后的输入
                        if (start - str_buf_.indexOf(".") <= 2)
                            selection_start_ = str_buf_.length();
                        else
                        {
                            // setText re-enters this watcher; that nested call has before set to
                            // the old length, so its last branch sets selection_start_ to the end
                            // of the shortened text.
                            str_buf_.deleteCharAt(start);
                            edt_cash.setText(str_buf_);
                        }
                    }
                    else
                    {
                        //删除除第一个小数点外的点
                        str_buf_.deleteCharAt(start);
                        // A second point is removed the same way, and the nested call moves the
                        // cursor to the end.
                        edt_cash.setText(str_buf_);
                    }
                }
                else
                    selection_start_ = str_buf_.length();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {
                // Runs before the edit, so the flag shows whether a point existed before this
                // change.
                if (s.toString().contains("."))
                    count_decimal_points_ = 1;
                else
                    count_decimal_points_ = 0;
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Applies the cursor position chosen in onTextChanged.
                edt_cash.setSelection(selection_start_);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_chat:
                // Selecting one toggle clears the other and sets type to 10 or 20; tapping the
                // toggle that is already selected changes nothing.
                if (!img_chat.isSelected()) {
                    img_chat.setSelected(true);
                    img_pay.setSelected(false);
                    type = 10;
                }
                break;
            case R.id.img_pay:
                if (!img_pay.isSelected()) {
                    img_chat.setSelected(false);
                    img_pay.setSelected(true);
                    type = 20;
                }
                break;
            case R.id.tv_sure:
                String money = edt_cash.getText().toString();
                // The empty and lone-point checks must come first, because Double.valueOf("") and
                // Double.valueOf(".") throw. Inputs like "0" or "0.00" are also rejected.
                if (TextUtils.isEmpty(money) || ".".equals(money) || Double.valueOf(money) == 0) {
                    ToastUtils.showToast(CashActivity.this, "请填写要提现的金额");
                    return;
                }
                String balance = tv_money.getText().toString();
                // Both sides are parsed as doubles, so an amount equal to the balance passes.
                if (Double.valueOf(money) > Double.valueOf(balance)) {
                    ToastUtils.showToast(CashActivity.this, "提现金额不能大于可提现金额");
                    return;
                }
                Intent i = new Intent();
                // Type 10 goes to CashToChatActivity and any other value to CashToPayActivity.
                if (10 == type) {
                    i.setClass(this, CashToChatActivity.class);
                } else {
                    i.setClass(this, CashToPayActivity.class);
                }
                // Optional extras are added only when non-empty, so the next screen finds them
                // missing rather than empty.
                if (!TextUtils.isEmpty(alipay_username)) {
                    i.putExtra("alipay_username", alipay_username);
                }
                if (!TextUtils.isEmpty(realname)) {
                    i.putExtra("realname", realname);
                }
                i.putExtra("type", type);
                i.putExtra("amountMoney", money);
                // Started for a result so that a successful withdrawal also closes this screen
                // through onActivityResult.
                startActivityForResult(i,REQUEST_TO_PAY_CASH);
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for this request code is passed up; any other result leaves this screen
        // open.
        if(resultCode== Activity.RESULT_OK && requestCode==REQUEST_TO_PAY_CASH){
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
