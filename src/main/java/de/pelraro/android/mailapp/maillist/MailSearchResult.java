/*
 * Represents one mail search in one of three states, each built by its own static factory: started
 * with the query text, failed with a message, or completed with the matching UIDs and mail
 * objects. Fields are set only inside these factories, so any field a factory does not set keeps
 * its Java default of false or null.
 */
package de.pelraro.android.mailapp.maillist;

import de.pelraro.android.mailapp.mail.MailObject;

import java.util.ArrayList;
import java.util.List;

public class MailSearchResult {
    private boolean inProgress;
    private boolean successful;
    private String errorMessage;
    private List<MailObject> searchMailObjects;
    private ArrayList<String> searchUids;
    private String searchText;

    /**
     * A started result has successful left false, so callers must check isInProgress before
     * treating a false isSuccessful as an error.
     */
    public static MailSearchResult searchStarted(String text) {
        MailSearchResult result = new MailSearchResult();
        result.inProgress = true;
        result.searchText = text;
        return result;
    }

    /**
     * inProgress stays false and searchText, UIDs and mail objects stay null, so only the message
     * is available.
     */
    public static MailSearchResult searchError(String errorMessage) {
        MailSearchResult result = new MailSearchResult();
        result.successful = false;
        result.errorMessage = errorMessage;
        return result;
    }

    /**
     * searchText is not carried over, so getSearchText returns null for a completed result.
     */
    public static MailSearchResult searchComplete(ArrayList<String> searchUids, List<MailObject> searchMailObjects) {
        MailSearchResult result = new MailSearchResult();
        result.successful = true;
        result.searchUids = searchUids;
        result.searchMailObjects = searchMailObjects;
        return result;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public List<MailObject> getSearchMailObjects() {
        return searchMailObjects;
    }

    public ArrayList<String> getSearchUids() {
        return searchUids;
    }

    public String getSearchText() {
        return searchText;
    }
}
