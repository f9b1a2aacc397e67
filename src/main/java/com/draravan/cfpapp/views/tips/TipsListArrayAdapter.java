/*
 * Binds tip titles to single_line_list_item rows and stores each tip's URL on its row as the view
 * tag, which the tips list fragments read back when a row is clicked.
 */
package com.draravan.cfpapp.views.tips;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draravan.cfpapp.R;

import java.util.ArrayList;

/**
 * Provides a view for list items in the multitude of tip pages.
 */
public class TipsListArrayAdapter extends ArrayAdapter<String> {

    private Context context;
    private ArrayList<String> stringValues;

    /**
     * Must be set before the list is drawn and hold at least as many entries as the titles,
     * because getView reads it at the same position.
     */
    private ArrayList<String> urlList;

    public TipsListArrayAdapter(Context context, ArrayList<String> values) {
        super(context, R.layout.single_line_list_item, values);
        this.context = context;
        this.stringValues = values;
    }

    public void setUrlList(ArrayList<String> urlList) {
        this.urlList = urlList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row is reused as is, and the text and tag set below overwrite whatever title
        // and URL it showed before.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.single_line_list_item, parent, false);
        }

        TextView textView = (TextView) convertView.findViewById((R.id.listText));
        textView.setText(stringValues.get(position));

        convertView.setTag(urlList.get(position));

        return convertView;
    }

}
