/*
 * Lists channels with a checkbox each for choosing which ones are kept offline. Ticks are held per
 * position in mTemporaryStatus, seeded from each channel's saved selection the first time its row
 * is bound. They are written back only when saveChannelStatus is called, which updates every
 * Channel and stores the checked ids. The first row is shown as always checked and cannot be
 * toggled.
 */
package com.qihoo360.news.adpter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.qihoo360.news.R;
import com.qihoo360.news.model.Channel;
import com.qihoo360.news.model.City;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;

import java.util.Arrays;
import java.util.List;

/**
 * The adapter for obtaining channels list to do offline operations.
 *
 */
public class OfflineChannelAdapter extends BaseAdapter {

	private Context context;
	private List<Channel> mChannels;
	/**
	 * One slot per channel, sized once in the constructor from the channel count.
	 */
	private int[] mTemporaryStatus;
	private static final int STATUS_UNDEFINED = 0;
	private static final int STATUS_CHECKED = 1;
	private static final int STATUS_UNCHECKED = 2;

	public OfflineChannelAdapter(Context ctx, List<Channel> channels) {
		this.mChannels = channels;
		this.context = ctx;
		mTemporaryStatus = new int[mChannels.size()];
		Arrays.fill(mTemporaryStatus, STATUS_UNDEFINED);
	}

	@Override
	public int getCount() {
		return mChannels.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < 0 || position >= mChannels.size())
			return null;
		return mChannels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		int position = pos;
		Channel channel = (Channel) getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.offline_channel_list_item, null);
			holder.categoryName = (TextView) convertView.findViewById(R.id.checkBoxLabel);
			holder.categoryChecked = (CheckBox) convertView.findViewById(R.id.checkBox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final TextView checkBoxLabel = holder.categoryName;
		final CheckBox checkBox = holder.categoryChecked;

		// The listener is replaced on every bind, before setChecked below, so a recycled checkbox
		// writes into this position's slot rather than the one it showed before.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean b) {
				mTemporaryStatus[pos] = b ? STATUS_CHECKED : STATUS_UNCHECKED;
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean newValue = !checkBox.isChecked();
				checkBox.setChecked(newValue);
				mTemporaryStatus[pos] = newValue ? STATUS_CHECKED : STATUS_UNCHECKED;
			}
		});

		// 根据临时状态更新checkbox，如果临时状态为STATUS_UNDEFINED，则使用频道保存的选中状态
		if (mTemporaryStatus[position] == STATUS_UNDEFINED) {
			mTemporaryStatus[position] = channel.isSelected() ? STATUS_CHECKED : STATUS_UNCHECKED;
		}
		checkBox.setChecked(mTemporaryStatus[position] == STATUS_CHECKED);
		String channelId = channel.getId();
		// The local channel is labelled with the stored city name instead of its title.
		if("local".equals(channelId)){
			City city=SharePreferenceUtil.getCity(context);
			checkBoxLabel.setText(city.getCity());
		}else{
			String title = channel.getTitle();
			checkBoxLabel.setText(title);
		}
		int res_id = channel.getRes_ic_id();
		Drawable left = context.getResources().getDrawable(res_id);
		left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
		checkBoxLabel.setCompoundDrawables(left, null, null, null);

		// 将第一个不可操作项件特殊处理
		if (pos == 0) {
			convertView.setClickable(false);
			checkBox.setChecked(true);
			checkBox.setClickable(false);
			checkBox.setButtonDrawable(R.drawable.checkbox_checked_off);
			convertView.setBackgroundResource(R.color.suggest_item_pressed);
		} else {
			checkBox.setButtonDrawable(R.drawable.selector_checkbox_bg);
			convertView.setBackgroundResource(R.drawable.common_item_bg);
		}
		return convertView;
	}

	public void saveChannelStatus() {
		StringBuilder ret = new StringBuilder();
		// Only CHECKED slots count as selected, so a slot still UNDEFINED is saved as unselected.
		// Checked ids are joined with semicolons, e.g. ids a and c give a;c.
		for (int i = 0; i < mChannels.size(); ++i) {
			mChannels.get(i).setSelected(mTemporaryStatus[i] == STATUS_CHECKED);
			ret.append(mTemporaryStatus[i] == STATUS_CHECKED ? (mChannels.get(i).getId()+";") : "");
		}
		// Removes the trailing separator; an empty string is stored when nothing is checked.
		if(ret.length()>0&&ret.toString().endsWith(";")){
			ret.deleteCharAt(ret.length()-1);
		}
		SharePreferenceUtil.saveOfflineChannels(context, ret.toString());
	}

	static class ViewHolder {
		TextView categoryName;
		CheckBox categoryChecked;
	}

}
