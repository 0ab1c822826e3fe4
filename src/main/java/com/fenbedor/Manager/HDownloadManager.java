/*
 * Downloads URLs to files and keeps an in-memory list of cached files so that a repeat request can
 * reuse a file on disk instead of fetching it again. A cache entry is reused when its name matches
 * the last URL segment and, while CHECK_FILE_SIZE is true, when its size matches the
 * Content-Length. Init builds that list by scanning a cache root and deleting day folders older
 * than 30 days, and must run before downloads so the cache paths are set. The static sync methods
 * call Init themselves. Asynchronous requests go through ProcessItem onto a thread pool. There,
 * concurrent image requests for one URL are merged through the downloading queue, and the decoded
 * bitmap is put on every waiting ImageView on the main thread. A target path of "Image" means: use
 * or create a file in today's cache folder.
 */
package com.fenbedor.Manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.fenbedor.Objects.HDate;
import com.fenbedor.Objects.HDownloader;
import com.fenbedor.Objects.HString;
import com.fenbedor.Util.HImageUtil;
import com.fenbedor.Util.HUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class HDownloadManager {
	private static final String TAG = "HDownloadManager";
	
	// Download item
	public class HDownloaderItem{
		/**
		 * Taken from m_nDownloaderID for asynchronous requests; the static sync methods set -1
		 * instead.
		 */
		public int id = 0;
		public Context context = null;
		public HDownloadManagerListener callback = null;
		/**
		 * Views that get the bitmap when this item finishes; while the download runs, other
		 * requests for the same URL append their views here, so every access locks on this list.
		 */
		public ArrayList<ImageView> ltImageView = new ArrayList<ImageView>();
		/**
		 * Stays -1 until GetSourceFileInfo reads Content-Length, and also when that header is
		 * absent.
		 */
		public long sourceFileSize = -1;
		public String sourceFilename = null;
		public boolean overwrite = false;
		public boolean downloadComplete = false;
		/**
		 * Either a full file path or the marker "Image", which ProcessItem and the sync methods
		 * replace with a path in the cache.
		 */
		public String sourceURL = new String();
		public String targetPath = new String();
		
		/**
		 * Fills sourceFileSize (only when CHECK_FILE_SIZE is true) and sourceFilename; any
		 * exception leaves the earlier values in place. It performs network I/O, so callers run it
		 * off the main thread.
		 */
		public void GetSourceFileInfo(){
			if( this.sourceURL == null || this.sourceURL.length() < 1 ){ return; }
			try{
				if( CHECK_FILE_SIZE ){
					URL url = new URL(this.sourceURL);
					URLConnection conn = url.openConnection();
					// getContentLength makes the connection and reads the header; it yields -1
					// when the length is unknown or does not fit an int.
					this.sourceFileSize = conn.getContentLength(); 
					if( conn instanceof HttpURLConnection ) ((HttpURLConnection)conn).disconnect();
				}
				HString checkstr = new HString(this.sourceURL);
				int nLastIndex = checkstr.ReverseFind( "/" );	
				this.sourceFilename = this.sourceURL.substring(nLastIndex+1);
			}catch( Exception ex ){
			}
		}
	}
	
	/**
	 * One file known on disk, matched against requests by filename and filesize; filepath changes
	 * when a cached file is moved to a new target.
	 */
	public class HFileCache{
		public String filename = null;
		public long filesize = -1;				// file size
		public String filepath = null;
	}
	
	// Listener for download complete callback
	public interface HDownloadManagerListener
	{
		/**
		 * onDownloadStart, onDownloadComplete and onDownloadFailure are called from the Runnable
		 * handed to RunInThreadPool; onImageDownloadComplete is called inside the proc passed to
		 * RunInMainThread, once per view filled.
		 */
		public void onDownloadStart(HDownloaderItem a_item);
		public void onDownloadComplete(HDownloaderItem a_item);
		public void onImageDownloadComplete(HDownloaderItem a_item);	
		public void onDownloadFailure(HDownloaderItem a_item);
	}
	
	/**
	 * Created lazily by shared() and kept for the life of the process.
	 */
	static HDownloadManager m_sharedInstance = null;
	/**
	 * Newest entries sit at index 0; ProcessItem and the static sync methods lock on this list
	 * itself while reading or adding, whereas MakeCacheList fills it without a lock.
	 */
	private ArrayList <HFileCache> m_ltFileCacheList = new  ArrayList <HFileCache>();

	/**
	 * Items whose download is running; used to merge duplicate image URLs, to pick a unique file
	 * name, and to detach views in StartImageDownload.
	 */
	private ArrayList <HDownloaderItem> m_ltDownloadingQueue = new  ArrayList <HDownloaderItem>();
	
	// Items that were Downloaded completely
	private ArrayList <HDownloaderItem> m_ltDownloadCompleteItems = new  ArrayList <HDownloaderItem>();
	
	/**
	 * Set only at the end of Init(Context, String), after the cache list has been built.
	 */
	private boolean m_bInit = false;
	private Context m_context = null;
	private String m_strFileCachePath = null;
	/**
	 * Today's subfolder under m_strFileCachePath, named by HDate.getNowDateString(); new downloads
	 * for "Image" targets go here.
	 */
	private String m_strCurFileCachePath = null;
	/**
	 * Incremented without a lock, so ids of items created on different threads can repeat.
	 */
	private int m_nDownloaderID = 0;
	
	/**
	 * Locks on the class on every call and creates the single instance on first use.
	 */
	public static HDownloadManager shared() 
	{
		synchronized(HDownloadManager.class) 
	    {
			if(m_sharedInstance == null) 
			{
				m_sharedInstance = new HDownloadManager();
			}
	    }
		return m_sharedInstance;
	}
	
	/**
	 * Builds the paths and cache list only on the first call; later calls just replace the stored
	 * context.
	 */
	public void Init(Context a_context)
	{
		m_context = a_context;
		if(!m_bInit) 
		{
			// Set default application path
			Init(m_context, null);
			HImageLoadManager.shared().Init(m_context);
		}
	}

	/**
	 * Uses a_strPath as the cache root only if it exists; otherwise it uses the home directory
	 * plus "/FileCache", creating both folders. Each call rescans and appends to the existing list
	 * without clearing it.
	 */
	public void Init(Context a_context, String a_strPath)
	{
		m_context = a_context;
		// Set file cache path
		if( a_strPath != null && HUtil.IsExistFile(a_strPath) ){
			m_strFileCachePath = a_strPath;
		}else{
			// Set default path
			m_strFileCachePath = HUtil.GetHomeDirectory(m_context);
			HUtil.CreateDirectory(m_strFileCachePath);
			m_strFileCachePath = m_strFileCachePath + "/FileCache";
			// Create cache folder when not created
			HUtil.CreateDirectory(m_strFileCachePath);
		}
		// Today's folder is created before the scan, so it already exists when MakeCacheList walks
		// the root.
		m_strCurFileCachePath = m_strFileCachePath+"/"+HDate.getNowDateString();
		HUtil.CreateDirectory(m_strCurFileCachePath);
		
		MakeCacheList();
		
		m_bInit = true;
	}
	
	/**
	 * Walks the cache root. Day folders whose names sort before the date 30 days back are deleted
	 * with their files, and other folders are walked recursively. Loose files in the root are
	 * listed directly. This relies on HDate's date strings sorting as text in the same order as
	 * the dates.
	 */
	private void MakeCacheList(){
		HDate dt = new HDate();
		dt.addDay(-30);
		String strCompareDate = dt.toDateString();
		
		try {
			File homeDirs = new File(m_strFileCachePath);
			// listFiles returns null when the root is missing or unreadable; the loop then throws,
			// and the catch leaves the list as built so far.
			File[] homeFiles = homeDirs.listFiles();
			for( File onefile : homeFiles ){
				if( onefile.isDirectory() ){
					// A plain string comparison, so the cutoff works only for folder names in the
					// same format as toDateString.
					if( onefile.getName().compareTo(strCompareDate) < 0 ){
						// Delete 30day ago cache folders and files
						HUtil.DeleteAllFilesInDir(onefile.getAbsolutePath());
						HUtil.DeleteDir(onefile.getAbsolutePath());
					}else{
						onMakeCacheList(onefile.getAbsolutePath());
					}
				}else{
					HFileCache tmp = new HFileCache();
					tmp.filename = onefile.getName();
					tmp.filesize = onefile.length();
					tmp.filepath = onefile.getAbsolutePath();
					// Inserting at 0 puts the last scanned files first, the order every lookup
					// loop searches.
					m_ltFileCacheList.add(0, tmp);
				}
			}
		} catch (Exception e) {
		}
	}
	
	// This is for recursive function(re-call)
	private void onMakeCacheList(String a_strCachePath){
		try{
			File homeDirs = new File(a_strCachePath);
			File[] homeFiles = homeDirs.listFiles();
			for( File onefile : homeFiles ){
				if( onefile.isDirectory() ){
					onMakeCacheList(onefile.getAbsolutePath());
				}else{
					HFileCache tmp = new HFileCache();
					tmp.filename = onefile.getName();
					tmp.filesize = onefile.length();
					tmp.filepath = onefile.getAbsolutePath();
					m_ltFileCacheList.add(0, tmp);
				}
			}
		}catch(Exception ex){
		}
	}
	
	/**
	 * Returns the live list, not a copy; iterate it while holding its lock, as the static sync
	 * methods do.
	 */
	public ArrayList<HFileCache> GetFileCacheList(){
		return m_ltFileCacheList;
	}
	
	public boolean IsInit()
	{
		return m_bInit;
	}
	
	public String GetCurDownloadCachePath(){
		return m_strCurFileCachePath;
	}
	
	/**
	 * HDownloaderItem and HFileCache are inner, not static, classes and need an outer instance;
	 * these helpers let the static methods create them through the shared instance.
	 */
	public HDownloaderItem AllocNewDownloadItem(){
		return new HDownloaderItem();
	}
	
	public HFileCache AllocNewFileCache(){
		return new HFileCache();
	}
	
	/**
	 * Live list that gets every completed item; nothing in this class removes entries from it.
	 */
	public ArrayList<HDownloaderItem> GetDownloadCompletedItems(){
		return m_ltDownloadCompleteItems;
	}

	/**
	 * Returns at once after queuing the work; all results reach the caller through the item's
	 * callback and its ImageViews.
	 */
	private void ProcessItem( HDownloaderItem a_item ){
		final HDownloaderItem a_itemFinal = a_item;
		if( a_itemFinal == null ) return;
		
		// Do operation in the thread pool
		Runnable procThread = new Runnable(){
			
			@Override
			public void run() {
				HDownloaderItem a_item = a_itemFinal;
				
				// onDownloadStart fires before GetSourceFileInfo, so sourceFilename and
				// sourceFileSize are not yet filled when the listener sees the item.
				HLogManager.shared().LogI(TAG, String.format("Download Start : %s", a_item.sourceURL ) );
				if( a_item.callback != null ){
					a_item.callback.onDownloadStart(a_item);
				}
				
				// Get file name, size
				a_item.GetSourceFileInfo();
				// this function is call from Image Downlod function
				if( a_item.ltImageView.size() > 0 ) {
					boolean bCacheFound = false;
					// The lock is held through file existence checks and moves, so other threads
					// wait on the cache list meanwhile.
					synchronized( m_ltFileCacheList ){
					int nFileCacheCount = m_ltFileCacheList.size();
					for( int i=0; i<nFileCacheCount; i++){
						HFileCache cache_item = m_ltFileCacheList.get(i);
						if( cache_item.filename.compareTo(a_item.sourceFilename) != 0 ) continue;
						
						// Check file size in the URL and Cache are same
						if( CHECK_FILE_SIZE && cache_item.filesize != a_item.sourceFileSize ) continue;
						
						// Target path and cache file's path are same
						if( a_item.targetPath.compareTo(cache_item.filepath) == 0 ) {
							bCacheFound = true;
							continue;
						}
						
						// ImageViewer will be provided image path to cache
						if( !HUtil.IsExistFile(cache_item.filepath) ) continue;
						
						// For the "Image" marker the cached file is used in place, and targetPath
						// now points at it for the image loader.
						if( a_item.targetPath.compareTo("Image") == 0 ){
							a_item.targetPath = new String(cache_item.filepath);
							bCacheFound = true;
							break;
						}else{
							// For an explicit target the cached file is moved and its entry
							// updated to the new place. A failed move ends the scan without a
							// match, so the file is downloaded.
							if( HUtil.MoveFile(cache_item.filepath, a_item.targetPath) ){
								cache_item.filepath = a_item.targetPath;
								bCacheFound = true;
								break;
							}else{
								break;
							}
						}
					}
					}
					if( bCacheFound == true ){
						HLogManager.shared().LogI(TAG, String.format("Found Cache : %s / %s", a_item.sourceURL, a_item.targetPath ) );
						a_item.downloadComplete = true;						
					}else{
						HLogManager.shared().LogI(TAG, String.format("Not Found Cache : %s", a_item.sourceURL ) );
						// this function is called from Image Download function
						if( a_item.targetPath.compareTo("Image") == 0 ){
							a_item.targetPath = m_strCurFileCachePath + "/"+a_item.sourceFilename;
							synchronized( m_ltDownloadingQueue ){
							for( int i=0; i<m_ltDownloadingQueue.size(); i++ ){
								HDownloaderItem check_item = m_ltDownloadingQueue.get(i);
								if( check_item == null ) continue;
								// The same URL is already downloading: this item's views are
								// handed to that item, which shows them when it finishes. This
								// item then returns, so its own listener gets no complete or
								// failure call.
								if( a_item.sourceURL.compareTo(check_item.sourceURL) == 0 ){
									// add image view to current downloading item
									for( int k=0; k<a_item.ltImageView.size(); k++ ){
										synchronized(check_item.ltImageView){
											check_item.ltImageView.add(a_item.ltImageView.get(k));
										}
									}
									HLogManager.shared().LogI(TAG, String.format("Found in Downloading Item : %s", a_item.sourceURL ) );
									return;
								}
								if( a_item.targetPath.compareTo(check_item.targetPath) == 0 ){
									// A different URL already writes to the same path, so a
									// timestamp with milliseconds is prefixed, giving "<day
									// folder>/<timestamp>_a.png".
									a_item.targetPath = m_strCurFileCachePath + "/"+HDate.getDateAndTimeStringIncludeMilliSecond() + "_" +a_item.sourceFilename;
									break;
								}
							}
							// Added while still holding the queue lock, so a request arriving next
							// finds this item and merges into it.
							m_ltDownloadingQueue.add(a_item);
							}
							HLogManager.shared().LogI(TAG, String.format("Sync Download Started : %s", a_item.sourceURL ) );
							// Blocking download run outside the queue lock so other requests can
							// merge meanwhile.
							if( HDownloader.StartSyncDownload(a_item.context, a_item.sourceURL, a_item.targetPath, a_item.overwrite ) == true ){
								File file = new File(a_item.targetPath);
								HFileCache cache_item = new HFileCache();
								cache_item.filename = file.getName();
								cache_item.filesize = file.length();
								cache_item.filepath = a_item.targetPath ;
								synchronized( m_ltFileCacheList ){ m_ltFileCacheList.add( 0, cache_item ); }
								a_item.downloadComplete = true;						
							}
							HLogManager.shared().LogI(TAG, String.format("Sync Download Ended : %s", a_item.sourceURL ) );
							// Removed whether the download succeeded or failed.
							synchronized( m_ltDownloadingQueue ){
								m_ltDownloadingQueue.remove(a_item);
							}
						}else{
							// Same merge and rename logic for an item that has views but an
							// explicit target path.
							synchronized( m_ltDownloadingQueue ){
							for( int i=0; i<m_ltDownloadingQueue.size(); i++ ){
								HDownloaderItem check_item = m_ltDownloadingQueue.get(i);
								if( check_item == null ) continue;
								if( a_item.sourceURL.compareTo(check_item.sourceURL) == 0 ){
									// add image view to current downloading item
									for( int k=0; k<a_item.ltImageView.size(); k++ ){
										synchronized(check_item.ltImageView){
											check_item.ltImageView.add(a_item.ltImageView.get(k));
										}
									}
									return;
								}
								if( a_item.targetPath.compareTo(check_item.targetPath) == 0 ){
									a_item.targetPath = m_strCurFileCachePath + "/"+HDate.getDateAndTimeStringIncludeMilliSecond() + "_" + a_item.sourceFilename;
									break;
								}
							}	
							// try download
							m_ltDownloadingQueue.add(a_item);
							}
							if( HDownloader.StartSyncDownload(a_item.context, a_item.sourceURL, a_item.targetPath, a_item.overwrite ) == true ){
								File file = new File(a_item.targetPath);
								HFileCache cache_item = new HFileCache();
								cache_item.filename = file.getName();
								cache_item.filesize = file.length();
								cache_item.filepath = a_item.targetPath;
								synchronized( m_ltFileCacheList ){ m_ltFileCacheList.add( 0, cache_item ); }
								a_item.downloadComplete = true;						
							}
							synchronized( m_ltDownloadingQueue ){
								m_ltDownloadingQueue.remove(a_item);
							}
						}
					}
					// Reached on a cache hit or a successful download; a merged request never gets
					// here because it returned above.
					if( a_item.downloadComplete == true ){
						// file download complete, add download completed list
						m_ltDownloadCompleteItems.add(a_item);
						HLogManager.shared().LogI(TAG, String.format("Download Complete : %s", a_item.sourceURL ) );
						if( a_item.callback != null ){
							a_item.callback.onDownloadComplete(a_item);
						}
						// show image
						while( a_item.ltImageView.size() >= 1 ){
							ImageView imageViewFinal;
							synchronized(a_item.ltImageView){
								imageViewFinal = a_item.ltImageView.get(0);
								a_item.ltImageView.remove(0);
							}
							if( imageViewFinal == null ) continue;
							int nWidth = imageViewFinal.getWidth(), nHeight = imageViewFinal.getHeight();
							// A view not yet laid out reports 0 width or height; the image is then
							// loaded without a size, otherwise the view's size is passed to the
							// loader.
							if( nWidth <= 0 || nHeight <= 0 ){
								HImageLoadManager.shared().LoadImage(a_item.targetPath, new HImageLoadManager.HImageLoadManagerListener() {
									
									@Override
									public void OnImageLoadFailed() {
										
									}
									
									@Override
									public void OnImageLoadComplete(final Bitmap a_bitmapImage) {
										// Android views may only be changed on the main thread, so
										// the bitmap is applied there.
										HProcManager.shared().RunInMainThread(new HProcManager.MainThreadProc(){
											@Override
											public void onMainThreadProc() {
												try{
													// Recycles the view's old drawing cache bitmap
													// before the new bitmap replaces it; errors are
													// swallowed so one failed view does not affect the
													// others.
													if( imageViewFinal.getDrawingCache() != null ) {
														imageViewFinal.getDrawingCache().recycle();
														imageViewFinal.setImageDrawable(null);
													}
													imageViewFinal.setImageBitmap(a_bitmapImage);
													imageViewFinal.setVisibility(View.VISIBLE);
													// Fires once per view that gets a bitmap, not once
													// per download.
													if( a_item.callback != null ){
														a_item.callback.onImageDownloadComplete(a_item);
													}
												}catch( Exception ex){}
											}
										});
									}
								});
							}else{
								HImageLoadManager.shared().LoadImage(a_item.targetPath, nWidth, nHeight, new HImageLoadManager.HImageLoadManagerListener() {
									@Override
									public void OnImageLoadFailed() {
										
									}
									
									@Override
									public void OnImageLoadComplete(final Bitmap a_bitmapImage) {
										HProcManager.shared().RunInMainThread(new HProcManager.MainThreadProc(){
											@Override
											public void onMainThreadProc() {
												try{
													if( imageViewFinal.getDrawingCache() != null ) {
														imageViewFinal.getDrawingCache().recycle();
														imageViewFinal.setImageDrawable(null);
													}
													imageViewFinal.setImageBitmap(a_bitmapImage);
													imageViewFinal.setVisibility(View.VISIBLE);
													if( a_item.callback != null ){
														a_item.callback.onImageDownloadComplete(a_item);
													}
												}catch( Exception ex){}
											}
										});
									}
								});
							}
						}// while( a_item.ltImageView.size() >= 1 )
					}else{
						// A failed image download leaves its views untouched; only the listener
						// hears of it.
						HLogManager.shared().LogI(TAG, String.format("Download Failure : %s", a_item.sourceURL ) );
						if( a_item.callback != null ){
							a_item.callback.onDownloadFailure(a_item);
						}
					}
				}else {
					// Plain file download: no merging with running items and no "Image" marker
					// handling.
					boolean bCacheFound = false;
					synchronized( m_ltFileCacheList ){
					int nFileCacheCount = m_ltFileCacheList.size();
					for( int i=0; i<nFileCacheCount; i++){
						HFileCache cache_item = m_ltFileCacheList.get(i);
						// Check file size in the URL and Cache are same
						if( CHECK_FILE_SIZE && cache_item.filesize != a_item.sourceFileSize ) continue;
						if( cache_item.filename.compareTo(a_item.sourceFilename) != 0 ) continue;
						// Target path and cache file's path are same
						if( a_item.targetPath.compareTo(cache_item.filepath) == 0 ) {
							bCacheFound = true;
							continue;
						}
						if( !HUtil.IsExistFile(cache_item.filepath) ) continue;
						// The first existing match ends the scan whether or not the move succeeds;
						// on failure the file is downloaded.
						if( HUtil.MoveFile(cache_item.filepath, a_item.targetPath) ){
							cache_item.filepath = a_item.targetPath;
							bCacheFound = true;
						}
						break;
					}
					}
					if( bCacheFound == true ){
						a_item.downloadComplete = true;
					}else{
						// try download
						synchronized( m_ltDownloadingQueue ){
							// Queued only so the view-detach loops in StartImageDownload can see
							// it; nothing merges into plain downloads.
							m_ltDownloadingQueue.add(a_item);
						}
						if( HDownloader.StartSyncDownload(a_item.context, a_item.sourceURL, a_item.targetPath, a_item.overwrite ) == true ){
							File file = new File(a_item.targetPath);
							HFileCache cache_item = new HFileCache();
							cache_item.filename = file.getName();
							cache_item.filesize = file.length();
							cache_item.filepath = file.getAbsolutePath();
							synchronized( m_ltFileCacheList ){ m_ltFileCacheList.add( 0, cache_item ); }
							a_item.downloadComplete = true;						
						}
						synchronized( m_ltDownloadingQueue ){
							m_ltDownloadingQueue.remove(a_item);
						}
					}
					if( a_item.downloadComplete == true ){
						m_ltDownloadCompleteItems.add(a_item);
						HLogManager.shared().LogI(TAG, String.format("Download Complete : %s", a_item.sourceURL ) );
						if( a_item.callback != null ){
							a_item.callback.onDownloadComplete(a_item);
						}
					}else{
						HLogManager.shared().LogI(TAG, String.format("Download Failure : %s", a_item.sourceURL ) );
						if( a_item.callback != null ){
							a_item.callback.onDownloadFailure(a_item);
						}
					}
				}
			}
		};
		// Start Task
		HProcManager.shared().RunInThreadPool(procThread);
	}
	
	/**
	 * Public and mutable; setting it false skips the size request and matches cache entries by
	 * file name alone.
	 */
	public static boolean CHECK_FILE_SIZE = true;
	//////////////////////////////////////////////////////////////////////
	//
	// Download Manager 	: Download file and show image when complete - by calling listener 
	//
	//////////////////////////////////////////////////////////////////////
	public boolean StartDownload(Context a_context, String a_strSourceURL, String a_strTargetPath, HDownloadManagerListener a_listener) {
		return StartDownload(a_context, a_strSourceURL, a_strTargetPath, a_listener, false );
	}
	
	/**
	 * Returns false only for a null context; otherwise true at once, with the outcome reported
	 * through a_listener.
	 */
	public boolean StartDownload(Context a_context, String a_strSourceURL, String a_strTargetPath, HDownloadManagerListener a_listener, boolean a_bOverwrite) {
		if( a_context == null ) return false;
		
		HDownloaderItem item = new HDownloaderItem();
		item.id = m_nDownloaderID++;
		item.callback = a_listener;
		item.context = a_context;
		item.sourceURL = a_strSourceURL;
		item.targetPath = a_strTargetPath;
		item.overwrite = a_bOverwrite;
		
		ProcessItem(item);
		
		return true;
	}
	
	//////////////////////////////////////////////////////////////////////
	//
	// Image Download Manager 	: Download image file and show when complete
	//
	//////////////////////////////////////////////////////////////////////
	public boolean StartImageDownload(Context a_context, ImageView a_imageView, String a_strSourceURL) {
		if( a_context == null || a_imageView == null ) return false;
		
		HLogManager.shared().LogI(TAG, String.format("Try Image Download : %s", a_strSourceURL ) );
		HDownloaderItem item = new HDownloaderItem();
		item.id = m_nDownloaderID++;
		item.callback = null;
		item.context = a_context;
		item.ltImageView.add(a_imageView);
		item.sourceURL = a_strSourceURL;
		// The marker makes ProcessItem serve from the cache or download into today's cache folder.
		item.targetPath = "Image";
		item.overwrite = false;
		
		// Clear ImageView
		try{
			// Detaches this view from every running download, so an earlier request does not later
			// overwrite it with another image.
			synchronized( m_ltDownloadingQueue ){
			for( int k=0; k<m_ltDownloadingQueue.size(); k++ ){
				m_ltDownloadingQueue.get(k).ltImageView.remove(a_imageView);
			}
			}
		}catch(Exception ex){}
		
		ProcessItem(item);
		
		return true;
	}
	
	/**
	 * Same as the form above, but a_listener also gets start, complete, failure and per-view image
	 * callbacks.
	 */
	public boolean StartImageDownload(Context a_context, ImageView a_imageView, String a_strSourceURL, HDownloadManagerListener a_listener) {
		if( a_context == null || a_imageView == null ) return false;
		
		HLogManager.shared().LogI(TAG, String.format("Try Image Download : %s", a_strSourceURL ) );
		
		HDownloaderItem item = new HDownloaderItem();
		item.id = m_nDownloaderID++;
		item.callback = a_listener;
		item.context = a_context;
		item.ltImageView.add(a_imageView);
		item.sourceURL = a_strSourceURL;
		item.targetPath = "Image";
		item.overwrite = false;
		
		// Clear ImageView
		try{
			synchronized( m_ltDownloadingQueue ){
			for( int k=0; k<m_ltDownloadingQueue.size(); k++ ){
				m_ltDownloadingQueue.get(k).ltImageView.remove(a_imageView);
			}
			}
		}catch(Exception ex){}

		ProcessItem(item);
		
		return true;
	}
	
	/**
	 * Differs from StartImageDownload only in passing a_bOverwrite to HDownloader; the file still
	 * goes to the cache folder.
	 */
	public boolean StartImageDownloadAndSave(Context a_context, ImageView a_imageView, String a_strSourceURL, boolean a_bOverwrite) {
		if( a_context == null || a_imageView == null ) return false;
		
		HLogManager.shared().LogI(TAG, String.format("Try Image Download And Save : %s", a_strSourceURL ) );
		
		HDownloaderItem item = new HDownloaderItem();
		item.id = m_nDownloaderID++;
		item.callback = null;
		item.context = a_context;
		item.ltImageView.add(a_imageView);
		item.sourceURL = a_strSourceURL;
		item.targetPath = "Image";
		item.overwrite = a_bOverwrite;
		
		// Clear ImageView
		try{
			synchronized( m_ltDownloadingQueue ){
			for( int k=0; k<m_ltDownloadingQueue.size(); k++ ){
				m_ltDownloadingQueue.get(k).ltImageView.remove(a_imageView);
			}
			}
		}catch(Exception ex){}

		ProcessItem(item);
		
		return true;
	}
	

	//////////////////////////////////////////////////////////////////////
	//
	// Sync Download Manager 	: Download file is directly after calling
	//
	//////////////////////////////////////////////////////////////////////
	// Download data after calling it
	// Caution!!! : System will do the work when this function is called, so do the work in a thread not in Main thread.
	public static boolean StartSyncDownloadInHomeDir(Context a_context, String a_strSourceURL, String a_strFilename ){
		return StartSyncDownloadInHomeDir(a_context, a_strSourceURL, a_strFilename, false );
	}
	
	/**
	 * Builds "<home directory>/<a_strFilename>" and downloads there synchronously.
	 */
	public static boolean StartSyncDownloadInHomeDir(Context a_context, String a_strSourceURL, String a_strFilename, boolean a_bOverwrite ){
		String strTargetFullPath = String.format("%s/%s", HUtil.GetHomeDirectory(a_context), a_strFilename);
		return StartSyncDownload(a_context, a_strSourceURL, strTargetFullPath, a_bOverwrite);
	}
	
	public static boolean StartSyncDownload(Context a_context, String a_strSourceURL, String a_strTargetFullPath){
		return StartSyncDownload( a_context, a_strSourceURL, a_strTargetFullPath, false );
	}
	
	/**
	 * Runs the cache lookup and download on the caller's thread and returns whether the file is at
	 * targetPath. It initializes the manager if needed. It does not use the downloading queue, so
	 * it never merges with, or renames around, asynchronous downloads.
	 */
	public static boolean StartSyncDownload(Context a_context, String a_strSourceURL, String a_strTargetFullPath, boolean a_bOverwrite ){
		HDownloadManager downloadManager = HDownloadManager.shared();
		if( downloadManager.IsInit() == false ) {
			downloadManager.Init(a_context);
		}
		ArrayList<HFileCache> ltFileCacheList = downloadManager.GetFileCacheList();
		HDownloaderItem item = downloadManager.AllocNewDownloadItem();
		
		// -1 marks an item created outside the id counter.
		item.id = -1;
		item.callback = null;
		item.context = a_context;
		item.sourceURL = a_strSourceURL;
		item.targetPath = a_strTargetFullPath;
		item.overwrite = a_bOverwrite;
		
		item.GetSourceFileInfo();
		
		boolean bCacheFound = false;
		synchronized( ltFileCacheList ){
		int nFileCacheCount = ltFileCacheList.size();
		for( int i=0; i<nFileCacheCount; i++){
			HFileCache cache_item = ltFileCacheList.get(i);
			// Check file size in the URL and Cache are same
			if( CHECK_FILE_SIZE && cache_item.filesize != item.sourceFileSize ) continue;
			if( cache_item.filename.compareTo(item.sourceFilename) != 0 ) continue;
			// Target path and cache file's path are same
			if( item.targetPath.compareTo(cache_item.filepath) == 0 ) {
				bCacheFound = true;
				continue;
			}
			// ImageViewer will be provided image path to cache
			if( !HUtil.IsExistFile(cache_item.filepath) ) continue;
			
			// A caller may pass "Image" as the target, which gets the same in-place cache use as
			// ProcessItem.
			if( item.targetPath.compareTo("Image") == 0 ){
				item.targetPath = new String(cache_item.filepath);
				bCacheFound = true;
				break;
			}else{
				if( HUtil.MoveFile(cache_item.filepath, item.targetPath) ){
					cache_item.filepath = item.targetPath;
					bCacheFound = true;
					break;
				}else{
					break;
				}
			}
		}
		}
		if( bCacheFound == true ){
			item.downloadComplete = true;						
		}else{
			// This function is called from Image Download function
			if( item.targetPath.compareTo("Image") == 0 ){
				item.targetPath = downloadManager.GetCurDownloadCachePath() + "/"+item.sourceFilename;
				if( HDownloader.StartSyncDownload(item.context, item.sourceURL, item.targetPath, item.overwrite ) == true ){
					File file = new File(item.targetPath);
					HFileCache cache_item = downloadManager.AllocNewFileCache();
					cache_item.filename = file.getName();
					cache_item.filesize = file.length();
					cache_item.filepath =file.getAbsolutePath();
					synchronized( ltFileCacheList ){ ltFileCacheList.add( 0, cache_item ); }
					item.downloadComplete = true;						
				}	
			}else{
				if( HDownloader.StartSyncDownload(item.context, item.sourceURL, item.targetPath, item.overwrite ) == true ){
					File file = new File(item.targetPath);
					HFileCache cache_item = downloadManager.AllocNewFileCache();
					cache_item.filename = file.getName();
					cache_item.filesize = file.length();
					cache_item.filepath = file.getAbsolutePath();
					synchronized( ltFileCacheList ){ ltFileCacheList.add( 0, cache_item ); }
					item.downloadComplete = true;						
				}
			}
		}
		return item.downloadComplete;
	}
	
	// Caution!!! : Download and decode the image bitmap directly after calling, so do the work in a thread not in main thread.
	public static Bitmap StartSyncImageDownload(Context a_context, String a_strSourceURL ){
		HDownloadManager downloadManager = HDownloadManager.shared();
		if( downloadManager.IsInit() == false ) {
			downloadManager.Init(a_context);
		}
		ArrayList<HFileCache> ltFileCacheList = downloadManager.GetFileCacheList();
		HDownloaderItem item = downloadManager.AllocNewDownloadItem();
		
		item.id = -1;
		item.callback = null;
		item.context = a_context;
		item.sourceURL = a_strSourceURL;
		item.targetPath = "Image";
		item.overwrite = true;
		
		item.GetSourceFileInfo();
		
		boolean bCacheFound = false;
		synchronized( ltFileCacheList ){
		int nFileCacheCount = ltFileCacheList.size();
		for( int i=0; i<nFileCacheCount; i++){
			HFileCache cache_item = ltFileCacheList.get(i);
			// Check file size in the URL and Cache are same
			if( CHECK_FILE_SIZE && cache_item.filesize != item.sourceFileSize ) continue;
			if( cache_item.filename.compareTo(item.sourceFilename) != 0 ) continue;
			// Target path and cache file's path are same
			if( item.targetPath.compareTo(cache_item.filepath) == 0 ) {
				bCacheFound = true;
				continue;
			}
			// ImageViewer will be provided image path to cache
			if( !HUtil.IsExistFile(cache_item.filepath) ) continue;
			
			// No move here: the cached file is read where it is.
			item.targetPath = new String(cache_item.filepath);
			bCacheFound = true;
			break;
		}
		}
		if( bCacheFound == true ){
			item.downloadComplete = true;						
		}else{
			item.targetPath = downloadManager.GetCurDownloadCachePath() + "/"+item.sourceFilename;
			if( HDownloader.StartSyncDownload(item.context, item.sourceURL, item.targetPath, item.overwrite ) == true ){
				File file = new File(item.targetPath);
				HFileCache cache_item = downloadManager.AllocNewFileCache();
				cache_item.filename = file.getName();
				cache_item.filesize = file.length();
				cache_item.filepath =file.getAbsolutePath();
				synchronized( ltFileCacheList ){ ltFileCacheList.add( 0, cache_item ); }
				item.downloadComplete = true;						
			}	
		}
		// Decodes whichever path targetPath ended up with, either the cached file or the new
		// download.
		return HImageUtil.GetImageFromPath(item.targetPath, a_context);
	}
	

}
