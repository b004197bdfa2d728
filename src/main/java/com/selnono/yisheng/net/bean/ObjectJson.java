/*
 * Turns a map of keys and values into a JSON string with fastjson. CreateObjectJson copies the
 * whole map into a JSONObject in one call, and CreateObjectStringJson copies it entry by entry.
 * Both then serialise it, so values such as lists of beans come out as nested JSON. A private
 * sample method builds two bean lists, serialises them and parses one back.
 */
package com.selnono.yisheng.net.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.net.bean.tele.TeleTimeLaw;
import com.selnono.yisheng.net.bean.tele.TeleTimeNonLaw;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * json类，有类转json字符串
 */
public class ObjectJson {

    public String CreateObjectJson(Map<String, Object> mapvalues) {
        JSONObject jsonObject = new JSONObject();
        // Copies every entry at once; later duplicate keys cannot occur because the source is
        // already a map.
        jsonObject.putAll(mapvalues);
        String jsonString = jsonObject.toJSONString();
        return jsonString;
    }


    public String CreateObjectStringJson(Map<String, Object> mapvalues){
        JSONObject jsonObject = new JSONObject();
        for(Map.Entry<String,Object>  entry : mapvalues.entrySet()){
            // The key is already a String, so toString returns the same text; a null key makes
            // this call throw a NullPointerException.
            jsonObject.put(entry.getKey().toString(),entry.getValue());
        }
        String jsonString = jsonObject.toJSONString();
        return jsonString;
    }


    private void CreateTemp() {
        Map<String, Object> ServiceMap = new HashMap<>();
        List<TeleTimeLaw> listlaw = new ArrayList<>();
        List<TeleTimeNonLaw> listNonLaws = new ArrayList<>();
        // Builds three entries of each kind, with weekday values 0, 1 and 2.
        for (int i = 0; i < 3; i++) {
            TeleTimeLaw timelaw = new TeleTimeLaw();
            timelaw.setTime_id("1,2,3");
            timelaw.setWeekday(i);
            listlaw.add(timelaw);

            TeleTimeNonLaw nonLaw = new TeleTimeNonLaw();
            nonLaw.setSpecial_timestamp(123456789L);
            nonLaw.setTime_id("3,4,5");
            nonLaw.setWeekday(i);
            listNonLaws.add(nonLaw);
        }

        // The keys "1" and "2" each map to a list, so each key becomes a JSON array of three
        // objects.
        ServiceMap.put("1", listlaw);
        ServiceMap.put("2", listNonLaws);
        ObjectJson objectJson = new ObjectJson();
        String s = objectJson.CreateObjectJson(ServiceMap);
        LogUtil.i("objson", s);


        JSONObject jsonObject2 = JSON.parseObject(s);
        // The map has no key "3", so getString returns null here.
        String price1 = jsonObject2.getString("3");
        String s1 = jsonObject2.getString("1");
        // Parses the array stored under "1" back into three TeleTimeLaw beans.
        List<TeleTimeLaw> juberquery = JSON.parseArray(s1,TeleTimeLaw.class);


    }





}
