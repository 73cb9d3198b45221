/*
 * Robolectric tests that log in through LoginTest, open the calendar from the drawer and then
 * drive its month grid, day list, details and edit form through a Driver. The @Before and @After
 * methods give each test a freshly opened calendar and stop the api afterwards. The helpers build
 * on one another: cell locates a day's grid child by arithmetic, marks reads its event marks,
 * openDay and row open and search the day list, and openDetails chains them. The tests check marks
 * across months, detail and repeat texts, creating, editing and deleting single events, choosing
 * one occurrence or the whole series, and a delete answered after the details screen is left.
 */
package de.pelraro.android.mailapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apistandin.ApiStandIn;

/**
 * Month and day view, event details, new, edit and delete (one occurrence or the series),
 * through the drawer's calendar. Seed (stubs/server): Zahnarzt today 10-11 (two reminders),
 * Ferientag all day in 2 days, Team-Meeting weekly 9-10 from 14 days ago until in 42 days,
 * Sprachkurs daily 18-19:30 from tomorrow 3 times, Quartalsbericht on the 20th of last month,
 * Konzert on the 12th of next month.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    private ApiStandIn api;
    private Driver app;

    /**
     * Order matters: the drawer only exists once the main view is up. The wait ends only when
     * today's cell has marks, which the seeded Zahnarzt provides, so every test starts with this
     * month's events loaded.
     */
    @Before
    public void openCalendar() {
        api = Driver.api();
        app = LoginTest.login(LoginTest.ANNA, "anna-pass-1");
        LoginTest.awaitMainView(app);
        app.openDrawer();
        app.tap(app.activity.getString(R.string.title_calendar));
        app.waitUntil("month grid", () -> marks(0, today()).length() > 0);
    }

    @After
    public void stopApi() {
        api.stop();
    }

    private static Calendar today() {
        return Calendar.getInstance();
    }

    private static Calendar inDays(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return c;
    }

    /** The grid cell of day, shown monthsAhead months from the current one. */
    private ViewGroup cell(int monthsAhead, Calendar day) {
        // Day 1 is set before the month is added, so that a date such as the 31st cannot spill
        // over into the month after the target.
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.add(Calendar.MONTH, monthsAhead);
        // A day from another month would land on a wrong position, so this assertion stops the
        // test instead.
        assertEquals("day in the shown month", first.get(Calendar.MONTH), day.get(Calendar.MONTH));
        int offset = (first.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7;
        GridView grid = (GridView) app.find("calendar_grid");
        int position = 7 + offset + day.get(Calendar.DAY_OF_MONTH) - 1;
        ViewGroup cell = (ViewGroup) grid.getChildAt(position - grid.getFirstVisiblePosition());
        assertEquals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), ((TextView) cell.getChildAt(0)).getText().toString());
        return cell;
    }

    /** The event marks of the day's cell. */
    private String marks(int monthsAhead, Calendar day) {
        // The cell's second child holds one bullet per event, so today shows "••" for Zahnarzt and
        // Team-Meeting.
        return ((TextView) cell(monthsAhead, day).getChildAt(1)).getText().toString();
    }

    private void openDay(Calendar day) {
        ViewGroup cell = cell(0, day);
        GridView grid = (GridView) app.find("calendar_grid");
        // performItemClick needs the adapter position, so it is read back from the cell; the
        // position is also passed as the row id.
        int position = grid.getPositionForView(cell);
        grid.performItemClick(cell, position, position);
        app.settle();
        app.waitUntil("day list", () -> app.shows("calendar_day_title"));
    }

    /** The day list's row that names the event. */
    private String row(String summary) {
        // Waiting first ensures the list has its children. Only rows currently on screen are
        // scanned.
        app.waitUntil(summary, () -> app.screen().contains(summary));
        ListView list = (ListView) app.find("calendar_day_events");
        for (int i = 0; i < list.getChildCount(); i++) {
            String text = ((TextView) list.getChildAt(i)).getText().toString();
            // A row ends with two spaces and then the summary. Matching on that ending means
            // "Team-Meeting" does not match the row "Team-Meeting kurz".
            if (text.endsWith("  " + summary)) {
                return text;
            }
        }
        throw new AssertionError("no row " + summary + "\n" + app.screen());
    }

    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    private void openDetails(Calendar day, String summary) {
        openDay(day);
        app.tap(row(summary));
        app.waitUntil("details", () -> app.shows("eventName"));
    }

    /**
     * A fixed US locale keeps the typed date in the same form whatever the test's default locale
     * is.
     */
    private static String date(Calendar day) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
    }

    @Test
    public void monthMarksEventDaysOtherMonthsLoadAndADayListsItsEvents() {
        assertEquals("••", marks(0, today())); // Zahnarzt and Team-Meeting
        // Chooses a day of this month with no events: yesterday, or 4 days ahead when today is the
        // 1st. Neither day falls on the weekly meeting's weekday or in the Sprachkurs run.
        assertEquals("", marks(0, inDays(-1).get(Calendar.MONTH) == today().get(Calendar.MONTH) ? inDays(-1) : inDays(4)));
        app.tap("calendar_next");
        Calendar concert = Calendar.getInstance();
        concert.set(Calendar.DAY_OF_MONTH, 12);
        concert.add(Calendar.MONTH, 1);
        app.waitUntil("next month's events", () -> !marks(1, concert).isEmpty());
        // Two steps back from next month lead to last month, which is why marks is then called
        // with -1.
        app.tap("calendar_prev");
        app.tap("calendar_prev");
        Calendar report = Calendar.getInstance();
        report.set(Calendar.DAY_OF_MONTH, 20);
        report.add(Calendar.MONTH, -1);
        app.waitUntil("last month's events", () -> !marks(-1, report).isEmpty());
        app.tap("calendar_next");
        app.waitUntil("this month", () -> marks(0, today()).equals("••"));

        openDay(today());
        row("Zahnarzt");
        row("Team-Meeting");
        // Sprachkurs starts tomorrow, so today's list must not show it.
        assertFalse(app.screen().contains("Sprachkurs"));
    }

    @Test
    public void detailsShowTimeCalendarAvailabilityRemindersAndRepeat() {
        openDetails(today(), "Team-Meeting");
        assertEquals("Arbeit", text("eventKalender"));
        assertEquals(app.activity.getString(R.string.busy), text("eventShowAs"));
        assertEquals("1. Mail 1 hours before", text("eventErinnerung"));
        app.waitUntil("repeat text", () -> text("eventRepeat").equals("Every week"));
        // The repeat end is shown as the medium date format of the series' last day.
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(inDays(42).getTime()), text("eventEndeWiederholung"));
        Calendar start = today();
        start.set(Calendar.HOUR_OF_DAY, 9);
        start.set(Calendar.MINUTE, 0);
        String from = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(start.getTime());
        assertEquals(app.activity.getString(R.string.from_param, from), text("eventStart"));
    }

    /** Reminder text: one line per alarm, "Sms" for an @sms address, the trigger's unit; no rule hides the repeat end. */
    @Test
    public void reminderTextAndSingleEventWithoutRepeat() {
        openDetails(today(), "Zahnarzt");
        // Each alarm gets its own numbered line, and the second alarm's @sms address is shown as
        // "Sms".
        assertEquals("1. Mail 30 minutes before\n2. Sms 1 days before", text("eventErinnerung"));
        assertEquals("", text("eventRepeat"));
        assertFalse(app.shows("eventEndeWiederholung"));
        assertEquals("Privat", text("eventKalender"));
    }

    /** Repeat text of a daily rule with a count, and of weekly/daily rules with an interval and days. */
    @Test
    public void repeatTextOfDailyCountAndIntervalRules() {
        openDetails(inDays(1), "Sprachkurs");
        app.waitUntil("repeat text", () -> text("eventRepeat").equals("Every day"));
        assertEquals(app.activity.getString(R.string.end_of_repeat_param, 3), text("eventEndeWiederholung"));
        // An event without alarms hides the reminder section altogether.
        assertFalse(app.shows("eventReminderTitle"));

        // These cases call TextMaker directly with rule JSON. The weekday names come from the
        // default locale, so the expected text follows it.
        com.google.gson.JsonObject weekly = com.google.gson.JsonParser.parseString(
                "{\"FREQ\":\"WEEKLY\",\"INTERVAL\":\"2\",\"BYDAY\":\"MO,TH\"}").getAsJsonObject();
        String[] days = java.text.DateFormatSymbols.getInstance().getShortWeekdays();
        assertEquals("Every 2 weeks on " + days[Calendar.MONDAY] + ", " + days[Calendar.THURSDAY],
                de.pelraro.android.mailapp.calendar.TextMaker.makeOwnButtonText(weekly, false).toString());
        com.google.gson.JsonObject until = com.google.gson.JsonParser.parseString(
                "{\"FREQ\":\"DAILY\",\"INTERVAL\":3,\"UNTIL\":{\"day\":\"5\",\"month\":\"3\",\"year\":\"2027\"}}").getAsJsonObject();
        assertEquals("Every 3 days, until 5.3.2027", de.pelraro.android.mailapp.calendar.TextMaker.makeOwnButtonText(until, true).toString());
    }

    @Test
    public void newEventAppearsOnItsDayAndAWrongEndIsRefused() {
        // Stays within the shown month, 5 days ahead or back, so that marks(0, day) can find the
        // new day.
        Calendar day = inDays(inDays(5).get(Calendar.MONTH) == today().get(Calendar.MONTH) ? 5 : -5);
        app.tap("calendar_new_event");
        app.type("edit_event_summary", "Velotour");
        app.type("edit_event_start", date(day) + " 08:00");
        // An end before the start must be refused with the "invalid_date" error. The test confirms
        // the dialog and then corrects only the end.
        app.type("edit_event_end", date(day) + " 07:00");
        app.tap("edit_event_save");
        app.waitUntil("refusal", () -> app.shows(app.activity.getString(R.string.calendar_save_error, "invalid_date")));
        app.tap(app.activity.getString(R.string.ok));
        app.type("edit_event_end", date(day) + " 12:00");
        app.tap("edit_event_save");
        app.waitUntil("month again", () -> !app.shows("edit_event_save") && marks(0, day).contains("•"));
        openDay(day);
        row("Velotour");
    }

    @Test
    public void editingASingleEventChangesItAndCancelOnDeleteKeepsIt() {
        openDetails(today(), "Zahnarzt");
        app.menu("btn_edit");
        app.waitUntil("edit form", () -> app.shows("edit_event_summary"));
        assertEquals("Praxis Dr. Weiss", text("edit_event_location"));
        app.type("edit_event_summary", "Zahnarzt (verschoben)");
        app.tap("edit_event_save");
        app.waitUntil("details again", () -> app.shows("eventName") && text("eventName").equals("Zahnarzt (verschoben)"));

        app.tap("delete_event");
        // Answering "no" must leave the details screen and the event as they were.
        app.tap(app.activity.getString(R.string.no));
        assertTrue(app.shows("eventName"));
        app.back();
        app.waitUntil("day list", () -> app.screen().contains("Zahnarzt (verschoben)"));

        app.tap(row("Zahnarzt (verschoben)"));
        app.tap("delete_event");
        app.tap(app.activity.getString(R.string.yes));
        app.waitUntil("gone from the day", () -> app.shows("calendar_day_title") && !app.screen().contains("Zahnarzt"));
    }

    /** One occurrence or the series: "This event" changes/deletes only today's, "All events" every week's. */
    @Test
    public void repeatingEventChoosesOneOccurrenceOrTheSeries() {
        openDetails(today(), "Team-Meeting");
        app.menu("btn_edit");
        app.type("edit_event_summary", "Team-Meeting kurz");
        app.tap("edit_event_save");
        // Saving a repeating event asks which occurrences to change; "This event" renames only
        // today's.
        app.tap(app.activity.getString(R.string.this_event));
        app.waitUntil("details again", () -> app.shows("eventName") && text("eventName").equals("Team-Meeting kurz"));
        app.back();
        row("Team-Meeting kurz");
        app.back();
        // The same weekday a week later, or a week earlier when that leaves the month, still holds
        // the original name.
        Calendar nextWeek = inDays(inDays(7).get(Calendar.MONTH) == today().get(Calendar.MONTH) ? 7 : -7);
        openDetails(nextWeek, "Team-Meeting");

        app.tap("delete_event");
        app.tap(app.activity.getString(R.string.cancel));
        assertTrue(app.shows("eventName"));
        app.tap("delete_event");
        app.tap(app.activity.getString(R.string.this_event));
        app.waitUntil("occurrence gone", () -> app.shows("calendar_day_title") && !app.screen().contains("Team-Meeting"));
        app.back();
        // Today still shows two marks, because only another week's occurrence was deleted.
        assertEquals("••", marks(0, today()));

        openDetails(today(), "Team-Meeting kurz");
        app.tap("delete_event");
        // "All events" also removes today's renamed occurrence, so only Zahnarzt's mark is left.
        app.tap(app.activity.getString(R.string.all_events));
        app.waitUntil("series gone", () -> app.shows("calendar_day_title") && !app.screen().contains("Team-Meeting"));
        app.back();
        app.waitUntil("marks updated", () -> marks(0, today()).equals("•"));
    }

    /** Back right after "This event": the answer then finds the day list, which drops the occurrence. */
    @Test
    public void occurrenceDeleteAnsweredAfterLeavingTheDetails() {
        openDetails(today(), "Team-Meeting");
        app.tap("delete_event");
        // Exceptions thrown on this thread while the answer arrives are collected here instead of
        // ending the run.
        Thread.UncaughtExceptionHandler before = Thread.currentThread().getUncaughtExceptionHandler();
        java.util.List<Throwable> crashes = new java.util.ArrayList<>();
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crashes.add(e));
        app.find(app.activity.getString(R.string.this_event)).performClick();
        // Back is pressed right after the click, without settling, so the server's answer arrives
        // only once the details screen is gone.
        app.activity.onBackPressed();
        app.waitUntil("occurrence gone", () -> app.shows("calendar_day_title") && !app.screen().contains("Team-Meeting"));
        // The previous handler is restored before the assertion, so a failure cannot leave the
        // collecting handler installed.
        Thread.currentThread().setUncaughtExceptionHandler(before);
        assertEquals("[]", crashes.toString());
    }
}
