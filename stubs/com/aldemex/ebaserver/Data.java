// Stand-in back end for the app (not the real service): its in-memory state, loaded with Gson from data.json.
package com.aldemex.ebaserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Data {

    public List<User> users = new ArrayList<>();
    public List<City> cities = new ArrayList<>();
    public List<Project> projects = new ArrayList<>();
    /** device_information_table rows. */
    public List<Map<String, String>> devices = new ArrayList<>();
    /** User_define_table rows (fault types: Pid 6eca12f1-...). */
    public List<Map<String, String>> dictionary = new ArrayList<>();
    /** maintenance_table rows (SourceMeunID = CityID, DocPath = HTML). */
    public List<Map<String, String>> maintenance = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<AttendancePoint> attendancePoints = new ArrayList<>();
    public List<Attendance> attendanceRecords = new ArrayList<>();
    public List<Pkg> packages = new ArrayList<>();
    public String appVersion = "1.0";
    public String apkName = "eba.apk";
    /** TokenID -> UserID of each login. */
    public Map<String, String> tokens = new HashMap<>();
    /** Uploaded files by name, e.g. "image/20240101120000.jpg" (served at /files/<name>). */
    public Map<String, byte[]> files = new HashMap<>();

    public static class User {
        public String UserID, LoginName, Password, UserName, CityID, UserGroupID, Area;
        public List<String> ProjectID = new ArrayList<>();
    }

    public static class City {
        public String CityID, CityName;
    }

    public static class Project {
        public String ProjectID, ProjectName, CityID;
        /** Checkers of the orders reported for this project's devices ("" = no check). */
        public String CheckUserIDs = "";
    }

    public static class Order {
        public String OrderID, OrderNumber, OrderTypeID = "1", State, FaultTypeID = "", FaultTypeName, LogicEquipID,
                LogicName, InstallSite, MenuName, CityName, ProcjectName, NoRepairPhoto = "", FaultDesc = "",
                CreateTime, CheckUserIDs = "", HandleUserID = "", IsVeiw = "false", HandleNote = "", Reason = "";
        public boolean IsCheck;
        public List<History> history = new ArrayList<>();
    }

    public static class History {
        public String State, HandleTime, HandleUser, HandleNote = "";
    }

    public static class AttendancePoint {
        public String AttendanceID, AttendanceName;
        public boolean IsStop;
    }

    public static class Attendance {
        public String ID, AttendanceID, AttendanceTime, AttendanceUserID, LBSStation;
        public int AttendanceType;
        public double Latitude, Longitude;
    }

    public static class Pkg {
        public String CityID, CityName, FileID, FileType, FilePath, Version, LastUpdateTime;
    }

    public User user(String id) {
        return users.stream().filter(u -> u.UserID.equals(id)).findFirst().orElse(null);
    }

    public Order order(String id) {
        return orders.stream().filter(o -> o.OrderID.equals(id)).findFirst().orElse(null);
    }

    public Map<String, String> device(String id) {
        return devices.stream().filter(d -> d.get("LogicEquipID").equals(id)).findFirst().orElse(null);
    }
}
