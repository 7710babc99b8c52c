package com.jalrarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ruanan.btnotification.R;

import java.util.ArrayList;

/**
 * The home grid: a cell is the icon above the text of the same position.
 */
public class HomeAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final String[] itemTexts;
    private final ArrayList<Integer> imgResIds;

    public HomeAdapter(Context context, String[] itemTexts, ArrayList<Integer> imgResIds) {
        this.inflater = LayoutInflater.from(context);
        this.itemTexts = itemTexts;
        this.imgResIds = imgResIds;
    }

    @Override
    public int getCount() {
        return itemTexts.length;
    }

    @Override
    public Object getItem(int position) {
        return itemTexts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) (convertView != null ? convertView
                : inflater.inflate(R.layout.item_home, parent, false));
        cell.setText(itemTexts[position]);
        cell.setCompoundDrawablesWithIntrinsicBounds(0, imgResIds.get(position), 0, 0);
        return cell;
    }
}
