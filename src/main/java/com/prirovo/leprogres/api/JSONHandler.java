package com.prirovo.leprogres.api;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Base for API response handlers. parse builds content-provider operations; parseAndReturn builds
 * an APIResponse.
 */
public abstract class JSONHandler {

    /**
     * This is static, so all handlers share the context passed to the most recently constructed
     * one.
     */
    protected static Context mContext;

    /**
     * the type of API handler
     */
    protected APIConstants.NewsApiTypes apiTypes;

    public JSONHandler(Context context, APIConstants.NewsApiTypes apiTypes) {

        this.mContext = context;
        this.apiTypes = apiTypes;
    }

    public abstract ArrayList<ContentProviderOperation> parse(String jsonResponse) throws APIHandlingException;

    /**
     * Parses the response and applies the resulting operations to the content provider.
     * @param jsonResponse the API response.
     * @throws APIHandlingException
     */
    public final void parseAndApply(String jsonResponse) throws APIHandlingException {

        

        // RemoteException and OperationApplicationException from the batch are both rethrown as
        // APIHandlingException with the same message.
        try {
            ContentResolver contentResolver = mContext.getContentResolver();
            ArrayList<ContentProviderOperation> list = parse(jsonResponse);
                /*
                    Apply the batch of CPO's.
                */
            contentResolver.applyBatch("com.prirovo.newsometics.leprogres.app.content", list);
        } catch (RemoteException e) {
            throw new APIHandlingException("Problem applying batch operation", e);
        } catch (OperationApplicationException e) {
            throw new APIHandlingException("Problem applying batch operation", e);
        }
    }
    public abstract APIResponse parseAndReturn(String jsonResponse) throws APIHandlingException;

    /**
     *
     * @param jsonResponse The API response.
     * @throws APIHandlingException
     */

    public final  APIResponse parseAndGetResponse(String jsonResponse) throws APIHandlingException
    {

        // The result, and any APIHandlingException, come straight from the subclass's
        // parseAndReturn.
        return parseAndReturn(jsonResponse);
    }
}
