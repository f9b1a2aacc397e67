/*
 * Lists the tips for the selected fair that are active and visible to the current role, and opens
 * a chosen tip in TipsCustomActivity. When the activity is created it queries the tips provider
 * once and copies titles and content URLs, in sort order, into two parallel lists that feed a
 * TipsListArrayAdapter. On a click the title is read back from the row's text view and the URL
 * from the row's tag, which the adapter set.
 */
package com.draravan.cfpapp.views.tips;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.provider.RoleAccessor;
import com.draravan.cfpapp.provider.Server;
import com.draravan.cfpapp.provider.TitleOverrides;
import com.draravan.cfpapp.views.roleSelection.Role;

import java.util.ArrayList;

public class StandardTipsListFragment extends ListFragment {

    private Cursor mCursor;
    private String[] mProjection = {"_id", "title", "sort_order", "content_url"};
    private Uri contentUri;
    private final String TAG = "CUSTOM_TIPS_LIST_ACTIVITY";
    TitleOverrides titleOverrides = TitleOverrides.getInstance();

    ArrayList<String> values = new ArrayList<String>(); // This is the array that will be used to populate the list
    /**
     * Parallel to values: index i holds the content URL of the tip whose title is at index i, so
     * both must be appended together.
     */
    ArrayList<String> urlList = new ArrayList<String>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The role picks which visibility column must be true, so recruiters and students see
        // different tips.
        String roleKey = (RoleAccessor.getInstance().isCurrentRole(Role.RECRUITER)) ?
                "employer_visible" : "student_visible";
        // If no fair has been saved the ID defaults to 0, and the query then matches only rows
        // whose fair_id is 0.
        Integer selectedFairID = getActivity().getSharedPreferences(DraraVan.getSP(), 0).getInt("selectedFairID", 0);

        // Only return active if it's active for the role and if it's associated with the selected fair
        String sel = "is_active = ? " +
                " AND fair_id = ? " +
                " AND " + roleKey + " = ?";

        // Filled in placeholder order, so for fair 12 the arguments are "true", "12", "true".
        String[] selArgs = {"true", selectedFairID.toString(),"true"};

        contentUri = Server.Tips.CONTENT_URI;
        mCursor = getActivity().getContentResolver().query(contentUri, mProjection, sel, selArgs, "sort_order");
        int nameColumnIndex = mCursor.getColumnIndex("title");
        int urlColumnIndex = mCursor.getColumnIndex("content_url");

        mCursor.moveToFirst();
        while(!mCursor.isAfterLast()) {
            values.add(mCursor.getString(nameColumnIndex));
            urlList.add(mCursor.getString(urlColumnIndex));
            mCursor.moveToNext();
        }
        // Every row has been copied out, so the adapter never needs the cursor.
        mCursor.close();

        TipsListArrayAdapter adapter = new TipsListArrayAdapter(getActivity(), values);
        adapter.setUrlList(urlList);
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Intent intent = new Intent(getActivity(), TipsCustomActivity.class);

        TextView textView = (TextView) v.findViewById(R.id.listText);
        String title = textView.getText().toString();

        intent.putExtra("title", title);

        String url = (String) v.getTag();
        intent.putExtra("url", url);

        getActivity().startActivity(intent);
    }
}
