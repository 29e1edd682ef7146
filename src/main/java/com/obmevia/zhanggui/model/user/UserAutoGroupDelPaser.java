/*
 * Turns the member-list JSON into a UserAutoGroupDelBean. It reads total_count from the data
 * object, then walks its members array and copies each entry into a UserBean. A missing or
 * mistyped required field raises JSONException, which aborts the whole parse as
 * ParserJSONException, so one bad member loses the entire list.
 */
package com.obmevia.zhanggui.model.user;

import com.obmevia.zhanggui.model.common.BaseParser;
import com.obmevia.zhanggui.model.exception.ParserJSONException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAutoGroupDelPaser extends BaseParser<UserBean>{

	@Override
	public ArrayList<UserBean> paserData(String json)
			throws ParserJSONException {
		return null;
	}

	@Override
	public UserAutoGroupDelBean paserObjectData(String json)
			throws ParserJSONException {
		UserAutoGroupDelBean groupBean = new UserAutoGroupDelBean();
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject objec = (JSONObject) jsonObject.get("data");
			groupBean.setTotal_count(objec.getInt("total_count"));
			ArrayList<UserBean> memberList = new ArrayList<UserBean>();
			JSONArray arr = objec.getJSONArray("members");
			for(int i=0; i< arr.length(); i++){
				UserBean member = new UserBean();
				JSONObject obj = (JSONObject) arr.get(i);
				// id and phone_no go through get().toString(), so they are accepted whether the
				// JSON holds a number or a string.
				member.setId(obj.get("id").toString());
				member.setName(obj.getString("name"));
				member.setPhone_no(obj.get("phone_no").toString());
				member.setAvatar(obj.getString("avatar"));
				member.setUri(obj.getString("uri"));
				member.setSource(obj.getInt("source"));
				member.setNew_member(obj.getInt("new_member"));
				// arrival_times and latest_arrival_time are optional; when absent, they keep the
				// bean's default of 0.
				if(obj.has("arrival_times")){
					member.setArrival_times(obj.getInt("arrival_times"));
				}
				if(obj.has("latest_arrival_time"))
					member.setLatest_arrival_time(obj.getLong("latest_arrival_time"));
				memberList.add(member);
			}
			groupBean.setMembers(memberList);		
			
		} catch (JSONException e) {
			throw new ParserJSONException(0, "");
		}
		return groupBean;
	}


	

}
