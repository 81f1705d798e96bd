package utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.galnevel.in.sewellsplay.MainClass;
import com.galnevel.in.sewellsplay.SearchResults;
import com.galnevel.in.sewellsplay.activity.ActivityForumDtls;

/**
 * Shared helpers for screens that hold no MainClass of their own; each hands on to the code that
 * already does the work.
 */
public class Utils {

    /** True when a network is up; otherwise shows the "check internet" toast. */
    public static boolean checkNetworkConnections(Context context) {
        // A new MainClass is made on every call just to reach its network check.
        return new MainClass(context).checkNetworkConnections();
    }

    public static String encodeTobase64(Bitmap image) {
        return ActivityForumDtls.encodeTobase64(image);
    }

    public static Bitmap decodeBase64(String input) {
        // A new SearchResults is made only to reach its decoder.
        return new SearchResults().decodeBase64(input);
    }
}
