/*
 * Builds the server, school and CDN addresses the data retrievers fetch, and holds lookup tables
 * they share. initialize must run first: it maps each listed Server.DataType to a path segment,
 * picks the base path from BuildConfig.USE_S3, adds the school short name from resources to form
 * the school path, sets the CDN paths and reads the credentials. The getters then join one of
 * these roots, a segment and ".json". All state is static, so setSchoolSubPath and the filter
 * methods change what every later caller sees.
 */
package com.draravan.cfpapp.provider;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.draravan.cfpapp.BuildConfig;
import com.draravan.cfpapp.R;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class ServerPathGen {

    private static final String TAG = "ServerPathGen";

    /**
     * Filled only by initialize; the getters concatenate mPathTable.get(var) without checking, so
     * a type with no entry gives the text "null" in the path.
     */
    private static Map<Server.DataType, String> mPathTable =
            new EnumMap<Server.DataType, String>(Server.DataType.class);

    // Field name to resource ID pairs overriding the company details fields.
    private static Map<String, Pair<Integer, Integer>> mOverrideCompanyDetailsFieldTable =
            new HashMap<String, Pair<Integer, Integer>>();

    // Field name to resource ID pairs overriding the company view fields.
    private static Map<String, Pair<Integer, Integer>> mOverrideCompanyViewFieldTable =
            new HashMap<String, Pair<Integer, Integer>>();

    // Field name to resource ID pairs overriding the fair plan fields.
    private static Map<String, Pair<Integer, Integer>> mOverrideFairPlanFieldTable =
            new HashMap<String, Pair<Integer, Integer>>();

    // Maps filter display names to their field names.
    private static Map<String, String> mFilterTable = new HashMap<String, String>();

    // Base root directory containing the individual school sub-directories
    private static String mBasePath;
    /**
     * Ends with "/" once set, by initialize or setSchoolSubPath, so segments can be appended
     * directly.
     */
    private static String mSchoolPath;
    /**
     * Starts as the school_app_string resource; setSchoolSubPath replaces it.
     */
    private static String mShortName;

    private static String mCDNPath;
    /**
     * mCDNPath plus "clients/", used only by getCDNClientsPath.
     */
    private static String mCDNClientsPath;

    private static String mUserName;
    private static String mPass;

    /**
     * Needs a Context for resources. Calling it again rewrites the same table entries and resets
     * the short name and school path to the resource value, discarding any setSchoolSubPath
     * change.
     */
    static void initialize(final Context context) {

        mPathTable.put(Server.DataType.FAIRS	    ,"fairs");
        mPathTable.put(Server.DataType.ANNOUNCEMENTS,"announcements");
        mPathTable.put(Server.DataType.MAPS     	,"maps");
        mPathTable.put(Server.DataType.EVENTS   	,"events");
        mPathTable.put(Server.DataType.TIPS     	,"tips");
        mPathTable.put(Server.DataType.COMPANIES	,"companies");
        mPathTable.put(Server.DataType.FIELDS   	,"fields");
        mPathTable.put(Server.DataType.FILTERS  	,"filters");
        mPathTable.put(Server.DataType.API_LEVEL    ,"api_level");
        mPathTable.put(Server.DataType.MOBILE_APP   ,"mobile_app");
        mPathTable.put(Server.DataType.MOBILE_APPS  ,"mobile_apps");
        mPathTable.put(Server.DataType.APP_VERSIONS ,"app_versions");
        mPathTable.put(Server.DataType.S3_INFO ,"s3_info");


        // Set up our base paths based on a combination of URL and short name (school name)
        if (BuildConfig.USE_S3) {
            mBasePath = "json_api/v12";
        } else {
            mBasePath = "http://webapp2.cfp-server.example/";
        }
        // Guarantees the separator, e.g. "json_api/v12" becomes "json_api/v12/", so the school
        // path below reads "json_api/v12/abc/" for short name "abc".
        if (!mBasePath.endsWith("/"))
            mBasePath += "/";

        mShortName = context.getResources().getString(R.string.school_app_string);

        mSchoolPath = mBasePath + mShortName + "/";
        if (!mSchoolPath.endsWith("/"))
            mSchoolPath += "/";

        mCDNPath = "https://cdn.cfp-server.example/";
        if (!mCDNPath.endsWith("/"))
            mCDNPath += "/";

        mCDNClientsPath = mCDNPath + "clients/";



        // Read here and handed out only through the protected getters.
        mUserName = context.getResources().getString(R.string.user);
        mPass = context.getResources().getString(R.string.pass);
    }

    public static String getShortName(){
        return mShortName;
    }

    public static String getCDNPath(){
        return mCDNPath;
    }
    /**
     * For DataType.FAIRS this gives mCDNPath + "clients/fairs.json".
     */
    public static String getCDNClientsPath(Server.DataType var){
        return mCDNClientsPath + mPathTable.get(var) + ".json";
    }

    public static String getBasePath(Server.DataType var) { return mBasePath + mPathTable.get(var) + ".json";}
    public static String getSchoolSubPath(Server.DataType var) {
        return mSchoolPath + mPathTable.get(var) + ".json";
    }
    public static String getSchoolSubPath() {
        return mSchoolPath;
    }

    /**
     * Rebuilds from mBasePath, so initialize must already have run, and adds the trailing slash
     * the short name may lack.
     */
    public static void setSchoolSubPath(String short_name) {
        mShortName = short_name;

        mSchoolPath = mBasePath + mShortName;
        if (!mSchoolPath.endsWith("/"))
            mSchoolPath += "/";


    }

    /**
     * var only decides whether a path is built; the result always names the fair's own file, e.g.
     * school path + "fairs/spring.json" for fair path "spring". Returns "" after logging when var
     * has no table entry.
     */
    public static String getFairPath(Server.DataType var, String currentFairPath) {
        if (mPathTable.containsKey(var))
            return mSchoolPath + mPathTable.get(Server.DataType.FAIRS) + "/" + currentFairPath + ".json";
        else {
            Log.e("ServerPathGen-getFrPth", "Couldn't find path for " + var);
            return "";
        }
    }

    /**
     * With school path "json_api/v12/abc/", fair path "spring" and TIPS this gives
     * "json_api/v12/abc/fairs/spring/tips.json"; "" when var has no entry.
     */
    public static String getFairSubPath(Server.DataType var, String currentFairPath) {
        if (mPathTable.containsKey(var))
            return mSchoolPath + mPathTable.get(Server.DataType.FAIRS) + "/" + currentFairPath + "/" + mPathTable.get(var) + ".json";
        else {
            Log.e("ServerPathGen-getSubPth", "Couldn't find path for " + var);
            return "";
        }
    }

    /**
     * Returns null when the field name has no entry; the two getters below behave the same.
     */
    public static Pair<Integer, Integer> getCompanyDetailsFieldIDs(String field_name) {
        return mOverrideCompanyDetailsFieldTable.get(field_name);
    }

    public static Pair<Integer, Integer> getCompanyViewFieldIDs(String field_name) {
        return mOverrideCompanyViewFieldTable.get(field_name);
    }

    public static Pair<Integer, Integer> getFairPlanFieldIDs(String field_name) {
        return mOverrideFairPlanFieldTable.get(field_name);
    }

    /**
     * A repeated display name replaces the field name stored for it.
     */
    public static void addFilter(String filter_choice, String filter_name) {
        mFilterTable.put(filter_choice, filter_name);
    }

    public static String getFilterFieldName(String key) {
        return mFilterTable.get(key);
    }

    /**
     * Returns the live map, so clearFilterTable and addFilter change what callers hold.
     */
    public static Map<String, String> getFilteredFieldNames() {
        return mFilterTable;
    }

    public static void clearFilterTable(){
        mFilterTable.clear();
    }

    protected static String getUser(){
        return mUserName;
    }

    protected static String getPass() {
        return mPass;
    }
}
