/*
 * Shows each city's name in a grid cell, inflating city_grid_item only when no recycled view is
 * given. The city list is held by reference, and a null list gives an empty grid.
 */
package com.qihoo360.news.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo360.news.R;
import com.qihoo360.news.model.City;

import java.util.ArrayList;

/** The grid of hot cities (city_grid_item). */
public class HotCityListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<City> cities;

    public HotCityListAdapter(Context context, ArrayList<City> cities) {
        this.context = context;
        this.cities = cities;
    }

    @Override
    public int getCount() {
        return cities == null ? 0 : cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.city_grid_item, parent, false);
        }
        // The text view is looked up on every bind because no holder is cached. city_grid_item
        // must contain a city_name TextView.
        TextView cityName = (TextView) convertView.findViewById(R.id.city_name);
        cityName.setText(cities.get(position).getCity());
        return convertView;
    }
}
