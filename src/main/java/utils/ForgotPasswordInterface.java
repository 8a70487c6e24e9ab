/*
 * Shared constants for the login, first-time login and forgot-password screens: user-facing
 * messages, button labels, lower-camel-case keys and date tables. As interface fields they are
 * implicitly public static final, so implementing or referencing classes read them directly.
 */
package utils;

public interface ForgotPasswordInterface {

    String LOGIN_FIRST_TIME = "First Time Login";
    String FORGOT_PASSWORD = "Forgot Password";
    /**
     * Unlike the display labels, the *_TAG and *_VAL* style values contain no spaces or XML
     * special characters.
     */
    String LOGIN_NAME_TAG = "loginName";
    String PASSWORD_TAG = "password";
    String FAKE_VALID_EMAIL = "tester.one@sample.example";
    String FAKE_VALID_EMAIL_1 = "tester.two@sample.example";
    String SUCC_CHANGE_PASSWORD = "You have successfully changed the password.";
    String SUCC_CREATE = "You have successfully created the account.";
    String DAY_WEB_TAG = "day";
    String MONTH_WEB_TAG = "month";
    String EMAIL_WEB_TAG = "email";
    String NEXT = "Next";
    String BACK = "Back";
    String ATTENDANCE = "Attendance";
    String EMAIL_VAL_FUN = "checkFirstTimeLoginStatus";
    String HKAMID_VAL_FUN = "checkFirstTimeLoginStatusByHkamId";
    String RESET_PWD_VAL = "resetPassword";
    String VALIDATION_NOT_ACTIVATED = "The iCMECPD account is not activated. Please provide your HKAM ID, Surname and Date of Birth. Please note that if you enter incorrectly more than 4 times, your account will be temporarily locked.";
    String ATTEMPT_REMAIN = "Your attempt chances remain.";
    String ACCOUNT_LOCK = "This account has been locked.";
    /**
     * Starts with a space, so it reads correctly when appended directly after another message.
     */
    String EMAIL_SENT = " The email has been sent to your mail box.";
    String EMAIL_INVALID = "Invalid email.";
    String FINISH = "Finish";
    String OK = "Ok";
    /**
     * Maximum days per month, indexed from 0 for January in step with MONTH_IN_YEAR; index 1 holds
     * 29, so February allows 29 regardless of year, e.g. MONTH_IN_YEAR[1] pairs with
     * DAY_IN_MONTH[1] = 29.
     */
    int[] DAY_IN_MONTH = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    String[] MONTH_IN_YEAR = {"January", "Feburary", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    String DOB = "Date of Birth";
    String LOGIN_NAME = "Login name";
    String HKAMID = "HKAM ID";
    String SURNAME = "Surname";
    String PASSWORD = "Password";
    String DAY = "Day";
    String MONTH = "Month";
    /**
     * Differs from HKAMID_WEB_TAG_1 only in the case of its first letter, so the two are distinct
     * strings wherever exact matching is used.
     */
    String HKAMID_WEB_TAG = "HkamId";
    String HKAMID_WEB_TAG_1 = "hkamId";
    String SURNAME_WEB_TAG = "surname";
    String FIRST_TIME_PWD_VAL = "firstTimeLoginInStep1";
    String UPDATE_PASSWORD = "firstTimeLoginInStep2";
    String ENTER_EMAIL = "Enter your email address.";
    String ENTER_BIRTHDAY = "Please enter your date of birth.";
    String ENTER_SURNAME = "Please enter your surname.";
    String LOGINNAME_INCORRECT = "Login name is in invalid format.";
    String PASSWORD_NOT_FORMAL = "Password is in invalid format.";
    String PASSWORD_NOT_MAP = "Passwords are not the same.";
    String PASSWORD_NOT_NULL = "Passwords should be provided.";
    String ENTER_HKAMID = "Please enter your HKAM ID.";
    String FIND_HKAMID = "Find My HKAM ID";
    String OBJ_TAG = "obj";
    String SUCC_HKAMID = "Your HKAM ID has been sent to your own email.";
    /**
     * Ends with ": ", so an appended address follows directly after the colon.
     */
    String SUCC_HKAMID_1 = "Your HKAM ID has been sent to your own email address : ";
    String TIMES = "times";
}
