/*
 * Fetches recommended interest tags and stores at most the first three as JSON under the
 * "interests" preference key; there is no listener and the task's result is null. When the
 * response is missing, has a non-zero status or holds an empty list, nothing is saved and any
 * earlier stored value stays.
 */
package com.qihoo360.news.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.Result;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.List;

/**
 * 查询推荐的兴趣tag-----异步任务----
 */
public class GetInterestsTask extends BaseTask<Void, Void, Void> {

	private Context context;

	public GetInterestsTask(Context context) {
		super();
		this.context = context;

	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			URI uri = UriUtil.getInterestsUri(context);
			String result = HttpUtil.doGetRequest(uri);
			Gson gson = new Gson();
			Type type = new TypeToken<Result<List<String>>>() {
			}.getType();
			Result<List<String>> data = (Result<List<String>>) gson.fromJson(
					result, type);
			if (data != null && data.getStatus() == 0 && data.getData() != null
					&& data.getData().size() > 0) {
				// 请求到结果且数据不为空的话就保存下来
				List<String> b = data.getData();
				int size = b.size();
				// 每次最多保存三条
				if (size > 3) {
					// subList keeps the first three entries, so five tags are cut to indices 0 to
					// 2 before being serialized.
					b = b.subList(0, 3);
				}
				SharePreferenceUtil.saveJson(context, "interests",
						gson.toJson(b));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
