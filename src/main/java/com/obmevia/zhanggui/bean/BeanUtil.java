/*
 * Turns a JSON array of members into UserBean objects for display. Each member's phone number is
 * looked up in the map returned by UIUtils.getContracts; on a hit, the local name replaces the
 * server name and the bean is marked as in contacts. Matched beans are sorted by the string
 * CharacterParser.getSelling returns for their names and placed first. Unmatched beans follow in
 * their array order.
 */
package com.obmevia.zhanggui.bean;

import android.content.Context;

import com.obmevia.zhanggui.model.user.UserBean;
import com.obmevia.zhanggui.util.CharacterParser;
import com.obmevia.zhanggui.util.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于处理服务器返回Json的Bean类
 * 
 */
public class BeanUtil {
    /**
     * Requires avatar, id, phone_no and uri on every member, and name when the phone has no
     * contact entry; a missing key makes get throw JSONException and aborts the whole list. source
     * is read only when souceFlag is nonzero, and new_member is required whenever in_shop is
     * present.
     */
    public static ArrayList<UserBean> fillUserBean(Context context,
            JSONArray jsonMemberList, int souceFlag) throws JSONException {
        // 联系人set
        HashMap<String, String> map = UIUtils.getContracts(context);
        ArrayList<UserBean> listBean = new ArrayList<UserBean>();
        ArrayList<UserBean> listBeanC = new ArrayList<UserBean>();
        for (int i = 0; i < jsonMemberList.length(); i++) {
            UserBean enBean = new UserBean();
            JSONObject member = (JSONObject) jsonMemberList.get(i);
            enBean.setAvatar(member.get("avatar").toString());
            if(souceFlag != 0){
                enBean.setSource(member.getInt("source"));
            }
            enBean.setId(member.get("id").toString());
            enBean.setPhone_no(member.get("phone_no").toString());
            // With a null map, no bean is marked as a contact and all keep the server name.
            if (map != null
                    && map.containsKey(member.get("phone_no").toString())) {
                enBean.setName(map.get(member.get("phone_no").toString()));
                enBean.setInContracts(true);
            } else {
                enBean.setName(member.get("name").toString());
            }
            enBean.setUri(member.get("uri").toString());
            if (member.has("in_shop")) {
                enBean.setIn_shop(member.get("in_shop").toString());
                enBean.setNew_member(member.getInt("new_member"));
            }
            if (member.has("has_coupon")) {
                enBean.setHas_coupon(member.get("has_coupon").toString());
            }
            if (member.has("arrival_times")) {
                enBean.setArrival_times(member.getInt("arrival_times"));
            }
            if (member.has("latest_arrival_time")) {
                enBean.setLatest_arrival_time(member.getLong("latest_arrival_time"));
            }

            if (enBean.isInContracts()) {
                listBeanC.add(enBean);
            } else {
                listBean.add(enBean);
            }
        }

        // 联系人根据中文排序
        if (listBeanC.size() > 1) {
            final CharacterParser cp = new CharacterParser();
            Collections.sort(listBeanC, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    String s1 = cp.getSelling(((UserBean) o1).getName());
                    String s2 = cp.getSelling(((UserBean) o2).getName());
                    return s1.compareTo(s2);
                }
            });
        }

        // Appends the non-contacts after the sorted contacts, keeping server order; e.g. members A
        // (contact "Zhou"), B, C (contact "Li") come back as C, A, B, assuming getSelling orders
        // "Li" before "Zhou".
        for (int i = 0; i < listBean.size(); i++) {
            listBeanC.add(listBean.get(i));
        }

        return listBeanC;
    }
}
