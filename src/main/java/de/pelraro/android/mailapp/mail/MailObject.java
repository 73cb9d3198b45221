/*
 * Holds a mail's identity, header JSON, body and display options, plus the fields of an inbox ad
 * built from ad-server JSON. The two identity constructors are inverses: one builds the global uid
 * from folder and uid, and the other splits it back. Flag reads and writes go through the header's
 * flags array. Custom serialization turns the transient header into text and back.
 */
package de.pelraro.android.mailapp.mail;

import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import de.pelraro.android.mailapp.api.JsonHelper;

/**
 * One mail of a list: its global uid (Base64 NO_WRAP of the folder + "|" + the folder's uid), the
 * header as the API sends it (mail/list, mail/getheaders, mail/view) and, once loaded, the body.
 * An inbox ad is a MailObject too: its global uid and uid are "inl_ad" + its 1-based position.
 * Two objects are equal when their global uids are. The header is cached as JSON text.
 */
public class MailObject implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Prefix of an ad's id; because it contains no bar, the second constructor reads such an id as
     * having no folder.
     */
    private static final String AD_PREFIX = "inl_ad";

    private final String globalUId;
    private final String uId;
    private final String folderName;
    /**
     * Skipped by default serialization; the header text is written after the other fields and
     * parsed back in the same order.
     */
    private transient JsonElement header;
    private String body;
    private boolean removedExternalResources;
    private boolean forceLoadImages;

    private boolean inboxAd;
    private int adPosition;
    private String adSender = "";
    private String adPromoText = "";
    private String adSubject = "";
    private String adPreview = "";
    private String adIcon = "";
    private String adContentUrl = "";
    private String adClickUrl = "";
    private String adDisplayUrl = "";
    private String adDeleteUrl = "";

    public MailObject(String folder, String uId, JsonElement header, String body) {
        this.folderName = folder;
        this.uId = uId;
        // Example: folder INBOX and uid 42 give SU5CT1g=|42. Base64 output never contains a bar,
        // so the other constructor can split at the first one.
        this.globalUId = Base64.encodeToString(folder.getBytes(), Base64.NO_WRAP) + "|" + uId;
        this.header = header;
        this.body = body;
    }

    public MailObject(String globalUId, JsonElement header, String body) {
        this.globalUId = globalUId;
        // No bar means an id not built from a folder, such as an ad's inl_ad3: the folder becomes
        // empty and the uid is the whole id. Otherwise only the first bar splits, so a uid
        // containing bars stays whole.
        int bar = globalUId.indexOf('|');
        if (bar < 0) {
            this.folderName = "";
            this.uId = globalUId;
        } else {
            // Decodes with the platform default charset, matching the getBytes call of the other
            // constructor.
            this.folderName = new String(Base64.decode(globalUId.substring(0, bar).getBytes(), Base64.NO_WRAP));
            this.uId = globalUId.substring(bar + 1);
        }
        this.header = header;
        this.body = body;
    }

    /**
     * An inbox ad from the ad server's JSON (position, sender, tracking {display, click, delete},
     * promoText, subject, preview, icon, contentUrl).
     */
    public static MailObject createMailObjectFromAd(JsonElement ad) {
        int position = JsonHelper.getInt(ad, "position");
        // The empty header makes hasHeader and isLoaded false, and the null body makes hasBody
        // false.
        MailObject mail = new MailObject(AD_PREFIX + position, new JsonObject(), null);
        JsonObject tracking = JsonHelper.getObject(ad, "tracking");
        mail.inboxAd = true;
        mail.adPosition = position;
        mail.adSender = JsonHelper.getString(ad, "sender");
        mail.adPromoText = JsonHelper.getString(ad, "promoText");
        mail.adSubject = JsonHelper.getString(ad, "subject");
        mail.adPreview = JsonHelper.getString(ad, "preview");
        mail.adIcon = JsonHelper.getString(ad, "icon");
        mail.adContentUrl = JsonHelper.getString(ad, "contentUrl");
        mail.adDisplayUrl = JsonHelper.getString(tracking, "display");
        mail.adClickUrl = JsonHelper.getString(tracking, "click");
        mail.adDeleteUrl = JsonHelper.getString(tracking, "delete");
        return mail;
    }

    public String getGlobalUId() {
        return globalUId;
    }

    public String getUId() {
        return uId;
    }

    public String getFolderName() {
        return folderName;
    }

    public JsonElement getHeader() {
        return header;
    }

    public void setHeader(JsonElement header) {
        this.header = header;
    }

    /** Takes a newer header; a null one keeps the current header. */
    public void updateHeader(JsonElement header) {
        if (header != null) {
            this.header = header;
        }
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getNonNullBody() {
        // Callers that render the body get an empty string rather than null.
        return body == null ? "" : body;
    }

    public boolean hasBody() {
        // An empty string counts as no body.
        return body != null && !body.isEmpty();
    }

    public boolean hasHeader() {
        // A JSON object with no members, as an ad has, counts as no header.
        return header != null && header.isJsonObject() && header.getAsJsonObject().size() > 0;
    }

    /** Header and body are both there, so the mail can be shown without a request. */
    public boolean isLoaded() {
        return hasHeader() && hasBody();
    }

    public boolean isSeen() {
        return hasFlag("\\Seen");
    }

    public boolean isFlagged() {
        return hasFlag("\\Flagged");
    }

    private boolean hasFlag(String flag) {
        for (JsonElement f : JsonHelper.getArray(header, "flags")) {
            // The flag text must match exactly, including case.
            if (f.isJsonPrimitive() && f.getAsString().equals(flag)) {
                return true;
            }
        }
        return false;
    }

    /** Sets or clears an IMAP flag (e.g. "\\Seen") in the header's "flags" array. */
    public void setFlag(String flag, boolean value) {
        // A missing or non-object header is replaced by an empty object, which drops whatever it
        // held.
        if (header == null || !header.isJsonObject()) {
            header = new JsonObject();
        }
        // The array is rebuilt without any copy of the flag, and the flag is appended once when
        // set. For example, setFlag(\Seen, false) on [\Seen, \Flagged] gives [\Flagged]. Setting
        // \Flagged on [\Flagged, \Seen] gives [\Seen, \Flagged]. Duplicates collapse to a single
        // entry.
        JsonArray flags = new JsonArray();
        for (JsonElement f : JsonHelper.getArray(header, "flags")) {
            if (!f.getAsString().equals(flag)) {
                flags.add(f);
            }
        }
        if (value) {
            flags.add(new JsonPrimitive(flag));
        }
        header.getAsJsonObject().add("flags", flags);
    }

    public boolean getRemovedExternalResources() {
        return removedExternalResources;
    }

    public void setRemovedExternalResources(boolean removedExternalResources) {
        this.removedExternalResources = removedExternalResources;
    }

    public boolean isForceLoadImages() {
        return forceLoadImages;
    }

    public void setForceLoadImages(boolean forceLoadImages) {
        this.forceLoadImages = forceLoadImages;
    }

    public boolean isInboxAd() {
        return inboxAd;
    }

    public int getAdPosition() {
        return adPosition;
    }

    public String getAdSender() {
        return adSender;
    }

    public String getAdPromoText() {
        return adPromoText;
    }

    public String getAdSubject() {
        return adSubject;
    }

    public String getAdPreview() {
        return adPreview;
    }

    public String getAdIcon() {
        return adIcon;
    }

    public String getAdContentUrl() {
        return adContentUrl;
    }

    public String getAdClickUrl() {
        return adClickUrl;
    }

    public String getAdDisplayUrl() {
        return adDisplayUrl;
    }

    public String getAdDeleteUrl() {
        return adDeleteUrl;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the global uid alone, so header, body and ad fields play no part; two ads at
        // the same position are equal.
        return o instanceof MailObject && ((MailObject) o).globalUId.equals(globalUId);
    }

    @Override
    public int hashCode() {
        return globalUId.hashCode();
    }

    // Gson's JsonElement is not Serializable: the header travels as its JSON text.
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // A null header is written as a null object, so readObject can tell no header from an
        // empty one.
        out.writeObject(header == null ? null : header.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Must read in the same order writeObject wrote: the default fields first, then the header
        // text.
        in.defaultReadObject();
        String json = (String) in.readObject();
        header = json == null ? null : JsonParser.parseString(json);
    }
}
