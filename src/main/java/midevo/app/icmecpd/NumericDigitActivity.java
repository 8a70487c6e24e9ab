/*
 * Lets an attendee type a numeric code for today's event and checks it against a web service. On
 * submit, getSectionID builds a request on the UI thread through WebServiceUtil, and only when the
 * status is CONNECTED does an AsyncTask send it in the background. onPostExecute parses the XML
 * reply, reads the JSON inside the GetSectionIDByRandomNumberResult element into ReturnObj, and
 * checks the returned section against local records through FellowDBUtil. A valid attendance opens
 * the confirmation screen with the matched event as JSON; other outcomes show a dialog. The
 * webServiceUtil field is shared: the task reads the instance set by the latest getSectionID call.
 */
package midevo.app.icmecpd;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import obj.EventDetailObj;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import utils.FellowDBUtil;
import utils.WebServiceUtil;

public class NumericDigitActivity extends BaseActivity {

    Button submitButton;
    WebServiceAsyncTask asyncTask;
    WebServiceUtil webServiceUtil;
    EditText pinText;
    /**
     * FuncName names the remote operation and, with "Result" appended, the XML element read from
     * the reply, so both change together.
     */
    private String FuncName = "GetSectionIDByRandomNumber";
    private String inputPin;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_numeric_digit);

        // English month names are forced regardless of device locale: two-digit day, three-letter
        // month, four-digit year.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        String formattedDate = dateFormat.format(new Date());

        TextView txtView = (TextView) findViewById(R.id.DateTextView);
        txtView.setText("for event held on " + formattedDate);

        // Keeps the soft keyboard open on entry so the code can be typed at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        submitButton = (Button) findViewById(R.id.submit);
        pinText = (EditText) findViewById(R.id.pinEntry);
        pinText.requestFocus();

        submitButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The text is sent exactly as typed, with no length or digit check; an empty entry
                // is still sent.
                inputPin = getPinText();
                getSectionID(inputPin);
            }
        });
    }

    private void getSectionID(String pin){
        try{
            String[] paraName = {"randomNumber"};
            String[] paraValue = {pin};
            webServiceUtil = new WebServiceUtil();

            // Runs on the calling thread before any task starts; ret[0] is read as an int status
            // and ret[1] as the request. Any exception here, including a cast failure, shows
            // the generic error.
            Object[] ret = webServiceUtil.CreateConnection(getApplicationContext(), FuncName, paraName, paraValue);
            int status = (int)ret[0];
            String request = ret[1].toString();

            // Any other status ends here with no dialog and no task.
            if (status == WebServiceUtil.CONNECTED){
                // A new task starts only if none exists or the last one is no longer RUNNING, so
                // taps while a request is in flight are ignored.
                if (asyncTask == null) {
                    execAsyncTask(request);
                } else {
                    if (asyncTask.getStatus() != AsyncTask.Status.RUNNING) {
                        execAsyncTask(request);
                    }
                }
            }
        } catch (Exception e){
            showErrorDialog(R.string._M0001);
        }

    }

    private String getPinText(){
        // Looks the view up again on every call and reassigns the field before reading it.
        pinText = (EditText) findViewById(R.id.pinEntry);
        return pinText.getText().toString();
    }

    private void execAsyncTask(String request){
        asyncTask = new WebServiceAsyncTask();
        asyncTask.execute(request);
    }

    private class WebServiceAsyncTask extends AsyncTask<String, Integer, String> {
        protected String doInBackground(String... request) {
            // Runs off the main thread and uses the WebServiceUtil instance created by the latest
            // getSectionID call.
            return webServiceUtil.ConnectWebService(request[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("http reponse", result);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // the response never needs a DOCTYPE or entity expansion
            dbFactory.setExpandEntityReferences(false);
            try {
                // If the parser rejects this feature, the exception is only printed and parsing
                // goes on.
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }
            DocumentBuilder dBuilder = null;
            try {
                dBuilder = dbFactory.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }
            // getBytes() encodes the reply with the platform default charset before the parser
            // reads it.
            InputStream is = new ByteArrayInputStream(result.getBytes());
            Document doc = null;
            try {
                doc = dBuilder.parse(is);
                // The first matching element is taken, and its text is parsed as JSON. A reply
                // without it, such as a fault, shows the generic error.
                Element element = (Element) doc.getElementsByTagName(FuncName + "Result").item(0);
                if (element == null) {
                    showErrorDialog(R.string._M0001);
                    return;
                }
                String json = element.getTextContent();

                ReturnObj obj = new Gson().fromJson(json, ReturnObj.class);

                String message = new String();
                // A status of "1" means a section was found; any other status, including a missing
                // one or an empty reply, shows the event-not-found message.
                if (obj != null && "1".equals(obj.getStatus())) {
                    //success
                    Object[] objs = new FellowDBUtil(getApplicationContext(), currentRegistrant().getRegId()).CheckSixDigit(obj.getSectionID(), currentRegistrant());
                    int statusCode = (int) objs[0];
                    EventDetailObj targetEvent = (EventDetailObj) objs[1];

                    if (targetEvent != null) {
                        // Stamps the section ID onto the event so the confirmation screen receives
                        // the code that was matched.
                        targetEvent.setSessionCode(obj.getSectionID());
                    }

                    // Only AttendanceValid clears the message and opens confirmation. Any code other
                    // than the four below leaves the message empty but non-null, so an empty error
                    // dialog appears.
                    if (statusCode == FellowDBUtil.AttendanceDuplicated) message = getString(R.string._M3001);

                    if (statusCode == FellowDBUtil.AttendanceEventNotFound) message = getString(R.string._M3002);

                    if (statusCode == FellowDBUtil.SysError) message = getString(R.string._M3002);

                    if (statusCode == FellowDBUtil.AttendanceValid) message = null;

                    if (message != null) {
                        showErrorDialog(message);
                    } else {
                        // These extras set up the confirmation screen's titles, buttons and role;
                        // scannedEvent carries the event serialized back to JSON.
                        Intent intent = new Intent(getApplicationContext(), FellowConfirmAttendanceActivity.class);
                        intent.putExtra("title", "Scan QR Code");
                        intent.putExtra("leftButtonTitle", "Back");
                        intent.putExtra("rightButtonTitle", "Confirm");
                        intent.putExtra("allowBack", true);
                        intent.putExtra("showAppTitle", true);
                        intent.putExtra("scannedEvent", new Gson().toJson(targetEvent));
                        intent.putExtra("role", "Attendee");

                        startActivity(intent);
                    }
                } else {
                    //fail
                    String eventNotFoundMessage = getString(R.string.event_not_found_by_digit);
                    showErrorDialog(eventNotFoundMessage);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
                showErrorDialog(R.string._M0001);
            }
        }
    }

    /**
     * Gson fills these fields by name from the JSON keys status, message and sectionID; status is
     * kept as a string, hence the comparison with "1".
     */
    class ReturnObj {
        private String status;
        private String message;
        private String sectionID;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getSectionID() {
            return sectionID;
        }

        public void setSectionID(String sectionID) {
            this.sectionID = sectionID;
        }
    }
}
