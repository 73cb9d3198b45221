/*
 * Lists the navigation states as named constants; the code here only defines them and attaches no
 * data or behaviour.
 */
package de.pelraro.android.mailapp.navigation;

public enum NavigationState {
    NONE,
    LOGIN,
    MAIN,
    SHARE,
    VIEW_MAIL,
    BILLING,
    ACCOUNTS,
    MAILFOLDER,
    MAILLIST,
    MAILDETAILS,
    NEWMAIL,
    NEWSMS,
    NEWFAX,
    NEWPOSTCARD,
    ADDRESSBOOK,
    CALENDAR,
    ONLINESTORAGE,
    COLORWORLD,
    PINPROTECTION,
    BALANCE,
    SETTINGS,
    INFO,
    SUB_NEW_ACTION,
    GLOBALSEARCH
}
