/*
 * Static helpers shared across the app: they build HTTP request headers whose auth key and
 * credentials are encoded by adding a random 10-byte key to their UTF-8 bytes and hex-encoding the
 * result, post notifications and play sounds, save and share images, and show right-to-left styled
 * alert dialogs. Many helpers read the application singleton for resources and system services.
 * The static mainActivity reference, when set and active, receives badge counts and page updates.
 * Version code and name are looked up once and then kept in static fields.
 */
package com.peltania.schooldash;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

public class AppHelper {
    /**
     * Set elsewhere; the badge and web view helpers check it for null and isActive before touching
     * its views, but showDialogOnMain passes it on unchecked.
     */
    public static MainActivity mainActivity;

    static String sharedText = "";

    /**
     * The resource is a string, not a color resource, and it is parsed with Color.parseColor, so
     * it must hold text such as "#1A2B3C"; any other format makes parseColor throw
     * IllegalArgumentException.
     */
    public static int colorFromResource(int id)
    {
        return Color.parseColor(Application.instance.getResources().getString(id));
    }

    /**
     * For example "12" gives 12, while "12a", "" or null all give defaultValue, because parseInt
     * throws and the catch swallows the exception.
     */
    public static int parseIntOrDefault(String value, int defaultValue) {
        int result = defaultValue;  // Default value if parsing fails
        try {
            result = Integer.parseInt(value);
        }catch (Exception ex)
        {}

        return result;
    }

    /**
     * Writes the bitmap as PNG under the external storage root, in a folder named by the app_name2
     * string followed by subfolder, so subfolder needs a leading "/" to become a nested directory.
     * Returns the file, or null after showing an error dialog if anything throws.
     */
    public static File saveBitmapToFile(Activity activity, String subfolder, String filename, Bitmap bitmap) {
        String extr = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = null;
        FileOutputStream stream = null;
        try {

            File myDir = new File(extr + "/" + activity.getString(R.string.app_name2) + subfolder);
            myDir.mkdirs();
            file = new File(myDir, filename);
            stream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

            Log.d("mhd-saveImgToFile", "w=" + bitmap.getWidth() + ": " + file.getAbsolutePath());


            stream.flush();
            stream.close();
            // Grants read access to everyone, not just the owner, so that another app can open the
            // saved image.
            file.setReadable(true, false);

            return file;
        } catch (Exception e) {
            e.printStackTrace();
            // showDialog puts its second argument in the title bar, so the fixed text here is the
            // heading and the exception message is the body.
            showDialog(activity, "خطأ في حفظ الصورة",  ""+e.getMessage(), null);

        }finally{
            if(stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    public static byte[] cipherKeyA = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static byte[] cipherKeyB = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static byte[] cipherKeyC = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static SimpleDateFormat dayMonthYearFormat = new SimpleDateFormat("dd-MM-yyyy");

    public static String getHomeUrl() {
        // The logged-in home is index.aspx on the school URL; this is the page pushCountsToWebView
        // looks for before it injects counts.
        return  AppSettings.isLoggedIn()? AppSettings.getSdUrl(false) + "/index.aspx":"file:///android_asset/www/pgHome.html";
    }

    /**
     * Only two cache modes are named; any other mode is returned as its raw integer in decimal.
     */
    public static String describeCacheMode(WebView view) {
        switch (view.getSettings().getCacheMode()) {
            case WebSettings.LOAD_DEFAULT:
                return "LOAD_DEFAULT";

            case WebSettings.LOAD_CACHE_ELSE_NETWORK:
                return "LOAD_CACHE_ELSE_NETWORK";

            default:
                return "" + view.getSettings().getCacheMode();

        }
    }

    public static String trimSafe(String str) {
        return str == null ? "" : str.trim();
    }

    /**
     * Puts a backslash before every occurrence of c, for example "a'b" with c = '\'' becomes
     * "a\'b"; backslashes already in the input are not doubled.
     */
    public static String escapeChar(String input, char c) {
        return input.replace("" + c, "\\" + c);
    }

    /**
     * The output has two hex characters per UTF-8 byte of str, for example a 16-character ASCII
     * string gives 32 characters.
     */
    public static String encodeToHex(String str, byte[] bDo) {
        return toHex(applyKeyBytes(str, bDo));
    }

    /**
     * Calendar.MONTH counts from zero, hence the +1, so January becomes "01". The result always
     * has the shape yyyy-MM-dd-HH-mm and is 16 ASCII characters long for a four-digit year.
     */
    public static String formatTimestamp(Calendar date) {
        return "" + date.get(Calendar.YEAR) + "-" +
                padTwoDigits(date.get(Calendar.MONTH) + 1) + "-" +
                padTwoDigits(date.get(Calendar.DAY_OF_MONTH)) + "-" +
                padTwoDigits(date.get(Calendar.HOUR_OF_DAY)) + "-" +
                padTwoDigits(date.get(Calendar.MINUTE));
    }

    /**
     * For example 7 gives "07" and 12 gives "12"; values of 100 or more are not cut to two digits.
     */
    public static String padTwoDigits(int num) {
        return num < 10 ? "0" + num : "" + num;
    }

    /**
     * Each byte is masked to 0..255 and then split into its high and low nibble, so byte -1 (0xFF)
     * gives "FF" and 0x1A gives "1A". An empty array gives "".
     */
    public static String toHex(byte[] num) {
        char[] hexChars = new char[num.length * 2];
        for (int n = 0; n < num.length; n++) {
            int bInt = num[n] & 0xFF;
            hexChars[n * 2] = hexDigits[bInt >>> 4];
            hexChars[n * 2 + 1] = hexDigits[bInt & 0xF];
        }
        return new String(hexChars);
    }

    /**
     * Uppercase digits, so every hex string built here uses A-F rather than a-f.
     */
    private static final char[] hexDigits = "0123456789ABCDEF".toCharArray();


    /**
     * Same layout as formatTimestamp with a two-digit seconds field added at the end.
     */
    public static String formatDateTime(Calendar date) {
        return "" + date.get(Calendar.YEAR) + "-" +
                padTwoDigits(date.get(Calendar.MONTH) + 1) + "-" +
                padTwoDigits(date.get(Calendar.DAY_OF_MONTH)) + "-" +
                padTwoDigits(date.get(Calendar.HOUR_OF_DAY)) + "-" +
                padTwoDigits(date.get(Calendar.MINUTE)) + "-" +
                padTwoDigits(date.get(Calendar.SECOND));
    }

    /**
     * Adds each message byte to the key byte at the same position modulo the key length, keeping
     * the low 8 bits of the sum. For example, message byte 0x41 with key byte 0x05 gives 0x46, and
     * 0xFF with 0x02 wraps around to 0x01. With a 10-byte key, message byte 12 uses key byte 2.
     */
    public static byte[] applyKeyBytes(String message, byte[] keyBytes) {
        byte[] resultBytes;

        try {
            byte[] messageBytes = message.getBytes("UTF-8");
            int keyLength = keyBytes.length;
            resultBytes = new byte[messageBytes.length];

            for (int i = 0; i < messageBytes.length; i++) {
                int keyByteIndex = i % keyLength;
                byte messageByte = messageBytes[i];
                int keyByte = keyBytes[keyByteIndex];
                int tmpv = messageByte + keyByte;
                byte rbyte = (byte) tmpv;
                resultBytes[i] = rbyte;
            }
        } catch (Exception ex) {
            resultBytes = new byte[]{};
            ex.printStackTrace();
        }

        return resultBytes;
    }


    /**
     * Returns a raw map of header name to string. Version, SDK level and token are always present;
     * the encoded school, user and password, the auth key and the device fields are added only
     * when isLoggedin is true.
     */
    public static HashMap buildHeaders(boolean isLoggedin) {
        HashMap headers = new HashMap();
        headers.put("Masa-AppSource", "Android");
        headers.put("Masa-AppVersionStr", "" + getVersionName());
        headers.put("Masa-SdkVersion", "" + Build.VERSION.SDK_INT);
        headers.put("Masa-ReqToken", AppSettings.getToken());

        if (isLoggedin) {
            ValueHolder authKey = new ValueHolder("");
            ValueHolder sch = new ValueHolder(AppSettings.getSchoolCode());
            ValueHolder un = new ValueHolder(AppSettings.getUserName());
            ValueHolder pwd = new ValueHolder(AppSettings.getPassword());

            Log.d("mhd-HttpHeader", AppSettings.getToken() + " : " + sch.value + " : " + un);

            // The holders go in holding plain values and come back holding their hex-encoded
            // forms, which is why the headers are read from them only after this call.
            fillAuthHeaders(authKey, sch, un, pwd);

            headers.put("Masa-ReqAuthKey", authKey.value);
            headers.put("Masa-ReqSch", sch.value);
            headers.put("Masa-ReqUn", un.value);
            headers.put("Masa-ReqPwd", pwd.value);

            // Spaces become hyphens so manufacturer and model each stay a single token.
            headers.put("Masa-ManuFac", Build.MANUFACTURER.replace(" ", "-"));
            headers.put("Masa-Model", Build.MODEL.replace(" ", "-"));

        }

        return headers;
    }

    /**
     * Seeded once from the clock when the class loads and shared by every call to fillAuthHeaders.
     */
    static final Random random = new Random(System.currentTimeMillis());

    // The auth key is the hex of a fresh random key followed by the encoded timestamp;
    // school, user name and password are encoded with the same key.
    static void fillAuthHeaders(ValueHolder authKey, ValueHolder sch, ValueHolder un, ValueHolder pwd) {
        // With a 10-byte key the auth key starts with 20 hex characters, followed by 32 more for
        // the 16-character timestamp, for 52 in total.
        byte[] key = new byte[10];
        random.nextBytes(key);

        String authKeyHex = toHex(key);

        String nowStr = formatTimestamp(Calendar.getInstance());

        authKeyHex += encodeToHex(nowStr, key);
        authKey.value = authKeyHex;

        sch.value = encodeToHex((String) sch.value, key);
        un.value = encodeToHex((String) un.value, key);
        pwd.value = encodeToHex((String) pwd.value, key);
    }

    /**
     * Uses a bell sound addressed by package name and raw resource id, plus fixed small and large
     * icons from the app's drawables.
     */
    public static void showNotification(int m_id, String title, String message, Intent intent) {
        showNotificationWithOptions(m_id, title,message, Uri.parse("android.resource://" + Application.instance.getPackageName() +
                "/"+ R.raw.bell2),R.drawable.ntfy3, BitmapFactory.decodeResource(Application.instance.getResources(), R.drawable.ntfy_large3), intent);

    }

    /**
     * Posting again with the same m_id replaces the visible notification. m_id is also the
     * PendingIntent request code, so different ids keep separate pending intents, while
     * FLAG_UPDATE_CURRENT refreshes the extras for an id that is reused.
     */
    public static void showNotificationWithOptions(int m_id, String title, String message, Uri sound, int smallIcon, Bitmap largeIcon, Intent intent) {

        NotificationCompat.Builder b = new NotificationCompat.Builder(Application.instance);
        b.setLargeIcon(largeIcon);
        b.setSmallIcon(smallIcon);
        b.setContentTitle(title);
        b.setTicker(title);
        b.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(message));
        b.setContentText(message);
        b.setSound(sound);
        b.setAutoCancel(true);

        // Overwrites any flags on the caller's intent, so tapping starts the target in a fresh
        // task and clears whatever that task held.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(Application.instance,
                m_id,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        b.setContentIntent(pendingIntent);

        Notification notification = b.build();
        // Vibration is added to the built notification's defaults, on top of the sound set on the
        // builder.
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager = (NotificationManager) Application.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(m_id, notification);

    }


    /**
     * The completion listener resets and releases the player once playback ends, so each call
     * creates and frees its own MediaPlayer.
     */
    public static void playSound(Activity ctx, int resId) {
        MediaPlayer mp = MediaPlayer.create(ctx, resId);

        mp.setOnCompletionListener(new MediaCompletionReleaser());
        mp.start();
    }

    /**
     * Only types 1, 2 and 3 have sounds; any other value plays nothing.
     */
    public static void playSoundByType(Activity activity, int type) {
        switch (type) {
            case 1:
                playSound(activity, R.raw.quite_impressed);
                break;
            case 2:
                playSound(activity, R.raw.to_point);
                break;
            case 3:
                playSound(activity, R.raw.fill_inbox);
                break;
            default:
                break;
        }
    }

    /**
     * Shares through a chooser using a plain file URI; any exception, such as no matching
     * activity, is shown in an error dialog instead of being thrown.
     */
    public static void shareImage(Activity activity, File file, String title) {

        Intent shareRes;
        try {
            shareRes = new Intent(Intent.ACTION_SEND);
            Uri uri = Uri.fromFile(file);
            shareRes.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareRes.putExtra(Intent.EXTRA_STREAM, uri);
            shareRes.setType("image/*");
            activity.startActivity(Intent.createChooser(shareRes, title));

        } catch (Exception e) {
            e.printStackTrace();
            showDialog(activity, "خطأ في مشاركة الصورة", "" + e.getMessage(), null);
        }
    }

    public static File getCacheFile(Context context, String folder, String fileName) {
        // folder and fileName are concatenated directly, so folder must end with "/" to act as a
        // subdirectory of the external cache directory.
        File file = new File(context.getExternalCacheDir(), folder + fileName);
        file.getParentFile().mkdirs();
        Log.d("mhd-getFilePath2", file.getAbsolutePath());
        return file;
    }

    /**
     * msg becomes the custom coloured title view and title becomes the dialog body, whatever their
     * names suggest. A null onOkClicked still shows the OK button, which just dismisses the
     * dialog.
     */
    public static void showDialog(Activity activity, String msg, String title, DialogInterface.OnClickListener onOkClicked) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        TextView txtV = new TextView(Application.instance);
        txtV.setBackgroundColor(colorFromResource(R.color.colorBg2));
        txtV.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        txtV.setTextColor(Color.parseColor("#ffffff"));
        txtV.setPadding(20, 20, 20, 20);
        txtV.setText(msg);
        txtV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        builder.setCustomTitle(txtV);
        builder.setMessage(title);

        builder.setPositiveButton("موافق", onOkClicked);

        AlertDialog dialog = builder.create();

        // show() must come before the styling below, because the buttons and the message view are
        // only available once the dialog has been shown.
        dialog.show();


        //تعديل زر موافق
        Button dialogBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        dialogBtn.setBackgroundColor(colorFromResource(R.color.colorBg2));
        dialogBtn.setTextColor(Color.parseColor("#ffffff"));
        dialogBtn.setPadding(43, 13, 43, 13);

        // The cast assumes the button sits inside a LinearLayout, which is what lets gravity
        // position it.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialogBtn.getLayoutParams();
        params.gravity = Gravity.LEFT;
        dialogBtn.setLayoutParams(params);


        //تعديل الرسالة
        TextView messageText = dialog.findViewById(android.R.id.message);


        messageText.setGravity(Gravity.RIGHT);
        messageText.setPadding(20, 40, 20, 70);
        LinearLayout parentTxt = (LinearLayout) messageText.getParent();
        parentTxt.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);


    }

    /**
     * Same layout and argument order as showDialog, with an added cancel button styled in the
     * secondary colours and given side margins.
     */
    public static void showTwoButtonDialog(Activity activity, String msg, String title, DialogInterface.OnClickListener onOkClicked, DialogInterface.OnClickListener onCancelClicked) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        TextView txtV = new TextView(Application.instance);
        txtV.setBackgroundColor(colorFromResource(R.color.colorBg2));
        txtV.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        txtV.setTextColor(Color.parseColor("#ffffff"));
        txtV.setPadding(20, 20, 20, 20);
        txtV.setText(msg);
        txtV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        builder.setCustomTitle(txtV);
        builder.setMessage(title);

        builder.setPositiveButton("موافق", onOkClicked);
        builder.setNegativeButton("إلغاء الأمر", onCancelClicked);

        AlertDialog dialog = builder.create();

        dialog.show();


        //تعديل زر موافق
        Button dialogBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        dialogBtn.setBackgroundColor(colorFromResource(R.color.colorBg2));
        dialogBtn.setTextColor(Color.parseColor("#ffffff"));
        dialogBtn.setPadding(43, 13, 43, 13);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialogBtn.getLayoutParams();
        params.gravity = Gravity.LEFT;

        dialogBtn.setLayoutParams(params);


        //تعديل زر الغاء الامر
        Button dialogBtn2 = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        dialogBtn2.setBackgroundColor(colorFromResource(R.color.colorBg3));
        dialogBtn2.setTextColor(colorFromResource(R.color.colorFg2));
        dialogBtn2.setPadding(43, 13, 43, 13);

        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) dialogBtn2.getLayoutParams();
        params2.gravity = Gravity.LEFT;
        params2.setMargins(15, 0, 15, 0);

        dialogBtn2.setLayoutParams(params2);


        //تعديل الرسالة
        TextView messageText = dialog.findViewById(android.R.id.message);


        messageText.setGravity(Gravity.RIGHT);
        messageText.setPadding(20, 40, 20, 70);
        LinearLayout parentTxt = (LinearLayout) messageText.getParent();
        parentTxt.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);


    }


    private static Typeface customTypeface = null;


    /**
     * fontAssetName is a path inside the assets folder, and xmlLineFontFieldName must name a
     * static Typeface field, which is then replaced app-wide by reflection.
     */
    public static void applyFontFromAsset(Context context, String xmlLineFontFieldName, String fontAssetName) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        overrideTypefaceField(xmlLineFontFieldName, typeface);
    }

    /**
     * Only the exact string "0" hides the badge; any other string, including "" or "00", shows it
     * styled as a red circle.
     */
    public static void setBadge(TextView txt, String number) {

        if (number.equals("0")) {
            txt.setVisibility(View.GONE);
        } else {
            txt.setVisibility(View.VISIBLE);
            txt.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            txt.setTypeface(null, Typeface.BOLD);
            txt.setTextColor(Color.parseColor("#FFFFFF"));
            txt.setBackgroundResource(R.drawable.circle_red);
            txt.setPadding(20, 7, 20, 10);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 10, 0, 10);
            txt.setLayoutParams(params);
            txt.setText(number);
        }

    }

    public static void updateBadges(StudentStatus counts) {
        if (mainActivity != null && mainActivity.isActive) {
            setBadge((TextView) mainActivity.navigationView.getMenu().findItem(R.id.nav_grades).getActionView(),
                    "" + counts.newCountGrade);
            setBadge((TextView) mainActivity.navigationView.getMenu().findItem(R.id.nav_behav).getActionView(),
                    "" + counts.newCountBehav);
            // The payments badge adds the stored NextPay_count_active value, which defaults to 0,
            // to the new payment count, so 2 new plus 3 stored shows "5".
            setBadge((TextView) mainActivity.navigationView.getMenu().findItem(R.id.nav_payments).getActionView(),
                    "" + (counts.newCountPayment + AppSettings.getPrefs().getLong("NextPay_count_active", 0L)));
        }
    }

    public static void pushCountsToWebView(StudentStatus counts) {
        // Runs only on the logged-in home page; the text from buildMeta is inserted directly as
        // the argument of the page's SetContent JavaScript function.
        if (mainActivity != null && mainActivity.isActive && mainActivity.webView.getUrl().contains("index.aspx")) {
            mainActivity.webView.loadUrl("javascript:SetContent ( " + StudentStatus.buildMeta(counts) + " );");
        }
    }

    protected static void overrideTypefaceField(String fieldName, Typeface typeface) {
        try {
            Field field = Typeface.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            // A null target works only for static fields; missing fields and access errors are
            // printed and the current typeface stays in place.
            field.set(null, typeface);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static void showDialogOnMain(String msg, String title, DialogInterface.OnClickListener onOkClicked) {
        showDialog(mainActivity, msg, title, onOkClicked);
    }

    public static boolean matchesFlags(long uFlag, long iFlag) {

        // -1 means the caller has no flags of its own, so the stored user flags are used instead.
        if (uFlag == -1)
            uFlag = AppSettings.getUserFlags();

        boolean hasFlag16 = (uFlag & Flags.flag16) == Flags.flag16;
        boolean hasFlag1 = (uFlag & Flags.flag1) == Flags.flag1;
        boolean hasFlag = (uFlag & iFlag) == iFlag;

        // True when the user has flag16 or flag1, or has every bit in iFlag. For example, user
        // 0b0110 with iFlag 0b0100 matches, while iFlag 0 always matches.
        return hasFlag16 || hasFlag1 || hasFlag;
    }


    private static int cachedVersionCode = 0;

    public static int getVersionCode() {
        // 0 marks "not yet read", so a failed lookup leaves 0 and the lookup is tried again on the
        // next call.
        if (cachedVersionCode == 0) {
            PackageInfo manager;
            try {
                manager = Application.instance.getPackageManager().getPackageInfo(
                        Application.instance.getPackageName(), 0
                );
                cachedVersionCode = manager != null ? manager.versionCode : 0;
            } catch (PackageManager.NameNotFoundException e) {
                cachedVersionCode = 0;

                Log.d("mhd-version", "app version: " + cachedVersionCode);

            }
        }
        return cachedVersionCode;
    }

    /**
     * Unknown names and "roadmap" both fall through to the normal map type.
     */
    public static int getMapType(String name) {
        int type = GoogleMap.MAP_TYPE_NORMAL;
        switch (name) {
            case "hybrid":
                type = GoogleMap.MAP_TYPE_HYBRID;
                break;
            case "satellite":
                type = GoogleMap.MAP_TYPE_SATELLITE;
                break;
            case "terrain":
                type = GoogleMap.MAP_TYPE_TERRAIN;
                break;
            case "roadmap":
            default:
                break;
        }
        return type;
    }


    private static String cachedVersionName = "";

    public static String getVersionName() {
        // An empty string marks "not yet read", so the package lookup runs until it returns a
        // non-empty name.
        if (cachedVersionName.equals("")) {
            PackageInfo manager;
            try {
                manager = Application.instance.getPackageManager().getPackageInfo(
                        Application.instance.getPackageName(), 0
                );
                cachedVersionName = manager != null ? manager.versionName : "";
            } catch (PackageManager.NameNotFoundException e) {
                cachedVersionName = "";
            }
        }
        return cachedVersionName;
    }

    public static void cancelNotification(int ntfyId) {

        NotificationManager nMgr = (NotificationManager) Application.instance.getSystemService(Context.NOTIFICATION_SERVICE);

        // -1 clears every notification from this app; any other value cancels only that id.
        if (ntfyId == -1)
            nMgr.cancelAll();
        else
            nMgr.cancel(ntfyId);

    }

    public static int getCurrentHour() {
        // Range 0 to 23 in the device's default time zone.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static String getDeviceQuery() {
        // Starts with "&", so it must be appended to a URL that already has a query string.
        return "&os=" + Build.MANUFACTURER.replace(" ", "-") + "-" + Build.MODEL.replace(" ", "-");
    }

    /**
     * Blocks on a network read on the calling thread. Returns null on any exception, and also when
     * the data cannot be decoded as an image.
     */
    public static Bitmap loadImageFromUrl(String url) {
        Bitmap bitmap = null;
        try {
            InputStream is = (InputStream) new URL(url).getContent();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();


        } catch (Exception e) {
            Log.d("mhd-LoadImageFromWeb-ex", Log.getStackTraceString(e));
        }
        return bitmap;
    }

}
