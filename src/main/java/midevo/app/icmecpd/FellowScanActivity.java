package midevo.app.icmecpd;

import android.content.Intent;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import obj.EventDetailObj;
import obj.RegistrantObj;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import utils.FellowDBUtil;
import utils.WebServiceUtil;

public class FellowScanActivity extends BaseActivity implements
		QRCodeReaderView.OnQRCodeReadListener {
	WebServiceAsyncTask asyncTask;
	class ReturnObj {
		private String message;
		private String status;

		public String getStatus() {
			return status;
		}

		public String getMessage() {
			return message;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setMessage(String message) {
			this.message = message;
		}
	}

	private class WebServiceAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... request) { // params come from
															// the execute() call: params[0] is
															// the request.
			return webUtils.ConnectWebService(request[0]);
		}

		@Override
		protected void onPostExecute(String result) { // result: getting from
															// server

			Log.i("http reponse", result);

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// Refuse DOCTYPE declarations so no external entities get resolved
			try {
				factory.setFeature(
						"http://apache.org/xml/features/disallow-doctype-decl",
						true);
			} catch (ParserConfigurationException pce) {
				pce.printStackTrace();
			}
			DocumentBuilder db = null;

			try {
				db = factory.newDocumentBuilder();
			} catch (ParserConfigurationException pce) {
				pce.printStackTrace();
			}
			InputStream inputStream = new ByteArrayInputStream(
					result.getBytes());
			org.w3c.dom.Document doc = null;

			try {
				doc = db.parse(inputStream);
				// The service wraps its JSON answer as text inside an element named after the
				// called function plus "Result".
				Element element = (Element) doc
						.getElementsByTagName(FuncName + "Result").item(0);

				String json = element.getFirstChild().getTextContent();
				ReturnObj responseObj = new Gson().fromJson(json,
						ReturnObj.class);

				String status = responseObj.getStatus();

				// Status "1" stops the camera before the dialog so the same code is not read again
				// behind it.
				if (status.equals("1")) {
					    onPause();  
						showDialogForWrongQRCode(R.string._M9001);
				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
	}

	private QRCodeReaderView mydecoderview;
	private boolean scanned = false;
	private String FuncName = "OtherCollegeCodeDetected";
	private ImageView line_image;
	private WebServiceUtil webUtils;
	private RegistrantObj regObj;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fellow_scan);
		mydecoderview = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
		mydecoderview.setOnQRCodeReadListener(this);

		line_image = (ImageView) findViewById(R.id.red_line_image);
		TranslateAnimation animation = new TranslateAnimation(
				Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
				1.0f);
		animation.setDuration(1000);
		// INFINITE repeats forever; with REVERSE the red line sweeps top to bottom and back, one
		// second each way.
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setInterpolator(new LinearInterpolator());
		line_image.setAnimation(animation);
	}

	// Called when a QR is decoded
	// "text" : the text encoded in QR
	// "points" : points where QR control points are placed
	@Override
	public void onQRCodeRead(String text, PointF[] points) {
		// Decodes are ignored while an error shows, so the camera's repeats do not look the code
		// up again and again.
		if (!scanned && myAlertDialog == null) {
			try{
				FellowDBUtil dbUtil = new FellowDBUtil(getApplicationContext(), currentRegistrant()
					.getRegId());
			Object[] results = dbUtil.ScanQRCode(text, regObj);
			
			String scanData[] = text.split(" ");
			String collegeCode = scanData[scanData.length - 1];
			Boolean isHKAM = checkIsHKAM(collegeCode);
			if (isHKAM) {
				// For the member college, results[0] is a status code and results[1] the event
				// detail from the local scan check; the session code is taken from the third
				// space-separated token, so a payload with fewer than three tokens lands in the
				// catch below.
				int status = (Integer) results[0];
				String message = null;
				EventDetailObj eventDetail =(EventDetailObj) results[1];
				eventDetail.setSessionCode(scanData[2]);
				// AttendanceDuplicated and AttendanceEventNotFound map to distinct messages, SysError
				// shares the AttendanceEventNotFound message, and AttendanceValid clears it; any other
				// status also leaves message null and proceeds to confirmation.
				if (status == FellowDBUtil.AttendanceDuplicated) {
					message = getString(R.string._M3001);
				}
				
				if (status == FellowDBUtil.AttendanceEventNotFound) {
					message = getString(R.string._M3002);
				}
				if (status == FellowDBUtil.SysError) {
					message = getString(R.string._M3002);
				}
			
				if (status == FellowDBUtil.AttendanceValid) {
					message = null;
				}
				if (message != null) {
					showErrorDialog(message);
				} else {

					// Set before leaving so further decodes from the still-running camera are
					// ignored; onResume clears it again when the user returns.
					scanned = true;
					Intent intent = new Intent(getApplicationContext(),
							FellowConfirmAttendanceActivity.class);
					intent.putExtra("title", "Scan QR Code");
					intent.putExtra("leftButtonTitle", "Back");
					intent.putExtra("rightButtonTitle", "Confirm");
					intent.putExtra("allowBack", true);
					intent.putExtra("showAppTitle", true);
					intent.putExtra("scannedEvent", new Gson().toJson(eventDetail));
					intent.putExtra("role", "Attendee");
					startActivity(intent);
				}

			} else {
				// Other colleges are reported to the web service as the fellow's regID, the first
				// two tokens as eventID and sessionID (the event and section IDs, as in the
				// member-college code) and the last token as college code: "12 7 EV1-01 *HKCEM*"
				// sends regID, 12, 7, "*HKCEM*".
				String[] key = { "regID", "eventID", "sessionID", "collegeCode" };
				String[] value = { String.valueOf(currentRegistrant().getRegId()),
						scanData[0], scanData[1], scanData[scanData.length - 1] };
				webUtils = new WebServiceUtil();
				Object[] result = webUtils.CreateConnection(
						getApplicationContext(), FuncName, key, value);

				int status = (Integer) result[0];
				String request = result[1].toString();
				if (status == WebServiceUtil.CONNECTED) {
					// Only one request runs at a time; repeated decodes while a request is in
					// flight are dropped.
					if (asyncTask == null) {

						execAsyncTask(request);
					} else if (asyncTask.getStatus() != AsyncTask.Status.RUNNING) {

						execAsyncTask(request);
					}
				}
			}
		} catch (Exception e) {
			// Any failure in parsing the payload or in the lookups, such as too few tokens or a
			// bad cast, shows one generic error instead of crashing.
			showErrorDialog(R.string._M3002);
		}}
	}

	/**
	 * Only "*HKCEM*" and "HKAM" give false; every other code, including "*HKAM*", is treated as
	 * the member college.
	 */
	private Boolean checkIsHKAM(String data) {
		if (data.equals("*HKAM*")) {
			return true;
		} else if (data.equals("*HKCEM*")) {
			return false;
		} else if (data.equals("HKAM") || data.equals("*HKCEM*")) {
			return false;
		}
		return true;
	}

	private void execAsyncTask(String request) {
		asyncTask = new WebServiceAsyncTask();
		asyncTask.execute(request);
	}

	@Override
	protected void onResume() {
		super.onResume();
		regObj = currentRegistrant();
		scanned = false;
		mydecoderview.startCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mydecoderview.stopCamera();
	}

	public void leftBarButtonClick(View view) {
		Intent intent = new Intent(getApplicationContext(),
				FellowContentActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		intent.putExtra("title", "");
		intent.putExtra("leftButtonTitle", "");
		intent.putExtra("allowBack", false);
		intent.putExtra("showAppTitle", true);
		startActivity(intent);
	}
}
