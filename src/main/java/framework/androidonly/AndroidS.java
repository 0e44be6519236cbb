package framework.androidonly;

import android.content.Context;

/** The current activity, for framework code; each activity sets it when it starts. */
public class AndroidS {
    public static Context context;
}
