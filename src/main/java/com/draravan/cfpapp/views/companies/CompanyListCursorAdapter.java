/*
 * Binds company rows from a cursor into list cells. Each cell shows the name, day and booth, logo,
 * sponsor header, skip-the-line badge, description and an optional banner image, and the user can
 * toggle a favourite star. newView inflates a cell, caches its child views in a ViewHolder and
 * records in adapter fields whether the layout has a description and whether the selected fair
 * spans several days; bindView reads those fields, so it relies on newView having run first.
 * bindView also stores the row's id, app id, favourite and visited state as tags on the favourite
 * area. The click listener reads those tags to write the new state back through the content
 * resolver and log analytics.
 */
package com.draravan.cfpapp.views.companies;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.CompanyPresenter;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.analytics.core.CFPAnalytics;
import com.draravan.cfpapp.custom.BorderCardView;
import com.draravan.cfpapp.custom.CFPRequestListener;
import com.draravan.cfpapp.custom.CompatDrawableTextView;
import com.draravan.cfpapp.models.CompanyInteractor;
import com.draravan.cfpapp.provider.ActiveFairAccessor;
import com.draravan.cfpapp.provider.AppColors;
import com.draravan.cfpapp.provider.Server;
import com.draravan.cfpapp.provider.TitleOverrides;
import com.draravan.cfpapp.utils.Utils;
import com.facebook.cache.disk.FileCache;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class CompanyListCursorAdapter extends SimpleCursorAdapter {
    private static final String TAG = "CompanyList";
    private final CFPAnalytics cfpAnalytics;
    /**
     * Holds the child views found once in newView, so bindView can reuse them on each recycled
     * cell without further findViewById calls; description and logo stay null when the inflated
     * layout lacks them.
     */
    static class ViewHolder {
        public TextView nameText;
        public TextView dayAndBoothText;
        public ImageView favorite;
        public TextView companyState;
        public LinearLayout favoriteLayout;
        public LinearLayout featuredEmployerLayout;
        public TextView description;
        public TextView featuredEmployerTextView;
        public SimpleDraweeView logo;
        public BorderCardView stlEnabledBadge;
        public CompatDrawableTextView stlEnabledBadgeText;
        public FrameLayout companyBannerContainerLayout;
        public SimpleDraweeView bannerDraweeView;
    }
    /**
     * Set by each newView call from whether the inflated layout has a description view; it is
     * shared by all cells, so it reflects the most recently inflated layout.
     */
    private Boolean is_sponsor_with_description;
    private int layout;
    /**
     * Text value of the selectedFairIsMultiDay preference, read in newView with a default of
     * "false" and turned into a boolean with Boolean.parseBoolean when binding.
     */
    private String isMultiDay;
    /**
     * Toggles the favourite of the row whose data bindView left as tags on the tapped favourite
     * area.
     */
    private View.OnClickListener mOnFavoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // These casts assume bindView has already run for this cell, since the tags are set at
            // the end of bindView.
            long rowId = (Long) v.getTag(R.id.ID_TAG);
            boolean isFavorite = (Boolean) (v.getTag(R.id.FAVORITE_TAG));
            boolean isVisited = (Boolean) (v.getTag(R.id.VISITED_TAG));
            String company_name = (String) v.getTag(R.id.NAME_TAG);
            Integer companyAppID = (Integer) v.getTag(R.id.APP_ID_TAG);
            Log.v(TAG, "Title clicked, row %d"+ Long.toString(rowId));
            ContentValues values = new ContentValues();
            // Unfavouriting writes false to both is_favorite and is_visited in the database;
            // favouriting only sets is_favorite and leaves is_visited as it was.
            if (isFavorite) {
                cfpAnalytics.logCompanyUnfavoritedEvent(company_name, "Company List", "Undefined");
                values.put("is_favorite", "false");
                values.put("is_visited", "false");
                // Flipping the favourite tag lets a second tap before the next rebind toggle back
                // rather than repeat the same change.
                v.setTag(R.id.FAVORITE_TAG, !isFavorite);
                v.setTag(R.id.VISITED_TAG, !isVisited);
            }
            else {
                cfpAnalytics.logCompanyFavoritedEvent(company_name, "Company List","Undefined", companyAppID);
                values.put("is_favorite", "true");
                v.setTag(R.id.FAVORITE_TAG, !isFavorite);
            }
            // Selects the single company row by its _id, so row 42 gives the selection _id = "42";
            // the update goes through the companies content URI.
            String selectionString = "_id = \"" + Long.toString(rowId) + "\"";
            v.getContext().getContentResolver().update(Server.Companies.CONTENT_URI, values, selectionString, null);
        }
    };

    /**
     * Passing flags 0 to SimpleCursorAdapter means the adapter registers no content observer and
     * does no automatic requery itself; the layout id is kept for newView and the cursor is also
     * stored in mCursor.
     */
    public CompanyListCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, CFPAnalytics cfpAnalytics) {
        super(context, layout, c, from, to, 0);
        this.layout = layout;
        mCursor = c;
        this.cfpAnalytics = cfpAnalytics;
    }


    /**
     * Inflates one cell without attaching it to the parent, fills a ViewHolder and wires the
     * favourite click listener; optional views are looked up and stored only when the layout
     * contains them.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(layout, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.favorite = (ImageView) v.findViewById(R.id.companyListFavoriteImage);
        viewHolder.companyState = (TextView) v.findViewById(R.id.companyListFavoriteText);
        viewHolder.nameText = (TextView) v.findViewById(R.id.companyListCompanyNameData);
        viewHolder.dayAndBoothText = v.findViewById(R.id.companyListDayAndBooth);
        viewHolder.favoriteLayout = (LinearLayout) v.findViewById(R.id.companyListFavoriteLayout);
        viewHolder.featuredEmployerLayout = (LinearLayout) v.findViewById(R.id.featuredSponsorLayout);
        // The featured-employer header title is searched inside its own layout, so
        // featuredSponsorLayout must exist in every layout used with this adapter.
        viewHolder.featuredEmployerTextView = (TextView) viewHolder.featuredEmployerLayout.findViewById(R.id.list_header_title);
        viewHolder.stlEnabledBadge = (BorderCardView) v.findViewById(R.id.companyListSkipTheLineBadge);
        viewHolder.stlEnabledBadgeText = (CompatDrawableTextView) v.findViewById(R.id.companyListSkipTheLineBadgeText);

        // A layout that contains companyListDescription is treated as the sponsor-with-description
        // variant.
        if (v.findViewById(R.id.companyListDescription) != null) {
            is_sponsor_with_description = true;
            viewHolder.description = (TextView) v.findViewById(R.id.companyListDescription);
        } else {
            is_sponsor_with_description = false;
        }
        viewHolder.companyBannerContainerLayout = (FrameLayout) v.findViewById(R.id.companyBannerContainer);
        viewHolder.bannerDraweeView = v.findViewById(R.id.companyBannerDraweeView);
        if (v.findViewById(R.id.companyLogo) != null) {
            viewHolder.logo = (SimpleDraweeView) v.findViewById(R.id.companyLogo);
        }

        // The holder goes in the view's plain tag; the keyed tags set later in bindView are
        // separate and do not replace it.
        v.setTag(viewHolder);
        // Re-read on each inflation, so a changed preference is picked up by cells inflated
        // afterwards.
        isMultiDay = context.getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE).getString("selectedFairIsMultiDay", "false");

        viewHolder.favoriteLayout.setOnClickListener(mOnFavoriteClickListener);
        return v;
    }


    /**
     * Fills a recycled cell from the cursor's current row. Visibility and colour are set in both
     * branches of each check, so nothing from the row the cell showed before carries over. The
     * keyed view tags record which optional parts are shown.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // Column indexes are looked up by name on every bind; getColumnIndex gives -1 for a column
        // missing from the projection.
        int name = cursor.getColumnIndex("name");
        int app_id = cursor.getColumnIndex("app_id");
        int isFavorite = cursor.getColumnIndex("is_favorite");
        int isVisited = cursor.getColumnIndex("is_visited");
        int id = cursor.getColumnIndex("_id");
        int logo_path = cursor.getColumnIndex("logo_path");
        int is_sponsor_index = cursor.getColumnIndex("is_sponsor");
        int bannerBackgroundColorIndex = cursor.getColumnIndex("banner_ad_background_color");
        int bannerImageURLIndex = cursor.getColumnIndex("banner_ad_image_url");
        int showBannerAdIndex = cursor.getColumnIndex("show_banner_ad");
        int skipTheLineIndex = cursor.getColumnIndex("skip_the_line");

        String is_sponsor = cursor.getString(is_sponsor_index);
        String skipTheLine = cursor.getString(skipTheLineIndex);



        // Highlight colours are used for sponsor and banner cells; plain cells get white and
        // black-emphasis colours further down.
        AppColors appColors = AppColors.getInstance();


        int backgroundColor = appColors.getColor(R.color.highlight_company_list_cell_background_color);
        int textColor = appColors.getColor(R.color.highlight_company_list_cell_text_color);
        int descriptionTextColor = appColors.getColor(R.color.highlight_company_list_cell_description_text_color);


        // Depends on the flag set by newView rather than on this row; when the layout has a
        // description, a null or empty description hides the view instead of leaving blank space.
        if (is_sponsor_with_description) {
            view.setTag(R.id.IS_FEATURED_TAG, "TRUE");
            String description = cursor.getString(cursor.getColumnIndex("description"));
            if (!TextUtils.isEmpty(description)) {
                viewHolder.description.setVisibility(View.VISIBLE);
                viewHolder.description.setText(description);
                viewHolder.description.setTextColor(descriptionTextColor);
            } else {
                viewHolder.description.setVisibility(View.GONE);
            }
        } else {
            view.setTag(R.id.IS_FEATURED_TAG, "FALSE");
        }

        // The badge shows only when skip_the_line is non-null and
        // CompanyInteractor.shouldShowSkipTheLine accepts it; its text comes from TitleOverrides.
        if (skipTheLine != null && CompanyInteractor.shouldShowSkipTheLine(skipTheLine)) {
            view.setTag(R.id.IS_STL_BUTTON_SHOWN, "TRUE");
            viewHolder.stlEnabledBadge.setVisibility(View.VISIBLE);
            viewHolder.stlEnabledBadgeText.setText(TitleOverrides.getInstance().getTitle(R.string.skip_the_line_employer_button));
        } else {
            view.setTag(R.id.IS_STL_BUTTON_SHOWN, "FALSE");
            viewHolder.stlEnabledBadge.setVisibility(View.GONE);
        }

        // Checking whether the company is a featured employer
        if (is_sponsor.equals("true")) {
            view.setTag(R.id.SPONSOR_TAG, "TRUE");
            viewHolder.featuredEmployerLayout.setVisibility(View.VISIBLE);
            viewHolder.featuredEmployerLayout.setBackgroundColor(backgroundColor);
            viewHolder.featuredEmployerTextView.setTextColor(textColor);
            viewHolder.featuredEmployerTextView.setText(TitleOverrides.getInstance().getTitle(R.string.company_list_segment_header));
        } else {
            view.setTag(R.id.SPONSOR_TAG, "FALSE");
            viewHolder.featuredEmployerLayout.setVisibility(View.GONE);
        }

        // getInt yields the app id as a primitive, which is boxed into an Integer for the
        // analytics call and the view tags.
        String companyName = cursor.getString(name);
        Integer companyAppID = cursor.getInt(app_id);
        long rowId = cursor.getLong(id);
        String showBannerAd = cursor.getString(showBannerAdIndex);
        // Stays false unless the banner image is already in the disk cache, so a banner is shown
        // on this bind only when its image is cached.
        boolean bannerWillDisplay = false;

        // Check banner ad settings
        if (ActiveFairAccessor.getInstance().showBannerAdsInList() && showBannerAd != null && showBannerAd.equals("true")) {
            String bannerBackgroundColor = cursor.getString(bannerBackgroundColorIndex);
            // Color.parseColor accepts strings such as "#RRGGBB"; anything else is logged. If empty
            // or unparseable, the container keeps whatever colour it had before.
            if (!TextUtils.isEmpty(bannerBackgroundColor)) {
                try {
                    viewHolder.companyBannerContainerLayout.setBackgroundColor(Color.parseColor(bannerBackgroundColor));
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "bindView: Unparseable banner background color");
                }
            }

            String bannerImageURLString = cursor.getString(bannerImageURLIndex);
            // A null URL skips the banner; any background colour already set on the container does
            // not show, because the container is hidden below.
            if (bannerImageURLString != null) {
                Uri bannerImageURI = Uri.parse(bannerImageURLString);
                FileCache fileCache = ImagePipelineFactory.getInstance().getMainFileCache();
                // A cached image is shown at once with a fade-in, and an impression is logged on
                // every bind that shows it.
                if (Utils.isUriInFrescoCache(bannerImageURI, fileCache)) {
                    bannerWillDisplay = true;
                    cfpAnalytics.logBannerAdImpression("Company List", companyName, companyAppID);

                    // Display the image
                    viewHolder.companyBannerContainerLayout.setVisibility(View.VISIBLE);
                    viewHolder.bannerDraweeView.setImageURI(bannerImageURI);

                    // Add animation
                    Animation fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in_animation);
                    viewHolder.bannerDraweeView.setAnimation(fadeInAnimation);
                } else {
                    // On a cache miss the image is only prefetched to disk, with a full network
                    // fetch allowed. The banner stays hidden this time and can appear on a later
                    // bind once the cache check finds it.
                    CFPRequestListener listener = new CFPRequestListener("BANNER_AD");
                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(bannerImageURI)
                            .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                            .setRequestListener(listener)
                            .build();
                    ImagePipeline imagePipeline = Fresco.getImagePipeline();
                    imagePipeline.prefetchToDiskCache(request, this);
                }
            }
        }

        // Runs for every row, so a recycled cell that showed a banner before hides it unless this
        // row's banner is shown.
        if (bannerWillDisplay) {
            view.setTag(R.id.BANNER_SHOWN_TAG, "TRUE");
            viewHolder.companyBannerContainerLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.companyBannerContainerLayout.setVisibility(View.GONE);
            view.setTag(R.id.BANNER_SHOWN_TAG, "FALSE");
        }

        // If not featured employer or banner cell, then change to proper colors
        if (!is_sponsor.equals("true") && bannerWillDisplay == false) {
            view.setBackgroundColor(appColors.getColor(R.color.white));
            viewHolder.nameText.setTextColor(appColors.getColor(R.color.text_black_high_emphasis));
            viewHolder.companyState.setTextColor(appColors.getColor(R.color.text_black_medium_emphasis));
            viewHolder.dayAndBoothText.setTextColor(appColors.getColor(R.color.text_black_medium_emphasis));
        } else {
            view.setBackgroundColor(backgroundColor);
            viewHolder.nameText.setTextColor(textColor);
            viewHolder.companyState.setTextColor(descriptionTextColor);
            viewHolder.dayAndBoothText.setTextColor(descriptionTextColor);
        }


        // Only layouts with a companyLogo view show logos; a null logo_path becomes an empty URI,
        // so the drawee is always given this row's value rather than keeping the previous row's.
        if (viewHolder.logo != null) {
            Uri logoUri;
            String logoUriString = cursor.getString(logo_path);
            if (logoUriString != null) {
                logoUri = Uri.parse(logoUriString);
            } else {
                logoUri = Uri.parse("");
            }

            viewHolder.logo.setImageURI(logoUri);
        }

        // Boolean.valueOf is true only for the text "true" in any letter case; null or other text
        // gives false.
        boolean favorite = Boolean.valueOf(cursor.getString(isFavorite));
        boolean visited = Boolean.valueOf(cursor.getString(isVisited));

        viewHolder.nameText.setText(companyName);
        view.setTag(R.id.NAME_TAG, companyName);

        view.setTag(R.id.APP_ID_TAG, companyAppID);

        // Built from mCursor rather than the cursor argument, together with the stored multi-day
        // text; shouldShowDayBoothField decides whether the line is shown at all.
        String combinedDayAndBoothDisplayName = CompanyPresenter.getCombinedDayAndBoothDisplayName(mCursor, Boolean.parseBoolean(isMultiDay));
        if (CompanyPresenter.shouldShowDayBoothField(combinedDayAndBoothDisplayName)) {
            if (viewHolder.dayAndBoothText.getVisibility() == View.GONE) {
                viewHolder.dayAndBoothText.setVisibility(View.VISIBLE);
            }
            viewHolder.dayAndBoothText.setText(combinedDayAndBoothDisplayName);
        } else {
            viewHolder.dayAndBoothText.setVisibility(View.GONE);
        }

        // Sets the star and label. Then the row's id, app id, favourite and visited state and name
        // are stored on the favourite area, so the click listener needs no cursor access.
        setupFavoritesViewStateDrawable(viewHolder, favorite, visited , is_sponsor.equals("true"));

        ((LinearLayout) viewHolder.favoriteLayout).setTag(R.id.ID_TAG, rowId);
        ((LinearLayout) viewHolder.favoriteLayout).setTag(R.id.APP_ID_TAG, companyAppID);
        ((LinearLayout) viewHolder.favoriteLayout).setTag(R.id.FAVORITE_TAG, favorite);
        ((LinearLayout) viewHolder.favoriteLayout).setTag(R.id.VISITED_TAG, visited);
        ((LinearLayout) viewHolder.favoriteLayout).setTag(R.id.NAME_TAG, companyName);
    }

    /**
     * Helper method to setup the Favorites View State Drawable
     *
     * @param viewHolder         The ViewHolder with which the ImageView associated to
     *                           the cellFavoriteImage will be retrieved. This ImageView
     *                           will be updated with the proper drawable. The associated
     *                           TextView will also be updated with the proper text.
     * @param favorite           The Boolean that indicates whether the corresponding table row
     *                           contains a favorite value of "true" or "false".
     * @param visited            The Boolean that indicates whether the corresponding table row
     *                           contains a visited value of "true" or "false".
     * @param isFeaturedEmployer Boolean stating wheter the employer is a featured employer or not
     */
    private void setupFavoritesViewStateDrawable(ViewHolder viewHolder, boolean favorite, boolean visited, boolean isFeaturedEmployer) {

        // Unfavourited featured rows get the white translucent outline star and other rows the
        // regular outline star; the label is cleared so a recycled cell loses any favourited text.
        if (favorite) {
            viewHolder.favorite.setImageResource(R.drawable.ic_star_filled);
            viewHolder.companyState.setText(R.string.favorited_text);
        }
        else {
            if (isFeaturedEmployer) {
                viewHolder.favorite.setImageResource(R.drawable.ic_star_outline_white_alpha_24dp);
            } else {
                viewHolder.favorite.setImageResource(R.drawable.ic_star_outline_24dp);
            }
            viewHolder.companyState.setText("");
        }
    }

    /**
     * Delegates unchanged to SimpleCursorAdapter, which returns the previous cursor without
     * closing it.
     */
    @Override
    public Cursor swapCursor(Cursor c) {
        return super.swapCursor(c);
    }
}
