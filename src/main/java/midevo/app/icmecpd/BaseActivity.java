/*
 * Base screen for the app's activities: it reads title, button labels and back-key policy from the
 * launching Intent, applies them to the action bar views, and offers shared dialog helpers and
 * storage of JSON in SharedPreferences. Each resume also starts a version check: checkUpdate
 * builds the request, a WebServiceAsyncTask sends it off the main thread, and handleUpdateResponse
 * turns the returned code into an update or error dialog. myAlertDialog is the single slot that
 * every alert helper shares; while it is set, further alerts are not shown. mProgressDialog is
 * first created in onCreate, so the progress helpers need onCreate to have run.
 */
package midevo.app.icmecpd;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import obj.AppInfo;
import obj.EventRemarkObj;
import obj.RegistrantObj;
import obj.UserObj;

import utils.ToolUtil;
import utils.WebServiceUtil;
import utils.XMLUtil;

public class BaseActivity extends AppCompatActivity {
	/**
	 * Defaults used when the Intent lacks a key: empty labels hide the bar buttons, an empty title
	 * collapses the custom bar's title row, back is allowed, and the app title row counts toward
	 * viewWithActionBarTitle's height.
	 */
	private String titleString = "";
	private String leftBarButtonTitleString = "";
	private String rightBarButtonTitleString = "";
	private Boolean allowBack = true;
	private Boolean showAppTitle = true;

	/**
	 * Web service method name for the version check; handleUpdateResponse also passes it to
	 * XMLUtil when extracting the result.
	 */
	private String FuncUpdateName = "VersionInfo";
	/**
	 * Flag stored on the async task so onPostExecute knows the reply belongs to the version check.
	 */
	private int UPDATE = 3;

    /**
     * Created by checkUpdate and read by the task's doInBackground to send the request that
     * checkUpdate prepared.
     */
    private WebServiceUtil webUtilUpdate;

    /**
     * Last started version-check task; it is cleared when its result arrives and checked so that a
     * resume does not start a second request while one is running.
     */
    private WebServiceAsyncTask asyncTaskUpdate;
	/**
	 * Bound to the looper of the thread that constructs the activity; it runs the alert
	 * auto-dismiss timers.
	 */
	public Handler mHandler = new Handler();
	/**
	 * Single slot for the alert on screen; showAlertDialog creates and shows a new one only while
	 * this is null, and the dismiss listener clears it.
	 */
	public AlertDialog myAlertDialog;
	public ProgressDialog mProgressDialog;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Window features must be requested before any content is set, which is why subclasses
	    // call setContentView after super.onCreate.
	    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    getBundleData();
	    setProgressDialog();
	}

	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the version check repeats whenever the screen returns;
		// setActionBar runs here, after the subclass's onCreate has set the content view that
		// holds the bar views.
		checkUpdate();
        setActionBar();
	}

	private void getBundleData() {
		Intent i = getIntent();		
		Bundle extras = i.getExtras();
		// Without extras every field keeps its default.
		if (extras == null) {
			return;
		}
	    // Each value is copied only when its key is present, so a caller can pass just the options
	    // it needs, for example only title and leftButtonTitle.
	    boolean havetTitle = extras.containsKey("title");
	    if( havetTitle )
	    	titleString = extras.getString("title");
	    
	    boolean havetLeftBarButtonTitle = extras.containsKey("leftButtonTitle");
	    if( havetLeftBarButtonTitle )
	    	leftBarButtonTitleString = extras.getString("leftButtonTitle");
	    
	    boolean havetRightBarButtonTitle = extras.containsKey("rightButtonTitle");
	    if( havetRightBarButtonTitle )
	    	rightBarButtonTitleString = extras.getString("rightButtonTitle");
	    
	    boolean haveAllowBackTitle = extras.containsKey("allowBack");
	    if( haveAllowBackTitle )
	    	allowBack = extras.getBoolean("allowBack");
	    
	    boolean haveShowAppTitle = extras.containsKey("showAppTitle"); 
	    if( haveShowAppTitle )
	    	showAppTitle = extras.getBoolean("showAppTitle");
	}

	public void setActionBar() {
		// Each view is looked up in the current content view and skipped when absent, so layouts
		// without the bar need no special handling.
		TextView titleTextView = (TextView) findViewById(R.id.textViewTitle);
		if (titleTextView != null) {
			titleTextView.setText(titleString);
		}

		Button rightBarButton = null;
		Button leftBarButton = (Button) findViewById(R.id.leftBarButton);
		if (leftBarButton != null) {
			// An empty label hides the button with INVISIBLE rather than GONE, so it keeps its
			// space in the layout.
			if ((leftBarButtonTitleString.isEmpty())) {
				leftBarButton.setVisibility(View.INVISIBLE);
			} else {
				leftBarButton.setText(leftBarButtonTitleString);

				leftBarButton.setVisibility(View.VISIBLE);
			}
		}

		rightBarButton = (Button) findViewById(R.id.rightBarButton);
		if (rightBarButton != null) {
			if ((rightBarButtonTitleString.isEmpty())) {
				rightBarButton.setVisibility(View.INVISIBLE);
			} else {
				rightBarButton.setText(rightBarButtonTitleString);
				rightBarButton.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setProgressDialog() {
		// Indeterminate spinner that cannot be cancelled; the show and hide helpers below reuse
		// this one instance.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("Loading..");
	}
	
	/**
	 * Returns the stored FCM token, or an empty string when none has been saved, so callers never
	 * get null.
	 */
	public String currentFCMToken() {
	    SharedPreferences sharedPreference = this.myPreferences();
	    String result = sharedPreference.getString("FCMToken", null);
	    if(result == null ) {
	    	result = "";
		}
	    
		return result;
	}

	public String newFCMToken() {
	    SharedPreferences sharedPreference = this.myPreferences();
	    String result = sharedPreference.getString("newFCMToken", null);
	    if(result == null ) {
	    	result = "";
		}
	    
		return result;
	}
	
	public void setCurrentFCMToken( String token ) {
	    SharedPreferences.Editor editor = this.myPreferences().edit();
	    editor.putString("FCMToken", token );
	    // commit writes synchronously, so the token is stored before the method returns.
	    editor.commit();
	}

	public void clearSharedPreference(String key) {
	    SharedPreferences.Editor editor = this.myPreferences().edit();
	    editor.remove(key);
	    editor.commit();
	}
	
	public View viewWithActionBarTitle() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, so the layout's root params are dropped; the height is set
        // explicitly below.
        View v = inflater.inflate(R.layout.custom_actionbar, null);
        	
        RelativeLayout titleBar = (RelativeLayout) v.findViewById(R.id.relativeLayoutTitleBar);

        int totalHeight = 0;
		TextView titleTextView = (TextView) v.findViewById(R.id.textViewTitle);

        // Unlike setActionBar, these views are not null-checked, so custom_actionbar must contain
        // the title bar, the title text and both buttons.
        if( titleString.isEmpty() ) {
        	titleBar.getLayoutParams().height = (int )getResources().getDimension(R.dimen.titlebar_no_height);
        } else {
        	titleTextView.setText(titleString);
        	titleBar.getLayoutParams().height = (int )getResources().getDimension(R.dimen.titlebar_title_height);
        	totalHeight += (int )getResources().getDimension(R.dimen.titlebar_title_height);
        }

		// The app title row adds another title height. Example: a non-empty title with
		// showAppTitle gives twice titlebar_title_height, while an empty title without it gives 0.
		if( showAppTitle ) {
			totalHeight += (int )getResources().getDimension(R.dimen.titlebar_title_height);
		}

		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalHeight));

		Button leftBarButton = (Button) v.findViewById(R.id.leftBarButton);
		if ((leftBarButtonTitleString.isEmpty())) {
			leftBarButton.setVisibility(View.INVISIBLE);
		} else {
			leftBarButton.setText(leftBarButtonTitleString);
			leftBarButton.setVisibility(View.VISIBLE);
		}
		
		Button rightBarButton = (Button) v.findViewById(R.id.rightBarButton);
		if( (rightBarButtonTitleString.isEmpty()) ) {
			rightBarButton.setVisibility(View.INVISIBLE);
		} else {
			rightBarButton.setText(rightBarButtonTitleString);
			rightBarButton.setVisibility(View.VISIBLE);
		}

        return v;
	}
	
	/**
	 * The default left button closes the screen; subclasses can override it.
	 */
	public void leftBarButtonClick(View view) {
		finish();
	}

	public void rightBarButtonClick(View view) {
	}

	@Override
	public void onBackPressed() {
		// When allowBack is false the back press is ignored and the screen stays.
		if( allowBack )
			super.onBackPressed();
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeats the allowBack check for the key event; returning true marks the key handled, so
        // the default back action does not run.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            if( allowBack )
            	return super.onKeyDown(keyCode, event);
            else
            	return true;
        }

        // The menu key is always consumed.
        if(keyCode == KeyEvent.KEYCODE_MENU)
        {
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
	/**
	 * Removes the stored registrant and user; FCM tokens, event remarks and suspended follows
	 * remain.
	 */
	public void ClearMyPreferences() {
	    SharedPreferences.Editor editor = myPreferencesEditor();
	    editor.remove("Registrant");
	    editor.remove("User");
	    editor.commit();
	}
	
	public SharedPreferences.Editor myPreferencesEditor() {
	    return myPreferences().edit();
	}
	
	/**
	 * Every value this class stores goes through this one private file, opened from the
	 * application context so all activities read the same data.
	 */
	public SharedPreferences myPreferences() {
	    return getApplicationContext().getSharedPreferences("MyPreferences", MODE_PRIVATE);
	}
	
	/**
	 * Parses the JSON list under EventRemarkList, where a missing or empty value means no remarks,
	 * and returns the first entry with the given section id, or null.
	 */
	public EventRemarkObj getEventRemark(int section_id ) {
		EventRemarkObj eventRemarkObj = null;
		SharedPreferences sharedPreference = myPreferences();
	
	    String eventReaminderListString = sharedPreference.getString("EventRemarkList","");
	    ArrayList<EventRemarkObj> eventReaminderList;
	    Type type = new TypeToken<ArrayList<EventRemarkObj>>(){}.getType();	  
	    
	    if( eventReaminderListString.length() > 0 )
	    	eventReaminderList = new Gson().fromJson(eventReaminderListString, type);
	    else
	    	eventReaminderList = new ArrayList<EventRemarkObj>();
	    
		for( EventRemarkObj obj : eventReaminderList ) {
			if( obj.getSectionId() == section_id ) {
				eventRemarkObj = obj;
				break;
			}
		}
		
		return eventRemarkObj;
	}

	public EventRemarkObj getAndRemoveEventRemark(int section_id ) {
		EventRemarkObj result = null;
		SharedPreferences sharedPreference = myPreferences();
	
	    String eventReaminderListString = sharedPreference.getString("EventRemarkList","");
	    ArrayList<EventRemarkObj> eventReaminderList;
	    Type type = new TypeToken<ArrayList<EventRemarkObj>>(){}.getType();	  
	    
	    if( eventReaminderListString.length() > 0 )
	    	eventReaminderList = new Gson().fromJson(eventReaminderListString, type);
	    else
	    	eventReaminderList = new ArrayList<EventRemarkObj>();
	    
	    // The match comes from getEventRemark, which parses the stored list a second time; the
	    // list parsed above is the one written back below.
	    result = getEventRemark( section_id );
	    if( result != null )
	    	eventReaminderList.remove(result);
		
	    // save back
	    SharedPreferences.Editor editor = myPreferencesEditor();
	    // The list is written back even when nothing matched.
	    editor.remove("EventRemarkList");
	    editor.putString("EventRemarkList", new Gson().toJson(eventReaminderList) );
	    editor.commit();	    
		      
		return result;
	}
	
	/**
	 * Appends without checking for an entry with the same section id; getEventRemark then returns
	 * the earlier one.
	 */
	public void addEventRemark(EventRemarkObj eventReaminderObj) {
	    SharedPreferences sharedPreference = myPreferences();
	    String eventReaminderListString = sharedPreference.getString("EventRemarkList","");
	    ArrayList<EventRemarkObj> eventReaminderList;
	    Type type = new TypeToken<ArrayList<EventRemarkObj>>(){}.getType();	  
	    
	    if( eventReaminderListString.length() > 0 )
	    	eventReaminderList = new Gson().fromJson(eventReaminderListString, type);
	    else
	    	eventReaminderList = new ArrayList<EventRemarkObj>();
	    
	    eventReaminderList.add( eventReaminderObj ); 
	      
	    SharedPreferences.Editor editor = myPreferencesEditor();
	    editor.remove("EventRemarkList");
	    editor.putString("EventRemarkList", new Gson().toJson(eventReaminderList) );
	    editor.commit();	    
	}
	
	/**
	 * Suspended follows are a JSON integer list under SuspendedFollow; a missing key defaults to
	 * the JSON of an empty list, so parsing always has a list to start from. Adding does not check
	 * for duplicates.
	 */
	public void AddSuspendedFollow( int regId ) {
	    ArrayList<Integer> suspendedFollowList = new ArrayList<Integer>();
	    String defaultListString = new Gson().toJson(suspendedFollowList);
	    SharedPreferences sharedPreference = myPreferences();
	    String suspendedFollowListString = sharedPreference.getString("SuspendedFollow",defaultListString);
	    
	    Type type = new TypeToken<ArrayList<Integer>>(){}.getType();	    
	    suspendedFollowList = new Gson().fromJson(suspendedFollowListString, type);
	    suspendedFollowList.add(regId);

	    SharedPreferences.Editor editor = myPreferencesEditor();
	    editor.remove("SuspendedFollow");
	    editor.putString("SuspendedFollow", new Gson().toJson(suspendedFollowList) );
	    editor.commit();	    
	}
	
	public void RemoveSuspendedFollow( int regId ) {
	    ArrayList<Integer> suspendedFollowList = new ArrayList<Integer>();
	    String defaultListString = new Gson().toJson(suspendedFollowList);
	    SharedPreferences sharedPreference = myPreferences();
	    String suspendedFollowListString = sharedPreference.getString("SuspendedFollow",defaultListString);
	    
	    Type type = new TypeToken<ArrayList<Integer>>(){}.getType();	    
	    suspendedFollowList = new Gson().fromJson(suspendedFollowListString, type);
	    // The cast selects remove(Object) rather than remove(int index): with [5, 7] and regId 7
	    // the list becomes [5], whereas remove(7) would treat 7 as a position. One occurrence is
	    // removed per call.
	    if( suspendedFollowList.contains(regId) )
	    	suspendedFollowList.remove((Integer)regId);

	    SharedPreferences.Editor editor = myPreferencesEditor();
	    editor.remove("SuspendedFollow");
	    editor.putString("SuspendedFollow", new Gson().toJson(suspendedFollowList) );
	    editor.commit();	    
	}
	
	public boolean doesContainSuspendedFollow( int regId ) {
		boolean result = false;
		
	    ArrayList<Integer> suspendedFollowList = new ArrayList<Integer>();
	    String defaultListString = new Gson().toJson(suspendedFollowList);
	    SharedPreferences sharedPreference = myPreferences();
	    String suspendedFollowListString = sharedPreference.getString("SuspendedFollow",defaultListString);
	    
	    Type type = new TypeToken<ArrayList<Integer>>(){}.getType();	    
	    suspendedFollowList = new Gson().fromJson(suspendedFollowListString, type);
		// Stays true while any occurrence remains, including after one RemoveSuspendedFollow call
		// when the id was added twice.
		if( suspendedFollowList.contains(regId))
			result = true;

		return result;
	}
	
	/**
	 * Returns null when no registrant was stored; otherwise it parses the stored JSON into a
	 * RegistrantObj. currentUser does the same for the User key.
	 */
	public RegistrantObj currentRegistrant() {
	    SharedPreferences sharedPreference = myPreferences();
	    String registrantString = sharedPreference.getString("Registrant",null);
	    
	    if( registrantString == null )
	    	return null;
	    
		return new Gson().fromJson(registrantString,RegistrantObj.class);
	}
	
	
	public UserObj currentUser() {
	    SharedPreferences sharedPreference = myPreferences();
	    String UserObjString = sharedPreference.getString("User",null);
	    
	    if( UserObjString == null )
	    	return null;
	    
		return new Gson().fromJson(UserObjString,UserObj.class);
	}
	
	/**
	 * Builds an alert whose buttons are optional (a null label omits that button) and shows it
	 * unless another alert is up; a lengthMillis above 0 dismisses it automatically after that
	 * many milliseconds.
	 */
	public void showAlertDialog(String title, String messageStr, String okTitleStr, DialogInterface.OnClickListener okOnClick, String cancelTitle, DialogInterface.OnClickListener cancelOnClick, int lengthMillis) {
        // A dialog can only be built on the main thread; a call from a worker thread goes there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    showAlertDialog(title, messageStr, okTitleStr, okOnClick, cancelTitle, cancelOnClick, lengthMillis);
                }
            });
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(messageStr)
                .setCancelable(false);
        if( okTitleStr != null ) {
        	builder.setPositiveButton(okTitleStr, okOnClick);
        }

        if( cancelTitle != null ) {
        	builder.setNegativeButton(cancelTitle, cancelOnClick);
        }

        // While an earlier alert is still up, the new one is not shown.
        if( myAlertDialog == null) {
	        myAlertDialog = builder.create();
	        
	        // The timer checks the field because the dialog may already be gone when it fires.
	        final Runnable mRunnable = new Runnable() {
	                public void run() {
	                	if( myAlertDialog != null )
	                		myAlertDialog.dismiss();
	                }
	        };
	 
	        // on dismiss, release the dialog and cancel any pending auto dismiss
	        myAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
	                @Override
	                public void onDismiss(DialogInterface dialog) {
	                	myAlertDialog = null;
	                	mHandler.removeCallbacks(mRunnable);
	                }
	        });
	         
	        // show dialog
	        try {
	        	// An exception from show is caught and ignored; the auto dismiss is still
	        	// scheduled.
	        	myAlertDialog.show();
	        } catch (Exception e) {
	        	
	        }

	        // auto dismiss after lengthMillis milliseconds
	        if( lengthMillis > 0 )
	        	mHandler.postDelayed(mRunnable, lengthMillis);
	         
        }
	}
	
	public void showAlertDialog(String title, String messageStr, String okTitleStr, DialogInterface.OnClickListener okOnClick, String cancelTitle, DialogInterface.OnClickListener cancelOnClick) {
		showAlertDialog( title, messageStr, okTitleStr, okOnClick, cancelTitle, cancelOnClick, 0 );
	}	

	public void showErrorDialog(String messageStr) {
		// Shows no title and no positive button, only an OK button that dismisses the alert and
		// clears the slot; the dismiss listener clears it too.
		showAlertDialog( null, messageStr, null, null, "OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				myAlertDialog = null;
			}
		});
	}

	public void showErrorDialog(int messageResourceId) {
		showErrorDialog(getString(messageResourceId));
	}
	
	/**
	 * Shows what a failed login's result code means: -1 unknown and -2 wrong password, -3 locked,
	 * -4 not activated; anything else, such as no reply, is a server error.
	 */
	public void showLoginErrorDialog(int result) {
		if (result == -1 || result == -2) {
			showErrorDialog(R.string._M1003);
		} else if (result == -3) {
			showErrorDialog(R.string._M1005);
		} else if (result == -4) {
			showErrorDialog(R.string._M1006);
		} else {
			showErrorDialog(R.string._M0002);
		}
	}

	public void showDialogForWrongQRCode(int messageResourceId) {
		// OK closes the activity as well as the dialog.
		showAlertDialog( null, getString(messageResourceId), null, null, "OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				finish();
				dialog.dismiss();
			}
		});
	}
	
	public void showConfirmDialog(String title, String messageStr, DialogInterface.OnClickListener confirmOnclick, int lengthMillis) {
		// Cancel only dismisses the alert; the shorter overloads pass lengthMillis 0, meaning no
		// auto dismiss.
		showAlertDialog( title, messageStr, "OK", confirmOnclick, "Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				myAlertDialog = null;
			}
		}, lengthMillis);
	}
	
	public void showConfirmDialog(String title, String messageStr, DialogInterface.OnClickListener confirmOnclick) {
		showConfirmDialog(title, messageStr, confirmOnclick, 0 );
	}

	public void showConfirmDialog(String messageStr, DialogInterface.OnClickListener confirmOnclick, int lengthMillis) {
		showConfirmDialog(null, messageStr, confirmOnclick, lengthMillis );
	}
	
	public void showConfirmDialog(String messageStr, DialogInterface.OnClickListener confirmOnclick) {
		showConfirmDialog(null, messageStr, confirmOnclick );
	}

	public void showProgressDialogSucc() {
		// The message is not reset afterwards, so a later showProgressDialog shows the same 100%
		// text.
		final String loadingStr = "Loading..";
		mProgressDialog.setMessage(loadingStr + " 100%");
        if(!mProgressDialog.isShowing())
            mProgressDialog.show();
	}
	
	/**
	 * The isShowing checks keep show and dismiss from being repeated.
	 */
	public void showProgressDialog() {
        if(!mProgressDialog.isShowing())
            mProgressDialog.show();
	}

	public void hideProgressDialog() {
		if (mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	public Boolean getAllowBack() {
		return allowBack;
	}

	public void setAllowBack(Boolean _allowBack) {
		allowBack = _allowBack;
	}

    /**
     * Sends version_no, os_type and checkCode to the version service. CreateConnection returns a
     * status code and the request to send; only CONNECTED starts the async task, and both other
     * outcomes just hide the progress dialog.
     */
    private void checkUpdate() {
        try {
            String VersionName = ToolUtil.getVersionName(getApplicationContext()).trim();

            String[] xmlName = new String[3];
            xmlName[0] = "version_no";
            xmlName[1] = "os_type";
            xmlName[2] = "checkCode";

            String[] xmlValue = new String[3];
            xmlValue[0] = VersionName;
            xmlValue[1] = "2";
            xmlValue[2] = AppInfo.WebServiceCheckCode;

            webUtilUpdate = new WebServiceUtil();
            Object[] objArray = webUtilUpdate.CreateConnection(getApplicationContext(),
                    FuncUpdateName,
                    xmlName,
                    xmlValue);

            int errorCode = (Integer) objArray[0];
            String request = objArray[1].toString();

            if (errorCode == WebServiceUtil.CONNECTED) {
                // A new task starts when none exists or when the previous one is no longer
                // RUNNING.
                if (asyncTaskUpdate == null) {
                    execAsyncTask(request, UPDATE);
                } else {
                    if (asyncTaskUpdate.getStatus() != AsyncTask.Status.RUNNING) {
                        execAsyncTask(request, UPDATE);
                    }
                }
            } else if (errorCode == WebServiceUtil.NOT_CONNECTED) {
                hideProgressDialog();
            } else {
                hideProgressDialog();
            }
        } catch (Exception e) {
			// Any exception while preparing the request shows the _M1007 error dialog.
			showErrorDialog(R.string._M1007);
        }
    }

    private void handleUpdateResponse(String resultStr) {
        // An empty response, or one with no readable code, keeps code 0, which matches no case,
        // so no dialog is shown.
        String returnCode = "0";
        hideProgressDialog();

        int errorCode = 0;
        try {
            if (resultStr.length() > 0) {
                resultStr = XMLUtil.SimpleResult_String(resultStr, FuncUpdateName);
                // Example: a result ending in <result>1</result> is cut before </result>, leaving
                // ...<result>1; skipping the 8 characters of <result> leaves 1.
                int endIndex = resultStr.indexOf("</result>");
                resultStr = resultStr.substring(0, endIndex);
                int startIndex = resultStr.indexOf("<result>");

                returnCode = resultStr.substring(startIndex + 8);
            }

            errorCode = Integer.parseInt(returnCode);
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            e.printStackTrace();
        }
        // Code 1 offers the update; -1, -2 and -3 all lead to the same error dialog, and any other
        // code shows nothing.
        switch (errorCode) {
            case -3:
                showUpdateDialog(false, errorCode);
                break;

            case -2:
                showUpdateDialog(false, errorCode);
                break;

            case -1:
                showUpdateDialog(false, errorCode);
                break;

            case 1:
                showUpdateDialog(true, errorCode);
                break;
        }
    }

    private void showUpdateDialog(boolean isUpdate, final int Status) {
        if (isUpdate) {
			showAlertDialog("", getString(R.string._M8001), "Update", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String url = AppInfo.UpdateURL;

					if(!url.startsWith("http://") && !url.startsWith("https://"))
						url = "http://" + url;

					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(browserIntent);
				}
			}
			, null, null);
        } else {
            switch (Status) {
                case -3:
					showErrorDialog(R.string._M1007);
                    break;
                case -2:
					showErrorDialog(R.string._M1007);
                    break;
                case -1:
					showErrorDialog(R.string._M1007);
                    break;
            }
        }
    }

    /**
     * A fresh task is created each time because an AsyncTask instance runs only once; flag is set
     * before execute so onPostExecute sees it.
     */
    private void execAsyncTask(String request, int intentMethod) {
        asyncTaskUpdate = new WebServiceAsyncTask();
        asyncTaskUpdate.flag = intentMethod;
        asyncTaskUpdate.execute(request);
    }

    /**
     * doInBackground runs off the main thread; onPostExecute runs on the main thread and clears
     * asyncTaskUpdate before handling the reply, so a later resume can start a new check.
     */
    private class WebServiceAsyncTask extends AsyncTask<String, Integer, String> {
        public int flag = 0;

        @Override
        protected String doInBackground(String... request) {
            return webUtilUpdate.ConnectWebService(request[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            if (flag == UPDATE) {
                asyncTaskUpdate = null;
                handleUpdateResponse(result);
            }
        }
    }
}
