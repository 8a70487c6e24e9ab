/*
 * Lets the user choose how to record attendance: the QR button opens the scanner once the camera
 * permission is granted, and the digit button opens numeric code entry. The permission path runs
 * checkCameraPermission, then the system prompt, then onRequestPermissionsResult, which starts the
 * scanner on a grant. Both screens are opened with the title, leftButtonTitle, allowBack and
 * showAppTitle extras that BaseActivity.getBundleData reads.
 */
package midevo.app.icmecpd;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class CaptureOptionActivity extends BaseActivity {
    /**
     * Request code that ties the permission request to its result callback.
     */
    private static final int P_REQUEST_CAMERA_SCAN_ATTENDANCE = 110;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView follows super.onCreate, so BaseActivity's window feature request comes
        // first.
        setContentView(R.layout.activity_capture_option);

        Button qrCodeButton = findViewById(R.id.QRCodeBtn);
        Button digitCodeButton = findViewById(R.id.DigitCodeBtn);

        qrCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCameraPermission();
            }
        });

        digitCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNumericCodeActivity();
            }
        });
    }

    protected void checkCameraPermission() {
        int cameraPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);

        // There are three cases: a granted permission starts scanning at once, a previously
        // refused one first shows an explanation, and otherwise the system prompt appears
        // directly.
        if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
            startScanAttendance();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {
            // Both buttons of the explanation dialog request the permission; the system prompt
            // that follows decides whether it is granted.
            showAlertDialog("", getResources().getString(R.string.msg_camera_permission_request),
                    getResources().getString(R.string.lb_permission_allow),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(CaptureOptionActivity.this,
                                    new String[]{Manifest.permission.CAMERA},
                                    P_REQUEST_CAMERA_SCAN_ATTENDANCE);
                        }
                    },
                    getResources().getString(R.string.lb_permission_reject),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(CaptureOptionActivity.this,
                                    new String[]{Manifest.permission.CAMERA},
                                    P_REQUEST_CAMERA_SCAN_ATTENDANCE);
                        }
                    });
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    P_REQUEST_CAMERA_SCAN_ATTENDANCE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Scanning starts once the camera permission asked for above is granted.
        if (requestCode == P_REQUEST_CAMERA_SCAN_ATTENDANCE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startScanAttendance();
        }
    }

    private void startScanAttendance() {
        Intent scanAttendanceActivity = new Intent(getApplicationContext(), FellowScanActivity.class);
        scanAttendanceActivity.putExtra("title", "Scan QR Code");
        scanAttendanceActivity.putExtra("leftButtonTitle", "Back");
        scanAttendanceActivity.putExtra("allowBack",true);
        scanAttendanceActivity.putExtra("showAppTitle",true);

        // Both screens are launched with the same request code, 321.
        startActivityForResult(scanAttendanceActivity, 321);
    }

    private void startNumericCodeActivity() {
        Intent numericCodeActivity = new Intent(getApplicationContext(), NumericDigitActivity.class);
        numericCodeActivity.putExtra("title", "Numeric digit Code");
        numericCodeActivity.putExtra("leftButtonTitle", "Back");
        numericCodeActivity.putExtra("allowBack",true);
        numericCodeActivity.putExtra("showAppTitle",true);

        startActivityForResult(numericCodeActivity, 321);
    }


}
