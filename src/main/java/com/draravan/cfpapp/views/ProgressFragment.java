package com.draravan.cfpapp.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.draravan.cfpapp.R;
import com.draravan.cfpapp.custom.CFPEmptyView;

/**
 * Covers the map with a progress screen while the maps download. MapParentFragment adds it over
 * the dashboard and removes it when the download ends.
 */
public class ProgressFragment extends Fragment {

    public ProgressFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CFPEmptyView progressView = new CFPEmptyView(getContext(), new CFPEmptyView.EmptyViewBuilder(getContext())
                .showProgress(true)
                .setTitle(getString(R.string.maps_downloading_title)));
        // Opaque and clickable, so the map below neither shows nor takes touches.
        progressView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background_color));
        progressView.setClickable(true);
        return progressView;
    }
}
