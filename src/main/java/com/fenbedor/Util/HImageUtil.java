/*
 * Loads, scales, crops, rotates, masks and saves Android bitmaps, and captures views to image
 * files. Decoding happens in two steps. The context overloads read the default display size, and
 * the width/height overloads read only the image bounds and turn the larger size ratio into an
 * even sample size. The sample-size overloads then decode with that value, raising it by 2 after
 * each OutOfMemoryError for up to ten tries. LoadImageByOrientation chains path decoding, limit
 * resizing and EXIF rotation, recycling each replaced intermediate bitmap. Failures mostly end in
 * a null or false result rather than a thrown exception.
 */
package com.fenbedor.Util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class HImageUtil {
    
	private static final String TAG = "HImageUtil";
	
	/**
	 * Returns the given rectangle of the source as a new bitmap, or null when the source is null
	 * or createBitmap throws, for example when the rectangle reaches outside the source.
	 */
	public static Bitmap cropBitmap(final Bitmap a_bitmapSource, int x, int y, int nWidth, int nHeight){
		if(a_bitmapSource == null) return null;
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(a_bitmapSource, x, y, nWidth, nHeight);
		} catch (Exception e) { }
		return bitmap;
	}
	
	/**
	 * Scales to exactly the given size with filtering on, ignoring aspect ratio; a null source or
	 * an exception yields null.
	 */
	public static Bitmap resizeBitmap(final Bitmap a_bitmapSource, int nWidth, int nHeight) {
		if(a_bitmapSource == null) return null;
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createScaledBitmap(a_bitmapSource, nWidth, nHeight, true);
		} catch (Exception e) { }
		return bitmap;
	}
	
	/**
	 * Shrinks only when the longer side exceeds limitSize, scaling that side to the limit and the
	 * other in proportion, then trims the shorter side down to a multiple of 4. Example: 3000x4000
	 * with limit 1000 gives 750 wide, trimmed to 748, so 748x1000. When no shrink is needed or
	 * scaling throws, the source itself is returned, so callers compare references before
	 * recycling.
	 */
	public static Bitmap resizeBitmapUnderLimit(final Bitmap a_bitmapSource, int limitSize){		
		if(a_bitmapSource == null) return null;
		Bitmap bitmap = null;
		try {
			int newWidth = a_bitmapSource.getWidth();
			int newHeight = a_bitmapSource.getHeight();
			// A square image takes the else branch and is limited by its width.
			if(newWidth < newHeight){
				if(newHeight > limitSize){
					newWidth = (int)((double)newWidth * ((double)limitSize / (double)newHeight));
					newHeight = limitSize;
					newWidth -= newWidth % 4;
					bitmap = Bitmap.createScaledBitmap(a_bitmapSource, newWidth, newHeight, true);
				}				
			}else{
				if(newWidth > limitSize){
					newHeight = (int)((double)newHeight * ((double)limitSize / (double)newWidth));
					newWidth = limitSize;
					newHeight -= newHeight % 4;
					bitmap = Bitmap.createScaledBitmap(a_bitmapSource, newWidth, newHeight, true);
				}
			}
		} catch (Exception e) {
		}
		if(bitmap == null) bitmap = a_bitmapSource;
		return bitmap;
	}
	
	/**
	 * Returns null when the file does not exist; otherwise decodes near screen size, optionally
	 * shrinks under limitSize, then rotates by the EXIF orientation.
	 */
	public static Bitmap LoadImageByOrientation(Context context, int limitSize, String filePath){
		if(HUtil.IsExistFile(filePath) == false){
			return null;
		}
		int orientation = 0;
		// Any failure reading EXIF leaves orientation at 0, so the image comes back unrotated;
		// only the 90, 180 and 270 tags are mapped, and every other tag value also gives 0.
		try {
			ExifInterface exif = new ExifInterface(filePath);
			int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if(exifOrientation == exif.ORIENTATION_ROTATE_90)
				orientation = 90;
			else if(exifOrientation == exif.ORIENTATION_ROTATE_180)
				orientation = 180;
			else if(exifOrientation == exif.ORIENTATION_ROTATE_270)
				orientation = 270;
		} catch (Exception e) { }
		Bitmap bitmap = GetImageFromPath(filePath, context);
		// A limitSize of 0 or less skips the shrink. The old bitmap is recycled only when a
		// different instance came back, since resizeBitmapUnderLimit returns its input when no
		// shrink was needed.
		if(limitSize > 0 && bitmap != null){
			Bitmap oldBitmap = bitmap;
			bitmap = HImageUtil.resizeBitmapUnderLimit(bitmap, limitSize);
			if(bitmap != null && bitmap != oldBitmap){
				oldBitmap.recycle();
			}
		}		
		if(orientation != 0 && bitmap != null){
			Matrix matrix = new Matrix();
			matrix.setRotate(orientation, bitmap.getWidth()/2.0f, bitmap.getHeight()/2.0f);
			try{
				Bitmap oldBitmap = bitmap;
		        // If this allocation throws OutOfMemoryError, bitmap still refers to the unrotated
		        // image, which is returned as it is.
		        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		        if(bitmap != null && bitmap != oldBitmap){
		        	oldBitmap.recycle();
		        }
			}catch (OutOfMemoryError e){
			}
		}
		return bitmap;
	}
		
	//넓은쪽이 들어온 파라메터 사이즈가 되게 비율에 맞춰 리사이즈
	public static Bitmap resizeBitmap(Bitmap srcBitmap, int targetLongLineSize){
		if(srcBitmap == null) return null;
		int orgWdith = srcBitmap.getWidth();
		int orgHeight = srcBitmap.getHeight();
		int nWidth, nHeight;
		if(orgWdith > orgHeight){
			nWidth = targetLongLineSize;
			nHeight = (int)((float)orgHeight * ((float)nWidth / (float)orgWdith));
		}else{
			nHeight = targetLongLineSize;
			nWidth = (int)((float)orgWdith * ((float)nHeight / (float)orgHeight));
		}
		return Bitmap.createScaledBitmap(srcBitmap, nWidth, nHeight, true);
	}
	
	//긴쪽이 들어온 파라메터 사이즈보다 작을 때만 비율에 맞춰 확대 (축소하지 않음)
	public static Bitmap resize(Bitmap srcBitmap, int targetSize, boolean isShortLine){
		// When isShortLine is false this becomes a plain long-side resize, which can also shrink.
		// When true, the longer side is enlarged to targetSize only if it is smaller, otherwise a
		// same-size scaled copy is made. Example: 400x300 with target 800 gives 800x600, while
		// 1200x900 stays 1200x900.
		if(isShortLine == false) return resizeBitmap(srcBitmap, targetSize);
		int orgWdith = srcBitmap.getWidth();
		int orgHeight = srcBitmap.getHeight();
		int nWidth, nHeight;
		if(orgWdith > orgHeight){
			if(targetSize > orgWdith){
				nWidth = targetSize;
				nHeight = (int)((float)orgHeight * ((float)nWidth / (float)orgWdith));
			}else{
				nWidth = orgWdith;
				nHeight = orgHeight;
			}
		}else{
			if(targetSize > orgHeight){
				nHeight = targetSize;
				nWidth = (int)((float)orgWdith * ((float)nHeight / (float)orgHeight));	
			}else{
				nWidth = orgWdith;
				nHeight = orgHeight;
			}
		}
		return Bitmap.createScaledBitmap(srcBitmap, nWidth, nHeight, true);
	}
	
	/**
	 * Fire-and-forget: the write runs on a new thread and its boolean result is dropped, so the
	 * array must not be modified until the thread has written it.
	 */
	public static void SaveBitmapByteArrayToFilePathInThread(final byte[] a_byteImage, final String strFilePath){
		new Thread(new Runnable(){
			@Override
			public void run() {
				SaveBitmapByteArrayToFilePath(a_byteImage, strFilePath);
			}
		}).start();
	}
	
	/**
	 * Writes the bytes as they are, replacing any existing file; returns false for a null array or
	 * any exception, closing the stream on that error path.
	 */
	public static boolean SaveBitmapByteArrayToFilePath(final byte[] a_byteImage, final String strFilePath){
		if(a_byteImage == null) return false;
		FileOutputStream fout = null;
		try{
			fout = new FileOutputStream(strFilePath);
			fout.write(a_byteImage);
			fout.flush();
			fout.close();
			return true;
		}catch(Exception e){
			if(fout != null) try {
				fout.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return false;
		}
	}
	
	/**
	 * Compresses and saves on a new thread with the result dropped, so the caller must keep the
	 * bitmap unrecycled until the write has finished.
	 */
	public static void SaveBitmapToFilePathInThread(final Bitmap bitmap, final String strFilePath){
		new Thread(new Runnable(){
			@Override
			public void run() {
				SaveBitmapToFilePath(bitmap, strFilePath);
			}
		}).start();
	}
	
	/**
	 * Saves as JPEG at quality 100. createNewFile only creates an empty file when none exists, and
	 * FileOutputStream then truncates it. Returns false when creating, compressing or closing
	 * throws, including for a null bitmap.
	 */
	public static boolean SaveBitmapToFilePath(Bitmap bitmap, String filePath){
		boolean ret = true;

		File file = new File(filePath);
		OutputStream out = null;

		try {
			file.createNewFile();
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}finally{
			try{
				if(out != null)
					out.close();
			}catch(IOException e){
				ret = false;
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Works like the JPEG save but writes lossless PNG, which keeps alpha, and rejects a null
	 * bitmap or empty path up front.
	 */
	public static boolean SaveBitmapToFilePathPNG(Bitmap bitmap, String filePath){
		if(bitmap == null || filePath == null || filePath.length() < 1) return false;
		boolean ret = true;
		File file = new File(filePath);
		OutputStream out = null;
		try {
			file.createNewFile();
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}finally{
			try{
				if(out != null)
					out.close();
			}catch(IOException e){
				ret = false;
				e.printStackTrace();
			}
		}
		return ret;
	}
		
	/**
	 * Blocks the calling thread while downloading; any exception or undecodable data gives null.
	 */
	public static Bitmap GetImageFromURL(String strURL) {
		Bitmap bitmap = null;
		try {
			URL myFileUrl = new URL(strURL);
			URLConnection conn = myFileUrl.openConnection();
			conn.connect();
			int nSize = conn.getContentLength();
			// content length is -1 when the server does not send it
			BufferedInputStream bis = nSize > 0
					? new BufferedInputStream(conn.getInputStream(), nSize)
					: new BufferedInputStream(conn.getInputStream());
			bitmap = BitmapFactory.decodeStream(bis);
			bis.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static Bitmap GetImageFromByteArray(byte[] a_byteArray, Context p_context){
		// Uses the default display size as the requested size, so the decoded image ends up near
		// screen resolution.
		Display display = ((WindowManager) p_context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return GetImageFromByteArray(a_byteArray, display.getWidth(), display.getHeight());
	}
	
	/**
	 * Decodes only the bounds first, then picks the sample size from the larger dimension ratio.
	 * Example: 4000x3000 against 1080x1920 gives rates 3.70 and 1.56, and 3.70+0.5 truncates to 4,
	 * which is even and kept; a ratio of 2.6 rounds to 3 and is bumped to 4. Ratios below 1.5 give
	 * 1.
	 */
	public static Bitmap GetImageFromByteArray(byte[] a_byteArray, int p_reqWidth, int p_reqHeight){
		int nWidth = 1;
		int nHeight = 1;
		try{			
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(a_byteArray, 0, a_byteArray.length, options);
			nWidth = options.outWidth;
			nHeight = options.outHeight;
			options.inJustDecodeBounds = false;
		}catch(OutOfMemoryError e) {
		}
		
		float fScale = 1.0f;
		float fWidthRate = (float) nWidth / p_reqWidth;
		float fHeightRate = (float) nHeight / p_reqHeight;
		if (fWidthRate < fHeightRate)
			fWidthRate = fHeightRate;
		fScale = fWidthRate;
		int nInSampleSize = (int) (fScale + 0.5f);
		// A value of 1 stays 1, while other odd values go up by one so the decoder gets an even
		// divisor.
		if (nInSampleSize < 1) nInSampleSize = 1;
		else{
			if(nInSampleSize > 1 && nInSampleSize % 2 == 1) nInSampleSize = nInSampleSize + 1;
		}
		
		return GetImageFromByteArray(a_byteArray, nInSampleSize, false);
	}
	
	/**
	 * A sample size below 1, or isAutoInSampleSize, makes the size come from the byte count: under
	 * 300,000 gives 1, under 1,200,000 gives 2, under 2,400,000 gives 4, under 4,800,000 gives 8,
	 * otherwise 16. Example: 1,500,000 bytes gives 4. An empty array returns null.
	 */
	public static Bitmap GetImageFromByteArray(byte[] a_byteArray, int nInSampleSize, boolean isAutoInSampleSize){
		Bitmap bitmap = null;
		if(a_byteArray == null) return null;
		if(nInSampleSize < 1 || isAutoInSampleSize == true){
			long nSizeB = a_byteArray.length;
			if(nSizeB < 1) return null;
			if(nSizeB < 300 * 1000) 		nInSampleSize = 1;
	    	else if(nSizeB < 1200 * 1000) 	nInSampleSize = 2;	
	    	else if(nSizeB < 2400 * 1000) 	nInSampleSize = 4;
	    	else if(nSizeB < 4800 * 1000) 	nInSampleSize = 8;
	    	else 							nInSampleSize = 16;
		}
		
		int nCount = 0;
		// Each OutOfMemoryError raises the sample size by 2 and retries, up to ten tries, so a
		// start of 4 tries 4, 6, 8 and on to 22; after ten failures null is returned.
		while(nCount < 10){
			try{
		        BitmapFactory.Options options = new BitmapFactory.Options();
		        options.inJustDecodeBounds = false;
		        options.inSampleSize = nInSampleSize;
		        options.inPurgeable = true;
		        options.inDither = true;
		        bitmap = BitmapFactory.decodeByteArray(a_byteArray, 0, a_byteArray.length, options);
		        break;
			}catch(OutOfMemoryError e){
				nInSampleSize = nInSampleSize + 2;
				nCount++;
			}
		}
		return bitmap;
	}
	
	/**
	 * Path decoder that targets the default display size.
	 */
	public static Bitmap GetImageFromPath(String strPath, Context p_context) {
		Display display = ((WindowManager) p_context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return GetImageFromPath(strPath, display.getWidth(), display.getHeight());
	}
	
	/**
	 * Uses the same bounds-then-sample sizing as the byte-array overload, reading only the file
	 * header in the first pass.
	 */
	public static Bitmap GetImageFromPath(String strPath, int p_reqWidth, int p_reqHeight) {
		int nWidth = 1;
		int nHeight = 1;		
		try{
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(strPath, options);
			nWidth = options.outWidth;
			nHeight = options.outHeight;
			options.inJustDecodeBounds = false;
		}catch(OutOfMemoryError e) {
		}
		float fScale = 1.0f;
		float fWidthRate = (float) nWidth / p_reqWidth;
		float fHeightRate = (float) nHeight / p_reqHeight;
		if (fWidthRate < fHeightRate)
			fWidthRate = fHeightRate;
		fScale = fWidthRate;
		int nInSampleSize = (int) (fScale + 0.5f);
		if (nInSampleSize < 1) nInSampleSize = 1;
		else{
			if(nInSampleSize > 1 && nInSampleSize % 2 == 1) nInSampleSize = nInSampleSize + 1;
		}
		return GetImageFromPath(strPath, nInSampleSize, false);
	}
	
	/**
	 * Decodes like the byte-array version, but the automatic sample size compares the value from
	 * HUtil.GetFileSizeFromPath against the same byte thresholds, and a value below 1 returns
	 * null.
	 */
	public static Bitmap GetImageFromPath(String strPath, int nInSampleSize, boolean isAutoInSampleSize) {
		Bitmap bitmap = null;
		if(strPath == null) return null;
		if(nInSampleSize < 1 || isAutoInSampleSize == true) {
			long nSizeB = HUtil.GetFileSizeFromPath(strPath);
			if(nSizeB < 1) return null;
			if(nSizeB < 300 * 1000) 		nInSampleSize = 1;
	    	else if(nSizeB < 1200 * 1000) 	nInSampleSize = 2;	
	    	else if(nSizeB < 2400 * 1000) 	nInSampleSize = 4;
	    	else if(nSizeB < 4800 * 1000) 	nInSampleSize = 8;
	    	else 							nInSampleSize = 16;
		}
		int nCount = 0;
		while(nCount < 10){
			try{
		        BitmapFactory.Options options = new BitmapFactory.Options();
		        options.inJustDecodeBounds = false;
		        options.inSampleSize = nInSampleSize;
		        options.inPurgeable = true;
		        options.inDither = true;
		        bitmap = BitmapFactory.decodeFile(strPath, options);
		        break;
			}catch(OutOfMemoryError e){
				nInSampleSize = nInSampleSize + 2;
				nCount++;
			}
		}
		return bitmap;
	}
	
	/**
	 * Rotates by the given degrees, where 90 or 270 swaps width and height. Any exception,
	 * including one from a null bitmap, returns null, and the source is not recycled.
	 */
	public static Bitmap RotateBitmap(Bitmap a_bitmap, int orientation) {
		try{
			Matrix matrix = new Matrix();
	
			Matrix matrix_src = new Matrix(matrix);
			matrix_src.postRotate(orientation);
	        Bitmap bitmap = Bitmap.createBitmap(a_bitmap, 0, 0, a_bitmap.getWidth(), a_bitmap.getHeight(), matrix_src, true);
	        return bitmap;
		}catch (Exception e){ return null; }
	}
	
	/**
	 * Resource decoder that targets the default display size.
	 */
	public static Bitmap GetImageFromResource(Resources a_resource, int a_resID, Context p_context){
		Display display = ((WindowManager) p_context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return GetImageFromResource(a_resource, a_resID, display.getWidth(), display.getHeight());
	}
	
	/**
	 * Applies the same sizing rule as the path and byte-array overloads to the resource's bounds.
	 */
	public static Bitmap GetImageFromResource(Resources a_resource, int a_resID, int p_reqWidth, int p_reqHeight){
		int nWidth = 1;
		int nHeight = 1;
		try{			
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(a_resource, a_resID, options);
			nWidth = options.outWidth;
			nHeight = options.outHeight;
			options.inJustDecodeBounds = false;
		}catch(OutOfMemoryError e) {
		}
		
		float fScale = 1.0f;
		float fWidthRate = (float) nWidth / p_reqWidth;
		float fHeightRate = (float) nHeight / p_reqHeight;
		if (fWidthRate < fHeightRate)
			fWidthRate = fHeightRate;
		fScale = fWidthRate;
		int nInSampleSize = (int) (fScale + 0.5f);
		if (nInSampleSize < 1)
			nInSampleSize = 1;
		else{
			if(nInSampleSize > 1 && nInSampleSize % 2 == 1) nInSampleSize = nInSampleSize + 1;
		}
		return GetImageFromResource(a_resource, a_resID, nInSampleSize);
	}
	
	/**
	 * Returns null for null resources and clamps sample sizes below 1 to 1. Unlike the other
	 * decoders it has no size-based automatic mode, only the OutOfMemoryError retry that raises
	 * the size by 2 for up to ten tries.
	 */
	public static Bitmap GetImageFromResource(Resources a_resource, int a_resID, int nInSampleSize) {
		if(a_resource == null){
			return null;
		}
		Bitmap bitmap = null;
		if (nInSampleSize < 1)
			nInSampleSize = 1;
		
		int nCount = 0;
		while(nCount < 10){
			try{
		        BitmapFactory.Options options = new BitmapFactory.Options();
		        options.inJustDecodeBounds = false;
		        options.inSampleSize = nInSampleSize;
		        options.inPurgeable = true;
		        options.inDither = true;
		        bitmap = BitmapFactory.decodeResource(a_resource, a_resID, options);
		        break;
			}catch(OutOfMemoryError e){
				nInSampleSize = nInSampleSize + 2;
				nCount++;
			}
		}
		
		return bitmap;
	}
	
	/**
	 * Returns null when the file cannot be opened. An undecodable file still yields a
	 * BitmapDrawable, holding a null bitmap, and the stream is closed once it was opened.
	 */
	public static Drawable GetDrawableFromPath(String strPath){
		FileInputStream inputStream = null;
		Bitmap bitmp = null;
		
		try {
			inputStream = new FileInputStream(strPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		
		try {
			bitmp = BitmapFactory.decodeStream(inputStream);
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Drawable drawable = new BitmapDrawable(bitmp);
		
		return drawable;
	}
	
	/**
	 * Draws the view into a new ARGB_8888 bitmap of its current size; call it on the UI thread,
	 * since it lays out, draws and changes the view's visibility. A zero width or height makes
	 * createBitmap throw, which is swallowed, so null is returned.
	 */
	public static Bitmap CaptureView(final View a_viewCapture) {
		Bitmap bitmap = null;
		try{
			bitmap = Bitmap.createBitmap(a_viewCapture.getWidth(), a_viewCapture.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
	
			// The view is laid out again at its current bounds before drawing. It is then
			// hidden and shown again by a message posted 1 ms later.
			a_viewCapture.layout(a_viewCapture.getLeft(), a_viewCapture.getTop(), a_viewCapture.getRight(), a_viewCapture.getBottom());
			a_viewCapture.draw(canvas);
			a_viewCapture.setVisibility(View.GONE);
			a_viewCapture.postDelayed(new Runnable() {
				@Override
				public void run() {
					a_viewCapture.setVisibility(View.VISIBLE);
				}
			}, 1);
		}catch(Exception e){ }
		
		return bitmap;
	}
	
	/**
	 * Returns false when the capture gave null, otherwise the result of the JPEG save.
	 */
	public static boolean CaptureViewAndSaveToPath(View viewCapture, String savePath){
		Bitmap bitmap = CaptureView(viewCapture);
		if(bitmap != null){
			return SaveBitmapToFilePath(bitmap, savePath);
		}
		return false;
	}
	
	/**
	 * Saves the capture as JPEG into a hidden .HData folder under the directory from
	 * HUtil.getMicroSDCardDirectory, named from fileName, an underscore, HUtil.GetCurTimeFileName
	 * and .jpg. A media scanner broadcast follows so the file gets indexed. Returns the built
	 * path, or null when the capture failed.
	 */
	public static String CaptureViewAndSaveHomeDir(Context context, View viewCapture, String fileName, boolean isMessage){
		Bitmap bitmap = CaptureView(viewCapture);
		if(bitmap != null){
			String dirPath = HUtil.getMicroSDCardDirectory() + "/" + ".HData" + "/";
			HUtil.CreateDirectory(dirPath);
			String filePath = dirPath + fileName + "_" + HUtil.GetCurTimeFileName() + ".jpg";
			HImageUtil.SaveBitmapToFilePath(bitmap, filePath);
			context.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));	
			if(isMessage) HUtil.ShowSimpleAlert(context, "저장 되었습니다.");
			return filePath;
		}
		return null;
	}
	
	/**
	 * Matches CaptureViewAndSaveHomeDir except that the optional alert text is in English.
	 */
	public static String CaptureViewAndSaveHomeDirEng(Context context, View viewCapture, String fileName, boolean isMessage){
		Bitmap bitmap = CaptureView(viewCapture);
		if(bitmap != null){
			String dirPath = HUtil.getMicroSDCardDirectory() + "/" + ".HData" + "/";
			HUtil.CreateDirectory(dirPath);
			String filePath = dirPath + fileName + "_" + HUtil.GetCurTimeFileName() + ".jpg";
			HImageUtil.SaveBitmapToFilePath(bitmap, filePath);
			context.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));	
			if(isMessage) HUtil.ShowSimpleAlert(context, "Saved.");
			return filePath;
		}
		return null;
	}
	
	/**
	 * Resizes the source to the mask's size when they differ, then keeps each source pixel whose
	 * mask alpha is above 0 and makes the rest fully transparent. Any partial mask alpha keeps the
	 * source pixel at its own opacity. Returns null for null input or when the resize or the build
	 * fails.
	 */
	public static Bitmap applyMaskToImage(Bitmap imageSource, Bitmap imageMask) {
		if(imageSource == null || imageMask == null) return null;
		Bitmap resultBitmap = null;
		
		int imageMaskWidth = imageMask.getWidth();
		int imageMaskHeight = imageMask.getHeight();
		
		int imageSourceWidth = imageSource.getWidth();
		int imageSourceHeight = imageSource.getHeight();
		
		// Example: a 200x100 source with a 100x100 mask is stretched to 100x100 before masking,
		// changing its aspect ratio.
		if (imageSourceWidth != imageMaskWidth || imageSourceHeight != imageMaskHeight) {
			imageSource = resizeBitmap(imageSource, imageMask.getWidth(), imageMask.getHeight());
		}
		
		if(imageSource == null) return null;
		
		// Both pixel arrays are read with the mask width as stride, so index i maps to x = i %
		// width and y = i / width in each.
		int area = imageMaskWidth * imageMaskHeight;
		
		try{
			int[] alpha = new int[area];
			int[] pixelsMask = new int[area];
			int[] pixelsImage = new int[area];
			int[] pixelsResult = new int[area];
			
			imageMask.getPixels(pixelsMask, 0, imageMaskWidth, 0, 0, imageMaskWidth, imageMaskHeight);
			imageSource.getPixels(pixelsImage, 0, imageMaskWidth, 0, 0, imageMaskWidth, imageMaskHeight);
			
			for (int i = 0; i < area; i++) {
				alpha[i] = Color.alpha(pixelsMask[i]);
				if (alpha[i] > 0) {
					pixelsResult[i] = pixelsImage[i];
				} else {
					pixelsResult[i] = Color.TRANSPARENT;
				}
			}
	
			resultBitmap = Bitmap.createBitmap(pixelsResult, 0, imageMaskWidth, imageMaskWidth, imageMaskHeight, Bitmap.Config.ARGB_8888);
		}catch(Exception e){ 
		}
		
		return resultBitmap;
	}
	
	/**
	 * Called on the worker thread rather than the main thread, and may receive null.
	 */
	public interface ResultListener{
		void onResult(Bitmap resultBitmap);
	}
	/**
	 * Checks inputs and resizes the source on the calling thread, then masks on a new thread and
	 * hands the result to the listener. Returns false without starting a thread for null arguments
	 * or a failed resize; true only means the thread was started.
	 */
	public static boolean applyMaskToImageInThread(final Bitmap imageSource, final Bitmap imageMask, final ResultListener listener) {
		if(imageSource == null || imageMask == null || listener == null) return false;
		int imageMaskWidth = imageMask.getWidth();
		int imageMaskHeight = imageMask.getHeight();
		
		int imageSourceWidth = imageSource.getWidth();
		int imageSourceHeight = imageSource.getHeight();
		
		Bitmap tmpImageSource = imageSource;
		if (imageSourceWidth != imageMaskWidth || imageSourceHeight != imageMaskHeight) {
			tmpImageSource = resizeBitmap(imageSource, imageMask.getWidth(), imageMask.getHeight());
		}
		
		if(tmpImageSource == null) return false;
		final Bitmap imageSource2 = tmpImageSource;
		new Thread(new Runnable(){
			@Override
			public void run() {
				Bitmap resultBitmap = applyMaskToImage(imageSource2, imageMask);
				listener.onResult(resultBitmap);
			}
		}).start();
		
		return true;
		
	}

}
