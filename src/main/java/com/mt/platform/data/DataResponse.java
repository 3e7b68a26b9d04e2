package com.mt.platform.data;

import org.json.JSONObject;

/** What a server call gives back; a new one stands for a call that failed. */
public class DataResponse {
	public JSONObject content = new JSONObject();
	public String result = "-1";
	public String msg = "Tidak dapat terhubung ke server";
}
