package com.draravan.cfpapp.utils;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Class abstraction wrapper for OneSignal to handle recruiter/fair/filter tag requests.
 *
 * Tag operations are queued in order and processed in order by a consumer thread.
 *
 */
public class CFPOneSignalTagManager {

    /**
     * Eagerly created single instance, so all callers share one queue and one consumer thread.
     */
    private static CFPOneSignalTagManager privateInstance = new CFPOneSignalTagManager();

    private static final String TAG = "CFPONESIGNAL_UTILS";

    private BlockingQueue<OneSignalTagOperation> operationQueue;
    private Thread tagProcessorThread;

    private CFPOneSignalTagManager() {
        // Capacity equals the number of operation types. Each enqueue first pulls out any queued
        // operation of the same type and puts it back merged, so this class keeps at most one
        // operation per type in the queue.
        operationQueue = new ArrayBlockingQueue<>(OneSignalTagOperation.OperationType.values().length);
    }

    public static CFPOneSignalTagManager getInstance() {
        return privateInstance;
    }

    /**
     * Completes operations to add a new Recruiter Tag
     */
    public void sendRecruiterTag() {
        queueTagOperation(OneSignalTagOperation.OperationType.ADD_RECRUITER, "RECRUITER", "TRUE");
        startConsumerThread();
    }

    /**
     * Completes operations to add a new Fair Tag
     * @param fairAppId - The unique identifier of the fair
     */
    public void sendFairTag(int fairAppId) {
        // Example: fairAppId 12 gives the tag "FAIR_12".
        String tagName = "FAIR_" + fairAppId;
        queueTagOperation(OneSignalTagOperation.OperationType.ADD_FAIR, tagName, "TRUE");
        startConsumerThread();
    }

    /**
     * Completes operations to add a new Filter Tag
     * @param filterFieldName - The type of the filter being selected
     * @param filterValue - The value of filter for the type specified (i.e. SCHOOL -> "Brown")
     * @param fairAppId - The value stored for the filter tag
     */
    public void sendFilterTag(String filterFieldName, String filterValue, String fairAppId) {
        // Example: SCHOOL and "Brown" give "FILTER_SCHOOL|Brown", stored with the fair id as its
        // value.
        String tagName = "FILTER_" + filterFieldName + "|" + filterValue;
        queueTagOperation(OneSignalTagOperation.OperationType.ADD_FILTER, tagName, fairAppId);
        startConsumerThread();
    }

    /**
     * Completes operations to delete the Recruiter Tag
     */
    public void deleteRecruiterTag() {
        queueTagOperation(OneSignalTagOperation.OperationType.DELETE_RECRUITER, "RECRUITER", "TRUE");
        startConsumerThread();
    }

    private void queueTagOperation(OneSignalTagOperation.OperationType type, String key, String value) {
        // A recruiter add or delete may be absorbed by a queued operation. Other types are always
        // queued.
        if (!checkAndRemoveDuplicateRecruiterOperations(type)) {
            OneSignalTagOperation tagOperation = tagOperationForType(type);
            // The merged operation goes to the tail, behind anything queued after it originally.
            tagOperation.addTag(key, value);

            try {
                operationQueue.put(tagOperation);
            } catch (Exception e) {
                // On failure the operation is dropped, including tags merged in from a queued one
                // that was already removed.
                Log.e(TAG, "ERROR: Exception adding operation to queue " + e.getLocalizedMessage());
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Checks to see if an operation needs to be added. If there are
     * duplicate add and delete operations in the queue, then they cancel each other out and
     * can therefore be discarded as far as the queue is concerned. An operation of the same
     * type already in the queue also makes the new one unnecessary.
     *
     * @param operationType The type of the operation about to be queued
     * @return true or false if the queue has a cancelling or identical operation
     */
    private boolean checkAndRemoveDuplicateRecruiterOperations(OneSignalTagOperation.OperationType operationType) {
        OneSignalTagOperation.OperationType typeToLookup;

        if (operationType == OneSignalTagOperation.OperationType.ADD_RECRUITER) {
            typeToLookup = OneSignalTagOperation.OperationType.DELETE_RECRUITER;
        } else if (operationType == OneSignalTagOperation.OperationType.DELETE_RECRUITER) {
            typeToLookup = OneSignalTagOperation.OperationType.ADD_RECRUITER;
        } else {
            return false;
        }

        if (operationQueue.size() > 0) {
            // Stops at the first recruiter operation of either kind. An opposite one is removed
            // and both are discarded, unless the consumer already took it, in which case the new
            // request is queued; a matching one already covers the new request.
            for (OneSignalTagOperation op : operationQueue) {
                if (op.getOperationType() == typeToLookup) {
                    return operationQueue.remove(op);
                } else if (op.getOperationType() == operationType) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Removes and returns a queued operation of the same type so new tags add to it; otherwise
     * returns a fresh one.
     */
    private OneSignalTagOperation tagOperationForType(OneSignalTagOperation.OperationType typeToLookup) {
        OneSignalTagOperation queuedTagOp = null;

        if (operationQueue.size() > 0) {
            for (OneSignalTagOperation op : operationQueue) {
                if (op.getOperationType() == typeToLookup) {
                    if (operationQueue.remove(op)) {
                        queuedTagOp = op;
                    }
                    break;
                }
            }
        }

        if (queuedTagOp == null) {
            return new OneSignalTagOperation(typeToLookup);
        }

        return queuedTagOp;
    }

    private void startConsumerThread() {
        // At most one consumer thread runs. A new one starts only if none exists or the previous
        // one has finished. Every send calls this after queuing so queued work is picked up.
        if (tagProcessorThread == null || !tagProcessorThread.isAlive()) {
            OneSignalTagProcessor processor = new OneSignalTagProcessor(operationQueue);
            tagProcessorThread = new Thread(processor);
            tagProcessorThread.start();
        }
    }

}
