/*
 * Converts between org.json values, Java arrays, vectors and delimited strings, and edits
 * JSONObject fields in place. Most parsing helpers swallow exceptions and return an empty result
 * instead of failing, while obj and array return null on failure and jsonArrayStringToHeaderMap
 * returns null for null input. The replace, renameKey, removeHtml and replaceJsonArray methods
 * change the object passed in rather than returning a copy, and MergeJsonArray appends into its
 * first argument. Several helpers count a string as present only when Utils.exist accepts it.
 */
package com.velvono.common.utils;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * A null array gives an empty vector; non-string items are stored in their text form.
     */
    public static Vector<String> JsonArrayToVectorInString(JSONArray jarray){
        Vector<String> list = new Vector();
        if (jarray != null){
            for(int i = 0 ; i< jarray.length(); i++){
                String item = jarray.optString(i);
                list.add(item);
            }
        }
        return list;
    }
    /**
     * jarray must not be null; items that cannot be read as int become 0.
     */
    public static Vector<Integer> JsonArrayToVectorInInteger(JSONArray jarray){
        Vector<Integer> list = new Vector();
        for(int i = 0 ; i< jarray.length(); i++){
            int item = jarray.optInt(i);
            list.add(item);
        }
        return list;
    }

    /**
     * Appends into jarraySource itself and returns it, e.g. [1,2] merged with [3] leaves the
     * source as [1,2,3]. With a null source the second array object is returned as is, and a null
     * or empty second array returns the source untouched.
     */
    public  static JSONArray MergeJsonArray(JSONArray jarraySource, JSONArray jarray){
        if (jarray != null && jarray.length() != 0) {
            if (jarraySource == null) {
                jarraySource = jarray;
            } else {
                try {
                    int n = jarray.length();
                    for (int i = 0; i < n; i++) {
                        jarraySource.put(jarray.get(i));
                    }
                } catch (Exception e) {
                }
            }
        }
        return jarraySource;
    }

    /**
     * A null array gives ""; {1, 2} gives "[1,2]".
     */
    public static String intToJsonArrayStr(int[] data){
        if (data == null) return "";
        JSONArray jarry = new JSONArray();
        for(int i : data){
            jarry.put(i);
        }
        return jarry.toString();
    }

    /**
     * Joins only items that Utils.exist accepts, then strips the trailing gap. Example:
     * ["a","","b"] with "," builds "a,b,", the last "," sits at index 3 == 4 - 1, and "a,b" is
     * returned.
     */
    public static String arrayToString(String[] data, String gap) {
        if (data == null) return "";

        String result = "";
        for(int i = 0 ; i< data.length; i++ ) {
            String item = data[i];
            if (Utils.exist(item)) {
                result += item + gap;
            }
        }
        int lastindex = result.lastIndexOf(gap);
        if (lastindex > 0 && lastindex == result.length() - gap.length()) {
            return result.substring(0, lastindex);
        }else return result;
    }

    /**
     * Never returns null: null or unparsable input gives an empty array, and items that are not
     * numbers become 0.
     */
    public static int[] jsonArryToInt(String json){
        int[] result = null;
        try {
            if (json != null){
                JSONArray jsonarray = new JSONArray(json);
                if (jsonarray != null){
                    int length = jsonarray.length();
                    result = new int[length];
                    for(int i = 0 ; i< length ; i++){
                        int key = jsonarray.optInt(i);
                        result[i] = key;
                    }
                }
            }
        } catch (Exception e) {
        } finally{
            if(result == null){
                result = new int[0];
            }
        }
        return result;
    }

    /**
     * Same contract as the int version: null or unparsable input gives an empty array.
     */
    public static String[] jsonArryToString(String json){
        String[] result = null;
        try {
            if (json != null){
                JSONArray jsonarray = new JSONArray(json);
                if (jsonarray != null){
                    int length = jsonarray.length();
                    result = new String[length];
                    for(int i = 0 ; i< length ; i++){
                        String key = jsonarray.optString(i);
                        result[i] = key;
                    }
                }
            }
        } catch (Exception e) {
        } finally{
            if(result == null){
                result = new String[0];
            }
        }
        return result;
    }
    /**
     * Every item must be an object; one non-object item makes obj null, the exception resets
     * result, and the whole answer becomes an empty array.
     */
    public static String[] jsonArryToString(String json, String key){
        String[] result = null;
        try {
            if (Utils.exist(json)){
                JSONArray jsonarray = new JSONArray(json);
                if (jsonarray != null){
                    int length = jsonarray.length();
                    result = new String[length];
                    for(int i = 0 ; i< length ; i++){
                        JSONObject obj = jsonarray.optJSONObject(i);
                        result[i] = obj.optString(key);
                    }
                }
            }
        } catch (Exception e) {
            result = null;
        } finally{
            if(result == null){
                result = new String[0];
            }
        }
        return result;
    }

    /**
     * Unlike the String[] version, values are added one by one, so if a later item is not an
     * object, the values already collected are kept.
     */
    public static JSONArray jsonArryToSimpleArray(String json, String key){
        JSONArray result = new JSONArray();
        try {
            if (Utils.exist(json)){
                JSONArray jsonarray = new JSONArray(json);
                if (jsonarray != null){
                    int length = jsonarray.length();
                    for(int i = 0 ; i< length ; i++){
                        JSONObject obj = jsonarray.optJSONObject(i);
                        result.put(obj.optString(key));
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * stringArray must not be null.
     */
    public static JSONArray StringVectorToJSONArray(Vector<String> stringArray){
        JSONArray jarray = new JSONArray();
        int n = stringArray.size();
        for(int i = 0 ; i < n ; i++){
            jarray.put(stringArray.get(i));
        }
        return jarray;
    }

    /**
     * split takes a regular expression, so separators such as "." or "|" must be escaped, and
     * trailing empty pieces are dropped: "a,b," with "," gives ["a","b"]. json must not be null.
     */
    public static JSONArray StringToJSONArray(String json, String split){
        JSONArray jarray = new JSONArray();
        String[] stringArray = json.split(split);
        int n = stringArray.length ;
        for(int i = 0 ; i < n ; i++){
            jarray.put(stringArray[i]);
        }
        return jarray;
    }
    public static String[] StringVectorToArray(Vector<String> in){
        String[] result = new String[in.size()];
        for(int i = 0 ; i < in.size() ; i++){
            result[i] = in.get(i);
        }
        return result;
    }
    /**
     * An object with no keys makes names() return null, which ends in an empty map; an exception
     * partway keeps the keys already copied.
     */
    public static HashMap<String,String> jObjToMap(JSONObject jobj) {
        HashMap<String,String> md = new HashMap<String,String>();
        String key = null;
        try {
            int count = jobj.names().length();
            for (int i = 0; i < count; i++){
                key = jobj.names().getString(i);
                md.put(key, jobj.getString(key));
            }
        } catch (Exception e) {}
        return md;
    }

    /**
     * Each item is split at ':' and the piece before the first colon maps to the piece after it,
     * e.g. "Accept:text/html" gives Accept -> text/html. An item without a colon throws, leaving
     * the entries added so far.
     */
    public static HashMap<String,String> jsonArrayStringToHeaderMap(String jsonHeader){
        HashMap<String,String> result = null;
        try {
            if (jsonHeader != null){
                JSONArray jheads = new JSONArray(jsonHeader);
                result = new HashMap<String,String>();
                for(int i = 0 ; i < jheads.length() ; i++){
                    String head = jheads.optString(i);
                    result.put(head.split(":")[0], head.split(":")[1]);
                }
            }
        } catch (Exception e) {}
        return result;
    }

    /**
     * The value under name is split on ';'; a missing or empty value gives an empty array.
     */
    public static String[] loadArray(JSONObject json, String name){
        String[] result = null;
        String string = json.optString(name);
        if(Utils.exist(string)){
            result = string.split(";");
        }else{
            result = new String[0];
        }
        return result;
    }

    /**
     * gap is a regular expression; missing input gives an empty vector.
     */
    public static Vector<String> StringArrartoVector(String in, String gap){
        Vector<String> result = new Vector<String>();
        if(Utils.exist(in)){
            String[] array = in.split(gap);
            if (array != null && array.length != 0) {
                for(String item : array){
                    result.add(item);
                }
            }
        }
        return result;
    }

    public static boolean exist(JSONArray array){
        return (array != null && array.length() > 0);
    }

    public static void replace(JSONObject j, String key, int value) {
        try {
            j.remove(key);
            j.put(key, value);
        } catch (Exception e) {
        }
    }

    /**
     * The value is copied as text, so numbers become strings and a missing key puts "" under
     * keyTo. key and keyTo must differ, or the final remove deletes the value just written.
     */
    public static void renameKey(JSONObject j, String key, String keyTo) {
        try {
            String vaule = j.optString(key);
            j.put(keyTo, vaule);
            j.remove(key);
        } catch (Exception e) {
        }
    }

    public static void replace(JSONObject j, String key, double value) {
        try {
            j.remove(key);
            j.put(key, value);
        } catch (Exception e) {
        }
    }

    /**
     * A value that Utils.exist rejects leaves the existing entry as it was.
     */
    public static void replace(JSONObject j, String key, String value) {
        if (Utils.exist(value)) {
            try {
                j.remove(key);
                j.put(key, value);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The field is rewritten only when present, with the text returned by
     * RegexParser.removeHtmlAndBlank.
     */
    public static void removeHtml(JSONObject j, String key) {
        if (j.has(key)) {
            try {
                String value = j.optString(key);
                value = RegexParser.removeHtmlAndBlank(value);
                j.remove(key);
                j.put(key, value);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The value is copied as a string through replace(JSONObject, String, String), so an empty
     * value in toMerge does not overwrite source.
     */
    public static void replace(JSONObject source, JSONObject toMerge, String key) {
        if (toMerge.has(key)) {
            String value = toMerge.optString(key);
            replace(source, key, value);
        }
    }

    /**
     * When both arrays have the same length, each element gets only the six named fields copied
     * over and keeps its other fields; otherwise source's array is swapped for toMerge's whole.
     * Example: source with 3 entries and toMerge with 2 ends up with toMerge's 2.
     */
    public static void replaceJsonArray(JSONObject source, JSONObject toMerge, String key) {
        if (toMerge.has(key)) {
            JSONArray sourceArray = source.optJSONArray(key);
            JSONArray array = toMerge.optJSONArray(key);
            if (sourceArray != null && array != null && array.length() == sourceArray.length()) {
                for (int i = 0; i < array.length(); i++) {
                    replace(sourceArray.optJSONObject(i), array.optJSONObject(i), "tip");
                    replace(sourceArray.optJSONObject(i), array.optJSONObject(i), "hotkey");
                    replace(sourceArray.optJSONObject(i), array.optJSONObject(i), "name");
                    replace(sourceArray.optJSONObject(i), array.optJSONObject(i), "cost");
                    replace(sourceArray.optJSONObject(i), array.optJSONObject(i), "cooldown");
                    replace(sourceArray.optJSONObject(i), array.optJSONObject(i), "effect");
                }
            } else if (array != null) {
                source.remove(key);
                try {
                    source.put(key, array);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     *串转换为JSONObject
     * @param json json串
     * @return 解析失败返回null
     */
    public static JSONObject obj(String json){
        JSONObject result = null;
        try {
            result = new JSONObject(json);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 利用路径方式找到JSONObject
     * @param json 目标
     * @param paths 目录名称
     * @return 错误或没有返回空的JSONObject, 正确返回找到的JSONObject
     */
    public  static JSONObject obj(String json, String[] paths) {
        JSONObject result = JsonUtils.obj(json);
        if (result !=null) {
            for(String item:paths){
                result = result.optJSONObject(item);
                if (result == null) break;
            }
        }
        if (result == null){
            result = new JSONObject();
        }
        return result;
    }

    /**
     *串转换为JSONArray
     * @param json json串
     * @return 解析失败返回null
     */
    public static JSONArray array(String json){
        JSONArray result = null;
        try {
            result = new JSONArray(json);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Missing keys yield "" in the matching slot, so the result always has keysKey.length entries.
     */
    public  static String[] objToStringArray(JSONObject object,String[] keysKey){
        String[] result = new String[keysKey.length];
        for (int i = 0; i < keysKey.length; i++) {
            result[i] = object.optString(keysKey[i], "");
        }
        return result;
    }

    public static void remove(JSONObject obj, String[] keys){
        for (String key: keys) {
            obj.remove(key);
        }
    }

    /**
     * Returns the first object in array order whose value for key equals keyValue, or null when
     * none does or keyValue is rejected by Utils.exist.
     */
    public static JSONObject findByKey(JSONArray jarray, String key, String keyValue){
        JSONObject result = null;
        if( (jarray != null) && Utils.exist(keyValue)){
            for(int i = 0 ; i <jarray.length(); i++){
                JSONObject item = jarray.optJSONObject(i);
                String value = item.optString(key);
                if(Utils.exist(value) && value.equals(keyValue) ){
                    result = item;
                    break;
                }
            }
        }
        return result;
    }
    public static String addFilter(String baseFilter, String newFilter){
        return addFilter(baseFilter, newFilter , ";");
    }
    /**
     * "a" plus "b" gives "a;b" with the default gap; an empty base gives just "b".
     */
    public static String addFilter(String baseFilter, String newFilter, String gap){
        if (Utils.exist(baseFilter)){
            baseFilter += gap + newFilter;
        }else baseFilter = newFilter;
        return baseFilter;
    }
    /**
     * "&amp;" is replaced last, so "&amp;lt;" or "&amp;quot;" comes out as "&lt;" or "&quot;" and
     * is not decoded twice.
     */
    public static String StringEscape(String in){
        if (Utils.exist(in)) {
            in = in.replace("&lt;", "<");
            in = in.replace("&gt;", ">");
            in = in.replace("&quot;", "\"");
            in = in.replace("&copy;", "\u00A9");
            in = in.replace("&reg;", "\u00AE");
            in = in.replace("&times;", "\u00D7");
            in = in.replace("&divide;", "\u00F7");
            in = in.replace("&amp;", "&");
        }
        return in;
    }

}
