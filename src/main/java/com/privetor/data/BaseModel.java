/*
 * Turns a JSON response string into status, code, data and msg, and catches each JSONException so
 * that missing keys or bad input never throw. trueStatus then either passes on success or shows
 * msg as a short toast.
 */
package com.privetor.data;

import android.content.Context;

import com.privetor.util.ToastUtils;
import com.privetor.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseModel { 
	public String data;
	public String msg;
	public int code;
	public boolean status;
	
	public boolean trueStatus(Context context) {
		if (status) {
			return true;
		}else {
			ToastUtils.showShortToast(context,msg);
			return false;
		}
	}
	
	public BaseModel(String string) {
		// If the string cannot be parsed, this empty object remains, giving status false, code 0,
		// data null and msg "".
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject = new JSONObject(string);
		} catch (JSONException e) {
			
		}
		
		
		
		int intStatus = -1;
		//status
		try {
			intStatus = jsonObject.getInt("status");
		} catch (JSONException e1) {
			//code
			try {
				intStatus = jsonObject.getInt("code");
				code = intStatus;
			} catch (JSONException e) {
					
			}
		}
		
		
		
		// 1 and 2000 count as success and 0 as failure; any other number, or -1 when no int was
		// read, falls back to reading status as a boolean.
		if (intStatus == 1||intStatus == 2000) {
			status = true;
		}else if (intStatus == 0) {
			status = false;
		}else {
			try {
				status = jsonObject.getBoolean("status");
			} catch (JSONException e) {
				
			}
		}
		//data
		try {
			data = jsonObject.getString("data");
		} catch (JSONException e) {
		}
		//msg
		try {
			msg = jsonObject.getString("msg");
		} catch (JSONException e) {
			msg = "";
		}
		
		//message
		if (CommonUtils.isNullOrNullString(msg)) {
			try {
				msg = jsonObject.getString("message");
			} catch (JSONException e) {
				msg = "";
			}
		}
		//error
		if (CommonUtils.isNullOrNullString(msg)) {
			try {
				msg = jsonObject.getString("error");
			} catch (JSONException e) {
				msg = "";
			}
		}
		
		
	}
	
}
