/*
 * Generic RPC response. Besides the common error fields, it reads one payload key whose JSON type
 * is chosen by the ResponseDataType given at construction. The key name defaults to "data" and can
 * be changed, but only before from is called. from stores the payload in at most one of four
 * fields, so only the getter matching the chosen type returns parsed data. Cookies and headers are
 * set by the caller and are not parsed here.
 */
package com.qihoo360.accounts.api.auth.p.model;

import com.qihoo360.accounts.api.CoreConstant;

import java.util.Map;

import org.json.JSONObject;

public class RpcResponseInfo extends GeneralInfo {

	/**
	 * 服务器返回参数中data字段的类型默认为JSONObject
	 */
	public RpcResponseInfo() {
		mResDataType = CoreConstant.ResponseDataType.RESPONSE_JSONOBJECT;
	}

	/**
	 * @param resDataType
	 *            设定服务器返回参数中data字段的类型
	 */
	public RpcResponseInfo(CoreConstant.ResponseDataType resDataType) {
		mResDataType = resDataType;
	}

	/**
	 * @param keyName
	 *            设定服务器返回参数中的key的名称
	 */
	public void setReponseInfoKeyName(String keyName) {
		// A null name is ignored, which keeps the previous key ("data" by default).
		if (keyName != null) {
			this.mkeyName = keyName;
		}
	}

	private String mkeyName = "data";
	private CoreConstant.ResponseDataType mResDataType;

	private JSONObject joData;
	private boolean boolData;
	private int intData;
	private String strData;

	private String mQ;
	private String mT;

	private Map<String, String> mCookies;
	private Map<String, String> mHeaders;

	public void setCookies(Map<String, String> mCookies){
		this.mCookies = mCookies;
	}

	public void setHeaders(Map<String, String> mHeaders){
		this.mHeaders = mHeaders;
	}

	/**
	 * @return 获取服务器返回参数中data字段的类型
	 */
	public CoreConstant.ResponseDataType getResponseDataType() {
		return mResDataType;
	}

	public int getInt() {
		return this.intData;
	}

	public boolean getBoolean() {
		return this.boolData;
	}

	public String getString() {
		return this.strData;
	}

	public JSONObject getJsonObject() {
		return this.joData;
	}

	public Map<String, String> getCookies(){
		return this.mCookies;
	}

	public Map<String, String> getHeaders(){
		return this.mHeaders;
	}

	int consume;

	@Override
	public void from(JSONObject jo) {
		super.from(jo);
		if (jo != null) {
			consume = jo.optInt("consume");
			// Example: with RESPONSE_INT and key "data", the object {"errno":0,"data":5} sets
			// intData to 5, while joData, boolData and strData keep their defaults.
			switch (mResDataType) {
			case RESPONSE_JSONOBJECT:
				joData = jo.optJSONObject(this.mkeyName);
				break;
			case RESPONSE_BOOL:
				boolData = jo.optBoolean(this.mkeyName);
				break;
			case RESPONSE_STRING:
				strData = jo.optString(this.mkeyName);
				break;
			case RESPONSE_INT:
				intData = jo.optInt(this.mkeyName);
				break;
			}
		}
	}

}
