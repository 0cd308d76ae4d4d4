/*
 * Holds the app's fixed settings: endpoint URLs, load-state codes and two counts. Each URL is a
 * host, a path and one of two query suffixes joined with +. Most URLs use the token suffix. Login,
 * the two findpass steps and the image uploads use the plain suffix, and URL_PUBLISH_PRODUCT_IMG
 * and URL_CHANGE_MY_ICON resolve to the same string. The final String and int fields are
 * compile-time constants, so Java copies their values into each class that uses them, and changing
 * one here means rebuilding those classes too.
 */
package com.elritia.hairdress.design.basic;

/**
 * Used only through its static fields; it declares no constructor, so Java supplies a public
 * default one.
 */
public class Constants {
    public static final String APP_ID = "YOUR_APP_ID";//app appid
    /**
     * Host for nearly every endpoint below, for example URL_LOGIN = HTTP_PUBLIC + "/v1/user/login"
     * + RESPONSE_FORMAT. It has no trailing slash, so every path joined to it must start with "/".
     */
    public static final String HTTP_PUBLIC = "https://dapi.service.example";
    /**
     * A separate host using plain http; none of the URLs declared in this class is built on it.
     */
    public static final String HTTP_PUBLIC1 = "http://pic.service.example";
    /**
     * Host for only the two hairstyle URLs at the end of the class; every other URL here is built
     * on HTTP_PUBLIC.
     */
    public static final String HTTP_PUBLIC_USER = "https://api.service.example";
    /**
     * This suffix opens the query string with "?", so any URL built with it must not get a second
     * "?"; extra parameters go after it, joined with "&".
     */
    public static final String RESPONSE_FORMAT = "?response_code=json";
    /**
     * Same suffix plus a token parameter with no value, so every URL built with it ends in
     * "token=". The caller must append the token text directly, as in URL_MY_INCOME + token, and
     * any later parameter then needs a leading "&".
     */
    public static final String RESPONSE_FORMAT_TOKEN = "?response_code=json&token=";


    /**
     * Four load-state codes from 0 to 3, compared by name, so the values must stay distinct;
     * LOAD_NORMAL_EMPTY is 3, not a variant of 0, despite sharing the LOAD_NORMAL prefix.
     */
    public static final int LOAD_NORMAL = 0; //正常有数据
    /** 加载失败 */
    public static final int LOAD_FAIL = 1;
    /** 网络请求出错  */
    public static final int NET_ERROR = 2;
    /** 空数据 */
    public static final int LOAD_NORMAL_EMPTY = 3;

    /**
     * Fixed counts of 10 and 20, exposed by name so every caller shares one value.
     */
    public static final int LIMIT_TEN = 10;
    public static final int LIMIT_TWENTY = 20;

    /**
     * Unlike every other field here this one is not final. It is therefore computed during class
     * initialization instead of being inlined into callers, and any code can reassign it.
     */
    public static String URL_GET_SUBCRIBE = HTTP_PUBLIC + "/v1/order/bell"+ RESPONSE_FORMAT_TOKEN;

    /**
     * 登陆的  Post
     */
    public static final String URL_LOGIN = HTTP_PUBLIC + "/v1/user/login"+ RESPONSE_FORMAT;
    /**
     * 获取验证码
     */
    public static final String URL_GET_PHONE_CODE = HTTP_PUBLIC + "/v1/telcode/get"+RESPONSE_FORMAT_TOKEN;
    /**
     * 修改密码 通过手机号码
     */
    public static final String URL_CHECK_CODE_AND_PHONE = HTTP_PUBLIC + "/v1/user/findpass"+RESPONSE_FORMAT;
    /**
     * 设置密码
     */
    public static final String URL_SET_PASSWORD_AGAIN = HTTP_PUBLIC + "/v1/user/findpass2"+RESPONSE_FORMAT;
    /**
     * 修改密码，第一步
     */
    public static final String URL_CHANGE_PASSWORD_FIRST = HTTP_PUBLIC + "/v1/user/modifypass1"+RESPONSE_FORMAT_TOKEN;
    /**
     * 修改密码，第二步
     */
    public static final String URL_CHANGE_PASSWORD_SET = HTTP_PUBLIC + "/v1/user/changepwd"+RESPONSE_FORMAT_TOKEN;

    /**
     * 获取店铺信息
     */
    public static final String URL_SHOP_INFO = HTTP_PUBLIC +"/v1/person/shopinfo"+RESPONSE_FORMAT_TOKEN;

    /**
     * 修改上线状态
     */
    public static final String URL_CHANGE_ONLINE_STATE = HTTP_PUBLIC +"/v1/person/loginstate"+RESPONSE_FORMAT_TOKEN;

    /**
     * 获取个人中心信息
     */
    public static final String URL_PERSONAL_INFO =HTTP_PUBLIC + "/v1/person/staffinfo"+RESPONSE_FORMAT_TOKEN;
    /**
     * 获取未读消息
     */
    public static final String URL_UNREAD_NOTICE =HTTP_PUBLIC + "/v1/user/readmessage"+RESPONSE_FORMAT_TOKEN;
    /**
     * 获取MY消息列表
     */
    public static final String URL_MESSAGE =HTTP_PUBLIC + "/v1/message/list"+RESPONSE_FORMAT_TOKEN;
    /**
     * 回复消息
     */
    public static final String URL_REPLY_MESSAGE =HTTP_PUBLIC + "/v1/message/send"+RESPONSE_FORMAT_TOKEN;
    /**
     * 获取系统消息列表
     */
    public static final String URL_GET_MES_NOTICE_LIST =HTTP_PUBLIC + "/v1/messagenotic/list"+RESPONSE_FORMAT_TOKEN;
    /**
     * 获取消息详情
     */
    public static final String URL_SYSTEM_NOTICE_DETAIL =HTTP_PUBLIC + "/v1/messagenotic/info"+RESPONSE_FORMAT_TOKEN;
    /**
     * 删除系统消息
     */
    public static final String URL_DELETE_NOTICE =HTTP_PUBLIC + "/v1/messagenotic/del"+RESPONSE_FORMAT_TOKEN;
    /**
     * 获取个人资料
     */
    public static final String URL_INTRODUCT_INFO =HTTP_PUBLIC + "/v1/person/personal"+RESPONSE_FORMAT_TOKEN;
    /**
     * 修改个人资料
     */
    public static final String URL_INTRODUCT_INFO_CHANGE =HTTP_PUBLIC + "/v1/person/modifyinfo"+RESPONSE_FORMAT_TOKEN;
    /**
     * 上传image
     */
    public static final String URL_PUBLISH_PRODUCT_IMG = HTTP_PUBLIC +"/v1/imgupload/upload"+RESPONSE_FORMAT;
    /**
     * 我的个人服务接口
     */
    public static final String URL_SERVICE_OF_MY =HTTP_PUBLIC + "/v1/server/staffserver"+RESPONSE_FORMAT_TOKEN;
    /**
     * 预约我的
     */
    public static final String URL_SUBSCRIBE_MY =HTTP_PUBLIC + "/v1/order/appointserver"+RESPONSE_FORMAT_TOKEN;
    /**
     * 接单提醒
     */
    public static final String URL_ACCEPT_OR_NOTICE_ORDER =HTTP_PUBLIC + "/v1/order/orderstate"+RESPONSE_FORMAT_TOKEN;
    /**
     * 全部服务接口
     */
    public static final String URL_ALL_SERVICE =HTTP_PUBLIC + "/v1/server/shopservice"+RESPONSE_FORMAT_TOKEN;
    /**
     * 添加服务项目
     */
    public static final String URL_ADD_SERVICE =HTTP_PUBLIC + "/v1/server/addproject"+RESPONSE_FORMAT_TOKEN;
    /**
     * 删除服务
     */
    public static final String URL_DELETE_SERVICE =HTTP_PUBLIC + "/v1/server/deleteproject"+RESPONSE_FORMAT_TOKEN;
    /**
     * 我的作品列表
     */
    public static final String URL_PRODUCT_OF_MY =HTTP_PUBLIC + "/v1/work/staffworks"+RESPONSE_FORMAT_TOKEN;
    /**
     * 发布作品
     */
    public static final String URL_PUBLISH_PRODUCT_PUBLISH =HTTP_PUBLIC + "/v1/work/addstaffworks"+RESPONSE_FORMAT_TOKEN;
    /**
     * 删除我的作品
     */
    public static final String URL_DELETE_PRODUCT =HTTP_PUBLIC + "/v1/work/delstaffworks"+RESPONSE_FORMAT_TOKEN;
    /**
     * 个人信息更改接口
     */
    public static final String URL_CHANGE_PERSONAL_INFO =HTTP_PUBLIC + "/v1/person/modifinfo"+RESPONSE_FORMAT_TOKEN;
    /**
     * 修改头像
     */
    public static final String URL_CHANGE_MY_ICON =HTTP_PUBLIC + "/v1/imgupload/upload"+RESPONSE_FORMAT;
    /**
     * 修改头像路径接口
     */
    public static final String URL_CHANGE_ICON_PATH =HTTP_PUBLIC + "/v1/person/modifyhead"+RESPONSE_FORMAT_TOKEN;
    /**
     * 我的收入
     */
    public static final String URL_MY_INCOME =HTTP_PUBLIC + "/v1/income/incomeinfo"+RESPONSE_FORMAT_TOKEN;
    /**
     * 我的余额
     */
    public static final String URL_MY_INCOME_BANLANCE =HTTP_PUBLIC + "/v1/income/wallet"+RESPONSE_FORMAT_TOKEN;
    /**
     * 我的提现
     */
    public static final String URL_MY_INCOME_WITHDRAWALS =HTTP_PUBLIC + "/v1/income/withdraw"+RESPONSE_FORMAT_TOKEN;
    /**
     * 我的提现详情
     */
    public static final String URL_MY_INCOME_WITHDRAWALS_DETAIL =HTTP_PUBLIC + "/v1/income/withdrawdetail"+RESPONSE_FORMAT_TOKEN;
    /**
     * 奖励金列表
     */
    public static final String URL_REWARD_DATA =HTTP_PUBLIC + "/v1/income/award"+RESPONSE_FORMAT_TOKEN;
    /**
     * 订单列表
     */
    public static final String URL_ORDER_OF_MY =HTTP_PUBLIC + "/v1/order/orderinfo"+RESPONSE_FORMAT_TOKEN;
    /**
     * 预约订单详情
     */
    public static final String URL_ORDER_OR_RESERVATION_DETAIL =HTTP_PUBLIC + "/v1/order/orderdetail"+RESPONSE_FORMAT_TOKEN;
    /**
     * 我的评价列表
     */
    public static final String URL_MY_EVALUATE =HTTP_PUBLIC + "/v1/evaluate/stafftocus"+RESPONSE_FORMAT_TOKEN;
    /**
     * 评论质检
     */
    public static final String URL_EVALUATE_ORDER =HTTP_PUBLIC + "/v1/evaluate/comment"+RESPONSE_FORMAT_TOKEN;
    /**
     * 接单列表
     */
    public static final String URL_RECEIVE_EVALUATE =HTTP_PUBLIC + "/v1/evaluate/myevaluate"+RESPONSE_FORMAT_TOKEN;
    /**
     * 判断是否可接单
     */
    public static final String URL_JUDGE_RECEIVE_ORDER =HTTP_PUBLIC + "/v1/open-order/exist"+RESPONSE_FORMAT_TOKEN;
    /**
     * 接单查看
     */
    public static final String URL_RECEIVE_ORDER_DETAIL =HTTP_PUBLIC + "/v1/open-order/detail"+RESPONSE_FORMAT_TOKEN;
    /**
     * 接单服务时扣除金额,掉接单支付接口
     */
    public static final String URL_OPEN_ORDER_PAY =HTTP_PUBLIC + "/v1/open-order/pay"+RESPONSE_FORMAT_TOKEN;




    //-----------------------------------接口-------------------------------------------------------
    /**
     * 发型预约列表接口
     */
    public static final String URL_HARISTYLE = HTTP_PUBLIC_USER +"/v1/hairstyle/list"+RESPONSE_FORMAT_TOKEN;

    /**
     * 发型预约详情接口
     */
    public static final String URL_HARISTYLE_DETAIL =HTTP_PUBLIC_USER +"/v1/hairstyle/detailed"+RESPONSE_FORMAT_TOKEN;

}
