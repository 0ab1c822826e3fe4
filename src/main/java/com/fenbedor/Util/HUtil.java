/*
 * Gathers static helpers that an Android app calls from anywhere. They cover copying, moving,
 * reading and deleting files by absolute path; scaling view sizes from a fixed design resolution
 * to the real screen; storing strings in SharedPreferences; and showing simple dialogs, the
 * keyboard, vibration and camera or gallery intents. Several helpers build on each other: the
 * capture-directory and take-photo helpers build their paths from getMicroSDCardDirectory, and
 * MoveFile is CopyFile followed by DeleteFile. The typed SaveAppData and LoadAppData overloads all
 * keep text in the single "APP_DATA" preference file, which SetBadgeCount also writes. resizeView
 * clears the tag of each view it scales, so a later pass over the same tree leaves those views
 * alone.
 */
package com.fenbedor.Util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenbedor.Manager.HLogManager;
import com.fenbedor.Manager.HProcManager;
import com.fenbedor.Objects.HString;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Every member is static and the only field is the log tag, so calls share nothing except files,
 * preferences and system services.
 */
public class HUtil
{
	/**
	 * Used as the log tag when reading the mount table fails in getMicroSDCardDirectory.
	 */
	private static final String TAG = "HUtil";

	/**
	 * Returns true as soon as a running process's name equals this package name exactly, and false
	 * after scanning the whole list without a match.
	 */
	public static boolean IsAppRunning( Context context )
	{
		ActivityManager am = (ActivityManager)context.getSystemService(Activity.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		// Process names are compared exactly, so a process whose name has a suffix after the
		// package name (for example "pkg:remote") does not count as a match.
		for ( int i = 0; i < list.size(); i++ )
			if( list.get(i).processName.equals( context.getPackageName() ) )
				return true;
		return false;
	}

	/**
	 * Probes for a package by name; the lookup throws NameNotFoundException when the package is
	 * absent, and that exception is the only path to false.
	 */
	public static boolean IsAppInstalled( Context context, String packageName )
	{
		PackageManager pm = context.getPackageManager();

		try{
			// The returned PackageInfo is discarded; the call only serves to detect whether the
			// package exists.
			pm.getPackageInfo( packageName, PackageManager.GET_ACTIVITIES );
			return true;
		}catch( PackageManager.NameNotFoundException e )
		{
			e.printStackTrace();
		}		
		return false;
	}
	
	/**
	 * The scale is the horizontal screen dpi divided by 160. For example, an xdpi of 320 gives
	 * 2.0, so 10 dp becomes 20 px, with Math.round rounding halves up.
	 */
	public static int dpToPx( Context context, int dp )
	{
		float densityDpi = ( context.getResources().getDisplayMetrics().xdpi ) /160f;
		return Math.round( dp * densityDpi );
	}

	/**
	 * Inverse of dpToPx using the same xdpi/160 scale. For example, at xdpi 320, 45 px gives 22.5,
	 * which rounds to 23 dp.
	 */
	public static int pxToDp( Context context, int px )
	{
		float densityDpi = ( context.getResources().getDisplayMetrics().xdpi ) /( float )160;
		return Math.round( px / densityDpi );
	}

	/**
	 * Saves the count first and then broadcasts it. Because the value goes to the "APP_DATA" file,
	 * LoadAppData(context, "BADGE_COUNT") reads it back later.
	 */
	public static void SetBadgeCount(Context context, int count)
	{
		HUtil.SetAppPreferences( context , "APP_DATA", "BADGE_COUNT", HString.ToItoA( count ) );
		// The broadcast carries three extras: the package name, the launcher activity's class name
		// and the count.
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count_package_name", context.getPackageName());
		// getLauncherClassName returns null when no launcher activity belongs to this package, and
		// that null is placed in the extra as is.
		intent.putExtra("badge_count_class_name", getLauncherClassName(context));
		intent.putExtra("badge_count", count);
		context.sendBroadcast(intent);
	}

	/**
	 * Finds this app's launcher activity by asking the package manager for every activity that
	 * answers ACTION_MAIN with CATEGORY_LAUNCHER.
	 */
	private static String getLauncherClassName(Context context)
	{
		PackageManager pm = context.getApplicationContext().getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The query covers launcher activities of all installed apps, so the loop below filters
		// them by owning package.
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
		for(ResolveInfo resolveInfo : resolveInfos)
		{
			String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
			// Matching is case-insensitive and stops at the first hit, so an app with several
			// launcher activities gets whichever comes first in the returned list.
			if(pkgName.equalsIgnoreCase(context.getPackageName()))
				return resolveInfo.activityInfo.name;
		}
		// Reached only when no launcher activity belongs to this package.
		return null;
	}

	/**
	 * Returns false in four cases: either path is null, the two paths are identical, the
	 * destination exists and overwrite is false, or a stream cannot be opened. Otherwise it
	 * streams the source to the destination.
	 */
	public static boolean CopyFile( String src_filepath, String dst_filepath, boolean overwrite)
	{
		if( src_filepath == null || dst_filepath == null )
			return false;

		// Only the path text is compared, so the check catches identical strings and nothing more.
		if( src_filepath.compareTo( dst_filepath ) == 0 )
			return false;

		if( IsExistFile( dst_filepath ) == true )
		{
			if( overwrite == false )
				return false;
			// With overwrite set, the old destination is deleted before copying, so a copy that
			// later fails leaves no old copy behind.
			DeleteFile( dst_filepath );
		}
		
        FileInputStream fis = null;
        FileOutputStream fos;
        
        // If the source opens but the destination cannot be created, the source stream is closed
        // before returning false.
        try{
        	File destFile = new File( dst_filepath );
            fis = new FileInputStream( src_filepath );
			fos = new FileOutputStream( destFile );
        }catch( FileNotFoundException e ){
        	if( fis != null )
        		try{ fis.close(); }catch( IOException ex ){}
        	return false;
        }
        
        // Data moves in 4096-byte chunks, so memory use does not grow with the file size.
        byte[] buffer = new byte[4096]; 
        
		int len;
		boolean copied = true;
		try {
			while( ( len = fis.read( buffer ) ) != -1 )
			fos.write( buffer, 0, len );
		} catch ( IOException e ) {
			// A read or write error makes the result false, but the streams are still flushed and
			// closed below, and the partly written destination stays on disk.
			copied = false;
		}
        
		// Errors during flush or close are swallowed and do not change the returned result.
		try {
            fos.flush();		
			fis.close();
			fos.close();
		}catch( Exception e ){
		}
		return copied;
	}
	
	/**
	 * Reads a whole file into memory and returns null if the file is missing or any read fails. An
	 * empty file gives a zero-length array.
	 */
	public static byte[] GetBytesFromPath( String targetPath )
	{
		FileInputStream iStream = null;
		try {
			 iStream = new FileInputStream( targetPath );
		}
		catch ( FileNotFoundException e ) {
			e.printStackTrace();
			return null;
		}
		
		byte[] imageAsBytes = null;
		try {
			// The array is sized from available(), which for a freshly opened file stream reports
			// the bytes remaining to be read.
			imageAsBytes = new byte[iStream.available()];
			// Read until the buffer is filled or the end of the file is reached
			int offset = 0;
			int len;
			// read may return fewer bytes than asked for, so the loop keeps filling from the
			// current offset until the array is full or the stream ends.
			while( offset < imageAsBytes.length && ( len = iStream.read( imageAsBytes, offset, imageAsBytes.length - offset ) ) != -1 )
				offset += len;
			// On success the stream is closed here; the catch below closes it on failure.
			iStream.close();
		}catch (IOException e)	{
			e.printStackTrace();
			try { iStream.close(); } catch ( IOException ex ) {}
			return null;
		}
		
		return imageAsBytes;
	}
	
	/**
	 * Returns the file's byte count as reported by available(), or -1 when the file cannot be
	 * opened or the query throws. SizeOfFile reports 0 for a missing file instead.
	 */
	public static long GetFileSizeFromPath( String targetPath )
	{
		FileInputStream iStream = null;
		try {
			 iStream = new FileInputStream( targetPath );
		}
		catch ( FileNotFoundException e ) {
			e.printStackTrace();
			return -1;
		}
		
		long szFile = -1;
		try{
			// If available() throws, szFile keeps its initial -1.
			szFile = iStream.available();
		}catch( Exception e ){
		}
		try{ iStream.close(); }catch( IOException e ){}
		
		// The stream is closed before returning, whatever the outcome of the size query.
		return szFile;
	}
	
	/**
	 * Builds "<cache>/.Home" under the external cache directory when that directory exists, and
	 * under the internal cache otherwise. The directory itself is not created here;
	 * CreateHomeDirectory does that.
	 */
	public static String GetHomeDirectory( Context activity )
	{
		String homeDirectoryPath = "";
		try{
			// getExternalCacheDir can return null when external storage is unavailable; the
			// resulting exception lands in the catch below.
			if( IsExistFile( activity.getExternalCacheDir().getAbsolutePath() ) )
			{
				homeDirectoryPath = String.format( "%s/.Home", activity.getExternalCacheDir().getAbsolutePath() );
			}else{
				homeDirectoryPath = String.format( "%s/.Home", activity.getCacheDir().getAbsolutePath() );
			}
		}catch( Exception e ){
			// The fallback is the bare storage path from getMicroSDCardDirectory, without the
			// "/.Home" suffix.
			homeDirectoryPath = getMicroSDCardDirectory();
		}
		return homeDirectoryPath;
	}

	/**
	 * Returns "<storage>/Capture/" with a trailing slash and creates the last folder level. The
	 * path is returned even if creation failed.
	 */
	public static String GetCaptureDirectory( Context activity )
	{
		String homeDirectoryPath = "";
		try{
			// The path is assigned before CreateDirectory runs, so a failure while creating the
			// folder still returns the path.
			homeDirectoryPath = getMicroSDCardDirectory() + "/Capture/";
			CreateDirectory( homeDirectoryPath );
		}catch( Exception e ){
		}
		return homeDirectoryPath;
	}
	
	/**
	 * Same as the one-argument version but uses the given folder name. For example, "Scan" gives
	 * "<storage>/Scan/".
	 */
	public static String GetCaptureDirectory( Context activity, String folderName )
	{
		String homeDirectoryPath = "";
		// A null or empty folder name returns "" without touching storage.
		if ( folderName == null || folderName.length() < 1 )
			return homeDirectoryPath;
		
		try{
			homeDirectoryPath = getMicroSDCardDirectory() + "/" + folderName + "/";
			CreateDirectory( homeDirectoryPath );
		}catch( Exception e ){
		}
		return homeDirectoryPath;
	}
	
	/**
	 * Chooses the same external-or-internal cache path as GetHomeDirectory, so both methods agree
	 * on where ".Home" lives. Unlike GetHomeDirectory, it has no storage-card fallback when the
	 * cache lookup throws.
	 */
	public static void CreateHomeDirectory( Context activity )
	{
		try{
			// If ".Home" already exists, the method returns without doing anything else.
			if( IsExistFile( activity.getExternalCacheDir().getAbsolutePath() ) )
			{
				String homeDirectoryPath = String.format( "%s/.Home", activity.getExternalCacheDir().getAbsolutePath() );
				if( IsExistFile( homeDirectoryPath ) )
					return;
				CreateDirectory( homeDirectoryPath );
			}else{
				String homeDirectoryPath = String.format( "%s/.Home", activity.getCacheDir().getAbsolutePath() );
				if( IsExistFile( homeDirectoryPath ) )
					return;
				CreateDirectory( homeDirectoryPath );
			}
		}catch( Exception e ){
		}
	}
	
	/**
	 * Returns true when the folder did not exist before the call, even if mkdir then fails.
	 * Returns false when the folder already existed or the File could not be built.
	 */
	public static boolean CreateDirectory( String folderPath )
	{
		File folder = null;
		try{
			folder = new File( folderPath );
			if( !folder.exists() )
			{
				// mkdir creates only the last path element, so every parent folder must already
				// exist.
				folder.mkdir();
				return true;
			}
		}
		catch( Exception e )
		{
		}
		return false;
	}

	/**
	 * Returns 0 for a missing path; otherwise returns File.length.
	 */
	public static long SizeOfFile( String path )
	{
		File fd = new File( path );
		if( !fd.exists() )
			return 0;

		return fd.length();
	}

	/**
	 * Copies with overwrite disabled, so an existing destination makes the move fail and leaves
	 * the source untouched.
	 */
	public static boolean MoveFile( String src, String dst )
	{
		boolean result = false;

		try{
			// The source is deleted only after the copy reports success; whether that delete
			// succeeds is not checked.
			result = CopyFile( src, dst, false );
			if( result )
				DeleteFile( src );
		}
		catch(Exception e)
		{
			result = false;
		}
		return result;
	}

	/**
	 * Deleting a missing path, or a failed delete, is silently ignored.
	 */
	public static void DeleteFile( String path )
	{
		try
		{
			File fd = new File( path );
			if( !fd.exists() )
				return;
			fd.delete();
		}
		catch(Exception e)
		{
			// Nothing to do
		}
	}

	/**
	 * Deletes a directory tree depth-first, because File.delete removes a directory only when it
	 * is empty.
	 */
	public static void DeleteDir( String path )
	{
		File dir = null;

		try{
			dir = new File( path );
			File[] files = dir.listFiles();
			// For a path that is a plain file or does not exist, listFiles returns null and the
			// loop throws. The catch below swallows this, so nothing is deleted.
			for ( File myFile : files )
			{
				if ( myFile.isDirectory() )
				{
					DeleteDir( myFile.getAbsolutePath() );
				}
				else
				{
					myFile.delete();
				}
			}
			// The directory itself is removed only after all of its children have been deleted.
			dir.delete();
		} 
		catch ( Exception e ) 
		{
			// Do Nothing...
		}
	}

	/**
	 * Empties a directory but keeps the directory itself. Subfolders are removed whole through
	 * DeleteDir.
	 */
	public static void DeleteAllFilesInDir( String dirpath )
	{
		File dir = null;

		try{
			dir = new File( dirpath );
			// A plain file or a missing path returns at once, so listFiles below is never null
			// here.
			if( !dir.isDirectory() )
			{
				return;
			}

			File[] files = dir.listFiles();
			for ( File myFile : files )
			{
				if ( myFile.isDirectory() )
				{
					DeleteDir( myFile.getAbsolutePath() );
				}
				else
				{
					myFile.delete();
				}
			}
		}
		catch ( Exception e ) 
		{
			// Do Nothing...
		}
	}

	/**
	 * Returns true for both files and directories.
	 */
	public static boolean IsExistFile( String path )
	{
		File fd = new File( path );
		if( !fd.exists() )
			return false;
		return true;
	}

	/**
	 * Shows an "Alert" dialog with a single OK button, which dismisses the dialog.
	 */
	public static void ShowSimpleAlert( final Context context, final String strMessage )
	{
		// The dialog is built and shown on the main thread through HProcManager, so this helper
		// can be called from any thread.
		HProcManager.shared().RunInMainThread( new HProcManager.MainThreadProc()
		{
			@Override
			public void onMainThreadProc()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder( context );  
				builder.setTitle( "Alert" );  
				builder.setMessage( strMessage );

				// The OK listener is empty; the dialog's own dismiss on button press is the only
				// effect.
				builder.setPositiveButton( "OK", new DialogInterface.OnClickListener()
				{  
					public void onClick( DialogInterface dialog, int which )
					{
					}  
				});  
				builder.show();
			}
		});
	}

    /**
     * Does the same as ShowSimpleAlert, with the same title and button text.
     */
    public static void ShowSimpleAlertEng( final Context context, final String strMessage )
    {
        HProcManager.shared().RunInMainThread( new HProcManager.MainThreadProc()
        {
            @Override
            public void onMainThreadProc()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder( context );
                builder.setTitle( "Alert" );
                builder.setMessage( strMessage );

                builder.setPositiveButton( "OK", new DialogInterface.OnClickListener()
                {
                    public void onClick( DialogInterface dialog, int which )
                    {
                    }
                });
                builder.show();
            }
        });
    }

	/**
	 * Returns the default display width in pixels through the deprecated getWidth. GetScreenHeight
	 * below does the same for height.
	 */
	public static int GetScreenWidth( Context context )
	{
		return ( ( WindowManager ) context.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay().getWidth();
	}

	public static int GetScreenHeight( Context context )
	{
		return ( ( WindowManager ) context.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay().getHeight();
	}

	/**
	 * Returns screen width divided by the design width. For example, a 1080-pixel screen against
	 * 480 gives 2.25; GetHeightScaleFactor does the same with heights.
	 */
	public static double GetWidthScaleFactor( Context context, int originWidth )
	{
		return ( double )( ( ( WindowManager ) context.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay().getWidth() / ( double )originWidth );
	}

	public static double GetHeightScaleFactor( Context context, int originHeight )
	{
		return ( double )( ( ( WindowManager ) context.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay().getHeight() / ( double )originHeight );
	}

	/**
	 * Gives the height that keeps the design aspect ratio when the width fills the screen. For
	 * example, 1080 / 480 × 200 = 450, truncated toward zero.
	 */
	public static int GetHeightWithOriginRatio( Context context, int originWidth, int originHeight )
	{
		return ( int )( ( ( ( WindowManager ) context.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay().getWidth() / ( double )originWidth ) * ( double )originHeight );
	}

	/**
	 * Same as GetHeightWithOriginRatio with the design width fixed at 480.
	 */
	public static int GetHeightWithOriginRatio480( Context context, int originHeight )
	{
		return ( int )( ( ( ( WindowManager ) context.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay().getWidth() / ( double )480 ) * ( double )originHeight );
	}

	/**
	 * Gives the width that keeps the aspect ratio when the height fills the screen. For example,
	 * 1920 / 800 × 100 = 240.
	 */
	public static int GetWidthWithOriginRatio( Context context, int originHeight, int originWidth )
	{
		return ( int )( ( ( ( WindowManager ) context.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay().getHeight() / ( double )originHeight ) * ( double )originWidth );
	}

	public static int GetWidthWithOriginRatio800( Context context, int originWidth )
	{
		return ( int )( ( ( ( WindowManager ) context.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay().getHeight() / ( double )800 ) * ( double )originWidth );
	}

	/**
	 * Writes the ratio-derived height into the view's layout params. The view must already have
	 * layout params, which it gets from being in a layout or from setLayoutParams.
	 */
	public static void SetViewHeightWithOriginRatio( Context context, View view, int originWidth, int originHeight )
	{
		double scaleFactorValue = ( double )( ( ( WindowManager ) context.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay().getWidth() / ( double )originWidth );
		// The params object is changed in place and then set again, so the view requests a new
		// layout.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = ( int )( scaleFactorValue * ( double )originHeight );
		view.setLayoutParams( params );
	}

	public static void SetViewHeightWithOriginRatio480( Context context, View view, int originHeight )
	{
		SetViewHeightWithOriginRatio480( context, view, originHeight, 0 );
	}

	/**
	 * The offset is added after truncation. For example, on a 1080-wide screen a height of 100
	 * becomes 225, plus an offset of 10 gives 235.
	 */
	public static void SetViewHeightWithOriginRatio480( Context context, View view, int originHeight, int offset )
	{
		double scaleFactorValue = ( double )( ( ( WindowManager ) context.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay().getWidth() / ( double )480 );
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// The other SetView*WithOriginRatio methods follow this pattern on width or height and
		// truncate in the same way.
		params.height = ( int )( scaleFactorValue * ( double )originHeight ) + offset;
		view.setLayoutParams( params );
	}

	/**
	 * Scales the width by screen height over design height, the counterpart of
	 * SetViewHeightWithOriginRatio.
	 */
	public static void SetViewWidthWithOriginRatio( Context context, View view, int originHeight, int originWidth )
	{
		double scaleFactorValue = ( double )( ( ( WindowManager ) context.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay().getHeight() / ( double )originHeight );
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = ( int )( scaleFactorValue * ( double )originWidth );
		view.setLayoutParams( params );
	}

	public static void SetViewWidthWithOriginRatio800( Context context, View view, int originWidth )
	{
		double scaleFactorValue = ( double )( ( ( WindowManager ) context.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay().getHeight() / ( double )800 );
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = ( int )( scaleFactorValue * ( double )originWidth );
		view.setLayoutParams( params );
	}

	public static void SetViewSize( View view, int width, int height )
	{
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width;
		params.height = height;
		view.setLayoutParams( params );
	}

	/**
	 * Shorthand for a 480-pixel design width.
	 */
	public static int GetWidthWithScaleOriginWidth480( Context context, int targetWidth )
	{
		return GetWidthWithScaleOriginWidth( context, 480, targetWidth );
	}

	public static int GetWidthWithScaleOriginWidth( Context context, int originWidth, int targetWidth )
	{
		Display display = ( ( WindowManager ) context.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();
		// Rounds to the nearest pixel by adding 0.5 before truncating, unlike the OriginRatio
		// methods, which truncate. For example, 1080 × 101 / 480 = 227.25 becomes 227.
		int ret = ( int )( ( ( double )display.getWidth() * ( ( double )targetWidth ) / ( ( double )originWidth ) ) +  0.5 );
		return ret;
	}

	public static int GetHeightWithScaleOriginHeight800( Context context, int targetHeight )
	{
		return GetHeightWithScaleOriginHeight( context, 800, targetHeight );
	}

	/**
	 * Height counterpart of GetWidthWithScaleOriginWidth, with the same rounding; the 800 variant
	 * above fixes the design height.
	 */
	public static int GetHeightWithScaleOriginHeight( Context context, int originHeight, int targetHeight )
	{
		Display display = ( ( WindowManager ) context.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();
		// For example, 1920 × 75 / 800 = 180.0, plus 0.5, truncates to 180.
		int ret = ( int )( ( ( double )display.getHeight() * ( ( double )targetHeight ) / ( ( double )originHeight ) ) +  0.5 );
		return ret;
	}

	public static void SetViewWidthWithScaleOriginWidth480( Context context, View view, int origWidth )
	{
		SetViewWidthWithScaleOriginWidth( context, view, 480, origWidth );
	}

	/**
	 * Applies the rounded width formula of GetWidthWithScaleOriginWidth directly to the view's
	 * layout params.
	 */
	public static void SetViewWidthWithScaleOriginWidth( Context context, View view, int originWidth, int width )
	{
		Display display = ( ( WindowManager ) context.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();
		ViewGroup.LayoutParams lparams = view.getLayoutParams();
		lparams.width = ( int )( ( ( double )display.getWidth() * ( ( double )width ) / ( ( double )originWidth ) ) +  0.5 );
		view.setLayoutParams( lparams );
	}

	public static void SetViewHeightWithScaleOriginHeight800( Context context, View view, int origHeight )
	{
		SetViewHeightWithScaleOriginHeight( context, view, 800, origHeight );
	}

	/**
	 * Applies the rounded height formula of GetHeightWithScaleOriginHeight directly to the view's
	 * layout params.
	 */
	public static void SetViewHeightWithScaleOriginHeight( Context context, View view, int originHeight, int height )
	{
		Display display = ( ( WindowManager ) context.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();
		ViewGroup.LayoutParams lparams = view.getLayoutParams();
		lparams.height = ( int )( ( ( double )display.getHeight() * ( ( double )height ) / ( ( double )originHeight ) ) +  0.5 );
		view.setLayoutParams( lparams );
	}

	/**
	 * Sets a raw pixel height, so callers may also pass MATCH_PARENT or WRAP_CONTENT here.
	 * SetViewWidth below does the same for width.
	 */
	public static void SetViewHeight( View view, int height )
	{
		ViewGroup.LayoutParams lparams = view.getLayoutParams();
		lparams.height = height;
		view.setLayoutParams( lparams );
	}

	public static void SetViewWidth( View view, int width )
	{
		ViewGroup.LayoutParams lparams = view.getLayoutParams();
		lparams.width = width;
		view.setLayoutParams( lparams );
	}

	/**
	 * Checks the mobile, Wi-Fi and WiMAX networks in that order and returns true at the first one
	 * that is connected.
	 */
	public static boolean IsConnectedInternet( Context context ) 
	{	
		ConnectivityManager cm = ( ConnectivityManager ) context.getSystemService( Context.CONNECTIVITY_SERVICE );

		try
		{
			// Each check has its own try, so a device without a network type (a null NetworkInfo
			// and the resulting exception) skips only that check.
			android.net.NetworkInfo mobile = cm.getNetworkInfo( ConnectivityManager.TYPE_MOBILE );
			if( mobile.isConnected() )
				return true;
		}
		catch( Exception e )
		{
		}

		try
		{
			android.net.NetworkInfo wifi = cm.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
			if( wifi.isConnected() )
				return true;
		}
		catch( Exception e )
		{
		}

		try
		{
			// WiMAX gets an explicit null check as well as the surrounding catch.
			android.net.NetworkInfo wimax = cm.getNetworkInfo( ConnectivityManager.TYPE_WIMAX );
			if( wimax != null )
			{
				if( wimax.isConnected() )
					return true;
			}
		}
		catch( Exception e )
		{
		}

		return false;
	}

	/**
	 * Only the Wi-Fi network is queried, and the result is used without a null check.
	 */
	public static boolean IsConnectedWifi( Context context ) 
	{
		ConnectivityManager cm = ( ConnectivityManager ) context.getSystemService( Context.CONNECTIVITY_SERVICE );
		android.net.NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if( wifi.isConnected() )
			return true;
		return false;
	}

	/**
	 * A null context, or a device with no vibrator service, returns without doing anything.
	 */
	public static void Vibrate( Context context, long milliseconds )
	{
		if( context == null )
			return;
		Vibrator vibraor = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		if( vibraor == null )
			return;
		vibraor.vibrate( milliseconds );
	}
	
	/**
	 * Reads a file from a filesystem path byte by byte and decodes it with the platform default
	 * charset. Returns "" when the file is missing.
	 */
	public static String ReadRawFile( Activity parentActivity, String fileName )
	{
		String readBuffer = new String("");
		FileInputStream stream;
		try {
			stream = new FileInputStream( fileName );
			// Read the whole file content
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			try {
				int i;
				while ( ( i = stream.read() ) != -1 )
					byteArrayOutputStream.write( i );
				// On a read error this line is skipped, so the result stays "" rather than holding
				// a partial read.
				readBuffer = byteArrayOutputStream.toString();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return  readBuffer;
	}

	/**
	 * Reads a raw resource by id, one byte at a time, into memory.
	 */
	public static String ReadRawFileInResource( Activity parentActivity, int resource)
	{
		// openRawResource throws if the id is not a valid raw resource; that exception is not
		// caught here.
		InputStream inputStream = parentActivity.getResources().openRawResource( resource );
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		int i;
		try
		{
			i = inputStream.read();
			while ( i != -1 )
			{
				byteArrayOutputStream.write( i );
				i = inputStream.read();
			}
		} catch (IOException e)	{
			return new String("");
		}

		try {
			inputStream.close();
		} catch (IOException e) {
			return new String("");
		}
		// Decodes the collected bytes with the platform default charset. Both overloads return ""
		// on any read or close error.
		return byteArrayOutputStream.toString();
	}

	/**
	 * Does the same as the Activity overload, using any Context.
	 */
	public static String ReadRawFileInResource( Context context, int resource)
	{
		InputStream inputStream = context.getResources().openRawResource( resource );
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		int i;
		try
		{
			i = inputStream.read();
			while ( i != -1 )
			{
				byteArrayOutputStream.write( i );
				i = inputStream.read();
			}
		} catch (IOException e)	{
			return new String("");
		}

		try {
			inputStream.close();
		} catch (IOException e) {
			return new String("");
		}
		return byteArrayOutputStream.toString();
	}
	
	/**
	 * Opens an image picker; the choice is returned to the activity's onActivityResult under
	 * reqCode.
	 */
	public static void modalPhotoAlbum( Activity activity, int reqCode )
	{
		Intent intent = new Intent( Intent.ACTION_PICK );
		intent.setType( MediaStore.Images.Media.CONTENT_TYPE );
		activity.startActivityForResult( intent, reqCode );
	}
	
	/**
	 * Starts the camera and asks it to save the full image to a new timestamped file under
	 * "<storage>/tmp". It returns the file Uri so the caller can open the image when the result
	 * arrives.
	 */
	public static Uri modalTakePhoto( Activity activity, int reqCode )
	{
	    Intent intent = new Intent( android.provider.MediaStore.ACTION_IMAGE_CAPTURE );

	    // The millisecond timestamp makes each capture file name distinct across calls.
	    String strFileName = "/tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
	    String path = getMicroSDCardDirectory() + "/tmp";
	    CreateDirectory( path );

	    File file = new File( path, strFileName );
		Uri imageUri = Uri.fromFile(file);
	    // EXTRA_OUTPUT makes the camera write the image to this file instead of returning it in
	    // the result intent.
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
	    intent.putExtra( "return-data", false );
	    
	    activity.startActivityForResult( intent, reqCode );
		return imageUri;
	}

	/**
	 * Same as modalTakePhoto but returns the target path as text instead of a Uri.
	 */
	public static String modalTakePhotoNew( Activity activity, int reqCode )
	{
		Intent intent = new Intent( android.provider.MediaStore.ACTION_IMAGE_CAPTURE );

		String strFileName = "/tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
		String path = getMicroSDCardDirectory() + "/tmp";
		CreateDirectory( path );

		File file = new File( path, strFileName );
		Uri imageUri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra( "return-data", false );

		activity.startActivityForResult( intent, reqCode );
		// The file name already begins with "/", so the text contains two slashes in a row, for
		// example "<storage>/tmp//tmp_123.jpg".
		return String.format( "%s/%s", path, strFileName );
	}

	/**
	 * Returns the DATA path of the last row in the external images table, parsed as a Uri. Returns
	 * null for a null context, an empty table or any failure.
	 */
	public static Uri getLastCaptureImageUri( Context context )
	{
		try{
			if( context == null )
				return null;
		}catch( Exception e ){
			return null;
		}

		try{
			String[] IMAGE_PROJECTION = { MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns._ID };
			// No sort order is given, so "last" means last in the provider's default order.
			Cursor cursor = context.getContentResolver().query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION, null, null, null );
			if( cursor != null )
			{
				try{
				// moveToLast returns false on an empty result, which leads to the null return
				// below. The finally block closes the cursor on every path.
				if( cursor.moveToLast() )
				{
					int column_index_data = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
					String image_path = cursor.getString( column_index_data );
					column_index_data = cursor.getColumnIndex( MediaStore.Images.ImageColumns._ID );
					int image_id = cursor.getInt( column_index_data );

					// Uri.parse of a filesystem path gives a Uri with no scheme, not a content
					// Uri.
					return Uri.parse(image_path);
				}
				}finally{ cursor.close(); }
			}
		}catch( Exception e ){
		}
		return null;
	}
	
	/**
	 * Formats the current local time as "yyyy/MM/dd HH:mm:ss" on a 24-hour clock, with every field
	 * zero-padded.
	 */
	public static String GetCurDateNTime()
	{
		// 현재 시간을 msec 으로 구한다.
	    long now = System.currentTimeMillis();
	    // 현재 시간을 저장 한다.
	    Calendar date = Calendar.getInstance();
	    // 현재 시간을 milliseconds 로부터 구한다.
	    date.setTimeInMillis( now ); 
		
	    int year = date.get( Calendar.YEAR );
		// Calendar.MONTH counts from 0, so 1 is added. For example, the third month reads 2 and
		// prints as "03".
		int month = date.get( Calendar.MONTH ) + 1;
	    int day = date.get( Calendar.DAY_OF_MONTH );
	    int hour = date.get( Calendar.HOUR_OF_DAY );
	    int minute = date.get( Calendar.MINUTE );
	    int second = date.get( Calendar.SECOND );
	    
		return String.format( "%04d/%02d/%02d %02d:%02d:%02d", year, month, day, hour, minute, second );
	}
	
	public static String GetCurDateOnly()
	{
		// 현재 시간을 msec 으로 구한다.
	    long now = System.currentTimeMillis();
	    // 현재 시간을 저장 한다.
	    Calendar date = Calendar.getInstance();
	    // 현재 시간을 milliseconds 로부터 구한다.
	    date.setTimeInMillis( now ); 
		
	    int year = date.get( Calendar.YEAR );
		int month = date.get( Calendar.MONTH ) + 1;
	    int day = date.get( Calendar.DAY_OF_MONTH );
	    
		return String.format( "%04d/%02d/%02d", year, month, day );
	}
	
	public static String GetCurTimeOnly()
	{
		// 현재 시간을 msec 으로 구한다.
	    long now = System.currentTimeMillis();
	    // 현재 시간을 저장 한다.
	    Calendar date = Calendar.getInstance();
	    // 현재 시간을 milliseconds 로부터 구한다.
	    date.setTimeInMillis( now ); 
		
	    int hour = date.get( Calendar.HOUR_OF_DAY );
	    int minute = date.get( Calendar.MINUTE );
	    int second = date.get( Calendar.SECOND );

		return String.format( "%02d:%02d:%02d", hour, minute, second );
	}
	
	/**
	 * Formats the current time as "HH:mm:ss.SSS" on a 24-hour clock.
	 */
	public static String GetCurTimeOnlyIncludeMillis()
	{
		// 현재 시간을 msec 으로 구한다.
	    long now = System.currentTimeMillis();
	    // 현재 시간을 저장 한다.
	    Calendar date = Calendar.getInstance();
	    // 현재 시간을 milliseconds 로부터 구한다.
	    date.setTimeInMillis( now ); 
		
	    int hour = date.get( Calendar.HOUR_OF_DAY );
	    int minute = date.get( Calendar.MINUTE );
	    int second = date.get( Calendar.SECOND );
	    int milli = date.get( Calendar.MILLISECOND );

		// %03d pads milliseconds to three digits. For example, 5 ms prints as "005".
		return String.format( "%02d:%02d:%02d.%03d", hour, minute, second, milli );
	}
	
	/**
	 * Formats the current time as 14 digits with no separators.
	 */
	public static String GetCurTimeFileName()
	{
		// 현재 시간을 msec 으로 구한다.
	    long now = System.currentTimeMillis();
	    // 현재 시간을 저장 한다.
	    Calendar date = Calendar.getInstance();
	    // 현재 시간을 milliseconds 로부터 구한다.
	    date.setTimeInMillis( now ); 
		
	    int year = date.get( Calendar.YEAR );
		int month = date.get( Calendar.MONTH ) + 1;
	    int day = date.get( Calendar.DAY_OF_MONTH );
	    int hour = date.get( Calendar.HOUR_OF_DAY );
	    int minute = date.get( Calendar.MINUTE );
	    int second = date.get( Calendar.SECOND );
	    
		// Year comes first and every field has a fixed width, so these strings sort by time when
		// compared as text.
		return String.format( "%04d%02d%02d%02d%02d%02d", year, month, day, hour, minute, second );
	}
	
	/**
	 * Shows a single-choice list built from the strings and returns silently for a null context or
	 * an empty list. Unlike ShowSimpleAlert, it does not switch threads, so the caller must
	 * already be on the UI thread.
	 */
	public static void ShowSimpleListDialog( Context context, String title, final int defaultIndex, ArrayList<String> list, DialogInterface.OnClickListener listener )
	{
		if( context == null )
			return;
		if( list.size() < 1 )
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder( context );
		if( title != null )
			builder.setTitle( title );

		final CharSequence[] items = new CharSequence[list.size()];
		for ( int i = 0; i < list.size(); i ++ )
			items[i] = list.get( i );
		
		// defaultIndex marks the pre-checked row. The listener receives the tapped index, and
		// dismissing the dialog is left to it.
		builder.setSingleChoiceItems( items, defaultIndex, listener );
		builder.show();
	}

	/**
	 * Requests the soft keyboard for the given field with no flags.
	 */
	public static void ShowKeyboard(Context parent, EditText editText)
	{
		InputMethodManager mgr = (InputMethodManager)parent.getSystemService( Context.INPUT_METHOD_SERVICE );
		mgr.showSoftInput(editText, 0);
	}

	/**
	 * Hides the keyboard for the window that holds the field.
	 */
	public static void HideKeyboard(Context parent, EditText editText)
	{
		InputMethodManager mgr = (InputMethodManager)parent.getSystemService( Context.INPUT_METHOD_SERVICE );
		// The window token exists only while the EditText is attached to a window.
		mgr.hideSoftInputFromWindow( editText.getWindowToken(), 0 );
	}
	
	/**
	 * Stores one string under name in the named preference file.
	 */
	public static void SetAppPreferences( Activity activity, String file, String name, String value )
	{
		SharedPreferences pref = activity.getSharedPreferences( file, activity.MODE_PRIVATE );
		SharedPreferences.Editor editor = pref.edit();
		editor.putString( name, value );
		// commit writes synchronously before returning, so a value read right after the call sees
		// the new value.
		editor.commit();
	}

	public static void SetAppPreferences( Context activity, String file, String name, String value )
	{
		SharedPreferences pref = activity.getSharedPreferences( file, activity.MODE_PRIVATE );
		SharedPreferences.Editor editor = pref.edit();
		editor.putString( name, value );
		editor.commit();
	}

	/**
	 * The typed SaveAppData overloads convert the value to text and delegate to the String
	 * overload, so every value is stored as a string.
	 */
	public static void SaveAppData( Context context, String name, int value )
	{
		SaveAppData( context, name, Integer.toString( value ) );
	}

	public static void SaveAppData( Context context, String name, boolean value )
	{
		// Booleans are stored as "1" or "0" so that LoadAppDataBoolean can parse them as integers.
		SaveAppData( context, name, value?"1":"0" );
	}

	public static void SaveAppData( Context context, String name, float value )
	{
		SaveAppData( context, name, Float.toString( value ) );
	}

	public static void SaveAppData( Context context, String name, double value )
	{
		SaveAppData( context, name, Double.toString( value ) );
	}

	public static void SaveAppData( Context context, String name, long value )
	{
		SaveAppData( context, name, Long.toString( value ) );
	}

	/**
	 * Writes to the same "APP_DATA" file that SetBadgeCount uses and that the LoadAppData methods
	 * read.
	 */
	public static void SaveAppData( Context context, String name, String value )
	{
		// getSharedPreferences creates the file on first use.
		SharedPreferences pref = context.getSharedPreferences( "APP_DATA", Activity.MODE_PRIVATE );
		if( pref != null )
		{
			SharedPreferences.Editor editor = pref.edit();
			editor.putString( name, value );
			editor.commit();
		}
	}

	/**
	 * Returns the stored integer. A missing key, an empty value or unparseable text (such as
	 * "2.5") returns defValue.
	 */
	public static int LoadAppDataInteger( Context context, String name, int defValue )
	{
		int nRet = defValue;
		String s = LoadAppData( context, name );

		try
		{
			int nTemp = 0;
			// LoadAppData never returns null here, because it substitutes "" when the key is
			// missing.
			if( s.length() > 0 )
			{
				nTemp = Integer.parseInt( s );
				nRet = nTemp;
			}
		}
		catch ( Exception e )
		{

		}

		return nRet;
	}

	/**
	 * Parses the stored text as an integer. Text such as "true" fails to parse and returns
	 * defValue.
	 */
	public static boolean LoadAppDataBoolean( Context context, String name, boolean defValue )
	{
		boolean bRet = defValue;
		String s = LoadAppData( context, name );

		try
		{
			int nTemp = 0;
			if( s.length() > 0 )
			{
				nTemp = Integer.parseInt( s );
				// Any non-zero integer counts as true, so "1" and "7" both give true.
				bRet = nTemp == 0 ? false : true;
			}
		}
		catch (Exception e)
		{

		}

		return bRet;
	}

	/**
	 * Follows the same rules as LoadAppDataInteger; text that Float.parseFloat accepts, such as
	 * "1e3", is valid.
	 */
	public static float LoadAppDataFloat( Context context, String name, float defValue )
	{
		float fRet = defValue;
		String s = LoadAppData( context, name );

		try
		{
			float fTemp = 0.0f;
			if( s.length() > 0 )
			{
				fTemp = Float.parseFloat( s );
				fRet = fTemp;
			}
		}
		catch ( Exception e )
		{

		}

		return fRet;
	}

	/**
	 * Double version of LoadAppDataFloat, with the same empty-or-invalid fallback to defValue.
	 */
	public static double LoadAppDataDouble( Context context, String name, double defValue )
	{
		double fRet = defValue;
		String s = LoadAppData( context, name );

		try
		{
			double fTemp = 0.0f;
			if( s.length() > 0 )
			{
				fTemp = Double.parseDouble( s );
				fRet = fTemp;
			}
		}
		catch ( Exception e )
		{

		}

		return fRet;
	}

	public static String LoadAppData( Context context, String name )
	{
		return LoadAppData( context, name, "" );
	}

	/**
	 * Reads from "APP_DATA" and returns defaultValue when the key is missing or holds an empty
	 * string.
	 */
	public static String LoadAppData( Context context, String name, String defaultValue )
	{
		String strRet = null;
		SharedPreferences pref = context.getSharedPreferences("APP_DATA", Activity.MODE_PRIVATE );
		if( pref != null )
		{
			// Reading with "" as the default means a missing key and a stored empty string look
			// the same.
			strRet = pref.getString( name, "" );				
		}
		// Both of those cases return the caller's defaultValue.
		if( strRet == null || strRet.length() < 1 )
			strRet = defaultValue;
		return strRet;
	}
	
	/**
	 * Returns "" for a missing key. The Context overload below behaves the same way.
	 */
	public static String GetAppPreferences( Activity activity, String file, String name )
	{
		SharedPreferences pref = activity.getSharedPreferences( file, activity.MODE_PRIVATE );
		String name_value = pref.getString( name, "" );
		if( name_value == null)
		    name_value = "";
		return name_value;
	}

	public static String GetAppPreferences( Context activity, String file, String name )
	{
		SharedPreferences pref = activity.getSharedPreferences( file, activity.MODE_PRIVATE );
		String name_value = pref.getString( name, "" );				
		if( name_value == null)
		    name_value = "";		    
		return name_value;
	}

	/**
	 * Returns the logical density, such as 2.0 on a 320-dpi density bucket. dpToPx and pxToDp use
	 * xdpi/160 instead.
	 */
	public static float getDensity( Context context )
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.density;
	}

    /**
     * Picks a removable storage mount point by scanning the kernel's mount table. If none
     * qualifies, it keeps the primary external storage path.
     */
    public static String getMicroSDCardDirectory()
    {
        // Starting value, kept when no line in the mount table qualifies.
        String extSD = Environment.getExternalStorageDirectory().getAbsolutePath();
        FileInputStream fstream = null;
        InputStreamReader instream = null;
        BufferedReader buffreader = null;
        try
        {
            fstream = new FileInputStream("/proc/mounts");
            instream = new InputStreamReader(fstream);

            buffreader = new BufferedReader(instream);
            String line = "";

            // Use the first writable vold mount under /mnt that differs from the default storage
            while( (line = buffreader.readLine()) != null )
            {
                // Splitting on spaces and commas turns a line such as "/dev/block/vold/X /mnt/card
                // vfat rw,dirsync,..." into device, mount point, filesystem type and then single
                // mount options. For that line, fields[3] is "rw".
                String[] fields = line.split(" |,");
                // In-memory tmpfs mounts are skipped first.
                if( fields[2].equals("tmpfs") )
                    continue;

                // Only lines whose device path contains "/dev/block/vold" and whose mount point
                // contains "/mnt" are considered.
                if( fields[0].contains("/dev/block/vold") && fields[1].contains("/mnt") )
                {
                    // The mount must be read-write, must differ from the primary path, must not be
                    // "/mnt" itself and must not contain "asec". For example, "/mnt/card" with
                    // "rw" is chosen and the loop stops.
                    if( fields[3].equals("rw") )
                    {
                        if( extSD.equals(fields[1]) )
                            continue;
                        if( fields[1].equals("/mnt") )
                            continue;
                        if( fields[1].contains("asec") )
                            continue;
                        extSD = fields[1];
                        break;
                    }
                }
            }
        }
        catch (FileNotFoundException e)
        {
            // On failure the error is logged and the primary external path is kept.
            HLogManager.shared().LogD(TAG, "getAddtionalExternalStoragePath : " + e.toString());
        }
        catch (IOException e)
        {
            HLogManager.shared().LogD(TAG, "getAddtionalExternalStoragePath : " + e.toString());
        }
        finally
        {
            // The readers are closed outermost first, and close errors are ignored.
            try
            {
                if( buffreader != null )
                    buffreader.close();
                if( instream != null )
                    instream.close();
                if( fstream != null )
                    fstream.close();
            }
            catch (IOException e)
            {
            }
        }

		// Fall back to /mnt/sdcard/ when the detected path does not exist
		if( IsExistFile( extSD ) )
			return extSD;

        // The fallback path ends in "/", while the other results do not, so callers that append
        // "/" can produce a double slash. If neither path exists, the candidate is returned
        // anyway.
        if( IsExistFile( "/mnt/sdcard/" ) )
        	return "/mnt/sdcard/";
        return extSD;
    }

    /**
     * Returns the ComponentName of the running service whose class name equals serviceName
     * exactly, or null when the name is null or no match is found.
     */
    public static  ComponentName getRunningComponentName( Context context, String serviceName )
    {
        if( serviceName == null )
            return null;

        ComponentName ret_comp = null;

        ActivityManager activityManager = ( ActivityManager )context.getSystemService( Context.ACTIVITY_SERVICE );
        // At most 30 running services are examined; on newer Android versions this list is limited
        // to the caller's own services.
        List< ActivityManager.RunningServiceInfo > serviceInfos = activityManager.getRunningServices( 30 );
        Iterator< ActivityManager.RunningServiceInfo > iter = serviceInfos.iterator();

        while (iter.hasNext() )
        {
            ActivityManager.RunningServiceInfo serviceInfo = iter.next();
            // The comparison uses the fully qualified class name.
            if( serviceInfo.service.getClassName().equals( serviceName ) == true )
            {
                ret_comp = serviceInfo.service;
                break;
            }
        }

        return ret_comp;
    }

	public static boolean IsEmailString( String emailString )
	{
		boolean bReturn = false;

		String strEmail = new String( emailString );
		// A null argument is not guarded; the String constructor throws on it.
		if( strEmail.length() < 5 )
			return bReturn;

		HString hEmail = new HString( strEmail );
		int[] atPos = hEmail.FindPosAll( "@" );
		// Addresses with no "@" or with more than one are rejected here.
		if( atPos == null || atPos.length != 1 )
			return bReturn;

		String[] parsingEmail = hEmail.ParsingString( "@" );
		if( parsingEmail.length != 2 )
			return bReturn;

		// An empty local part, as in "@b.c", leaves the result false.
		if( parsingEmail[0].length() > 0 )
		{
			HString hDomain = new HString( parsingEmail[1] );
			int findDot = hDomain.Find( "." );
			// A dot at index 0, as in "a@.bc", fails; so does a dot at the end, as in "a@bc.",
			// because the length must exceed the dot position plus one.
			if( findDot > 0 && hDomain.length() > ( findDot + 1 ) )
				bReturn = true;
		}

		return bReturn;
	}

	/**
	 * Recursively releases a view tree. Children are processed first, then detached, and each view
	 * then has its images and background cleared and is hidden.
	 */
	@SuppressWarnings("deprecation")
	public static void recycleAllViews( View view )
	{
		if( view == null )
			return;

		try
		{
			if( view instanceof ViewGroup )
			{
				ViewGroup vg = ( ViewGroup )view;
				// Children are visited before removeAllViews runs, so every child is still
				// attached while it is processed.
				for( int i = 0; i < vg.getChildCount(); i++ )
					recycleAllViews( vg.getChildAt(i) );
				// AdapterView is skipped because it rejects removeAllViews with an exception.
				if( ( view instanceof AdapterView ) == false )
					( ( ViewGroup )view ).removeAllViews();
			}
			// Recycles the drawing-cache bitmap and then drops the image reference. ImageButton
			// extends ImageView, so image buttons take this branch.
			if( view instanceof ImageView )
			{
				ImageView ivView = ( ImageView )view;
				if( ivView.getDrawingCache() != null )
					ivView.getDrawingCache().recycle();
				ivView.setImageBitmap( null );
			}
			else if( view instanceof ImageButton )
			{
				ImageButton ibView = ( ImageButton )view;
				if( ibView.getDrawingCache() != null )
					ibView.getDrawingCache().recycle();
				ibView.setImageBitmap( null );
			}
			// Clears the background and hides the view, which runs for every view, not only image
			// views.
			view.setBackgroundDrawable( null );
			view.setVisibility( View.GONE );
		}
		catch( Exception e )
		{
		}
	}

	/**
	 * Applies recycleAllViews to each child and detaches them, but leaves the group itself visible
	 * with its background.
	 */
	public static void recycleAllSubViews( ViewGroup vg )
	{
		if (vg == null)
			return;
		try
		{
			for( int i = 0; i < vg.getChildCount(); i++ )
			{
				View viewTemp = vg.getChildAt( i );
				recycleAllViews( viewTemp );
			}
			// AdapterView is again excluded from removeAllViews.
			if( ( vg instanceof AdapterView ) == false )
				vg.removeAllViews();
		}
		catch( Exception e )
		{
		}
	}

	/**
	 * Returns the fit-inside scale, the smaller of the two axis ratios.
	 */
	public static float getScreenScale( Context parent, int design_width, int design_height )
	{
		return getScreenScaleSmall( parent, design_width, design_height );
	}

	/**
	 * Returns the larger axis ratio, or 1.0 for a null context. For example, a 1080×1920 screen
	 * against a 480×800 design gives 2.25 and 2.4, so the result is 2.4.
	 */
	public static float getScreenScaleLarge( Context parent, int design_width, int design_height )
	{
		if( parent == null )
			return 1.0f;

		Display display = ( ( WindowManager )parent.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();
		float width_scale = ( float )( display.getWidth() ) / ( float )design_width;
		float height_scale = ( float )( display.getHeight() ) / ( float )design_height;
		// When both ratios are equal, the height scale is returned, which is the same value.
		if( width_scale > height_scale )
			return width_scale;
		return height_scale;
	}

	/**
	 * Returns the smaller axis ratio; for the 1080×1920 against 480×800 example this is 2.25.
	 */
	public static float getScreenScaleSmall( Context parent, int design_width, int design_height )
	{
		if( parent == null )
			return 1.0f;

		Display display = ( ( WindowManager )parent.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();
		float width_scale = ( float )( display.getWidth() ) / ( float )design_width;
		float height_scale = ( float )( display.getHeight() ) / ( float )design_height;
		if( width_scale < height_scale )
			return width_scale;
		return height_scale;
	}

	/**
	 * Single-axis versions of the scale helpers: width ratio here and height ratio below, each 1.0
	 * for a null context.
	 */
	public static float getScreenScaleX( Context parent, int design_width )
	{
		if( parent == null )
			return 1.0f;

		Display display = ( ( WindowManager )parent.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();
		float width_scale = ( float )( display.getWidth() ) / ( float )design_width;
		return width_scale;
	}

	public static float getScreenScaleY( Context parent, int design_height )
	{
		if( parent == null )
			return 1.0f;

		Display display = ( ( WindowManager )parent.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();
		float height_scale = ( float )( display.getHeight() ) / ( float )design_height;
		return height_scale;
	}

	/**
	 * Computes separate width and height ratios from the real screen and hands both to
	 * resizeAllViews. Each view's tag then decides which ratios it uses.
	 */
	public static void resizeAllViewsBasedOnScreenSize( View rootView, int design_width, int design_height )
	{
		if( rootView == null )
			return;

		Display display = ( ( WindowManager )rootView.getContext().getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();
		float width_scale = ( float )( display.getWidth() ) / ( float )design_width;
		float height_scale = ( float )( display.getHeight() ) / ( float )design_height;
		resizeAllViews( rootView, width_scale, height_scale );
	}

	/**
	 * Walks the tree children-first, then resizes the view itself.
	 */
	public static void resizeAllViews( View rootView, float width_scale, float height_scale )
	{
		if( rootView == null )
			return;

		// Children are resized before their parent, so a parent's own size changes do not affect
		// what its children receive.
		if( rootView instanceof ViewGroup )
		{
			ViewGroup vg = ( ViewGroup )rootView;
			for( int i = 0; i < vg.getChildCount(); i++ )
				resizeAllViews( vg.getChildAt(i), width_scale, height_scale );
		}
		resizeView( rootView, width_scale, height_scale );
	}

	/**
	 * Scales one view's margins, size and padding according to its tag. Views with no recognised
	 * tag, and calls with a non-positive scale, return unchanged.
	 */
	public static void resizeView( View view, float width_scale, float height_scale )
	{
		if( view == null || width_scale <= 0.0f || height_scale <= 0.0f )
			return;

		// The tag is cast to String, so it must be a String or null.
		String tag = ( String )view.getTag();
		float margin_width_scale = width_scale;
		float margin_height_scale = height_scale;
		float view_width_scale = width_scale;
		float view_height_scale = height_scale;

		// smallest_scale and biggest_scale are the smaller and larger of the two ratios, used by
		// the uniform modes below.
		float smallest_scale = width_scale;
		if( smallest_scale >= height_scale )
			smallest_scale = height_scale;

		float biggest_scale = width_scale;
		if( biggest_scale < height_scale )
			biggest_scale = height_scale;

		// HResizeX uses the width ratio on both axes and HResizeY uses the height ratio on both;
		// HResizeXY keeps each axis on its own ratio.
		if( tag != null && tag.compareTo( "HResizeX" ) == 0 )
		{
			margin_height_scale = margin_width_scale;
			view_height_scale = view_width_scale;
		}
		else if( tag != null && tag.compareTo( "HResizeY" ) == 0 )
		{
			margin_width_scale = margin_height_scale;
			view_width_scale = view_height_scale;
		}
		else if( tag != null && tag.compareTo( "HResizeXY" ) == 0 )
		{
			// Width and height keep their own scales
		}
		else if( tag != null && tag.compareTo( "HResizeCenter" ) == 0 )
		{
			// HResizeCenter and HResizeSmall both scale uniformly by the smaller ratio. For
			// example, with ratios 2.25 and 2.4, a 100×100 view becomes 225×225, while
			// HResizeLarge would give 240×240.
			margin_width_scale = smallest_scale;
			margin_height_scale = smallest_scale;
			view_width_scale = smallest_scale;
			view_height_scale = smallest_scale;
		}
		else if( tag != null && tag.compareTo( "HResizeSmall" ) == 0 )
		{
			margin_width_scale = smallest_scale;
			margin_height_scale = smallest_scale;
			view_width_scale = smallest_scale;
			view_height_scale = smallest_scale;
		}
		else if( tag != null && tag.compareTo( "HResizeLarge" ) == 0 )
		{
			margin_width_scale = biggest_scale;
			margin_height_scale = biggest_scale;
			view_width_scale = biggest_scale;
			view_height_scale = biggest_scale;
		}
		else if( tag != null && tag.compareTo( "HResizeXOnly" ) == 0 )
		{
			// The XOnly and YOnly modes, including the Small and Large variants, hold the other
			// axis at 1.0, so its size and margins stay as they are.
			margin_height_scale = 1.0f;
			view_height_scale = 1.0f;
		}
		else if( tag != null && tag.compareTo( "HResizeYOnly" ) == 0 )
		{
			margin_width_scale = 1.0f;
			view_width_scale = 1.0f;
		}
		else if( tag != null && tag.compareTo( "HResizeSmallXOnly" ) == 0 )
		{
			margin_width_scale = smallest_scale;
			margin_height_scale = 1.0f;
			view_width_scale = smallest_scale;
			view_height_scale = 1.0f;
		}
		else if( tag != null && tag.compareTo( "HResizeSmallYOnly" ) == 0 )
		{
			margin_width_scale = 1.0f;
			margin_height_scale = smallest_scale;
			view_width_scale = 1.0f;
			view_height_scale = smallest_scale;
		}
		else if( tag != null && tag.compareTo( "HResizeLargeXOnly" ) == 0 )
		{
			margin_width_scale = biggest_scale;
			margin_height_scale = 1.0f;
			view_width_scale = biggest_scale;
			view_height_scale = 1.0f;
		}
		else if( tag != null && tag.compareTo( "HResizeLargeYOnly" ) == 0 )
		{
			margin_width_scale = 1.0f;
			margin_height_scale = biggest_scale;
			view_width_scale = 1.0f;
			view_height_scale = biggest_scale;
		}
		else
		{
			// Untagged views and views with an unrecognised tag are left untouched, including
			// their padding.
			return;
		}

		// The parent's class decides which LayoutParams subclass to cast to, because margins exist
		// only on those subclasses. Subclasses of these layouts, such as a ScrollView under
		// FrameLayout, take their parent type's branch.
		View viewParent = ( View )view.getParent();
		if( viewParent != null && viewParent instanceof FrameLayout )
		{
			FrameLayout.LayoutParams lparams = ( FrameLayout.LayoutParams )view.getLayoutParams();
			int view_width = lparams.width;
			int view_height = lparams.height;

			lparams.leftMargin = ( int )( ( float )lparams.leftMargin * margin_width_scale + 0.5f );
			lparams.rightMargin = ( int )( ( float )lparams.rightMargin * margin_width_scale + 0.5f );
			lparams.topMargin = ( int )( ( float )lparams.topMargin * margin_height_scale + 0.5f );
			lparams.bottomMargin = ( int )( ( float )lparams.bottomMargin * margin_height_scale + 0.5f );
			// Only positive sizes are scaled. MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 keep
			// their meaning. Values round to nearest, so 50 × 2.25 + 0.5 = 113.
			lparams.width = view_width > 0 ? ( int )( ( float )view_width * view_width_scale + 0.5f ) : view_width;
			lparams.height = view_height > 0 ? ( int )( ( float )view_height * view_height_scale + 0.5f ) : view_height;
			view.setLayoutParams( lparams );
		}
		else if( viewParent != null && viewParent instanceof LinearLayout )
		{
			LinearLayout.LayoutParams lparams = ( LinearLayout.LayoutParams )view.getLayoutParams();
			int view_width = lparams.width;
			int view_height = lparams.height;

			lparams.leftMargin = ( int )( ( float )lparams.leftMargin * margin_width_scale + 0.5f );
			lparams.rightMargin = ( int )( ( float )lparams.rightMargin * margin_width_scale + 0.5f );
			lparams.topMargin = ( int )( ( float )lparams.topMargin * margin_height_scale + 0.5f );
			lparams.bottomMargin = ( int )( ( float )lparams.bottomMargin * margin_height_scale + 0.5f );
			lparams.width = view_width > 0 ? ( int )( ( float )view_width * view_width_scale + 0.5f ) : view_width;
			lparams.height = view_height > 0 ? ( int )( ( float )view_height * view_height_scale + 0.5f ) : view_height;
			view.setLayoutParams( lparams );
		}
		else if( viewParent != null && viewParent instanceof RelativeLayout )
		{
			RelativeLayout.LayoutParams lparams = ( RelativeLayout.LayoutParams )view.getLayoutParams();
			int view_width = lparams.width;
			int view_height = lparams.height;

			lparams.leftMargin = ( int )( ( float )lparams.leftMargin * margin_width_scale + 0.5f );
			lparams.rightMargin = ( int )( ( float )lparams.rightMargin * margin_width_scale + 0.5f );
			lparams.topMargin = ( int )( ( float )lparams.topMargin * margin_height_scale + 0.5f );
			lparams.bottomMargin = ( int )( ( float )lparams.bottomMargin * margin_height_scale + 0.5f );
			lparams.width = view_width > 0 ? ( int )( ( float )view_width * view_width_scale + 0.5f ) : view_width;
			lparams.height = view_height > 0 ? ( int )( ( float )view_height * view_height_scale + 0.5f ) : view_height;
			view.setLayoutParams( lparams );
		}
		else if( viewParent != null && viewParent instanceof AbsoluteLayout )
		{
			AbsoluteLayout.LayoutParams lparams = ( AbsoluteLayout.LayoutParams )view.getLayoutParams();
			int view_width = lparams.width;
			int view_height = lparams.height;

			lparams.x = ( int )( ( float )lparams.x * margin_width_scale + 0.5f );
			lparams.y = ( int )( ( float )lparams.y * margin_height_scale + 0.5f );
			lparams.width = view_width > 0 ? ( int )( ( float )view_width * view_width_scale + 0.5f ) : view_width;
			lparams.height = view_height > 0 ? ( int )( ( float )view_height * view_height_scale + 0.5f ) : view_height;
			view.setLayoutParams( lparams );
		}
		else
		{
			// Other parents have no margins to scale, so only width and height are adjusted.
			ViewGroup.LayoutParams lparams = view.getLayoutParams();
			int view_width = lparams.width;
			int view_height = lparams.height;

			lparams.width = view_width > 0 ? ( int )( ( float )view_width * view_width_scale + 0.5f ) : view_width;
			lparams.height = view_height > 0 ? ( int )( ( float )view_height * view_height_scale + 0.5f ) : view_height;
			view.setLayoutParams( lparams );
		}

		// Scale the existing padding values
		int view_padding_left = ( int )( view.getPaddingLeft() * margin_width_scale + 0.5f );
		int view_padding_right = ( int )( view.getPaddingRight() * margin_width_scale + 0.5f );
		int view_padding_top = ( int )( view.getPaddingTop() * margin_height_scale + 0.5f );
		int view_padding_bottom = ( int )( view.getPaddingBottom() * margin_height_scale + 0.5f );	
		// Horizontal padding uses the margin width ratio and vertical padding the margin height
		// ratio, with the same rounding as margins.
		view.setPadding( view_padding_left, view_padding_top, view_padding_right, view_padding_bottom );

		// The tag is replaced with "", which matches no mode, so running the resize again over the
		// same view returns early instead of scaling it a second time.
		view.setTag( new String( "" ) );
	}

	/**
	 * Returns the full display size in pixels. It tries three sources in turn, and each later
	 * source that succeeds overwrites the earlier values.
	 */
	public static Point getRealDisplaySize( Activity activity )
	{
		Point ret_point = new Point();
		Display display = activity.getWindowManager().getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics();
		// getMetrics gives the starting values and can exclude areas taken by system bars.
		display.getMetrics(metrics);

		int realWidth = metrics.widthPixels;
		int realHeight = metrics.heightPixels;
		try
		{
			// getRawWidth and getRawHeight are looked up by reflection. Where they do not exist,
			// the exception is swallowed and the metrics values remain.
			Method mGetRawW = Display.class.getMethod("getRawWidth");
			Method mGetRawH = Display.class.getMethod("getRawHeight");
			Integer realWidth2 = (Integer) mGetRawW.invoke(display);
			Integer realHeight2 = (Integer) mGetRawH.invoke(display);
			realWidth = realWidth2;
			realHeight = realHeight2;
		}
		catch( Exception e )
		{
		}

		// includes window decorations (statusbar bar/menu bar)
		try
		{
			Point realSize = new Point();
			// getRealSize, where available, overwrites both values and is the last source tried.
			Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
			realWidth = realSize.x;
			realHeight = realSize.y;
		}
		catch( Exception e )
		{
		}

		ret_point.x = realWidth;
		ret_point.y = realHeight;
		return ret_point;
	}

	/**
	 * Returns the MD5 hash of the key's UTF-8 bytes as 32 lowercase hex characters, or "" if MD5
	 * is unavailable. A null key throws.
	 */
	public static String MD5( String key )
	{
		String digest = "";
		try{
			MessageDigest digestMD5 = MessageDigest.getInstance( "MD5" );
			digestMD5.update( key.getBytes( java.nio.charset.StandardCharsets.UTF_8 ) );

			// converting byte array to Hexadecimal String
			BigInteger  resultMD5 = new BigInteger( 1, digestMD5.digest() );
			// BigInteger(1, …) reads the digest as a positive number, so no minus sign appears,
			// and %032x restores leading zeros. Without the padding, a digest whose first byte is
			// below 0x10 would print fewer than 32 digits.
			digest = String.format( "%032x", resultMD5 );
		}
		catch( NoSuchAlgorithmException e )
		{
			e.printStackTrace();
		}
		return digest;
	}
}
