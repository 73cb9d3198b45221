// Stand-in for the mail provider's HTTP API, used by the app's tests and start command: the calendar
// endpoints (calendar/list, geteventsbymonth, geteventdetails, addevent, editevent,
// editrecurrenceevent, deleteevent, deleterecurrenceevent). Shapes follow what the app reads
// (api/CalendarApi.kt, calendar/model/*, calendar/CalendarEventDetailFragment.kt):
// - events carry uid, recurrenceId (the occurrence's original start in unix seconds, "" for a single
//   event), calendarUri, summary, description, location, startTimestamp, endTimestamp (seconds; the
//   end of an all-day event is the next midnight), allDay, transparency, alarms and rrule: in lists
//   the rule as JSON text (EventObject.rrul is a String), in geteventdetails as a JSON object
//   {"FREQ","INTERVAL","COUNT" | "UNTIL":{"day","month","year"}}.
// - seed events are dated relative to the day the stand-in starts: "day" (offset from today) or
//   "month" (offset) + "dayOfMonth", with "start"/"end" as "HH:mm" or "allDay" + "days"; a rule's
//   "untilDay" is an offset from today too.
package apistandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class CalendarEndpoints {

    private CalendarEndpoints() {
    }

    static void register(ApiStandIn s) {
        s.on("calendar/list", r -> AccountEndpoints.ok("calendars", r.account().getAsJsonArray("calendars")));
        s.on("calendar/geteventsbymonth", r -> {
            JsonObject acc = resolve(r.account());
            String uri = r.p("calendarUri", "");
            if (!uri.isEmpty() && calendar(acc, uri) == null) return AccountEndpoints.error("calendar_not_found", "Unknown calendar");
            LocalDate first = LocalDate.of(r.i("year", 0), Math.max(1, Math.min(12, r.i("month", 1))), 1);
            long from = seconds(first.atStartOfDay(zone())), to = seconds(first.plusMonths(1).atStartOfDay(zone()));
            JsonArray out = new JsonArray();
            for (JsonElement e : acc.getAsJsonArray("events")) {
                JsonObject ev = e.getAsJsonObject();
                if (uri.isEmpty() || uri.equals(ev.get("calendarUri").getAsString())) occurrences(ev, from, to).forEach(out::add);
            }
            return AccountEndpoints.ok("events", out);
        });
        s.on("calendar/geteventdetails", r -> {
            JsonObject ev = event(resolve(r.account()), r);
            if (ev == null) return AccountEndpoints.error("event_not_found", "Unknown event");
            JsonObject details = listed(ev);
            details.add("rrule", ev.has("rrule") ? ev.get("rrule") : null);
            String rid = r.p("recurrenceId", "");
            if (!rid.isEmpty() && ev.has("rrule")) {
                long start = Long.parseLong(rid);
                details.addProperty("recurrenceId", rid);
                details.addProperty("startTimestamp", start);
                details.addProperty("endTimestamp", start + duration(ev));
                applyOverride(ev, rid, details);
            }
            return AccountEndpoints.ok("details", details);
        });
        s.on("calendar/addevent", r -> {
            JsonObject acc = resolve(r.account());
            if (calendar(acc, r.p("calendarUri", "")) == null) return AccountEndpoints.error("calendar_not_found", "Unknown calendar");
            JsonObject ev = new JsonObject();
            String failure = fill(ev, r);
            if (failure != null) return AccountEndpoints.error(failure, "Invalid event data");
            int n = acc.getAsJsonArray("events").size() + 1;
            while (find(acc, "ev-" + n) != null) n++;
            ev.addProperty("uid", "ev-" + n);
            ev.addProperty("calendarUri", r.p("calendarUri"));
            setRule(ev, r.p("rrule", ""));
            acc.getAsJsonArray("events").add(ev);
            return AccountEndpoints.ok("uid", "ev-" + n);
        });
        s.on("calendar/editevent", r -> {
            JsonObject acc = resolve(r.account());
            JsonObject ev = event(acc, r);
            if (ev == null) return AccountEndpoints.error("event_not_found", "Unknown event");
            String target = r.p("newCalendarUri", r.p("calendarUri"));
            if (calendar(acc, target) == null) return AccountEndpoints.error("calendar_not_found", "Unknown calendar");
            JsonObject changed = ev.deepCopy();
            String failure = fill(changed, r);
            if (failure != null) return AccountEndpoints.error(failure, "Invalid event data");
            changed.addProperty("calendarUri", target);
            setRule(changed, r.p("rrule", ""));
            // The form of an occurrence sends that occurrence's start: the series keeps its first
            // day and takes the new time of day, unless the day itself was changed.
            ZonedDateTime sent = ZonedDateTime.ofInstant(java.time.Instant.ofEpochSecond(changed.get("startTimestamp").getAsLong()), zone());
            long day = seconds(sent.toLocalDate().atStartOfDay(zone()));
            long next = seconds(sent.toLocalDate().plusDays(1).atStartOfDay(zone()));
            if (ev.has("rrule") && occurrences(ev, day, next).stream().anyMatch(o -> o.get("startTimestamp").getAsLong() >= day)) {
                ZonedDateTime first = ZonedDateTime.ofInstant(java.time.Instant.ofEpochSecond(ev.get("startTimestamp").getAsLong()), zone());
                long start = seconds(first.toLocalDate().atTime(sent.toLocalTime()).atZone(zone()));
                changed.addProperty("endTimestamp", start + duration(changed));
                changed.addProperty("startTimestamp", start);
            }
            for (Map.Entry<String, JsonElement> f : changed.entrySet()) ev.add(f.getKey(), f.getValue());
            if (!changed.has("rrule")) ev.remove("rrule");
            return AccountEndpoints.ok("uid", ev.get("uid").getAsString());
        });
        s.on("calendar/editrecurrenceevent", r -> {
            JsonObject ev = event(resolve(r.account()), r);
            String rid = r.p("recurrenceId", "");
            if (ev == null || !ev.has("rrule") || rid.isEmpty()) return AccountEndpoints.error("event_not_found", "Unknown occurrence");
            JsonObject override = new JsonObject();
            String failure = fill(override, r);
            if (failure != null) return AccountEndpoints.error(failure, "Invalid event data");
            if (!ev.has("overrides")) ev.add("overrides", new JsonObject());
            ev.getAsJsonObject("overrides").add(rid, override);
            return AccountEndpoints.ok("uid", ev.get("uid").getAsString());
        });
        s.on("calendar/deleteevent", r -> {
            JsonObject acc = resolve(r.account());
            JsonObject ev = event(acc, r);
            if (ev == null) return AccountEndpoints.error("event_not_found", "Unknown event");
            acc.getAsJsonArray("events").remove(ev);
            return AccountEndpoints.ok("result", "ok");
        });
        s.on("calendar/deleterecurrenceevent", r -> {
            JsonObject ev = event(resolve(r.account()), r);
            String rid = r.p("recurrenceId", "");
            if (ev == null || !ev.has("rrule") || rid.isEmpty()) return AccountEndpoints.error("event_not_found", "Unknown occurrence");
            if (!ev.has("exdates")) ev.add("exdates", new JsonArray());
            ev.getAsJsonArray("exdates").add(rid);
            return AccountEndpoints.ok("result", "ok");
        });
    }

    static ZoneId zone() {
        return ZoneId.systemDefault();
    }

    static long seconds(ZonedDateTime t) {
        return t.toEpochSecond();
    }

    static JsonObject calendar(JsonObject acc, String uri) {
        for (JsonElement c : acc.getAsJsonArray("calendars")) {
            if (c.getAsJsonObject().get("calendarUri").getAsString().equals(uri)) return c.getAsJsonObject();
        }
        return null;
    }

    static JsonObject find(JsonObject acc, String uid) {
        for (JsonElement e : acc.getAsJsonArray("events")) {
            if (e.getAsJsonObject().get("uid").getAsString().equals(uid)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The event the request names by calendarUri and uid. */
    static JsonObject event(JsonObject acc, Request r) {
        JsonObject ev = find(acc, r.p("uid", ""));
        return ev != null && ev.get("calendarUri").getAsString().equals(r.p("calendarUri", "")) ? ev : null;
    }

    /** Turns the seed's relative dates of the account's events into timestamps (once). */
    static JsonObject resolve(JsonObject acc) {
        LocalDate today = LocalDate.now(zone());
        for (JsonElement e : acc.getAsJsonArray("events")) {
            JsonObject ev = e.getAsJsonObject();
            if (ev.has("startTimestamp")) continue;
            LocalDate day = ev.has("day") ? today.plusDays(ev.get("day").getAsInt())
                    : today.plusMonths(ev.get("month").getAsInt()).withDayOfMonth(ev.get("dayOfMonth").getAsInt());
            boolean allDay = ev.has("allDay") && ev.get("allDay").getAsBoolean();
            ZonedDateTime start = allDay ? day.atStartOfDay(zone()) : day.atTime(LocalTime.parse(ev.get("start").getAsString())).atZone(zone());
            ZonedDateTime end = allDay ? day.plusDays(ev.has("days") ? ev.get("days").getAsInt() : 1).atStartOfDay(zone())
                    : day.atTime(LocalTime.parse(ev.get("end").getAsString())).atZone(zone());
            ev.addProperty("allDay", allDay);
            ev.addProperty("startTimestamp", seconds(start));
            ev.addProperty("endTimestamp", seconds(end));
            for (String k : new String[]{"day", "month", "dayOfMonth", "start", "end", "days"}) ev.remove(k);
            JsonObject rule = ev.has("rrule") ? ev.getAsJsonObject("rrule") : null;
            if (rule != null && rule.has("untilDay")) {
                LocalDate until = today.plusDays(rule.remove("untilDay").getAsInt());
                JsonObject u = new JsonObject();
                u.addProperty("day", until.getDayOfMonth());
                u.addProperty("month", until.getMonthValue());
                u.addProperty("year", until.getYear());
                rule.add("UNTIL", u);
            }
        }
        return acc;
    }

    /** Reads the event fields of add/edit requests into ev; returns an error code or null. */
    static String fill(JsonObject ev, Request r) {
        boolean allDay = r.p("allDay", "0").equals("1");
        long start, end;
        try {
            start = allDay ? seconds(LocalDate.parse(r.p("startDate")).atStartOfDay(zone())) : Long.parseLong(r.p("startTimestamp"));
            end = allDay ? seconds(LocalDate.parse(r.p("endDate")).atStartOfDay(zone())) : Long.parseLong(r.p("endTimestamp"));
        } catch (RuntimeException e) {
            return "invalid_date";
        }
        if (end < start) return "invalid_date";
        if (r.p("summary", "").isBlank()) return "summary_missing";
        ev.addProperty("summary", r.p("summary"));
        ev.addProperty("description", r.p("description", ""));
        ev.addProperty("location", r.p("location", ""));
        ev.addProperty("startTimestamp", start);
        ev.addProperty("endTimestamp", end);
        ev.addProperty("allDay", allDay);
        ev.addProperty("transparency", r.p("transparency", "0").equals("1"));
        try {
            ev.add("alarms", JsonParser.parseString(r.p("alarms", "[]")).getAsJsonArray());
        } catch (RuntimeException e) {
            return "invalid_alarms";
        }
        return null;
    }

    static void setRule(JsonObject ev, String rrule) {
        if (rrule.isEmpty()) {
            ev.remove("rrule");
        } else {
            ev.add("rrule", JsonParser.parseString(rrule).getAsJsonObject());
        }
    }

    static long duration(JsonObject ev) {
        return ev.get("endTimestamp").getAsLong() - ev.get("startTimestamp").getAsLong();
    }

    /** The event as lists give it: rule as text, without the stand-in's own keys. */
    static JsonObject listed(JsonObject ev) {
        JsonObject o = ev.deepCopy();
        o.remove("exdates");
        o.remove("overrides");
        o.addProperty("rrule", ev.has("rrule") ? ev.get("rrule").toString() : null);
        if (!o.has("recurrenceId")) o.addProperty("recurrenceId", "");
        if (!o.has("alarms")) o.add("alarms", new JsonArray());
        return o;
    }

    static void applyOverride(JsonObject ev, String rid, JsonObject occurrence) {
        if (ev.has("overrides") && ev.getAsJsonObject("overrides").has(rid)) {
            for (Map.Entry<String, JsonElement> f : ev.getAsJsonObject("overrides").getAsJsonObject(rid).entrySet()) {
                occurrence.add(f.getKey(), f.getValue());
            }
        }
    }

    /** The event's occurrences that overlap [from, to) (seconds), changed and deleted ones applied. */
    static List<JsonObject> occurrences(JsonObject ev, long from, long to) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject rule = ev.has("rrule") ? ev.getAsJsonObject("rrule") : null;
        ZonedDateTime first = ZonedDateTime.ofInstant(java.time.Instant.ofEpochSecond(ev.get("startTimestamp").getAsLong()), zone());
        int interval = rule != null && rule.has("INTERVAL") ? rule.get("INTERVAL").getAsInt() : 1;
        int count = rule != null && rule.has("COUNT") ? rule.get("COUNT").getAsInt() : -1;
        long until = Long.MAX_VALUE;
        if (rule != null && rule.has("UNTIL")) {
            JsonObject u = rule.getAsJsonObject("UNTIL");
            until = seconds(LocalDate.of(u.get("year").getAsInt(), u.get("month").getAsInt(), u.get("day").getAsInt()).plusDays(1).atStartOfDay(zone()));
        }
        String freq = rule == null ? "" : rule.get("FREQ").getAsString();
        for (int i = 0; rule == null ? i < 1 : count < 0 || i < count; i++) {
            int step = i * interval;
            ZonedDateTime t = freq.equals("DAILY") ? first.plusDays(step) : freq.equals("WEEKLY") ? first.plusWeeks(step)
                    : freq.equals("MONTHLY") ? first.plusMonths(step) : freq.equals("YEARLY") ? first.plusYears(step) : first;
            long start = seconds(t);
            if (start >= until || start >= to) break;
            String rid = rule == null ? "" : String.valueOf(start);
            boolean changed = ev.has("overrides") && ev.getAsJsonObject("overrides").has(rid);
            if (start + duration(ev) <= from && start < from && !changed) continue;
            if (rule != null && ev.has("exdates") && ev.getAsJsonArray("exdates").contains(new com.google.gson.JsonPrimitive(rid))) continue;
            JsonObject o = listed(ev);
            o.addProperty("recurrenceId", rid);
            o.addProperty("startTimestamp", start);
            o.addProperty("endTimestamp", start + duration(ev));
            if (rule != null) applyOverride(ev, rid, o);
            long s = o.get("startTimestamp").getAsLong(), e = o.get("endTimestamp").getAsLong();
            if (s < to && (e > from || s >= from)) out.add(o);
        }
        return out;
    }
}
