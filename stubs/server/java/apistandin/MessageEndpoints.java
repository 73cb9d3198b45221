// Stand-in for the mail provider's HTTP API, used by the app's tests and start command:
// message/sendsms and message/sendfax (multipart from the SMS and fax screens, url-encoded from
// ComposeApi; Request reads both). A message uses up the account's free allowance (me.sms/fax
// .avail) first, then costs its price from me.balance (1/1000 CHF, as strings like the seed);
// account/me shows the new figures. Failures: a 200 answer with the "error" the screens read
// (compose/NewSmsFragment.java, compose/NewFaxFragment.java). Sent messages are kept per account
// under "sentMessages".
package apistandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class MessageEndpoints {

    /** An SMS text may fill at most this many pages. */
    static final int MAX_SMS_PAGES = 10;

    private MessageEndpoints() {
    }

    static void register(ApiStandIn s) {
        s.on("message/sendsms", r -> sendSms(r.account(), r));
        s.on("message/sendfax", r -> sendFax(r.account(), r));
    }

    /** The receivers ("a;b", also "a,b") as numbers in 00 form, or null when one is not a number. */
    static List<String> numbers(String receivers) {
        List<String> out = new ArrayList<>();
        for (String part : receivers.split("[;,]")) {
            String n = part.trim().replaceAll("[\\s/()-]", "");
            if (n.isEmpty()) continue;
            if (n.startsWith("+")) n = "00" + n.substring(1);
            if (!n.matches("00[1-9][0-9]{5,16}")) return null;
            out.add(n);
        }
        return out;
    }

    static int num(JsonObject o, String key) {
        return o.has(key) ? Integer.parseInt(o.get(key).getAsString().trim()) : 0;
    }

    /**
     * Charges one message: free (one of kind.avail used up) when free is true and one is left,
     * else cost from the balance. Returns false and changes nothing when the balance is too low.
     */
    static boolean charge(JsonObject me, JsonObject kind, boolean free, long cost) {
        int avail = num(kind, "avail");
        if (free && avail > 0) {
            kind.addProperty("avail", String.valueOf(avail - 1));
            return true;
        }
        long balance = Long.parseLong(me.get("balance").getAsString().trim());
        if (cost > balance) return false;
        me.addProperty("balance", String.valueOf(balance - cost));
        return true;
    }

    private static Object sendSms(JsonObject acc, Request r) {
        JsonObject me = acc.getAsJsonObject("me");
        List<String> to = numbers(r.p("receivers", ""));
        if (to == null) return AccountEndpoints.error("no_valid_phone_number", "A receiver is not a phone number");
        if (to.isEmpty()) return AccountEndpoints.error("empty_phone_number", "No receiver");
        String text = r.p("text", "");
        if (text.isEmpty()) return AccountEndpoints.error("empty_text", "No text");
        // from: -1 = without sender identification, n = index into me.validSmsNumbers ("pro" prices).
        int from = r.i("from", -1);
        JsonArray senders = me.has("validSmsNumbers") ? me.getAsJsonArray("validSmsNumbers") : new JsonArray();
        if (from >= senders.size() || from < -1) return AccountEndpoints.error("no_valid_phone_number", "Unknown sender number");
        JsonObject kind = me.getAsJsonObject(from >= 0 ? "pro" : "sms");
        int chars = Math.max(1, num(kind, "chars"));
        int pages = (text.length() + chars - 1) / chars;
        if (pages > MAX_SMS_PAGES) return AccountEndpoints.error("message_too_long", "At most " + MAX_SMS_PAGES * chars + " characters");
        // As the SMS screen prices it: a free SMS is one page to one receiver without sender
        // identification; else each page to each receiver costs the price.
        boolean free = from < 0 && to.size() == 1 && pages == 1;
        if (!charge(me, kind, free, (long) num(kind, "price") * pages * to.size())) return AccountEndpoints.error("not_enough_money", "Balance too low");
        record(acc, "sms", to, text, from >= 0 ? senders.get(from).getAsJsonObject().get("number").getAsString() : "", null);
        return AccountEndpoints.ok("result", "ok");
    }

    /** National fax numbers as the fax screen prices them (NewFaxFragment.isInternationalFaxNumber). */
    static boolean isNational(String number) {
        return number.startsWith("0049") && !number.startsWith("004918") && !number.startsWith("0049700");
    }

    private static Object sendFax(JsonObject acc, Request r) {
        JsonObject me = acc.getAsJsonObject("me");
        String sender = me.has("faxNumber") && !me.get("faxNumber").isJsonNull() ? me.get("faxNumber").getAsString() : "";
        if (sender.isEmpty() || sender.equals("null")) return AccountEndpoints.error("no_fax_number", "The account has no fax number");
        List<String> to = numbers(r.p("receivers", ""));
        if (to == null) return AccountEndpoints.error("no_valid_phone_number", "A receiver is not a fax number");
        if (to.isEmpty()) return AccountEndpoints.error("empty_phone_number", "No receiver");
        String file = null;
        Request.Part image = r.file("image");
        if (image != null) {
            file = image.filename;
        } else if (!r.p("fileId", "").isEmpty()) {
            JsonObject f = StorageEndpoints.file(StorageEndpoints.premium(r), r.p("fileId"));
            if (f == null) return AccountEndpoints.error("file_not_found", "No such online storage file");
            file = f.get("filename").getAsString();
        }
        String text = r.p("text", "");
        // One unit each for the text and the file, per receiver at its national or international price.
        int units = (text.isEmpty() ? 0 : 1) + (file == null ? 0 : 1);
        if (units == 0) return AccountEndpoints.error("empty_fax", "Neither text nor file");
        JsonObject kind = me.getAsJsonObject("fax");
        long cost = 0;
        for (String n : to) cost += (long) units * num(kind, isNational(n) ? "price" : "priceInt");
        // As the fax screen prices it: free while a free fax is left, else the cost.
        if (!charge(me, kind, true, cost)) return AccountEndpoints.error("not_enough_money", "Balance too low");
        record(acc, "fax", to, text, sender, file);
        return AccountEndpoints.ok("result", "ok");
    }

    private static void record(JsonObject acc, String type, List<String> to, String text, String from, String file) {
        if (!acc.has("sentMessages")) acc.add("sentMessages", new JsonArray());
        JsonObject m = new JsonObject();
        m.addProperty("type", type);
        m.addProperty("from", from);
        m.addProperty("to", String.join(";", to));
        m.addProperty("text", text);
        if (file != null) m.addProperty("file", file);
        m.addProperty("date", System.currentTimeMillis() / 1000);
        acc.getAsJsonArray("sentMessages").add(m);
    }
}
