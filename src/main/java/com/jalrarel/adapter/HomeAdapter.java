/*
 * Builds each home-grid cell by letting ArrayAdapter inflate item_home with the text at that
 * position, then drawing the icon at the same index in imgResIds above that text.
 */
package com.jalrarel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ruanan.btnotification.R;

import java.util.ArrayList;

/**
 * The home grid: a cell is the icon above the text of the same position.
 */
public class HomeAdapter extends ArrayAdapter<String> {
    private final ArrayList<Integer> imgResIds;

    public HomeAdapter(Context context, String[] itemTexts, ArrayList<Integer> imgResIds) {
        super(context, R.layout.item_home, itemTexts);
        this.imgResIds = imgResIds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) super.getView(position, convertView, parent);
        // imgResIds needs an entry for each text, because a shorter list throws
        // IndexOutOfBoundsException here.
        cell.setCompoundDrawablesWithIntrinsicBounds(0, imgResIds.get(position), 0, 0);
        return cell;
    }
}
