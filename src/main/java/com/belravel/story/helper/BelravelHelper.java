/*
 * Provides one Android activity's shared helpers: custom toasts, gradient row backgrounds and
 * category icons chosen by numeric id, typed key-value storage, store and app-launch intents, and
 * checks that decide whether ads or a popup are shown. Every instance method works through the
 * stored activity, so it must be set before use and can be swapped with setActivity. All
 * preference calls read and write one private file named after the app's package, through static
 * fields that every instance shares. The ad and popup checks combine network state with stored
 * flags such as IS_PREMIUM, rated_5_star and nextShowAd.
 */
package com.belravel.story.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belravel.story.DetaiActivity;
import com.belravel.story.ListStoriesActivity;
import com.belravel.story.R;

import java.io.File;

public class BelravelHelper {

    /**
     * Supplies the context for inflation, resources, preferences, system services and every
     * startActivity call, so a null or finished activity breaks all instance methods.
     */
    private AppCompatActivity tsActivity;


    /**
     * The subclass overloads store the activity just as the general one does; overload resolution
     * simply picks the most specific match.
     */
    public BelravelHelper(DetaiActivity tsActivity) {
        this.tsActivity = tsActivity;
    }
    public BelravelHelper(ListStoriesActivity tsActivity) {
        this.tsActivity = tsActivity;
    }
    public BelravelHelper(AppCompatActivity tsActivity) {
        this.tsActivity = tsActivity;
    }

    public void setActivity(AppCompatActivity activity)
    {
        tsActivity =activity;
    }
    /**
     * Builds a long toast from R.layout.toast, putting the message into its TextView with id text;
     * FILL_HORIZONTAL stretches the view across the screen width.
     */
    public void toast( String sMsg){
        LayoutInflater inflater  = tsActivity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast,(ViewGroup)tsActivity.findViewById(R.id.toast_layout_root));
        TextView tv = layout.findViewById(R.id.text);
        tv.setText(sMsg);
        Toast toast = new Toast(tsActivity.getApplicationContext());
        toast.setGravity(Gravity.FILL_HORIZONTAL,0,0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }


    /**
     * Ids 0, 2, 3, 4, 6, 7, 10 and 11 get a two-colour gradient, and any other id falls back to
     * the bg_row drawable; ids 0, 7 and 10 use the same start and end colour, so their gradient is
     * flat.
     */
    public  Drawable getBgResource(int iD)
    {
        int colorStart;
        int colorEnd;

        switch (iD)
        {
            case 0:
                colorStart = 0xfff86949;
                colorEnd=0xfff86949;
                break;

            case 10:
                colorStart = 0xffee9310;// Orange
                colorEnd=0xffee9310;
                break;

            case 2:
                colorStart = 0xffea4ab4;//Pink
                colorEnd=0xfff173c6;
                break;
            case 3:
                colorStart = 0xffa357d7;//Purple
                colorEnd=0xffb97ce3;
                break;
            case 4:
                colorStart = 0xff906fa9;
                colorEnd=0xffb096c1;
                break;
            case 7:
                colorStart = 0xff29b8e5;
                colorEnd=0xff29b8e5;
                break;
            case 6:
                colorStart = 0xff318ece;// blue
                colorEnd=0xff72aed8;
                break;
            case 11:
                colorStart = 0xff000000;
                colorEnd=0xff717171;
                break;
            default:
                return tsActivity.getResources().getDrawable(R.drawable.bg_row);
        }

        int[] colors = {colorStart, colorEnd};

        GradientDrawable gradNormal = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        // The pressed gradient runs the same colours bottom-to-top, so touching the row visibly
        // inverts the fade.
        GradientDrawable gradPressed = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            // The eight values are x/y radius pairs per corner, clockwise from top-left; an x
            // radius of 0 leaves the top-left and bottom-right corners square while the other two
            // stay rounded.
            gradNormal.setCornerRadii(new float[]
                    {0, 10, 10,10,
                            0, 10, 10,10  });

            gradPressed.setCornerRadii(new float[]
                    {0, 10, 10,10,

                            0, 10, 10,10  });
        }else {
            // Older platforms take a single uniform radius instead of per-corner radii.
            gradNormal.setCornerRadius(8);
            gradPressed.setCornerRadius(8);
        }

        // A StateListDrawable uses the first state set that matches, so the empty catch-all set
        // must be added last, or it would hide the pressed and focused states.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed}, gradPressed);
        states.addState(new int[] {android.R.attr.state_focused}, gradPressed);
        states.addState(new int[] { }, gradNormal);

        return states;


    }
    /**
     * Static, so these are shared by all instances and reassigned on every call rather than cached
     * between calls.
     */
    static private SharedPreferences pref;
    static private SharedPreferences.Editor editor;

    /**
     * Unboxing a null value throws a NullPointerException; commit writes synchronously and its
     * success result is ignored.
     */
    public void setLongPref(String key, Long value)
    {
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.putLong(key, value);
        editor.commit();
    }
    /**
     * A missing key yields 0, which isShowPopup relies on to treat an unset nextShowAd as already
     * due.
     */
    public Long getLongPref(String key)
    {
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
        return  pref.getLong(key, 0);
    }

    public void setIntPref(String key, int value)
    {
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    public int getIntPref(String key)
    {
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
        return  pref.getInt(key, 0);
    }
    public int getIntPref(String key, int defaultValue)
    {
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
        return  pref.getInt(key, defaultValue);
    }
    public void setPrefString(String key, String value) {
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }
    public String getprefString(String key)
    {
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
        return  pref.getString(key,null);
    }
    public String getprefString(String key, String defaultValue)
    {
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
        return  pref.getString(key,defaultValue);
    }

    /**
     * Removes every key in the package-named file, including IS_PREMIUM, rated_5_star and
     * nextShowAd, so the pro flag and popup timing are reset too.
     */
    public void clearPreference()
    {
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.clear();
        editor.commit();
    }
    /**
     * For example, "hello" becomes "Hello"; an empty string (charAt(0) throws) or null (the
     * builder constructor throws) is caught and returns "".
     */
    public static String firstUpperCase(String word){
        String upcase="";
        try {
            StringBuilder builder = new StringBuilder(word);
            builder.setCharAt(0, Character.toUpperCase(builder.charAt(0)));
            upcase = builder.toString();
        }catch (Exception e){}
        return upcase;
    }
    /**
     * Tries the store app's developer page through a market URI and falls back to the web store
     * page when no activity handles that scheme.
     */
    public void otherApps() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=Sample+Studio"));
            tsActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // This fallback is not wrapped, so if nothing handles the web URL either,
            // ActivityNotFoundException reaches the caller.
            tsActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=Sample+Studio")));
        }

    }
    /**
     * Launches the package when it has a launch intent; otherwise it opens the package's store
     * listing, first through the market URI and then through the web URL.
     */
    public void gotoApp(String packageName){
        if(isAppInstalled(packageName)){
            Intent LaunchIntent = tsActivity.getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            tsActivity.startActivity(LaunchIntent);
        } else{
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +  packageName));
                tsActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                tsActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "http://play.google.com/store/apps/details?id=" +  packageName)));
            }

        }

    }
    /**
     * Same two-step lookup as gotoApp's store branch, without first checking whether the package
     * is installed.
     */
    public void rateUs(String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            tsActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            tsActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
    /**
     * Only checks whether the package has a launch intent.
     */
    public boolean isAppInstalled(String packageName) {
        Intent LaunchIntent = tsActivity.getPackageManager()
                .getLaunchIntentForPackage(packageName);
        return LaunchIntent != null;
    }
    /**
     * Same custom layout as toast, but short and anchored at the bottom with a 250-pixel vertical
     * offset.
     */
    public void shortToast( String sMsg){
        LayoutInflater inflater  = tsActivity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast,(ViewGroup)tsActivity.findViewById(R.id.toast_layout_root));
        TextView tv = layout.findViewById(R.id.text);
        tv.setText(sMsg);
        Toast toast = new Toast(tsActivity.getApplicationContext());
        toast.setGravity(Gravity.BOTTOM,0,250);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
    /**
     * Returns null only for a null context; otherwise it prefers app-specific external storage
     * when mounted and uses internal app storage otherwise.
     */
    public static String getFileDir(Context context) {
        String path = null;
        if(context!=null){
            File file = null;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                    && isExternalStorageWritable()) {
                file = context.getExternalFilesDir(null);
            }
            // getExternalFilesDir can return null, and then internal app storage is used too.
            if (file == null) {
                file = context.getFilesDir();
            }
            path = file.toString();
        }

        return path;
    }
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Ads need a live connection and a non-premium user.
     */
    public boolean isShowAd() {
        return isInternetConnected() && !isProVersion();
    }
    /**
     * All four conditions must hold: connected, not premium, rated_5_star not set, and the current
     * time at or past nextShowAd; with nextShowAd unset, getLongPref gives 0, so any current time
     * qualifies.
     */
    public boolean isShowPopup() {
        return isInternetConnected() && !isProVersion()  && !getBooleanPref("rated_5_star",false) && (System.currentTimeMillis()>=getLongPref("nextShowAd"));
    }
    /**
     * Premium is stored as an int flag, where 1 means premium and 0 or a missing key means not.
     */
    public boolean isProVersion() {

        return getIntPref("IS_PREMIUM",0)==1;
    }
    public void setProVersion(boolean isPro) {
        setIntPref("IS_PREMIUM",isPro?1:0);
    }
    /**
     * Any failure, such as the service lookup returning null and the call then throwing, is logged
     * and reported as not connected.
     */
    public boolean isInternetConnected() {
        try {
            ConnectivityManager conMgr = (ConnectivityManager)
                    tsActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = conMgr.getActiveNetworkInfo();
            if (info != null && info.isConnected())
                return true;
            else
                return false;
        } catch (Exception e) {
            Log.v("error",e.toString());

        }
        return false;
    }
    /**
     * A stored key_startapp value overrides the built-in AppConfig key; a missing or empty value
     * falls back to it.
     */
    public String getKeyStartApp()
    {
        String keyStart=getprefString("key_startapp");
        if(keyStart==null || keyStart.isEmpty())
            return AppConfig.KEY_STARTAPP;
        return keyStart;
    }
    public boolean getBooleanPref(String key, boolean defaultValue)
    {
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
        return  pref.getBoolean(key, defaultValue);
    }
    public void setBooleanPref(String key, boolean value)
    {
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(), Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    /**
     * Several ids share one icon, for example 0, 29, 30 and 37 all give ic_mystories2.
     */
    public int getIconResource(int iD)
    {
        switch (iD)
        {
            case 0:
            case 37:
                return R.drawable.ic_mystories2;
            case 11:
            case 5:
            case 32:
            case 40:
                return R.drawable.ic_sad1;
            case 2:
                return R.drawable.ic_love1;
            case 4:
            case 24:
                return R.drawable.no_image2;

            case 29:
            case 30:
                return R.drawable.ic_mystories2;
            case 20:
                return R.drawable.ic_id20;

            case 3:
            case 25:
            case 33:
                return R.drawable.ic_funy1;
            case 26:
            case 34:
                return R.drawable.ic_love1;
            case 6:
            case 27:
            case 35:
                return R.drawable.ic_life;
        }
        // Unlisted ids return 0, which is never a valid resource id, so callers must treat it as
        // no icon.
        return 0;
    }

}
