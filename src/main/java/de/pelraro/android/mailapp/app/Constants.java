/*
 * Gathers the app's endpoint addresses, client credentials, contact limits and Firebase key names
 * as static constants. Every endpoint is built by appending a "/v2/..." path to API_LOCATION,
 * which MailApp.get reads from string resources when this class is first initialized, so all
 * addresses follow whatever that resource holds. Those URL fields are therefore evaluated at
 * runtime. The literal String and int fields below them are compile-time constants, copied into
 * the code that uses them.
 */
package de.pelraro.android.mailapp.app;

import de.pelraro.android.mailapp.R;

public class Constants {

    /**
     * get baseURL from string resources
     */
    public static final String API_LOCATION = MailApp.get(R.string.api_location);
    /**
     * Read from resources in the same static initializer as API_LOCATION, but it is a base of its
     * own: no path below is appended to it.
     */
    public static final String ONLINESTORAGE_LINK_LOCATION = MailApp.get(R.string.onlinestorage_link_location);
    /**
     * Static initializers run top to bottom, so API_LOCATION is already set here; a resource value
     * ending in "/" would give a double slash, e.g. base "B/" yields "B//v2/account/me".
     */
    public static final String ACCOUNT_ME = API_LOCATION + "/v2/account/me";
    public static final String TOP_UP_ACCOUNT_BALANCE_URL = API_LOCATION + "/v2/account/topup";
    public static final String SUGGESTION_URL = API_LOCATION + "/v2/registration/getsuggestions";
    public static final String REGISTER_MAIL_AVAILABLE_URL = API_LOCATION + "/v2/registration/checkavailability";
    public static final String REGISTER_PASSWORD_URL = API_LOCATION + "/v2/registration/checkpassword";
    public static final String REGISTER_SMS_URL = API_LOCATION + "/v2/registration/sendvalidationcode";
    public static final String REGISTER_FINISH_URL = API_LOCATION + "/v2/registration/register";
    public static final String REGISTER_DETAIL = API_LOCATION + "/v2/registration/getdetails";
    public static final String PURCHASE_PAYLOAD = API_LOCATION + "/v2/account/getgoogledeveloperpayload";
    public static final String PURCHASE_VERIFY = API_LOCATION + "/v2/account/processgoogleinapppurchase";
    public static final String GET_ACCESS_TOKEN_URL = API_LOCATION + "/v2/token";
    public static final String REVOKE_TOKENS_URL = API_LOCATION + "/v2/token/revoke";
    public static final String MAIL_SEARCH_URL = API_LOCATION + "/v2/mail/search";
    public static final String MAIL_LIST_URL = API_LOCATION + "/v2/mail/list";
    public static final String MAIL_GET_HEADERS_URL = API_LOCATION + "/v2/mail/getheaders";
    public static final String MAIL_GET_FOLDERS_URL = API_LOCATION + "/v2/mail/getfolders";
    public static final String MAIL_GET_VIEW_URL = API_LOCATION + "/v2/mail/view";
    public static final String MAIL_MOVE_URL = API_LOCATION + "/v2/mail/move";
    public static final String MAIL_DELETE_URL = API_LOCATION + "/v2/mail/delete";
    public static final String MAIL_SET_FLAG_URL = API_LOCATION + "/v2/mail/setflag";
    public static final String MAIL_DOWNLOAD_ATTACHMENT_URL = API_LOCATION + "/v2/mail/downloadattachment";
    public static final String MAIL_DOWNLOAD_INLINE_IMAGE_URL = API_LOCATION + "/v2/mail/getinlineimage";
    public static final String MAIL_SAVE_ATTACHMENT_ONLINE_URL = API_LOCATION + "/v2/mail/saveattachmenttostorage";
    public static final String MAIL_SEND = API_LOCATION + "/v2/mail/send";
    public static final String MAIL_SAVE_DRAFT = API_LOCATION + "/v2/mail/saveasdraft";
    public static final String PUSH_NOTIFICATIONS_ACTIVATE = API_LOCATION + "/v2/account/activatepushnotifications";
    public static final String PUSH_NOTIFICATIONS_DEACTIVATE = API_LOCATION + "/v2/account/deactivatepushnotifications";
    /**
     * These FOLDER_* addresses live under "/v2/mail/" rather than a folder path of their own, and
     * FOLDER_EDIT maps to renamefolder.
     */
    public static final String FOLDER_CREATE = API_LOCATION + "/v2/mail/createfolder";
    public static final String FOLDER_EDIT = API_LOCATION + "/v2/mail/renamefolder";
    public static final String FOLDER_REMOVE = API_LOCATION + "/v2/mail/deletefolder";
    public static final String MESSAGE_SEND_SMS = API_LOCATION + "/v2/message/sendsms";
    public static final String MESSAGE_SEND_FAX = API_LOCATION + "/v2/message/sendfax";
    public static final String MESSAGE_SEND_POSTCARD = API_LOCATION + "/v2/message/sendpostcard";
    public static final String ADDRESS_LIST_CONTACTS_URL = API_LOCATION + "/v2/addressbook/list";
    public static final String ADDRESS_GET_CONTACT_URL = API_LOCATION + "/v2/addressbook/getcontact";
    public static final String ADDRESS_ADD_CONTACT_URL = API_LOCATION + "/v2/addressbook/addcontact";
    public static final String ADDRESS_ADD_EMAIL_TO_CONTACT_URL = API_LOCATION + "/v2/addressbook/addemailaddresstocontact";
    public static final String ADDRESS_EDIT_CONTACT_URL = API_LOCATION + "/v2/addressbook/editcontact";
    public static final String ADDRESS_DELETE_CONTACT_URL = API_LOCATION + "/v2/addressbook/deletecontacts";
    /**
     * ONLINESTORAGE_* endpoints live under "/v2/storage/"; they are unrelated to
     * ONLINESTORAGE_LINK_LOCATION, which comes from its own resource and is not built from
     * API_LOCATION.
     */
    public static final String ONLINESTORAGE_FOLDER_LIST_ALL = API_LOCATION + "/v2/storage/listcustomerfolders";
    public static final String ONLINESTORAGE_FOLDER_ADD = API_LOCATION + "/v2/storage/addfolder";
    public static final String ONLINESTORAGE_FOLDER_DELETE = API_LOCATION + "/v2/storage/deletefolder";
    public static final String ONLINESTORAGE_FOLDER_RENAME = API_LOCATION + "/v2/storage/renamefolder";
    public static final String ONLINESTORAGE_FILES_LIST_ALL = API_LOCATION + "/v2/storage/list";
    public static final String ONLINESTORAGE_FILES_LIST_TRASH = API_LOCATION + "/v2/storage/listtrash";
    public static final String ONLINESTORAGE_FILES_MOVE = API_LOCATION + "/v2/storage/movefiles";
    public static final String ONLINESTORAGE_FILES_DELETE = API_LOCATION + "/v2/storage/deletefiles";
    public static final String ONLINESTORAGE_FILES_DOWNLOAD = API_LOCATION + "/v2/storage/downloadfile";
    public static final String ONLINESTORAGE_FILES_UPLOAD = API_LOCATION + "/v2/storage/uploadfile";
    public static final String ONLINESTORAGE_CREATE_LINK = API_LOCATION + "/v2/storage/createexternallink";
    public static final String CALENDAR_LIST = API_LOCATION + "/v2/calendar/list";
    public static final String CALENDAR_SELECTED_EVENTS = API_LOCATION + "/v2/calendar/geteventsbymonth";
    public static final String CALENDAR_ADD_EVENT = API_LOCATION + "/v2/calendar/addevent";
    public static final String CALENDAR_EDIT_EVENT = API_LOCATION + "/v2/calendar/editevent";
    /**
     * Edit and delete each come in two forms: the plain editevent and deleteevent paths, and the
     * recurrenceevent paths for one occurrence; the caller decides which one applies by the
     * constant it picks.
     */
    public static final String CALENDAR_EDIT_ONE_OCCURRENCE_EVENT = API_LOCATION + "/v2/calendar/editrecurrenceevent";
    public static final String CALENDAR_DELETE_EVENT = API_LOCATION + "/v2/calendar/deleteevent";
    public static final String CALENDAR_DELETE_ONE_OCCURRENCE_EVENT = API_LOCATION + "/v2/calendar/deleterecurrenceevent";
    public static final String CALENDAR_DETAILS_EVENT = API_LOCATION + "/v2/calendar/geteventdetails";
    /**
     * The app-version check is the only endpoint under "/v2/index/".
     */
    public static final String CHECK_APP_VERSION = API_LOCATION + "/v2/index/checkappversion";
    /**
     * Placed after the calendar group but still under "/v2/mail/", alongside the folder paths
     * above in meaning, though not in position.
     */
    public static final String FOLDER_EMPTY = API_LOCATION + "/v2/mail/emptyfolder";

    /**
     * Literal client credentials; as compile-time constants they are inlined into each class that
     * reads them, so changing them means recompiling every such class.
     */
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    /**
     * Caps of five each for instant-messenger and social-network entries on one contact, kept as
     * separate constants so either limit can change alone.
     */
    public static final int CONTACT_MAX_INSTANT_MESSENGER_COUNT = 5;
    public static final int CONTACT_MAX_SOCIAL_NETWORK_COUNT = 5;

    /**
     * Each string names a Firebase-related key or parameter rather than holding a value, so
     * editing a literal renames that key.
     */
    public static final String FIREBASE_DEVICE_TOKEN = "firebase_device_token";
    public static final String FIREBASE_PROPERTY_REG_ID = "registration_id";
    public static final String FIREBASE_PROPERTY_APP_VERSION = "appVersion";
    public static final String FIREBASE_GOOGLE_FCM = "GoogleFCM";
    public static final String FIREBASE_PARAM_PROVIDER = "provider";
    public static final String FIREBASE_PARAM_FOLDER = "destinationFolder";
    public static final String FIREBASE_PARAM_DEVICEID = "deviceId";
    public static final String FIREBASE_PARAM_OLDDEVICEID = "oldDeviceId";
}
