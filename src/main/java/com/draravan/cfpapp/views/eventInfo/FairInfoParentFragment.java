/*
 * Shows the selected fair's details as a nav tab and turns taps on its rows into actions. The
 * order of lifecycle calls matters here. Buttons, labels and tints are set up in onViewCreated,
 * the presenter is built in onActivityCreated, and onResume asks it to fill the screen. An
 * event-bus subscription held between onStart and onStop reloads the screen whenever an
 * ActiveFairAccessorUpdateEvent arrives. The presenter decides what to show and calls back through
 * the FairInfoView methods here, which write text, toggle rows, and launch maps, calendar, email,
 * survey or fair-list screens.
 */
package com.draravan.cfpapp.views.eventInfo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.analytics.core.CFPAnalytics;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsAccessor;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsScreen;
import com.draravan.cfpapp.custom.CFPEmailIntentBuilder;
import com.draravan.cfpapp.custom.ExpandableTextView;
import com.draravan.cfpapp.eventbusevents.ActiveFairAccessorUpdateEvent;
import com.draravan.cfpapp.models.AddressInteractorImpl;
import com.draravan.cfpapp.provider.AppColors;
import com.draravan.cfpapp.provider.TitleOverrides;
import com.draravan.cfpapp.utils.CFPStringUtils;
import com.draravan.cfpapp.utils.TimeUtils;
import com.draravan.cfpapp.views.ActivityRequestCodeConstants;
import com.draravan.cfpapp.views.NavTabFragment;
import com.draravan.cfpapp.views.fairlist.FairListParentDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements FairInfoView so the presenter can drive it, and NavTabFragment for its tab icon, name
 * and backstack entry.
 */
public class FairInfoParentFragment extends NavTabFragment implements FairInfoView {
	private static final String TAG = "FAIRINFO_PARENT_FRAGMENT";
	/**
	 * The class name doubles as the backstack entry name returned by getBackstackName.
	 */
	public static final String BACKSTACK_NAME = FairInfoParentFragment.class.getName();

	/**
	 * Fetched here and again in onActivityCreated; every analytics call below goes through this
	 * field.
	 */
	private CFPAnalytics cfpAnalytics = CFPAnalyticsAccessor.getInstance();
	private FairInfoPresenter mFairInfoPresenter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.fragment_fair_info, container, false);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		// These run here because getView() is already set by this point, and updateTitleTextViews
		// and updateDrawablesColors call getView() without a null check.
		setupFairCardViewButtons();
        updateTitleTextViews();
        updateDrawablesColors();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		cfpAnalytics = CFPAnalyticsAccessor.getInstance();
		// The presenter is created before onResume and before the bus registration in onStart,
		// both of which lead to loadView and need it to exist.
		mFairInfoPresenter = new FairInfoPresenter(this, new FairInfoInteractor(), new AddressInteractorImpl());
	}

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from another activity such as maps or the
        // calendar shows current data.
        mFairInfoPresenter.loadView();
    }

	@Override
	public void onStart() {
		super.onStart();

		// The bus delivers to this fragment only while it is started; onStop unregisters before
		// calling super.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);

		super.onStop();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onActiveFairUpdateEvent(ActiveFairAccessorUpdateEvent event) {
		// The event can arrive after the view is gone, and then there is nothing to fill, so the
		// reload is skipped.
		if (getView() != null) {
			mFairInfoPresenter.loadView();
		}
	}

	/** END OF LIFE CYCLE METHODS **/

	public void setupFairCardViewButtons() {
		// Change Fairs OnClick
		final TextView mFairInfoTitleTextView = (TextView)getActivity().findViewById(R.id.fairInfoTitleTextView);
		// The listeners that call the presenter read mFairInfoPresenter at tap time, so they use
		// the instance assigned later in onActivityCreated. Views are looked up through the
		// activity, so the first match for each id in its hierarchy is the one wired.
		mFairInfoTitleTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				changeFairs();
			}
		});

		// Get Directions OnClick
		final TextView mFairInfoAddressTextView = (TextView)getActivity().findViewById(R.id.fairInfoAddressTextView);
		// Tapping the address text takes the same path as the Get Directions row.
		mFairInfoAddressTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
                mFairInfoPresenter.onGetDirectionsClicked();
			}
		});

		// Add to Calendar OnClick
		final LinearLayout mAddToCalendarLinearLayout = (LinearLayout)getActivity().findViewById(R.id.fairCardView_CalendarLinearLayout);
		mAddToCalendarLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mFairInfoPresenter.onAddToCalendarClicked();
			}
		});

		// Get Directions OnClick
		final LinearLayout mGetDirectionsLinearLayout = (LinearLayout)getActivity().findViewById(R.id.fairCardView_DirectionsLinearLayout);
		mGetDirectionsLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mFairInfoPresenter.onGetDirectionsClicked();
			}
		});

		// Contact the Organizer OnClick
		final LinearLayout mContactOrganizerLinearLayout = (LinearLayout)getActivity().findViewById(R.id.fairCardView_ContactLinearLayout);
		mContactOrganizerLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mFairInfoPresenter.onContactOrganizer();
			}
		});

		// Take Survey OnClick
		final LinearLayout mTakeSurveyLinearLayout = (LinearLayout)getActivity().findViewById(R.id.fairCardView_SurveyLinearLayout);
		mTakeSurveyLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                mFairInfoPresenter.onSurveyClicked();
			}
		});

		// Change Fairs OnClick
		final LinearLayout mChangeFairsLinearLayout = (LinearLayout)getActivity().findViewById(R.id.fairCardView_ChangeFairLinearLayout);
		// A second way into changeFairs besides tapping the title.
		mChangeFairsLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				changeFairs();
			}
		});
	}

	/** VIEW HELPER METHODS **/

	// Change Fairs Method
    @Override
	public void changeFairs() {
		// A new dialog is built on each call, but it is shown only if none with the same tag is
		// already in the fragment manager, so repeated taps do not stack fair lists.
		FairListParentDialog mFairListParentDialog = new FairListParentDialog();
		String tag = mFairListParentDialog.getClass().getName();
		// Style 0 is DialogFragment's normal style; the full-screen theme decides how it looks.
		mFairListParentDialog.setStyle(0, R.style.full_screen_dialog);
		if (getActivity().getSupportFragmentManager().findFragmentByTag(tag) == null) {
			mFairListParentDialog.show(getActivity().getSupportFragmentManager(), tag);
		}
	}

	// Contact Organizer Method
    @Override
	public void contactOrganizer(String email) {
		// The subject uses the fair name saved in shared preferences, so a stored Spring Fair
		// gives Question about Spring Fair, and a missing key gives Question about Not Available.
		String mEmailSubject =  "Question about " + getActivity().getSharedPreferences(DraraVan.getSP(), 0)
				.getString("selectedFairName", "Not Available");
		Intent mContactOrganizerIntent = new CFPEmailIntentBuilder()
				.setRecipients(new String[] { email })
				.setEmailSubject(mEmailSubject)
				.build();

		try {
			// If nothing can handle the email intent, the catch below shows a toast instead of
			// letting the exception escape.
			getActivity().startActivity(Intent.createChooser(mContactOrganizerIntent, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}

    @Override
    public void addToCalendar(String eventName, String eventDescription, String eventContact, long eventStartDate, long eventEndDate, String eventAddress) {
        final int addToCalendarRequestCode = ActivityRequestCodeConstants.ADD_EVENT_REQUEST_CODE;
        Intent mCalendarIntent = new Intent(Intent.ACTION_INSERT);
        mCalendarIntent.setData(CalendarContract.Events.CONTENT_URI);
        mCalendarIntent.putExtra(CalendarContract.Events.TITLE, eventName);
        mCalendarIntent.putExtra(CalendarContract.Events.DESCRIPTION, eventDescription);
        // HAS_ALARM set to true asks the calendar app to preset a reminder for the event.
        mCalendarIntent.putExtra(CalendarContract.Events.HAS_ALARM, true);
        mCalendarIntent.putExtra(CalendarContract.Events.ORGANIZER, eventContact);
        // The calendar extras take milliseconds since the epoch, so the presenter's start and end
        // dates must be in that unit.
        mCalendarIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, eventStartDate);
        mCalendarIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, eventEndDate);
        mCalendarIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, eventAddress);

        // Assert that the Intent resolves into an Activity before starting it
        if (mCalendarIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // With no calendar app to resolve the intent, nothing is started. The request code
            // identifies this request when a result comes back.
            startActivityForResult(mCalendarIntent, addToCalendarRequestCode);
        }
    }

	// Get Directions Method
    @Override
	public void getDirections(String fairAddressText){
		// Create a geo Uri from the encoded address
		Uri mIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(fairAddressText));

		// Create an Intent from mIntentUri. Set the action to ACTION_VIEW
		Intent mIntent = new Intent(Intent.ACTION_VIEW, mIntentUri);

        // Restrict the Intent to being handled by the Google Maps application package
        mIntent.setPackage("com.google.android.apps.maps");

		// Assert that the Intent resolves into an Activity before starting it
		if (mIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			// For 12 Main St, the URI is geo:0,0?q=12%20Main%20St, a search query rather than a
			// fixed point. If the named maps package is not installed, the tap does nothing, yet
			// the presenter still logs the directions event.
			startActivity(mIntent);
		}
	}

	// Take Survey Method
    @Override
	public void getSurvey(String fairSurveyUrlString) {
		Intent mTakeSurveyIntent = new Intent(Intent.ACTION_VIEW);
		// The survey link is parsed as given; when no app can view it, the check below launches
		// nothing.
		mTakeSurveyIntent.setData(Uri.parse(fairSurveyUrlString));
		if (mTakeSurveyIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			getActivity().startActivity(Intent.createChooser(mTakeSurveyIntent, "Take Survey..."));
		}
	}

    @Override
    public void updateTitleTextViews() {
        // Each label comes from TitleOverrides keyed by its string resource id, so the override
        // source, not the layout text, decides what is shown.
        TitleOverrides titleOverrides = TitleOverrides.getInstance();
        TextView addToCalendarTextView = (TextView)getView().findViewById(R.id.fairInfoAddToCalendarTextView);
        addToCalendarTextView.setText(titleOverrides.getTitle(R.string.fair_info_add_to_calendar));
        TextView getDirectionsTextView = (TextView)getView().findViewById(R.id.fairInfoGetDirectionsTextView);
        getDirectionsTextView.setText(titleOverrides.getTitle(R.string.fair_info_get_directions));
        TextView contactEventOrganizerTextView = (TextView)getView().findViewById(R.id.fairInfoContactEventOrganizerTextView);
        contactEventOrganizerTextView.setText(titleOverrides.getTitle(R.string.fair_info_contact_organizer));
        TextView takeSurveyTextView = (TextView)getView().findViewById(R.id.fairInfoTakeSurveyTextView);
        takeSurveyTextView.setText(titleOverrides.getTitle(R.string.fair_info_take_survey));
        TextView changeFairTextView = (TextView)getView().findViewById(R.id.fairInfoChangeFairTextView);
        changeFairTextView.setText(titleOverrides.getTitle(R.string.event_info_change_events));
    }

    @Override
    public void updateDrawablesColors() {
        AppColors appColors = AppColors.getInstance();
        // Colors come from AppColors keyed by resource id, the same way labels come from
        // TitleOverrides.
        int backgroundColor = appColors.getColor(R.color.fair_info_background_color);
        final int dashboardIconTint = appColors.getColor(R.color.dashboard_icon_color);

        ScrollView backgroundScrollView = (ScrollView)getView().findViewById(R.id.fairInfoBackgroundScrollView);
        backgroundScrollView.setBackgroundColor(backgroundColor);

        ImageView eventImageView = (ImageView)getView().findViewById(R.id.fairInfoEventImageView);
        // MULTIPLY scales each pixel's channels by the tint, so white areas of an icon take the
        // tint color and black areas stay black.
        eventImageView.setColorFilter(dashboardIconTint, PorterDuff.Mode.MULTIPLY);
        ImageView directionsImageView = (ImageView)getView().findViewById(R.id.fairInfoDirectionsImageView);
        directionsImageView.setColorFilter(dashboardIconTint, PorterDuff.Mode.MULTIPLY);
        ImageView emailImageView = (ImageView)getView().findViewById(R.id.fairInfoEmailImageView);
        emailImageView.setColorFilter(dashboardIconTint, PorterDuff.Mode.MULTIPLY);
        ImageView surveyImageView = (ImageView)getView().findViewById(R.id.fairInfoSurveyImageView);
        surveyImageView.setColorFilter(dashboardIconTint, PorterDuff.Mode.MULTIPLY);
        ImageView changeFairImageView = (ImageView)getView().findViewById(R.id.fairInfoChangeFairImageView);
        changeFairImageView.setColorFilter(dashboardIconTint, PorterDuff.Mode.MULTIPLY);
    }

    /*******************************************************************************************
     *
     * Tab-Related Methods
     *
     *******************************************************************************************/

	@Override
	public Drawable getIcon() {
		// API 21 and later inflate vector drawables natively; older versions need
		// VectorDrawableCompat to read the same resource.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			return getResources().getDrawable( R.drawable.ic_home_white_24dp );
		}
		else{
			return VectorDrawableCompat.create(getResources(), R.drawable.ic_home_white_24dp, null);
		}
	}

	@Override
	public String getTabName() {
		// The tab label goes through TitleOverrides like the row labels.
		return TitleOverrides.getInstance().getTitle(R.string.event_info_tab_title);
	}

	@Override
	public String getBackstackName() {
		return BACKSTACK_NAME;
	}

	/**
	 * Selecting this tab needs no extra work, since data reloads through onResume and the event
	 * bus.
	 */
	@Override
	public void handleSelection() {
		// Do Nothing
	}

	/*******************************************************************************************
	 *
	 * Analytics
	 *
	 *******************************************************************************************/

	@Override
	public void logAnalyticEvents() {
		// Tags the screen for this activity, then logs a separate screen-view event under the same
		// screen name.
		cfpAnalytics.tagScreen(getActivity(), CFPAnalyticsScreen.EVENT_INFO);
		cfpAnalytics.logScreenViewedEventForScreenName(CFPAnalyticsScreen.EVENT_INFO);
	}

    /*******************************************************************************************
     *
     * Display Events
     *
     *******************************************************************************************/

    @Override
    public void setFairInfoDescriptionText(String fairInfoDescriptionText) {
        View view = getView();
        // Every setter checks getView() because the presenter can call it after the view is
        // destroyed.
        if (view != null) {
            ExpandableTextView fairInfoDescriptionExpandableTextView = (ExpandableTextView)view.findViewById(R.id.fairInfoDescriptionExpandableTextView);
            // Text that CFPStringUtils.isEmpty rejects is replaced by a placeholder string, so the
            // view never shows a blank description.
            if (!CFPStringUtils.isEmpty(fairInfoDescriptionText)) {
                fairInfoDescriptionExpandableTextView.setText(fairInfoDescriptionText);
            } else {
                fairInfoDescriptionExpandableTextView.setText(getResources().getString(R.string.empty_fair_description));
            }
        }
    }

    @Override
    public void setFairInfoTitleText(String fairName) {
        View view = getView();
        if (view != null) {
            TextView fairInfoTitleTextView = (TextView)view.findViewById(R.id.fairInfoTitleTextView);
            if (!CFPStringUtils.isEmpty(fairName)) {
                fairInfoTitleTextView.setText(fairName);
            } else {
                fairInfoTitleTextView.setText(R.string.empty_fair_name);
            }
        }
    }

    @Override
    public void setFairInfoDateText(String fairDate) {
        View view = getView();
        if (view != null) {
            TextView fairInfoDateTextView = (TextView)view.findViewById(R.id.fairInfoDateTextView);
            if (!CFPStringUtils.isEmpty(fairDate)) {
                fairInfoDateTextView.setText(fairDate);
            } else {
                fairInfoDateTextView.setText(R.string.empty_fair_date);
            }
        }
    }

    @Override
    public void setFairInfoAdjustedDateText(String fairAdjustedFromDate, String fairAdjustedToDate) {
        View view = getView();
        if (view != null) {
            TextView fairInfoAdjustedDateTextView = (TextView)view.findViewById(R.id.fairInfoAdjustedDateTextView);
            // The adjusted line appears only when both times are present and TimeUtils does not
            // report them equivalent. It then shows the label and the from time; the to time is
            // used only for the comparison.
            boolean shouldHideServerDateTextView = CFPStringUtils.isEmpty(fairAdjustedFromDate)
                    || CFPStringUtils.isEmpty(fairAdjustedToDate)
                    || TimeUtils.timeZonesAreEquivalent(fairAdjustedFromDate, fairAdjustedToDate);
            if (shouldHideServerDateTextView) {
                // GONE, unlike INVISIBLE, also frees the line's space in the layout.
                fairInfoAdjustedDateTextView.setVisibility(View.GONE);
            } else {
                fairInfoAdjustedDateTextView.setVisibility(View.VISIBLE);
                fairInfoAdjustedDateTextView.setText(getString(R.string.empty_fair_server_date) + " " + fairAdjustedFromDate);
            }
        }
    }

    @Override
    public void setFairAddressText(String address) {
        View view = getView();
        if (view != null) {
            TextView fairInfoAddressTextView = (TextView)view.findViewById(R.id.fairInfoAddressTextView);
            if (!CFPStringUtils.isEmpty(address)) {
                fairInfoAddressTextView.setText(address);
            } else {
                fairInfoAddressTextView.setText(getString(R.string.empty_fair_address));
            }
        }
    }

    @Override
    public void setDirectionsButtonVisibility(boolean visible) {
        View view = getView();
        if (view != null) {
            // The directions row is hidden with GONE so the remaining rows close up.
            RelativeLayout fairInfoDirectionsRelativeLayout = (RelativeLayout)view.findViewById(R.id.fairInfoDirectionsRelativeLayout);
            if (visible) {
                fairInfoDirectionsRelativeLayout.setVisibility(View.VISIBLE);
            } else {
                fairInfoDirectionsRelativeLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setContactButtonVisibility(boolean visible) {
        View view = getView();
        if (view != null) {
            RelativeLayout fairInfoContactRelativeLayout = (RelativeLayout)view.findViewById(R.id.fairInfoContactRelativeLayout);
            if (visible) {
                fairInfoContactRelativeLayout.setVisibility(View.VISIBLE);
            } else {
                fairInfoContactRelativeLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setSurveyButtonVisibility(boolean visible) {
        View view = getView();
        if (view != null) {
            RelativeLayout fairInfoSurveyRelativeLayout = (RelativeLayout)view.findViewById(R.id.fairInfoSurveyRelativeLayout);
            if (visible) {
                fairInfoSurveyRelativeLayout.setVisibility(View.VISIBLE);
            } else {
                fairInfoSurveyRelativeLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void logAddToCalendarEvent() {
        // The presenter calls this right after the matching action, whether or not an app handled
        // the intent.
        cfpAnalytics.logAddToCalendarEvent();
    }

    @Override
    public void logGetDirectionsEvent() {
        cfpAnalytics.logGetDirectionsEvent();
    }

    @Override
    public void logContactOrganizerEvent() {
        cfpAnalytics.logContactOrganizerEvent();
    }

    @Override
    public void logSelectSurveyEvent() {
        cfpAnalytics.logSelectSurveyEvent();
    }
}
