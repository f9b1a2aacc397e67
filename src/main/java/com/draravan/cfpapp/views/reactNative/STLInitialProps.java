/*
 * Assembles the launch props for the Skip the Line React Native screen. get reads the active fair
 * from ActiveFairAccessor, the selected mobile app's name and logo from shared preferences, the
 * user role from RoleAccessor and three string payloads from STLInitialPropsFactory, and packs
 * them into one Bundle; optional extras from a launch intent are copied on top.
 * CFPReactNativeScreenIDs supplies the screen ID strings callers put in that intent.
 */
package com.draravan.cfpapp.views.reactNative;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.provider.ActiveFairAccessor;
import com.draravan.cfpapp.provider.RoleAccessor;
import com.draravan.cfpapp.reactnative.STLInitialPropsFactory;

public class STLInitialProps {
  private static final String TAG = "STL_INITIAL_PROPS";

  /**
   * Builds a bundle of data to be used as initial props for the "Skip the Line" component in
   * React Native.
   * @return initialProps to use in the React Native STL.
   * If the passed in Intent has screenID key-value info, this is passed in as an initial prop.
   */
  public static Bundle get(Intent launchIntent) {
    STLInitialPropsFactory stlInitialPropsFactory = new STLInitialPropsFactory();

    // JavaScript receives -1 when the stored fair app ID is null or not numeric, since
    // Integer.parseInt then throws NumberFormatException, which is caught and logged rather than
    // rethrown.
    int selectedFairAppId = -1;
    try {
      String parsedAppId = ActiveFairAccessor.getInstance().getAppId();
      // Fair App ID is stored as String in the codebase and must be parsed into an Int for STL.
      selectedFairAppId = Integer.parseInt(parsedAppId);
    } catch (NumberFormatException ex) {
      Log.e(TAG, "Active Fair ID is invalid: " + ActiveFairAccessor.getInstance().getAppId());
    }

    String selectedFairName = ActiveFairAccessor.getInstance().getName();

    int selectedMobileAppAppID = ActiveFairAccessor.getInstance().getMobileAppId();
    // Mode 0 is Context.MODE_PRIVATE; missing keys fall back to "CF Plus" for the name and an
    // empty logo URL.
    SharedPreferences sharedPreferences = DraraVan.getAppContext().getSharedPreferences(DraraVan.getSP(), 0);
    // Use CF Plus as a default
    String selectedMobileAppName = sharedPreferences.getString("selectedAppFullName", "CF Plus");
    String selectedMobileAppLogoURL = sharedPreferences.getString("selectedAppLogoURL", "");

    // Fair feature flags are passed as the strings "true" and "false" rather than Bundle booleans;
    // among the fair and app props only the two app IDs go in as ints.
    String fairIsMultiDay = ActiveFairAccessor.getInstance().getIsMultiDay() ? "true" : "false";
    String fairSupportsMeetings = ActiveFairAccessor.getInstance().skipTheLineEnabled() ? "true" : "false";
    String fairSupportsBoothCheckIn = ActiveFairAccessor.getInstance().boothCheckInEnabled() ? "true" : "false";
    String fairSupportsEventCheckIn = ActiveFairAccessor.getInstance().eventCheckInEnabled() ? "true" : "false";
    String fairSupportsResumeDrop = ActiveFairAccessor.getInstance().resumeDropEnabled() ? "true" : "false";
    // Companies, title overrides and fields come back from the factory as strings, one call per
    // type, and are passed through unparsed.
    String companiesListString = stlInitialPropsFactory.getInitialPropsForType(STLInitialPropsFactory.InitialPropsType.COMPANIES);
    String titleOverridesString = stlInitialPropsFactory.getInitialPropsForType(STLInitialPropsFactory.InitialPropsType.TITLE_OVERRIDES);
    String fieldsString = stlInitialPropsFactory.getInitialPropsForType(STLInitialPropsFactory.InitialPropsType.FIELDS);
    String fairOrganizerEmail = ActiveFairAccessor.getInstance().getContact();

    Bundle initialPropBundle = new Bundle();
    // Add fair and app props
    initialPropBundle.putInt("fairAppID", selectedFairAppId);
    initialPropBundle.putString("fairName", selectedFairName);
    initialPropBundle.putString("fairSupportsMeetings", fairSupportsMeetings);
    initialPropBundle.putString("fairSupportsBoothCheckIn", fairSupportsBoothCheckIn);
    initialPropBundle.putString("fairSupportsEventCheckIn", fairSupportsEventCheckIn);
    initialPropBundle.putString("fairSupportsResumeDrop", fairSupportsResumeDrop);
    initialPropBundle.putInt("mobileAppAppID", selectedMobileAppAppID);
    initialPropBundle.putString("mobileAppName", selectedMobileAppName);
    initialPropBundle.putString("mobileAppLogoURL", selectedMobileAppLogoURL);
    initialPropBundle.putString("isMultiDay", fairIsMultiDay);
    initialPropBundle.putString("companiesList", companiesListString);
    initialPropBundle.putString("userRole", RoleAccessor.getInstance().getCurrentRole().name());
    initialPropBundle.putString("fairOrganizerEmail",  fairOrganizerEmail);
    initialPropBundle.putString("titleOverrides", titleOverridesString);
    initialPropBundle.putString("fields", fieldsString);

    // Add CFP props, namely the initial screen ID if provided.
    if (launchIntent != null) {
      // -1 doubles as the absent marker for both company IDs, so an intent can never pass -1
      // itself; an absent or -1 extra leaves the key out of the bundle instead of sending -1.
      int selectedCompanyID = launchIntent.getIntExtra("selectedCompanyAppID", -1);
      if (selectedCompanyID != -1) {
        initialPropBundle.putInt("selectedCompanyAppID", selectedCompanyID);
      }
      int selectedResumeDropCompanyAppID = launchIntent.getIntExtra("selectedResumeDropCompanyAppID", -1);
      if (selectedResumeDropCompanyAppID != -1) {
        initialPropBundle.putInt("selectedResumeDropCompanyAppID", selectedResumeDropCompanyAppID);
      }
      String resumeDropButtonStyle = launchIntent.getStringExtra("resumeDropButtonStyle");
      if (resumeDropButtonStyle != null) {
        initialPropBundle.putString("resumeDropButtonStyle", resumeDropButtonStyle);
      }
      String initialScreenID = launchIntent.getStringExtra("screenID");
      // A null or empty screenID adds no key, so the bundle carries a screenID only when a
      // non-empty one was given.
      if (initialScreenID!= null && initialScreenID.length() != 0) {
        initialPropBundle.putString("screenID", initialScreenID);
      }
    }

    return initialPropBundle;
  }

  /**
   * Each constant's string is returned by toString, which is how callers turn a constant into the
   * screenID intent extra, as SkipTheLineParentFragment does for MEETINGS_TAB.
   */
  public enum CFPReactNativeScreenIDs{
    MEETINGS_TAB("MEETINGS_TAB"),
    EMPLOYER_SCHEDULES("EMPLOYER_SCHEDULES");

    private String mScreenID;
    CFPReactNativeScreenIDs(String screenID){
      mScreenID = screenID;
    }

    @Override
    public String toString(){
      return mScreenID;
    }
  }
}
