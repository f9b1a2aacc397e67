/*
 * Shows the details of one event whose id arrives in the fragment arguments under "eventId".
 * onViewCreated queries the events content provider for that single row, fills the name, details,
 * time and location views, and wires two buttons. The calendar button sends an insert intent whose
 * result comes back through onActivityResult, and the directions button opens a map search or is
 * hidden when there is no location. The event name read from the cursor is kept in mName so the
 * click listeners, onActivityResult and logAnalyticEvents can all tag analytics with it.
 */
package com.draravan.cfpapp.views.events;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.draravan.cfpapp.R;
import com.draravan.cfpapp.analytics.core.CFPAnalytics;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsAccessor;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsScreen;
import com.draravan.cfpapp.provider.AppColors;
import com.draravan.cfpapp.provider.Server;
import com.draravan.cfpapp.utils.CFPStringUtils;
import com.draravan.cfpapp.views.ActivityRequestCodeConstants;
import com.draravan.cfpapp.views.NavTabFragment;

public class EventDetailsFragment extends NavTabFragment {
    //Log Tag
    private static final String TAG = "EVENT_DETAILS_FRAGMENT";
    //BackStack Name
    private static final String BACKSTACK_NAME = EventDetailsFragment.class.getName();

    private final String EVENTS_INTENT_BUNDLE_KEY = "bundle";

    private CFPAnalytics cfpAnalytics = CFPAnalyticsAccessor.getInstance();

    /**
     * Filled from the "name" column in onViewCreated; it keeps its empty initial value when there
     * are no arguments or no matching row, and becomes null if the column holds NULL.
     */
    private String mName = "";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cfpAnalytics = CFPAnalyticsAccessor.getInstance();
        logAnalyticEvents();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_event_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.eventDetailsToolbar);
        // The toolbar title is left blank; the event name is shown in its own coloured header view
        // below it.
        setupToolBar(toolbar, "");
        //set up query parameters
        String[] projection = {
                "_id",
                "name",
                "start_date",
                "end_date",
                "formatted_time",
                "location",
                "details"
        };
        long eventId;
        Bundle args = getArguments();

        // Without arguments nothing is queried and the inflated layout is shown unfilled.
        if (args != null) {
            // getLong returns 0 when the key is missing, so the query then asks for id 0.
            eventId = args.getLong("eventId");
            // For example, eventId 42 appends "/42" to the events content URI, so the provider
            // returns at most that one row.
            Uri idUri = ContentUris.withAppendedId(Server.Events.CONTENT_URI, eventId);
            Cursor eventsCursor = this.getActivity().getContentResolver()
                    .query(idUri, projection, null, null, null);

            if (eventsCursor != null) {
                try {
                    // An empty cursor returns early, and the finally block still closes it; the
                    // views stay unfilled and mName keeps its previous value.
                    if (!eventsCursor.moveToFirst()) {
                        return;
                    }

                    //Set colors
                    AppColors appColors = AppColors.getInstance();
                    int actionbarDrawableColor = appColors.getColor(R.color.actionbar_background_color);
                    int actionbarTextColor = appColors.getColor(R.color.actionbar_text_color);

                    //set up backgrounds
                    LinearLayout backgroundLayout = (LinearLayout) view.findViewById(R.id.eventDetailsNameLayout);
                    backgroundLayout.setBackgroundColor(actionbarDrawableColor);

                    //set event name
                    TextView eventName = (TextView) view.findViewById(R.id.eventDetailsName);
                    eventName.setTextColor(actionbarTextColor);
                    // Every column read here must appear in the projection above, or
                    // getColumnIndex returns -1.
                    mName = eventsCursor.getString(eventsCursor.getColumnIndex("name"));
                    eventName.setText(mName);

                    //set event description
                    TextView description = (TextView) view.findViewById(R.id.eventDetailsDetails);
                    description.setText(eventsCursor.getString(eventsCursor.getColumnIndex("details")));

                    //set up dates/time
                    //grab times for longs
                    final long startDate = eventsCursor.getLong(eventsCursor.getColumnIndex("start_date"));
                    final long endDate = eventsCursor.getLong(eventsCursor.getColumnIndex("end_date"));
                    TextView eventDate = (TextView) view.findViewById(R.id.eventDetailsDate);
                    String formattedTime = eventsCursor.getString(eventsCursor.getColumnIndex("formatted_time"));
                    // The date line shows the provider's preformatted text rather than formatting
                    // the two longs.
                    eventDate.setText(formattedTime);

                    //set location
                    TextView location = (TextView) view.findViewById(R.id.eventDetailsLocation);
                    final String eventLocation = eventsCursor.getString(eventsCursor.getColumnIndex("location"));
                    location.setText(eventLocation);

                    //set up addEventToCalendar button
                    RelativeLayout addEventButton = (RelativeLayout) view.findViewById(R.id.eventDetailsAddEventLayout);
                    // The listener uses only values already copied out of the cursor, because the
                    // cursor is closed in the finally block before any tap can happen.
                    addEventButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            cfpAnalytics.logEventAddTapped(mName);
                            // ACTION_INSERT on the calendar Events URI opens a calendar app's
                            // new-event editor, prefilled with the extras, so the user still
                            // confirms before anything is saved.
                            Intent intent = new Intent(Intent.ACTION_INSERT);
                            intent.setData(CalendarContract.Events.CONTENT_URI);
                            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate);
                            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate);
                            intent.putExtra(CalendarContract.Events.TITLE, mName);
                            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, eventLocation);
                            intent.putExtra(CalendarContract.Events.HAS_ALARM, true);
                            // Without an app that handles the intent, starting it would throw
                            // ActivityNotFoundException; in that case the tap only logs analytics.
                            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                // The outcome comes back to onActivityResult tagged with this
                                // request code.
                                startActivityForResult(intent, ActivityRequestCodeConstants.ADD_EVENT_REQUEST_CODE);
                            }
                        }
                    });

                    //set up add directions button
                    RelativeLayout directionsButton = (RelativeLayout) view.findViewById(R.id.eventDetailsMapEventLayout);

                    // With an empty location the directions button is hidden and gets no listener.
                    if (!CFPStringUtils.isEmpty(eventLocation)) {
                        directionsButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                cfpAnalytics.logEventLocationTapped(mName);
                                // The 0,0 coordinates with a q parameter request a text search;
                                // for example, "Hall A" becomes "geo:0,0?q=Hall%20A".
                                Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(eventLocation));
                                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                // Pinning the Google Maps package means that when it is not
                                // installed, resolveActivity returns null and nothing opens.
                                mapIntent.setPackage("com.google.android.apps.maps");
                                if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                                    startActivity(mapIntent);
                                }
                            }
                        });
                        directionsButton.setVisibility(View.VISIBLE);
                    } else {
                        directionsButton.setVisibility(View.GONE);
                    }
                } finally {
                    // Runs on every path, including the early return for an empty cursor.
                    eventsCursor.close();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        super.onActivityResult(requestCode, resultCode, data);
        // Only the calendar insert request is handled here; every other code goes to super alone.
        if (requestCode == ActivityRequestCodeConstants.ADD_EVENT_REQUEST_CODE) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                cfpAnalytics.logEventAdded(mName);
            }
        }
    }

    @Override
    public String getBackstackName() {
        return BACKSTACK_NAME;
    }

    @Nullable
    @Override
    public String getTabName() {
        return null;
    }

    @Nullable
    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public void updateTitleTextViews() {
    }

    @Override
    public void updateDrawablesColors() {
    }

    @Override
    public void handleSelection() {
    }

    @Override
    public void logAnalyticEvents() {
        // This skips the screen-view logging when the name column was NULL.
        if (mName != null) {
            cfpAnalytics.tagScreen(getActivity(), CFPAnalyticsScreen.EVENT_DETAILS);
            cfpAnalytics.logEventScreenViewed(mName);
        }
    }
}
