/*
 * Copies the content at a URL into a local file in one of two ways. StartDownload runs the copy on
 * a background thread and reports through listener callbacks, while StartSyncDownload runs it on
 * the calling thread. It can also decode a URL straight into a Bitmap. Both file paths follow the
 * same steps: reject empty input, check connectivity through HUtil, delete or reuse an existing
 * target file, open the stream, copy it in chunks, and delete the partial file if the copy fails.
 * The threaded path keeps progress and outcome in instance fields that the getters expose, and
 * StopDownload interrupts its worker so the copy loop stops.
 */
package com.fenbedor.Objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenbedor.Manager.HLogManager;
import com.fenbedor.Util.HUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloader
 */

public class HDownloader
{
	private static final String TAG						= "HDownloader";

	// member var
	private HDownloader m_this							= null;
	private int nItemID									= 0;
	private String strSourceURL;
	private String strDownloadPath;
	/**
	 * StartDownload creates this once per instance, and nothing shown clears it. After that, any
	 * further StartDownload on the same object returns false even when the first download has
	 * finished.
	 */
	private Thread m_thread								= null;

	private boolean bDownloadSuccess					= false;
	/**
	 * Set to -1 before a threaded download and then to the Content-Length, which URLConnection
	 * reports as -1 when unknown; progress callbacks pass this value on unchanged.
	 */
	private long lFileSize								= 0;
	private long lDownloadedSize						= 0;

	private HDownloaderListener callback				= null;


	/**
	 * The worker of StartDownload calls onDownloadStart, then zero or more onDownloadProgress,
	 * then exactly one of onDownloadComplete or onDownloadFailure. A reused existing file yields
	 * only onDownloadComplete.
	 */
	public interface HDownloaderListener
	{
		public void onDownloadStart(HDownloader downloader);
		public void onDownloadProgress(HDownloader downloader, long nDownloadedSize, long nFileSize);
		public void onDownloadComplete(HDownloader downloader);
		public void onDownloadFailure(HDownloader downloader);
		public void onImageDownloadComplete(int nItemID, String strImgPath);
	}

	/**
	 * Constructor
	 */
	public HDownloader()
	{
		nItemID					= 0;
		bDownloadSuccess		= false;
		callback				= null;

		lDownloadedSize			= 0;

		// Kept so the anonymous Runnable can pass this downloader to callbacks, because inside the
		// Runnable this refers to the Runnable itself.
		m_this					= this;
	}

	/**
	 * Parameterized Constructor
	 */
	public HDownloader(int nID, String strURL, String strFullPath)
	{
		nItemID					= nID;
		bDownloadSuccess		= false;
		callback				= null;

		strSourceURL			= strURL;
		strDownloadPath			= strFullPath;
		lDownloadedSize			= 0;

		m_this					= this;
	}

	public int GetID()							{  return this.nItemID;				}
	public String GetSourceURL()				{  return this.strSourceURL;		}
	public String GetDownloadPath()				{  return this.strDownloadPath;		}
	public boolean IsDownloadSuccess()			{  return this.bDownloadSuccess;	}
	public long GetFileSize()					{  return this.lFileSize;			}
	public long GetDownloadedSize()				{  return this.lDownloadedSize;		}


	public boolean StartDownload(Context context, int nItemID, String strSourceURL, String strDownloadPath, HDownloaderListener callback)
	{
		return StartDownload(context, nItemID, strSourceURL, strDownloadPath, callback, false);
	}

	public boolean StartDownload(Context context, int nItemID, String strSourceURL, String strDownloadPath, final HDownloaderListener callback, boolean bOverwrite)
	{
		// A null callback is refused because the worker reports its outcome only through it; a
		// null URL or path string throws on length() here instead of returning false.
		if(callback == null || strDownloadPath.length() < 1 || strSourceURL.length() < 1)
		{
			return false;
		}

		//  is running ?
		if(m_thread != null)
		{
			return false;
		}

		//  is connected internet ?
		if(!HUtil.IsConnectedInternet(context))
		{
			HLogManager.shared().LogE(TAG, "Download failed - Not connected internet");
			return false;
		}

		// Stored before the existing-file check so the getters already return this ID, URL and
		// path when onDownloadComplete fires at once.
		this.nItemID = nItemID;
		this.strSourceURL = strSourceURL;
		this.strDownloadPath = strDownloadPath;
		this.callback = callback;

		//  already 존재하는 파일
		if(bOverwrite)
		{
			HUtil.DeleteFile(strDownloadPath);
		}
		else
		{
			if(HUtil.IsExistFile(strDownloadPath))
			{
				// A zero-byte file is treated as a broken earlier download and deleted, so only
				// files with content are reused.
				if(HUtil.SizeOfFile(strDownloadPath) >= 1)
				{
					// Nothing is started in this case: the completion is reported at once, on the
					// caller's thread.
					bDownloadSuccess = true;
					callback.onDownloadComplete(this);
					return true;
				}
				else
				{
					//  size 문제 생긴 경우, 지우고 다운시작
					HUtil.DeleteFile(strDownloadPath);
				}
			}
		}

		this.lDownloadedSize = 0;

		// Reset so the getters do not show the previous run's figures while the worker is still
		// connecting.
		this.lFileSize = -1;
		bDownloadSuccess = false;

		// A started download calls back on this worker thread, not on the caller's thread.
		this.m_thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				//  Callback : start
				if(callback != null)
				{
					callback.onDownloadStart(m_this);
				}

				//  Url 접속
				InputStream is = null;
				try
				{
					URL url = new URL(strSourceURL);
					URLConnection urlConn = url.openConnection();

					// The first connection serves only to read the Content-Length and is then
					// disconnected; openStream below opens a second connection for the body.
					lFileSize = urlConn.getContentLength();
					if(urlConn instanceof HttpURLConnection) ((HttpURLConnection)urlConn).disconnect();
					lDownloadedSize = 0;

					is = url.openStream();
				}
				catch(MalformedURLException e)
				{
					e.printStackTrace();

					if(callback != null)
					{
						callback.onDownloadFailure(m_this);
					}

					bDownloadSuccess = false;
					return;
				}
				catch(IOException e)
				{
					e.printStackTrace();

					if(callback != null)
					{
						callback.onDownloadFailure(m_this);
					}

					bDownloadSuccess = false;
					return;
				}

				//  Saved local storage
				File file = new File(strDownloadPath);
				OutputStream os = null;

				try
				{
					os = new FileOutputStream(file);
				}
				catch(FileNotFoundException e)
				{
					e.printStackTrace();

					if(callback != null)
					{
						callback.onDownloadFailure(m_this);
					}

					bDownloadSuccess = false;
					return;
				}

				try
				{
					//  available() may be 0, an empty buffer would never reach end of stream
					byte[] buffer = new byte[Math.max(is.available(), 4096)];
					int readLength = 0;

					// Each chunk is written, counted and reported as it arrives, so
					// onDownloadProgress runs once per read. For 10000 bytes read in 4096-byte
					// chunks, it may report 4096, 8192 and 10000.
					while ((readLength = is.read(buffer)) != -1)
					{
						// StopDownload interrupts the thread: the download ends as a failure.
						if(Thread.interrupted()) throw new InterruptedIOException();
						os.write(buffer, 0, readLength);

						lDownloadedSize += readLength;

						//  Callback : progress
						if(callback != null)
						{
							callback.onDownloadProgress(m_this, lDownloadedSize, lFileSize);
						}
					}

					os.flush();
					os.close();
					is.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
					//  the partial file would pass as a finished download later
					HUtil.DeleteFile(strDownloadPath);

					if(callback != null)
					{
						callback.onDownloadFailure(m_this);
					}

					bDownloadSuccess = false;
					return;
				}

				// Success is set only after the streams are flushed and closed, and before
				// onDownloadComplete, so the callback already sees IsDownloadSuccess() as true.
				bDownloadSuccess = true;

				//  Callback : complete
				if(callback != null)
				{
					callback.onDownloadComplete(m_this);
				}
			}
		});
		// The method returns true once the worker has started; the result arrives later through
		// the listener, on that thread.
		this.m_thread.start();

		return true;
	}

	public static boolean StartSyncDownloadInHomeDir(Context context, String strSourceURL, String strFileName)
	{
		// The target path is the HUtil home directory and the file name joined with "/".
		return StartSyncDownload(context, strSourceURL, String.format("%s/%s", HUtil.GetHomeDirectory(context), strFileName), false);
	}

	public static boolean StartSyncDownloadInHomeDir(Context context, String strSourceURL, String strFileName, boolean bOverwrite)
	{
		return StartSyncDownload(context, strSourceURL, String.format("%s/%s", HUtil.GetHomeDirectory(context), strFileName), bOverwrite);
	}

	public static boolean StartSyncDownload(Context context, String strSourceURL, String strDownloadPath)
	{
		return StartSyncDownload(context, strSourceURL, strDownloadPath, false);
	}

	//  *해당 메서드 사용시 반드시 스레드 생성해서 호출할 것.
	public static boolean StartSyncDownload(Context context, String strSourceURL, String strDownloadPath, boolean bOverwrite)
	{
		// Follows the same input, connectivity and existing-file rules as StartDownload but has no
		// listener. The return value is the only report, and true for a reused non-empty file
		// means nothing was fetched.
		if(strDownloadPath.length() < 1 || strSourceURL.length() < 1)
		{
			return false;
		}

		//  is connected internet ?
		if(!HUtil.IsConnectedInternet(context))
		{
			HLogManager.shared().LogE(TAG, "Download failed - Not connected internet");
			return false;
		}

		//  already 존재하는 파일
		if(bOverwrite)
		{
			HUtil.DeleteFile(strDownloadPath);
		}
		else
		{
			if(HUtil.IsExistFile(strDownloadPath))
			{
				if(HUtil.SizeOfFile(strDownloadPath) >= 1)
				{
					return true;
				}
				else
				{
					//  size 문제 생긴 경우, 지우고 다운시작
					HUtil.DeleteFile(strDownloadPath);
				}
			}
		}

		//  Url 접속
		InputStream is = null;
		try
		{
			// A single openStream both connects and returns the body; no size is read, so no
			// progress is tracked.
			URL url = new URL(strSourceURL);
			is = url.openStream();
		}
		catch(MalformedURLException e)
		{
			e.printStackTrace();
			return false;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return false;
		}

		//  Saved local storage
		File file = new File(strDownloadPath);
		OutputStream os = null;

		try
		{
			os = new FileOutputStream(file);
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}

		try
		{
			//  available() may be 0, an empty buffer would never reach end of stream
			byte[] buffer = new byte[Math.max(is.available(), 4096)];
			int readLength = 0;

			// Unlike the threaded copy, this loop has no interrupt check and no byte count.
			while ((readLength = is.read(buffer)) != -1)
			{
				os.write(buffer, 0, readLength);
			}

			os.flush();
			os.close();
			is.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
			//  the partial file would pass as a finished download later
			HUtil.DeleteFile(strDownloadPath);
			return false;
		}

		return true;
	}

	//  *해당 메서드 사용시 반드시 스레드 생성해서 호출할 것.
	public static Bitmap StartSyncImageDownload(Context context, String strImgURL)
	{
		// Returns null for an empty URL, no connectivity, a connection error, or data that
		// BitmapFactory cannot decode; nothing is written to disk.
		if(strImgURL.length() < 1)
		{
			return null;
		}

		//  is connected internet ?
		if(!HUtil.IsConnectedInternet(context))
		{
			HLogManager.shared().LogE(TAG, "Download failed - Not connected internet");
			return null;
		}

		//  Url 접속
		InputStream is = null;
		try
		{
			URL url = new URL(strImgURL);
			url.openConnection();
			is = url.openStream();
		}
		catch(MalformedURLException e)
		{
			e.printStackTrace();
			return null;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return null;
		}

		if(is == null)
		{
			return null;
		}

		// decodeStream reads the stream itself, and the stream is closed afterwards whatever the
		// decode result.
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		try
		{
			is.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

		return bitmap;
	}

	public void StopDownload()
	{
		// Only sets the worker's interrupt flag. The copy loop checks it after each read, so the
		// download ends at the next chunk rather than at once, as a failure with the partial file
		// deleted. Before StartDownload has created a thread, this does nothing.
		if(this.m_thread != null)
		{
			this.m_thread.interrupt();
		}
	}
}
