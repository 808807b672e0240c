/*
 * Runs a search screen: it shows up to nine hot keywords, offers typed-text suggestions and opens
 * MobileWebActivity for the chosen query. Hot keywords are read as JSON from SharePreferenceUtil,
 * refreshed through GetKeywordsTask, and written back when a non-empty list arrives. setData draws
 * the displayed keywords from total_hotNews and records them in cache_hot_news in the same order
 * as the views list, so a keyword tap maps a view position to the entry shown there. Each text
 * change starts GetSuggestTask; its response fills search_list only while it still matches the
 * current text.
 */
package com.qihoo360.news.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.news.R;
import com.qihoo360.news.activity.MainActivity;
import com.qihoo360.news.activity.MobileWebActivity;
import com.qihoo360.news.adpter.HistoryAdapter;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.HotNews;
import com.qihoo360.news.model.ResponseBean;
import com.qihoo360.news.model.Suggest;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.GetKeywordsTask;
import com.qihoo360.news.task.GetSuggestTask;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SearchFragment2 extends Fragment implements OnClickListener,
		TextWatcher, OnEditorActionListener, HistoryAdapter.SelectCallback {

	private Activity activity;

	private ImageButton clear;

	private EditText search_content;
	private Button btnWebSearch, btnNewsSearch;
	/**
	 * The nine keyword TextViews in tv_num1..tv_num9 order; position i here matches position i in
	 * cache_hot_news.
	 */
	private ArrayList<TextView> views = new ArrayList<TextView>();

	private View refresh_btn;
	private ImageView refresh_image;

	private ListView search_list;

	/**
	 * Full keyword list, loaded from preferences or replaced by a non-empty network result;
	 * setData reorders it in place.
	 */
	private List<HotNews> total_hotNews;

	/**
	 * Entries currently shown, one per filled view in view order; KeywordOnClickListener reads the
	 * keyword from here by index.
	 */
	private ArrayList<HotNews> cache_hot_news;

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View vMain = inflater.inflate(R.layout.fragment_search2, container,
				false);

		initLeftViews(vMain);

		// A parse failure leaves total_hotNews null, which falls through to the refresh branch
		// below.
		String json = SharePreferenceUtil.getKeywordsJson(activity);
		Gson gson = new Gson();
		Type type = new TypeToken<List<HotNews>>() {
		}.getType();

		try {
			total_hotNews = gson.fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With cached keywords already on screen the network result only updates the cache
		// (isRefresh false); with none, the fetched list is displayed when it arrives.
		boolean isRefresh = false;
		if (total_hotNews != null && total_hotNews.size() > 0) {
			setData(total_hotNews);
		} else {
			isRefresh = true;
		}

		refreshKeywords(isRefresh);
		return vMain;
	}

	private void initLeftViews(View root) {
		search_list = (ListView) root.findViewById(R.id.search_list);

		search_content = (EditText) root.findViewById(R.id.search_content);
		search_content.addTextChangedListener(this);
		search_content.setOnEditorActionListener(this);

		clear = (ImageButton) root.findViewById(R.id.clear);
		clear.setOnClickListener(this);

		btnWebSearch = (Button) root.findViewById(R.id.btn_web_search);
		btnWebSearch.setOnClickListener(this);

		btnNewsSearch = (Button) root.findViewById(R.id.btn_news_search);
		btnNewsSearch.setOnClickListener(this);

		root.findViewById(R.id.home_btn).setOnClickListener(this);

		refresh_image = (ImageView) root.findViewById(R.id.refresh_image);

		refresh_btn = root.findViewById(R.id.refresh_btn);
		refresh_btn.setOnClickListener(this);

		TextView tv1 = (TextView) root.findViewById(R.id.tv_num1);
		TextView tv2 = (TextView) root.findViewById(R.id.tv_num2);
		TextView tv3 = (TextView) root.findViewById(R.id.tv_num3);
		TextView tv4 = (TextView) root.findViewById(R.id.tv_num4);
		TextView tv5 = (TextView) root.findViewById(R.id.tv_num5);
		TextView tv6 = (TextView) root.findViewById(R.id.tv_num6);
		TextView tv7 = (TextView) root.findViewById(R.id.tv_num7);
		TextView tv8 = (TextView) root.findViewById(R.id.tv_num8);
		TextView tv9 = (TextView) root.findViewById(R.id.tv_num9);

		tv1.setOnClickListener(new KeywordOnClickListener());
		tv2.setOnClickListener(new KeywordOnClickListener());
		tv3.setOnClickListener(new KeywordOnClickListener());
		tv4.setOnClickListener(new KeywordOnClickListener());
		tv5.setOnClickListener(new KeywordOnClickListener());
		tv6.setOnClickListener(new KeywordOnClickListener());
		tv7.setOnClickListener(new KeywordOnClickListener());
		tv8.setOnClickListener(new KeywordOnClickListener());
		tv9.setOnClickListener(new KeywordOnClickListener());

		// Cleared first so a repeated onCreateView does not append a second set of views and shift
		// the index mapping.
		views.clear();
		views.add(tv1);
		views.add(tv2);
		views.add(tv3);
		views.add(tv4);
		views.add(tv5);
		views.add(tv6);
		views.add(tv7);
		views.add(tv8);
		views.add(tv9);

		try {
			String json = SharePreferenceUtil.getKeywordsJson(activity);
			if (!TextUtils.isEmpty(json)) {
				Gson gson = new Gson();
				Type type = new TypeToken<List<HotNews>>() {
				}.getType();
				List<HotNews> bean = gson.fromJson(json, type);
				if (bean != null && bean.size() > 0) {
					setData(bean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Position 0 hides the keyboard and clears the query after 250 ms; position 1 redraws the
	 * keywords after 250 ms and starts a refresh, displaying the result only if nothing was
	 * cached.
	 */
	public void onDragViewOpenStateChange(int dragPos) {

		switch (dragPos) {
		case 0:
			closeSoftInputMethod();
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					search_content.setText(null);
				}
			}, 250);
			break;
		case 1:
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					boolean isRefresh = false;
					if (total_hotNews != null && total_hotNews.size() > 0) {
						setData(total_hotNews);
					} else {
						isRefresh = true;
					}
					refreshKeywords(isRefresh);
				}
			}, 250);

			break;

		default:
			break;
		}
	}

	public void onDragViewDown() {
		closeSoftInputMethod();
	}

	/**
	 * Mutates the given list: chosen entries are removed while picking so none repeats, then
	 * appended back at the end, leaving the same entries in a new order.
	 */
	private void setData(List<HotNews> hotNews) {

		if (hotNews != null && hotNews.size() > 0) {
			cache_hot_news = new ArrayList<HotNews>();

			int delayMillis = 0;
			// take up to nine random entries out of the list, show them, then put them back
			for (int i = 0; i < 9; i++) {

				HotNews hotNew;
				hotNew = null;

				// Once the list runs out before nine picks, c is 0, nothing is added and the
				// remaining views keep their previous text.
				int c = hotNews.size();
				if (c > 0) {
					int r = (int) (Math.random() * (c - 1));
					hotNew = hotNews.remove(r);
					cache_hot_news.add(hotNew);
				}

				if (hotNew != null) {
					final TextView view = views.get(i);
					final String title = hotNew.getTitle();
					final Animation anim1 = AnimationUtils.loadAnimation(
							activity, R.anim.anim_search_block);
					anim1.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							// Text is set at animation start rather than immediately so each view
							// changes when its own staggered animation begins.
							view.setText(title);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
						}
					});

					view.postDelayed(new Runnable() {

						@Override
						public void run() {
							view.startAnimation(anim1);
						}
					}, delayMillis);
					// Staggers the starts: with nine entries the animations begin at 0, 100, ...
					// 800 ms.
					delayMillis += 100;
				}

			}

			// Restores the removed entries; total_hotNews is passed in directly, so without this
			// the stored list would empty over repeated calls.
			if (hotNews != null && cache_hot_news != null
					&& cache_hot_news.size() > 0) {
				hotNews.addAll(cache_hot_news);
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Reads the field rather than v, and an empty query does nothing, yet true is always
		// returned so the editor action is consumed.
		final String text = search_content.getText().toString();
		if (!TextUtils.isEmpty(text)) {
			closeSoftInputMethod();
			// The 200 ms delay lets the keyboard start closing before the web activity is
			// launched.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					startActivity(new Intent(activity, MobileWebActivity.class)
							.putExtra("keywords", text)
							.putExtra("from", "newsapp_hot_search")
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
			}, 200);

		}

		return true;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// A request is sent on every change of non-empty text; clearing the text hides both the
		// suggestion list and the clear button.
		if (!TextUtils.isEmpty(s)) {
			new GetSuggestTask(activity, String.valueOf(s),
					onSuggestNetRequestListener).exe();
			clear.setVisibility(View.VISIBLE);
		} else {
			search_list.setVisibility(View.GONE);
			clear.setVisibility(View.GONE);
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	public void closeSoftInputMethod() {
		try {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(search_content.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stale replies are dropped: if the user types "a" then "ab", a response whose q is "a" no
	 * longer equals the text "ab" and is ignored.
	 */
	private UriUtil.OnNetRequestListener<ResponseBean<Suggest>> onSuggestNetRequestListener = new UriUtil.OnNetRequestListener<ResponseBean<Suggest>>() {
		@Override
		public void onNetRequest(ResponseBean<Suggest> responseBean) {
			final String text = search_content.getText().toString();
			if (!TextUtils.isEmpty(text) && responseBean != null) {
				int code = responseBean.getErrno();
				Suggest suggest = responseBean.getData();
				if (code == 0 && suggest != null) {
					String[] keys = suggest.getS();
					String q = suggest.getQ();
					if (keys != null && keys.length > 0 && q != null
							&& q.equals(text)) {
						HistoryAdapter adapter = new HistoryAdapter(activity,
								keys, SearchFragment2.this);
						search_list.setAdapter(adapter);
						search_list.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};

	/**
	 * Puts a picked suggestion into the box without searching; the cursor goes to the end of the
	 * key but no further than position 40.
	 */
	@Override
	public void onSelected(String key) {
		if (key != null) {
			search_content.setText(key);
			int selection = key.length();
			if (selection > 40) {
				selection = 40;
			}

			search_content.setSelection(selection);
		}
	}

	@Override
	public void onSearch(final String key) {
		if (key != null) {
			closeSoftInputMethod();
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					startActivity(new Intent(activity, MobileWebActivity.class)
							.putExtra("keywords", key)
							.putExtra("from", "newsapp_hot_search")
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
			}, 200);
		}
	}

	/**
	 * Disables the refresh button and spins its image; both are restored by
	 * KeywordsOnNetRequestListener 500 ms after any response.
	 */
	private void refreshKeywords(boolean isRefresh) {

		refresh_btn.setClickable(false);
		refresh_image.startAnimation(AnimationUtils.loadAnimation(activity,
				R.anim.rotate_loading));
		new GetKeywordsTask(activity, new KeywordsOnNetRequestListener(
				isRefresh)).exe();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.refresh_btn) {
			refreshKeywords(true);
		} else if (id == R.id.home_btn) {
			if (activity != null && activity instanceof MainActivity) {
				((MainActivity) activity).closeDragView();
			}
		} else if (id == R.id.btn_web_search) {
			// Both search buttons send the same extras except flag, 1 for the web button and 2 for
			// the news button; an empty box starts nothing.
			String kws = search_content.getText().toString();
			if (!TextUtils.isEmpty(kws)) {
				startActivity(new Intent(activity, MobileWebActivity.class)
						.putExtra("keywords", kws)
						.putExtra("from", "newsapp_hot_search")
						.putExtra("flag", 1)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		} else if (id == R.id.btn_news_search) {
			String kws = search_content.getText().toString();
			if (!TextUtils.isEmpty(kws)) {
				startActivity(new Intent(activity, MobileWebActivity.class)
						.putExtra("keywords", kws)
						.putExtra("from", "newsapp_hot_search")
						.putExtra("flag", 2)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		} else if (id == R.id.clear) {
			search_content.setText(null);
		}
	}

	/**
	 * One instance per keyword view; the view id selects index 0..8, and with no entry at that
	 * index an empty keyword is still sent, tagged "newsapp_hot".
	 */
	class KeywordOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			int index = -1;
			if (id == R.id.tv_num1) {
				index = 0;
			} else if (id == R.id.tv_num2) {
				index = 1;
			} else if (id == R.id.tv_num3) {
				index = 2;
			} else if (id == R.id.tv_num4) {
				index = 3;
			} else if (id == R.id.tv_num5) {
				index = 4;
			} else if (id == R.id.tv_num6) {
				index = 5;
			} else if (id == R.id.tv_num7) {
				index = 6;
			} else if (id == R.id.tv_num8) {
				index = 7;
			} else if (id == R.id.tv_num9) {
				index = 8;
			}

			String kws = "";
			if (cache_hot_news != null && cache_hot_news.size() > index
					&& index > -1) {
				HotNews news = cache_hot_news.get(index);
				kws = news.getKeyword();
			}
			startActivity(new Intent(activity, MobileWebActivity.class)
					.putExtra("keywords", kws)
					.putExtra("from", "newsapp_hot")
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}

	}

	/**
	 * isRefresh decides whether the fetched list is also displayed; the list is stored in
	 * total_hotNews and preferences in either case when it is non-empty.
	 */
	class KeywordsOnNetRequestListener implements
			UriUtil.OnNetRequestListener<List<HotNews>> {

		private boolean isRefresh = false;

		public KeywordsOnNetRequestListener(boolean b) {
			isRefresh = b;
		}

		@Override
		public void onNetRequest(List<HotNews> hotnews) {

			// Restores the refresh button even when the response is null or empty.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					refresh_btn.setClickable(true);
					refresh_image.clearAnimation();
				}
			}, 500);

			if (hotnews != null && hotnews.size() > 0) {
				total_hotNews = hotnews;
				Gson gson = new Gson();
				String json = gson.toJson(hotnews);

				SharePreferenceUtil.saveKeywordsJson(activity, json);
			}

			// Falls back to the previous total_hotNews when the response was empty; setData
			// ignores a null or empty list.
			if (isRefresh)
				setData(total_hotNews);
		}
	}
}
