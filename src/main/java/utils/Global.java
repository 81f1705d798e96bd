package utils;

import android.content.Context;
import android.database.Cursor;

import com.galnevel.in.sewellsplay.MainClass;

/**
 * App-wide state: the count of unread messages shown on the Home badge.
 */
public class Global {

    private static Global instance;

    private int gCount = 0;

    /**
     * The method is synchronized so that two threads calling it first cannot each create an
     * instance.
     */
    public static synchronized Global getInstance() {
        if (instance == null) {
            instance = new Global();
        }
        return instance;
    }

    public int getgCount() {
        return gCount;
    }

    public void setgCount(int count) {
        gCount = count;
    }

    /** Stored messages not yet read; 0 when the table cannot be read. */
    public static int getNotificationCount(Context context, MainClass objDb) {
        int count = 0;
        try {
            // Rows whose ReadStatus is NULL are not counted, because NULL != '1' is not true in
            // SQL.
            Cursor cursor = objDb.getLocalData("SELECT MsgID FROM vMessage WHERE (ReadStatus!='1')");
            count = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }
}
