/*
 * Static entry points for device facts, clipboard, sharing, app installs, system intents and event
 * reporting, partly by delegating to helpers in the fun package. Overloads without a Context or
 * Activity fall back to NPlayerActivity.instance through getNActivity, so they need that activity
 * to have run onCreate; a few read GameApplication.instance or its oaid field instead. Many
 * getters wrap their work in a catch-all and return an empty string on any failure, including a
 * null activity, while others let exceptions reach the caller. Events passed to reportGEvent go to
 * the EventBus observers.
 */
package com.priradex.ane;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import com.priradex.ane.fun.DeviceId;
import com.priradex.ane.fun.EventBus;
import com.priradex.ane.fun.EventListener;
import com.priradex.ane.fun.InstallUtil;
import com.priradex.ane.fun.ObbCheck;
import com.priradex.ane.fun.Utils;
import com.priradex.ane.fun.VideoPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.TimeZone;

import notchtools.geek.com.notchtools.NotchTools;

public class NAPI {

    /**
     * Any exception, including one caused by a null activity, is swallowed, so the caller gets no
     * sign that the check failed.
     */
    public static void checkPermission(String permission,String content)
    {
        try {
            checkPermission(getNActivity(), permission, content);
        }
        catch (Exception exception)
        {

        }
    }
    public static void checkPermission(Context context,String permission,String content)
    {
        try {
            Utils.CheckPermission(context, permission, content);
        }
        catch (Exception exception)
        {

        }
    }

    /**
     * Returns only the first clip item, or "" when the clipboard is empty or that item holds no text.
     */
    public static String getTextFromClipboard(){// 从剪切板获取内容
        // Reads NPlayerActivity.instance directly rather than through getNActivity, so a call
        // before that activity exists throws instead of returning "".
        ClipboardManager cm = (ClipboardManager) NPlayerActivity.instance.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        if (clip != null && clip.getItemCount()>0){
            //getItemAt()得到ClipData.Item对象
            ClipData.Item item = clip.getItemAt(0);
            // getText() is null for non-text items such as a URI-only clip.
            return item.getText() == null ? "" : item.getText().toString();
        }
        return "";
    }

    public static void copyTextToClipboard(String ctext){
        copyTextToClipboard(getNActivity(),ctext);
    }
    public static void copyTextToClipboard(Activity activity, String ctext) {
        Utils.copyTextToClipboard(activity,ctext);
    }
    public static void jumpToApp(String packageName, String shortName) {
        jumpToApp(getNActivity(), packageName,  shortName);
    }

    public static void jumpToApp(Activity activity, String packageName, String shortName) {
        Utils.jumpToApp(activity,packageName,shortName);
    }

    public static void restartApplication() {
        restartApplication(getNActivity());
    }

    public static void restartApplication(Activity activity)
    {
        Utils.restartApplication(activity);
    }

    /**
     * Pattern shared by the getters below: the Context-free overload supplies the activity and
     * turns any exception into an empty string, and the Context overload catches again around the
     * helper call.
     */
    public static String getSimOperatorName() {
        try
        {
            return getSimOperatorName(getNActivity());
        }
        catch (Exception exception)
        {
            return "";
        }
    }

    public static String getSimOperatorName(Context context) {
        try {
            return Utils.getSimOperatorName(context);
        }
        catch (Exception exception)
        {
            return "";
        }
    }
    /**
     * Has no catch, so any exception from Utils reaches the caller.
     */
    public static int getDiskFreeSizeMB() {
        return Utils.GetDiskFreeSizeMB();
    }

    public static String getSerial() {
        try {
            return  DeviceId.getUDID(getNActivity());
        }
        catch (Exception exception)
        {
            return "";
        }
    }
    public static String getSerial(Context context) {
        try {
            return DeviceId.getUDID(context);
        }
        catch (Exception exception)
        {
            return "";
        }
    }

    /**
     * Returns whatever is currently held in GameApplication.oaid, which starts as "".
     */
    public static  String getOAID()
    {
        return GameApplication.oaid;
    }

    public static String getDeviceId(String pre) {
        try {
            return getDeviceId(pre,getNActivity());
        }
        catch (Exception exception)
        {
            return "";
        }
    }
    public static String getDeviceId(String pre,Context context) {
        try {
            return DeviceId.GetDeviceId(pre,context);
        }
        catch (Exception exception)
        {
            return "";
        }
    }

    public static String getImei() {
        try {
            return getImei(getNActivity());
        }
        catch (Exception exception)
        {
            return "";
        }
    }

    public static String getImei(Context context) {
        try {
            return DeviceId.GetImei(context);
        }
        catch (Exception exception)
        {
            return "";
        }
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceVersion() {
        // Joins brand, model and product with underscores.
        return String.format("%s_%s_%s", Build.BRAND, Build.MODEL, Build.PRODUCT);
    }
    public static String getTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getID();
    }

    /**
     * Parses the total from the first line of /proc/meminfo, in the kB unit that file reports.
     */
    public static long getTotalMemory() {
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String firstLine;
        String memTotal;
        long totalMemory = 0;
        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader reader = new BufferedReader(
                    fileReader, 2048);

            firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小

            // For a first line such as "MemTotal:  3809876 kB", the text after the colon trims to
            // "3809876 kB", and the part before " kB" parses to 3809876.
            memTotal = firstLine.substring(firstLine.indexOf(":") + 1).trim();
            totalMemory = Long.valueOf(memTotal.substring(0, memTotal.indexOf(" kB")));
            reader.close();

        } catch (IOException e) {
        }

        // Stays 0 when the file can't be read; only IOException is caught, so a first line without
        // the expected colon and " kB" throws instead.
        return totalMemory;
    }

    public static long getCpuMaxFrequence() {

        String result = "";

        try {
            // Runs cat as a child process to read the maximum frequency the kernel reports for the
            // first CPU core.
            String[] args = { "/system/bin/cat","/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            ProcessBuilder cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            // Each read appends the whole 24-byte buffer, so a short value such as "1800000\n" is
            // followed by zero bytes; the trim below strips them along with the newline, giving
            // 1800000.
            byte[] buffer = new byte[24];
            while (in.read(buffer) != -1) {
                result +=new String(buffer);
            }
            in.close();
        } catch (IOException ex) {
            result = "";
        }
        // An empty result means the read failed, so 0 is returned without parsing.
        if(result.equals(""))
        {
            return 0;
        }

        try{
            return Long.valueOf(result.trim());
        }
        catch (Exception exception)
        {
            // Text that isn't a plain number also gives 0.
            return 0;
        }

    }



    public static String getAndroidId()
    {
        try
        {
            // A null activity throws here and is turned into "".
            return Settings.Secure.getString(getNActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        catch (Exception e)
        {
            return "";
        }
    }

    public static String getMacAddress() {
        try {
           return getMacAddress(getNActivity());
        }
        catch (Exception exception)
        {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        try {
           return DeviceId.GetMacAddress(context);
        }
        catch (Exception exception)
        {
            return "";
        }
    }

    public static boolean isExistObb(){
        return isExistObb(getNActivity());
    }

    public static boolean isExistObb(Activity activity)
    {
        // The result is whatever ObbCheck.checkMd5 decides for this activity.
        return ObbCheck.checkMd5(activity);
    }

    public static void playMovie(String path ,boolean withSkip,EventListener listener){
        playMovie(getNActivity(),path,withSkip,listener);
    }

    public static void playMovie(Activity activity, String path,boolean withSkip,EventListener listener)
    {
        VideoPlayer.Play(activity,path,withSkip,listener,true);
    }

    public static boolean isMoviePlaying()
    {
        return VideoPlayer.isMoviePlaying();
    }

    public static String getCountry() {
        try {
            Locale l = Locale.getDefault();
            return l.getCountry();
        }
        catch (Exception exception)
        {
            return "";
        }
    }

    public static String getLanguage() {
        try {
            Locale l = Locale.getDefault();
            return l.getLanguage();
        }
        catch (Exception exception)
        {
            return "";
        }
    }

    /**
     * Uses GameApplication.instance rather than the activity, so it works as soon as the
     * application has been created.
     */
    public static String getMetaDataValue(String name) {

        try {
            PackageManager packageManager = GameApplication.instance.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(GameApplication.instance.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data.
            Object value = appInfo.metaData == null ? null : appInfo.metaData.get(name);
            if (value != null) {
                 String ret =  value.toString();
                // One leading "@" or "~" is stripped, so "@12345" comes back as "12345" while
                // "12345" is returned unchanged.
                if(ret.startsWith("@") || ret.startsWith("~"))
                {
                    return ret.substring(1);
                }
                 return ret;
            }
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        // Null means the key is absent, the manifest has no meta-data, or the package lookup
        // failed.
        return null;
    }

    public static void install(String filename)
    {
        Utils.install(getNActivity(),filename);
    }

    public static boolean hasNotch(){ return Utils.hasNotch(getNActivity());  }
    public static int getNotchHeight(){ return Utils.getNotchHeight(getNActivity()); }

    public static void reportGEvent(String type,String event)
    {
        EventBus.getInstance().notifyObservers(type,event);

    }

    /**
     * Null until NPlayerActivity.onCreate has assigned its static instance.
     */
    private static Activity getNActivity() {
        return NPlayerActivity.instance;
    }

    public static boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        // The key is appended unencoded to the end of an already percent-encoded query.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        // Returns false when startActivity throws, for example when no installed app handles this
        // URI scheme or the activity is null.
        try {
            getNActivity().startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }

    /**
     * True only means that constructing InstallUtil and calling install threw nothing.
     */
    public static boolean installApp(String path)
    {
        try {
        new InstallUtil(getNActivity(), path).install();
    }
    catch (Exception e)
    {
       Log.e("ANE",e.toString());
            return  false;
    }
        return  true;
}


    /**
     * Ends the whole process at once, so no further activity lifecycle callbacks run.
     */
    public static void forceQuit()
    {
        System.exit(0);
    }

    //分享图片
    public static void shareImageWithSystem(String path,String title){
        // Both read and write grants are added so the receiving app can open the shared content
        // URI.
        Intent shareIntent = new Intent().setAction(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri imgUri;
        if (NPlayerActivity.instance.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // insertImage returns null when the insert fails; the image is then shared without a stream.
                String url = MediaStore.Images.Media.insertImage(NPlayerActivity.instance.getContentResolver(), path, title, title);
                imgUri = url == null ? null : Uri.parse(url);
            } catch (FileNotFoundException e) {
                imgUri = null;
                e.printStackTrace();
            }
        } else {
            imgUri = Uri.fromFile(new File(path));
            // The file itself is shared here, so the image is saved to the gallery separately.
            insertImageToSystem(NPlayerActivity.instance,path);
        }
        // The MIME type is always image/png, whatever format the file at path has.
        shareIntent.setType("image/png");
        //imgUri为分享图片的Uri
        shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);

        // Wrapping in a chooser shows the system share picker with the given title.
        NPlayerActivity.instance.startActivity(Intent.createChooser(shareIntent, title));
    }

    /**
     * Returns "" on FileNotFoundException, otherwise whatever insertImage returned, which may be
     * null.
     */
    private static String insertImageToSystem(Context context,String imgPath){
        String url = "";
        try {
            url = MediaStore.Images.Media.insertImage(context.getContentResolver(), imgPath, "邀请分享", "邀请分享");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return url;
    }


    /**
     * Gives the app's internal cache directory; throws if the activity is null.
     */
    public static String getCachePath()
    {
        Activity activity = getNActivity();
        File cacheDir = activity.getCacheDir();
        return cacheDir.getAbsolutePath();
    }

    /**
     * The 0.5 rounds to nearest: with density 2.75, 10 dip gives 27.5 + 0.5 = 28 px.
     */
    public static int dip2px(int dipValue) {
        final float scale = NPlayerActivity.instance.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * With density 2.75, 28 px gives 10.18 + 0.5, truncated to 10 dip.
     */
    public static int px2dip(int pxValue) {
        final float scale = NPlayerActivity.instance.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static void FullScreenRequest()
    {
        // Posted to the UI thread because window flags may only be changed there; it makes the
        // same call as NPlayerActivity.onWindowFocusChanged.
        NPlayerActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NotchTools.getFullScreenTools().fullScreenUseStatusForOnWindowFocusChanged(NPlayerActivity.instance);
            }
    });



    }

    /**
     * Has no catch, so a URL that no app can open throws ActivityNotFoundException to the caller.
     */
    public static void StartIntent(String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        // NEW_TASK starts the viewer in its own task instead of the game's.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NPlayerActivity.instance.startActivity(intent);

   }

   /**
    * Returns the MD5 of data as lowercase hex, or "" when MD5 isn't available.
    */
   public static String encryptionMD5(byte[] data){
       //加密后的字符串
       StringBuffer buf=new StringBuffer();
       try {
           MessageDigest md=MessageDigest.getInstance("MD5");
           md.reset();
           md.update(data);
           byte digest[]=md.digest();
           int i;
           for(int offset=0;offset<digest.length;offset++){
               i=digest[offset];
               // Java bytes are signed, so a byte of -1 is shifted to 255 and printed as "ff".
               if(i<0)
                   i+=256;
               // Values below 16 get a leading zero, so 5 becomes "05" and a 16-byte digest always
               // yields 32 characters.
               if(i<16)
                   buf.append("0");
               buf.append(Integer.toHexString(i));
           }
       } catch (NoSuchAlgorithmException e) {
           e.printStackTrace();
       }
       return buf.toString();
   }

   public static String getSignMd5Str()
   {
       try {
           PackageInfo packageInfo = NPlayerActivity.instance.getPackageManager().getPackageInfo(NPlayerActivity.instance.getPackageName(), PackageManager.GET_SIGNATURES);
           Signature[] signs = packageInfo.signatures;
           // Only the first signing certificate is hashed.
           return encryptionMD5(signs[0].toByteArray());
       } catch (PackageManager.NameNotFoundException e) {
           e.printStackTrace();
           return "";
       }
   }

    public static void ShowSettings()
    {
        // Opens this package's app details page in system settings; a failure to start it is only
        // printed.
        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        Uri uri = Uri.fromParts("package", NPlayerActivity.instance.getPackageName(), null);

        intent.setData(uri);
        try {
            NPlayerActivity.instance.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
