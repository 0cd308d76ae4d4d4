/*
 * Converts org.json objects from server responses into the app's model beans. Each static method
 * creates a fresh bean and copies named fields with the opt getters, so a missing key gives an
 * empty string, or 0 for numeric fields, instead of an exception. The order converter passes each
 * entry of its "xiangmu" array to the charge-item converter, while the evaluation and comment
 * converters build reduced name-and-price charge items inline. Image fields become full addresses
 * by putting a fixed host prefix in front of the relative path from the JSON.
 */
package com.elritia.hairdress.design.commtool;

import com.elritia.hairdress.design.main.bean.MesNoticeModel;
import com.elritia.hairdress.design.order.model.IncomeModel;
import com.elritia.hairdress.design.order.model.MyEvaluateModel;
import com.elritia.hairdress.design.order.model.OrderChargeItem;
import com.elritia.hairdress.design.order.model.RecEvaluateModel;
import com.elritia.hairdress.design.order.model.SubscribeAndOrderModel;
import com.elritia.hairdress.design.personalcenter.model.ProductModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONToClassUtils {

    /**
     * 订单JSON转实体
     */
    public static SubscribeAndOrderModel toTransformOrderModel(JSONObject object){
        // Each call returns a new bean; nothing is cached or shared between calls.
        SubscribeAndOrderModel orderModel=new SubscribeAndOrderModel();
        // Amount, score, income and price fields are kept as the strings sent; only the timestamps
        // and state are read as numbers, giving 0 when the key is absent.
        orderModel.setAmount(object.optString("amount"));
        orderModel.setAppoint_time(object.optLong("appoint_time"));
        orderModel.setId(object.optString("id"));
        orderModel.setName(object.optString("name"));
        orderModel.setPortrait(object.optString("portrait"));
        orderModel.setTel(object.optString("tel"));
        orderModel.setState(object.optInt("state"));
        orderModel.setCutomerid(object.optString("cutomerid"));
        orderModel.setScore(object.optString("score"));
        orderModel.setStaffincome(object.optString("staffincome"));
        orderModel.setCreated_at(object.optLong("created_at"));
        orderModel.setNumber(object.optString("number"));
        orderModel.setDiff_price(object.optString("diff_price"));
        orderModel.setReward_price(object.optString("reward_price"));
        orderModel.setDiscount(object.optString("discount"));
        orderModel.setDiscount_amount(object.optString("discount_amount"));

        // optJSONArray yields null both when the key is missing and when the value is not an
        // array, and the check below covers both cases.
        JSONArray xiangmu=object.optJSONArray("xiangmu");

        // When "xiangmu" is missing or empty, setItems is not called, so the bean keeps whatever
        // items value it was built with rather than receiving an empty list.
        if(xiangmu==null || xiangmu.length()==0){

        }else{
            // The length is read once because the array is not changed while it is being walked.
            int length=xiangmu.length();
            ArrayList<OrderChargeItem> orderChargeItems=new ArrayList<>();
            for(int i=0;i<length;i++){
                JSONObject jsonObject=xiangmu.optJSONObject(i);
                // Each element goes through toTransformOrderChargeItem, so order items carry name,
                // price, checked flag and id; for example, a two-element array yields a two-item
                // list in the same order.
                OrderChargeItem orderChargeItem=toTransformOrderChargeItem(jsonObject);
                orderChargeItems.add(orderChargeItem);
            }
            orderModel.setItems(orderChargeItems);

        }
        return orderModel;
    }

    /**
     * 订单费用JSON转实体
     */
    public static OrderChargeItem toTransformOrderChargeItem(JSONObject object){
        // The checked flag is read as an int and is 0 when absent; the other three fields are kept
        // as strings.
        OrderChargeItem model=new OrderChargeItem();
        model.setName(object.optString("name"));
        model.setPrice(object.optString("price"));
        model.setChecked(object.optInt("checked"));
        model.setId(object.optString("id"));

        return model;
    }

    /**
     * 商品JSON转实体
     */
    public static ProductModel toTransformProductModel(JSONObject object){
        ProductModel model=new ProductModel();
        model.setName(object.optString("name"));
        // The relative cover path is appended to a fixed image host, so a missing "cover" leaves
        // only the host prefix.
        model.setCover("http://pic.hairsalon.example"+object.optString("cover"));
        model.setId(object.optString("id"));
        return model;
    }

    /**
     * 评价JSON转实体
     */
    public static RecEvaluateModel toTransformEvaluateModel(JSONObject object){
        RecEvaluateModel model=new RecEvaluateModel();
        model.setContent(object.optString("content"));
        model.setId(object.optString("id"));
        model.setName(object.optString("name"));
        // The reviewer portrait gets the same host prefix as the product cover.
        model.setPortrait("http://pic.hairsalon.example"+object.optString("portrait"));
        // The grades and the order count are kept as the strings sent.
        model.setServer_grade(object.optString("server_grade"));
        model.setSkill_grade(object.optString("skill_grade"));
        model.setOrder_num(object.optString("order_num"));
        model.setCreated_at(object.optLong("created_at"));

        // Each element of "img" holds a thumbnail path under "abbr" and a full-size path under
        // "filepath".
        JSONArray img=object.optJSONArray("img");

        if(img==null || img.length()==0){

        }else{
            // Both lists are filled in one pass, so index i in each list refers to the same image.
            ArrayList<String> imgAbbrList=new ArrayList<>();
            ArrayList<String> imgfileList=new ArrayList<>();
            for(int i=0;i<img.length();i++){
                JSONObject imgObj=img.optJSONObject(i);
                imgAbbrList.add("http://pic.hairsalon.example"+imgObj.optString("abbr"));
                // For example, three image objects give two lists of three prefixed addresses
                // each, in array order.
                imgfileList.add("http://pic.hairsalon.example"+imgObj.optString("filepath"));
            }
            model.setImgAbbrList(imgAbbrList);
            model.setImgfileList(imgfileList);
        }
        JSONArray xiangmu=object.optJSONArray("xiangmu");
        if(xiangmu==null || xiangmu.length()==0){

        }else{
            // Unlike the order converter, items here get only a name and a price; checked and id
            // keep their bean defaults.
            ArrayList<OrderChargeItem> orderChargeItems=new ArrayList<>();
            for(int j=0;j<xiangmu.length();j++){
                OrderChargeItem orderChargeItem=new OrderChargeItem();
                JSONObject chargeObj=xiangmu.optJSONObject(j);
                orderChargeItem.setName(chargeObj.optString("name"));
                orderChargeItem.setPrice(chargeObj.optString("price"));
                orderChargeItems.add(orderChargeItem);
            }
            model.setEvaluateChargeList(orderChargeItems);
        }
        return model;
    }

    /**
     * 评论JSON转实体
     */
    public static MyEvaluateModel toTransformMyEvaluateModel(JSONObject object){
        MyEvaluateModel model=new MyEvaluateModel();
        model.setCid(object.optString("cid"));
        // Here created_at is kept as a string, while the order and evaluation converters read it
        // as a long.
        model.setCreated_at(object.optString("created_at"));
        model.setGrade(object.optString("grade"));
        model.setName(object.optString("name"));

        model.setPortrait("http://pic.hairsalon.example"+object.optString("portrait"));
        model.setOrderid(object.optString("orderid"));
        model.setTel(object.optString("tel"));
        // The "server" array supplies the service lines of the comment; each line is reduced to
        // name and price and stored through setServername.
        JSONArray server=object.optJSONArray("server");

        if(server==null || server.length()==0){

        }else{
            int length=server.length();
            ArrayList<OrderChargeItem> orderChargeItems=new ArrayList<>();
            for(int i=0;i<length;i++){
                JSONObject data=server.optJSONObject(i);
                OrderChargeItem item=new OrderChargeItem();
                item.setName(data.optString("name"));
                item.setPrice(data.optString("price"));
                orderChargeItems.add(item);
            }
            model.setServername(orderChargeItems);
        }
        return model;
    }

    /**
     * 收入JSON转实体
     */
    public static IncomeModel toTransformIncomeModel(JSONObject object){
        IncomeModel incomeModel=new IncomeModel();
        // Income date and amount stay strings, while the conduct and release flags are ints that
        // are 0 when absent.
        incomeModel.setCreated_at(object.optString("created_at"));
        incomeModel.setAmount(object.optString("amount"));
        incomeModel.setDetail(object.optString("detail"));
        incomeModel.setConduct(object.optInt("conduct"));
        incomeModel.setRelease(object.optInt("release"));
        return incomeModel;
    }

    /**
     * 转换成BEAN 信息提醒
     */
    public static MesNoticeModel toTransformMesNoticeModel(JSONObject object){
        MesNoticeModel mesNoticeModel = new MesNoticeModel();
        mesNoticeModel.setId(object.optString("id"));
        mesNoticeModel.setInfo_id(object.optString("info_id"));
        // isread and type are read as ints and are 0 when missing; this portrait is stored without
        // the host prefix that other converters add.
        mesNoticeModel.setIsread(object.optInt("isread"));
        mesNoticeModel.setPortrait(object.optString("portrait"));
        mesNoticeModel.setSub_title(object.optString("sub_title"));
        mesNoticeModel.setTitle(object.optString("title"));
        mesNoticeModel.setType(object.optInt("type"));
        mesNoticeModel.setUpdated_at(object.optString("updated_at"));
        return mesNoticeModel;
    }
}
