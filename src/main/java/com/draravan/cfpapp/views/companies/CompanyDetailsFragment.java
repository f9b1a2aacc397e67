/*
 * Shows one company's details in a bottom sheet and acts as the view for CompanyDetailsPresenter.
 * onCreate reads COMPANY_ID from the arguments, builds the presenter and starts a cursor loader
 * for that company's row. The first non-empty result goes to presentCompany together with the
 * active fair's maps, and later results go to updateCurrentCompany. The presenter-facing show,
 * hide, set and log methods fetch widgets from the root view, and most of them return quietly when
 * it is gone. The video player and the list of added field views are shared state that the
 * lifecycle callbacks pause, end, release or clear.
 */
package com.draravan.cfpapp.views.companies;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.CompanyPresenter;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.analytics.core.CFPAnalytics;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsAccessor;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsScreen;
import com.draravan.cfpapp.analytics.core.NavTabScreenAnalytics;
import com.draravan.cfpapp.custom.CompanyNotesField;
import com.draravan.cfpapp.custom.NavigationBarHelper;
import com.draravan.cfpapp.models.CompanyInteractor;
import com.draravan.cfpapp.provider.ActiveFairAccessor;
import com.draravan.cfpapp.provider.AppColors;
import com.draravan.cfpapp.provider.CFPCursorModel;
import com.draravan.cfpapp.provider.FieldsAccessor;
import com.draravan.cfpapp.provider.RoleAccessor;
import com.draravan.cfpapp.provider.Server;
import com.draravan.cfpapp.provider.TitleOverrides;
import com.draravan.cfpapp.utils.CFPStringUtils;
import com.draravan.cfpapp.utils.DrawableUtils;
import com.draravan.cfpapp.views.MainNavigationActivity;
import com.draravan.cfpapp.views.OverrideListenerInterface;
import com.draravan.cfpapp.views.reactNative.ReactNative;
import com.draravan.cfpapp.views.reactNative.STLInitialProps;
import com.draravan.cfpapp.views.video.CFPVideoExoPlayer;
import com.draravan.cfpapp.views.video.CFPVideoPlayer;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.react.ReactFragment;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

/**
 * Implements the loader callbacks for its own company query and the view interface the presenter
 * drives. The presenter receives this fragment in onCreate, and its clicks, focus changes and
 * loader results are forwarded to that presenter.
 */
public class CompanyDetailsFragment extends BottomSheetDialogFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, OverrideListenerInterface, NavTabScreenAnalytics, CompanyDetailsViewInterface {
    private final static String TAG = "CompanyDetailsFragment";

    // Callback for navigating to the map when the Booth section is clicked
    private OnMapBoothSelectedListener mOnMapBoothSelectedCallback;

    /**
     * The same ID is used in initLoader, in onCreateLoader's switch and in onLoadFinished's
     * switch. The value only has to be unique within this fragment's LoaderManager.
     */
    private static final int COMPANY_CURSOR_LOADER_ID = 0; // Cursor loader ID
    /**
     * Tracks the label and value TextViews that populateCompanyFields adds to the fields holder.
     * The next call can then remove exactly those views and leave the holder's layout-defined
     * children in place.
     */
    private ArrayList<View> mCompanyFieldViews;
    /**
     * Set once in onCreate from the arguments and unboxed when passed to
     * createCompanyCursorLoader(long).
     */
    private Long mCompanyID;
    /**
     * Stays null until showCompanyVideo runs, so onPause, onStop, onDestroy and logVideoViewed all
     * check for null before using it.
     */
    private CFPVideoPlayer mPlayer; // Only instance presented in this view
    /**
     * Becomes false only after a load returns at least one row. A null or empty first cursor
     * therefore leaves it true, and the next delivery is still treated as the initial
     * presentation.
     */
    private boolean mFirstCursorLoad = true; // flag to only load once

    /**
     * Created in onCreate before the loader starts, because the loader callbacks and every click
     * listener call into it.
     */
    private CompanyDetailsPresenter mCompanyDetailsPresenter;

    /**
     * Fetched here at construction and fetched again from the same accessor in onCreate.
     */
    private CFPAnalytics cfpAnalytics = CFPAnalyticsAccessor.getInstance();

    /**
     * The initial capacity of 10 is only a sizing hint; the list grows when a company has more
     * label and value views.
     */
    public CompanyDetailsFragment() { mCompanyFieldViews = new ArrayList<>(10); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.cfpAnalytics = CFPAnalyticsAccessor.getInstance();

        // Get the ID of the company who's details we are showing
        mCompanyID = getArguments().getLong("COMPANY_ID");

        // The presenter has to exist before initLoader, since a loader that already holds data can
        // call onLoadFinished, which uses the presenter.
        mCompanyDetailsPresenter = new CompanyDetailsPresenter(this, new CompanyInteractor(getContext()));
        // With the same ID, initLoader reuses an existing loader instead of creating a new one, so
        // a recreated fragment receives its cached cursor rather than starting a fresh query.
        LoaderManager.getInstance(this).initLoader(COMPANY_CURSOR_LOADER_ID, null, this);
        // Logs the screen view once per onCreate; logAnalyticEvents triggers the same presenter
        // call on demand.
        mCompanyDetailsPresenter.onScreenViewed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_company_details, container, false);

        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.companyDetailsToolbar);
        // The host must be a MainNavigationActivity, or this cast throws a ClassCastException.
        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
        NavigationBarHelper.setupToolBarForFragment(activity, toolbar, "", true);

        // getView() is already non-null at this point, which matters because updateDrawablesColors
        // dereferences it without a check. The title update runs afterwards and reads the booth
        // card's current visibility.
        updateDrawablesColors();
        updateTitleTextViews();
        setupClickListeners(view);
    }

    /**
     * Wires the favorite and visit cards to the presenter, then installs keyboard-dismissing touch
     * listeners on the fields holder.
     */
    private void setupClickListeners(final View view) {
        view.findViewById(R.id.companyDetailsFavoriteCardView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCompanyDetailsPresenter.onFavoritesClicked();
            }
        });

        view.findViewById(R.id.companyDetailsVisitCardView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCompanyDetailsPresenter.onVisitClicked();
            }
        });

        // Walks the holder's children as they exist right now, so only views present at view
        // creation receive the touch listener.
        setupUI(view.findViewById(R.id.companyDetailsFieldsHolder));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The hosting activity is told when a booth is selected,
        // via its onMapBoothSelected( ) method from OnMapBoothSelectedListener
        try {
            // Fails fast at attach time if the host context does not implement
            // OnMapBoothSelectedListener, since navigateToMapForCompany relies on this reference.
            mOnMapBoothSelectedCallback = (OnMapBoothSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnCompanySelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the activity after detach.
        mOnMapBoothSelectedCallback = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // pause the video when the fragment is no longer active
        if (mPlayer != null) mPlayer.pause();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Only acts when a video was played during the session. The presenter is told first, while
        // the player's session is still open, and then endUserSession closes it.
        if (mPlayer != null && mPlayer.videoHasBeenPlayedDuringSession()) {
            mCompanyDetailsPresenter.leavingAfterVideoPlayed();
            mPlayer.endUserSession();
        }
    }

    @Override
    public void onDestroy() {
        // Drops the tracked field views and releases the player, if one was created, before the
        // superclass tears the fragment down.
        mCompanyFieldViews.clear();
        if (mPlayer != null) mPlayer.release();
        super.onDestroy();
    }

    public void logAnalyticEvents() {
        mCompanyDetailsPresenter.onScreenViewed();
    }

    /**
     * Swaps the favorite card's top icon and label. A favorited company gets the untinted
     * ic_favorited icon, and any other company gets ic_star_border tinted cfp_blue.
     */
    public void setFavorited(boolean favorited) {
        View view = getView();
        if (view != null) {
            TextView textView = view.findViewById(R.id.companyDetailsFavoriteText);

            Drawable drawable = null;
            if (favorited) {
                drawable = DrawableUtils.getDrawableWithTint(getContext(), R.drawable.ic_favorited, null);
                textView.setText(R.string.favorited_text);
            } else {
                drawable = DrawableUtils.getDrawableWithTint(
                        getContext(),
                        R.drawable.ic_star_border,
                        ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.cfp_blue))
                );
                textView.setText(R.string.unfavorited_text);
            }

            // A null drawable leaves whatever icon the TextView already had. The second argument
            // of the relative setter places the icon at the top.
            if (drawable != null) {
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
            }
        }
    }

    /**
     * Mirrors setFavorited for the visit card, with one exception: when the active fair uses booth
     * check-in, the visit card is hidden and the visited flag is ignored.
     */
    public void setVisited(boolean visited) {
        View view = getView();
        if (view != null) {
            CardView visitCardView = view.findViewById(R.id.companyDetailsVisitCardView);

            TextView textView = view.findViewById(R.id.companyDetailsVisitText);
            // The check-in check comes before any icon work, so with check-in enabled the method
            // only hides the card and returns.
            if (ActiveFairAccessor.getInstance().boothCheckInEnabled()) {
                visitCardView.setVisibility(View.GONE);
                return;
            }

            Drawable drawable = null;
            if (visited) {
                drawable = DrawableUtils.getDrawableWithTint(getContext(), R.drawable.ic_visited, null);
                textView.setText(R.string.visited_text);
            } else {
                drawable = DrawableUtils.getDrawableWithTint(
                        getContext(),
                        R.drawable.ic_not_visited,
                        ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.cfp_blue))
                );
                textView.setText(R.string.unvisited_text);
            }

            if (drawable != null) {
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
            }
        }
    }

    /**
     * Fills the colored header with the company name, logo and a combined day and booth line. The
     * line is hidden when CompanyPresenter decides the combined string should not be shown.
     */
    public void updateCompanyHeader(String companyName, String companyLogoUrl, String companyDayAttending, String companyBoothNumber) {
        final View view = getView();
        if (view != null) {
            loadCompanyLogoForDrawee(companyLogoUrl);

            TextView textView = view.findViewById(R.id.companyDetailsCompanyNameData);
            textView.setText(companyName);

            TextView dayAttendingView = view.findViewById(R.id.companyDetailsDayAttendingData);
            // getActivity() is assumed non-null here because a non-null root view means the
            // fragment is attached.
            SharedPreferences subdomainSP = getActivity().getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE);
            // The multi-day flag is stored as a string. parseBoolean turns "true" (in any case)
            // into true; any other value, or the default "false" used when the key is absent,
            // gives false.
            boolean isMultiDay = Boolean.parseBoolean(subdomainSP.getString("selectedFairIsMultiDay", "false"));
            String dayAndBoothNumberString = CompanyPresenter.getCombinedDayAndBoothDisplayName(companyDayAttending, companyBoothNumber, isMultiDay);

            // VISIBLE is restored before setting the text, because an earlier call with an
            // unshowable string may have set the view to GONE.
            if (CompanyPresenter.shouldShowDayBoothField(dayAndBoothNumberString)) {
                if (dayAttendingView.getVisibility() == View.GONE)
                    dayAttendingView.setVisibility(View.VISIBLE);
                dayAttendingView.setText(dayAndBoothNumberString);
            } else {
                dayAttendingView.setVisibility(View.GONE);
            }
        }
    }

    // Show the company's logo, or hide the logo view when the fair's settings turn logos off.
    private void loadCompanyLogoForDrawee(String rawLogoUrl) {
        View view = getView();
        if (view != null) {
            SimpleDraweeView draweeView = (view.findViewById(R.id.companyDetailsCompanyLogo));

            // Check subdomain's settings for logo, and set to visible / gone based on that flag
            if (ActiveFairAccessor.getInstance().showLogosInList()) {
                // Only this branch loads an image. The else branch hides the view and never makes
                // it visible again, so a later call with logos enabled still finds it GONE.
                draweeView.setImageURI(Uri.parse(rawLogoUrl));
            } else {
                draweeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the free-form fields section from the fair's active field list. For each field not
     * already shown elsewhere on the screen, it adds a label TextView (when the display name is
     * non-empty) and a value TextView, in the order getActiveFields returns them.
     */
    public void populateCompanyFields(CFPCursorModel company) {
        View view = getView();
        if (view != null) {
            LinearLayout fieldsLayout = view.findViewById(R.id.companyDetailsFieldsHolder);
            // Remove any existing views from fields
            for (View fieldView : mCompanyFieldViews) {
                fieldsLayout.removeView(fieldView);
            }
            mCompanyFieldViews.clear(); // clear the view array each new company

            ArrayList<FieldsAccessor.FieldObject> fields = FieldsAccessor.getInstance().getActiveFields();
            for (int i = 0; i < fields.size(); i++) {
                String companyDisplayName = fields.get(i).displayName;
                String companyFieldName = fields.get(i).fieldName;

                if (companyFieldName.equals("name")
                        || companyFieldName.equals("booth_number")
                        || companyFieldName.equals("skip_the_line")
                        || companyFieldName.equals("day_attending")) {
                    continue; // no need to render these fields - they are shown elsewhere on the screen
                }

                // A column missing from the model yields null, which is logged and skipped. Any
                // non-null value is later cast to String.
                Object fieldValue = company.getString(companyFieldName, null);
                if (fieldValue == null) {
                    Log.w(TAG, "-createDetailsLayout: Field not present in company details");
                    continue;
                }

                // Both views are inflated with no parent, so the layouts' root layout_ attributes
                // are dropped and addView gives them the holder's default LinearLayout params.
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                TextView fieldNameTextView = (TextView) inflater.inflate(R.layout.textview_details_display_name, null);
                TextView fieldValueTextView = (TextView) inflater.inflate(R.layout.textview_details_value, null);
                // A value that is blank after trimming, such as "   ", adds neither its label nor
                // its value; the two views just inflated are discarded.
                if (!((String) fieldValue).trim().equals("")) {
                    // Show the field's display name above its value
                    if (!companyDisplayName.equals("")) {
                        fieldNameTextView.setText(companyDisplayName);

                        // add to layout and keep track of it so it can be removed later
                        fieldsLayout.addView(fieldNameTextView);
                        mCompanyFieldViews.add(fieldNameTextView);
                    }

                    if (companyFieldName.equals("website")) {
                        fieldValueTextView.setLinksClickable(false);
                        fieldValueTextView.setFocusable(false);
                        fieldValueTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mCompanyDetailsPresenter.onWebsiteClicked("Company Details","Field");
                            }
                        });
                        fieldValue = ((String) fieldValue).toLowerCase();
                    }

                    fieldValueTextView.setText((String) fieldValue);

                    fieldsLayout.addView(fieldValueTextView);
                    mCompanyFieldViews.add(fieldValueTextView);
                }
            }
        }
    }

    /**
     * Reveals the banner container, optionally recolors it, loads the image and attaches a
     * fade-in. Every call replaces the container's click listener with one that forwards to
     * onBannerAdClicked.
     */
    public void showBannerAd(String rawImageUrl, String rawBackgroundColor) {
        if (getView() == null) {
            return;
        }
        FrameLayout bannerAdContainer = getView().findViewById(R.id.companyBannerContainer);
        SimpleDraweeView draweeView = getView().findViewById(R.id.companyBannerDraweeView);

        if (!CFPStringUtils.isEmpty(rawBackgroundColor)) {
            // Color.parseColor throws IllegalArgumentException for text it cannot parse, such as
            // "#GGG"; that is logged. An empty or unparseable color leaves the container's previous
            // background in place.
            try {
                bannerAdContainer.setBackgroundColor(Color.parseColor(rawBackgroundColor));
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "showBannerAd: Unparseable banner background color");
            }
        }

        // Assume visible & has banner image source set
        bannerAdContainer.setVisibility(View.VISIBLE);
        bannerAdContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCompanyDetailsPresenter.onBannerAdClicked();
            }
        });
        draweeView.setImageURI(Uri.parse(rawImageUrl));

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_animation);
        draweeView.setAnimation(animation);
    }

    /* Sets up this view for handling the video & the use of it's fields */
    public void showCompanyVideo(String companyVideoUrl) {
        View view = getView();
        if (view == null) {
            return;
        }

        // show video layout
        ViewGroup videoContainer = (view.findViewById(R.id.videoContainer));
        videoContainer.setVisibility(View.VISIBLE);

        mPlayer = new CFPVideoExoPlayer(getContext(), videoContainer);
        mPlayer.loadVideo(companyVideoUrl);
        mPlayer.startAutoPlay();
    }

    /**
     * Only hides the container; any existing player is left as it is.
     */
    public void hideCompanyVideo() {
        View view = getView();
        if (view == null) {
            return;
        }

        view.findViewById(R.id.videoContainer).setVisibility(View.GONE);
    }

    public void hideBannerAd() {
        View view = getView();
        if (view != null) {
            FrameLayout bannerAdContainer = view.findViewById(R.id.companyBannerContainer);
            bannerAdContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The listener is attached before the card is shown, so the card can never be visible without
     * a handler.
     */
    public void showBooth() {
        View view = getView();
        if (view != null) {
            View boothCardView = view.findViewById(R.id.companyDetailsBoothCardView);
            boothCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCompanyDetailsPresenter.onBoothClicked();
                }
            });
            boothCardView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns the booth card into a flat secondary style: white background, no elevation, and
     * cfp_blue text and icons.
     */
    public void deemphasizeBooth() {
        View view = getView();
        if (view != null) {
            View boothCardView = view.findViewById(R.id.companyDetailsBoothCardView);
            boothCardView.setBackgroundColor(getResources().getColor(R.color.white));
            boothCardView.setElevation(0);

            // Set colors for deemphasized booth
            TextView boothText = view.findViewById(R.id.companyDetailsBoothText);
            boothText.setTextColor(getResources().getColor(R.color.cfp_blue));

            // Update text compound drawable colors
            for (Drawable drawable : boothText.getCompoundDrawables()) {
                if (drawable != null) {
                    drawable.mutate().setTint(getResources().getColor(R.color.cfp_blue));
                }
            }
        }
    }

    public void hideBooth() {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.companyDetailsBoothCardView).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the skip-the-line card with its click handler and replaces the card's text with the
     * fair's override title for that button.
     */
    public void showStlButton() {
        View view = getView();
        if (view != null) {
            View stlCardView = view.findViewById(R.id.companyDetailsStlCardView);
            stlCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCompanyDetailsPresenter.onStlClicked();
                }
            });
            stlCardView.setVisibility(View.VISIBLE);

            TextView stlText = view.findViewById(R.id.companyDetailsStlText);
            stlText.setText(TitleOverrides.getInstance().getTitle(R.string.skip_the_line_employer_details_button));
        }
    }

    public void hideStlButton() {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.companyDetailsStlCardView).setVisibility(View.GONE);
        }
    }

    /**
     * Embeds a React Native ResumeDropButton component as a child fragment inside the resume-drop
     * layout. The company ID and a button style are passed through the Intent's extras, which
     * STLInitialProps turns into launch options.
     */
    public void showResumeDropButton(int companyAppID, boolean companyShouldShowSTL) {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.companyDetailsResumeDropLayout).setVisibility(View.VISIBLE);

            Intent resumeDropIntent = new Intent();
            resumeDropIntent.putExtra("selectedResumeDropCompanyAppID", companyAppID);
            // The style depends on whether the skip-the-line button is also shown. With
            // companyShouldShowSTL true the resume button is Outlined; with false it is Filled.
            resumeDropIntent.putExtra("resumeDropButtonStyle", companyShouldShowSTL ? "DropResumeButtonStyleOutlined" : "DropResumeButtonStyleFilled");

            // The child fragment manager ties the React fragment's lifecycle to this fragment
            // rather than to the activity.
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            ReactFragment mReactFragment = new ReactFragment.Builder()
                    .setComponentName("ResumeDropButton")
                    .setLaunchOptions(STLInitialProps.get(resumeDropIntent))
                    .build();
            String reactFragmentName = mReactFragment.getClass().getName();
            transaction.add(R.id.companyDetailsResumeDropLayout, mReactFragment, reactFragmentName);
            transaction.addToBackStack(reactFragmentName);
            transaction.commit();
            // Runs the committed transaction right away instead of on a later main-thread pass, so
            // the React fragment exists when this method returns.
            fm.executePendingTransactions();
        }
    }

    /**
     * The action buttons holder and the first divider are hidden together so no divider remains
     * above an empty area.
     */
    public void hidePrimaryActionButtonContainer() {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.companyDetailsActionButtonsHolder).setVisibility(View.GONE);
            view.findViewById(R.id.companyDetailsFirstDivider).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the website card with a tinted globe icon at the top and the raw URL as text. A tap
     * reports the Button source to the presenter, unlike the Field source used for website rows in
     * populateCompanyFields.
     */
    public void showWebsite(String rawWebsite) {
        View view = getView();
        if (view != null) {
            View websiteCardView = view.findViewById(R.id.companyDetailsWebsiteCardView);
            TextView websiteText = view.findViewById(R.id.companyDetailsWebsiteText);

            websiteCardView.setVisibility(View.VISIBLE);
            websiteCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCompanyDetailsPresenter.onWebsiteClicked("Company Details","Button");
                }
            });
            Drawable drawable = DrawableUtils.getDrawableWithTint(
                    getContext(),
                    R.drawable.ic_public_24dp,
                    ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.cfp_blue))
            );
            websiteText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
            websiteText.setText(rawWebsite);
        }
    }

    public void hideWebsite() {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.companyDetailsWebsiteCardView).setVisibility(View.GONE);
        }
    }

    /**
     * Loads the saved note for companyId into the notes field and watches for the user leaving the
     * field.
     */
    public void showCompanyNote(long companyId, String savedNote) {
        View view = getView();
        if (view != null) {
            CompanyNotesField mNotesField = view.findViewById(R.id.companyDetailsNotesData);
            // Focus is cleared first, so setting the text and installing the listener below does
            // not happen while the field is focused.
            final EditText notesText = mNotesField.getEdit_text();
            // clear focus before adding listener, to keep the listener from accidentally firing
            notesText.clearFocus();

            // Listener notifications are off while the saved text is written and turned back on
            // right after.
            mNotesField.setNotifyListeners(false);
            // Set the company and company note for the field

            notesText.setTag(R.id.ID_TAG, companyId);
            notesText.setText(savedNote);

            // reallow listener notifications
            mNotesField.setNotifyListeners(true);

            // When the field loses focus with non-empty text, the presenter is notified; an empty
            // note triggers nothing.
            notesText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    if ((v instanceof EditText) && !hasFocus) {
                        String noteText = notesText.getText().toString();
                        if (!CFPStringUtils.isEmpty(noteText)) {
                            mCompanyDetailsPresenter.onNoteFocusChangeWithNewNote();
                        }
                    }
                }
            });
        }
    }

    /***** ANALYTICS *****/
    public void logScreenViewed() {
        cfpAnalytics.tagScreen(getActivity(), CFPAnalyticsScreen.COMPANY_DETAILS);
        cfpAnalytics.logScreenViewedEventForScreenName(CFPAnalyticsScreen.COMPANY_DETAILS);
    }

    /**
     * Each of the company event loggers below reports "Company Details" as its source, and most
     * pass "Undefined" as the following argument.
     */
    public void logCompanyFavorited(String companyName, Integer companyAppID) {
        cfpAnalytics.logCompanyFavoritedEvent(companyName, "Company Details","Undefined", companyAppID);
    }

    public void logCompanyUnfavorited(String companyName) {
        cfpAnalytics.logCompanyUnfavoritedEvent(companyName, "Company Details", "Undefined");
    }

    public void logCompanyVisited(String companyName) {
        cfpAnalytics.logCompanyVisitedEvent(companyName, "Company Details", "Undefined");
    }

    public void logCompanyUnvisited(String companyName) {
        cfpAnalytics.logCompanyUnvisitedEvent(companyName, "Company Details", "Undefined");
    }

    public void logBoothTapped(String companyName) {
        cfpAnalytics.logCompanyBoothTapped(companyName);
    }

    public void logStlTapped(String companyName) {
        // The current user role from RoleAccessor is sent along with the company name.
        cfpAnalytics.logStlEmployerSchedulesViewedEvent(companyName, RoleAccessor.getInstance().getCurrentRole());
    }

    public void logWebsiteClicked(String companyName, String location, String tappedFrom, Integer companyAppID) {
        cfpAnalytics.logCompanyWebsiteClickEvent(companyName, location, tappedFrom, companyAppID);
    }

    public void logCompanyDetailsViewed(String companyName, Boolean isSponsor, Boolean isBannerShown, String selectedTab, Boolean isFeatured, Boolean isStlButtonShown, String location, Integer companyAppId) {
        // no-op
    }

    public void logBannerAdImpression(String companyName, Integer companyAppID) {
        cfpAnalytics.logBannerAdImpression("Company Details", companyName, companyAppID);
    }

    public void logBannerAdTap(String companyName) {
        cfpAnalytics.logBannerAdTap("Company Details", companyName);
    }

    @Override
    public void logNoteAdded(String companyName) {
        cfpAnalytics.logNoteAddedToCompany(companyName);
    }

    /**
     * Logs nothing when no player exists. Duration and position are read at the moment of the
     * call, so they reflect where playback stands right then.
     */
    public void logVideoViewed(Integer companyAppID, String companyName, String videoTitle ) {
        if (mPlayer != null) {
            Integer videoDuration = mPlayer.getVideoDuration();
            Integer videoCurrentTime = mPlayer.getCurrentVideoPosition();

            cfpAnalytics.logCompanyVideoViewedEvent(companyAppID, companyName, videoDuration, videoTitle, videoCurrentTime);
        }
    }

    /**
     * Opens the raw website string in whatever activity handles ACTION_VIEW. It returns true only
     * when such an activity resolves and starts. No resolver, or any exception (logged), returns
     * false, and the string is parsed as-is with no scheme added.
     */
    public boolean launchWebUrl(String rawWebsite) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(rawWebsite));
        try {
            if (browserIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(browserIntent);
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Website launch failure:" + e.getMessage());
        }

        return false;
    }

    public void navigateToMapForCompany(CFPCursorModel company) {
        // Delegates map navigation to the host activity through the callback stored in onAttach.
        mOnMapBoothSelectedCallback.onMapBoothSelected(company);
    }

    /**
     * Opens the React Native host on the employer schedules screen. If the company model has no
     * app_id, the ID sent is 0.
     */
    public void navigateToSTLForCompany(CFPCursorModel company) {
        Intent intent = new Intent(getActivity(), ReactNative.class);
        intent.putExtra("screenID", STLInitialProps.CFPReactNativeScreenIDs.EMPLOYER_SCHEDULES.toString());
        intent.putExtra("selectedCompanyAppID", company.getInteger("app_id", 0));
        startActivity(intent);
    }

    /**
     * Applies the fair's action bar colors to the toolbar, header, company name and day line, and
     * the emphasis color to the booth card. getView() is called without a null check, so this must
     * run only while the view exists, as it does from onViewCreated.
     */
    public void updateDrawablesColors() {
        AppColors appColors = AppColors.getInstance();
        int actionbar_color = appColors.getColor(R.color.actionbar_background_color);
        int actionbar_text_color = appColors.getColor(R.color.actionbar_text_color);

        Toolbar toolbar = getView().findViewById(R.id.companyDetailsToolbar);
        toolbar.setBackgroundColor(actionbar_color);

        View view = getView().findViewById(R.id.companyDetailsHeader);
        view.setBackgroundColor(actionbar_color);

        TextView textView = getView().findViewById(R.id.companyDetailsCompanyNameData);
        textView.setTextColor(actionbar_text_color);
        TextView textViewDay = getView().findViewById(R.id.companyDetailsDayAttendingData);
        textViewDay.setTextColor(actionbar_text_color);

        CardView cardView = getView().findViewById(R.id.companyDetailsBoothCardView);
        cardView.setCardBackgroundColor(appColors.getColor(R.color.action_button_emphasis));
    }

    /**
     * Replaces the booth card text with the fair's floor-plan title override, but only if the card
     * is visible when this runs.
     */
    public void updateTitleTextViews() {
        View view = getView();
        if (view != null) {
            // Set booth card view text to user set booth title, if applicable (& booth is currently visible)
            CardView boothCardView = (CardView) view.findViewById(R.id.companyDetailsBoothCardView);
            if (boothCardView.getVisibility() == View.VISIBLE) {
                TextView boothTextView = (TextView) view.findViewById(R.id.companyDetailsBoothText);
                boothTextView.setText(TitleOverrides.getInstance().getTitle(R.string.ScreenTipFloorPlanName));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home/up item acts as a back press on the host; every other item goes to
        // the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Recursively gives every view in the subtree except EditTexts a touch listener that hides the
     * soft keyboard. For example, for holder → LinearLayout → [TextView, EditText], the holder,
     * the LinearLayout and the TextView get the listener and the EditText does not.
     */
    public void setupUI(View view) {
        // Set up touch listener for view to select hideSoftKeyboard
        // (applied to all views interacting EXCEPT edit fields)
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event){
                    hideSoftKeyboard();
                    // Returning false leaves the touch unconsumed, so clicks, scrolling and other
                    // normal handling still happen after the keyboard is hidden. The call replaces
                    // any touch listener the view already had.
                    return false;
                }
            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    public void hideSoftKeyboard() {
        // Needs both an attached activity and a live view, since their window token identifies the
        // input window to close.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getView().getWindowToken(),0);
    }

    /************** LOADER FUNCTIONS **************/
    public interface OnMapBoothSelectedListener {
        void onMapBoothSelected(CFPCursorModel company);
    }

    /**
     * Only COMPANY_CURSOR_LOADER_ID is recognized; any other ID is logged and returns null.
     */
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case COMPANY_CURSOR_LOADER_ID:
                return createCompanyCursorLoader(mCompanyID);
            default:
                Log.e(TAG, "onCreateLoader: Invalid cursor loader ID");
                return null;
        }
    }

    /**
     * Builds a loader for a single company row, whose URI is the companies content URI with the ID
     * appended. It has no selection or sort order, and the projection lists every column that
     * CFPCursorModel consumers may read by name.
     */
    private Loader<Cursor> createCompanyCursorLoader(long clickedCompanyID) {
        String[] proj = new String[] {
                "_id", "is_active",
                "name", "description",
                "booth_number", "website",
                "industries", "majors", "jobs",
                "is_favorite", "is_visited", "logo_path",
                "x1", "y1",
                "degree_levels", "work_authorizations", "position_types",
                "day_attending", "map_app_id",
                "notes",
                "field_1", "field_2", "field_3",
                "field_4", "field_5", "field_6",
                "field_7", "field_8", "field_9",
                "field_10", "banner_ad_background_color",
                "banner_ad_image_url", "show_banner_ad",
                "is_sponsor", "show_video", "video_url",
                "video_title", "video_thumb_url",
                "skip_the_line", "app_id"
        };

        // For example, an ID of 42 gives the companies content URI followed by /42.
        Uri companiesCompanyUri = ContentUris.withAppendedId(Server.Companies.CONTENT_URI, clickedCompanyID);

        CursorLoader cursorLoader = new CursorLoader(getActivity(), companiesCompanyUri, proj, null, null, null);

        return cursorLoader;
    }

    /**
     * Splits the cursor deliveries into a first presentation and later refreshes. CursorLoader
     * delivers again when the underlying content changes, and those later rows go to
     * updateCurrentCompany.
     */
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Initial load has to be handled by presenter
        if (mFirstCursorLoad) {
            // moveToFirst returns false on an empty cursor, so a company with no row is ignored,
            // and the initial-load flag stays set for the next delivery.
            if (data != null && data.moveToFirst()) {
                switch (loader.getId()) {
                    case COMPANY_CURSOR_LOADER_ID:
                        mCompanyDetailsPresenter.presentCompany(new CFPCursorModel(data));
                        // The fair's database ID is converted to a string because it is used as a
                        // selection argument in the maps query.
                        String fairID = String.valueOf(ActiveFairAccessor.getInstance().getDBId());
                        // The maps query runs synchronously on the calling thread inside this
                        // callback, unlike the company query, which goes through the loader.
                        ArrayList<CFPCursorModel> mapCursorModels = getActiveMaps(fairID);

                        mCompanyDetailsPresenter.processMap(mapCursorModels);
                        // Once we've presented the first company and have processed map data we remove the
                        // first cursor load flag.
                        mFirstCursorLoad = false;
                        break;

                    default:
                        break;
                }
            }
        } else {
            switch (loader.getId()) {
                case COMPANY_CURSOR_LOADER_ID:
                    if (data != null && data.moveToFirst()) {
                        mCompanyDetailsPresenter.updateCurrentCompany(new CFPCursorModel(data));
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Returns the active fair's maps whose is_active column equals the string "true", projecting
     * only app_id and is_active. A null cursor or a cursor with no rows returns an empty list, and
     * any non-null cursor is closed before returning.
     */
    private ArrayList<CFPCursorModel> getActiveMaps(String fairId) {
        ArrayList<CFPCursorModel> mapCursorModels = new ArrayList<>();
        String[] mapsProj = new String[]{
                "app_id",
                "is_active"
        };

        String mapsSelection = "fair_id = ? AND is_active = ?";
        String[] mapsSelectionArgs = {fairId, "true"};

        Cursor mapsCursor = getContext().getContentResolver().query(
                Server.Maps.CONTENT_URI,
                mapsProj,
                mapsSelection,
                mapsSelectionArgs,
                null
        );

        if (mapsCursor != null) {
            if (mapsCursor.moveToFirst()) {
                // Collect every active map for the fair
                mapCursorModels = CFPCursorModel.getCursorModels(mapsCursor);
            }
            mapsCursor.close();
        }

        return mapCursorModels;
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        // Nothing to release
    }
}
