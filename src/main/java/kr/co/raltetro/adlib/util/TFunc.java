/*
 * Static helpers used by the ad library: array concatenation, connectivity and local IPv4 checks,
 * device and carrier names, clock-time formatting and parsing, view id generation, bitmap and byte
 * array conversion, screen size, aspect ratio classification and a device-based id builder. The
 * only shared state is the counter behind generateViewId on releases before API 17. It is updated
 * with compare-and-set, so concurrent callers get distinct ids. generateId builds on strToHex, and
 * the two-argument TimeToMilisec builds on the one-argument parser.
 */
package kr.co.raltetro.adlib.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class TFunc {
    /**
     * Holds the next id handed out below API 17; only generateViewIdSdk17Under moves it.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Totals the lengths first so the result is allocated once, then copies the elements in
     * argument order: {"a"}, {}, {"b","c"} gives {"a","b","c"}. A null array argument throws, null
     * elements are copied as they are, and no arguments give an empty array.
     */
    public static String[] stringJoin(String[] ... args) {
        int cnt = 0;
        for (String[] arg : args)
            cnt += arg.length;

        String[] ret = new String[cnt];
        int idx = 0;
        for (String[] arg : args){
            for (String s : arg){
                ret[idx++] = s;
            }
        }

        return ret;
    }

    public static boolean isNetStatus(Context ctx){
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // On API 23 and up the capabilities of the active network decide. With no active network,
        // getActiveNetwork returns null, so do the capabilities, and the result stays false.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){//Android 마쉬멜로(6.0) 이상
            Network network = cm != null ? cm.getActiveNetwork() : null;
            NetworkCapabilities capabilities = cm != null ? cm.getNetworkCapabilities(network) : null;
            if(capabilities!=null){
                result = true;
            }
        }else{ //안드로이드 마쉬멜로 이하 버전 입니다.
            if(cm!=null && cm.getActiveNetworkInfo()!=null){
                result = true;
            }
        }

        return result;
    }

    public static String getLocalIpAddress() {
        try {
            // Walks the interfaces and their addresses in enumeration order and returns the first
            // non-loopback IPv4 address. A device with no such address, or a SocketException,
            // gives null.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements() ;) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException except) {
            except.printStackTrace();
        }
        return null;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getTelecomName(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkOperatorName();
    }

    public static String getDateTime(String format) {
        // A blank or whitespace-only pattern falls back to the default, and a null pattern throws.
        // Locale.US keeps month and day names in English whatever the device locale.
        if(format.trim().equals(""))
            format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        return sdf.format(new Date());
    }

    /**
     * Parses H:M:S with an optional fraction: "01:02:03.5" gives 3600000 + 120000 + 3000 + 5 =
     * 3723005, because the fraction is read as a whole number of milliseconds, so half a second
     * needs ".500". Missing parts or non-digits throw, and totals around 596 hours or more
     * overflow int.
     */
    public static int TimeToMilisec (String sTime) {
        // 형식: 00:00:00.000
        int iHour, iMinute, iSecond;
        String[] sArcSec;

        iHour = Integer.parseInt(sTime.split(":")[0]) * 60 * 60 * 1000;
        iMinute = Integer.parseInt(sTime.split(":")[1]) * 60 * 1000;

        if(sTime.split(":")[2].contains(".")){
            sArcSec = sTime.split(":")[2].split("\\.");
            iSecond = (Integer.parseInt(sArcSec[0]) * 1000) + Integer.parseInt(sArcSec[1]);
        }else{
            iSecond = Integer.parseInt(sTime.split(":")[2]) * 1000;
        }

        return iHour + iMinute + iSecond;
    }

    public static String MilisecToTime (int iMilisecond){

        int iHour = 0;
        int iMinute = 0;
        int iSecond = 0;
        String sTime = "";
        int iTemp = 0;
        // Splits the value into whole hours, then minutes, then seconds, and drops the leftover
        // milliseconds: 3723005 gives "01:02:03". Hours are not capped, so 100 hours prints three
        // digits.
        iHour = iMilisecond / (60 * 60 * 1000);
        iTemp = iMilisecond % (60 * 60 * 1000);
        iMinute = iTemp / (60 * 1000);
        iTemp = iTemp % (60 * 1000);
        iSecond = iTemp / (1000);

        sTime = String.format(Locale.KOREA, "%02d:%02d:%02d",iHour,iMinute,iSecond);
        return sTime;
    }

    public static int TimeToMilisec (String sTime, double durDivTime) {
        int iDurTime = 0;
        iDurTime = TimeToMilisec(sTime);

        // Only the exact fractions 0.25, 0.5 and 0.75 are recognised; each is exactly
        // representable, so == matches them, and any other value returns 0. The three-quarter case
        // multiplies before dividing, so 10 ms gives 7, not 6.
        if(durDivTime == 0.25)
            return iDurTime/4;
        else if(durDivTime == 0.5)
            return iDurTime/2;
        else if(durDivTime == 0.75)
            return (iDurTime*3)/4;
        else
            return 0;
    }

    public static int generateViewId(){
        // Below API 17 the local counter is used; from 17 on the platform generator is used. The
        // two sequences are separate.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
            return generateViewIdSdk17Under();
        }else{
            return View.generateViewId();
        }
    }

    private static int generateViewIdSdk17Under() {
        // Retries until compare-and-set succeeds, so two threads that read the same value cannot
        // both return it. Each call returns the old value and stores the next one: 0x00FFFFFF is
        // returned and 1 is stored.
        for (;;) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    public static Bitmap writeRespody(Context context, byte[] contentAsByteArray, String tempFileName){
        FileOutputStream fos = null;
        //파일 만들기
        try {
            // MODE_PRIVATE replaces any earlier file of this name in the app's files directory,
            // and the file stays there after decoding. On an IOException the stream is closed
            // quietly and null is returned.
            fos = context.openFileOutput(tempFileName, Context.MODE_PRIVATE);
            final DataOutputStream dos = new DataOutputStream(fos);
            dos.write(contentAsByteArray);
            dos.flush();
            dos.close();
        } catch (IOException e) {
            if (fos != null) {
                try { fos.close(); } catch (IOException ignored) { }
            }
            return null;
        }
        //만든 파일 열어서 비트맵으로 만들기
        Bitmap bitmap = null;
        // Reads the file back by its path; decodeFile gives null when the bytes are not an image
        // format it can decode.
        bitmap = BitmapFactory.decodeFile(context.getFilesDir()+"/"+ tempFileName);
        return bitmap;

    }

    public static Bitmap byteArrayToBitmap(int width, int height, byte[] data){
        try{
            // Decodes the whole array. A null array throws inside the try and gives null, and
            // decodeByteArray itself returns null for data it cannot decode.
            return BitmapFactory.decodeByteArray(data, 0, data.length);//바이트코드를 비트맵으로 변환
        } catch  (Exception e) {
            return null;
        }
    }

    public static byte[] bitmapToByteArray(Bitmap bitmap){
        byte[] reutnr_value = null;
        try{
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Always encodes as JPEG at quality 100, so any transparency is lost. A null bitmap
            // makes the call throw, and the method returns null.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            reutnr_value= stream.toByteArray();
        } catch  (Exception e) {
            return null;
        }

        return reutnr_value;
    }

    public static Point getDevice(Context ctx){
        Point device = new Point();

        // Below API 30 the context must be an Activity, because it is cast to reach the window
        // manager; from API 30 it must be tied to a display. getRealSize fills in the full screen
        // size in pixels, including the system bar areas, for the current orientation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {//30미만
            ((Activity) ctx).getWindowManager().getDefaultDisplay().getRealSize(device);
        } else {
            ctx.getDisplay().getRealSize(device);
        }

        return device;
    }

    public static int getRatio(int width, int height) {
        // 최대공약수 구하기 (유클리드 호제법)
        int small, large, tmp;
        if (width < height) {
            small = width;
            large = height;
        } else {
            small = height;
            large = width;
        }
        // While small is less than large, the first pass only swaps them. For 1920x1080 the
        // remainders run 1080, 840, 240, 120, 0, so the gcd is 120 and the ratio is 16:9. Two zero
        // sides throw ArithmeticException; one zero side reduces to 0:1.
        while ((tmp = small % large) != 0) {
            small = large;
            large = tmp;
        }
        int gcd = large;

        // The reduced sides decide the result: 0 when they differ by exactly 1 (4:3, 3:4, 2:1,
        // 5:4), 2 when they are equal (1:1), and 1 for every other ratio, 16:9 included.
        int dvdWidth = (width / gcd);
        int dvdHeight = (height / gcd);

        //비율 보고 옮고 그른다
        if ((dvdWidth == 4 && dvdHeight == 3)|| (dvdWidth == 3 && dvdHeight == 4)||
            (Math.abs(dvdWidth - dvdHeight) == 1)){
            return 0; //안좋는비율
        } else {
            if((dvdWidth == 16 && dvdHeight == 9)||
               (dvdWidth == 9  && dvdHeight == 16)||
               (Math.abs(dvdWidth - dvdHeight) != 0))
            {
                return 1;
            } else {//가로세로 같은 비율
                return 2;
            }
        }
    }

    public static String strToHex(String str) {
        String asciiString = "";
        for (int i=0; i<str.length(); i++) {
            // Each UTF-16 char becomes its code in upper-case hex, padded to two digits: "20"
            // gives "3230". Chars above 0xFF take more digits, so the output is not always twice
            // the input length.
            int tmp = str.charAt(i);
            asciiString += String.format("%02X", tmp);
        }
        return asciiString;
    }

    public static String generateId(ContentResolver contentResolver){
        String androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        Date currentTime = new Date();
        // 현재 시각을 String 타입으로 변환. yyyyMMddHHmmss 의 형식으로 표시
        String dateString = new SimpleDateFormat("yyyyMMddHHmmss").format(currentTime);
        String dateStringHex = strToHex(dateString);
        // The random part is a five-digit number from 10000 to 99999 and becomes 10 hex chars. The
        // id is therefore ANDROID_ID, a dash, the 28 hex chars of the 14-digit timestamp, a dash
        // and those 10 chars. Ids made in the same second differ only in the random part.
        String random = String.valueOf(((int) (Math.random() * 90000)) + 10000);
        String randomHex = strToHex(random);
        return androidId + "-" + dateStringHex + "-" + randomHex;
    }
}
