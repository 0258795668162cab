package org.welsalor.base.util;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns server JSON into result beans (public fields or setters) and objects back into JSON.
 */
public class JsonUtil {
    public static <T> T parse(String json, Class<T> clz) throws JSONException {
        try {
            return JSON.parseObject(json, clz);
        } catch (com.alibaba.fastjson.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public static <T> T parseObject(JSONObject json, Class<T> clz) throws JSONException {
        return parse(json.toString(), clz);
    }

    /**
     * One element of clz per array element, or null for a null array.
     */
    public static Object[] parseArray(JSONArray array, Class<?> clz) {
        if (array == null) {
            return null;
        }
        List<?> list = JSON.parseArray(array.toString(), clz);
        return list.toArray();
    }

    public static String toJson(Object obj) {
        return JSON.toJSONString(obj);
    }
}
