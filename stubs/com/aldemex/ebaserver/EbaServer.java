// Stand-in back end for the app (not the real service): SOAP doAct, package files, photo upload and
// the performance page on 127.0.0.1, answering from the in-memory state in Data.
package com.aldemex.ebaserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class EbaServer implements HttpHandler {

    private static final String FAULT_TYPE_PID = "6eca12f1-4f93-4d82-b47a-762e223de04b";
    /** Package file keys, in the column order of the app's parsers (FileType 0, 1, 2). */
    private static final String[] PACKAGE_KEYS = {
        "IsDefault,UpdateTime,AddUserName,PName,DictionaryName,AddUserID,DictionaryID,UpdateUserID,Remark,Pid,IsUpdate,AddTime,UpdateUserName",
        "MaintainDept,CityID,Brand,ProjectName,MaintainerID,SupplierTel,EquipCode,Installer,Specification,UsedDate,ModelNumber,UseStateID,InstallSite,MaintainerName,InstallDate,LogicEquipID,Manufacturer,Supplier,UsedYear,EquipTypeID,SupplierContact,EquipPhotoPath,Remark,LogicName,ProjectID",
        "Brand,DocID,CreateUserID,FaultTypeID,ModelNumber,LastUpdateTime,LastUpdateUserID,DocType,DocPath,ProcessMethod,EquipTypeID,CreateTime,Remark,DocName,SourceMeunID"};
    private static final List<String> PENDING = Arrays.asList("1", "3"), PROCESSING = Arrays.asList("4", "6", "7", "11");

    /** The whole state; every access synchronises on it. */
    public final Data data;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer server;
    private ExecutorService executor;

    private EbaServer(Data data) {
        this.data = data;
        for (Data.Order o : data.orders) {
            fill(o);
        }
    }

    public static void main(String[] args) throws IOException {
        EbaServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
                args.length > 1 ? args[1] : "stubs/com/aldemex/ebaserver/data.json");
        System.out.println("EbaServer listening on 127.0.0.1:" + s.getPort());
    }

    /** Loads the data file and serves it on 127.0.0.1:port (0 = a free port). */
    public static EbaServer start(int port, String dataFile) throws IOException {
        EbaServer s;
        try (Reader r = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            s = new EbaServer(new Gson().fromJson(r, Data.class));
        }
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.server.createContext("/", s);
        s.executor = Executors.newCachedThreadPool();
        s.server.setExecutor(s.executor);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean post = "POST".equals(ex.getRequestMethod());
        int code = 200;
        String type = "text/xml; charset=utf-8";
        byte[] out;
        try {
            byte[] body = readAll(ex.getRequestBody());
            synchronized (data) {
                if (post && path.endsWith("/upload")) {
                    type = "text/plain; charset=utf-8";
                    out = upload(ex, body).getBytes(StandardCharsets.UTF_8);
                } else if (post) {
                    out = soap(body, ex.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8);
                } else if (path.endsWith("/perf")) {
                    type = "text/html; charset=utf-8";
                    out = perf(query(ex, "userid"));
                } else {
                    type = path.endsWith(".txt") ? "text/plain; charset=utf-8" : path.endsWith(".jpg") ? "image/jpeg"
                            : "application/octet-stream";
                    out = path.startsWith("/files/") ? file(path.substring(7)) : null;
                }
            }
        } catch (Exception e) {
            code = 500;
            out = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(e.toString())
                    + "</faultstring></soap:Fault>").getBytes(StandardCharsets.UTF_8);
        }
        if (out == null) {
            code = 404;
            type = "text/plain";
            out = "Not Found".getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    // ---- SOAP ----

    private String soap(byte[] body, String host) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        String operate = doc.getElementsByTagNameNS("*", "operate").item(0).getTextContent();
        JsonObject args = JsonParser.parseString(doc.getElementsByTagNameNS("*", "args").item(0).getTextContent())
                .getAsJsonObject();
        JsonObject inner;
        if ("Login".equals(operate)) {
            inner = login(args);
        } else if ("Alive".equals(operate)) {
            inner = new JsonObject();
            boolean live = data.tokens.containsKey(str(args.get("TokenID")));
            inner.addProperty("ErrorCode", live ? 0 : 1);
            inner.addProperty("ErrorMessage", live ? "" : "登录已失效");
        } else if ("Custom".equals(operate)) {
            inner = custom(args, host);
        } else {
            throw new IllegalArgumentException("Unknown operate: " + operate);
        }
        JsonObject msg = new JsonObject();
        msg.addProperty(operate + "Result", gson.toJson(inner));
        JsonObject root = new JsonObject();
        root.add("msg", msg);
        return envelope("<doActResponse xmlns=\"http://tempuri.org/\"><doActResult>" + escape(gson.toJson(root))
                + "</doActResult></doActResponse>");
    }

    private JsonObject login(JsonObject args) {
        Data.User u = data.users.stream().filter(x -> x.LoginName.equals(str(args.get("LoginName")))
                && x.Password.equals(str(args.get("Password")))).findFirst().orElse(null);
        JsonObject r = new JsonObject();
        r.addProperty("ErrorCode", u == null ? 1 : 0);
        r.addProperty("ErrorMessage", u == null ? "用户名或密码错误" : "");
        r.addProperty("UserName", u == null ? "" : u.UserName);
        r.add("Version", version());
        if (u != null) {
            String token = UUID.randomUUID().toString();
            data.tokens.put(token, u.UserID);
            r.addProperty("TokenID", token);
            r.addProperty("UserID", u.UserID);
            r.addProperty("CityID", u.CityID);
            r.addProperty("ProjectID", String.join(",", u.ProjectID));
            r.addProperty("UserGroupID", u.UserGroupID);
        }
        return r;
    }

    private JsonObject custom(JsonObject args, String host) {
        String code = str(args.get("MsgCode"));
        JsonElement p = args.has("JsonData") ? JsonParser.parseString(args.get("JsonData").getAsString()) : JsonNull.INSTANCE;
        String[] error = new String[1];
        JsonElement out = operation(code, p, host, error);
        JsonObject r = new JsonObject();
        r.addProperty("TokenID", str(args.get("TokenID")));
        r.addProperty("MsgID", str(args.get("MsgID")));
        r.addProperty("MsgTime", now("yyyy-MM-dd'T'HH:mm:ss"));
        r.addProperty("MsgCode", code);
        r.addProperty("ErrorCode", error[0] == null ? 0 : 1);
        r.addProperty("ErrorMessage", error[0] == null ? "" : error[0]);
        r.addProperty("JsonData", gson.toJson(out));
        r.add("Version", version());
        r.addProperty("Language", "zh-CN");
        return r;
    }

    /** The reply payload of a Custom MsgCode; a failure message goes into error[0]. */
    private JsonElement operation(String code, JsonElement p, String host, String[] error) {
        String id = str(p);
        JsonObject o = p.isJsonObject() ? p.getAsJsonObject() : new JsonObject();
        String uid = str(o.get("HandleUserID"));
        switch (code) {
        case "GetPendingWorkOrder":
            return orders(x -> uid.equals(x.HandleUserID) && PENDING.contains(x.State));
        case "GetProcessingWorkOrder":
            return orders(x -> uid.equals(x.HandleUserID) && PROCESSING.contains(x.State));
        case "GetCompleteWorkOrder":
            return orders(x -> uid.equals(x.HandleUserID) && Arrays.asList("8", "5").contains(x.State));
        case "GetNewWorkOrderCount":
            return new JsonPrimitive(data.orders.stream().filter(x -> id.equals(x.HandleUserID) && "false".equals(x.IsVeiw)
                    && (PENDING.contains(x.State) || PROCESSING.contains(x.State))).count());
        case "UpdateWorkDetailIsView": {
            Data.Order x = data.order(str(o.get("OrderID")));
            if (x != null) {
                x.IsVeiw = "true";
            }
            return new JsonPrimitive(x != null);
        }
        case "GetOrderDetailData": {
            Data.Order x = data.order(id);
            return x == null ? new JsonArray() : gson.toJsonTree(x.history);
        }
        case "AcceptWorkOrder":
            return new JsonPrimitive(act(o, "1", "3", "3", false) != null);
        case "ProcessWorkOrder":
            return new JsonPrimitive(act(o, "3", "4", "4", false) != null);
        case "HangUpWorkOrder":
            return new JsonPrimitive(act(o, "4,7,11", "6", "6", false) != null);
        case "UnLockHangWorkOrder":
            return new JsonPrimitive(act(o, "6", "7", "7", false) != null);
        case "CompleteWorkOrder":
            return new JsonPrimitive(act(o, "4,7,11", "8", "8", false) != null);
        case "ProcessingWorkOrder":
            return new JsonPrimitive(act(o, "4,7,11", null, "4", false) != null);
        case "RefundWorkOrder": {
            Data.Order x = act(o, "1,3,4,6,7,11", "2", "2", true);
            if (x != null) {
                x.HandleUserID = "";
            }
            return new JsonPrimitive(x != null);
        }
        case "TransferOrder": {
            Data.User to = data.user(str(o.get("AllotUserID")));
            Data.Order x = to == null ? null : act(o, "1,3", "1", "12", true);
            if (x != null) {
                x.HandleUserID = to.UserID;
                x.IsVeiw = "false";
            }
            return new JsonPrimitive(x != null);
        }
        case "CheckPassWorkOrder":
        case "CheckNotPassWorkOrder": {
            Data.Order x = data.order(str(o.get("OrderID")));
            if (x == null || !"8".equals(x.State) || !x.IsCheck || !ids(x.CheckUserIDs).contains(uid.toLowerCase())) {
                return new JsonPrimitive(false);
            }
            x.State = code.equals("CheckPassWorkOrder") ? "5" : "11";
            history(x, x.State, uid, str(o.get("HandleNote")));
            return new JsonPrimitive(true);
        }
        case "GetCheckWorkOrder": {
            String checker = str(o.get("CheckUserID")).toLowerCase();
            return orders(x -> x.IsCheck && Arrays.asList("8", "5").contains(x.State)
                    && (checker.isEmpty() || ids(x.CheckUserIDs).contains(checker))
                    && userName(x.HandleUserID).contains(str(o.get("HandleUser")))
                    && String.valueOf(x.ProcjectName).contains(str(o.get("ProcjectName"))));
        }
        case "GetAreaUserByUserID": {
            Data.User me = data.user(id);
            JsonArray a = new JsonArray();
            for (Data.User u : data.users) {
                if (me != null && !u.UserID.equals(id) && u.Area.equals(me.Area)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("UserID", u.UserID);
                    item.addProperty("UserName", u.UserName);
                    a.add(item);
                }
            }
            return a;
        }
        case "GetCityList":
            return gson.toJsonTree(data.cities);
        case "GetProjectList":
            return gson.toJsonTree(data.projects.stream().filter(x -> x.CityID.equals(id)).collect(Collectors.toList()));
        case "GetLogicEquipmentByProjectID": {
            JsonArray a = new JsonArray();
            for (Map<String, String> d : data.devices) {
                if (d.get("ProjectID").equals(id)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("LogicEquipID", d.get("LogicEquipID"));
                    item.addProperty("LogicName", d.get("LogicName"));
                    item.addProperty("EquipCodep", d.get("EquipCode"));
                    item.addProperty("EquipTypeID", d.get("EquipTypeID"));
                    a.add(item);
                }
            }
            return a;
        }
        case "GetMainOrderData": {
            String state = str(o.get("State"));
            Date start = time(str(o.get("StartTime"))), end = time(str(o.get("EndTime")));
            return orders(x -> category(x, state) && String.valueOf(x.ProcjectName).contains(str(o.get("ProcjectName")))
                    && (start == null || !time(x.CreateTime).before(start)) && (end == null || !time(x.CreateTime).after(end)));
        }
        case "GetEquitMaintenanceInfo":
            return orders(x -> x.LogicEquipID.equals(str(o.get("LogicEquipID"))) && x.OrderTypeID.equals(str(o.get("OrderTypeID"))));
        case "PostApplyWorkOrder":
            return report(o, error);
        case "GetAttendanceByID": {
            Data.AttendancePoint a = data.attendancePoints.stream().filter(x -> x.AttendanceID.equals(id)).findFirst().orElse(null);
            if (a == null) {
                error[0] = "签到点不存在";
                return JsonNull.INSTANCE;
            }
            return gson.toJsonTree(a);
        }
        case "InAttendance":
        case "OutAttendance": {
            Data.Attendance a = gson.fromJson(o, Data.Attendance.class);
            if (data.user(a.AttendanceUserID) == null) {
                error[0] = "用户不存在";
            } else if (data.attendancePoints.stream().noneMatch(x -> x.AttendanceID.equals(a.AttendanceID) && !x.IsStop)) {
                error[0] = "签到点无效或已过期";
            } else {
                a.ID = UUID.randomUUID().toString();
                if (a.AttendanceTime == null) {
                    a.AttendanceTime = now("yyyy-MM-dd HH:mm:ss");
                }
                data.attendanceRecords.add(a);
            }
            return new JsonPrimitive(error[0] == null);
        }
        case "GetOfflinePackageData":
            return gson.toJsonTree(data.packages.stream().filter(x -> !id.equals("0") || x.FileType.equals("0"))
                    .collect(Collectors.toList()));
        case "GetPerformanceUrl":
            return new JsonPrimitive("http://" + host + "/perf");
        default:
            error[0] = "Unknown MsgCode: " + code;
            return JsonNull.INSTANCE;
        }
    }

    /** Moves the assignee's order from one of the states in from to to (null = unchanged); null if refused. */
    private Data.Order act(JsonObject p, String from, String to, String historyState, boolean reasonNote) {
        Data.Order x = data.order(str(p.get("OrderID")));
        String uid = str(p.get("HandleUserID"));
        if (x == null || !uid.equals(x.HandleUserID) || !Arrays.asList(from.split(",")).contains(x.State)) {
            return null;
        }
        if (to != null) {
            x.State = to;
        }
        x.HandleNote = str(p.get("HandleNote"));
        x.Reason = str(p.get("Reason"));
        history(x, historyState, uid, reasonNote ? x.Reason : x.HandleNote);
        return x;
    }

    /** PostApplyWorkOrder: a new order for the device's maintainer. */
    private JsonElement report(JsonObject p, String[] error) {
        Map<String, String> d = data.device(str(p.get("LogicEquipID")));
        Data.User creator = data.user(str(p.get("CreateUserID")));
        if (d == null || creator == null || data.user(d.get("MaintainerID")) == null) {
            error[0] = d == null ? "设备不存在" : "用户不存在";
            return new JsonPrimitive(false);
        }
        Data.Order x = new Data.Order();
        x.OrderID = UUID.randomUUID().toString();
        x.OrderNumber = String.format("WO-%04d", data.orders.size() + 1);
        x.State = "1";
        x.LogicEquipID = d.get("LogicEquipID");
        x.FaultTypeID = str(p.get("FaultTypeID"));
        x.FaultDesc = str(p.get("FaultDesc"));
        x.NoRepairPhoto = str(p.get("NoRepairPhoto"));
        x.CreateTime = now("yyyy-MM-dd'T'HH:mm:ss");
        x.HandleUserID = d.get("MaintainerID");
        x.CheckUserIDs = data.projects.stream().filter(j -> j.ProjectID.equals(d.get("ProjectID"))).map(j -> j.CheckUserIDs)
                .findFirst().orElse("");
        x.IsCheck = !x.CheckUserIDs.isEmpty();
        fill(x);
        history(x, "1", creator.UserID, x.FaultDesc);
        data.orders.add(x);
        return new JsonPrimitive(x.OrderID);
    }

    /** Copies the device, city and fault type names into the order. */
    private void fill(Data.Order x) {
        Map<String, String> d = data.device(x.LogicEquipID);
        x.LogicName = d.get("LogicName");
        x.InstallSite = d.get("InstallSite");
        x.MenuName = x.ProcjectName = d.get("ProjectName");
        x.CityName = data.cities.stream().filter(c -> c.CityID.equals(d.get("CityID"))).map(c -> c.CityName).findFirst().orElse("");
        x.FaultTypeName = data.dictionary.stream().filter(r -> FAULT_TYPE_PID.equals(r.get("Pid"))
                && r.get("DictionaryID").equals(x.FaultTypeID)).map(r -> r.get("DictionaryName")).findFirst().orElse("");
    }

    private void history(Data.Order x, String state, String uid, String note) {
        Data.History h = new Data.History();
        h.State = state;
        h.HandleTime = now("yyyy-MM-dd'T'HH:mm:ss");
        h.HandleUser = userName(uid);
        h.HandleNote = note;
        x.history.add(h);
    }

    private JsonArray orders(Predicate<Data.Order> filter) {
        JsonArray a = new JsonArray();
        for (Data.Order x : data.orders) {
            if (filter.test(x)) {
                JsonObject item = gson.toJsonTree(x).getAsJsonObject();
                item.remove("history");
                a.add(item);
            }
        }
        return a;
    }

    /** GetMainOrderData state choice: 3 to handle, 4 in progress, 5 awaiting check, 6 finished, "" any. */
    private static boolean category(Data.Order x, String state) {
        switch (state) {
        case "3":
            return PENDING.contains(x.State);
        case "4":
            return PROCESSING.contains(x.State);
        case "5":
            return x.State.equals("8") && x.IsCheck;
        case "6":
            return x.State.equals("5") || x.State.equals("8") && !x.IsCheck;
        default:
            return state.isEmpty();
        }
    }

    // ---- files, upload, page ----

    private byte[] file(String name) throws IOException {
        if (data.files.containsKey(name)) {
            return data.files.get(name);
        }
        if (name.equals("version.txt")) {
            return (data.appVersion + "\n" + data.apkName + "\n").getBytes(StandardCharsets.UTF_8);
        }
        if (name.equals("apk/" + data.apkName)) {
            return ("APK " + data.apkName + " " + data.appVersion).getBytes(StandardCharsets.UTF_8);
        }
        for (Data.Pkg p : data.packages) {
            if (p.FilePath.equals("/" + name)) {
                int type = Integer.parseInt(p.FileType);
                List<Map<String, String>> rows = type == 0 ? data.dictionary : type == 1 ? data.devices : data.maintenance;
                JsonArray a = new JsonArray();
                for (Map<String, String> r : rows) {
                    if (type == 0 || p.CityID.equals(r.get(type == 1 ? "CityID" : "SourceMeunID"))) {
                        JsonObject item = new JsonObject();
                        for (String k : PACKAGE_KEYS[type].split(",")) {
                            item.addProperty(k, r.containsKey(k) ? r.get(k) : "");
                        }
                        a.add(item);
                    }
                }
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
                    gz.write(gson.toJson(a).getBytes(StandardCharsets.UTF_8));
                }
                return bos.toByteArray();
            }
        }
        return null;
    }

    /** Multipart upload: stores the file part under the fileName query parameter. */
    private String upload(HttpExchange ex, byte[] body) throws IOException {
        String name = query(ex, "fileName");
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String s = new String(body, StandardCharsets.ISO_8859_1);
        int start = s.indexOf("\r\n\r\n") + 4;
        int end = s.lastIndexOf("\r\n--" + type.substring(type.indexOf("boundary=") + 9));
        if (name == null || !type.contains("boundary=") || start < 4 || end < start) {
            return "FAIL";
        }
        data.files.put(name, Arrays.copyOfRange(body, start, end));
        return "OK";
    }

    private byte[] perf(String userId) {
        Data.User u = data.user(userId);
        if (u == null) {
            return null;
        }
        Map<String, Integer> count = new TreeMap<>();
        for (Data.Order x : data.orders) {
            if (x.HandleUserID.equals(userId)) {
                count.merge(x.State, 1, Integer::sum);
            }
        }
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>绩效</title></head><body><h1>")
                .append(u.UserName).append("</h1><table><tr><th>State</th><th>工单数</th></tr>");
        count.forEach((k, v) -> sb.append("<tr><td>").append(k).append("</td><td>").append(v).append("</td></tr>"));
        return sb.append("</table></body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    // ---- helpers ----

    private String userName(String id) {
        Data.User u = data.user(id);
        return u == null ? "" : u.UserName;
    }

    private static List<String> ids(String csv) {
        return Arrays.asList(String.valueOf(csv).toLowerCase().split(","));
    }

    private static JsonObject version() {
        JsonObject v = new JsonObject();
        for (String k : new String[] {"Major", "Minor", "Build", "Revision", "MajorRevision", "MinorRevision"}) {
            v.addProperty(k, k.equals("Major") ? 1 : 0);
        }
        return v;
    }

    private static String str(JsonElement e) {
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** Parses yyyy-MM-ddTH:m:s (fraction ignored); null if empty or unreadable. */
    private static Date time(String t) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'H:m:s").parse(t);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String query(HttpExchange ex, String key) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        for (String kv : q == null ? new String[0] : q.split("&")) {
            if (kv.startsWith(key + "=")) {
                return URLDecoder.decode(kv.substring(key.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1;) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
