/*
 * Holds application-wide settings as static fields: service endpoints, external page links, a
 * timeout, shared date and number formatters, local database names, and day or year ranges for
 * lists. The fields are public and not final, so any code can reassign them and every reader sees
 * the change. The empty constructor shows that the class is used only through its static members.
 */
package obj;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class AppInfo {

    public static String DB_version = "2.2";

    public static String BroswerURL = "https://portal.example/webservice/";
    public static String ServerURL = "https://portal.example/app_service/";
    public static String WebServiceCheckCode = "DEV";
    public static String UpdateURL = "https://play.google.com/store/apps/details?id=midevo.app.icmecpd";
    public static String LogoutURL = "https://sso.example/logout?client_id=YOUR_CLIENT_ID&logout_uri=https://accounts.google.com/Logout";
    public static String ChangePasswordURL = "https://myaccount.google.com/intro/signinoptions/password";
    public static String ViewEHKAMURL = "http://info.example/memberID";
    public static String RevokeURL = "https://portal.example/aws_revoke.aspx?";
    public static int WebServiceTimeOut = 60;
    /**
     * Locale.ENGLISH makes MMM give three-letter English month names whatever the device language,
     * so text formatted with a pattern parses back with the same pattern.
     */
    public static SimpleDateFormat LocalDateTimeFormat = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss", Locale.ENGLISH);
    /**
     * The embedded newline puts the date and the time on separate lines.
     */
    public static SimpleDateFormat LocalDateTimeFormatWithLineBreak = new SimpleDateFormat("dd/MMM/yyyy\nHH:mm:ss", Locale.ENGLISH);
    public static SimpleDateFormat LocalDateFormat = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);
    public static SimpleDateFormat LocalTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
    public static SimpleDateFormat LocalTimeFormat2 = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    public static SimpleDateFormat DBDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    public static SimpleDateFormat DBDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    /**
     * The quoted T is copied literally; XMLDateFormat2 adds milliseconds after a dot.
     */
    public static SimpleDateFormat XMLDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
    public static SimpleDateFormat XMLDateFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
    /**
     * Prints exactly two decimals with comma grouping, so 1234.5 becomes 1,234.50 and 0 becomes
     * 0.00.
     */
    public static DecimalFormat CommonDecimalFormat = new DecimalFormat("#,###,##0.00");
    /**
     * Holds the literal token {reg_id} rather than a filled-in value.
     */
    public static String FellowDatabaseName = "db{reg_id}";
    public static String OrganizerDatabaseName = "db_org";
    public static int FellowEventListDayRange = 0;//eg. event range today until d day
    public static int OrganizerEventListDayRange = -14;//eg. event range d day until today
    public static int AttendanceRecordYearRange = 1;

    public AppInfo() {
    }
}
