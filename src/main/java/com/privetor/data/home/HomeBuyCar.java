package com.privetor.data.home;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeBuyCar extends HomeBaseModel {

	/**
	 * A shortcut button built from its title alone. The condition is set separately, and only that
	 * condition yields filter parameters.
	 */
	public static class HomeFilterButton extends HomeButton {
		private JsonElement condition;

		public static List<HomeFilterButton> createList() {
			// The defaults are price bands, then brands, then platforms, added in the order they
			// are shown.
			return new ArrayList<HomeFilterButton>() {
				{
					add(new HomeFilterButton("3万以下"));
					add(new HomeFilterButton("3-5万"));
					add(new HomeFilterButton("5-10万"));
					add(new HomeFilterButton("10-15万"));


					add(new HomeFilterButton("大众"));
					add(new HomeFilterButton("丰田"));
					add(new HomeFilterButton("奥迪"));
					add(new HomeFilterButton("本田"));

					add(new HomeFilterButton("示例平台"));
					add(new HomeFilterButton("瓜子二手车"));
					add(new HomeFilterButton("人人车"));
					add(new HomeFilterButton("二手车之家"));
				}
			};
		}

		public HomeFilterButton() {
		}

		public HomeFilterButton(String title) {
			this.title = title;
		}

		public void setCondition(JsonElement condition) {
			this.condition = condition;
		}

		/**
		 * Returns null unless a condition is set and isJsonObject() is true. A malformed JSON string gives a
		 * map holding whatever keys were read before the error. Keys with null values are skipped.
		 */
		@Nullable
		public HashMap<String, String> getFilter() {
			if (condition != null && condition.isJsonObject()) {
				HashMap<String, String> map = new HashMap<>();
				String filterJsonStr = condition.toString();
				try {
					JSONObject obj = new JSONObject(filterJsonStr);
					Iterator<String> keys = obj.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						String value = obj.isNull(key) ? null : obj.optString(key, null);
						if (value != null) {
							map.put(key, value);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return map;
			}
			return null;
		}
	}

	/**
	 * A new-car entry of the buy-car block: title, a one-line description under it and, as every
	 * home button, the link a tap opens.
	 */
	public static class HomeNewCarButton extends HomeButton {
		private String desc;

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}
	}

}
