/*
 * Loads a classpath resource into a MIDP media Player, as WAV for format code 0 or MIDI for 1. The
 * constructor runs first and builds the player, and play, stop and getState then drive it. Media
 * and I/O errors are printed rather than thrown.
 */
package galleNo;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundPlayer
{
	/**
	 * Stays null when the format code is neither 0 nor 1.
	 */
	Player player;
	
	public SoundPlayer( String p_resourceName, int p_format )
	{
		InputStream instr	= getClass().getResourceAsStream( p_resourceName );

		try
		{
			// WAV
			if( p_format == 0 )
			{
				player	= Manager.createPlayer( instr, "audio/x-wav" );
			}
			
			// MIDI
			if( p_format == 1 )
			{
				player	= Manager.createPlayer( instr, "audio/midi" );
			}
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
		catch( MediaException e )
		{
			e.printStackTrace();
		}
	}
	
	public final void stop()
	{
		try
		{
			player.stop();
		}
		catch( MediaException e )
		{
			e.printStackTrace();
		}
	}
	
	public final void play( int p_loopCount )
	{
		try
		{
			player.realize();
			// The loop count is set before start; a value of -1 loops indefinitely.
			player.setLoopCount( p_loopCount );
			player.prefetch();
			player.start();
		}
		catch( MediaException e )
		{
			e.printStackTrace();
		}
	}
	
	public final int getState()
	{
		int state	= player.getState();

		// if it is PREFETCHED - return 0
		if( state	== Player.PREFETCHED )
			state	= 0;
		// if it is UNREALIZED - return 1
		else if( state	== Player.UNREALIZED )
			state	= 1;
		// if it is STARTED - return 2
		else if( state == Player.STARTED )
			state	= 2;
		// States other than PREFETCHED, UNREALIZED or STARTED are returned as the raw Player
		// constants.
		return state;
	}
}
