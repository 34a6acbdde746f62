/*
 * Static helpers shared across the app: storage paths under an external-storage root folder, album
 * navigation and sharing, plain HTTP and file I/O, ID and album-code generation and checks, flags
 * kept in SharedPrefs, toasts, and wallpaper setting. Album codes tie most of it together: they
 * are generated or normalized here, checked by isAlbumCodeValid, and then become folder names
 * under the root folder and path segments of share links. Several methods read resources and
 * system services through the static DrabeZoApp.ctx, so that context must be set before they run.
 * Nothing here holds instance state except the shared SecureRandom used for code generation.
 */
package com.drabezo.mobileapp.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drabezo.mobileapp.R;
import com.drabezo.mobileapp.activities.PhotoStreamListActivity;
import com.drabezo.mobileapp.model.Album;
import com.drabezo.mobileapp.services.AlbumService;
import com.drabezo.mobileapp.services.PhotoService;
import com.tentica.sdk.CustomIntent;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	public static final int RESIZE_ON_UPLOAD_MAX_SIZE = 1024;

	/**
	 * Every album and deleted-photo path is built from this, so album folders end up as <external
	 * storage>/drabezo/<albumCode>.
	 */
	public static String getDrabeZoRootFolder() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/drabezo";
	}
	public static String getDrabeZoDeletedPhotosFolder() {
		return getDrabeZoRootFolder() + "/deleted";
	}
	/**
	 * The album code is stored in AlbumService before the activity starts, so the new screen can
	 * read the selection as well as the "tagAlbumCode" extra; a null action leaves the intent's
	 * default action in place.
	 */
	public static void openAlbum(Context ctx, String albumCode, String action) {
		AlbumService.setSelectedAlbumCode(albumCode);
		Intent myIntent = new Intent(ctx, PhotoStreamListActivity.class);
		myIntent.putExtra("tagAlbumCode", albumCode);
		if (action != null) {
			myIntent.setAction(action);
		}
		ctx.startActivity(myIntent);
	}
	/**
	 * Fetches each URL in turn and appends every body to one string, so two URLs give their
	 * responses run together. readLine drops line breaks, so multi-line bodies come back as a
	 * single line. An IOException on one URL is printed and the loop moves on to the next, and no
	 * URLs at all gives "".
	 */
	public static String doServerHttpGet(String... urls) {
		String response = "";
		for (String url : urls) {        
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			try {
				HttpResponse httpResponse = client.execute(httpGet);
				InputStream content = httpResponse.getEntity().getContent();
				BufferedReader buffer = new BufferedReader(new InputStreamReader(content));
				String s = "";
				while ((s = buffer.readLine()) != null) {
					response += s;
				}
				buffer.close();
			} catch (IOException e) {
				System.err.println(e.getCause());
			}
		}
		return response;     
	}

	/**
	 * Shared by randomizeAlbumCode and getRandomAlbumCode.
	 */
	static Random rnd = new SecureRandom();

	/**
	 * Walks the view tree depth-first. It detaches each background drawable's callback and removes
	 * a group's children only after recursing into them. It is an instance method, so it needs a
	 * Utils object.
	 */
	public void unbindDrawables(View view) 
	{
	    if (view.getBackground() != null) 
	    {
	        view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup)
	    {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
	        {
	          unbindDrawables(((ViewGroup) view).getChildAt(i));       
	        }
	        ((ViewGroup) view).removeAllViews();
	    }
	}

	/**
	 * Reuses the stored ID unless it is null, "000" or shorter than two characters. A new ID is
	 * "d_" plus the current time and a random int below 1e9, both in base 32, for example 1000
	 * becomes "v8". It is saved at once so later calls return the same value.
	 */
	public static String getDeviceId() {
		String deviceId = SharedPrefs.getString(SharedPrefs.DEVICE_ID);

		if (deviceId==null || deviceId.equalsIgnoreCase("000") || deviceId.length()<2) {
			Random random = new Random();
			deviceId = "d_" + Long.toString(Calendar.getInstance().getTimeInMillis(), 32) + Long.toString(random.nextInt(1000000000), 32);
			SharedPrefs.putString(SharedPrefs.DEVICE_ID, deviceId);
		}

		return deviceId;
	}
	
	/**
	 * Accepts codes of three or more characters made only of digits, lowercase letters and '_';
	 * for example "ab_1" passes and "Ab1" fails. The literal "null" is rejected in any case, since
	 * a null code turned into text gives that string.
	 */
	public static Boolean isAlbumCodeValid(String albumCode) {
		if (albumCode==null)
			return false;
		if (albumCode.equalsIgnoreCase("null"))
			return false;
		int len = albumCode.length();
		if (len<3)
			return false;
		for(int i=0; i<len; i++) {
			char c = albumCode.charAt(i);
			if (!Character.isDigit(c) && !Character.isLowerCase(c) && !(c=='_'))
				return false;
		}
		return true;
	}
	
	/**
	 * The preference picks between the album's preview page and its direct page under the API base
	 * URL. The utm_term value is the last six hex characters of the share text's MD5, so links
	 * sent with the same text carry the same tag.
	 */
	public static String getAlbumUri(Context context, String albumCode) {
		Uri.Builder link;
        if (SharedPrefs.getBool(SharedPrefs.SHARE_PREVIEW_ONLY)) {
        	link = APIxMix.getBaseUrl().appendPath("album").appendPath(albumCode).appendPath("preview");
        } else {
        	link = APIxMix.getBaseUrl().appendPath(albumCode);
        }
        String smsBodyHash = md5(AlbumService.getShareSmsBody(context));
        link.appendQueryParameter("utm_term", smsBodyHash.substring(smsBodyHash.length()-6));		//tag the link with part of a hash of the share text
        return link.toString();
	}

	/**
	 * Hex comes from BigInteger, which drops leading zeros, so the result can be shorter than 32
	 * characters. Any exception yields "".
	 */
	public static String md5(String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = s.getBytes("UTF-8");
			digest.update(bytes,0,bytes.length);
			return new BigInteger(1, digest.digest()).toString(16);
		}
		catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 36 characters, digits then lowercase letters, which is the same set isAlbumCodeValid allows
	 * besides '_'.
	 */
	static final String ALPHANUM = "0123456789abcdefghijklmnopqrstuvwxyz";

	//gets an array of all the files located within any subdirectories of a given directory.
	public static ArrayList<File> getFilesFromSubdirectories(File parentDirectory) {
		// The filter admits only directories, and skips "deleted" and "null" in any case, so loose
		// files in the parent itself are never returned.
		FileFilter myfilter = new FileFilter() {
			public boolean accept(File file) {
				if (file.isDirectory()) {
					String folder = file.getName();	//used to prevent from pulling deleted photos into stream
					boolean restrictedFolder = (folder.equalsIgnoreCase("deleted") || folder.equalsIgnoreCase("null"));	
					if (!restrictedFolder) {
						return true;	//photos are stored in the subdirectory
					}
				}
				return false;
			}
		};
		File[] listAllSubdirectories = parentDirectory.listFiles(myfilter);

		// The method returns null, not an empty list, when the parent has no eligible
		// subdirectories or cannot be listed. Callers must check for null.
		ArrayList<File> picFiles = null;

		if (listAllSubdirectories != null && listAllSubdirectories.length != 0) {
			List<File> directories = new ArrayList<File>(Arrays.asList(listAllSubdirectories));
			picFiles = new ArrayList<File>();

			// Only one level deep: files directly inside each subdirectory are collected, and
			// nested folders are skipped.
			for (File subdirectory : directories) {
				if (subdirectory.isDirectory()) {
					File[] singleDirectoryImages = subdirectory.listFiles();
					if (singleDirectoryImages != null)
						for (File singleImage: singleDirectoryImages) {
							if (singleImage.isFile()) {	//prevent adding folders
								picFiles.add(singleImage); 
							}
						}
				}
			}
		}
		return picFiles;
	}

	/**
	 * Returns "no_version_name" if the package lookup fails.
	 */
	public static String getVersionName() {
		String version = "no_version_name";
		try {
			version = DrabeZoApp.ctx.getPackageManager().getPackageInfo(DrabeZoApp.ctx.getPackageName(), 0 ).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	public static float batteryPercent(Context context) {

		float percentage = 50.0f;

		// Passing a null receiver for this sticky broadcast returns the last battery intent
		// without registering anything.
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		if (filter != null) {
			Intent batteryStatus = context.getApplicationContext().registerReceiver(null, filter);

			if (batteryStatus != null && batteryStatus.hasExtra(BatteryManager.EXTRA_LEVEL) && batteryStatus.hasExtra(BatteryManager.EXTRA_SCALE)) {
			    int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			    int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			    // level/scale is a fraction, for example 80/100 gives 0.8.
			    percentage = (float) level / scale;
			}
		}
		return percentage;
	}

	public static String stripSuffixFromFileName(String fileName) {
		// Cuts at the last dot only when it is past the first character, so "a.b.jpg" becomes
		// "a.b" and ".nomedia" stays unchanged.
		int pos = fileName.lastIndexOf(".");
	    if (pos > 0) {
	        return fileName.substring(0, pos);
	    }
	    return fileName;
	}

	/**
	 * Case-insensitive match of the whole string against the pattern. The pattern is compiled
	 * again on every call.
	 */
	public static boolean isEmail(String email) {
	    //Set the email pattern string
	    Pattern p = Pattern.compile("^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$", Pattern.CASE_INSENSITIVE);
	  
	    //Match the given string with the pattern and check whether match is found 
	    return p.matcher(email).matches();
	} 
	
	public static void sendFeedback(Context ctx) {
		// SENDTO with a mailto URI limits the chooser to email apps. The body carries the app
		// version name and the numeric SDK level.
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:feedback@mail.example?subject=feedback&body=" + 
				"\n\n\n" + 
				"DrabeZo version: " + getVersionName() +
				"\nAndroid version: " + Build.VERSION.SDK_INT));
		ctx.startActivity(Intent.createChooser(intent, i18n(R.string.love_feedback)));
	}
	
	/**
	 * The context is cast to Activity, so callers must pass an Activity.
	 */
	public static void tellFriend(Context context) {
		String sms_body = Utils.i18n(R.string.tell_a_friend_body);
		Intent sendIntent = new Intent();
	    sendIntent.setAction(Intent.ACTION_SEND);
	    sendIntent.putExtra(Intent.EXTRA_TEXT, sms_body);
	    sendIntent.setType("text/plain");
	    CustomIntent.startActivity((Activity) context, sendIntent);
	}

	/**
	 * Decimal string of a value from 0 to 1,000,000,000. It is not zero-padded, so its length
	 * varies.
	 */
	public static String randomizeAlbumCode() {
		return Long.valueOf(Math.round(rnd.nextDouble() * 1000000000)).toString();
	}
	/**
	 * Builds len characters from ALPHANUM, so any len of at least 3 gives a code that
	 * isAlbumCodeValid accepts.
	 */
	public static String getRandomAlbumCode(int len) {
	    StringBuilder sb = new StringBuilder(len);
	    for( int i = 0; i < len; i++ ) 
	      sb.append( ALPHANUM.charAt( rnd.nextInt(ALPHANUM.length()) ) );
	    return sb.toString();
	}

	public static void subscribeToPushNotifications(Context ctx) {
	}

	/**
	 * Returns the country part of the configuration locale, for example "US", not the language.
	 */
	public static String getUserLocale(Context ctx) {
		String countryCode = ctx.getResources().getConfiguration().locale.getCountry();
		return countryCode;		//may return an empty string
	}
	/**
	 * Returns 0 if the package lookup fails.
	 */
	public static int getVersionNumber() {
		int vnum = 0;
		try {
			vnum = DrabeZoApp.ctx.getPackageManager().getPackageInfo(DrabeZoApp.ctx.getPackageName(), 0 ).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return vnum;
	}
	/**
	 * True only when there is an active network that reports itself connected.
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		boolean result = false;
		ConnectivityManager conMgr = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr != null) {
			NetworkInfo activeNetwork = conMgr .getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isConnected()) {
				result = true;
			}
		}
			return result;
	}
	/**
	 * Every child of the group is cast to RadioButton, so the group must hold nothing else.
	 */
	public static void setAllRadioButtonsInGroupToEnabled(RadioGroup rg, boolean setEnabled) {
		for(int i =0; i < rg.getChildCount(); i++) {
            ((RadioButton)rg.getChildAt(i)).setEnabled(setEnabled);
        }
		return;
	}
	/**
	 * URLs with no http or https scheme get a fixed host prefix. Data goes to "<fileName>.tmp"
	 * first and is renamed only after the whole stream is written, so the final name never shows a
	 * partial file. A malformed URL is printed and swallowed, while other IOExceptions reach the
	 * caller.
	 */
	public static void downloadFileAndSaveToFolder(final Activity act, String fileUrl, String targetFolder, String fileName, Long timestamp) throws IOException {
		try {
	        if(!fileUrl.contains("http://") && !fileUrl.contains("https://")){
	        	fileUrl = "https://photos.example" + fileUrl;
	        }
			URL url = new URL(fileUrl);
			//create the new connection
			URLConnection ucon = url.openConnection();			
			//set up some things on the connection
			ucon.connect();	
		    
			InputStream inputStream = ucon.getInputStream();
			File file = new File(targetFolder, fileName + ".tmp");
			FileOutputStream fileOutput = new FileOutputStream(file);
			//create a buffer...
			byte[] buffer = new byte[1024];
			int bufferLength = 0;
			while (( bufferLength = inputStream.read(buffer)) > 0 ) {
				fileOutput.write(buffer, 0, bufferLength);
			}
			fileOutput.close();
			inputStream.close();

			String fullFilePath = file.getAbsolutePath().replace(".tmp", "");
			
			File renamedFile = new File(fullFilePath);
			if (file.exists())
				file.renameTo(renamedFile);

			// Giving the file the given timestamp as its modified time lets date-sorted views
			// order it by that time rather than by download time.
			if (timestamp != null)
				renamedFile.setLastModified(timestamp);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public static String getAlbumFolder(String albumCode) {
		return getDrabeZoRootFolder() + "/" + albumCode; 
	}

	/**
	 * Creates <album folder>/friends, with any missing parents, on first access.
	 */
	public static File getAlbumFriendsPhotosFolder(String albumCode) {
		File directory = new File(getAlbumFolder(albumCode) + "/friends");
		if (!directory.exists()) {	//create the directory
			directory.mkdirs();
		}
		return directory;
	}

	/**
	 * Returns null when the text is not valid JSON or has no "message" key, since getString throws
	 * JSONException for a missing key.
	 */
	public static String parseServerResultForUserMessage(Context ctx, String serverResultText) {
		String returnMessage = null;
		try {
			JSONObject json = new JSONObject(serverResultText);
			returnMessage = json.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return returnMessage;
	}

	/**
	 * Children are deleted first because File.delete fails on a directory that is not empty.
	 */
	public static void deleteFolderRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            deleteFolderRecursive(child);

	    fileOrDirectory.delete();
	}

	/**
	 * Disabled while a debugger is attached.
	 */
	public static boolean isTrackingEnabled() {
		return !Debug.isDebuggerConnected();
	}
	/**
	 * Shows the message only when Config reports dev mode.
	 */
	public static void showDebugToast(Context ctx, String message) {
		if (Config.isDevMode()) {
			Utils.toast(ctx, message);			
		}
	}
	public static void toastCenter(Context ctx, String message) {
		Toast toast = Toast.makeText(ctx, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	public static void toast(Context ctx, int i18nKey) {
		toast(ctx, i18n(i18nKey));
	}

	public static void toast(Context ctx, String message) {
		toast(ctx, message, Toast.LENGTH_SHORT);
	}

	public static void toast(Context ctx, String message, int duration) {
		Toast.makeText(ctx, message, duration).show();
	}

	/**
	 * Copies in 1 KB chunks and overwrites dst if it exists.
	 */
	public static void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}
	
	public static void copyFile(String src, String dst) throws IOException {
		copyFile((new File(src)), new File(dst));
	}
	
	/**
	 * Looks up the media DATA column for a content URI. If the query gives no cursor, the URI's
	 * own path is returned instead.
	 */
	public static String getRealPathFromURI(Activity act, Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = act.getContentResolver().query(contentUri, proj, null, null, null);
		if(cursor == null)
		{
			return contentUri.getPath();
		}
		else 
		{
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			String path = cursor.getString(column_index);
			cursor.close();
			return path;
		}
	}

	/**
	 * Returns null for a null array or an index at or past the end, instead of throwing.
	 */
	public static Object getArrayElementSafely(Object[] ar, int i) {
		Object o = null;
		if (ar != null) {
			if (ar.length > i) {
				o = ar[i];
			}
		}
		return o;
	}

	/**
	 * Resolves a string resource through the app-wide context, so it works without an Activity.
	 */
	public static String i18n(int resource_id) {
		return DrabeZoApp.ctx.getResources().getString(resource_id);
	}

	/**
	 * Two nulls count as a match, and one null as no match. Lowercasing with Locale.US keeps
	 * results from depending on the device language, for example Turkish dotted and dotless i.
	 */
	public static boolean containsIgnoreCase(String str, String searchStr)     
	{
	    if(str == null || searchStr == null) return str == searchStr;

	    return str.toLowerCase(Locale.US).indexOf(searchStr.toLowerCase(Locale.US)) != -1;
	}

	public static void setGalleryRefreshNeeded(boolean b) {
		SharedPrefs.putBool(SharedPrefs.IS_GALLERY_REFRESH_NEEDED, b);
	}

	public static boolean getGalleryRefreshNeeded() {
		return SharedPrefs.getBool(SharedPrefs.IS_GALLERY_REFRESH_NEEDED);
	}

	public static void setAlbumListRefreshNeeded(boolean b) {
		SharedPrefs.putBool(SharedPrefs.IS_ALBUM_LIST_REFRESH_NEEDED, b);
	}

	public static boolean getAlbumListRefreshNeeded() {
		return SharedPrefs.getBool(SharedPrefs.IS_ALBUM_LIST_REFRESH_NEEDED);
	}
	
	/**
	 * Null-safe: two nulls are equal, and one null is never equal to a string.
	 */
	public static boolean equals(String str1, String str2) {
		return (str1 != null && str2 != null) ? str1.equals(str2) : str1 == str2;
	}
	
	/**
	 * Normalizes a string to make it a valid album code.
	 */
	public static String normalizeAlbumCode(String str) {
		// Replaces every character outside letters, digits and '_' with '_', then lowercases, so
		// "My Trip!" becomes "my_trip_". A code shorter than three characters, or "null", still
		// fails isAlbumCodeValid.
		return str == null ? null : str.replaceAll("[^a-zA-Z0-9_]", "_").toLowerCase(Locale.US);
	}

	/**
	 * Any exception from the service lookup or cancel is ignored.
	 */
	public static void dismissNotification(int notificationId) {
		try {
			NotificationManager mNotificationManager = (NotificationManager) DrabeZoApp.ctx.getSystemService(Context.NOTIFICATION_SERVICE);	        
			mNotificationManager.cancel(notificationId);
		} catch (Exception e) {}
	}

	/**
	 * The separator goes only between items, so ["a","b","c"] with "," gives "a,b,c" and an empty
	 * list gives "".
	 */
	public static String concatStringsWSep(List<String> strings, String separator) {
	    StringBuilder sb = new StringBuilder();
	    String sep = "";
	    for(String s: strings) {
	        sb.append(sep).append(s);
	        sep = separator;
	    }
	    return sb.toString();
	}

	public static void setEmailModified(boolean b) {
		SharedPrefs.putBool("email_modified", b);		
	}

	public static boolean checkIfNewUser() {	//True if there is no first use timestamp or it lies within the last 24 hours.
		// 24 * 3600 * 1000 = 86,400,000 ms, one day. A stored value of 0 means no first use was
		// recorded, which also counts as new.
		if (SharedPrefs.getLong(SharedPrefs.FIRST_USE_TIMESTAMP) == 0 || System.currentTimeMillis() - (24 * 3600 * 1000) <= SharedPrefs.getLong(SharedPrefs.FIRST_USE_TIMESTAMP)) {
			return true;
		}
		return false;
	}
	
	public static boolean isEmailModified() {
		return SharedPrefs.getBool("email_modified");
	}

	/**
	 * Checks if the app has been granted a permission, e.g. Manifest.permission.WRITE_EXTERNAL_STORAGE.
	 */
	public static boolean checkPermission(Context ctx, String fromManifestDotPermissionClass)      { 
	    PackageManager pm = ctx.getPackageManager();
	    int hasPerm = pm.checkPermission(fromManifestDotPermissionClass, ctx.getPackageName());

	    return hasPerm == PackageManager.PERMISSION_GRANTED;
	} 
	
	/**
	 * Opens the app's own listing through a market: URI and shows a toast if no installed app
	 * handles it.
	 */
	public static void openOurPlayStoreListing(Context activity){
	    final String packageName = activity.getPackageName();
	    try{
	        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	    }catch (ActivityNotFoundException anfe){
	        Toast.makeText(activity, "Couldn't launch the market", Toast.LENGTH_LONG).show();
	    }
	}
	
	public static void writeBmpFile(Bitmap bmp, File f) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			// PNG is lossless, so the quality argument of 80 has no effect on the output. The
			// stream is closed in finally even if compress throws.
			bmp.compress(Bitmap.CompressFormat.PNG, 80, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out!=null) {
					out.close();
				}
			} catch (Exception ex) {

			}
		}
	}
	
	/**
	 * Removes at most one leading copy, so "xxabc" with "x" gives "xabc".
	 */
	public static String trimStart(String strData, String filterOutThis) {
		if (strData.startsWith(filterOutThis))
			strData = strData.substring(filterOutThis.length());
		return strData;
	}
	
	@SuppressLint("NewApi") public static File getExtCacheDir() {
		File externalCacheDir = null;
		
		// Before Froyo there is no getExternalCacheDir, so the app's external cache path is built
		// by hand.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			externalCacheDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.drabezo.mobileapp" + "/cache");
		} else {
			externalCacheDir = DrabeZoApp.ctx.getExternalCacheDir();
		}
		
		if (externalCacheDir == null) {
		    // getExternalCacheDir returns null when external storage is not available, so the
		    // internal cache is used instead.
		    externalCacheDir = DrabeZoApp.ctx.getCacheDir(); //we cache to INTERNAL cache dir
		}

		if (!externalCacheDir.exists()) {
			externalCacheDir.mkdirs();
		}
		
		return externalCacheDir;
	}
	
	public static void setFontAwesome(TextView v) {
		v.setTypeface(Typeface.createFromAsset(v.getContext().getAssets(), "fontawesome-webfont.ttf"));
	}
	
	/**
	 * Images larger than the wallpaper's minimum size in either dimension are scaled and
	 * center-cropped first. The bitmap is recycled only after setBitmap has used it. IOExceptions
	 * are logged and no toast is shown.
	 */
	public static void setWallpaper(String photoPath, Context context) {
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
		int desiredWidth = wallpaperManager.getDesiredMinimumWidth();
		int desiredHeight = wallpaperManager.getDesiredMinimumHeight();

		try
		{
			FileInputStream is = new FileInputStream(photoPath);
			BufferedInputStream bis = new BufferedInputStream(is);
			Bitmap bitmap = BitmapFactory.decodeStream(bis);
			bis.close();
			Bitmap useThisBitmap = bitmap;
			if (bitmap.getWidth() > desiredWidth || bitmap.getHeight() > desiredHeight) {
				useThisBitmap = cropDrawableToWallpaper(context, photoPath, wallpaperManager);
			}
			wallpaperManager.suggestDesiredDimensions(useThisBitmap.getWidth(), useThisBitmap.getHeight());

			wallpaperManager.setBitmap(useThisBitmap);
			
			if (useThisBitmap != null && !useThisBitmap.isRecycled()) {
				useThisBitmap.recycle();
			}
			toastCenter(context, i18n(R.string.wallpaper_set));
		} catch (IOException e) {
			Log.e("com.drabezo", "Could not set wallpaper: " + e.getMessage(), e);
		}
	}
	/**
	 * Portrait sources (width < height) are scaled to the desired width, and all others to the
	 * desired height, keeping the aspect ratio. For example, 1000x2000 with a desired width of
	 * 1440 gives a ratio of 1.44 and a target of 1440x2880. The file is then decoded again at that
	 * size by PhotoService.
	 */
	private static Bitmap cropDrawableToWallpaper(Context context, String srcBmpDrbPath, WallpaperManager wallpaperManager) {
		int desiredWidth = wallpaperManager.getDesiredMinimumWidth();
		int desiredHeight = wallpaperManager.getDesiredMinimumHeight();

		Bitmap srcBmpDrb = null;		//Src Bitmap Drawable = SBD
		File srcFile = new File(srcBmpDrbPath);
		FileInputStream is = null;
		try {
			is = new FileInputStream(srcFile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		BufferedInputStream bis = new BufferedInputStream(is);
		srcBmpDrb = BitmapFactory.decodeStream(bis);

		int sbd_width = 0;		//Src Bitmap Drawable = SBD
		int sbd_height = 0;

		int start_x = 0;
		int start_y = 0;
		int end_x = 0;
		int end_y = 0;


		float ratio = 0;
		if (srcBmpDrb.getWidth() < srcBmpDrb.getHeight()) {

			ratio = (float)desiredWidth / (float)srcBmpDrb.getWidth();

			sbd_width = desiredWidth;
			sbd_height = (int)(ratio * srcBmpDrb.getHeight());

			try {
				srcBmpDrb = PhotoService.decodeFileBitmapEfficientlyHelper(srcFile, context, sbd_width, sbd_height, false);
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {

			ratio = (float)desiredHeight / (float)srcBmpDrb.getHeight();

			sbd_width = (int)(ratio * srcBmpDrb.getWidth()); 
			sbd_height = desiredHeight;

			try {
				srcBmpDrb = PhotoService.decodeFileBitmapEfficientlyHelper(srcFile, context, sbd_width, sbd_height, false);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		// Offsets center the crop: an image 2880 high with a desired height of 1280 starts at y =
		// (2880 - 1280) / 2 = 800. A dimension that already fits keeps offset 0.
		if (desiredWidth < srcBmpDrb.getWidth()) {
			start_x = (srcBmpDrb.getWidth() - desiredWidth)/2;
		}
		if (desiredHeight < srcBmpDrb.getHeight()) {
			start_y = (srcBmpDrb.getHeight() - desiredHeight)/2;
		}

		end_x = srcBmpDrb.getWidth() - start_x;
		end_y = srcBmpDrb.getHeight() - start_y;

		return Bitmap.createBitmap(srcBmpDrb, start_x, start_y, end_x, end_y);
	}
	
	public static void shareImageViaClient(Context context, Album album, Uri photoToShare) {

		String albumUri = Utils.getAlbumUri(context, album.getAlbumCode());
		// SharedPrefs holds short links keyed by the full album URI. When one is cached it
		// replaces the long link in the share text.
		String shortUrlFromBitlyCache = SharedPrefs.getString(albumUri);

		if (shortUrlFromBitlyCache != null) {
			albumUri = shortUrlFromBitlyCache;
		}

		String sms_body = AlbumService.getShareAlbumString(context, album.getTitle(), null, albumUri);
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, photoToShare);
		shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_TEXT, sms_body);

		// The Config.intentAds switch picks between the system chooser and CustomIntent. The
		// latter casts the context, so it must then be an Activity.
		if (!Config.intentAds.isOn()) {		
			context.startActivity(Intent.createChooser(shareIntent, i18n(R.string.share_album)));
		} else {
			CustomIntent.startActivity((Activity)context, shareIntent);
		}
	}
}
