/*
 * Builds the JSON bodies that RequstClient.postjson and patchjson send: each public method packs
 * its arguments into a JSONObject with the private helpers and hands it to entity(), which wraps
 * it as a UTF-8 StringEntity typed application/json. object() takes alternating keys and values,
 * pairs() zips two lists, array() turns text items into a JSON string array and members() turns
 * users into id and phone_no objects. Every method is static and keeps no state.
 */
package com.obmevia.zhanggui.net;

import android.util.SparseArray;

import com.obmevia.zhanggui.application.ZGApplication;
import com.obmevia.zhanggui.model.user.UserBean;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON request bodies (UTF-8, application/json) for RequstClient.postjson and patchjson.
 * The send logs name what is sent in "type" ("coupon" or "content") and carry it under that key.
 */
public class ZmHttpRequest {

    public static StringEntity setLoginRequest(String username, String password)
            throws UnsupportedEncodingException, JSONException {
        // Gives {"username":…,"password":…}; a null argument leaves its key out, since
        // JSONObject.put with a null value removes the key.
        return entity(object("username", username, "password", password));
    }

    /** Account variables, keyed by their display names (LoginActivity sends "签名"). */
    public static StringEntity setActionInfoRequest(ArrayList<String> keys, ArrayList<String> values)
            throws UnsupportedEncodingException, JSONException {
        // values must be at least as long as keys, or pairs() throws; extra values are ignored and
        // a repeated key keeps its last value.
        return entity(pairs(keys, values));
    }

    /** Shop contact fields (sign, fullName, shortName, address, tel, pic). */
    public static StringEntity setActionInfoRequest1(ArrayList<String> keys, ArrayList<String> values)
            throws UnsupportedEncodingException, JSONException {
        return entity(pairs(keys, values));
    }

    /** Router edit: "id" with "name" or "pwd". */
    public static StringEntity setWifiRequest(ArrayList<String> keys, ArrayList<String> values)
            throws UnsupportedEncodingException, JSONException {
        // Same zip as the two above: keys [id, name] with values [7, Home] give
        // {"id":"7","name":"Home"}, every value going out as a string.
        return entity(pairs(keys, values));
    }

    /** One edited member field. */
    public static StringEntity setMemberNewRequest(String key, String value)
            throws UnsupportedEncodingException, JSONException {
        // The caller chooses the key; a null value yields an empty object {}.
        return entity(object(key, value));
    }

    public static StringEntity setMemberRequest(String name, String phone, String area, String dob, String email)
            throws UnsupportedEncodingException, JSONException {
        // The phone goes out as "phone_no"; any null argument is left out of the body instead of
        // being sent as null.
        return entity(object("name", name, "phone_no", phone, "area", area, "dob", dob, "email", email));
    }

    /** Creates or renames a group. */
    public static StringEntity setGroupRequest(String name)
            throws UnsupportedEncodingException, JSONException {
        return entity(object("name", name));
    }

    /** Puts the members into every listed group. */
    public static StringEntity setInsertGroupsRequest(ArrayList<String> groups, ArrayList<CharSequence> members)
            throws UnsupportedEncodingException, JSONException {
        // Both lists become string arrays: groups [3, 5] with members [a] give
        // {"groups":["3","5"],"members":["a"]}; a null element makes array() throw.
        return entity(object("groups", array(groups), "members", array(members)));
    }

    public static StringEntity setGroupSubMemberRequest(String mId)
            throws UnsupportedEncodingException, JSONException {
        // A single-element array, so each request removes one member: "9" gives
        // {"op":"remove","members":["9"]}.
        return entity(object("op", "remove", "members", new JSONArray().put(mId)));
    }

    public static StringEntity setGroupAddMemberRequest(SparseArray<String> array)
            throws UnsupportedEncodingException, JSONException {
        JSONArray members = new JSONArray();
        // valueAt walks the SparseArray in ascending key order; only the values are sent, never
        // the keys.
        for (int i = 0; i < array.size(); i++) {
            members.put(array.valueAt(i));
        }
        return entity(object("op", "add", "members", members));
    }

    /** Auto SMS switch: key "visit", "exit" or "call", value 1 on, 0 off. */
    public static StringEntity setConfigSMSSwitch(String key, int value)
            throws UnsupportedEncodingException, JSONException {
        // Nested object with a numeric status: ("visit", 1) gives {"visit":{"status":1}}.
        return entity(object(key, object("status", value)));
    }

    /** Auto SMS text: field "template", "template_answered" or "template_loss" of a scene. */
    public static StringEntity setConfigSMSContent(String key, String field, String sms)
            throws UnsupportedEncodingException, JSONException {
        // ("exit", "template_loss", "Hi") gives {"exit":{"template_loss":"Hi"}}.
        return entity(object(key, object(field, sms)));
    }

    public static StringEntity setTClassRequest(String name)
            throws UnsupportedEncodingException, JSONException {
        return entity(object("class", name));
    }

    public static StringEntity renameTClassRequest(String classId, String name)
            throws UnsupportedEncodingException, JSONException {
        // The class is named by its id under template_class_id and its new name goes under
        // "class".
        return entity(object("template_class_id", classId, "class", name));
    }

    public static StringEntity delTClassRequest(String classId)
            throws UnsupportedEncodingException, JSONException {
        return entity(object("template_class_id", classId));
    }

    public static StringEntity addTRequest(String classId, String content)
            throws UnsupportedEncodingException, JSONException {
        // Adds to a class by class id, whereas modifyTRequest and delTRequest below address a
        // single template by template_id.
        return entity(object("template_class_id", classId, "content", content));
    }

    public static StringEntity modifyTRequest(String templateId, String content)
            throws UnsupportedEncodingException, JSONException {
        return entity(object("template_id", templateId, "content", content));
    }

    public static StringEntity delTRequest(String templateId)
            throws UnsupportedEncodingException, JSONException {
        return entity(object("template_id", templateId));
    }

    /** A coupon sent to the listed members. */
    public static StringEntity addCouponLog(ZGApplication app, ArrayList<UserBean> users, String couponId)
            throws UnsupportedEncodingException, JSONException {
        // Gives
        // {"target":"members","members":[{"id":…,"phone_no":…},…],"type":"coupon","coupon":couponId}.
        return entity(object("target", "members", "members", members(users), "type", "coupon", "coupon", couponId));
    }

    /** An SMS to the listed members; flag 2 sent from the device, 3 through the channel. */
    public static StringEntity addSMSLog(ZGApplication app, ArrayList<UserBean> users, int flag, String msg)
            throws UnsupportedEncodingException, JSONException {
        // flag goes out as a JSON number, the message under "content".
        return entity(object("target", "members", "members", members(users), "flag", flag,
                "type", "content", "content", msg));
    }

    public static StringEntity addCouponAllLog(ZGApplication app, String type, String value)
            throws UnsupportedEncodingException, JSONException {
        // type is both a value and the payload's key: ("content", "Hi") gives
        // {"target":"all","type":"content","content":"Hi"}.
        return entity(object("target", "all", "type", type, type, value));
    }

    public static StringEntity addCouponGroupLog(ZGApplication app, ArrayList<String> groupIds, String type, String value)
            throws UnsupportedEncodingException, JSONException {
        return entity(object("target", "groups", "groups", array(groupIds), "type", type, type, value));
    }

    /** To a smart group: tag with its number and measure word (p1, p2 as in page/auto-group). */
    public static StringEntity addCouponSmartGroupLog(String tag, int number, String measureWord, String type, String value)
            throws UnsupportedEncodingException, JSONException {
        // p1 goes out as a number and p2 as a string; the payload is keyed by type as in the
        // methods above.
        return entity(object("target", "smart", "tag", tag, "p1", number, "p2", measureWord, "type", type, type, value));
    }

    /** Alternating keys and values. */
    private static JSONObject object(Object... keyValues) throws JSONException {
        JSONObject json = new JSONObject();
        // keyValues must have even length, or keyValues[i + 1] throws
        // ArrayIndexOutOfBoundsException, and every key must be a String, or the cast throws; a
        // repeated key keeps its later value.
        for (int i = 0; i < keyValues.length; i += 2) {
            json.put((String) keyValues[i], keyValues[i + 1]);
        }
        return json;
    }

    private static JSONObject pairs(List<String> keys, List<String> values) throws JSONException {
        JSONObject json = new JSONObject();
        // Driven by the size of keys, so a shorter values list throws IndexOutOfBoundsException.
        for (int i = 0; i < keys.size(); i++) {
            json.put(keys.get(i), values.get(i));
        }
        return json;
    }

    private static JSONArray array(List<? extends CharSequence> items) {
        JSONArray json = new JSONArray();
        for (CharSequence item : items) {
            // toString sends any CharSequence as plain text and throws on a null item.
            json.put(item.toString());
        }
        return json;
    }

    private static JSONArray members(List<UserBean> users) throws JSONException {
        JSONArray json = new JSONArray();
        for (UserBean user : users) {
            // Each user becomes {"id":…,"phone_no":…}; a null id or phone leaves that key out of
            // its object.
            json.put(object("id", user.getId(), "phone_no", user.getPhone_no()));
        }
        return json;
    }

    private static StringEntity entity(JSONObject json) throws UnsupportedEncodingException {
        StringEntity entity = new StringEntity(json.toString(), "UTF-8");
        // Replaces the text/plain type the constructor sets; the bytes stay UTF-8.
        entity.setContentType("application/json");
        return entity;
    }
}
