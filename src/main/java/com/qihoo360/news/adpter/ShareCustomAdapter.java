/*
 * Feeds a share panel grid with one cell per target app, each showing the app's name with its icon
 * above it. The list can be replaced or appended to, and a night-mode flag is stored and triggers
 * a redraw when set.
 */
package com.qihoo360.news.adpter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo360.news.R;
import com.qihoo360.news.model.AppInfo;

import java.util.ArrayList;

/**
 * 分享面板界面分享对象容器适配器
 * 
 */
public class ShareCustomAdapter extends BaseAdapter {
  private ArrayList<AppInfo> appInfos;
  private Context context;
  private boolean isNightMode;
  /**
   * 40dp converted to pixels once for the current display, e.g. 80 pixels at a density of 2, and
   * applied to every icon.
   */
  private int iconSize;
  
  public ShareCustomAdapter(Context ctx, ArrayList<AppInfo> apps) {
    appInfos = apps;
    this.context = ctx;
    this.isNightMode = false;
    iconSize = (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
  }
  
  @Override
  public int getCount() {
    return appInfos == null ? 0 : appInfos.size();
  }

  @Override
  public Object getItem(int position) {
    // Out-of-range positions give null instead of throwing.
    if (position < 0 || position >= appInfos.size()) {
      return null;
    }
    
    return appInfos.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    AppInfo app = (AppInfo) getItem(position);
    if (convertView == null) {
      LayoutInflater inflater = LayoutInflater.from(context);
      convertView = inflater.inflate(R.layout.share_grid_item, null);
    }

    // The share_grid_item layout's root must be a TextView, since the whole row is cast to one.
    TextView tv = (TextView) convertView;
    tv.setText(app.getAppName());
    Drawable drawable = app.getAppIcon();
    drawable.setBounds(0, 0, iconSize, iconSize);
    tv.setCompoundDrawables(null, drawable, null, null);
    tv.setBackgroundResource(R.drawable.selector_share_item);
    return convertView;
  }
  
  /**
   * 设置分享对象
   * @param apps 分享app列表
   */
  public void setData(ArrayList<AppInfo> apps) {
     // Replaces the list reference without a redraw.
     appInfos = apps;
  }
  
  /**
   * 追加分享列表
   * @param apps 新增分享app列表
   */
  public void addData(ArrayList<AppInfo> apps) {
    if (apps == null) return;

    if (appInfos == null) {
      appInfos = apps;
    } else {
      // Appends into the existing list itself, so a list passed to the constructor or to setData
      // grows too; when no list exists yet, the given one is adopted as is.
      appInfos.addAll(appInfos.size(), apps);
    }
  }
  
  /**
   * 获取当前是否为夜间模式
   * @return 当前是否为夜间模式
   */
  public boolean isNightMode() {
    return isNightMode;
  }
  
  /**
   * 设置当前日夜间模式，并重绘
   * @param isNight 当前日夜间模式
   */
  public void setNightMode(boolean isNight) {
    // Stores the flag and asks the grid to rebind every visible cell.
    isNightMode = isNight;
    notifyDataSetChanged();
  }
}
