/*
 * Lists the channels available for offline use and marks the ones saved in preferences as
 * selected. onCreate loads the channel list and then builds the adapter, because the adapter needs
 * that list. onResume marks the selections first and only then attaches the adapter. onPause asks
 * the adapter to save the selection state.
 */
package com.qihoo360.news.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.qihoo360.news.R;
import com.qihoo360.news.adpter.OfflineChannelAdapter;
import com.qihoo360.news.model.Channel;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.BaseUtil;

import java.util.ArrayList;

public class OfflineManageActivity extends BaseActivity {
	private ListView mChannelList;
	private ArrayList<Channel> channels;
	private OfflineChannelAdapter offlineChannelAdapter;
	private View mengceng_night;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_manage);
		initViews();
		initData();
		offlineChannelAdapter = new OfflineChannelAdapter(this, channels);
	}

	private void initData() {
		channels = BaseUtil.getChannels();
	}

	private void initViews() {
		mChannelList = (ListView) findViewById(R.id.offline_channels_listview);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((OfflineManageActivity) v.getContext()).onBackPressed();
			}
		});
		mengceng_night = findViewById(R.id.mengceng_night);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String[] channelstrs = SharePreferenceUtil
				.getOfflineChannels(OfflineManageActivity.this).split(";");
		// The stored string holds ids separated by ";". A channel is marked when it matches the
		// next stored id, so ids match only in channel order: for channels a, b, c, "a;c" marks a
		// and c, but "c;a" marks only c.
		for (int i = 0, j = 0; i < channels.size() && j < channelstrs.length; i++) {
			Channel ch = channels.get(i);
			if (ch.getId().equals(channelstrs[j])) {
				ch.setSelected(true);
				j++;
			}
		}
		mChannelList.setAdapter(offlineChannelAdapter);
		switchNightMode(SharePreferenceUtil.isNightmMode(getApplicationContext()));
	}

	/**
	 * The overlay covers the screen only in night mode.
	 */
	private void switchNightMode(boolean isNightMode) {
		if (isNightMode) {
			mengceng_night.setVisibility(View.VISIBLE);
		} else {
			mengceng_night.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		offlineChannelAdapter.saveChannelStatus();
	}
}
