/*
 * Stand-in for the app's real ICSWebService.asmx web service, for tests and the README start
 * command. The real server cannot be had, so this is a small working SOAP 1.2 server on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1 on a free port. It answers the envelopes that
 * utils.WebServiceUtil builds and computes every reply from a seed data file
 * (/webservice_seed.json on the classpath: accounts with password digests, colleges, events and
 * sections dated relative to the day it starts, digit codes, points, attendance) and from what it
 * is sent. All state (failed attempts, locks, activations, passwords, attendance, logged scans,
 * sent mails) lives in memory and starts afresh with every start().
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import utils.ToolUtil;

public final class WebServiceStub {

    private static final String SOAP12_NS = "http://www.w3.org/2003/05/soap-envelope";
    private static final String SOAP11_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String PATH = "/ICSWebService.asmx";
    private static final String SOAP_CONTENT_TYPE = "application/soap+xml; charset=utf-8";
    private static final DateTimeFormatter XML_DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final int MAX_MISSES = 5;

    // ------------------------------------------------------------------ seed model (Gson)

    static final class Seed {
        String check_code;
        List<Version> versions = new ArrayList<>();
        List<College> colleges = new ArrayList<>();
        List<Fellow> fellows = new ArrayList<>();
        List<Organizer> organizers = new ArrayList<>();
        List<Event> events = new ArrayList<>();
        List<Section> sections = new ArrayList<>();
        List<Point> points = new ArrayList<>();
        List<SeedAttendance> attendance = new ArrayList<>();
    }

    static final class Version {
        int hist_id;
        int os_type;
        String version_no;
        String version_desc;
        int is_obsolete;
    }

    static final class College {
        int college_id;
        String college_code;
        String college_name_eng;
    }

    static final class Fellow {
        int reg_id;
        int user_id;
        String login_name;
        String password_digest;
        boolean activated;
        String contact_email;
        String title;
        String surname;
        String first_name;
        String name_eng;
        String name_chn;
        String birth_date;
        String sex;
        String mchk_no;
        String contact_tel;
        String contact_mobile;
        List<Integer> colleges = new ArrayList<>();
        // runtime state
        transient int misses;
        transient boolean locked;
        transient String mobile_token = "";
    }

    static final class Organizer {
        int user_id;
        String login_name;
        String password_digest;
        int org_id;
        transient int misses;
        transient boolean locked;
    }

    static final class Event {
        int event_id;
        String event_code;
        int event_type;
        int organiser_id;
        int status;
        String programme_name;
        String programme_shortname;
        String programme_name_chn;
        String programme_desc;
        String programme_desc_chn;
        List<Integer> point_colleges = new ArrayList<>();
        Map<String, Integer> college_status = new LinkedHashMap<>();
        String point_msg;
    }

    static final class Section {
        int section_id;
        int event_id;
        String section_code;
        int day;
        String start;
        String end;
        int venue_id;
        String venue_name;
        String venue_desc;
        int capacity;
        String annotation;
        String section_objective;
        int status;
        String digit_code;
        transient LocalDate date;
    }

    static final class Point {
        int reg_id;
        int college_id;
        int specialty_id;
        String specialty_code;
        String specialty_name_eng;
        String specialty_name_chi;
        int cme_cycle_id;
        String cycle_name;
        int cycle_updated_day;
        double passive_point;
        double non_passive_point;
    }

    static final class SeedAttendance {
        int attend_id;
        int reg_id;
        int section_id;
        int college_id;
        String attend_time;
        String last_attend_time;
        int attend_status;
        String event_role;
        String attend_hr;
        String annotation;
    }

    /** One attendance row held by the service (one per fellow, section and college). */
    static final class Attendance {
        int attendId;
        int regId;
        int sectionId;
        int collegeId;
        LocalDateTime attendDate;
        LocalDateTime lastAttendDate;
        LocalDateTime createdDate;
        int attendStatus;
        int attendRoleId;
        String eventRole;
        String attendHr;
        String annotation;
    }

    // ------------------------------------------------------------------ instance state

    private final Object lock = new Object();
    private final Seed seed;
    private final LocalDate anchor;
    private final List<Attendance> attendance = new ArrayList<>();
    private final List<String> sentMails = new ArrayList<>();
    private final List<String> otherCollegeScans = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextAttendId;
    private int nextHistId;
    private HttpServer server;
    private ExecutorService executor;

    private WebServiceStub(Seed seed) {
        this.seed = seed;
        this.anchor = LocalDate.now();
        for (Section s : seed.sections) {
            s.date = anchor.plusDays(s.day);
        }
        int maxId = 0;
        for (SeedAttendance a : seed.attendance) {
            Section s = section(a.section_id);
            if (s == null) continue;
            Attendance row = new Attendance();
            row.attendId = a.attend_id;
            row.regId = a.reg_id;
            row.sectionId = a.section_id;
            row.collegeId = a.college_id;
            row.attendDate = s.date.atTime(LocalTime.parse(a.attend_time));
            row.lastAttendDate = a.last_attend_time == null
                    ? row.attendDate : s.date.atTime(LocalTime.parse(a.last_attend_time));
            row.createdDate = row.attendDate;
            row.attendStatus = a.attend_status;
            row.eventRole = nz(a.event_role);
            row.attendRoleId = roleId(row.eventRole);
            row.attendHr = normaliseHours(a.attend_hr);
            row.annotation = nz(a.annotation);
            attendance.add(row);
            maxId = Math.max(maxId, a.attend_id);
        }
        nextAttendId = Math.max(maxId + 1, 10000);
        int maxHist = 0;
        for (Version v : seed.versions) maxHist = Math.max(maxHist, v.hist_id);
        nextHistId = maxHist + 1;
    }

    // ------------------------------------------------------------------ public API

    /**
     * Loads a fresh copy of the seed, starts the server on 127.0.0.1 at a free port and points
     * obj.AppInfo.ServerURL at it ("http://127.0.0.1:PORT/").
     */
    public static WebServiceStub start() {
        WebServiceStub stub = new WebServiceStub(loadSeed());
        try {
            stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind the web service stand-in", e);
        }
        stub.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "WebServiceStub");
            t.setDaemon(true);
            return t;
        });
        stub.server.setExecutor(stub.executor);
        stub.server.createContext("/", stub::handle);
        // The dispatcher thread takes its daemon flag from the thread that starts the server: start
        // it from a daemon thread so a stand-in that is never stopped does not keep the JVM alive.
        Thread starter = new Thread(stub.server::start, "WebServiceStub-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        obj.AppInfo.ServerURL = stub.getBaseUrl();
        return stub;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** Publishes a newer app version for that os_type (2 is Android). */
    public void addVersion(int osType, String versionNo) {
        synchronized (lock) {
            Version v = new Version();
            v.hist_id = nextHistId++;
            v.os_type = osType;
            v.version_no = versionNo;
            v.version_desc = "Version " + versionNo;
            v.is_obsolete = 0;
            seed.versions.add(v);
        }
    }

    /** Whether the service holds an attendance row for that fellow and section. */
    public boolean hasAttendance(int regId, int sectionId) {
        synchronized (lock) {
            for (Attendance a : attendance) {
                if (a.regId == regId && a.sectionId == sectionId) return true;
            }
            return false;
        }
    }

    /** "http://127.0.0.1:PORT/", the value given to AppInfo.ServerURL. */
    private String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // ------------------------------------------------------------------ seed loading

    private static Seed loadSeed() {
        try (InputStream in = WebServiceStub.class.getResourceAsStream("/webservice_seed.json")) {
            if (in == null) throw new IllegalStateException("/webservice_seed.json is not on the classpath");
            Gson gson = new GsonBuilder().create();
            Seed s = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
            for (Fellow f : s.fellows) {
                f.mobile_token = "";
                if (f.colleges == null) f.colleges = new ArrayList<>();
            }
            for (Event e : s.events) {
                if (e.point_colleges == null) e.point_colleges = new ArrayList<>();
                if (e.college_status == null) e.college_status = new LinkedHashMap<>();
            }
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read /webservice_seed.json", e);
        }
    }

    // ------------------------------------------------------------------ HTTP / SOAP

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!PATH.equalsIgnoreCase(ex.getRequestURI().getPath())) {
                sendPlain(ex, 404, "Not found");
                return;
            }
            // Only POST is answered here, and any other method gets 405. An ASP.NET .asmx service
            // by default answers a GET on its path with a help page, and serves its WSDL for
            // ?wsdl.
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                sendPlain(ex, 405, "POST only");
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            Element fn;
            try {
                fn = functionElement(body);
            } catch (Exception e) {
                sendFault(ex, "soap:Sender", "Malformed SOAP 1.2 envelope: " + e.getMessage());
                return;
            }
            String name = fn.getLocalName() != null ? fn.getLocalName() : fn.getNodeName();
            String result;
            synchronized (lock) {
                result = dispatch(name, new Request(fn));
            }
            if (result == null) {
                sendFault(ex, "soap:Sender", "Unknown function: " + name);
                return;
            }
            // The reply is always a SOAP 1.2 envelope sent as application/soap+xml, even when the
            // request came as SOAP 1.1, whose Body functionElement also accepts. An ASP.NET .asmx
            // service answers in the SOAP version it was sent.
            String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<soap:Envelope xmlns:soap=\"" + SOAP12_NS + "\"><soap:Body>"
                    + "<" + name + "Response xmlns=\"http://tempuri.org/\">"
                    + "<" + name + "Result>" + result + "</" + name + "Result>"
                    + "</" + name + "Response></soap:Body></soap:Envelope>";
            send(ex, 200, SOAP_CONTENT_TYPE, envelope);
        } catch (Exception e) {
            sendFault(ex, "soap:Receiver", "Server error: " + e);
        } finally {
            ex.close();
        }
    }

    private static Element functionElement(byte[] body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setExpandEntityReferences(false);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder b = f.newDocumentBuilder();
        b.setErrorHandler(new org.xml.sax.helpers.DefaultHandler() {
            @Override
            public void fatalError(org.xml.sax.SAXParseException e) throws org.xml.sax.SAXException {
                throw e;
            }
        });
        Document doc = b.parse(new ByteArrayInputStream(body));
        Element env = doc.getDocumentElement();
        if (!"Envelope".equals(env.getLocalName())) throw new IllegalArgumentException("no Envelope");
        Element bodyEl = null;
        for (Element c : children(env)) {
            if ("Body".equals(c.getLocalName())
                    && (SOAP12_NS.equals(c.getNamespaceURI()) || SOAP11_NS.equals(c.getNamespaceURI()))) {
                bodyEl = c;
                break;
            }
        }
        if (bodyEl == null) throw new IllegalArgumentException("no Body");
        List<Element> fns = children(bodyEl);
        if (fns.isEmpty()) throw new IllegalArgumentException("empty Body");
        return fns.get(0);
    }

    private static List<Element> children(Element e) {
        List<Element> out = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) out.add((Element) n);
        }
        return out;
    }

    private static String localName(Element e) {
        return e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
    }

    /** The parameters of one call: the function element's children. */
    static final class Request {
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String> obj = new LinkedHashMap<>();
        final List<Map<String, String>> attList = new ArrayList<>();

        Request(Element fn) {
            for (Element c : children(fn)) {
                String n = localName(c);
                if (n.equals("attList")) {
                    for (Element row : children(c)) {
                        Map<String, String> m = new LinkedHashMap<>();
                        for (Element field : children(row)) m.put(localName(field), field.getTextContent());
                        attList.add(m);
                    }
                } else if (n.equals("obj")) {
                    for (Element field : children(c)) obj.put(localName(field), field.getTextContent());
                } else {
                    params.put(n, c.getTextContent());
                }
            }
        }

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }
    }

    private static void send(HttpExchange ex, int code, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void sendPlain(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, "text/plain; charset=utf-8", text);
    }

    private static void sendFault(HttpExchange ex, String code, String reason) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"" + SOAP12_NS + "\"><soap:Body><soap:Fault>"
                + "<soap:Code><soap:Value>" + code + "</soap:Value></soap:Code>"
                + "<soap:Reason><soap:Text xml:lang=\"en\">" + ToolUtil.escapeSpecCharToXMLStr(reason) + "</soap:Text></soap:Reason>"
                + "</soap:Fault></soap:Body></soap:Envelope>";
        send(ex, 500, SOAP_CONTENT_TYPE, xml);
    }

    /** Returns the Result element's content, or null for an unknown function. */
    private String dispatch(String fn, Request r) {
        switch (fn) {
            case "VersionInfo": return versionInfo(r);
            case "FellowLogin": return fellowLogin(r);
            case "OrganizerLogin": return organizerLogin(r);
            case "checkFirstTimeLoginStatus": return checkFirstTimeLoginStatus(r);
            case "checkFirstTimeLoginStatusByHkamId": return checkFirstTimeLoginStatusByHkamId(r);
            case "resetPassword": return resetPassword(r);
            case "firstTimeLoginInStep1": return firstTimeLoginInStep1(r);
            case "firstTimeLoginInStep2": return firstTimeLoginInStep2(r);
            case "findMyHKAMID": return findMyHKAMID(r);
            case "changePassword": return changePassword(r);
            case "SyncFellowData": return syncFellowData(r);
            case "SubmitAttendance": return submitAttendance(r);
            case "OtherCollegeCodeDetected": return otherCollegeCodeDetected(r);
            case "GetSectionIDByRandomNumber": return getSectionIdByRandomNumber(r);
            case "SyncOrganizerEventFellowDataByNewVersion": return syncOrganizer(r, true, false);
            case "SyncOrganizerAttendanceData": return syncOrganizer(r, false, true);
            case "SyncOrganizerData": return syncOrganizer(r, true, true);
            default: return null;
        }
    }

    // ------------------------------------------------------------------ functions

    private String versionInfo(Request r) {
        if (!checkCodeOk(r)) return el("result", "-1");
        int os = toInt(r.p("os_type"), -1);
        String current = r.p("version_no");
        Version latest = null;
        for (Version v : seed.versions) {
            if (v.os_type != os) continue;
            if (latest == null || compareVersions(v.version_no, latest.version_no) > 0) latest = v;
        }
        boolean newer = latest != null && compareVersions(latest.version_no, current) > 0;
        StringBuilder sb = new StringBuilder(el("result", newer ? "1" : "0"));
        if (latest != null) {
            sb.append(el("hist_id", latest.hist_id)).append(el("version_no", latest.version_no))
              .append(el("version_desc", latest.version_desc)).append(el("is_obsolete", latest.is_obsolete))
              .append(el("os_type", latest.os_type));
        }
        return sb.toString();
    }

    private String fellowLogin(Request r) {
        if (!checkCodeOk(r)) return el("result", "-99");
        Fellow f = fellowByLogin(r.p("loginName"));
        if (f == null) return el("result", "-1");
        if (f.locked) return el("result", "-3");
        if (!f.activated) return el("result", "-4");
        if (f.password_digest == null || !f.password_digest.equalsIgnoreCase(r.p("password"))) {
            return el("result", miss(f) ? "-3" : "-2");
        }
        f.misses = 0;
        if (r.params.containsKey("mobileToken")) f.mobile_token = r.p("mobileToken");
        LocalDate birth = LocalDate.parse(f.birth_date);
        return el("result", "1") + "<regObj>"
                + el("reg_id", f.reg_id) + el("first_name", f.first_name) + el("last_name", f.surname)
                + el("title", f.title) + el("name_eng", f.name_eng) + el("name_chn", f.name_chn)
                + el("birth_date", XML_DATE.format(birth.atStartOfDay()))
                + el("sex", "F".equalsIgnoreCase(f.sex) ? "F" : "M")
                + el("mobile_token", f.mobile_token)
                + "</regObj>";
    }

    private String organizerLogin(Request r) {
        if (!checkCodeOk(r)) return el("result", "-99");
        String login = r.p("loginName");
        Organizer o = null;
        for (Organizer x : seed.organizers) {
            if (x.login_name != null && x.login_name.equalsIgnoreCase(login)) o = x;
        }
        if (o == null) return el("result", "-1");
        if (o.locked) return el("result", "-3");
        if (!o.password_digest.equalsIgnoreCase(r.p("password"))) {
            o.misses++;
            if (o.misses >= MAX_MISSES) o.locked = true;
            return el("result", o.locked ? "-3" : "-2");
        }
        o.misses = 0;
        return el("result", "1") + "<userObj>"
                + el("user_id", o.user_id) + el("login_name", o.login_name)
                + el("login_pwd", o.password_digest) + el("org_id", o.org_id)
                + "</userObj>";
    }

    private String checkFirstTimeLoginStatus(Request r) {
        List<Fellow> found = fellowsByEmail(r.p("email"));
        if (found.isEmpty()) return "-1";
        if (found.size() > 1) return "-2";
        Fellow f = found.get(0);
        if (f.locked) return "-3";
        return f.activated ? "1" : "2";
    }

    private String checkFirstTimeLoginStatusByHkamId(Request r) {
        Fellow f = fellow(toInt(r.p("HkamId"), -1));
        if (f == null) return "-1";
        if (f.locked) return "-2";
        return f.activated ? "1" : "2";
    }

    private String resetPassword(Request r) {
        Fellow f = fellow(toInt(r.p("hkamId"), -1));
        if (f == null) return "0";
        if (f.locked) return "-3";
        if (!detailsMatch(f, r.p("surname"), r.p("day"), r.p("month"))) return miss(f) ? "-3" : "-1";
        if (!f.activated) return "-2";
        f.misses = 0;
        String newPassword = randomPassword();
        f.password_digest = ToolUtil.encryption(newPassword);
        sentMails.add(f.contact_email + "|iCMECPD password reset|Your new password is " + newPassword);
        return ToolUtil.escapeSpecCharToXMLStr(f.contact_email);
    }

    private String firstTimeLoginInStep1(Request r) {
        Fellow f = fellow(toInt(r.p("hkamId"), -1));
        if (f == null) return "-1";
        if (f.locked) return "-3";
        if (!detailsMatch(f, r.p("surname"), r.p("day"), r.p("month"))) return miss(f) ? "-3" : "-1";
        if (f.activated) return "-2";
        f.misses = 0;
        LocalDate birth = LocalDate.parse(f.birth_date);
        return el("HKAMID", f.reg_id) + el("Surname", f.surname)
                + el("Birth_dd", birth.getDayOfMonth()) + el("Birth_mm", birth.getMonthValue())
                + el("reg_id", f.reg_id) + el("login_name", f.login_name)
                + el("contact_email", f.contact_email) + el("user_id", f.user_id);
    }

    private String firstTimeLoginInStep2(Request r) {
        String hkamId = nz(r.obj.get("HKAMID")).trim();
        if (hkamId.isEmpty()) hkamId = nz(r.obj.get("reg_id")).trim();
        Fellow f = fellow(toInt(hkamId, -1));
        if (f == null) return "0";
        if (!detailsMatch(f, nz(r.obj.get("Surname")), nz(r.obj.get("Birth_dd")), nz(r.obj.get("Birth_mm")))) return "-5";
        if (f.activated) return "-4";
        String loginName = r.p("loginName");
        if (loginName.isEmpty()) loginName = nz(r.obj.get("login_name")).trim();
        if (loginName.isEmpty()) return "-1";
        for (Fellow other : seed.fellows) {
            if (other != f && other.login_name != null && other.login_name.equalsIgnoreCase(loginName)) return "-1";
        }
        for (Organizer o : seed.organizers) {
            if (o.login_name != null && o.login_name.equalsIgnoreCase(loginName)) return "-1";
        }
        String email = r.p("email");
        if (!EMAIL.matcher(email).matches()) return "-2";
        String password = r.params.containsKey("password") ? r.params.get("password") : "";
        if (!validPassword(password)) return "-3";
        f.login_name = loginName;
        f.contact_email = email;
        f.password_digest = ToolUtil.encryption(password);
        f.activated = true;
        f.misses = 0;
        return "1";
    }

    private String findMyHKAMID(Request r) {
        List<Fellow> byEmail = fellowsByEmail(r.p("email"));
        if (byEmail.isEmpty()) return "0";
        List<Fellow> matches = new ArrayList<>();
        for (Fellow f : byEmail) {
            if (detailsMatch(f, r.p("surname"), r.p("day"), r.p("month"))) matches.add(f);
        }
        if (matches.isEmpty()) return "-1";
        if (matches.size() > 1) return "-2";
        Fellow f = matches.get(0);
        sentMails.add(f.contact_email + "|Your HKAM ID|Your HKAM ID is " + f.reg_id);
        return "1";
    }

    private String changePassword(Request r) {
        Fellow f = fellow(toInt(r.p("userId"), -1));
        if (f == null) return "-3";
        String oldDigest = r.p("oldPassword");
        String newDigest = r.p("newPasswrod");
        if (f.password_digest == null || !f.password_digest.equalsIgnoreCase(oldDigest)) return "-1";
        if (newDigest.equalsIgnoreCase(f.password_digest)) return "-2";
        f.password_digest = newDigest.toLowerCase(Locale.ROOT);
        f.misses = 0;
        return "1";
    }

    private String syncFellowData(Request r) {
        if (!checkCodeOk(r)) return el("result", "-1");
        Fellow f = fellow(toInt(r.p("regId"), -1));
        if (f == null) return el("result", "-2");
        for (Map<String, String> row : r.attList) {
            if (toInt(row.get("submit_status"), 0) != 0) continue;
            recordFellowAttendance(f, row);
        }
        int dayRange = toInt(r.p("eventDayRange"), 0);
        int yearRange = toInt(r.p("attendanceYearRange"), 1);
        LocalDate today = LocalDate.now();
        LocalDate from = today.plusDays(Math.min(0, dayRange));
        LocalDate to = today.plusDays(Math.max(0, dayRange));

        StringBuilder sb = new StringBuilder();
        sb.append(el("result", "1")).append(el("contactEmail", f.contact_email));

        sb.append("<pointsList>");
        for (Point p : seed.points) {
            if (p.reg_id != f.reg_id) continue;
            College c = college(p.college_id);
            sb.append("<PointObj>")
              .append(el("reg_id", p.reg_id))
              .append(el("passivepoint", decimal(p.passive_point)))
              .append(el("nonpassivepoint", decimal(p.non_passive_point)))
              .append(el("college_id", p.college_id))
              .append(el("college_code", c == null ? "" : c.college_code))
              .append(el("college_name_eng", c == null ? "" : c.college_name_eng))
              .append(el("specialty_id", p.specialty_id))
              .append(el("specialty_code", p.specialty_code))
              .append(el("specialty_name_eng", p.specialty_name_eng))
              .append(el("specialty_name_chi", p.specialty_name_chi))
              .append(el("cme_cycle_id", p.cme_cycle_id))
              .append(el("cycle_name", p.cycle_name))
              .append(el("cycle_updated_date", XML_DATE.format(anchor.plusDays(p.cycle_updated_day).atTime(8, 0))))
              .append("</PointObj>");
        }
        sb.append("</pointsList>");

        sb.append("<eventDetailList>");
        for (Section s : sortedSections()) {
            if (s.date.isBefore(from) || s.date.isAfter(to)) continue;
            Event e = event(s.event_id);
            if (e == null) continue;
            sb.append("<EventDetailObj>")
              .append(el("event_id", e.event_id))
              .append(el("programme_name", e.programme_name))
              .append(el("programme_shortname", e.programme_shortname))
              .append(el("programme_name_chn", e.programme_name_chn))
              .append(el("programme_desc", e.programme_desc))
              .append(el("programme_desc_chn", e.programme_desc_chn))
              .append(el("section_id", s.section_id))
              .append(el("event_code", e.event_code))
              .append(el("section_code", s.section_code))
              .append(el("event_date", XML_DATE.format(s.date.atStartOfDay())))
              .append(el("start_time", XML_DATE.format(startOf(s))))
              .append(el("end_time", XML_DATE.format(endOf(s))))
              .append(el("venue_name", s.venue_name))
              .append(el("venue_desc", s.venue_desc))
              .append(el("section_objective", s.section_objective))
              .append(statusTags(e))
              .append(el("eventWetherHavPointMsg", e.point_msg))
              .append("</EventDetailObj>");
        }
        sb.append("</eventDetailList>");

        LocalDateTime since = today.minusYears(Math.max(0, yearRange)).atStartOfDay();
        sb.append("<attendanceList>");
        Set<Integer> seenSections = new LinkedHashSet<>();
        for (Attendance a : sortedAttendance()) {
            if (a.regId != f.reg_id || a.attendDate.isBefore(since)) continue;
            if (!seenSections.add(a.sectionId)) continue; // one row per section for the fellow
            Section s = section(a.sectionId);
            Event e = s == null ? null : event(s.event_id);
            if (e == null) continue;
            sb.append("<AppAttendanceObj>")
              .append(el("attend_id", a.attendId))
              .append(el("section_id", a.sectionId))
              .append(el("college_id", a.collegeId))
              .append(el("reg_id", a.regId))
              .append(el("attend_role_id", a.attendRoleId))
              .append(el("attend_date", XML_DATE.format(a.attendDate)))
              .append(el("last_attend_date", XML_DATE.format(a.lastAttendDate)))
              .append(el("attend_status", a.attendStatus))
              .append(el("created_date", XML_DATE.format(a.createdDate)))
              .append(el("submit_status", 1))
              .append(el("event_code", e.event_code))
              .append(el("section_code", s.section_code))
              .append(el("programme_name", e.programme_name))
              .append(el("attend_hr", a.attendHr))
              .append(el("annotation", a.annotation))
              .append(el("event_role", a.eventRole))
              .append("</AppAttendanceObj>");
        }
        sb.append("</attendanceList>");
        return sb.toString();
    }

    private String submitAttendance(Request r) {
        if (!checkCodeOk(r)) return "-1";
        Fellow f = fellow(toInt(r.p("regId"), -1));
        if (f == null) return "-2";
        if (r.attList.isEmpty()) return "-4";
        int result = -3;
        for (Map<String, String> row : r.attList) {
            result = recordFellowAttendance(f, row);
        }
        return String.valueOf(result);
    }

    private String otherCollegeCodeDetected(Request r) {
        Map<String, String> reply = new LinkedHashMap<>();
        int eventId = toInt(r.p("eventID"), -1);
        int sectionId = toInt(r.p("sessionID"), -1);
        Section s = section(sectionId);
        if (event(eventId) != null && s != null && s.event_id == eventId) {
            otherCollegeScans.add(r.p("regID") + "|" + eventId + "|" + sectionId + "|" + r.p("collegeCode")
                    + "|" + XML_DATE.format(LocalDateTime.now()));
            reply.put("status", "1");
            reply.put("message", "This QR code belongs to an event of another college; the scan has been logged.");
        } else {
            reply.put("status", "0");
            reply.put("message", "Event not found.");
        }
        return ToolUtil.escapeSpecCharToXMLStr(new Gson().toJson(reply));
    }

    private String getSectionIdByRandomNumber(Request r) {
        String code = r.p("randomNumber");
        LocalDate today = LocalDate.now();
        Map<String, String> reply = new LinkedHashMap<>();
        for (Section s : seed.sections) {
            if (!code.isEmpty() && code.equals(s.digit_code) && s.date.equals(today)) {
                reply.put("status", "1");
                reply.put("sectionID", String.valueOf(s.section_id));
                return ToolUtil.escapeSpecCharToXMLStr(new Gson().toJson(reply));
            }
        }
        reply.put("status", "0");
        reply.put("message", "No event held today has this code.");
        return ToolUtil.escapeSpecCharToXMLStr(new Gson().toJson(reply));
    }

    private String syncOrganizer(Request r, boolean withEventData, boolean withAttendance) {
        if (!checkCodeOk(r)) return el("result", "-1");
        Organizer o = null;
        int userId = toInt(r.p("userId"), -1);
        for (Organizer x : seed.organizers) if (x.user_id == userId) o = x;
        if (o == null) return el("result", "-2");

        // apply the upload first
        for (Map<String, String> row : r.attList) {
            int sectionId = toInt(row.get("section_id"), 0);
            Section s = section(sectionId);
            Event e = s == null ? null : event(s.event_id);
            if (e == null || e.organiser_id != o.org_id) continue;
            int status = toInt(row.get("submit_status"), 0);
            int regId = toInt(row.get("reg_id"), 0);
            int collegeId = toInt(row.get("college_id"), 0);
            int attendId = toInt(row.get("attend_id"), 0);
            if (status == 9) {
                if (attendId > 0) {
                    attendance.removeIf(a -> a.attendId == attendId);
                } else {
                    attendance.removeIf(a -> a.regId == regId && a.sectionId == sectionId && a.collegeId == collegeId);
                }
            } else if (status == 0) {
                if (fellow(regId) == null) continue;
                LocalDateTime when = parseDate(row.get("attend_date"));
                Attendance existing = null;
                for (Attendance a : attendance) {
                    if (a.regId == regId && a.sectionId == sectionId && a.collegeId == collegeId) existing = a;
                }
                if (existing != null) {
                    if (when.isAfter(existing.lastAttendDate)) existing.lastAttendDate = when;
                    continue;
                }
                Attendance a = new Attendance();
                a.attendId = nextAttendId++;
                a.regId = regId;
                a.sectionId = sectionId;
                a.collegeId = collegeId;
                a.attendDate = when;
                a.lastAttendDate = when;
                a.createdDate = LocalDateTime.now().withNano(0);
                a.attendStatus = toInt(row.get("attend_status"), 0);
                a.eventRole = nz(row.get("event_role"));
                a.attendRoleId = roleId(a.eventRole);
                a.attendHr = normaliseHours(row.get("attend_hr"));
                a.annotation = nz(row.get("annotation"));
                attendance.add(a);
            }
        }

        int dayRange = toInt(r.p("eventDayRange"), -14);
        LocalDate today = LocalDate.now();
        LocalDate from = today.plusDays(Math.min(dayRange, 5));
        LocalDate to = today.plusDays(5);
        List<Section> inRange = new ArrayList<>();
        Set<Integer> eventIds = new LinkedHashSet<>();
        for (Section s : sortedSections()) {
            Event e = event(s.event_id);
            if (e == null || e.organiser_id != o.org_id) continue;
            if (s.date.isBefore(from) || s.date.isAfter(to)) continue;
            inRange.add(s);
            eventIds.add(e.event_id);
        }

        StringBuilder sb = new StringBuilder(el("result", "1"));
        if (withEventData) {
            sb.append("<eventList>");
            for (int id : eventIds) {
                Event e = event(id);
                LocalDateTime start = null, end = null;
                for (Section s : seed.sections) {
                    if (s.event_id != id) continue;
                    if (start == null || startOf(s).isBefore(start)) start = startOf(s);
                    if (end == null || endOf(s).isAfter(end)) end = endOf(s);
                }
                StringBuilder ids = new StringBuilder();
                for (int c : e.point_colleges) ids.append(c).append(',');
                sb.append("<OrganizerEventObj>")
                  .append(el("event_id", e.event_id))
                  .append(el("event_code", e.event_code))
                  .append(el("event_type", e.event_type))
                  .append(el("programme_name", e.programme_name))
                  .append(el("start_date", XML_DATE.format(start)))
                  .append(el("end_date", XML_DATE.format(end)))
                  .append(el("organiser_id", e.organiser_id))
                  .append(el("status", e.status))
                  .append(el("eventWetherHavPointMsg", e.point_msg))
                  .append(el("havPointCollegeIdListStr", ids.toString()))
                  .append(statusTags(e))
                  .append("</OrganizerEventObj>");
            }
            sb.append("</eventList>");

            sb.append("<eventSectionList>");
            for (Section s : inRange) {
                sb.append("<OrganizerEventSectionObj>")
                  .append(el("section_id", s.section_id))
                  .append(el("event_id", s.event_id))
                  .append(el("section_code", s.section_code))
                  .append(el("event_date", XML_DATE.format(s.date.atStartOfDay())))
                  .append(el("start_time", XML_DATE.format(startOf(s))))
                  .append(el("end_time", XML_DATE.format(endOf(s))))
                  .append(el("venue_id", s.venue_id))
                  .append(el("venue_desc", s.venue_desc))
                  .append(el("capacity", s.capacity))
                  .append(el("annotation", s.annotation))
                  .append(el("status", s.status))
                  .append("</OrganizerEventSectionObj>");
            }
            sb.append("</eventSectionList>");

            sb.append("<registrantList>");
            for (Fellow f : seed.fellows) {
                sb.append("<OrganizerRegistrantObj>")
                  .append(el("reg_id", f.reg_id))
                  .append(el("name_eng", f.name_eng))
                  .append(el("name_chn", f.name_chn))
                  .append(el("birth_date", XML_DATE.format(LocalDate.parse(f.birth_date).atStartOfDay())))
                  .append(el("contact_tel", f.contact_tel))
                  .append(el("contact_mobile", f.contact_mobile))
                  .append(el("contact_email", f.contact_email))
                  .append(el("title", f.title))
                  .append(el("mchk_no", f.mchk_no))
                  .append("</OrganizerRegistrantObj>");
            }
            sb.append("</registrantList>");

            sb.append("<regCollegeList>");
            for (Fellow f : seed.fellows) {
                for (int c : f.colleges) {
                    sb.append("<OrganizerRegCollegeObj>").append(el("reg_id", f.reg_id))
                      .append(el("college_id", c)).append("</OrganizerRegCollegeObj>");
                }
            }
            sb.append("</regCollegeList>");

            sb.append("<collegeList>");
            for (College c : seed.colleges) {
                sb.append("<OrganizerCollegeObj>").append(el("college_id", c.college_id))
                  .append(el("college_code", c.college_code)).append(el("college_name_eng", c.college_name_eng))
                  .append("</OrganizerCollegeObj>");
            }
            sb.append("</collegeList>");
        }
        if (withAttendance) {
            Set<Integer> sectionIds = new LinkedHashSet<>();
            for (Section s : inRange) sectionIds.add(s.section_id);
            sb.append("<attendanceList>");
            for (Attendance a : sortedAttendance()) {
                if (!sectionIds.contains(a.sectionId)) continue;
                sb.append("<OrganizerAttendanceObj>")
                  .append(el("attend_id", a.attendId))
                  .append(el("section_id", a.sectionId))
                  .append(el("college_id", a.collegeId))
                  .append(el("reg_id", a.regId))
                  .append(el("attend_date", XML_DATE.format(a.attendDate)))
                  .append(el("attend_status", a.attendStatus))
                  .append(el("created_date", XML_DATE.format(a.createdDate)))
                  .append(el("submit_status", 1))
                  .append(el("event_role", a.eventRole))
                  .append(el("annotation", a.annotation))
                  .append("</OrganizerAttendanceObj>");
            }
            sb.append("</attendanceList>");
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ attendance

    /**
     * Records one attendance uploaded by a fellow (the fellow is the caller, whatever reg_id the
     * row names). A repeat of the same fellow and section moves the last attend date of the
     * existing row and answers its attend_id. Answers the attend_id, or -3 for an unknown section.
     */
    private int recordFellowAttendance(Fellow f, Map<String, String> row) {
        int sectionId = toInt(row.get("section_id"), 0);
        Section s = section(sectionId);
        if (s == null || event(s.event_id) == null) return -3;
        LocalDateTime when = parseDate(row.get("attend_date"));
        for (Attendance a : sortedAttendance()) {
            if (a.regId == f.reg_id && a.sectionId == sectionId) {
                if (when.isAfter(a.lastAttendDate)) a.lastAttendDate = when;
                return a.attendId;
            }
        }
        Attendance a = new Attendance();
        a.attendId = nextAttendId++;
        a.regId = f.reg_id;
        a.sectionId = sectionId;
        a.collegeId = fellowCollegeFor(f, event(s.event_id), toInt(row.get("college_id"), 0));
        a.attendDate = when;
        a.lastAttendDate = when;
        a.createdDate = LocalDateTime.now().withNano(0);
        a.attendStatus = toInt(row.get("attend_status"), 1);
        a.eventRole = nz(row.get("event_role"));
        if (a.eventRole.isEmpty()) a.eventRole = "Attendee";
        a.attendRoleId = roleId(a.eventRole);
        a.attendHr = normaliseHours(row.get("attend_hr"));
        a.annotation = nz(row.get("annotation"));
        attendance.add(a);
        return a.attendId;
    }

    /** The college sent when it is one of the fellow's, else his first point-giving college, else his first. */
    private static int fellowCollegeFor(Fellow f, Event e, int sent) {
        if (f.colleges.contains(sent)) return sent;
        for (int c : f.colleges) if (e.point_colleges.contains(c)) return c;
        return f.colleges.isEmpty() ? sent : f.colleges.get(0);
    }

    private List<Attendance> sortedAttendance() {
        List<Attendance> list = new ArrayList<>(attendance);
        list.sort((a, b) -> {
            int c = b.attendDate.compareTo(a.attendDate);
            return c != 0 ? c : Integer.compare(a.attendId, b.attendId);
        });
        return list;
    }

    private List<Section> sortedSections() {
        List<Section> list = new ArrayList<>(seed.sections);
        list.sort((a, b) -> {
            int c = startOf(a).compareTo(startOf(b));
            return c != 0 ? c : Integer.compare(a.section_id, b.section_id);
        });
        return list;
    }

    // ------------------------------------------------------------------ lookups and helpers

    private boolean checkCodeOk(Request r) {
        return seed.check_code != null && seed.check_code.equals(r.p("checkCode"));
    }

    private Fellow fellow(int regId) {
        for (Fellow f : seed.fellows) if (f.reg_id == regId) return f;
        return null;
    }

    private Fellow fellowByLogin(String login) {
        if (login.isEmpty()) return null;
        for (Fellow f : seed.fellows) {
            if (f.login_name != null && !f.login_name.isEmpty() && f.login_name.equalsIgnoreCase(login)) return f;
        }
        return fellow(toInt(login, -1));
    }

    private List<Fellow> fellowsByEmail(String email) {
        List<Fellow> out = new ArrayList<>();
        if (email.isEmpty()) return out;
        for (Fellow f : seed.fellows) {
            if (f.contact_email != null && f.contact_email.trim().equalsIgnoreCase(email)) out.add(f);
        }
        return out;
    }

    private Section section(int id) {
        for (Section s : seed.sections) if (s.section_id == id) return s;
        return null;
    }

    private Event event(int id) {
        for (Event e : seed.events) if (e.event_id == id) return e;
        return null;
    }

    private College college(int id) {
        for (College c : seed.colleges) if (c.college_id == id) return c;
        return null;
    }

    /** Counts a miss; the fifth in a row locks the account. Returns whether it is now locked. */
    private static boolean miss(Fellow f) {
        f.misses++;
        if (f.misses >= MAX_MISSES) f.locked = true;
        return f.locked;
    }

    private static boolean detailsMatch(Fellow f, String surname, String day, String month) {
        LocalDate birth = LocalDate.parse(f.birth_date);
        return f.surname.trim().equalsIgnoreCase(surname.trim())
                && toInt(day, -1) == birth.getDayOfMonth()
                && toInt(month, -1) == birth.getMonthValue();
    }

    private static boolean validPassword(String p) {
        return p.length() >= 6 && p.length() <= 20
                && p.matches(".*[A-Za-z].*") && p.matches(".*[0-9].*");
    }

    private String randomPassword() {
        String letters = "abcdefghjkmnpqrstuvwxyz";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) sb.append(letters.charAt(random.nextInt(letters.length())));
        for (int i = 0; i < 4; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    private String statusTags(Event e) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Integer> s : e.college_status.entrySet()) {
            sb.append(el(s.getKey() + "_Status", s.getValue()));
        }
        return sb.toString();
    }

    private static LocalDateTime startOf(Section s) {
        return s.date.atTime(LocalTime.parse(s.start));
    }

    private static LocalDateTime endOf(Section s) {
        return s.date.atTime(LocalTime.parse(s.end));
    }

    private static int roleId(String role) {
        String r = nz(role).trim();
        if (r.startsWith("Attendee")) return 1;
        if (r.startsWith("Chairman")) return 2;
        if (r.startsWith("Speaker")) return 3;
        return r.isEmpty() ? 0 : 4;
    }

    /** Decimal hours as text: "1:30" and "1.50" both become "1.5"; empty or unreadable is "0". */
    private static String normaliseHours(String s) {
        String v = nz(s).trim();
        try {
            if (v.matches("\\d+:\\d{1,2}")) {
                String[] hm = v.split(":");
                BigDecimal h = new BigDecimal(hm[0]).add(new BigDecimal(hm[1]).divide(new BigDecimal(60), 2, java.math.RoundingMode.HALF_UP));
                return decimal(h.doubleValue());
            }
            if (v.isEmpty()) return "0";
            return decimal(Double.parseDouble(v));
        } catch (Exception e) {
            return "0";
        }
    }

    private static String decimal(double d) {
        BigDecimal b = BigDecimal.valueOf(d).stripTrailingZeros();
        if (b.signum() == 0) return "0";
        return b.toPlainString();
    }

    private static LocalDateTime parseDate(String s) {
        String v = nz(s).trim();
        try {
            return LocalDateTime.parse(v, DateTimeFormatter.ISO_LOCAL_DATE_TIME).withNano(0);
        } catch (Exception e) {
            return LocalDateTime.now().withNano(0);
        }
    }

    private static int compareVersions(String a, String b) {
        String[] x = nz(a).trim().split("\\.");
        String[] y = nz(b).trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0";
            String q = i < y.length ? y[i] : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(p), Long.parseLong(q));
            } catch (NumberFormatException e) {
                c = p.compareTo(q);
            }
            if (c != 0) return c;
        }
        return 0;
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(nz(s).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String el(String name, Object value) {
        return "<" + name + ">" + ToolUtil.escapeSpecCharToXMLStr(value == null ? "" : String.valueOf(value)) + "</" + name + ">";
    }

}
