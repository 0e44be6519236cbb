package framework.util;

/** User log categories, the category argument of App.WriteLog. */
public class UserLog {
    public static enum Catagory { SystemInfo, Credits }
}
