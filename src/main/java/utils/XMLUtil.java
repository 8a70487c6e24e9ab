/*
 * Converts between the server's XML replies and the app's data objects. String helpers cut the
 * first strSearch + "Result" element, or just its text, out of a reply, and ParseResult feeds that
 * element to one of the nested SAX handlers. Every handler keeps a text buffer that startElement
 * switches on, characters appends to and endElement reads and clears, so each value is handled by
 * local name when its element closes. List handlers create a list at its container tag and an
 * object at its item tag, set a flag that routes the following child elements to that object, and
 * add the object to the list when the item closes. Nothing resets a handler between parses, so any
 * field the new reply does not overwrite keeps its earlier value; the two ...ToXML builders go the
 * other way and turn objects into XML text.
 */
package utils;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.SAXParserFactory;

import obj.AppInfo;
import obj.AttendanceObj;
import obj.EventDetailObj;
import obj.FirLoginRegistrantObj;
import obj.OrganizerAttendanceObj;
import obj.OrganizerCollegeObj;
import obj.OrganizerEventObj;
import obj.OrganizerEventSectionObj;
import obj.OrganizerRegCollegeObj;
import obj.OrganizerRegistrantObj;
import obj.PointObj;
import obj.RegistrantObj;
import obj.StatusMessage;
import obj.UserObj;
import obj.VersionHistObj;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The string helpers and handlers are static, but AttendanceListToXML and firLoginRegistrantToXML
 * are instance methods, so callers need an XMLUtil object to use them.
 */
public class XMLUtil {

	/**
	 * Returns the first strSearch + "Result" element with its tags, ready to be parsed as a
	 * document on its own. Example: for "Login" and
	 * "<Envelope><LoginResult><a>1</a></LoginResult></Envelope>" it returns
	 * "<LoginResult><a>1</a></LoginResult>". The opening tag is matched as the exact text
	 * "<LoginResult>", so it must carry no attributes; FirLoginExtractResponse handles tags that
	 * do.
	 */
	public static String ExtractResponse(String innerStr, String strSearch) {
		String starttag = "<" + strSearch + "Result>";
		String endtag = "</" + strSearch + "Result>";
		int endposition;
		String newstring;
		// The cut is taken after the first end tag, and the start tag is then looked up only in
		// the text before that cut, so the result runs from the last matching start tag that
		// precedes the first end tag.
		endposition = innerStr.indexOf(endtag) + endtag.length();
		newstring = innerStr.substring(0, endposition);
		newstring = newstring.substring(newstring.indexOf(starttag));
		return newstring;
	}

	/**
	 * Parses the strSearch + "Result" element of a reply with the given handler. An empty or
	 * broken reply is logged and leaves the handler's result at 0.
	 */
	public static void ParseResult(String response, String strSearch, DefaultHandler handler) {
		// Every exception from extraction, encoding or parsing stops here and is only printed.
		// Callers learn of a failure only through the handler's own result and fields, and values
		// read before the point of failure stay in the handler.
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// With namespace awareness on, the parser fills in localName, which every handler
			// below matches on; with it off, localName can arrive empty and no element would be
			// recognised.
			factory.setNamespaceAware(true);
			// The extracted text begins at its start tag, so it has no XML declaration and the
			// parser falls back to UTF-8, which is the encoding of these bytes; non-ASCII text
			// such as Chinese names therefore survives.
			factory.newSAXParser().parse(new ByteArrayInputStream(
					ExtractResponse(response, strSearch).getBytes("UTF-8")), handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the integer text of the first strSearch + "Result" element:
	 * "<SaveResult>3</SaveResult>" with "Save" gives 3. A missing end tag, or empty, non-numeric
	 * or whitespace-padded text, makes substring or parseInt throw, and the method returns -1. A
	 * reply that really holds -1 therefore looks the same as a failure.
	 */
	public static int SimpleResult(String innerStr, String strSearch) {
		try {
			
			String starttag = "<" + strSearch + "Result>";
			String endtag = "</" + strSearch + "Result>";
			int endposition;
			String newstring;
			// Unlike ExtractResponse, the cut stops before the end tag and then skips past the
			// start tag, which leaves only the inner text.
			endposition = innerStr.indexOf(endtag);
			newstring = innerStr.substring(0, endposition);
			newstring = newstring.substring(newstring.indexOf(starttag)
					+ starttag.length());
			return Integer.parseInt(newstring);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Fills a StatusMessage from a reply. The message and status elements are looked up from the
	 * start of the whole reply, not inside the strSearch + "Result" element, so the first
	 * <message> and <status> anywhere in the text are used.
	 */
	public static StatusMessage StatusMessageResult(String responseXML,
			String strSearch) {
		StatusMessage result = new StatusMessage();
		try {
			String endtag;
			int endposition;
			String newstring;
			String starttag = "<" + strSearch + "Result>";
			endtag = "</" + strSearch + "Result>";
			endposition = responseXML.indexOf(endtag);
			newstring = responseXML.substring(0, endposition);
			newstring = newstring.substring(newstring.indexOf(starttag)
					+ starttag.length());

			starttag = "<" + "message" + ">";
			endtag = "</" + "message" + ">";
			// If </message> is missing, indexOf gives -1 and substring(0, -1) throws. The catch
			// then sets status -1, and the message stays at whatever the StatusMessage constructor
			// set.
			endposition = responseXML.indexOf(endtag);
			newstring = responseXML.substring(0, endposition);
			newstring = newstring.substring(newstring.indexOf(starttag)
					+ starttag.length());
			// The message is stored before status is parsed, so a non-numeric status still returns
			// the message, paired with status -1.
			result.message = newstring;

			starttag = "<" + "status" + ">";
			endtag = "</" + "status" + ">";
			endposition = responseXML.indexOf(endtag);
			newstring = responseXML.substring(0, endposition);
			newstring = newstring.substring(newstring.indexOf(starttag)
					+ starttag.length());
			result.status = Integer.parseInt(newstring);

		} catch (Exception e) {
			e.printStackTrace();
			// Failure shows only as status -1; no exception leaves this method.
			result.status = -1;
		}

		return result;
	}

	/**
	 * String form of SimpleResult: the same inner-text cut without number parsing, so
	 * "<GetNameResult>abc</GetNameResult>" gives "abc" and an empty element gives "". No parser is
	 * involved, so entities are not decoded and "&amp;" comes back exactly as written.
	 */
	public static String SimpleResult_String(String innerStr, String strSearch) {
		try {
			String starttag = "<" + strSearch + "Result>";
			String endtag = "</" + strSearch + "Result>";
			int endposition;
			String newstring;
			endposition = innerStr.indexOf(endtag);
			newstring = innerStr.substring(0, endposition);
			newstring = newstring.substring(newstring.indexOf(starttag)
					+ starttag.length());
			return newstring;
		} catch (Exception e) {
			e.printStackTrace();
			// Failure returns the text "-1", the same as a reply whose element really contains -1.
			return "-1";
		}
	}

	/**
	 * Writes attendance records as one <attList> document with one <AppAttendanceObj> per item, in
	 * list order; an empty list gives "<attList></attList>". Only the three free-text fields pass
	 * through ToolUtil.escapeSpecCharToXMLStr. The other values are joined as their plain string
	 * form, except the date.
	 */
	public String AttendanceListToXML(ArrayList<AttendanceObj> list) {
		String result = "<attList>";
		for (AttendanceObj obj : list) {
			result += "<AppAttendanceObj>";

			result += "<attend_id>" + obj.getAttendId() + "</attend_id>"; // 0
			result += "<college_id>" + obj.getCollegeId() + "</college_id>";// 1
			result += "<section_id>" + obj.getSectionId() + "</section_id>";// 2
			// attend_date is formatted with AppInfo.XMLDateFormat, the same shared format that
			// myFellowDataHandler uses to parse attend_date.
			result += "<attend_date>"
					+ AppInfo.XMLDateFormat.format(obj.getAttendDate())
					+ "</attend_date>"; // 3
			result += "<attend_status>" + obj.getAttendStatus()
					+ "</attend_status>"; // 4
			result += "<submit_status>" + obj.getSubmitStatus()
					+ "</submit_status>"; // 5
			result += "<reg_id>" + obj.getRegId() + "</reg_id>"; // 6
			result += "<event_role>"
					+ ToolUtil.escapeSpecCharToXMLStr(obj.getEvent_role())
					+ "</event_role>";// 7
			result += "<attend_hr>"
					+ ToolUtil.escapeSpecCharToXMLStr(obj.getAttend_hr())
					+ "</attend_hr>";// 8
			// The remark goes out as <annotation>, the same name that myFellowDataHandler maps
			// back to setRemark when it reads attendance.
			result += "<annotation>"
					+ ToolUtil.escapeSpecCharToXMLStr(obj.getRemark())
					+ "</annotation>";// 9
			result += "</AppAttendanceObj>";
		}

		result += "</attList>";

		return result;
	}

	/**
	 * Reads a login reply: a <result> code plus the fields of a <userObj> element. userObj is
	 * created only when that element opens, so a field such as user_id that arrives earlier raises
	 * a NullPointerException, which the catch turns into result -1. getUserObj returns null when
	 * the reply has no userObj element.
	 */
	public static class myUserHandler extends DefaultHandler {

		/**
		 * Holds the current element's text. SAX may deliver one element's text in several
		 * characters calls, so the pieces are appended here and used only at endElement.
		 */
		String elementValue = "";
		Boolean elementOn = false;
		private UserObj userObj;
		private int result;

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// elementValue is not cleared here, so text between a parent's opening tag and its
			// first child's, such as indentation, is put in front of that child's value, and a
			// numeric child then fails to parse. Text after a closing tag is dropped, because
			// endElement turns elementOn off.
			elementOn = true;

			if (localName.equals("userObj")) {
				userObj = new UserObj();
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {

			try {
				// A later <result> overwrites a -1 left by an earlier field failure, and a field
				// that fails after <result> replaces the server's code with -1. The final value
				// therefore depends on element order.
				if (localName.equals("result")) {
					result = Integer.parseInt(elementValue);
				} else if (localName.equals("user_id")) {
					userObj.setUserId(Integer.parseInt(elementValue));
				} else if (localName.equals("login_name")) {
					userObj.setLoginName(elementValue);
				} else if (localName.equals("login_pwd")) {
					userObj.setLoginPwd(elementValue);
				} else if (localName.equals("org_id")) {
					userObj.setOrgId(Integer.parseInt(elementValue));
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
			} finally {
				// Cleared in finally so that the text of a failed field cannot carry over into the
				// next element's value.
				elementValue = "";
				elementOn = false;
			}

		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {

			if (elementOn) {
				elementValue += new String(ch, start, length);
			}
		}

		public UserObj getUserObj() {
			return userObj;
		}

		public int getResult() {
			return result;
		}

	}

	/**
	 * Same scheme as myUserHandler, for a <regObj> registrant. A field that arrives before that
	 * element fails and sets result -1, and getRegistrantObj returns null when the reply has no
	 * regObj.
	 */
	public static class myRegistrantHandler extends DefaultHandler {

		String elementValue = "";
		Boolean elementOn = false;
		private RegistrantObj registrantObj;
		private int result;

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			elementOn = true;

			if (localName.equals("regObj")) {
				registrantObj = new RegistrantObj();
			}

		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {

			try {
				if (localName.equals("result")) {
					result = Integer.parseInt(elementValue);
				} else if (localName.equals("reg_id")) {
					registrantObj.setRegId(Integer.parseInt(elementValue));
				} else if (localName.equals("first_name")) {
					registrantObj.setFirstName(elementValue);
				} else if (localName.equals("last_name")) {
					registrantObj.setLastName(elementValue);
				} else if (localName.equals("title")) {
					registrantObj.setTitle(elementValue);
				} else if (localName.equals("name_eng")) {
					registrantObj.setNameEng(elementValue);
				} else if (localName.equals("name_chn")) {
					registrantObj.setNameChn(elementValue);
				} else if (localName.equals("birth_date")) {
					// Text that AppInfo.XMLDateFormat cannot parse throws ParseException, which
					// sets result -1 and leaves birthDate unset.
					registrantObj.setBirthDate(AppInfo.XMLDateFormat.parse(elementValue));
				} else if (localName.equals("sex")) {
					// Only the exact text "M" maps to 2; "F", an empty value or any other text
					// maps to 1.
					registrantObj
							.setSex(elementValue.equals("M") ? 2 : 1);
				} else if (localName.equals("mobile_token")) {
					registrantObj.setMobileToken(elementValue);
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
			} finally {
				elementValue = "";
				elementOn = false;
			}

		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			Log.d("debug", "characters: " + String.valueOf(ch) + " " + start + " " + length);
			if (elementOn) {
				elementValue += new String(ch, start, length);
			}
		}

		public RegistrantObj getRegistrantObj() {
			return registrantObj;
		}

		public int getResult() {
			return result;
		}

	}

	/**
	 * Reads a registrant's data reply: up to three lists (points, event details, attendance) plus
	 * a result code and a contact email. Each list exists only if its container element appears,
	 * so the getter for an absent list returns null. Unlike the single-object handlers, a field
	 * that fails to parse is only logged: result is left alone, and the item is still added
	 * without that field.
	 */
	public static class myFellowDataHandler extends DefaultHandler {

		String elementValue = "";
		boolean elementOn = false;
		/**
		 * Item flags. Each one is raised when its item element opens and cleared when it closes,
		 * and endElement uses them to send child names shared between item types (reg_id,
		 * college_id, section_id, event_code and others) to the right object.
		 */
		boolean pointOn = false;
		boolean attendanceOn = false;
		boolean eventDetailOn = false;

		private ArrayList<PointObj> pointList;
		private PointObj pointObj;
		private ArrayList<EventDetailObj> eventDetailList;
		private EventDetailObj eventDetailObj;
		private ArrayList<AttendanceObj> attendanceList;
		private AttendanceObj attendanceObj;
		private int result;
		private String contactEmail;

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			elementOn = true;
			try {
				// Container tags only create the list. Item tags create the object and raise its
				// flag, and the item's own closing tag adds the object to the list. An item whose
				// container never opened throws on add, is logged, and is lost.
				if (localName.equals("pointsList")) {
					pointList = new ArrayList<PointObj>();
				} else if (localName.equals("eventDetailList")) {
					eventDetailList = new ArrayList<EventDetailObj>();
				} else if (localName.equals("attendanceList")) {
					attendanceList = new ArrayList<AttendanceObj>();
				} else if (localName.equals("PointObj")) {
					pointOn = true;
					pointObj = new PointObj();
				} else if (localName.equals("EventDetailObj")) {
					eventDetailOn = true;
					eventDetailObj = new EventDetailObj();
				} else if (localName.equals("AppAttendanceObj")) {
					attendanceOn = true;
					attendanceObj = new AttendanceObj();
				}
			} catch (Exception e) {
				Log.d("debug", "start element exception: " + localName
						+ " value: " + elementValue);
				e.printStackTrace();
			}

		}

		@Override
		public void endElement(String uri, String localName, String qName) {

			try {
				// result and contactEmail are checked before any item flag, so an element with
				// either name is read as the reply-level value even when it sits inside an item.
				if (localName.equals("result")) {
					result = Integer.parseInt(elementValue);
				} else if (localName.equals("contactEmail")) {
					contactEmail = elementValue;
				} else if (pointOn) {
					if (localName.equals("reg_id")) {
						pointObj.setRegId(Integer.parseInt(elementValue));
					} else if (localName.equals("passivepoint")) {
						pointObj.setPassivePoint(Double
								.parseDouble(elementValue));
					} else if (localName.equals("nonpassivepoint")) {
						pointObj.setNonPassivePoint(Double
								.parseDouble(elementValue));
					} else if (localName.equals("college_id")) {
						pointObj.setCollegeId(Integer.parseInt(elementValue));
					} else if (localName.equals("college_code")) {
						pointObj.setCollegeCode(elementValue);
					} else if (localName.equals("college_name_eng")) {
						pointObj.setCollegeNameEng(elementValue);
					} else if (localName.equals("specialty_id")) {
						pointObj.setSpecialtyId(Integer.parseInt(elementValue));
					} else if (localName.equals("specialty_code")) {
						pointObj.setSpecialtyCode(elementValue);
					} else if (localName.equals("specialty_name_eng")) {
						pointObj.setSpecialtyNameEng(elementValue);
					} else if (localName.equals("specialty_name_chi")) {
						pointObj.setSpecialtyNameChi(elementValue);
					} else if (localName.equals("cme_cycle_id")) {
						pointObj.setCmeCycleId(Integer.parseInt(elementValue));
					} else if (localName.equals("cycle_name")) {
						pointObj.setCycleName(elementValue);
					} else if (localName.equals("cycle_updated_date")) {
						pointObj.setCycleUpdatedDate(AppInfo.XMLDateFormat
								.parse(elementValue));
					} else if (localName.equals("PointObj")) {
						pointOn = false;
						pointList.add(pointObj);
					}
				} else if (eventDetailOn) {
					if (localName.equals("event_id")) {
						eventDetailObj.setEventId(Integer.parseInt(elementValue));
					} else if (localName.equals("programme_name")) {
						eventDetailObj.setProgrammeName(elementValue);
					} else if (localName.equals("programme_shortname")) {
						eventDetailObj.setProgrammeShortName(elementValue);
					} else if (localName.equals("programme_name_chn")) {
						eventDetailObj.setProgrammeNameChn(elementValue);
					} else if (localName.equals("programme_desc")) {
						eventDetailObj.setProgrammeDesc(elementValue);
					} else if (localName.equals("programme_desc_chn")) {
						eventDetailObj.setProgrammeDescChn(elementValue);
					} else if (localName.equals("section_id")) {
						eventDetailObj.setSectionId(Integer.parseInt(elementValue));
					} else if (localName.equals("event_code")) {
						eventDetailObj.setEventCode(elementValue);
					} else if (localName.equals("section_code")) {
						eventDetailObj.setSectionCode(elementValue);
					} else if (localName.equals("event_date")) {
						eventDetailObj.setEventDate(AppInfo.XMLDateFormat
								.parse(elementValue));
					} else if (localName.equals("start_time")) {
						eventDetailObj.setStartTime(AppInfo.XMLDateFormat
								.parse(elementValue));
					} else if (localName.equals("end_time")) {
						eventDetailObj.setEndTime(AppInfo.XMLDateFormat
								.parse(elementValue));
					} else if (localName.equals("venue_name")) {
						eventDetailObj.setVenueName(elementValue);
					} else if (localName.equals("venue_desc")) {
						eventDetailObj.setVenueDesc(elementValue);
					} else if (localName.equals("section_objective")) {
						eventDetailObj.setSectionObjective(elementValue);
					} else if (localName.equals("AM_Status")) {
						// Each *_Status element is stored under the two-letter prefix of its name
						// with an integer value: <AM_Status>1</AM_Status> calls
						// setCollageScoreStatus("AM", 1). Non-numeric text fails parseInt, and
						// that code is then left unset.
						eventDetailObj.setCollageScoreStatus("AM",
								Integer.parseInt(elementValue));
					} else if (localName.equals("AN_Status")) {
						eventDetailObj.setCollageScoreStatus("AN",
								Integer.parseInt(elementValue));
					} else if (localName.equals("CM_Status")) {
						eventDetailObj.setCollageScoreStatus("CM",
								Integer.parseInt(elementValue));
					} else if (localName.equals("DS_Status")) {
						eventDetailObj.setCollageScoreStatus("DS",
								Integer.parseInt(elementValue));
					} else if (localName.equals("EM_Status")) {
						eventDetailObj.setCollageScoreStatus("EM",
								Integer.parseInt(elementValue));
					} else if (localName.equals("FP_Status")) {
						eventDetailObj.setCollageScoreStatus("FP",
								Integer.parseInt(elementValue));
					} else if (localName.equals("OG_Status")) {
						eventDetailObj.setCollageScoreStatus("OG",
								Integer.parseInt(elementValue));
					} else if (localName.equals("OP_Status")) {
						eventDetailObj.setCollageScoreStatus("OP",
								Integer.parseInt(elementValue));
					} else if (localName.equals("OS_Status")) {
						eventDetailObj.setCollageScoreStatus("OS",
								Integer.parseInt(elementValue));
					} else if (localName.equals("OT_Status")) {
						eventDetailObj.setCollageScoreStatus("OT",
								Integer.parseInt(elementValue));
					} else if (localName.equals("PA_Status")) {
						eventDetailObj.setCollageScoreStatus("PA",
								Integer.parseInt(elementValue));
					} else if (localName.equals("PD_Status")) {
						eventDetailObj.setCollageScoreStatus("PD",
								Integer.parseInt(elementValue));
					} else if (localName.equals("PH_Status")) {
						eventDetailObj.setCollageScoreStatus("PH",
								Integer.parseInt(elementValue));
					} else if (localName.equals("PS_Status")) {
						eventDetailObj.setCollageScoreStatus("PS",
								Integer.parseInt(elementValue));
					} else if (localName.equals("RA_Status")) {
						eventDetailObj.setCollageScoreStatus("RA",
								Integer.parseInt(elementValue));
					} else if (localName.equals("SU_Status")) {
						eventDetailObj.setCollageScoreStatus("SU",
								Integer.parseInt(elementValue));
					} else if (localName.equals("eventWetherHavPointMsg")) {
						eventDetailObj.setEventWetherHavPointMsg(elementValue);
					} else if (localName.equals("EventDetailObj")) {
						eventDetailOn = false;
						eventDetailList.add(eventDetailObj);
					}
				} else if (attendanceOn) {
					if (localName.equals("attend_id")) {
						attendanceObj.setAttendId(Integer.parseInt(elementValue));
					} else if (localName.equals("section_id")) {
						attendanceObj.setSectionId(Integer.parseInt(elementValue));
					} else if (localName.equals("college_id")) {
						attendanceObj.setCollegeId(Integer.parseInt(elementValue));
					} else if (localName.equals("reg_id")) {
						attendanceObj.setRegId(Integer.parseInt(elementValue));
					} else if (localName.equals("attend_role_id")) {
						attendanceObj.setAttendRoleId(Integer.parseInt(elementValue));
					} else if (localName.equals("attend_date")) {
						attendanceObj.setAttendDate(AppInfo.XMLDateFormat
								.parse(elementValue));
					} else if (localName.equals("last_attend_date")) {
						attendanceObj.setLastAttendDate(AppInfo.XMLDateFormat
								.parse(elementValue));
					} else if (localName.equals("attend_status")) {
						attendanceObj.setAttendStatus(Integer.parseInt(elementValue));
					} else if (localName.equals("created_date")) {
						attendanceObj.setCreatedDate(AppInfo.XMLDateFormat
								.parse(elementValue));
					} else if (localName.equals("event_code")) {
						attendanceObj.setEventCode(elementValue);
					} else if (localName.equals("section_code")) {
						attendanceObj.setSection_code(elementValue);
					} else if (localName.equals("attend_hr")) {
						attendanceObj.setAttend_hr(elementValue);
					} else if (localName.equals("annotation")) {
						attendanceObj.setRemark(elementValue);
					} else if (localName.equals("event_role")) {
						attendanceObj.setEvent_role(elementValue);
					} else if (localName.equals("programme_name")) {
						attendanceObj.setProgrammeName(elementValue);
					} else if (localName.equals("AppAttendanceObj")) {
						attendanceOn = false;
						attendanceList.add(attendanceObj);
					}
				}
			} catch (Exception e) {
				Log.d("debug", "endelement exception " + localName + "    "
						+ elementValue);
				e.printStackTrace();
			} finally {
				elementValue = "";
				elementOn = false;
			}

		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			try {
				if (elementOn) {
					elementValue += new String(ch, start, length);
				}
			} catch (Exception e) {
				Log.d("debug", "characters exception " + String.valueOf(ch) + " " + start + " "
						+ length);
				e.printStackTrace();
			}
		}

		public int getResult() {
			return result;
		}

		/**
		 * The getters return the lists filled during parsing, or null where the reply had no
		 * container element.
		 */
		public ArrayList<PointObj> getPointList() {
			return pointList;
		}

		public ArrayList<EventDetailObj> getEventDetailList() {
			return eventDetailList;
		}

		public ArrayList<AttendanceObj> getAttendanceList() {
			return attendanceList;
		}

		public String getContactEmail() {
			return contactEmail;
		}

	}

	/**
	 * Reads an organizer sync reply into six lists: events, sections, registrants,
	 * registrant-college links, colleges and attendance. Every list starts empty rather than null,
	 * so the getters return an empty list when the reply lacks that part. A container element
	 * replaces its list with a new one, so a second container with the same name discards the
	 * items gathered under the first.
	 */
	public static class myOrganizerSyncHandler extends DefaultHandler {

		/**
		 * A StringBuilder buffer, where the other handlers concatenate Strings. It is replaced
		 * after each element rather than cleared.
		 */
		StringBuilder elementValue = new StringBuilder();
		Boolean elementOn = false;
		private String errDetail;
		private ArrayList<OrganizerEventObj> eventList = new ArrayList<OrganizerEventObj>();
		private ArrayList<OrganizerEventSectionObj> eventSectionList = new ArrayList<OrganizerEventSectionObj>();
		private ArrayList<OrganizerRegistrantObj> registrantList = new ArrayList<OrganizerRegistrantObj>();
		private ArrayList<OrganizerRegCollegeObj> regCollegeList = new ArrayList<OrganizerRegCollegeObj>();
		private ArrayList<OrganizerCollegeObj> collegeList = new ArrayList<OrganizerCollegeObj>();
		private ArrayList<OrganizerAttendanceObj> attendanceList = new ArrayList<OrganizerAttendanceObj>();
		/**
		 * Placeholder current items. Each item tag replaces its placeholder, and when every flag
		 * is false a field outside any item matches no branch and is ignored.
		 */
		private OrganizerEventObj oEventObj = new OrganizerEventObj();
		private OrganizerEventSectionObj oEventSectionObj = new OrganizerEventSectionObj();
		private OrganizerRegistrantObj oRegObj = new OrganizerRegistrantObj();
		private OrganizerRegCollegeObj oRegCollegeObj = new OrganizerRegCollegeObj();
		private OrganizerAttendanceObj oAttendanceObj = new OrganizerAttendanceObj();
		private OrganizerCollegeObj oCollegeObj = new OrganizerCollegeObj();
		private boolean eventOn = false;
		private boolean sectionOn = false;
		private boolean regOn = false;
		private boolean regCollegeOn = false;
		private boolean attendanceOn = false;
		private boolean collegeOn = false;

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			elementOn = true;
			// Container tags reset their list. Item tags create a fresh object and raise the flag
			// that routes the following fields to it.
			if (localName.equals("eventList")) {
				eventList = new ArrayList<OrganizerEventObj>();
			} else if (localName.equals("OrganizerEventObj")) {// =event
				oEventObj = new OrganizerEventObj();
				eventOn = true;
			} else if (localName.equals("eventSectionList")) {
				eventSectionList = new ArrayList<OrganizerEventSectionObj>();
			} else if (localName.equals("OrganizerEventSectionObj")) {// =section
				oEventSectionObj = new OrganizerEventSectionObj();
				sectionOn = true;
			} else if (localName.equals("registrantList")) {
				registrantList = new ArrayList<OrganizerRegistrantObj>();
			} else if (localName.equals("OrganizerRegistrantObj")) {// =reg
				oRegObj = new OrganizerRegistrantObj();
				regOn = true;
			} else if (localName.equals("regCollegeList")) {
				regCollegeList = new ArrayList<OrganizerRegCollegeObj>();
			} else if (localName.equals("OrganizerRegCollegeObj")) {// =regCollege
				oRegCollegeObj = new OrganizerRegCollegeObj();
				regCollegeOn = true;
			} else if (localName.equals("collegeList")) {
				collegeList = new ArrayList<OrganizerCollegeObj>();
			} else if (localName.equals("OrganizerCollegeObj")) {// =college
				oCollegeObj = new OrganizerCollegeObj();
				collegeOn = true;
			} else if (localName.equals("attendanceList")) {
				attendanceList = new ArrayList<OrganizerAttendanceObj>();
			} else if (localName.equals("OrganizerAttendanceObj")) {// =attendance
				oAttendanceObj = new OrganizerAttendanceObj();
				attendanceOn = true;
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {

			try {
				String value = elementValue.toString();
				SimpleDateFormat df1 = AppInfo.XMLDateFormat;
				SimpleDateFormat df2 = AppInfo.XMLDateFormat2;
			
				if (localName.equals("result")) {
					Integer.parseInt(value);
				} else if (eventOn) {// 处理<Event>内容
					if (localName.equals("event_id")) {
						oEventObj.setEventId(Integer.parseInt(value));
					} else if (localName.equals("event_code")) {
						oEventObj.setEventCode(value);
					} else if (localName.equals("event_type")) {
						oEventObj.setEventType(Integer.parseInt(value));
					} else if (localName.equals("programme_name")) {
						oEventObj.setProgrammeName(value);
					} else if (localName.equals("start_date")) {
						oEventObj.setStartDate(df1.parse(value));
					} else if (localName.equals("end_date")) {
						oEventObj.setEndDate(df1.parse(value));
					} else if (localName.equals("organiser_id")) {
						oEventObj.setOrganizerId(Integer.parseInt(value));
					} else if (localName.equals("status")) {
						oEventObj.setStatus(Integer.parseInt(value));
					} else if (localName.equals("eventWetherHavPointMsg")) {
						oEventObj.setEventWetherHavPointMsg(value);
					} else if (localName.equals("havPointCollegeIdListStr")) {
						oEventObj.setHavPointCollegeIdListStr(value);
					}else if (localName.equals("AM_Status")) {
						oEventObj.setCollageScoreStatus("AM",Integer.parseInt(value));
					}else if (localName.equals("AN_Status")) {
						oEventObj.setCollageScoreStatus("AN",Integer.parseInt(value));
					}else if (localName.equals("CM_Status")) {
						oEventObj.setCollageScoreStatus("CM",Integer.parseInt(value));
					}else if (localName.equals("DS_Status")) {
						oEventObj.setCollageScoreStatus("DS",Integer.parseInt(value));
					}else if (localName.equals("EM_Status")) {
						oEventObj.setCollageScoreStatus("EM",Integer.parseInt(value));
					}else if (localName.equals("FP_Status")) {
						oEventObj.setCollageScoreStatus("FP",Integer.parseInt(value));
					}else if (localName.equals("OG_Status")) {
						oEventObj.setCollageScoreStatus("OG",Integer.parseInt(value));
					}else if (localName.equals("OP_Status")) {
						oEventObj.setCollageScoreStatus("OP",Integer.parseInt(value));
					}else if (localName.equals("OS_Status")) {
						oEventObj.setCollageScoreStatus("OS",Integer.parseInt(value));
					}else if (localName.equals("OT_Status")) {
						oEventObj.setCollageScoreStatus("OT",Integer.parseInt(value));
					}else if (localName.equals("PA_Status")) {
						oEventObj.setCollageScoreStatus("PA",Integer.parseInt(value));
					}else if (localName.equals("PD_Status")) {
						oEventObj.setCollageScoreStatus("PD",Integer.parseInt(value));
					}else if (localName.equals("PH_Status")) {
						oEventObj.setCollageScoreStatus("PH",Integer.parseInt(value));
					}else if (localName.equals("PS_Status")) {
						oEventObj.setCollageScoreStatus("PS",Integer.parseInt(value));
					}else if (localName.equals("RA_Status")) {
						oEventObj.setCollageScoreStatus("RA",Integer.parseInt(value));
					}else if (localName.equals("SU_Status")) {
						oEventObj.setCollageScoreStatus("SU",Integer.parseInt(value));
					} else if (localName.equals("OrganizerEventObj")) {
						eventOn = false;
						eventList.add(oEventObj);
					}
				} else if (sectionOn) {// 处理<Section>内容
					if (localName.equals("section_id")) {
						oEventSectionObj.setSectionId(Integer.parseInt(value));
					} else if (localName.equals("event_id")) {
						oEventSectionObj.setEventId(Integer.parseInt(value));
					} else if (localName.equals("section_code")) {
						oEventSectionObj.setSectionCode(value);
					} else if (localName.equals("event_date")) {
						oEventSectionObj.setEventDate(df1.parse(value));
					} else if (localName.equals("start_time")) {
						oEventSectionObj.setStartTime(df1.parse(value));
					} else if (localName.equals("end_time")) {
						oEventSectionObj.setEndTime(df1.parse(value));
					} else if (localName.equals("venue_id")) {
						oEventSectionObj.setVenueId(Integer.parseInt(value));
					} else if (localName.equals("venue_desc")) {
						oEventSectionObj.setVenueDesc(value);
					} else if (localName.equals("capacity")) {
						oEventSectionObj.setCapacity(Integer.parseInt(value));
					} else if (localName.equals("annotation")) {
						oEventSectionObj.setAnnotation(value);
					} else if (localName.equals("status")) {
						oEventSectionObj.setStatus(Integer.parseInt(value));
					} else if (localName.equals("OrganizerEventSectionObj")) {
						sectionOn = false;
						eventSectionList.add(oEventSectionObj);
					}
				} else if (regOn) {// 处理<Reg>内容
					if (localName.equals("reg_id")) {
						oRegObj.setRegId(Integer.parseInt(value));
					} else if (localName.equals("name_eng")) {
						oRegObj.setNameEng(value);
					} else if (localName.equals("name_chn")) {
						oRegObj.setNameChn(value);
					} else if (localName.equals("birth_date")) {
						oRegObj.setBirthDate(df1.parse(value));
					} else if (localName.equals("contact_tel")) {
						oRegObj.setContactTel(value);
					} else if (localName.equals("contact_mobile")) {
						oRegObj.setContactMobile(value);
					} else if (localName.equals("contact_email")) {
						oRegObj.setContactEmail(value);
					} else if (localName.equals("title")) {
						oRegObj.setTitle(value);
					} else if (localName.equals("mchk_no")) {
						oRegObj.setMchkNo(value);
					} else if (localName.equals("OrganizerRegistrantObj")) {
						regOn = false;
						registrantList.add(oRegObj);
					}
				} else if (regCollegeOn) {// 处理<RegCollege>内容
					// Each link holds one reg_id and one college_id, and a repeated child inside a
					// single item overwrites the earlier value.
					if (localName.equals("reg_id")) {
						oRegCollegeObj.setRegId(Integer.parseInt(value));
					} else if (localName.equals("college_id")) {
						oRegCollegeObj.setCollegeId(Integer.parseInt(value));
					} else if (localName.equals("OrganizerRegCollegeObj")) {
						regCollegeOn = false;
						regCollegeList.add(oRegCollegeObj);
					}
				} else if (collegeOn) {// 处理<College>内容
					if (localName.equals("college_id")) {
						oCollegeObj.setCollegeId(Integer.parseInt(value));
					} else if (localName.equals("college_code")) {
						oCollegeObj.setCollegeCode(value);
					} else if (localName.equals("college_name_eng")) {
						oCollegeObj.setCollegeNameEng(value);
					} else if (localName.equals("OrganizerCollegeObj")) {
						collegeOn = false;
						collegeList.add(oCollegeObj);
					}
				} else if (attendanceOn) {// 处理<Attendance>内容
					if (localName.equals("attend_id")) {
						oAttendanceObj.setAttendId(Integer.parseInt(value));
					} else if (localName.equals("section_id")) {
						oAttendanceObj.setSectionId(Integer.parseInt(value));
					} else if (localName.equals("college_id")) {
						oAttendanceObj.setCollegeId(Integer.parseInt(value));
					} else if (localName.equals("reg_id")) {
						oAttendanceObj.setRegId(Integer.parseInt(value));
					} else if (localName.equals("attend_date")) {
						Date tempDate = df1.parse(value);
						if(tempDate == null) {
							tempDate = df2.parse(value);
						}
						oAttendanceObj.setAttendDate(tempDate);
					} else if (localName.equals("attend_status")) {
						oAttendanceObj.setAttendStatus(Integer.parseInt(value));
					} else if (localName.equals("created_date")) {
						oAttendanceObj.setCreatedDate(df1.parse(value));
					} else if (localName.equals("submit_status")) {
						oAttendanceObj.setSubmitStatus(Integer.parseInt(value));
					} else if (localName.equals("OrganizerAttendanceObj")) {
						attendanceOn = false;
						attendanceList.add(oAttendanceObj);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// A new builder is made for each element, so the next element starts from empty
				// text even after an exception.
				elementValue = new StringBuilder();
				elementOn = false;
			}

		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (elementOn) {
				elementValue.append(new String(ch, start, length));
			}
		}

		public ArrayList<OrganizerEventObj> getEventList() {
			return eventList;
		}

		public ArrayList<OrganizerEventSectionObj> getEventSectionList() {
			return eventSectionList;
		}

		public ArrayList<OrganizerRegistrantObj> getRegistrantList() {
			return registrantList;
		}

		public ArrayList<OrganizerRegCollegeObj> getRegCollegeList() {
			return regCollegeList;
		}

		public ArrayList<OrganizerCollegeObj> getCollegeList() {
			return collegeList;
		}

		public ArrayList<OrganizerAttendanceObj> getAttendanceList() {
			return attendanceList;
		}
		
		public String getErrDetail(){
			return errDetail;
		}
		
	}

	/**
	 * Reads a version-history reply into one VersionHistObj. The object is created when
	 * VersionInfoResult opens, which is the root of the text that ExtractResponse returns for
	 * strSearch "VersionInfo". A field that arrives before it throws a NullPointerException and
	 * sets result -1.
	 */
	public static class myVersionHistoryHandler extends DefaultHandler {

		String elementValue = "";
		Boolean elementOn = false;
		private VersionHistObj verHisObj;
		private int result;

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			elementOn = true;

			if (localName.equals("VersionInfoResult")) {
				setVersionHistObj(new VersionHistObj());
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {

			try {
				// hist_id, is_obsolete and os_type go through parseInt, so non-numeric text in any
				// of them sets result -1; version_no and version_desc are stored as raw text.
				if (localName.equals("hist_id")) {
					verHisObj.setHistId(Integer.parseInt(elementValue));
				} else if (localName.equals("version_no")) {
					verHisObj.setVersionNo(elementValue);
				} else if (localName.equals("version_desc")) {
					verHisObj.setVersionDesc(elementValue);
				} else if (localName.equals("is_obsolete")) {
					verHisObj.setIsObsolete(Integer.parseInt(elementValue));
				} else if (localName.equals("os_type")) {
					verHisObj.setOsType(Integer.parseInt(elementValue));
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
			} finally {
				elementValue = "";
				elementOn = false;
				// A failure's -1 stays; otherwise result is 1 after any end tag.
				if (result != -1) {
					result = 1;
				}
			}

		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			Log.d("debug", "characters: " + String.valueOf(ch) + " " + start + " " + length);
			if (elementOn) {
				elementValue += new String(ch, start, length);
			}
		}

		public int getResult() {
			return result;
		}

		public VersionHistObj getVersionHistObj() {
			return verHisObj;
		}

		public void setVersionHistObj(VersionHistObj verHisObj) {
			this.verHisObj = verHisObj;
		}
	}
	
	/**
	 * Reads the first-time-login reply into one FirLoginRegistrantObj. Read getResult and
	 * getFirLoginRegistrantObj once parsing has finished.
	 */
	public static class myFirLoginRegistrantHandler extends DefaultHandler {

		String elementValue = "";
		Boolean elementOn = false;
		private FirLoginRegistrantObj firLoginRegistrantObj;
		private int result;

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			elementOn = true;

			// Same pattern as the version handler: fields need the wrapper first, and result
			// ends at 1 unless a field failed (-1).
			if (localName.equals("firstTimeLoginInStep1Result")) {
				setFirLoginRegistrantObj(new FirLoginRegistrantObj());
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {

			try {
				// Every value, reg_id and user_id included, goes to its setter as raw text with no
				// parsing. A field that arrives before the wrapper object exists throws a
				// NullPointerException, which sets result -1.
				if (localName.equals("HKAMID")) {
					firLoginRegistrantObj.setHkamid(elementValue);
				} else if (localName.equals("Surname")) {
					firLoginRegistrantObj.setSurname(elementValue);
				} else if (localName.equals("Birth_dd")) {
					firLoginRegistrantObj.setBirth_dd(elementValue);
				} else if (localName.equals("Birth_mm")) {
					firLoginRegistrantObj.setBirth_mm(elementValue);
				} else if (localName.equals("reg_id")) {
					firLoginRegistrantObj.setReg_id(elementValue);
				} else if (localName.equals("login_name")) {
					firLoginRegistrantObj.setLogin_name(elementValue);
				} else if (localName.equals("contact_email")) {
					firLoginRegistrantObj.setContact_email(elementValue);
				} else if (localName.equals("user_id")) {
					firLoginRegistrantObj.setUser_id(elementValue);
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
			} finally {
				elementValue = "";
				elementOn = false;
				if (result != -1) {
					result = 1;
				}
			}

		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			Log.d("debug", "characters: " + String.valueOf(ch) + " " + start + " " + length);
			if (elementOn) {
				elementValue += new String(ch, start, length);
			}
		}

		public int getResult() {
			return result;
		}

		public FirLoginRegistrantObj getFirLoginRegistrantObj() {
			return firLoginRegistrantObj;
		}

		public void setFirLoginRegistrantObj(FirLoginRegistrantObj firLoginRegistrantObj) {
			this.firLoginRegistrantObj = firLoginRegistrantObj;
		}
	}

	/**
	 * A variant of ExtractResponse that accepts attributes on the opening tag and unwraps a plain
	 * numeric status. Example: for "Login" and '<s:Body><LoginResult
	 * xmlns="u"><reg_id>7</reg_id></LoginResult></s:Body>' it returns
	 * "<LoginResult><reg_id>7</reg_id></LoginResult>". In that result the opening tag matches
	 * ExtractResponse's exact-tag search.
	 */
	public static String FirLoginExtractResponse(String innerStr,
			String strSearch) {
		// This tag has no closing '>', so the search also matches an opening tag with attributes,
		// such as <LoginResult xmlns=...>.
		String starttag = "<" + strSearch + "Result";
		String endtag = "</" + strSearch + "Result>";
		int endposition;
		int startposition;
		String newstring;
		int openTagEnd;

		// The opening tag must be present, because startposition is used directly as a substring
		// bound below.
		startposition = innerStr.indexOf(starttag);
		// Scanning starts just after '<', inside the tag name, and stops at the first '>', which
		// ends the opening tag because the name contains none.
		openTagEnd = startposition + 1;
		if (openTagEnd < innerStr.length() && innerStr.charAt(openTagEnd) != '>') {
			// drop any attributes of the opening tag, keeping "<...Result" and everything from its '>'
			while (openTagEnd < innerStr.length() - 1
					&& innerStr.charAt(openTagEnd) != '>') {
				openTagEnd++;
			}
			if (openTagEnd >= innerStr.length() - 1) {
				openTagEnd = startposition;
			}
			// Keeps "<" + strSearch + "Result" and joins it to the text from the tag's '>',
			// dropping both the attributes and everything before the tag: '<a><XResult
			// k="v">5</XResult>' becomes '<XResult>5</XResult>'.
			innerStr = innerStr.substring(startposition, starttag.length() + startposition)
					+ innerStr.substring(openTagEnd);
		}
		// The end tag is searched in the rewritten text, which now starts at the element, and
		// anything after the first end tag is cut off.
		endposition = innerStr.indexOf(endtag) + endtag.length();
		newstring = innerStr.substring(0, endposition);
		// The status is the whole text between "<xResult>" and the end tag, less a leading minus,
		// which the caller puts back: for "<LoginResult>1</LoginResult>" and for "-1" it is "1".
		// Any other text, such as a registrant's elements, returns the whole element.
		String statusNum = newstring.substring(starttag.length() + 1, newstring.length() - endtag.length()).replaceFirst("^-", "");
		// The pattern accepts whole numbers and decimals such as "1" or "2.5". An empty element
		// fails it: "<XResult></XResult>" leaves "", so the whole element is returned.
		if(statusNum.matches("\\d+(?:\\.\\d+)?")){
			return statusNum;
		}else {
			return newstring;
		}
	}

	/**
	 * Builds the <obj> document for a first-time-login registrant, passing every value through
	 * ToolUtil.escapeSpecCharToXMLStr. HKAMID, Surname, Birth_dd, Birth_mm, reg_id, login_name,
	 * contact_email and user_id match the names myFirLoginRegistrantHandler reads. first_name,
	 * last_name, login_psw, confirm_login_psw, OldSystem_login_name and last_login_date are only
	 * written.
	 */
	public String firLoginRegistrantToXML(FirLoginRegistrantObj obj) {

		String result="<obj>";
		
		result += "<HKAMID>" + ToolUtil.escapeSpecCharToXMLStr(obj.getHkamid()) + "</HKAMID>";
		result += "<Surname>" + ToolUtil.escapeSpecCharToXMLStr(obj.getSurname()) + "</Surname>";
		result += "<Birth_dd>" + ToolUtil.escapeSpecCharToXMLStr(obj.getBirth_dd()) + "</Birth_dd>";
		result += "<Birth_mm>" + ToolUtil.escapeSpecCharToXMLStr(obj.getBirth_mm()) + "</Birth_mm>";
		result += "<reg_id>" + ToolUtil.escapeSpecCharToXMLStr(obj.getReg_id()) + "</reg_id>";
		result += "<first_name>" + ToolUtil.escapeSpecCharToXMLStr(obj.getFirst_name()) + "</first_name>";
		result += "<last_name>" + ToolUtil.escapeSpecCharToXMLStr(obj.getLast_name()) + "</last_name>";
		result += "<login_name>" + ToolUtil.escapeSpecCharToXMLStr(obj.getLogin_name()) + "</login_name>";
		result += "<contact_email>" + ToolUtil.escapeSpecCharToXMLStr(obj.getContact_email()) + "</contact_email>";
		result += "<login_psw>" + ToolUtil.escapeSpecCharToXMLStr(obj.getLogin_psw()) + "</login_psw>";
		result += "<confirm_login_psw>" + ToolUtil.escapeSpecCharToXMLStr(obj.getConfirm_login_psw()) + "</confirm_login_psw>";
		
		// The elements appear in this fixed order, with OldSystem_login_name, last_login_date and
		// user_id after the two password fields, and the document is closed by </obj>.
		result += "<OldSystem_login_name>" + ToolUtil.escapeSpecCharToXMLStr(obj.getOldSystem_login_name()) + "</OldSystem_login_name>";
		result += "<last_login_date>" + ToolUtil.escapeSpecCharToXMLStr(obj.getLast_login_date()) + "</last_login_date>";
		result += "<user_id>" + ToolUtil.escapeSpecCharToXMLStr(obj.getUser_id()) + "</user_id>";
		result += "</obj>";

		return result;
	}
}
