/*
 * Reports a finished login to the server by posting the user's identity and profile to the
 * after-login URI in the background. At most one account is sent. wbUser is checked first, and
 * qihooUser is used only when wbUser is null. When both are null, no request is made. tagChanged
 * and tagSyn add extra parameters, so they must be called before the task runs. Any exception is
 * caught and printed, and the result is always null.
 */
package com.qihoo360.news.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.LoginUser;
import com.qihoo360.news.model.User;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.BaseUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AfterLoginTask extends BaseTask<Void,Void,Void> {
	private Context context;
	private User wbUser;
	private LoginUser qihooUser;
	
	/**
	 * Set by tagChanged. When true, the qihooUser branch adds o=2; the wbUser branch ignores it.
	 */
	private boolean isChanged=false;
	/**
	 * Set by tagSyn. When true, either branch adds syn=1 and a mid taken from UriUtil.getGuid.
	 */
	private boolean isSyn=false;

	public AfterLoginTask(Context context,User wbUser,LoginUser qihooUser){
		this.context=context;
		this.wbUser=wbUser;
		this.qihooUser=qihooUser;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try{
			ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
			URI uri= UriUtil.getAfterLoginUri(context);
			if(wbUser!=null){
				// The uid and token come from the saved access token, not from wbUser, so a token
				// must already be stored. If this returns null, the next line throws into the
				// catch and nothing is posted.
				Oauth2AccessToken accessToken= SharePreferenceUtil.getAccessToken4wb(context);
				parameters.add(new BasicNameValuePair("uid",accessToken.getUid()));
				parameters.add(new BasicNameValuePair("t",accessToken.getToken()));
				parameters.add(new BasicNameValuePair("name",wbUser.getName()));
				parameters.add(new BasicNameValuePair("img",wbUser.getAvatar_large()));
				if(isSyn){
					parameters.add(new BasicNameValuePair("syn","1"));
					parameters.add(new BasicNameValuePair("mid",UriUtil.getGuid(context)));
				}
				parameters.add(new BasicNameValuePair("tp","1"));
				// Gender is converted through BaseUtil.getGender here, while the other branch
				// sends getSex as it is.
				parameters.add(new BasicNameValuePair("sex",String.valueOf(BaseUtil.getGender(wbUser.getGender()))));
				HttpUtil.doPostRequest(uri,parameters);

			}else if(qihooUser!=null){
				parameters.add(new BasicNameValuePair("uid",qihooUser.getQid()));
				// Falls back to the username when the nickname is null or empty.
				if(TextUtils.isEmpty(qihooUser.getNickname())){
					parameters.add(new BasicNameValuePair("name",qihooUser.getUsername()));
				}else{
					parameters.add(new BasicNameValuePair("name",qihooUser.getNickname()));
				}
				if(isSyn){
					parameters.add(new BasicNameValuePair("syn","1"));
					parameters.add(new BasicNameValuePair("mid",UriUtil.getGuid(context)));
				}
				parameters.add(new BasicNameValuePair("img",qihooUser.getHead_pic()));
				parameters.add(new BasicNameValuePair("tp","4"));
				if(isChanged){
					parameters.add(new BasicNameValuePair("o","2"));
				}
				parameters.add(new BasicNameValuePair("sex",String.valueOf(qihooUser.getSex())));
				// Q and T are sent as cookies, each only when non-empty. An empty cookie list
				// still posts.
				List<String> cookies=new ArrayList<String>();
				if(!TextUtils.isEmpty(qihooUser.getQ())){
					cookies.add("Q="+qihooUser.getQ());
				}
				if(!TextUtils.isEmpty(qihooUser.getT())){
					cookies.add("T="+qihooUser.getT());
				}
				HttpUtil.doPostRequestWithCookie(uri, parameters, cookies);
			}

		}catch (Exception e){
			e.printStackTrace();
		}

		return null;
	}

	
	public void tagChanged(){
		isChanged=true;
	}
	
	
	public void tagSyn(){
		isSyn=true;
	}
	
}
