/*
 * Manages two channel grids: added channels in a draggable MoveableGridView, and channels not yet
 * added in a plain GridView. Tapping a channel that is not added moves it into the added grid. A
 * long press enters edit mode, where tapping an added channel past the first two moves it back.
 * The highlighted channel cChannel starts from the "index" extra, and every change to its position
 * is returned through setResult under "index". onPause writes both lists as JSON under "dChannels"
 * and "uChannels".
 */
package com.qihoo360.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.qihoo360.news.R;
import com.qihoo360.news.adpter.ChannelsAdapter;
import com.qihoo360.news.model.Channel;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.widget.MoveableGridView;
import com.qihoo360.news.widget.MyGridView;

import java.util.ArrayList;

public class SubscribeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, MoveableGridView.OnSwichChangeListener {

	private ChannelsAdapter uAdapter;
	private ChannelsAdapter dAdapter;

	private GridView unadded_channels;
	private MyGridView added_channels;
	private View edit_ok;

	private MoveableGridView moveableGridView;

	private boolean isEdit;
	private View mengceng_night;
	
	/**
	 * The highlighted channel; it stays null when the incoming index is outside the checked list.
	 */
	private Channel cChannel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscribe_activity);
		int index = getIntent().getIntExtra("index", 0);
		ArrayList<Channel> dChannels = BaseUtil.getCheckedChannels(this);
		
		// An index beyond the list leaves cChannel null, so no added channel is highlighted.
		if (dChannels != null && dChannels.size() > index) {
			cChannel = dChannels.get(index);
		}
		
		findViewById(R.id.back_btn).setOnClickListener(this);

		edit_ok = findViewById(R.id.edit_ok);
		edit_ok.setOnClickListener(this);
		
		moveableGridView = (MoveableGridView) findViewById(R.id.moveable_added_channels);
		moveableGridView.setOnItemClickListener(this);
		moveableGridView.setOnItemLongClickListener(this);
		moveableGridView.setOnSwichChangeListener(this);
		
		added_channels = moveableGridView.getGridView();
		
		unadded_channels = (GridView) findViewById(R.id.unadded_channels);
		unadded_channels.setOnItemClickListener(this);
		mengceng_night = findViewById(R.id.mengceng_night);

		boolean isNightmMode = SharePreferenceUtil.isNightmMode(getApplicationContext());
		// Only the added grid highlights a channel; the other adapter receives null.
		dAdapter = new ChannelsAdapter(getApplicationContext(),dChannels, cChannel);
		added_channels.setAdapter(dAdapter);
		
		ArrayList<Channel> uChannels = BaseUtil.getUnCheckedChannels(getApplicationContext());
		uAdapter = new ChannelsAdapter(getApplicationContext(),uChannels, null);
		unadded_channels.setAdapter(uAdapter);
		switchNightMode(isNightmMode);
	}

	private void switchNightMode(boolean isNightMode) {
		if (isNightMode) {
			mengceng_night.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the overlay's layout space, unlike GONE.
			mengceng_night.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// The added list is saved only when both adapters exist; the other list is saved whenever
		// its own adapter exists.
		if(dAdapter != null && uAdapter != null){
			ArrayList<Channel> channels = dAdapter.getChannels();
			if(channels != null){
				Gson gson = new Gson();
				String json = gson.toJson(channels);
				String key = "dChannels";
				SharePreferenceUtil.saveJson(getApplicationContext(), key, json);
			}
		}

		if(uAdapter != null){
			ArrayList<Channel> channels = uAdapter.getChannels();
			if(channels != null){
				Gson gson = new Gson();
				String json = gson.toJson(channels);
				String key = "uChannels";
				SharePreferenceUtil.saveJson(getApplicationContext(), key, json);
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.edit_ok:
			// The OK button leaves edit mode, in the same way a back press does while editing.
			isEdit = false;
			OnEditChange();
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int vId = parent.getId();
		switch (vId) {
		case R.id.added_channels:
			if (isEdit) {
				// position > 1 keeps the first two added channels, at positions 0 and 1, from ever
				// being removed.
				if(uAdapter != null && dAdapter != null && position > 1){
					Channel channel = dAdapter.removeChannel(position);
					if(channel != null){
						String moveID = channel.getId();
						// If the removed channel was highlighted, the highlight falls back to
						// position 0, which cannot be removed, so get(0) exists.
						if(moveID != null && cChannel != null && moveID.equals(cChannel.getId())){
							cChannel = dAdapter.getChannels().get(0);
							dAdapter.setChannel(cChannel);
						}
						dAdapter.notifyDataSetChanged();
						// Recomputed because removal shifts later positions. Example: with the
						// highlight at 5 and position 3 removed, index 4 is returned.
						int p = dAdapter.getIndex(cChannel);
						Intent data = new Intent();
						data.putExtra("index", p);
						setResult(RESULT_OK, data);
						uAdapter.addChannel(channel);
						uAdapter.notifyDataSetChanged();
					}
				}
			} else {
				// Outside edit mode, a tap highlights the channel and returns its position.
				ArrayList<Channel> dChannels = dAdapter.getChannels();
				
				if (dChannels != null && dChannels.size() > position){
					cChannel = dChannels.get(position);
					Intent data = new Intent();
					data.putExtra("index", position);
					setResult(RESULT_OK, data);
				}
				dAdapter.setChannel(cChannel);
				dAdapter.notifyDataSetChanged();
			}
			break;
		// After moving a channel, this case falls through to default, which only breaks.
		case R.id.unadded_channels:
			if(uAdapter != null && dAdapter != null){
				Channel channel = uAdapter.removeChannel(position);
				if(channel != null){
					dAdapter.addChannel(channel);
					dAdapter.notifyDataSetChanged();
					uAdapter.notifyDataSetChanged();
				}
			}
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// While editing, back leaves edit mode instead of closing the screen.
		if (isEdit) {
			isEdit = false;
			OnEditChange();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Long click is off while editing and on again afterwards, so a later long press can restart
	 * editing; the OK button is shown only while editing.
	 */
	public void OnEditChange() {
		moveableGridView.setEdit(isEdit);
		dAdapter.setDelAble(isEdit);
		if (isEdit) {
			added_channels.setLongClickable(false);
			edit_ok.setVisibility(View.VISIBLE);
		} else {
			added_channels.setLongClickable(true);
			edit_ok.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// A long press on an added channel is the only way into edit mode.
		isEdit = true;
		OnEditChange();
		return false;
	}

	/**
	 * A drag swaps both the view and the adapter order, then finds the highlighted channel by id
	 * to return its new index. Example: with the highlight at 2 and a swap of 2 and 4, index 4 is
	 * returned.
	 */
	@Override
	public void OnSwich(int oldP, int newP) {
		added_channels.swichView(oldP,newP);
		if(dAdapter != null){
			dAdapter.switchItem(oldP, newP);
			
			ArrayList<Channel> dChannels = dAdapter.getChannels();
			if(cChannel !=  null){
				String id = cChannel.getId();
				if(dChannels != null){
					for(int i = 0; i<dChannels.size(); i++){
						Channel c = dChannels.get(i);
						if(c != null && c.getId() != null){
							if(c.getId().equals(id)){
								Intent data = new Intent();
								data.putExtra("index", i);
								setResult(RESULT_OK, data);
								break;
							}
						}
					}
				}
			}
			
		}
		
	}
}
