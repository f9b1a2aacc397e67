/*
 * A custom FrameLayout that shows one company's details in a bottom sheet over the map and acts as
 * the view side of CompanyDetailsPresenter: taps go to the presenter, which calls back into the
 * show, hide, update and log methods here. Companies to show pass through a one-slot queue filled
 * by showCompany. The sheet-state callback added in onAttachedToWindow drains that queue when the
 * sheet reaches state 7 or one of states 3 to 6, presents the company, and then sets the peek
 * height from the measured collapsed header. A collapsed and an expanded header carry the same
 * name, logo, booth/day, favorite and visit data, and they are faded against each other by scroll
 * position and slide offset. Analytics go through a shared CFPAnalytics instance, and sliding the
 * sheet near the top posts EventBus events that hide or show the navigation bar.
 */
package com.draravan.cfpapp.custom;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.CompanyPresenter;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.analytics.core.CFPAnalytics;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsAccessor;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsScreen;
import com.draravan.cfpapp.eventbusevents.HideNavigationBarEvent;
import com.draravan.cfpapp.eventbusevents.ShowNavigationBarEvent;
import com.draravan.cfpapp.models.CompanyInteractor;
import com.draravan.cfpapp.models.companies.CompanyQueueModel;
import com.draravan.cfpapp.provider.ActiveFairAccessor;
import com.draravan.cfpapp.provider.AppColors;
import com.draravan.cfpapp.provider.CFPCursorModel;
import com.draravan.cfpapp.provider.FieldsAccessor;
import com.draravan.cfpapp.provider.RoleAccessor;
import com.draravan.cfpapp.utils.CFPAnimationUtils;
import com.draravan.cfpapp.utils.CFPStringUtils;
import com.draravan.cfpapp.utils.DeviceUtils;
import com.draravan.cfpapp.utils.DrawableUtils;
import com.draravan.cfpapp.views.MainNavigationActivity;
import com.draravan.cfpapp.views.OverrideListenerInterface;
import com.draravan.cfpapp.views.companies.CompanyDetailsPresenter;
import com.draravan.cfpapp.views.companies.CompanyDetailsViewInterface;
import com.draravan.cfpapp.views.maps.CompanyMapViewEventCallback;
import com.draravan.cfpapp.views.maps.MapParentFragment;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

import org.greenrobot.eventbus.EventBus;

/**
 * Expects a CFPBottomSheetBehavior to be reachable from this view through
 * CFPBottomSheetBehavior.from, because state reads and changes, peek height and the state callback
 * all go through it.
 */
public class CompanyMapView extends FrameLayout implements CompanyDetailsViewInterface, OverrideListenerInterface {
    /**
     * Delay before the state-7 path measures the collapsed header and asks the event callback
     * whether the sheet should appear.
     */
    public static final int COMPANY_VISIBLE_DELAY_IN_MS = 50;
    private static final String TAG = "CompanyDetailsFragment";
    private View mCollapsedCompanyHeader;
    private View mExpandedCompanyHeader;
    private CompanyDetailsPresenter mCompanyDetailsPresenter;
    /**
     * Holds at most one pending company. showCompany polls before it adds, so the newest request
     * replaces any older one and add never meets the full-queue IllegalStateException of an
     * ArrayBlockingQueue.
     */
    private Queue<CompanyQueueModel> mCompanyQueue = new ArrayBlockingQueue<>(1);
    private CompanyMapViewEventCallback mCompanyMapViewEventCallback;
    /**
     * The company last handed to the presenter. It is presented again when the sheet reaches state
     * 7 with nothing pending.
     */
    private CFPCursorModel mCurrentCompany;

    /**
     * Every row added by populateCompanyFields is kept here, so the next call can remove exactly
     * those rows from the fields holder.
     */
    private ArrayList<View> mCompanyFieldViews = new ArrayList<>(10);
    /**
     * Occlusion flag taken from the same queue entry as mCurrentCompany. It is passed to the event
     * callback when appearance is decided or reported.
     */
    private boolean mCheckOcclusion;
    /**
     * The behavior that the state callback was added to, so a later attach to the same behavior
     * does not add a second callback.
     */
    private CFPBottomSheetBehavior mCallbackBehavior;
    private CFPAnalytics cfpAnalytics = CFPAnalyticsAccessor.getInstance();

    public CompanyMapView(Context context) {
        super(context);
        init(context);
    }

    public CompanyMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflates the sheet layout into this view and creates the presenter with this view as its
     * target. The header lookups must come before setupClickListeners, which searches inside both
     * headers for their buttons.
     */
    private void init(Context context) {
        inflate(context, R.layout.fragment_company_details_bottom_sheet, this);

        cfpAnalytics = CFPAnalyticsAccessor.getInstance();
        mCompanyDetailsPresenter = new CompanyDetailsPresenter(this, new CompanyInteractor(getContext()));
        // Starts with an empty model, so a state-7 transition before any showCompany still has
        // something to present.
        mCurrentCompany = new CFPCursorModel();

        mCollapsedCompanyHeader = findViewById(R.id.companyDetailsToolbar);
        mExpandedCompanyHeader = findViewById(R.id.companyDetailsExpandedToolbar);

        TextView visitText = (TextView) findViewById(R.id.companyBottomSheetVisitText);
        visitText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        updateDrawablesColors();

        setupClickListeners();
    }

    private void setupClickListeners() {
        setupCompanyDetailsExpansionOnToolbarClick();
        setupCompanyDetailsDismissButtonListener();
        setupCompanyFavoriteClickListener();
        setupCompanyVisitClickListener();
    }

    /**
     * Tapping the expand area moves the sheet from state 5 to state 4 with animation, but only
     * while the map fragment is the current one. In the other states the tap is only logged.
     */
    public void setupCompanyDetailsExpansionOnToolbarClick() {
        final CompanyMapView detailView = this;
        findViewById(R.id.expandCompanyDetailsClickable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CFPBottomSheetBehavior bottomSheetBehavior = CFPBottomSheetBehavior.from(detailView);
                // The tap is ignored, and not logged, unless the current fragment name equals the
                // map parent's backstack name.
                if (!MainNavigationActivity.getCurrentFragmentName().equals(MapParentFragment.BACKSTACK_NAME)) {
                    return;
                }

                String analyticsSheetState;
                // The label logged is the state before the tap. From 5 the sheet is moved to 4 and
                // "Collapsed" is logged; a tap while already at 4 logs "Expanded" and changes
                // nothing.
                if (bottomSheetBehavior.getState() == 5) {
                    // Arguments are the target state, the dismiss-override flag and the animate
                    // flag, the same order that dismissCompany uses.
                    bottomSheetBehavior.setState(4, false, true);
                    analyticsSheetState = "Collapsed";
                } else {
                    if (bottomSheetBehavior.getState() == 4) {
                        analyticsSheetState = "Expanded";
                    } else {
                        analyticsSheetState = "Undefined";
                    }
                }
                cfpAnalytics.logCompanyHeaderTapInBottomSheet(analyticsSheetState);
            }
        });
    }

    /**
     * Both close buttons share one listener. It reads the sheet state for the analytics label,
     * notifies the map callback if one is set, and then logs.
     */
    public void setupCompanyDetailsDismissButtonListener() {
        View.OnClickListener dismissClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String analyticsSheetState;
                if (getBottomSheetState() == 5) {
                    analyticsSheetState = "Collapsed";
                } else if (getBottomSheetState() == 4) {
                    analyticsSheetState = "Expanded";
                } else {
                    analyticsSheetState = "Undefined";
                }

                // Without a registered callback the tap is still logged, but nothing dismisses the
                // sheet from here.
                if (mCompanyMapViewEventCallback != null) {
                    mCompanyMapViewEventCallback.onCompanyDismissTapped();
                }

                cfpAnalytics.logBottomSheetDismissButtonClick(analyticsSheetState);
            }
        };

        // The same listener instance serves both headers, so a tap behaves the same whichever
        // header is showing.
        mCollapsedCompanyHeader.findViewById(R.id.closeDialogButton).setOnClickListener(dismissClickListener);
        mExpandedCompanyHeader.findViewById(R.id.closeDialogButton).setOnClickListener(dismissClickListener);
    }

    /**
     * The collapsed header's favorite card and the expanded view's favorite card both call the
     * presenter, which handles the toggle; this view changes nothing itself on the tap.
     */
    private void setupCompanyFavoriteClickListener() {
        View.OnClickListener favoriteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCompanyDetailsPresenter.onFavoritesClicked();
            }
        };

        mCollapsedCompanyHeader.findViewById(R.id.favoriteButtonCard).setOnClickListener(favoriteClickListener);
        findViewById(R.id.companyDetailsFavoriteCardView).setOnClickListener(favoriteClickListener);
    }

    /**
     * The visit cards in both headers route to the presenter in the same way as the favorite
     * cards.
     */
    private void setupCompanyVisitClickListener() {
        View.OnClickListener visitClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCompanyDetailsPresenter.onVisitClicked();
            }
        };

        mCollapsedCompanyHeader.findViewById(R.id.visitButtonCard).setOnClickListener(visitClickListener);
        findViewById(R.id.companyDetailsVisitCardView).setOnClickListener(visitClickListener);
    }

    /**
     * Set by the host and may stay null. In that case dismiss taps, appearance checks and height
     * reports are skipped.
     */
    public void setCompanyMapViewEventCallback(CompanyMapViewEventCallback companyMapViewEventCallback) {
        mCompanyMapViewEventCallback = companyMapViewEventCallback;
    }

    /**
     * Queues a company and, if the sheet is at rest in one of states 3 to 7, moves it to state 7
     * so the state callback loads the company. In any other state the company waits and is picked
     * up when the sheet next settles into 3 to 6. checkOcclusion travels with the company to the
     * event callback.
     */
    public void showCompany(CFPCursorModel company, boolean checkOcclusion) {
        // Replace any pending company with the new one
        mCompanyQueue.poll();
        mCompanyQueue.add(new CompanyQueueModel(company, checkOcclusion));

        if (isStableState(getBottomSheetState())) {
            // Moving to state 7 fires onStateChanged, where the queue is drained and the company
            // is presented.
            getCFPBottomSheetBehavior().setState(7, false, true);
        }
    }

    /**
     * Both headers always show the same favorite state.
     */
    @Override
    public void setFavorited(boolean isFavorite) {
        updateFavoritedForCollapsedHeader(isFavorite);
        updateFavoritedForExpandedHeader(isFavorite);
    }

    /**
     * The collapsed header uses a leading 16dp icon next to the label, with no tint applied here.
     */
    private void updateFavoritedForCollapsedHeader(boolean isFavorite) {
        TextView favoriteText = (TextView) findViewById(R.id.companyBottomSheetFavoriteText);
        if (isFavorite) {
            favoriteText.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(getContext(), R.drawable.ic_favorited_16dp),
                    null, null, null);

            favoriteText.setText(R.string.favorited_text);
        } else {
            favoriteText.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(getContext(), R.drawable.ic_star_border_black_16dp),
                    null, null, null);

            favoriteText.setText(R.string.unfavorited_text);
        }
    }

    /**
     * The expanded header puts the icon above the text. The favorited icon keeps its own colors
     * (null tint), while the outline star is tinted cfp_blue. If DrawableUtils returns null, the
     * previous icon stays in place.
     */
    private void updateFavoritedForExpandedHeader(boolean isFavorite) {
        TextView favoriteText = (TextView) findViewById(R.id.companyDetailsFavoriteText);
        Drawable topHeaderDrawable;
        if (isFavorite) {
            topHeaderDrawable = DrawableUtils.getDrawableWithTint(getContext(), R.drawable.ic_favorited, null);
            favoriteText.setText(R.string.favorited_text);
        } else {
            topHeaderDrawable = DrawableUtils.getDrawableWithTint(getContext(), R.drawable.ic_star_border,
                    ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.cfp_blue)));
            favoriteText.setText(R.string.unfavorited_text);
        }
        if (topHeaderDrawable != null) {
            favoriteText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, topHeaderDrawable, null, null);
        }
    }

    @Override
    public void setVisited(boolean isVisit) {
        updateVisitedForCollapsedHeader(isVisit);
        updateVisitedForExpandedHeader(isVisit);
    }

    /**
     * When booth check-in is enabled, the collapsed visit card is hidden and its text is left as
     * it was. Otherwise the icon and label follow isVisit.
     */
    private void updateVisitedForCollapsedHeader(boolean isVisit) {
        CardView visitButton = (CardView) findViewById(R.id.visitButtonCard);
        TextView visitText = (TextView) findViewById(R.id.companyBottomSheetVisitText);
        if (ActiveFairAccessor.getInstance().boothCheckInEnabled()) {
            visitButton.setVisibility(GONE);
        } else if (isVisit) {
            visitText.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(getContext(), R.drawable.ic_map_visited_16dp),
                    null, null, null);

            visitText.setText(R.string.visited_text);
        } else {
            visitText.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(getContext(), R.drawable.ic_not_visited_white_16dp),
                    null, null, null);

            visitText.setText(R.string.unvisited_text);
        }
    }

    /**
     * Same rule for the expanded visit card. It returns early, so no drawable is built when
     * check-in is enabled.
     */
    private void updateVisitedForExpandedHeader(boolean isVisit) {
        CardView expandedVisitButton = (CardView) findViewById(R.id.companyDetailsVisitCardView);
        TextView visitText = (TextView) findViewById(R.id.companyDetailsVisitText);

        Drawable topHeaderDrawable;
        if (ActiveFairAccessor.getInstance().boothCheckInEnabled()) {
            expandedVisitButton.setVisibility(GONE);
            return;
        } else if (isVisit) {
            topHeaderDrawable = DrawableUtils.getDrawableWithTint(getContext(), R.drawable.ic_map_visited, null);
            visitText.setText(R.string.visited_text);
        } else {
            topHeaderDrawable = DrawableUtils.getDrawableWithTint(getContext(), R.drawable.ic_not_visited_white_24dp,
                    ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.cfp_blue)));
            visitText.setText(R.string.unvisited_text);
        }
        if (topHeaderDrawable != null) {
            visitText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, topHeaderDrawable, null, null);
        }
    }

    /**
     * Applies the same logo, name and booth/day line to both headers. The day part depends on
     * whether the selected fair is multi-day.
     */
    @Override
    public void updateCompanyHeader(String name, String logoUrl, String dayAttending, String boothNumber) {
        loadCompanyLogoForHeader(mCollapsedCompanyHeader, logoUrl);
        loadCompanyLogoForHeader(mExpandedCompanyHeader, logoUrl);
        updateCompanyNameForHeader(mCollapsedCompanyHeader, name);
        updateCompanyNameForHeader(mExpandedCompanyHeader, name);

        // The multi-day flag is stored as a string in the app's SharedPreferences. A missing key
        // defaults to "false", and parseBoolean gives true only for "true" in any letter case, so
        // any other stored text counts as single-day.
        String boothCompanyDay = CompanyPresenter.getCombinedDayAndBoothDisplayName(
                dayAttending,
                boothNumber,
                Boolean.parseBoolean(getContext().getSharedPreferences(DraraVan.getSP(), android.content.Context.MODE_PRIVATE)
                        .getString("selectedFairIsMultiDay", "false")));

        updateBoothDayAttendingFieldForHeader(mExpandedCompanyHeader, boothCompanyDay);
        updateBoothDayAttendingFieldForHeader(mCollapsedCompanyHeader, boothCompanyDay);
    }

    /**
     * Shows the combined booth/day text only when CompanyPresenter.shouldShowDayBoothField accepts
     * it; otherwise the line is removed from the layout with GONE.
     */
    private void updateBoothDayAttendingFieldForHeader(View headerView, String boothCompanyDay) {
        TextView companyBoothAndDay = (TextView) headerView.findViewById(R.id.companyDetailsDayAttendingData);
        if (CompanyPresenter.shouldShowDayBoothField(boothCompanyDay)) {
            // Only GONE is undone here; a view left INVISIBLE stays invisible.
            if (companyBoothAndDay.getVisibility() == GONE) {
                companyBoothAndDay.setVisibility(VISIBLE);
            }
            companyBoothAndDay.setText(boothCompanyDay);
        } else {
            companyBoothAndDay.setVisibility(GONE);
        }
    }


    /**
     * The fair-wide showLogosInList setting decides between loading the logo URL into the drawee
     * view and hiding the view.
     */
    private void loadCompanyLogoForHeader(View headerView, String companyLogoUrl) {
        SimpleDraweeView company_logo = (SimpleDraweeView) headerView.findViewById(R.id.companyDetailsCompanyLogo);

        if (ActiveFairAccessor.getInstance().showLogosInList()) {
            company_logo.setImageURI(Uri.parse(companyLogoUrl));
        } else {
            company_logo.setVisibility(GONE);
        }
    }

    private void updateCompanyNameForHeader(View headerView, String name) {
        TextView company_name = (TextView) headerView.findViewById(R.id.companyDetailsCompanyNameData);
        company_name.setText(name);
    }

    /**
     * Rebuilds the expanded field list. Rows from the previous company are removed, then each
     * active field gets an optional title row and a value row, in the order FieldsAccessor returns
     * them.
     */
    @Override
    public void populateCompanyFields(CFPCursorModel company) {
        LinearLayout fieldsDataHolder = (LinearLayout) findViewById(R.id.companyDetailsFieldsHolder);

        // remove the previous views
        for (View view : mCompanyFieldViews) {
            fieldsDataHolder.removeView(view);
        }
        // clear the list of views
        mCompanyFieldViews.clear();

        // populate the list with the appropriate fields
        ArrayList<FieldsAccessor.FieldObject> activeFields = FieldsAccessor.getInstance().getActiveFields();


        // for each active field, add a view with the appropriate field to the holder
        for (int i = 0; i < activeFields.size(); i++) {
            // get display name and field name from the active fields
            String displayName = activeFields.get(i).displayName;
            String fieldName = activeFields.get(i).fieldName;

            // manually handle the fields that are displayed in other areas of the screen.
            if (fieldName.equals("name")) continue;
            if (fieldName.equals("booth_number")) continue;
            if (fieldName.equals("skip_the_line")) continue;
            if (fieldName.equals("day_attending")) continue;

            // pull the field value from the company object
            String fieldValue = company.getString(fieldName, null);

            // skip fields the company doesn't have
            if (fieldValue == null) {
                // A field the company lacks is skipped with only this warning, and no title row is
                // added for it.
                Log.w(TAG, "-createDetailsLayout: Field not present in company details");
                continue;
            }

            // Both rows are inflated with no parent, so the LinearLayout gives them default layout
            // params when they are added.
            LayoutInflater layoutInflater = (LayoutInflater) this.getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Create the views to be added for each field
            TextView fieldDisplayTitle =
                    (TextView) layoutInflater.inflate(R.layout.textview_details_display_name,
                            null);
            TextView fieldDisplayData =
                    (TextView) layoutInflater.inflate(R.layout.textview_details_value, null);

            // skip empty fields
            if (fieldValue.trim().equals("")) continue;

            // add the display title for the field to the layout
            if (!displayName.equals("")) {
                // The title row is added only for a non-empty display name, but the value row is
                // still added without it. For example, display name "" with value "abc" gives just
                // the value row.
                fieldDisplayTitle.setText(displayName);
                fieldsDataHolder.addView(fieldDisplayTitle);
                mCompanyFieldViews.add(fieldDisplayTitle);
            }

            // Make fieldValue clickable if this is the website field
            if (fieldName.equals("website")) {
                // The website value opens through the presenter's onWebsiteClicked with tappedFrom
                // "Field" rather than as a text link, which keeps it apart from the website card,
                // which passes "Button".
                fieldDisplayData.setLinksClickable(false);
                fieldDisplayData.setFocusable(false);
                fieldDisplayData.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCompanyDetailsPresenter.onWebsiteClicked("Bottom Sheet Expanded", "Field");
                    }
                });
                // Only the displayed text is lowercased, for example "Site.Example" becomes
                // "site.example"; the local copy changes, not the company model.
                fieldValue = fieldValue.toLowerCase();
            }

            fieldDisplayData.setText(fieldValue);
            fieldsDataHolder.addView(fieldDisplayData);

            // Tracking each added row is what lets the next call remove it.
            mCompanyFieldViews.add(fieldDisplayData);
        }
    }

    /**
     * Shows the banner container with an optional background color. A color string that
     * Color.parseColor rejects is reported to Crashlytics and leaves the background as it was,
     * while the image still loads.
     */
    @Override
    public void showBannerAd(String bannerImageUrl, String bannerAdBackgroundColor) {
        FrameLayout companyDetailsBannerView = (FrameLayout) findViewById(R.id.companyBannerContainer);
        SimpleDraweeView companyDetailsBannerDraweeView = (SimpleDraweeView) findViewById(R.id.companyBannerDraweeView);

        if (!CFPStringUtils.isEmpty(bannerAdBackgroundColor)) {
            try {
                companyDetailsBannerView.setBackgroundColor(Color.parseColor(bannerAdBackgroundColor));
            } catch (IllegalArgumentException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        companyDetailsBannerView.setVisibility(VISIBLE);

        companyDetailsBannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCompanyDetailsPresenter.onBannerAdClicked();
            }
        });

        companyDetailsBannerDraweeView.setImageURI(Uri.parse(bannerImageUrl));
        companyDetailsBannerDraweeView.setAnimation(
                AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_animation)
        );
    }

    @Override
    public void hideBannerAd() {
        FrameLayout companyDetailsBannerView = (FrameLayout) findViewById(R.id.companyBannerContainer);
        companyDetailsBannerView.setVisibility(GONE);
    }

    /**
     * Shows the website card with a cfp_blue globe icon above the display name. Tapping it goes to
     * the presenter with tappedFrom "Button".
     */
    @Override
    public void showWebsite(String websiteDisplayName) {
        View companyDetailsWebsiteView = findViewById(R.id.companyDetailsWebsiteCardView);
        TextView companyDetailsWebsiteUrlTextView = (TextView) findViewById(R.id.companyDetailsWebsiteText);

        companyDetailsWebsiteView.setVisibility(VISIBLE);

        companyDetailsWebsiteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCompanyDetailsPresenter.onWebsiteClicked("Bottom Sheet Expanded", "Button");
            }
        });

        Drawable websiteIconDrawable = DrawableUtils.getDrawableWithTint(
                this.getContext(),
                R.drawable.ic_public_24dp,
                ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.cfp_blue)));

        companyDetailsWebsiteUrlTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, websiteIconDrawable, null, null);
        companyDetailsWebsiteUrlTextView.setText(websiteDisplayName);
    }

    @Override
    public void hideWebsite() {
        View companyDetailsWebsiteView = findViewById(R.id.companyDetailsWebsiteCardView);
        companyDetailsWebsiteView.setVisibility(GONE);
    }

    /**
     * Loads the note for companyId into the shared notes field, keeping the id as a tag on the
     * EditText under R.id.ID_TAG. Focus is cleared before the tag and text change, so any
     * focus-loss callback this triggers still sees the previous company's id and text.
     */
    @Override
    public void showCompanyNote(final long companyId, String noteText) {
        final CompanyNotesField companyDetailsNotesField = (CompanyNotesField) findViewById(R.id.companyDetailsNotesData);
        final EditText notesText = companyDetailsNotesField.getEdit_text();
        notesText.clearFocus();
        // Notification is off only while the stored text is written and is turned back on straight
        // after.
        companyDetailsNotesField.setNotifyListeners(false);
        notesText.setTag(R.id.ID_TAG, companyId);
        notesText.setText(noteText);
        companyDetailsNotesField.setNotifyListeners(true);
        // Replaces the previous focus listener. It reports to the presenter only when focus is
        // lost with non-empty text, so clearing a note to empty is not reported here.
        notesText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v instanceof EditText && !hasFocus && !CFPStringUtils.isEmpty(notesText.getText().toString())) {
                    mCompanyDetailsPresenter.onNoteFocusChangeWithNewNote();
                }
            }
        });
    }

    /**
     * Screen analytics need the hosting Activity. When the context does not unwrap to one, nothing
     * is logged.
     */
    @Override
    public void logScreenViewed() {
        Activity hostActivity = getActivity(getContext());
        if (hostActivity != null) {
            cfpAnalytics.tagScreen(hostActivity, CFPAnalyticsScreen.COMPANY_DETAILS);
            cfpAnalytics.logScreenViewedEventForScreenName(CFPAnalyticsScreen.COMPANY_DETAILS);
        }
    }

    /**
     * Walks ContextWrapper.getBaseContext until it finds an Activity. It returns null for a null
     * context, for a context that is not a wrapper, or for a wrapper whose base is null.
     */
    private Activity getActivity(Context context) {
        if (context == null) {
            return null;
        }

        while (!(context instanceof Activity)) {
            ContextWrapper contextWrapper = context instanceof ContextWrapper ? ((ContextWrapper) context) : null;
            if (contextWrapper != null) {
                context = contextWrapper.getBaseContext();
                if (context != null) continue;
            }

            return null;
        }

        return ((Activity) context);
    }

    /**
     * Favorite events carry the sheet location and which header is showing at the moment of the
     * tap.
     */
    @Override
    public void logCompanyFavorited(String companyName, Integer companyAppID) {
        String sheetLocation = getAnalyticsBottomSheetLocation();
        String headerSize = getAnalyticsHeaderState();
        cfpAnalytics.logCompanyFavoritedEvent(companyName, sheetLocation, headerSize, companyAppID);
    }

    /**
     * The collapsed header's visibility decides the label; INVISIBLE and GONE both count as
     * "Expanded".
     */
    private String getAnalyticsHeaderState() {
        return (mCollapsedCompanyHeader.getVisibility() == VISIBLE) ? "Collapsed" : "Expanded";
    }

    /**
     * Only state 4 maps to "Bottom Sheet Expanded"; every other state, including 6 and 7, is
     * reported as collapsed.
     */
    private String getAnalyticsBottomSheetLocation() {
        return getBottomSheetState() == 4 ? "Bottom Sheet Expanded" : "Bottom Sheet Collapsed";
    }

    @Override
    public void logCompanyUnfavorited(String companyName) {
        cfpAnalytics.logCompanyUnfavoritedEvent(companyName,
                getAnalyticsBottomSheetLocation(),
                getAnalyticsHeaderState());
    }

    @Override
    public void logCompanyVisited(String companyName) {
        cfpAnalytics.logCompanyVisitedEvent(companyName,
                getAnalyticsBottomSheetLocation(),
                getAnalyticsHeaderState());
    }

    @Override
    public void logCompanyUnvisited(String companyName) {
        cfpAnalytics.logCompanyUnvisitedEvent(companyName,
                getAnalyticsBottomSheetLocation(),
                getAnalyticsHeaderState());
    }

    @Override
    public void logBoothTapped(String companyName) {
        cfpAnalytics.logCompanyBoothTapped(companyName);
    }

    /**
     * The STL event also records the current role from RoleAccessor.
     */
    @Override
    public void logStlTapped(String companyName) {
        cfpAnalytics.logStlEmployerSchedulesViewedEvent(companyName, RoleAccessor.getInstance().getCurrentRole());
    }

    @Override
    public void logWebsiteClicked(String companyName, String location, String tappedFrom, Integer companyAppID) {
        cfpAnalytics.logCompanyWebsiteClickEvent(
                companyName,
                location,
                tappedFrom,
                companyAppID
        );
    }

    /**
     * Banner events are tagged with the fixed screen name "Company Details".
     */
    @Override
    public void logBannerAdImpression(String companyName, Integer companyAppId) {
        cfpAnalytics.logBannerAdImpression("Company Details", companyName, companyAppId);
    }

    @Override
    public void logBannerAdTap(String companyName) {
        cfpAnalytics.logBannerAdTap("Company Details", companyName);
    }

    @Override
    public void logNoteAdded(String companyName) {
        cfpAnalytics.logNoteAddedToCompany(companyName);
    }

    @Override
    public void logCompanyDetailsViewed(String companyName, Boolean isSponsor, Boolean isBannerShown, String selectedTab, Boolean isFeatured, Boolean isStlButtonShown, String location, Integer companyAppID) {
        cfpAnalytics.logCompanyDetailsViewedEvent(companyName,
                isSponsor,
                isBannerShown,
                selectedTab,
                isFeatured,
                isStlButtonShown,
                location,
                companyAppID);
    }

    /**
     * Returns true only when an activity resolves the VIEW intent and starting it does not throw.
     * A URL that no app handles returns false without an exception, and a thrown exception is
     * logged and also returns false.
     */
    @Override
    public boolean launchWebUrl(String url) {
        Intent launchCompanyWebsiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            if (launchCompanyWebsiteIntent.resolveActivity(getContext().getPackageManager()) != null) {
                getContext().startActivity(launchCompanyWebsiteIntent);

                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Website launch failure:" + e.getMessage());
        }

        return false;
    }


    /**
     * Runs on every attach. The scroll listener is set again each time, which resets its fade
     * flag, while the sheet callback is added only once per behavior instance.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        final NestedScrollView companyDetailsScrollView = (NestedScrollView) findViewById(R.id.companyDetailsScrollView);
        final CFPBottomSheetBehavior bottomSheetBehavior = getCFPBottomSheetBehavior();

        companyDetailsScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            // Tracks whether the collapsed header has been faded in, so each crossing of the
            // threshold starts one animation instead of one per scroll event.
            boolean mHasAnimatedCollapsedHeaderToVisible = false;
            private final int COLLAPSED_HEADER_FADE_ANIMATION_DURATION_IN_MS =
                    getContext().getResources().getInteger(R.integer.collapsed_header_fade_animation_duration);

            @Override
            public void onScrollChange(final NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Don't animate if the sheet isn't expanded
                if (bottomSheetBehavior.getState() != 4) {
                    return;
                }

                // Scroll offset at which the collapsed header fades in: expanded header plus menu
                // minus collapsed header. For example, 300 + 120 − 140 gives 280 px.
                final int differenceInHeight =
                        mExpandedCompanyHeader.getHeight()
                                + findViewById(R.id.companyDetailsMenuLayout).getMeasuredHeight()
                                - mCollapsedCompanyHeader.getHeight();

                // Crossing the threshold while scrolling down makes the header visible before it
                // fades in; crossing back up fades it out.
                if (v.getScrollY() >= differenceInHeight && !mHasAnimatedCollapsedHeaderToVisible) {
                    mCollapsedCompanyHeader.setVisibility(VISIBLE);

                    mHasAnimatedCollapsedHeaderToVisible = true;
                    CFPAnimationUtils.fadeIn(mCollapsedCompanyHeader, COLLAPSED_HEADER_FADE_ANIMATION_DURATION_IN_MS, null).start();
                } else if (v.getScrollY() < differenceInHeight && mHasAnimatedCollapsedHeaderToVisible) {

                    mHasAnimatedCollapsedHeaderToVisible = false;
                    CFPAnimationUtils.fadeOut(mCollapsedCompanyHeader, COLLAPSED_HEADER_FADE_ANIMATION_DURATION_IN_MS, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The scroll is checked again when the fade ends, so the header is not
                            // hidden if the user scrolled back past the threshold in the meantime.
                            if (v.getScrollY() < differenceInHeight) {
                                mCollapsedCompanyHeader.setVisibility(INVISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    }).start();
                }
            }
        });

        // The state callback is added once per behavior; a later attach keeps the one already added.
        if (mCallbackBehavior == bottomSheetBehavior) {
            return;
        }
        mCallbackBehavior = bottomSheetBehavior;
        bottomSheetBehavior.addBottomSheetCallback(new CFPBottomSheetBehavior.BottomSheetCallback() {
            // Set when the sheet top reaches the navigation bar height, so the Hide and Show
            // events are posted once per crossing rather than on every slide frame.
            boolean mNavigationBarIsHidden = false;
            final int navigationBarHeight = CompanyMapView.this.getContext().getResources().getDimensionPixelOffset(R.dimen.navigation_bar_height);
            // Starts at 0, so the first reported state is always handled; after that, a repeat of
            // the same state is ignored.
            int previousBottomSheetState;

            @Override
            public void onStateChanged(final View bottomSheet, int newState) {
                if (previousBottomSheetState == newState) {
                    return;
                }

                // Reset animation values when re-animating
                handleStateAnimation(newState);

                // State 7 always presents a company: the pending one if queued, or else the
                // current one again. After the delay it asks the callback whether the sheet should
                // move to 5.
                if (newState == 7) {
                    // Take the next pending company, if any, and bring it up
                    if (!mCompanyQueue.isEmpty()) {
                        CompanyQueueModel companyQueueModel = mCompanyQueue.poll();
                        mCurrentCompany = companyQueueModel.getCompany();
                        mCheckOcclusion = companyQueueModel.shouldCheckOcclusion();
                    }

                    // setupUI runs after presentCompany, so rows the presenter has just put into
                    // the holder also get the keyboard-hiding touch listener.
                    mCompanyDetailsPresenter.presentCompany(mCurrentCompany);
                    setupUI(findViewById(R.id.companyDetailsFieldsHolder));

                    // The delay lets the new header content be laid out before its measured height
                    // is read. For example, a 140 px header and a 56 px navigation bar give a 196
                    // px peek and a 140 px draggable header.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int dynamicPeekHeight = calculatePeekHeight();
                            setBottomSheetPeekHeight(dynamicPeekHeight);
                            getCFPBottomSheetBehavior().setDraggableHeaderHeight(dynamicPeekHeight - navigationBarHeight);

                            // The sheet moves to state 5 only when a callback exists and its
                            // shouldAppear accepts this height and occlusion flag; otherwise no
                            // further state is set here.
                            if (mCompanyMapViewEventCallback != null && mCompanyMapViewEventCallback.shouldAppear(dynamicPeekHeight, mCheckOcclusion)) {
                                getCFPBottomSheetBehavior().setState(5, false, true);
                            }
                        }
                    }, COMPANY_VISIBLE_DELAY_IN_MS);
                } else if (newState == 3 || newState == 4 || newState == 5 || newState == 6) {
                    // In states 3 to 6 a company is presented only if one is pending, meaning
                    // showCompany was called while the sheet was not at rest. The callback is then
                    // told the height the company appeared at, rather than being asked.
                    if (!mCompanyQueue.isEmpty()) {
                        CompanyQueueModel companyQueueModel = mCompanyQueue.poll();
                        mCurrentCompany = companyQueueModel.getCompany();
                        mCheckOcclusion = companyQueueModel.shouldCheckOcclusion();

                        mCompanyDetailsPresenter.presentCompany(mCurrentCompany);

                        // post defers the measurement until after this callback returns, without
                        // the fixed delay that the state-7 path uses.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                int dynamicPeekHeight = calculatePeekHeight();
                                setBottomSheetPeekHeight(dynamicPeekHeight);
                                getCFPBottomSheetBehavior().setDraggableHeaderHeight(dynamicPeekHeight - navigationBarHeight);

                                setupUI(findViewById(R.id.companyDetailsFieldsHolder));
                                if (mCompanyMapViewEventCallback != null) {
                                    mCompanyMapViewEventCallback.appearedAtHeight(dynamicPeekHeight, mCheckOcclusion);
                                }
                                // The sheet is laid out again so the new peek height takes effect.
                                bottomSheet.requestLayout();
                            }
                        });
                    }
                    // Every entry into state 4 logs a details view, whether or not a new company
                    // was just presented.
                    if (newState == 4) {
                        mCompanyDetailsPresenter.onCompanyDetailsViewed("Bottom Sheet Expanded", "None", false, false);
                    }
                }

                previousBottomSheetState = newState;
            }

            // Called for each new state before the queue is handled. State 5 scrolls the details
            // back to the top and makes the covering view and collapsed header fully opaque. State
            // 4 hides the collapsed header only when the details are scrolled to the top, leaving
            // the scroll listener in charge otherwise. Any other state shows it.
            private void handleStateAnimation(int newState) {
                if (newState == 5) {
                    final NestedScrollView companyDetailsScrollView = (NestedScrollView) findViewById(R.id.companyDetailsScrollView);
                    if (companyDetailsScrollView != null) {
                        companyDetailsScrollView.scrollTo(0, 0);
                        findViewById(R.id.companyDetailsExpandedCoveringView).setAlpha(1);
                    }

                    // On collapsing from expanded, reset scroll view
                    mCollapsedCompanyHeader.setAlpha(1);
                } else if (newState == 4) {
                    // On expanding from collapsed, hide header
                    NestedScrollView companyDetailsScrollView = (NestedScrollView) findViewById(R.id.companyDetailsScrollView);

                    if (companyDetailsScrollView.getScrollY() == 0) {
                        mCollapsedCompanyHeader.setVisibility(INVISIBLE);
                    }

                } else {
                    mCollapsedCompanyHeader.setVisibility(VISIBLE);
                }
            }

            // Drives both headers from the slide offset while the details are scrolled to the top,
            // and toggles the navigation bar around its height.
            @Override
            public void onSlide(View bottomSheet, final float offsetRatio) {
                NestedScrollView companyDetailsScrollView = (NestedScrollView) findViewById(R.id.companyDetailsScrollView);

                // Update collapsed header transparency and hide expanded header for sheet bottom when collapsed
                if (offsetRatio >= 0 && companyDetailsScrollView.getScrollY() == 0) {
                    // The collapsed header fades three times faster than the offset: at 0.2 its
                    // alpha is 0.4, and it reaches 0 at one third. The covering view fades with
                    // the square of the offset, so it is still 0.96 at 0.2 and 0.75 at 0.5.
                    float collapsedHeaderAlpha = 1.0f - 3 * offsetRatio;
                    float expandedCoveringViewAlpha = 1.0f - offsetRatio * offsetRatio;

                    mCollapsedCompanyHeader.setAlpha(collapsedHeaderAlpha);
                    findViewById(R.id.companyDetailsExpandedCoveringView).setAlpha(expandedCoveringViewAlpha);

                    // Below a full offset the collapsed header is made visible again, undoing the
                    // INVISIBLE set on entering state 4.
                    if (offsetRatio < 1) {
                        mCollapsedCompanyHeader.setVisibility(VISIBLE);
                    }
                }

                // Update visibility of navigation bar
                if (bottomSheet.getTop() <= DraraVan.getAppContext().getResources().getDimensionPixelSize(R.dimen.navigation_bar_height) && !mNavigationBarIsHidden) {
                    // A sheet top within the navigation bar height hides the bar once, and moving
                    // back below it shows the bar once; mNavigationBarIsHidden prevents repeats.
                    mNavigationBarIsHidden = true;
                    EventBus.getDefault().post(new HideNavigationBarEvent());
                } else if (bottomSheet.getTop() > DraraVan.getAppContext().getResources().getDimensionPixelSize(R.dimen.navigation_bar_height) && mNavigationBarIsHidden) {
                    mNavigationBarIsHidden = false;
                    EventBus.getDefault().post(new ShowNavigationBarEvent());
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Field rows added by populateCompanyFields stay in the holder and stay tracked, so the
        // next company still removes them.
        super.onDetachedFromWindow();
    }

    /**
     * The behavior is looked up again on every call instead of being cached in a field.
     */
    private CFPBottomSheetBehavior getCFPBottomSheetBehavior() {
        return CFPBottomSheetBehavior.from(CompanyMapView.this);
    }

    /**
     * Applies AppColors to both toolbars, the expanded covering view, the collapsed visit card and
     * the header texts. It is called from init before any company is shown.
     */
    @Override
    public void updateDrawablesColors() {
        AppColors appColors = AppColors.getInstance();
        int toolbarBackgroundColor = appColors.getColor(R.color.actionbar_background_color);
        int toolbarTextColor = appColors.getColor(R.color.actionbar_text_color);

        // Color All Toolbars
        findViewById(R.id.companyDetailsToolbar).setBackgroundColor(toolbarBackgroundColor);

        View collapsedToolbar = findViewById(R.id.bottomSheetCollapsedCompanyView);
        collapsedToolbar.setBackgroundColor(toolbarBackgroundColor);
        ((TextView)collapsedToolbar.findViewById(R.id.companyDetailsCompanyNameData)).setTextColor(toolbarTextColor);
        ((TextView)collapsedToolbar.findViewById(R.id.companyDetailsDayAttendingData)).setTextColor(toolbarTextColor);

        View expandedToolbar = findViewById(R.id.companyDetailsExpandedToolbar);
        expandedToolbar.setBackgroundColor(toolbarBackgroundColor);
        expandedToolbar.findViewById(R.id.companyDetailsExpandedCoveringView).setBackgroundColor(toolbarBackgroundColor);

        BorderCardView collapsedVisitView = (BorderCardView)findViewById(R.id.visitButtonCard);
        BorderCardView detailsVisitView = (BorderCardView)findViewById(R.id.companyDetailsVisitCardView);

        int actionButtonEmphasisColor = appColors.getColor(R.color.action_button_emphasis);
        collapsedVisitView.setCardBackgroundColor(actionButtonEmphasisColor);
        collapsedVisitView.setBorderColor(actionButtonEmphasisColor);

        ((LinearLayout)findViewById(R.id.companyDetailsHeader)).setBackgroundColor(toolbarBackgroundColor);
        ((TextView)findViewById(R.id.companyDetailsCompanyNameData)).setTextColor(toolbarTextColor);
        ((TextView)findViewById(R.id.companyDetailsDayAttendingData)).setTextColor(toolbarTextColor);
    }

    /**
     * Recursively gives every view under the root, except EditTexts, a touch listener that hides
     * the soft keyboard. Returning false leaves the touch to normal handling, and any touch
     * listener already set on those views is replaced.
     */
    public void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    DeviceUtils.hideSoftKeyboard(getContext(), getWindowToken());
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }


    /**
     * Peek height is the collapsed header's measured height plus the navigation bar height, for
     * example 140 + 56 = 196 px. It uses the last measure pass, and it returns 0 only when the
     * collapsed header reference is null.
     */
    public int calculatePeekHeight() {
        if (mCollapsedCompanyHeader != null) {
            int navBarHeight = getResources().getDimensionPixelSize(R.dimen.navigation_bar_height);
            int headerHeight = mCollapsedCompanyHeader.getMeasuredHeight();

            return headerHeight + navBarHeight;
        }

        return 0;
    }

    public void setBottomSheetPeekHeight(int heightInPixels) {
        final CFPBottomSheetBehavior bottomSheetBehavior = getCFPBottomSheetBehavior();

        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setPeekHeight(heightInPixels);
        }
    }

    /**
     * Sends the sheet to state 6. ignoreDismissCallbackOverride and animateTransition are passed
     * through in the behavior's order, with the override flag before the animate flag.
     */
    public void dismissCompany(boolean animateTransition, boolean ignoreDismissCallbackOverride) {
        final CFPBottomSheetBehavior bottomSheetBehavior = getCFPBottomSheetBehavior();

        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(6, ignoreDismissCallbackOverride, animateTransition);
        }
    }

    private int getBottomSheetState() {
        final CFPBottomSheetBehavior bottomSheetBehavior = getCFPBottomSheetBehavior();
        return bottomSheetBehavior.getState();
    }

    /**
     * Moves the sheet straight to state 5 with animation, without the shouldAppear check that the
     * state-7 path makes.
     */
    public void appear() {
        getCFPBottomSheetBehavior().setState(5, false, true);
    }

    /**
     * This and the interface callbacks below have empty bodies here, so calls from the presenter
     * are accepted and have no effect on this view.
     */
    @Override
    public void showCompanyVideo(String companyVideoUrl) {

    }

    @Override
    public void hideCompanyVideo() {

    }

    @Override
    public void logVideoViewed(Integer companyAppID, String companyName, String videoTitle) {

    }

    @Override
    public void showBooth() {

    }

    @Override
    public void hideBooth() {

    }

    @Override
    public void deemphasizeBooth() {

    }

    @Override
    public void showStlButton() {

    }

    @Override
    public void hideStlButton() {

    }

    @Override
    public void hidePrimaryActionButtonContainer() {

    }

    @Override
    public void showResumeDropButton(int companyAppID, boolean companyShouldShowSTL) {

    }

    @Override
    public void navigateToSTLForCompany(CFPCursorModel company) {

    }

    @Override
    public void navigateToMapForCompany(CFPCursorModel company) {

    }

    @Override
    public void updateTitleTextViews() {

    }

    /**
     * Swaps the current company only when one is set and the new one differs by equals. The
     * presenter is told through updateCurrentCompany, without going through the queue or changing
     * the sheet state.
     */
    public void updateCompany(CFPCursorModel company) {
        if (mCurrentCompany == null || mCurrentCompany.equals(company)) {
            return;
        }

        mCurrentCompany = company;
        mCompanyDetailsPresenter.updateCurrentCompany(company);
    }

    /**
     * States 3 to 7 count as at rest for showCompany; any other value leaves the company queued
     * until the state callback picks it up.
     */
    private boolean isStableState(int bottomSheetState) {
        return bottomSheetState == 4
                || bottomSheetState == 3
                || bottomSheetState == 5
                || bottomSheetState == 6
                || bottomSheetState == 7;
    }
}
