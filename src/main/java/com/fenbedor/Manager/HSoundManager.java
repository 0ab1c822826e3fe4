/*
 * Plays app audio through one shared instance, on two separate channels. A single MediaPlayer
 * carries the main track: Play replaces any current track, and the mute flag and stored left/right
 * volumes are applied again whenever the track starts or either setting changes. Short effects go
 * through one of two routes. One is a lazily created SoundPool, where each resource ID is loaded
 * once and recorded with its sample ID and its last stream ID. The other is a capped list of
 * single-use MediaPlayers, each known by an increasing integer ID. The effect mute flag only
 * blocks new effects and leaves effects that are already playing alone.
 */
package com.fenbedor.Manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;

import java.util.ArrayList;

public class HSoundManager 
{
	/**
	 * Callbacks for the end of a sound: OnSoundComplete fires when a player completes, and
	 * OnSoundForcedStop fires only when PlayEffectMP evicts the oldest effect player to make room.
	 */
	public interface OnSoundListener {
        void OnSoundComplete();
        void OnSoundForcedStop();
	}

	public HSoundManager()
	{
		
	}
	
	/**
	 * Records one SoundPool sample: the resource it came from, the sample ID returned by load, and
	 * the stream ID of its latest play, with -1 meaning not set.
	 */
	public class HSoundPoolItem
	{
		public int nSoundID		= -1;
		public int nResourceID	= -1;
		public int nStreamID	= -1;
	}
	
	/**
	 * One effect player in the capped list; id is the handle that PlayEffectMP returns and
	 * StopEffectMP matches, and mp is set to null once the player is released.
	 */
	public class HMediaPlayerItem
	{
		public int id						= -1;
		public MediaPlayer mp				= null;
		public OnSoundListener listener		= null;
		
	}
		
	/**
	 * Caps both the SoundPool's simultaneous streams and the number of live effect MediaPlayers
	 * kept in m_ltMediaPlayerItem.
	 */
	public static final int SOUND_POOL_MAX_STREAM_COUNT = 5;
	
	static HSoundManager m_sharedInstance = null;

	/**
	 * Builds the single instance lazily under a class lock, so concurrent first calls share one
	 * object.
	 */
	public static HSoundManager shared()
	{
		synchronized (HSoundManager.class)
		{
			if (m_sharedInstance == null)
				m_sharedInstance = new HSoundManager();
		}

		return m_sharedInstance;
	}
	
	
	
	/**
	 * Completion listener of the main track; it is cleared before it is called, so it fires at
	 * most once.
	 */
	private OnSoundListener m_listener						= null;
	private MediaPlayer m_mp								= null;
	private int m_nCurPlayingRId							= -1;
	private boolean m_bMute									= false;
	/**
	 * Requested volumes of the main track, kept while muted so that unmuting can restore them.
	 */
	private float m_fLeftVolume								= 1.0f;
	private float m_fRightVolume							= 1.0f;
	
	private SoundPool m_soundPool								= null;
	private boolean m_bMuteEffect								= false;
	/**
	 * Every resource loaded into the pool, searched in order by FindSoundEffectID; no code here
	 * removes entries.
	 */
	private ArrayList<HSoundPoolItem> m_ltSoundPoolItem			= new ArrayList<HSoundPoolItem>(); 
	private ArrayList<HMediaPlayerItem> m_ltMediaPlayerItem		= new ArrayList<HMediaPlayerItem>();
	/**
	 * Counter behind effect player IDs; it is pre-incremented, so the first ID is 1 and -1 stays
	 * free to mean failure.
	 */
	private int m_nEffectMediaPlayerIndex						= 0;
	/**
	 * Head of a chain of load listeners, needed because SoundPool holds only one; each new
	 * listener wraps the previous one.
	 */
	private OnLoadCompleteListener m_loadCompleteListener		= null;

	/**
	 * Defaults to a volume of 0.3 on both channels and no listener.
	 */
	public MediaPlayer Play(Context context, int rid, boolean isLooping)  
	{
		return Play(context, rid, isLooping, 0.3f, 0.3f, null);
	}
	public MediaPlayer Play(Context context, int rid, boolean isLooping, OnSoundListener listener) {
		return Play(context, rid, isLooping, 0.3f, 0.3f, listener);
	}
	
	public MediaPlayer Play(Context context, int rid, boolean isLooping, float leftVolume, float rightVolume, OnSoundListener listener) {
		if (context == null)
			return null;
		
		try {
			// Only one main track exists, so the previous player is stopped and released before
			// the new one is created.
			if (m_mp != null) {
				m_mp.stop();
				m_mp.release();
				m_mp = null;
			}
			
			// create returns a prepared player or null; the volumes are stored first, so a failed
			// create still changes GetLeftVolume and GetRightVolume.
			m_mp = MediaPlayer.create(context, rid);
			m_fLeftVolume = leftVolume;
			m_fRightVolume = rightVolume;
			
			if (m_mp == null)
				return null;
			
			m_nCurPlayingRId = rid;
			
			m_mp.setLooping(isLooping);
			
			m_listener = listener;
			
			if (m_listener != null) {
				m_mp.setOnCompletionListener(new OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Copying and clearing the listener before the call means a listener set
						// by a Play issued from inside the callback is not wiped.
						OnSoundListener listener = m_listener;
						m_listener = null;
						
						if (listener != null)
							listener.OnSoundComplete();
					}
				});
			}
			
			// Muting through a volume of zero leaves the stored volumes intact.
			if (m_bMute)
				m_mp.setVolume(0, 0);
			else
				m_mp.setVolume(m_fLeftVolume, m_fRightVolume);
			
			m_mp.start();
		} catch (Exception ignored) {
			// On any failure the method returns null, and later calls treat the track as absent.
			m_mp = null;
		}
		
		return m_mp;
	}
	
	/**
	 * Restarts the current track from the beginning: stop moves the player to the stopped state,
	 * where prepare is required before start can run again.
	 */
	public boolean Play() {
		if (m_mp == null)
			return false;
		
		boolean ret = true;
		try {
			m_mp.stop();
			m_mp.prepare();
			m_mp.start();
		} catch (Exception e) {
			ret = false;
		}
		
		return ret;
	}
	
	public boolean Resume()
	{
		boolean ret = true;
		if (m_mp == null)
			return false;

		try {
			// Calling Resume on a track that is already playing has no effect.
			if (!m_mp.isPlaying())
				m_mp.start();
		} catch (Exception e) {
			ret = false;
		}
		
		return ret;
	}
	
	public boolean Pause()
	{
		boolean ret = true;
		
		if (m_mp == null)
			return false;

		try {
			m_mp.pause();
		} catch (Exception e) {
			ret = false;
		}
		
		return ret;
	}
	
	public void Stop() {
		if (m_mp != null) {
			try {
				// The player is kept so that Play() can restart it; the resource ID is reset
				// first, even if stop throws.
				m_nCurPlayingRId = -1;
				m_mp.stop();
			} catch (Exception ignored) {
			}
		}
	}
	
	public void SetMute(boolean mute) {
		// The stored volumes are not changed, so unmuting returns to the levels set by the last
		// SetVolume or Play.
		m_bMute = mute;
		
		try {
			if (m_mp != null) {
				if (m_bMute)
					m_mp.setVolume(0, 0);
				else
					m_mp.setVolume(m_fLeftVolume, m_fRightVolume);
			}
		} catch (Exception ignored) {
		}
	}
	
	public void SetVolume(float left, float right) {
		// This stored pair is what SetMute(false) restores.
		m_fLeftVolume = left;
		m_fRightVolume = right;
		
		try {
			if (m_mp != null)
				m_mp.setVolume(left, right);
		} catch (Exception ignored) {
		}
	}
	
	public void SetVolume(float volume) {
		m_fLeftVolume = m_fRightVolume = volume;
		
		try {
			if (m_mp != null)
				m_mp.setVolume(volume, volume);
		} catch (Exception ignored) {
		}
	}
	
	public boolean IsPlaying() {
		if (m_mp == null)
			return false;
		
		return m_mp.isPlaying();
	}
	
	public boolean IsLooping() {
		if (m_mp == null)
			return false;
		
		return m_mp.isLooping();
	}
	
	public float GetLeftVolume() {
		return m_fLeftVolume;
	}
	
	public float GetRightVolume() {
		return m_fRightVolume;
	}
	
	/**
	 * Holds -1 after Stop or before any successful Play.
	 */
	public int GetCurPlayingRID() {
		return m_nCurPlayingRId;
	}
	
	public boolean IsMute() {
		return m_bMute;
	}
	
	/**
	 * Returns the first entry with a matching resource ID, or null.
	 */
	private HSoundPoolItem FindSoundEffectID(int resourceID) {
		
		for (int i = 0; i < m_ltSoundPoolItem.size(); i++)
		{
			HSoundPoolItem item = m_ltSoundPoolItem.get(i);
			if (item.nResourceID == resourceID)
				return item;
		}
		
		return null;
	}
	
	/**
	 * Preloads a sample so that a later PlayEffect can play it at once; a resource already listed
	 * is not loaded again. Returns false only if creating the pool or calling load throws.
	 */
	public boolean LoadEffect(Context context, int nResourceID)
	{
		try {
			if (m_soundPool == null) {
				m_soundPool = new SoundPool(SOUND_POOL_MAX_STREAM_COUNT, AudioManager.STREAM_MUSIC, 0);
			}
		
			HSoundPoolItem soundPoolItem = FindSoundEffectID(nResourceID);
			if (soundPoolItem == null) {
				soundPoolItem = new HSoundPoolItem();
				soundPoolItem.nResourceID = nResourceID;
				// load returns the sample ID at once while decoding goes on in the background.
				soundPoolItem.nSoundID = m_soundPool.load(context, nResourceID, 1);
				m_ltSoundPoolItem.add(soundPoolItem);
			}
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}
	
	public void PlayEffect(Context context, int nResourceID)
	{
		// Defaults: a volume of 0.9 per channel, no repeat and normal rate.
		PlayEffect(context, nResourceID, 0.9f, 0.9f, 0, 1.0f);
	}
	
	public void PlayEffect(Context context, int nResourceID, int nLoop)
	{
		PlayEffect(context, nResourceID, 0.9f, 0.9f, nLoop, 1.0f);
	}
	
	public void PlayEffect(Context context, int nResourceID, int nLoop, float fRate)
	{
		PlayEffect(context, nResourceID, 0.9f, 0.9f, nLoop, fRate);
	}
	
	/**
	 * A sound not yet in the pool is loaded here and played from the load-complete callback, since
	 * SoundPool loads asynchronously. The pool keeps one listener, so each new one hands other
	 * samples on to the previous one. A resource already in the list is played at once.
	 */
	public void PlayEffect(final Context context, final int nResourceID, final float fLeftVolume, final float fRightVolume, final int nLoop, final float fRate)
	{
		if (context == null)
			return;
		
		// Muted effects are neither played nor loaded.
		if (m_bMuteEffect)
			return;
			
		try {	
			if (m_soundPool == null) {
				m_soundPool = new SoundPool(SOUND_POOL_MAX_STREAM_COUNT, AudioManager.STREAM_MUSIC, 0);
			}
			
			HSoundPoolItem item = FindSoundEffectID(nResourceID);
			if (item == null) {
				final HSoundPoolItem newItem = new HSoundPoolItem();
				newItem.nResourceID = nResourceID;
				newItem.nSoundID = m_soundPool.load(context, nResourceID, 1);
				m_ltSoundPoolItem.add(newItem);
				
				// A newly loaded sound can only be played once loading has finished
				final OnLoadCompleteListener prevListener = m_loadCompleteListener;
				m_loadCompleteListener = new OnLoadCompleteListener() {
					
					@Override
					public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
						// Example: loading A and then B installs LB, which wraps LA. When A
						// finishes, LB sees an ID that is not its own and forwards it to LA, which
						// plays A.
						if (sampleId == newItem.nSoundID)
							newItem.nStreamID = soundPool.play(newItem.nSoundID, fLeftVolume, fRightVolume, 0, nLoop, fRate);
						else if (prevListener != null)
							prevListener.onLoadComplete(soundPool, sampleId, status);
					}
				};
				m_soundPool.setOnLoadCompleteListener(m_loadCompleteListener);
			} else {
				// nLoop is passed through unchanged: 0 plays once, -1 loops forever, and n repeats
				// the sound n more times.
				item.nStreamID = OnPlayEffect(item.nSoundID, fLeftVolume, fRightVolume, nLoop, fRate);
			}
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns -1 when there is no pool; otherwise it returns SoundPool's stream ID, which is 0
	 * when play fails.
	 */
	private int OnPlayEffect(int nSoundID, float fLeftVolume, float fRightVolume, int nLoop, float fRate)
	{
		if (m_soundPool == null)
			return -1;
		
		return m_soundPool.play(nSoundID, fLeftVolume, fRightVolume, 0, nLoop, fRate);
	}
	
	public void SetEffectMute(boolean mute)
	{
		m_bMuteEffect = mute;
	}
	
	public boolean IsEffectMute()
	{
		return m_bMuteEffect;
	}

	public int PlayEffectMP(Context context, int rid)
	{
		// Defaults: a volume of 0.9 per channel, no looping and no listener.
		return PlayEffectMP(context, rid, 0.9f, 0.9f, false, null);
	}

	public int PlayEffectMP(Context context, int rid, OnSoundListener listener)
	{
		return PlayEffectMP(context, rid, 0.9f, 0.9f, false, listener);
	}

	public int PlayEffectMP(Context context, int rid, boolean isLooping)
	{
		return PlayEffectMP(context, rid, 0.9f, 0.9f, isLooping, null);
	}

	public int PlayEffectMP(Context context, int rid, boolean isLooping, OnSoundListener listener)
	{
		return PlayEffectMP(context, rid, 0.9f, 0.9f, isLooping, listener);
	}

	public int PlayEffectMP(Context context, int rid, float volume, boolean isLooping)
	{
		return PlayEffectMP(context, rid, volume, volume, isLooping, null);
	}

	public int PlayEffectMP(Context context, int rid, float volume, boolean isLooping, OnSoundListener listener)
	{
		return PlayEffectMP(context, rid, volume, volume, isLooping, listener);
	}

	public int PlayEffectMP(Context context, int rid, float leftVolume, float rightVolume, boolean isLooping)
	{
		return PlayEffectMP(context, rid, leftVolume, rightVolume, isLooping, null);
	}

	public int PlayEffectMP(Context context, int rid, float leftVolume, float rightVolume, boolean isLooping, OnSoundListener listener)
	{
		if (context == null)
			return -1;
		
		if (m_bMuteEffect)
			return -1;
		
		HMediaPlayerItem resultItem = null;
		try {
			// Drop the oldest player once the limit is reached
			if (m_ltMediaPlayerItem.size() >= SOUND_POOL_MAX_STREAM_COUNT) {
				HMediaPlayerItem item = m_ltMediaPlayerItem.get(0);
				if (item != null) {
					if (item.mp != null) {
						item.mp.stop();
						item.mp.release();
						item.mp = null;
					}
					
					if (item.listener != null) {
						// The evicted sound's listener hears a forced stop instead of completion,
						// and is then cleared so it is not called again.
						item.listener.OnSoundForcedStop();
						item.listener = null;
					}
					
					m_ltMediaPlayerItem.remove(item);
				}
			}
			
			HMediaPlayerItem item = new HMediaPlayerItem();
			resultItem = item;
			// The ID is taken before create, so a failed create still uses up a number; with the
			// counter at 3, this call takes ID 4.
			item.id = ++m_nEffectMediaPlayerIndex;
			item.mp = MediaPlayer.create(context, rid);
			
			// A null player is never listed, and -1 is returned.
			if (item.mp == null)
				return -1;

			item.mp.setLooping(isLooping);
			item.listener = listener;
			
			item.mp.setOnCompletionListener(new OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Finds the entry by player identity, notifies its listener, then releases and
					// removes it, so a finished effect frees its place under the cap. A looping
					// player never completes, so it stays until it is stopped or evicted.
					try {
						for (int i = 0; i < m_ltMediaPlayerItem.size(); i++)
						{
							HMediaPlayerItem item = m_ltMediaPlayerItem.get(i);
							if (item != null) {
								if (item.mp == mp) {
									OnSoundListener listener = item.listener;
									item.listener = null;
									
									if (listener != null)
										listener.OnSoundComplete();
									
									if (item.mp != null){
										item.mp.stop();
										item.mp.release();
										item.mp = null;
									}
									m_ltMediaPlayerItem.remove(item);
									break;
								}
							}
						}
					} catch (Exception e) {
					}
				}
			});
			
			item.mp.setVolume(leftVolume, rightVolume);
			
			m_ltMediaPlayerItem.add(item);
			
			
			item.mp.start();
		} catch (Exception e) {
			// resultItem is null only when the eviction step threw; any later failure returns -1
			// through the item's id.
			if (resultItem == null)
				return -1;
			resultItem.id = -1;
		}
		
		return resultItem.id;
	}
	
	/**
	 * Stops, releases and removes the player with a matching ID without calling its listener; an
	 * unknown ID does nothing.
	 */
	public void StopEffectMP(int id)
	{
		try {
			for (int i = 0; i < m_ltMediaPlayerItem.size(); i++)
			{
				HMediaPlayerItem item = m_ltMediaPlayerItem.get(i);
				if (item.id == id) {
					if (item.mp != null) {
						item.mp.stop();
						item.mp.release();
						item.mp = null;
						m_ltMediaPlayerItem.remove(item);
					}
					break;
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Stops pool streams and effect players alike, notifies no listener, and leaves the main track
	 * alone.
	 */
	public void StopAllEffectSound()
	{
		try {
			for (int i = 0; i < m_ltSoundPoolItem.size(); i++)
			{
				HSoundPoolItem item = m_ltSoundPoolItem.get(i);
				// Only the latest stream per sample is recorded, so an earlier overlapping play of
				// the same sample is not stopped here.
				if (item.nStreamID >= 0) {
					try {
						m_soundPool.stop(item.nStreamID);
					} catch (Exception e) {
					}
					item.nStreamID = -1;
				}
			}
			
			for (int i = 0; i < m_ltMediaPlayerItem.size(); i++) 
			{
				HMediaPlayerItem item = m_ltMediaPlayerItem.get(i);
				try {
					if (item.mp != null) {
						item.mp.stop();
						item.mp.release();
						item.mp = null;
						m_ltMediaPlayerItem.remove(item);
						// Steps back after a removal so the item that shifted into index i is not
						// skipped.
						i--;
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
	}
}
