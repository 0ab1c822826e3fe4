/*
 * Loads bitmaps from a byte array, a file path or a resource id and reports the outcome through a
 * listener. Each LoadImage overload checks its arguments, fills an HImageLoaderItem with a source
 * type and a load type, and passes it to ProcessItem. ProcessItem wraps the decode in a task and
 * hands it to HProcManager.RunInThreadPool. The load type picks the HImageUtil call: a plain
 * decode, one given a target width and height, or one given a sample size. Plain decodes and
 * resource decodes use the Context stored by Init.
 */
package com.fenbedor.Manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.fenbedor.Util.HImageUtil;
import com.fenbedor.Util.HUtil;

public class HImageLoadManager
{
	private static final String TAG = HImageLoadManager.class.getSimpleName();
	
	static HImageLoadManager m_sharedInstance;
	
	public static HImageLoadManager shared()
	{
		synchronized (HImageLoadManager.class) {
			if (m_sharedInstance == null) {
				m_sharedInstance = new HImageLoadManager();
			}
		}
		
		return m_sharedInstance;
	}
	
	/********************************************************************************************/
	private boolean						m_bInit				= false;
	private Context						m_context			= null;
	/********************************************************************************************/
	
	public interface HImageLoadManagerListener
	{
		void OnImageLoadComplete(Bitmap bmp);
		void OnImageLoadFailed();
	}
	
	/**
	 * Request record built by LoadImage and read by ProcessItem; fields not used by a request's
	 * source keep their defaults of -1 or null.
	 */
	public class HImageLoaderItem
	{
		public HImageLoadManagerListener				listener				= null;
		
		public ImageView								imageView				= null;
		
		public String									filePath				= null;
		
		public int										sampleSize				= -1;
		
		public int										areaWidth				= -1;
		public int										areaHeight				= -1;
		
		public int										rid						= -1;
		
		public byte[]									buffer					= null;
		
		public int										loadType				= 0;			//  0: 加载图片，1: 加载显示尺寸，2: 加载采样
		public int										sourceType				= 0;			//  0: byte[] 数组，1: 文件，2: 资源
	}
	
	/********************************************************************************************/
	
	public void Init(Context context)
	{
		m_context = context;
		m_bInit = true;
	}
	
	public boolean IsInit()
	{
		return m_bInit;
	}
	
	/********************************************************************************************/
	
	private void ProcessItem(final HImageLoaderItem a_item)
	{
		if (a_item == null) {
			return;
		}
		
		Runnable loadTask = new Runnable()
		{
			@Override
			public void run()
			{
				HImageLoaderItem item = a_item;
				
				// 仅文件来源需要检查路径
				if (item.sourceType == 1) {
					if (item.filePath == null) {
						return;
					}
					
					if (!HUtil.IsExistFile(item.filePath)) {
						if (item.listener != null) {
							item.listener.OnImageLoadFailed();
						}
						return;
					}
				}
				
				Bitmap bmp = null;
				
				// Each branch catches exceptions from HImageUtil, reports failure and returns at
				// once, so the final null check cannot report the same failure again.
				if (item.loadType == 0) {
					if (item.sourceType == 0) {
						try {
							// Plain decodes receive m_context, so Init must have run before these
							// requests.
							bmp = HImageUtil.GetImageFromByteArray(item.buffer, m_context);
						} catch (Exception e) {
							if (item.listener != null) {
								item.listener.OnImageLoadFailed();
							}
							return;
						}
					} else if (item.sourceType == 1) {
						try {
							bmp = HImageUtil.GetImageFromPath(item.filePath, m_context);
						} catch (Exception e) {
							if (item.listener != null) {
								item.listener.OnImageLoadFailed();
							}
							return;
						}
					} else if (item.sourceType == 2) {
						try {
							bmp = HImageUtil.GetImageFromResource(m_context.getResources(), item.rid, m_context);
						} catch (Exception e) {
							if (item.listener != null) {
								item.listener.OnImageLoadFailed();
							}
							return;
						}
					}
				} else if (item.loadType == 1) {
					if (item.sourceType == 0) {
						try {
							// Width and height go to the decoder as given; the overloads do not
							// check them.
							bmp = HImageUtil.GetImageFromByteArray(item.buffer, item.areaWidth, item.areaHeight);
						} catch (Exception e) {
							if (item.listener != null) {
								item.listener.OnImageLoadFailed();
							}
							return;
						}
					} else if (item.sourceType == 1) {
						try {
							bmp = HImageUtil.GetImageFromPath(item.filePath, item.areaWidth, item.areaHeight);
						} catch (Exception e) {
							if (item.listener != null) {
								item.listener.OnImageLoadFailed();
							}
							return;
						}
					} else if (item.sourceType == 2) {
						try {
							bmp = HImageUtil.GetImageFromResource(m_context.getResources(), item.rid, item.areaWidth, item.areaHeight);
						} catch (Exception e) {
							if (item.listener != null) {
								item.listener.OnImageLoadFailed();
							}
							return;
						}
					}
				} else if (item.loadType == 2) {
					if (item.sourceType == 0) {
						try {
							// The sample size goes through unchanged, with false as the third
							// argument for byte-array and file sources.
							bmp = HImageUtil.GetImageFromByteArray(item.buffer, item.sampleSize, false);
						} catch (Exception e) {
							if (item.listener != null) {
								item.listener.OnImageLoadFailed();
							}
							return;
						}
					} else if (item.sourceType == 1) {
						try {
							bmp = HImageUtil.GetImageFromPath(item.filePath, item.sampleSize, false);
						} catch (Exception e) {
							if (item.listener != null) {
								item.listener.OnImageLoadFailed();
							}
							return;
						}
					} else if (item.sourceType == 2) {
						try {
							bmp = HImageUtil.GetImageFromResource(m_context.getResources(), item.rid, item.sampleSize);
						} catch (Exception e) {
							if (item.listener != null) {
								item.listener.OnImageLoadFailed();
							}
							return;
						}
					}
				}
				
				// Failure is also reported when a decoder returns null without throwing, or when a
				// loadType or sourceType outside 0–2 leaves bmp null. Without a listener the
				// result is dropped.
				if (item.listener != null) {
					if (bmp == null) {
						item.listener.OnImageLoadFailed();
					} else {
						item.listener.OnImageLoadComplete(bmp);
					}
				}
			}
		};
		
		// The caller gets results only through the listener; LoadImage's return value says nothing
		// about decode success.
		HProcManager.shared().RunInThreadPool(loadTask);
	}
	
	/********************************************************************************************/
	
	public boolean LoadImage(Context context, byte[] buffer, HImageLoadManagerListener listener)
	{
		// True means only that the request was handed to ProcessItem.
		if (context == null || buffer == null || listener == null) {
			return false;
		}
		
		HImageLoaderItem item = new HImageLoaderItem();
		item.buffer			= buffer;
		item.listener		= listener;
		item.loadType		= 0;
		item.sourceType		= 0;
		
		ProcessItem(item);
		
		return true;
	}
	
	public boolean LoadImage(Context context, byte[] buffer, int width, int height, HImageLoadManagerListener listener)
	{
		if (context == null || buffer == null || listener == null) {
			return false;
		}
		
		HImageLoaderItem item = new HImageLoaderItem();
		item.buffer			= buffer;
		item.listener		= listener;
		item.areaWidth 		= width;
		item.areaHeight 	= height;
		item.loadType		= 1;
		item.sourceType		= 0;
		
		ProcessItem(item);
		
		return true;
	}
	
	/**
	 * This overload takes no Context, and the sample-size byte-array decode is not given one.
	 */
	public boolean LoadImage(byte[] buffer, int sampleSize, HImageLoadManagerListener listener)
	{
		if (buffer == null || listener == null) {
			return false;
		}
		
		HImageLoaderItem item = new HImageLoaderItem();
		item.buffer				= buffer;
		item.listener			= listener;
		item.sampleSize			= sampleSize;
		item.loadType			= 2;
		item.sourceType			= 0;
		
		ProcessItem(item);
		
		return true;
	}
	
	/**
	 * Null or empty paths are refused here, so ProcessItem's null-path exit is not reached through
	 * these overloads.
	 */
	public boolean LoadImage(String filePath, HImageLoadManagerListener listener)
	{
		if (filePath == null || filePath.length() < 1 || listener == null) {
			return false;
		}
		
		HImageLoaderItem item = new HImageLoaderItem();
		item.filePath		= filePath;
		item.listener		= listener;
		item.loadType		= 0;
		item.sourceType		= 1;
		
		ProcessItem(item);
		
		return true;
	}
	
	public boolean LoadImage(String filePath, int width, int height, HImageLoadManagerListener listener)
	{
		if (filePath == null || filePath.length() < 1 || listener == null) {
			return false;
		}
		
		HImageLoaderItem item = new HImageLoaderItem();
		item.filePath		= filePath;
		item.listener		= listener;
		item.areaWidth 		= width;
		item.areaHeight 	= height;
		item.loadType		= 1;
		item.sourceType		= 1;
		
		ProcessItem(item);
		
		return true;
	}
	
	public boolean LoadImage(String filePath, int sampleSize, HImageLoadManagerListener listener)
	{
		if (filePath == null || filePath.length() < 1 || listener == null) {
			return false;
		}
		
		HImageLoaderItem item = new HImageLoaderItem();
		item.filePath			= filePath;
		item.listener			= listener;
		item.sampleSize			= sampleSize;
		item.loadType			= 2;
		item.sourceType			= 1;
		
		ProcessItem(item);
		
		return true;
	}
	
	/**
	 * Only the listener is checked; the resource id reaches the task as given.
	 */
	public boolean LoadImage(int rid, HImageLoadManagerListener listener)
	{
		if (listener == null) {
			return false;
		}
		
		HImageLoaderItem item = new HImageLoaderItem();
		item.rid			= rid;
		item.listener		= listener;
		item.loadType		= 0;
		item.sourceType		= 2;
		
		ProcessItem(item);
		
		return true;
	}
	
	public boolean LoadImage(int rid, int width, int height, HImageLoadManagerListener listener)
	{
		if (listener == null) {
			return false;
		}
		
		HImageLoaderItem item = new HImageLoaderItem();
		item.rid			= rid;
		item.listener		= listener;
		item.areaWidth 		= width;
		item.areaHeight 	= height;
		item.loadType		= 1;
		item.sourceType		= 2;
		
		ProcessItem(item);
		
		return true;
	}
	
	public boolean LoadImage(int rid, int sampleSize, HImageLoadManagerListener listener)
	{
		if (listener == null) {
			return false;
		}
		
		HImageLoaderItem item = new HImageLoaderItem();
		item.rid				= rid;
		item.listener			= listener;
		item.sampleSize			= sampleSize;
		item.loadType			= 2;
		item.sourceType			= 2;
		
		ProcessItem(item);
		
		return true;
	}
	
}
