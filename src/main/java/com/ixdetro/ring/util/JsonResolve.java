/*
 * Turns server JSON text into Ring lists, a Home model and hot-search strings through org.json's
 * opt getters, so missing keys become empty strings or zero instead of errors. Both ring-list
 * paths share getRingByJsonArray. Exceptions are printed and swallowed: getRings and getHotSearch
 * then return an empty list, and getHome returns null or a partly filled Home.
 */
package com.ixdetro.ring.util;

import android.text.TextUtils;

import com.ixdetro.ring.model.Category;
import com.ixdetro.ring.model.Home;
import com.ixdetro.ring.model.Ring;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonResolve {

	/**
	 * 解析 resp.msg 中的铃声列表
	 */
	public static ArrayList<Ring> getRings(String json){
		if(!TextUtils.isEmpty(json)){
			try{
				// The constructor throws on malformed text, and the catch turns that into the
				// empty list returned at the end.
				JSONObject jsonObject = new JSONObject(json);
				if(jsonObject != null){
					JSONObject resp = jsonObject.optJSONObject("resp");
					if(resp != null){
						// A missing or non-array msg gives null, which getRingByJsonArray maps to
						// an empty list.
						JSONArray array = resp.optJSONArray("msg");
						return getRingByJsonArray(array);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return new ArrayList<Ring>();
	}
	
	/**
	 * 解析首页 resp 中的 category、new、hot
	 */

	public static Home getHome(String json) {
		Home home = null;
		try {
			if (!TextUtils.isEmpty(json)) {
				JSONObject jsonObject = new JSONObject(json);
				JSONObject resp = jsonObject.optJSONObject("resp");
				if (resp != null) {
					// A Home is created only when resp is an object; empty or unparsable json, or
					// a missing resp, returns null.
					home = new Home();
					JSONArray jsoncategory = resp.optJSONArray("category");
					if (jsoncategory != null) {
						ArrayList<Category> categories = new ArrayList<Category>();
						for (int i = 0; i < jsoncategory.length(); i++) {
							// A non-object entry yields null, and the setter calls then throw,
							// which abandons the remaining categories and the new and hot lists.
							JSONObject object = jsoncategory.optJSONObject(i);
							Category category = new Category();
							category.setEname(object.optString("ename"));
							category.setCoverid(object.optString("coverid"));
							category.setName(object.optString("name"));
							category.setCid(object.optString("cid"));
							category.setCateurl(object.optString("cateurl"));
							categories.add(category);
						}
						home.setCategories(categories);
					}
					JSONArray newsarray = resp.optJSONArray("new");
					// Once reached, news and hots are set even when their keys are missing, as
					// empty lists; categories stay unset in that case.
					home.setNews(getRingByJsonArray(newsarray));

					JSONArray hotsarray = resp.optJSONArray("hot");
					home.setHots(getRingByJsonArray(hotsarray));
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return home;
	}

	
	private static ArrayList<Ring> getRingByJsonArray(JSONArray array ){
		ArrayList<Ring> rings = new ArrayList<Ring>();
		if(array != null){
		  for(int i = 0;i < array.length();i ++){
				JSONObject object = array.optJSONObject(i);
				Ring ring = new Ring();
				ring.setNapply(object.optString("napply"));
				ring.setNlisten(object.optString("nlisten"));
				ring.setDurl(object.optString("durl"));
				ring.setName(object.optString("name"));
				ring.setFid(object.optString("id"));
				// during is scaled by 1000, e.g. 30 becomes 30000, matching the milliseconds
				// RingsUtil writes to MediaStore's DURATION column.
				ring.setDuring(object.optLong("during") * 1000);
				ring.setSize(object.optLong("size"));
				ring.setType(object.optString("type"));
				ring.setDesc(object.optString("desc"));
				rings.add(ring);
			}
		}
		return rings;
	}
	
	
	/**
	 * 获取热门
	 */
	public static ArrayList<String> getHotSearch(String json){
		ArrayList<String> result = new ArrayList<String>();
		try {
			// Unlike getRings there is no empty check, so an empty or malformed string throws here
			// and is caught, leaving the list empty.
			JSONObject jsonObject = new JSONObject(json);
			// Here resp is read as an array of strings, not as an object as in the other methods.
			JSONArray resp = jsonObject.optJSONArray("resp");
			if(resp != null){
				for(int i = 0 ; i < resp.length();i ++){
					result.add(resp.optString(i));
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	
	
	
	
}
