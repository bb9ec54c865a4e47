package helper;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.wellenex.zilchR2.R;

import java.util.Iterator;
import java.util.TreeMap;

/// The class used for playing sounds
public final class SoundProvider 
{
	/// The static instance variable
	private static SoundProvider 						m_hInstance;
	
	/// The sounds list
	private TreeMap<Integer, MediaPlayer> 				m_tSounds;
	
	/// The media player listener
	private MediaPlayerListener 						m_hListener;
	
	static
	{
		m_hInstance = null;
	}

	/// A read only accessor to the Instance
	public static SoundProvider i()
	{
		return m_hInstance;
	}	
	
	/// Initializes the sound provider
	/// @param hContext The context object to use for file access
	public static void init( Context hContext )
	{
		// Each call builds a fresh set of players. Players of a previous instance are released
		// only by its own deinit.
		m_hInstance = new SoundProvider( hContext );
	}
	
	/// Destroys the instance
	public void deinit()
	{
		// Every player is stopped and released, so this instance cannot play again afterwards.
		Iterator<Integer> hSoundKeysItr = m_tSounds.keySet().iterator();
		while( hSoundKeysItr.hasNext() )
		{
			MediaPlayer hPlayer = m_tSounds.get( hSoundKeysItr.next());
			
			hPlayer.stop();
			hPlayer.release();
		}
		
		m_tSounds.clear();
		
		m_hInstance = null;
	}	

	/// Private ctor leave the singleton to construct
	private SoundProvider( Context hContext )
	{
		m_tSounds = new TreeMap<Integer, MediaPlayer>();
		m_hListener = new MediaPlayerListener();
		
		// Failures are only logged. A sound that fails to load is absent from the map, and play()
		// then returns false for it.
		init( R.raw.click, hContext );
		init( R.raw.roll1, hContext );
		init( R.raw.roll2, hContext );
		init( R.raw.victory, hContext );
		init( R.raw.zilch, hContext );
		init( R.raw.cash_register, hContext );
	}
	
	
	/// Plays a sound resource
	/// @param iRessourceID The ressource ID to play
	/// @param hContext A Context object
	public boolean play( int iRessourceID, Context hContext )
	{
		// only if the sounds are enabled
		if(Settings.i().isSoundEnabled()) 
		{
			// An unknown or failed ID yields a null player. The resulting exception is caught,
			// logged and reported as false.
			try 
			{
				// get the player out of the TreeMap
				MediaPlayer hPlayer = m_tSounds.get( iRessourceID );
				
				// making sure that the players is available
				if( hPlayer.isPlaying() )
				{
					l.w( "Player is busy" );
					return false;
				}

				hPlayer.start();
				
				return true;
			}
			catch ( Exception hError )
			{
				if( hError.getMessage() != null )
				{
					Log.e( "ZILCH", hError.getMessage());
				}
				Log.e( "ZILCH", hError.toString() );
				
				return false;
			}
		}
		// Muted sound also returns true, so callers cannot tell muted from played.
		return true;
	}
	
	/// Initialises a sound
	/// @param iRessourceID The ressource ID to play
	/// @param hContext A Context object
	public boolean init( int iRessourceID, Context hContext )
	{
		try
		{
			// A duplicate ID keeps the first player and reports success.
			if( m_tSounds.containsKey( iRessourceID ))
			{
				return true;
			}
			
			// MediaPlayer.create returns null on failure, which ends in the catch block below.
			MediaPlayer hPlayer = MediaPlayer.create( hContext, iRessourceID );
			
			hPlayer.setOnErrorListener( m_hListener );
			hPlayer.setOnCompletionListener( m_hListener );
			hPlayer.setOnSeekCompleteListener( m_hListener );
			
			m_tSounds.put( iRessourceID, hPlayer );
			
			// IDs not listed in setVolume keep the player's default volume.
			setVolume( iRessourceID, hPlayer );
			
			return true;
		}
		catch ( Exception hError )
		{
			if( hError.getMessage() != null )
			{
				Log.e( "ZILCH", hError.getMessage());
			}
			
			
			Log.e( "ZILCH", hError.toString() );
			
			return false;
		}
	}
	
	/// Normalizes the volume of all sounds to tune the game satisfactory
	private void setVolume( int iRessourceID, MediaPlayer hPlayer )
	{
		switch( iRessourceID )
		{
		case R.raw.click:
		{
			hPlayer.setVolume( 0.24f, 0.24f );
			break;
		}
		case R.raw.roll1:
		case R.raw.roll2:
		{
			hPlayer.setVolume( 0.8f, 0.8f );
			break;
		}
		case R.raw.victory:
		{
			hPlayer.setVolume( 0.8f, 0.8f );
			break;
		}
		case R.raw.zilch:
		{
			hPlayer.setVolume( 1.0f, 1.0f );
			break;
		}
		case R.raw.cash_register:
		{
			hPlayer.setVolume( 0.8f, 0.8f );
			break;
		}
		}
	}
	
	/// A media player listener
	private class MediaPlayerListener implements 	MediaPlayer.OnErrorListener,
													MediaPlayer.OnCompletionListener,
													MediaPlayer.OnSeekCompleteListener
	{
		@Override
		public boolean onError(MediaPlayer hPlayer, int iWhat, int iExtra) 
		{
			Log.e( "ZILCH", "Media player error: What " + iWhat + " Extra " + iExtra );
			
			// Returning false makes MediaPlayer also call onCompletion after an error.
			return false;
		}

		@Override
		public void onCompletion(MediaPlayer hPlayer) 
		{
		}
		
		@Override
		public void onSeekComplete(MediaPlayer hPlayer)
		{
		}
	}
};
