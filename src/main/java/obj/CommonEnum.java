/*
 * Groups integer codes into nested classes for attendance status, submission status and organizer
 * actions, with one helper that turns an attendance status into a label.
 */
package obj;

public class CommonEnum {

    public static class AttendStatus {
        public static final int Pending = 0;
        public static final int Confirmed = 1;
        /**
         * Only Confirmed (1) maps to Confirmed; Pending and any value not listed here read as
         * Unconfirmed.
         */
        public static final String AttendStatusString(int status) {
            if(status == Confirmed) {
                return "Confirmed";
            } else {
                return "Unconfirmed";
            }
        }
    }

    public static class SubmitStatus {
        public static final int Unknown = -1;
        public static final int Offline = 0;
        public static final int Submitted = 1;
        public static final int Deleted = 9;
    }

    public static class OrganizerAction {
        public static final int TakeAttendance = 0;
        public static final int ViewAttendance = 1;
    }
}
