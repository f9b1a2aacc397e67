/*
 * Syncs queued tag operations with OneSignal on the thread that runs it. The loop hands each
 * operation to processOperation, then polls isProcessing until the asynchronous OneSignal
 * callbacks clear it, so only one fetch-compare-update cycle is in flight at a time. Each cycle
 * fetches the device's existing tags, sorts them into recruiter, fair, filter and disposable keys,
 * trims the operation to what is new or actually present, and frees room under MAX_TAGS by
 * deleting filter and then fair tags before sending. A failed request puts the operation back on
 * the queue.
 */
package com.draravan.cfpapp.utils;

import android.util.Log;

import com.draravan.cfpapp.provider.ActiveFairAccessor;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;

import org.json.JSONObject;

// A Runnable that takes queued OneSignalTagOperations one at a time and syncs their tags with OneSignal

public class OneSignalTagProcessor implements Runnable {

    private static final String TAG = "OS_TAG_PROC";

    /**
     * Cap on the combined recruiter, fair and filter tags. Disposable keys are not counted,
     * because they are scheduled for deletion instead.
     */
    private static final int MAX_TAGS = 10;

    /**
     * Milliseconds the run loop sleeps between checks while a cycle is still waiting on OneSignal.
     */
    private static final int PROCESSING_CHECK_DELAY = 500;

    /**
     * Error code that handleError treats as the device being offline. Such failures are still
     * retried but are not reported to Crashlytics.
     */
    private static final int DEVICE_OFFLINE_ERROR_CODE = -1;

    /**
     * Keys with this prefix, or equal to RECEIVE_NOTIFICATIONS_TAG, are deleted along with any
     * other delete or send this processor makes.
     */
    public static final String MOBILE_APP_TAG_PREFIX = "MOBILE_APP_";
    public static final String RECEIVE_NOTIFICATIONS_TAG = "RECEIVE_NOTIFICATIONS";
    /**
     * Fair keys are this prefix plus a numeric fair id, for example FAIR_12. The id sets the order
     * in which fairs are evicted.
     */
    public static final String FAIR_TAG_PREFIX = "FAIR_";
    public static final String FILTER_TAG_PREFIX = "FILTER_";
    public static final String RECRUITER_TAG = "RECRUITER";

    /**
     * Set before each OneSignal round trip and cleared on every terminal callback path. It is
     * volatile because callbacks may write it from a different thread than the loop reads it on. A
     * path that returned without clearing it would stall the loop forever.
     */
    private volatile boolean isProcessing;

    /**
     * Shared with the producers that enqueue operations. handleError also offers failed operations
     * back onto it.
     */
    private final BlockingQueue<OneSignalTagOperation> queue;

    OneSignalTagProcessor(BlockingQueue<OneSignalTagOperation> queue) {

        isProcessing = false;
        this.queue = queue;

    }

    /**
     * Blocks in take() while idle and sleeps between checks while a cycle is pending, so
     * operations never overlap. An interrupt during take or sleep ends the loop for good after
     * logging.
     */
    @Override
    public void run() {

        try {

            while (true) {

                if (!isProcessing) {

                    processOperation(queue.take());

                }  else {

                    Thread.sleep(PROCESSING_CHECK_DELAY);

                }
            }

        } catch (InterruptedException e) {

            Log.e(TAG, "Tag processor interrupted", e);

            FirebaseCrashlytics.getInstance().recordException(e);

        }

    }

    /**
     * Sets the flag and starts the asynchronous tag fetch; the rest of the work happens in the
     * callback, which must end by clearing the flag. An operation with no tags clears the flag at
     * once without any request.
     */
    void processOperation(final OneSignalTagOperation operation) throws InterruptedException {

        isProcessing = true;

        if (operation.getTags().length() > 0) {

            OneSignal.getTags(new OneSignal.OSGetTagsHandler() {

                 @Override
                 public void tagsAvailable(JSONObject existingTags) {

                     // This shouldn't happen, but just in case.
                     if (existingTags == null) {
                         existingTags = new JSONObject();
                     }

                     JSONObject tagsToSend = new JSONObject();

                     // When isRemoval is true, all of the operation's tags will be removed, otherwise, these pending tags will be checked against the existing tags for uniqueness
                     JSONObject pendingTags = operation.isRemovalOperation() ? new JSONObject() : operation.getTags();

                     // keysToRemove collects deletions: disposable keys during the scan, evicted
                     // filter or fair keys later, and for removals the operation's own keys.
                     ArrayList<String> keysToRemove = new ArrayList<>();
                     ArrayList<String> recruiterKeys = new ArrayList<>();
                     ArrayList<String> fairKeys = new ArrayList<>();
                     ArrayList<String> filterKeys = new ArrayList<>();
                     ArrayList<String> filterKeysForCurrentFair = new ArrayList<>();

                     Iterator<String> iterator = existingTags.keys();

                     String key;

                     while (iterator.hasNext()) {

                         key = iterator.next();

                         if (keyIsUnnecessary(key)) {

                             keysToRemove.add(key);

                         } else if (keyIsFairTag(key)) {

                             fairKeys.add(key);

                         } else if (keyIsFilterTag(key)) {

                             // A filter tag's value is parsed as an app id. Filters for the active
                             // fair go in a separate list that comes after the other filters when
                             // choosing what to evict.
                             int appId = Integer.valueOf(existingTags.optString(key));

                             if (appId == currentFairAppId()) {

                                filterKeysForCurrentFair.add(key);

                             } else {

                                 filterKeys.add(key);

                             }

                         } else if (keyIsRecruiterTag(key)) {

                             recruiterKeys.add(key);

                         }

                         // For a removal, only keys that really exist on the device are kept. For
                         // an addition, a key already on the device is dropped even if its value
                         // differs. Because pendingTags is the operation's own object for
                         // additions, the drop also changes the operation itself, so a retried
                         // operation carries only what was still missing.
                         if (operation.getTags().has(key)) {

                             if (operation.isRemovalOperation()) {

                                 try {

                                     pendingTags.put(key, operation.getTags().optString(key));

                                 } catch (Exception exception) {

                                     Log.e(TAG, exception.getMessage());

                                     FirebaseCrashlytics.getInstance().recordException(exception);

                                 }

                             } else {

                                 pendingTags.remove(key);

                             }

                         }

                     }

                     // Nothing new to add, or nothing of the removal exists on the device, so the
                     // cycle ends without a request.
                     if (pendingTags.length() == 0) {

                         isProcessing = false;
                         return;

                     }

                     // Net change in the number of tags caused by this operation (negative for removals)
                     int maxAllowedTags = operation.isRemovalOperation() ? pendingTags.length() * -1 : pendingTags.length();

                     int nRecruiters = recruiterKeys.size();
                     int nFairs = fairKeys.size();
                     int nFilters = filterKeys.size() + filterKeysForCurrentFair.size();

                     // Check whether the operation would exceed the tag limit
                     if (nRecruiters + nFairs + nFilters + maxAllowedTags > MAX_TAGS) {

                         // Removals skip the capping below, because their negative net change can
                         // only shrink the total.
                         if (!operation.isRemovalOperation()) {

                             // The max allowed tags can't be used up by filters, so limit the max allowed to max allowed minus number of recruiter or fair tags remaining
                             if (operation.getOperationType() == OneSignalTagOperation.OperationType.ADD_FILTER) {

                                 // Check to see if there's no room for filters
                                 if (nRecruiters + nFairs > MAX_TAGS) {

                                     // Set the max allowed tags to 0 (since there's no room for filters)
                                     maxAllowedTags = 0;

                                 } else {

                                     // For example, 1 recruiter and 9 fairs leave 10 - 10 = 0
                                     // slots, so adding one filter sets maxAllowedTags to 0 and
                                     // nothing is sent.
                                     int newMaxAllowed = MAX_TAGS - (nRecruiters + nFairs);

                                     if (maxAllowedTags > newMaxAllowed) {

                                         // Set the max allowed tags to the new max allowed (max allowed minus number of remaining recruiter or fair tags)
                                         maxAllowedTags = newMaxAllowed;

                                     }
                                 }

                             } else {

                                 // Non-filter additions may evict filters and fairs but never the
                                 // recruiter tag, so only the recruiter count is held back.
                                 int newMaxAllowed = MAX_TAGS - nRecruiters;

                                 if (maxAllowedTags > newMaxAllowed) {

                                     // Limit to the room left besides the recruiter tags
                                     maxAllowedTags = newMaxAllowed;

                                 }
                             }
                         }

                         // A zero budget leaves tagsToSend empty, which ends the cycle below with
                         // no request.
                         if (maxAllowedTags != 0) {

                             int totalLength = nRecruiters + nFairs + nFilters;

                             // For example, 1 recruiter, 4 fairs and 5 filters plus two new fair
                             // tags give 10 + 2 - 10 = 2 evictions. A negative result is clamped
                             // to 0.
                             int elementsToRemove = totalLength + maxAllowedTags - MAX_TAGS < 0 ? 0 : totalLength + maxAllowedTags - MAX_TAGS;

                             // Candidates for eviction, in order: filters for other fairs, then
                             // filters for the active fair, then, for non-filter additions, fairs
                             // by ascending id. The first elementsToRemove of them are taken, so
                             // in the example above both evicted keys are filters.
                             ArrayList<String> potentialKeysToRemove = new ArrayList<>(filterKeys);

                             potentialKeysToRemove.addAll(filterKeysForCurrentFair);

                             if (operation.getOperationType() != OneSignalTagOperation.OperationType.ADD_FILTER) {

                                 // Sort candidates for removal in ascending order of fair ids

                                 Collections.sort(fairKeys, new Comparator<String>() {
                                     public int compare(String fairTag1, String fairTag2) {
                                         return fairIdForFairTag(fairTag1) - fairIdForFairTag(fairTag2);
                                     }
                                 });

                                 potentialKeysToRemove.addAll(fairKeys);

                             }

                             keysToRemove.addAll(potentialKeysToRemove.subList(0, elementsToRemove));

                             // Save some requests and only add the max that's allowed
                             if (maxAllowedTags > 0 && maxAllowedTags < pendingTags.length()) {

                                 // Takes the first maxAllowedTags keys in the JSON object's
                                 // iteration order. The rest of the operation is left out of this
                                 // cycle.
                                 iterator = pendingTags.keys();

                                 for (int i = 0; iterator.hasNext() && i < maxAllowedTags; i++) {

                                     key = iterator.next();

                                     try {

                                         String value = pendingTags.optString(key);
                                         tagsToSend.putOpt(key, value);

                                     } catch (Exception exception) {

                                         Log.e(TAG, exception.getMessage());

                                         FirebaseCrashlytics.getInstance().recordException(exception);

                                     }
                                 }
                             } else {

                                // The budget covers every pending tag, or is negative for a
                                // removal, so all of them are used.
                                tagsToSend = pendingTags;

                             }
                         }

                     } else {

                         tagsToSend = pendingTags;

                     }

                     // Empty only when the budget came out as 0; in that case the collected
                     // deletions are not sent either.
                     if (tagsToSend.length() > 0) {

                         if (operation.isRemovalOperation()) {

                             // Collect the keys of the tags to delete
                             Iterator<String> it = tagsToSend.keys();

                             while (it.hasNext()) {
                                 keysToRemove.add(it.next());
                             }

                             // One delete request covers the operation's keys along with any
                             // disposable or evicted keys.
                             OneSignal.deleteTags(keysToRemove, new OneSignal.ChangeTagsUpdateHandler() {
                                 @Override
                                 public void onSuccess(JSONObject tags) {

                                     isProcessing = false;

                                 }

                                 @Override
                                 public void onFailure(OneSignal.SendTagsError error) {

                                     Log.d(TAG, "Delete tags failed with error " + error.getMessage());

                                     handleError(error, operation);

                                     isProcessing = false;

                                 }
                             });

                             // If there are tags to remove before adding
                         } else if (keysToRemove.size() > 0) {

                             // Deletion runs first so room is freed before adding. sendTags is
                             // only reached from the delete's onSuccess, so a failed delete sends
                             // nothing and the whole operation is retried.
                             final JSONObject finalTagsToAdd = tagsToSend;

                             // Use a nested callback to remove tags first, then proceed to add them in the callback
                             OneSignal.deleteTags(keysToRemove, new OneSignal.ChangeTagsUpdateHandler() {
                                 @Override
                                 public void onSuccess(JSONObject tags) {

                                     OneSignal.sendTags(finalTagsToAdd, new OneSignal.ChangeTagsUpdateHandler() {

                                         @Override
                                         public void onSuccess(JSONObject tags) {

                                             isProcessing = false;

                                         }

                                         @Override
                                         public void onFailure(OneSignal.SendTagsError error) {

                                             Log.d(TAG, "Send tags failed with error " + error.getMessage());

                                             handleError(error, operation);

                                             isProcessing = false;

                                         }
                                     });
                                 }

                                 @Override
                                 public void onFailure(OneSignal.SendTagsError error) {

                                     Log.d(TAG, "Delete tags failed with error " + error.getMessage());

                                     handleError(error, operation);

                                     isProcessing = false;

                                 }
                             });

                         } else {

                             OneSignal.sendTags(tagsToSend, new OneSignal.ChangeTagsUpdateHandler() {
                                 @Override
                                 public void onSuccess(JSONObject tags) {

                                     isProcessing = false;

                                 }

                                 @Override
                                 public void onFailure(OneSignal.SendTagsError error) {

                                     Log.d(TAG, "Send tags failed with error " + error.getMessage());

                                     handleError(error, operation);

                                     isProcessing = false;
                                 }
                             });

                         }

                     } else {

                         isProcessing = false;

                     }

                 }
                });

        } else {
            isProcessing = false;
        }

    }

    /**
     * Logs the failure, reports it to Crashlytics unless it carries the offline code, and offers
     * the operation to the tail of the queue so it is retried after anything already waiting.
     * offer returns false when a capacity-bounded queue is full; that case is only logged and
     * recorded, and the operation is not retried.
     */
    private void handleError(OneSignal.SendTagsError error, OneSignalTagOperation operation) {

        String errorMessage = "Failed to send tags " + operation.getTags() + " to OneSignal with error code " + error.getCode() + ": " + error.getMessage();
        String exceptionMessage = error.getMessage();
        Log.w(TAG, errorMessage);

        // If the error code isn't for a device being offline, log it
        if (error.getCode() != DEVICE_OFFLINE_ERROR_CODE) {
            FirebaseCrashlytics.getInstance().recordException(new Exception(exceptionMessage));
        }

        // Try to re-add the operation to the queue for re-processing
        try {

            boolean opWasReadded = queue.offer(operation);

            if (!opWasReadded) {

                // Write an error message
                String readdErrorMessage = "Failed to re-add operation of type " + operation.getOperationType() + " back into the queue with length " + queue.size();
                Log.w(TAG, readdErrorMessage);

                FirebaseCrashlytics.getInstance().recordException(new Exception(readdErrorMessage));

            }

        } catch (Exception exception) {

            Log.e(TAG, "ERROR: Re-adding tags to queue.");

            FirebaseCrashlytics.getInstance().recordException(exception);

        }

    }

    /**
     * Splitting FAIR_12 on the prefix gives an empty string and 12, so the id is the second part.
     * Keys that are not fair tags give -1.
     */
    private int fairIdForFairTag(String key) {

        return keyIsFairTag(key) ? Integer.valueOf(key.split(FAIR_TAG_PREFIX)[1]) : -1;

    }

    private boolean keyIsUnnecessary(String key) {

        return (key.startsWith(MOBILE_APP_TAG_PREFIX) || key.equals(RECEIVE_NOTIFICATIONS_TAG));

    }

    private boolean keyIsFairTag(String key) {

        return key.startsWith(FAIR_TAG_PREFIX);

    }

    private boolean keyIsFilterTag(String key) {

        return key.startsWith(FILTER_TAG_PREFIX);

    }

    private boolean keyIsRecruiterTag(String key) {

        return key.equals(RECRUITER_TAG);

    }

    /**
     * The active fair's app id as an int, or 0 when none is set, for comparison with filter tag
     * values.
     */
    private int currentFairAppId() {

        String appId = ActiveFairAccessor.getInstance().getAppId();

        return appId != null ? Integer.valueOf(appId) : 0;

    }

}
