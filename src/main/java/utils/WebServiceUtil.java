/*
 * Builds SOAP 1.2 requests and posts them to ICSWebService.asmx on AppInfo.ServerURL. The array
 * overload of CreateConnection turns parallel name/value arrays into child elements and hands them
 * to the string overload, which checks the active network and wraps them in an envelope; both
 * return {status, message}. A CONNECTED message is what ConnectWebService sends, returning the
 * response body or "". Each request overwrites the connection and content-length fields.
 */
package utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import obj.AppInfo;

public class WebServiceUtil {

    private HttpURLConnection myConnection;
    private static final String DEBUG_TAG = "Http Debug";

    public static final int CONNECTED = 1;
    public static final int NOT_CONNECTED = -1;

    /**
     * Stays -99 until a 200 response arrives, then keeps the latest Content-Length (-1 if the
     * server sent none) across later calls, including failed ones.
     */
    private int responseContentLength = -99;

    public Object[] CreateConnection(Context context, String fun, String[] paramsName,
                                     String[] paramsValue) throws Exception {
        int systemVal = CONNECTED;

        int nameLength = paramsName.length;
        int valueLength = paramsValue.length;

        // A length mismatch or any null entry gives {NOT_CONNECTED, ""}, the same result as having
        // no network, so callers cannot tell the two apart; empty arrays pass and yield an empty
        // body.
        if (valueLength != nameLength) {
            systemVal = NOT_CONNECTED;
        }

        for (String name : paramsName) {
            if (name == null) systemVal = NOT_CONNECTED;
        }

        for (String value : paramsValue) {
            if (value == null) systemVal = NOT_CONNECTED;
        }

        if (systemVal == NOT_CONNECTED) return new Object[]{NOT_CONNECTED, ""};

        StringBuilder xmlPostbody = new StringBuilder();

        for (int j = 0; j < nameLength; j++) {
            // Only values are escaped; names go in raw as element tags, so they must already be
            // valid XML names. For example, name "a" with value "x&y" becomes <a>x&amp;y</a>.
            xmlPostbody.append("<" + paramsName[j] + ">" + escapeXml(paramsValue[j]) + "</" + paramsName[j] + ">");
        }

        // Delegates so the network check and envelope wrapping are shared with callers that build
        // their own body.
        return CreateConnection(context, fun, xmlPostbody.toString());
    }

    /**
     * Escapes the five XML special characters. For example, "<b>" becomes "&lt;b&gt;".
     */
    private static String escapeXml(String value) {
        StringBuilder escaped = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&apos;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    public Object[] CreateConnection(Context context, String fun, String xmlPostbody) throws Exception {
        // getActiveNetworkInfo returns null when there is no active network, so both the null
        // check and isConnected are needed before building the message.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo actNetInfo = cm.getActiveNetworkInfo();
        if (actNetInfo != null && actNetInfo.isConnected()) {

            Log.i("debug", "result " + actNetInfo.isConnected());

            String soapMessage = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap12:Envelope "
                    + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
                    + "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
                    + "xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body>"
                    + "<{function_name} xmlns=\"http://tempuri.org/\">" + xmlPostbody + "</{function_name}>"
                    + "</soap12:Body></soap12:Envelope>";

            // Replaces both the opening and closing placeholder, e.g. fun "resetPassword" gives
            // <resetPassword xmlns=...>...</resetPassword>; fun is inserted unescaped.
            soapMessage = soapMessage.replace("{function_name}", fun);

            return new Object[]{CONNECTED, soapMessage};
        } else return new Object[]{NOT_CONNECTED, ""};

    }

    public String ConnectWebService(String xmlRequest) {
        URL url;
        String contentString = "";
        // Logged before the request, so it shows the content length from the previous successful
        // call.
        Log.i("http response", "contentlength: " + responseContentLength + "    contentString1Length: " + contentString.trim().length());
        try {
            url = new URL(AppInfo.ServerURL + "ICSWebService.asmx");
            myConnection = (HttpURLConnection) url.openConnection();

            myConnection.setRequestMethod("POST");
            // Only the connect phase is bounded; no read timeout is set here.
            myConnection.setConnectTimeout(20000); // set the connection timeout to 20 seconds

            myConnection.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");

            myConnection.setDoInput(true);
            myConnection.setDoOutput(true);

            myConnection.getOutputStream().write(xmlRequest.getBytes());

            int response = myConnection.getResponseCode();
            Log.d(DEBUG_TAG, "The response is: " + response);
            // Any other status code leaves contentString empty, and any exception also yields "",
            // so callers see an empty string for every failure as well as for an empty body.
            if (response == HttpURLConnection.HTTP_OK) {
                this.responseContentLength = myConnection.getContentLength();
                InputStream is = myConnection.getInputStream();

                contentString = readIt(is);
            }
        } catch (Exception e) {
            contentString = "";
            e.printStackTrace();
        }
        Log.i("http response", "contentlength: " + this.responseContentLength + "    contentStringLength: " + contentString.trim().length());

        return contentString;
    }

    // Reads an InputStream and converts it to a String
    private String readIt(InputStream stream) throws Exception {
        StringBuilder contentString = new StringBuilder();

        Reader reader = new InputStreamReader(stream, "UTF-8");

        int readStringLength = 0;
        int totalLength = 0;
        int buffer_size = 1024;
        char[] buffer = new char[buffer_size];
        // Loops until read returns -1; that last pass appends nothing and is excluded from
        // totalLength, so the final log should show equal counts.
        while (readStringLength > -1) {
            readStringLength = reader.read(buffer, 0, buffer_size);

            // Short reads are normal for network streams; this logs each one, including the final
            // -1.
            if (readStringLength != buffer_size)
                Log.i("http response", "read data length: " + readStringLength + "   buffer size: " + buffer_size);

            for (int i = 0; i < readStringLength; i++) {
                contentString.append(buffer[i]);
            }
            if (readStringLength > -1)
                totalLength += readStringLength;
        }
        Log.i("http response", "cal total length: " + String.valueOf(totalLength) + "  stream total length: " + contentString.length());
        stream.close();
        return contentString.toString();
    }

}
