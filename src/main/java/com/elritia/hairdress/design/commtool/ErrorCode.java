package com.elritia.hairdress.design.commtool;

/**
 * HTTP status codes and the Chinese text shown to users for them.
 */
public class ErrorCode {

    public static final int CODE_200 =200 ; //OK

    public static final int CODE_201 =201 ; //响应 POST 请求时成功创建一个资源
    public static final int CODE_304 =304; //资源没有被修改

    public static final int CODE_400 =400; //错误的请求	Bad Request
    public static final int CODE_401 =401; //验证失败	Unauthorized
    public static final int CODE_403 =403; //已经经过身份验证的用户不允许访问指定的 API 末端	Forbidden
    public static final int CODE_404 =404; //所请求的资源不存在	Not Found
    public static final int CODE_405 =405; //不被允许的方法	Method Not Allowed
    public static final int CODE_415 =415; //不支持的媒体类型	Unsupported Media Type
    public static final int CODE_422 =422; //数据验证失败	Unprocessable Entity
    public static final int CODE_429 =429; //请求过多	Too Many Requests
    public static final int CODE_500 =500; //服务器错误

    public static final int CODE_204 =204 ; //No Content

    /**
     * Never returns null: any code not listed, for example 302 or 502, gets the fallback text.
     */
    public static String getCodeResult(int code){
        String result = null;
        switch (code){
            case CODE_200:result ="OK";break;
            case CODE_201:result ="响应 POST 请求时成功创建一个资源";break;
            case CODE_304:result ="资源没有被修改";break;
            case CODE_400:result ="错误的请求";break;
            case CODE_401:result ="验证失败";break;
            case CODE_403:result ="已经经过身份验证的用户不允许访问指定的 API 末端";break;
            case CODE_404:result ="所请求的资源不存在";break;
            case CODE_405:result ="不被允许的方法";break;
            case CODE_415:result ="不支持的媒体类型";break;
            case CODE_422:result ="数据验证失败";break;
            case CODE_429:result ="请求过多";break;
            case CODE_500:result ="内部服务器错误";break;
            case CODE_204:result ="该请求被成功处理";break;
            default:result = "未找到该响应错误" ;break;
        }
        return result;
    }
}
