/*
 * Pulls the server's current edition and up to ten older editions into the local content provider,
 * then reports the outcome through a local broadcast. onPerformSync reads the stored current
 * edition (the row with index_pos -1) and fetches the current edition from the server. It inserts
 * that edition when no row is stored or the stored id differs, and refreshes it when a stored row
 * exists. Each of those paths then calls syncEdition for indexes 0 to 9 in order, stopping at the
 * first failure. syncEdition does the same read, fetch and insert-or-update for one older edition,
 * using insertEditionInDB (one batch) and updateEditionInDB (separate per-row updates). The result
 * is kept in isSyncSuccesfull and sent in the final broadcast.
 */
package com.prirovo.leprogres.sync;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirovo.leprogres.NewsOMeticApplication;
import com.prirovo.leprogres.api.APIConstants;
import com.prirovo.leprogres.api.APIExecutor;
import com.prirovo.leprogres.api.APIHandlingException;
import com.prirovo.leprogres.api.EditionHandler;
import com.prirovo.leprogres.api.EditionResponse;
import com.prirovo.leprogres.model.Article;
import com.prirovo.leprogres.model.Draw;
import com.prirovo.leprogres.model.Edition;
import com.prirovo.leprogres.provider.NewsOMeticContract;
import com.prirovo.leprogres.utils.DateUtils;
import com.prirovo.leprogres.utils.PrefrenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Syncs the current edition and the older editions from the server into the local provider.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter implements APIConstants {

    public static final String TAG = "SyncAdapter";
    /**
     * Reset to false at the start of each sync. It ends up holding the result of the last
     * syncEdition call, or false if the sync threw or no older-edition loop ran.
     */
    private boolean isSyncSuccesfull;

    /**
     * Set up the sync adapter
     */
    public SyncAdapter(Context context, boolean autoInitialize) {
        // Plain constructor, usable on every API level.
        super(context, autoInitialize);
    }

    /**
     * Set up the sync adapter, optionally allowing parallel syncs
     */
    @SuppressLint("NewApi")
    public SyncAdapter(
            Context context,
            boolean autoInitialize,
            boolean allowParallelSyncs) {
        // The three-argument superclass constructor exists only from API level 11 onward, which is
        // why the NewApi lint check is suppressed here; callers must pick this constructor only on
        // such devices.
        super(context, autoInitialize, allowParallelSyncs);
    }

    /*
     * Specify the code you want to run in the sync adapter. The entire
     * sync adapter runs in a background thread, so you don't have to set
     * up your own background processing.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        // Every failure inside the try block, including a null cursor, a null edition or an
        // unparsable stored timestamp, lands in the single catch below. That catch counts it as an
        // I/O error and leaves the sync marked unsuccessful.
        Log.i(TAG, "Beginning news synchronization");

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
        Intent intentLocalBroadCast = new Intent(ACTION_ON_SYNC_FINISHED);
        APIExecutor apiExecutor = new APIExecutor(getContext());
        isSyncSuccesfull = false;
        Edition currentEdition = null;
        try {

            // The current edition is always stored at index_pos -1, so this returns at most the
            // one row that the fetched current edition is compared against.
            Cursor cursor = getContext().getContentResolver().query(NewsOMeticContract.Editions.CONTENT_URI,
                    new String[]{"_id", "editionTimestamp"}, "index_pos=?", new String[]{"-1"}, null);
            String editionId = null;
            String editionTimeStamp = null;
            // With no stored row, both values stay null. The insert path then runs and the update
            // path below is skipped.
            if (cursor.moveToFirst()) {
                editionId = cursor.getString(cursor.getColumnIndex("_id"));
                editionTimeStamp = cursor.getString(cursor.getColumnIndex("editionTimestamp"));
            }
            cursor.close();

            //create parameters to be passed with api
            Map<String, String> paramValue = new LinkedHashMap<String, String>();
            // LinkedHashMap keeps insertion order, so the device parameter comes first.
            // syncEdition later adds the edition parameter to this same map.
            paramValue.put(PARAM_DEVICE, PARAM_DEVICE_VALUE);

            //get current edition
            EditionResponse resp = (EditionResponse) apiExecutor
                    .executeAndGet(NewsApiTypes.CURRENT_EDITION.url, paramValue, new EditionHandler(getContext(), NewsApiTypes.CURRENT_EDITION),
                            APIExecutor.RequestType.GET);

            // If the response holds no edition, the next line throws and currentEdition stays
            // null, so no broadcast is sent.
            currentEdition = resp.getEdition();
            // Index -1 makes the insert or update write this edition to the current-edition slot
            // that was queried above.
            currentEdition.editionIndex = -1;
            //Compare the version of the edition from server and locale no inserte
            if (editionId == null || !editionId.equals(currentEdition.editionID)) {
                insertEditionInDB(currentEdition);
                //sync the older editions
                for (int editionIndex = 0; editionIndex < 10; editionIndex++) {
                    // The result is overwritten on each pass, so it reflects the last index tried.
                    // It becomes false, and the loop stops, at the first older edition that fails.
                    if (syncEdition(paramValue, apiExecutor, syncResult, editionIndex)) {
                        isSyncSuccesfull = true;
                    } else {
                        isSyncSuccesfull = false;
                        break;
                    }
                }
                //clear disp cache
                ImageLoader.getInstance().clearDiscCache();
            } else
                Log.v(TAG, "ignoring sync data already updated");

            // This block depends only on whether a stored row existed, not on the branch above.
            // When the stored id differed, both the insert path and this update path run, and the
            // older editions are synced twice.
            if (editionTimeStamp != null) {
                //if timestamp is different then update the data
                if (Long.parseLong(editionTimeStamp) != currentEdition.timestamp) {
                    // mark this edition as being updated in the shared preferences
                    PrefrenceUtils.setEditionIdForUpdate(currentEdition.editionIndex);
                }
                // Runs even when the timestamps match, so the stored row and its articles and
                // draws are always rewritten with the server values.
                updateEditionInDB(currentEdition);
                //sync the older editions
                for (int editionIndex = 0; editionIndex < 10; editionIndex++) {
                    if (syncEdition(paramValue, apiExecutor, syncResult, editionIndex)) {
                        isSyncSuccesfull = true;
                    } else {
                        isSyncSuccesfull = false;
                        break;
                    }
                }
            }
            Log.i(TAG, "Gen synchronization successfull");
        } catch (final Exception e) {
            e.printStackTrace();
            // Any exception here, not only I/O, is recorded as an I/O error in the sync
            // statistics.
            syncResult.stats.numIoExceptions++;
            isSyncSuccesfull = false;
        } finally {
            //Release api executor
            apiExecutor.release();
        }
        //broadcast a sync done.
        if (!PrefrenceUtils.isSyncDone() && currentEdition != null) {
            // Only reached when the current edition was fetched and the preferences do not already
            // report a finished sync. The status saved here is the same value that goes in the
            // broadcast extra.
            PrefrenceUtils.setSyncStatus(isSyncSuccesfull);
            intentLocalBroadCast.putExtra("sync_status", isSyncSuccesfull);
            intentLocalBroadCast.putExtra(ARG_IMAGE_URL, currentEdition.imageUrl);
            broadcastManager.sendBroadcast(intentLocalBroadCast);
        }
        Log.i(TAG, "Network synchronization complete");
    }


    /**
     * this method is reponsible for syncing and updating the locale data with server data.
     */
    private boolean syncEdition(Map<String, String> paramValue, APIExecutor apiExecutor, SyncResult syncResult, int editionIndex) {
        // Returns false for API, I/O, provider and batch failures so the caller stops its loop.
        // Any other runtime exception, such as a bad stored timestamp, propagates and aborts the
        // whole onPerformSync.
        boolean isSuccess = true;
        try {
            // Looks up the stored row for this older-edition slot, for example index_pos "3" when
            // editionIndex is 3.
            Cursor cursor = getContext().getContentResolver().query(NewsOMeticContract.Editions.CONTENT_URI,
                    new String[]{"_id", "editionTimestamp"}, "index_pos=?", new String[]{editionIndex + ""}, null);
            String editionId = null;
            String editionTimeStamp = null;
            System.out.println("cursor count :::::::::::::::" + cursor.getCount());
            if (cursor.moveToFirst()) {
                editionId = cursor.getString(cursor.getColumnIndex("_id"));
                editionTimeStamp = cursor.getString(cursor.getColumnIndex("editionTimestamp"));
            }
            cursor.close();

            //get old edition
            paramValue.put(PARAM_EDITION, Integer.toString(editionIndex));
            // The edition parameter was just written into the shared map, replacing the value from
            // the previous index. Each request therefore carries the device value plus the current
            // index.
            EditionResponse resp = (EditionResponse) apiExecutor.executeAndGet(NewsApiTypes.OLD_EDITION.url, paramValue, new EditionHandler(getContext(), NewsApiTypes.OLD_EDITION), APIExecutor.RequestType.GET);
            Edition oldEdition = resp.getEdition();
            // Stamping the index places this edition at its slot; inserting it replaces whatever
            // edition was stored there before.
            oldEdition.editionIndex = editionIndex;
            //Compare the version of the edition from server and locale
            if (editionId == null || !editionId.equals(oldEdition.editionID)) {
                insertEditionInDB(oldEdition);
            } else
                Log.v(TAG, "ignoring sync data already updated");
            // A stored timestamp means the slot existed locally, so its row is refreshed. It is
            // flagged for update only when the stored timestamp differs from the server's.
            if (editionTimeStamp != null) {
                updateEditionInDB(oldEdition);
                //if timestamp is different then update the data
                if (Long.parseLong(editionTimeStamp) != oldEdition.timestamp) {
                    // mark this edition as being updated in the shared preferences
                    PrefrenceUtils.setEditionIdForUpdate(oldEdition.editionIndex);
                }

            }
        } catch (APIHandlingException e) {
            // API and I/O failures are counted in the sync statistics; the provider failures below
            // only make the call return false.
            e.printStackTrace();
            syncResult.stats.numIoExceptions++;
            isSuccess = false;
        } catch (IOException e) {
            e.printStackTrace();
            syncResult.stats.numIoExceptions++;
            isSuccess = false;
        } catch (RemoteException e) {
            e.printStackTrace();
            isSuccess = false;
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            isSuccess = false;
        }
        // Stays true only when every step completed without one of the caught exceptions.
        return isSuccess;
    }

    /**
     * this method will update all the rows for a perticular edition
     */
    private void updateEditionInDB(Edition edition) throws RemoteException, OperationApplicationException {
        //update edition
        ContentValues editionCV = new ContentValues();
        // Each row gets its own update call through the application's resolver, with no batching.
        // The return counts are ignored, so a row that does not exist is not created here.
        editionCV.put("_id", edition.editionID);
        editionCV.put("index_pos", edition.editionIndex);
        editionCV.put("editionTimestamp", edition.timestamp);
        editionCV.put("thumb_url", edition.imageUrl);
        editionCV.put("isNewsBiteAvail", edition.isNewsBiteAvail);
        editionCV.put("poll_activated", edition.poll_activated);
        editionCV.put("poll_url", edition.poll_url);
        editionCV.put("edtiondate", edition.editiondate);
        editionCV.put("newsBiteStr", edition.newsBitesStr);
        editionCV.put("edition_sequence", edition.editionSequence);
        // The edition row is matched by id, so this refreshes it only if a row with that id is
        // already stored.
        NewsOMeticApplication.getInstance().getContentResolver().update(NewsOMeticContract.Editions.CONTENT_URI, editionCV, "_id=? ", new String[]{edition.editionID});

        //update articles
        for (Article artcle : edition.articleList) {
            // Only articles already stored under this edition id and article id are changed;
            // articles new on the server are not added by this method.
            ContentValues articelvalues = new ContentValues();
            articelvalues.put("_id", artcle.articleId);
            articelvalues.put("Edition_Index", edition.editionIndex);
            articelvalues.put("Edition_Id", edition.editionID);
            articelvalues.put("Article_Image_Url", artcle.articleImageUrl);
            articelvalues.put("Article_Image_Backg_Url", artcle.articleBackgImageUrl);
            articelvalues.put("timestamp", DateUtils.parseEditionDate(artcle.timestamp));
            // The article id is turned into a string for the selection argument; a stored
            // timestamp is matched against the value from DateUtils.parseEditionDate.
            NewsOMeticApplication.getInstance().getContentResolver().update(NewsOMeticContract.Articles.CONTENT_URI, articelvalues, "Edition_Id=? AND _id = ? ", new String[]{edition.editionID, artcle.articleId + ""});

        }
        // Draw ids are positions starting at 1, the same numbering insertEditionInDB uses. For
        // example, with three draws, rows 1, 2 and 3 of this edition are updated in list order.
        int count = 1;
        //update draws
        for (Draw draw : edition.drawList) {
            ContentValues drawvalues = new ContentValues();
            drawvalues.put("_id", count);
            drawvalues.put("Edition_Id", edition.editionID);
            drawvalues.put("Edition_Index", edition.editionIndex);
            drawvalues.put("Draw", draw.draw);
            drawvalues.put("DrawUrl", draw.drawUrl);

            // A draw is matched by edition id and position, so reordering the server's list
            // rewrites the contents of each position.
            NewsOMeticApplication.getInstance().getContentResolver().update(NewsOMeticContract.Draw.CONTENT_URI, drawvalues, "Edition_Id=? AND _id = ? ", new String[]{edition.editionID, count + ""});
            count++;
        }
    }

    /**
     * this method will insert a perticular edition in db
     */
    private void insertEditionInDB(Edition edition) throws RemoteException, OperationApplicationException {
        // Nothing is written until applyBatch at the end. The batch targets a fixed authority
        // string, not the authority passed to onPerformSync. A row already stored at this index_pos
        // under another id is replaced by the table's UNIQUE(index_pos) ON CONFLICT REPLACE.
        ArrayList<ContentProviderOperation> batchOperation =
                new ArrayList<ContentProviderOperation>();
        //insert edition
        ContentProviderOperation.Builder contentBuilder = ContentProviderOperation.newInsert(NewsOMeticContract.Editions.CONTENT_URI);
        // The edition row goes first in the batch, ahead of its articles, edition-read rows and
        // draws.
        contentBuilder.withValue("_id", edition.editionID);
        contentBuilder.withValue("index_pos", edition.editionIndex);
        contentBuilder.withValue("editionTimestamp", edition.timestamp);
        contentBuilder.withValue("thumb_url", edition.imageUrl);
        contentBuilder.withValue("isNewsBiteAvail", edition.isNewsBiteAvail);
        contentBuilder.withValue("poll_activated", edition.poll_activated);
        contentBuilder.withValue("poll_url", edition.poll_url);
        contentBuilder.withValue("edtiondate", edition.editiondate);
        contentBuilder.withValue("newsBiteStr", edition.newsBitesStr);
        contentBuilder.withValue("edition_sequence", edition.editionSequence);
        batchOperation.add(contentBuilder.build());

        //insert articles
        for (Article artcle : edition.articleList) {
            // Each article row stores both the edition index and the edition id. The screens query
            // by index, and updateEditionInDB matches by id.
            contentBuilder = ContentProviderOperation.newInsert(NewsOMeticContract.Articles.CONTENT_URI);
            contentBuilder.withValue("_id", artcle.articleId);
            contentBuilder.withValue("Edition_Index", edition.editionIndex);
            contentBuilder.withValue("Edition_Id", edition.editionID);
            contentBuilder.withValue("Article_Image_Url", artcle.articleImageUrl);
            contentBuilder.withValue("Article_Image_Backg_Url", artcle.articleBackgImageUrl);
            contentBuilder.withValue("timestamp", DateUtils.parseEditionDate(artcle.timestamp));
            batchOperation.add(contentBuilder.build());
        }
        //insert one edition-read row per article of this edition
        for (Article artcle : edition.articleList) {
            // Each of these rows carries only the edition id. An edition with five articles adds
            // five inserts that all have the same values.
            contentBuilder = ContentProviderOperation.newInsert(NewsOMeticContract.EditionRead.CONTENT_URI);
            contentBuilder.withValue("_id", edition.editionID);
            batchOperation.add(contentBuilder.build());
        }
        // Positions start at 1 and follow the list order, matching the ids updateEditionInDB looks
        // up.
        int count = 1;
        //insert draws
        for (Draw draw : edition.drawList) {
            contentBuilder = ContentProviderOperation.newInsert(NewsOMeticContract.Draw.CONTENT_URI);
            contentBuilder.withValue("_id", count);
            contentBuilder.withValue("Edition_Id", edition.editionID);
            contentBuilder.withValue("Edition_Index", edition.editionIndex);
            contentBuilder.withValue("Draw", draw.draw);
            contentBuilder.withValue("DrawUrl", draw.drawUrl);
            batchOperation.add(contentBuilder.build());
            count++;
        }

        //execute the batch operation
        getContext().getContentResolver().applyBatch(
                "com.prirovo.newsometics.leprogres.app.content",
                batchOperation);
    }
}
