/*
 * Plays MIDI resources through three channels, each with its own volume and current player. load
 * creates and realizes one player per resource path. play hands the first of them to a channel
 * picked by its flag bits and loops it, and releaseChannel stops a channel's player without
 * closing it. Nothing plays until setEnabled(true), since enabled starts false.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer
{
    private static final int SOUND_PLAY_TARGET_MUSIC  = 1;
	private static final int SOUND_PLAY_TARGET_SFX = 2;
	private static final int SFX_CHANNEL = 0;
	private static final int MUSIC_CHANNEL = 1;
	private static final int SFX2_CHANNEL = 2;

    /**
     * Per sound: bit 1 routes it to channel 1 and bit 2 to channel 2, with bit 2 winning if both
     * are set; with neither bit it goes to channel 0.
     */
    private byte[] channelFlags;

	private boolean enabled = false;

    private boolean loaded;

    private int[] volumes;

    private Player[] sequencePlayers;

	private Player[] channelPlayers;

	/**
	 * Index of the sound holding each channel, or -1 when free.
	 */
	private int[] channelOwners;
	public MidiPlayer()
	{
		volumes = new int[3];
		channelPlayers = new Player[3];
		channelOwners = new int[3];
        int n = 3;

		while(n--!=0)
		{
		  volumes[n] = 100;
		  channelOwners[n] = -1;
        }
	}
	/**
	 * The player argument is only overwritten. On failure a created player is closed and null
	 * returned, so a missing or unplayable resource shows up as a null slot.
	 */
	private Player createPlayer(Player player, String resourcePath)
	{
			try
		{
			player = Manager.createPlayer(getClass().getResourceAsStream(resourcePath),
										  "audio/midi");
			player.realize();
		} 
		catch (Throwable t)
		{
			if(player != null) player.close();
			System.out.println("return null");
			return null;
		}
		return player;
	}

    public final boolean load( String[] resourcePaths, byte[] flags )
	{
		int i;
		// A previously loaded set is torn down first: channels it owns are freed and each of its
		// players is closed.
		if(channelFlags != null)
		{
		  for(i = 0; i < channelFlags.length; i++)
		  {
		    int channel = SFX_CHANNEL;
            if(( channelFlags[ i ] & SOUND_PLAY_TARGET_MUSIC ) != 0) channel = MUSIC_CHANNEL;
            if(( channelFlags[ i ] & SOUND_PLAY_TARGET_SFX ) != 0) channel = SFX2_CHANNEL;
            if(channelOwners[ channel ] == i)
			{
				channelOwners[ channel ] = -1;
				releaseChannel( channel );
            }
			if(sequencePlayers[ i ] != null)
			{
              sequencePlayers[ i ].close();
			}
            sequencePlayers[ i ] = null;
          }
          channelFlags = null;
          loaded = false;
        }
        channelFlags = flags;
		sequencePlayers = new Player[resourcePaths.length];
        boolean allLoaded = true;

        for( i = 0; i < resourcePaths.length; i++)
        {
          // &= keeps loading after a failure, but one failure leaves loaded false, and play then
          // does nothing.
          allLoaded &= ( ( sequencePlayers[ i ] = createPlayer( sequencePlayers[ i ], resourcePaths[ i ] ) ) != null  );
        }
        loaded = allLoaded;

        return allLoaded;
    }

	// always plays the first loaded sound; the arguments are not used
	public final boolean play( int index, int loops )
	{
		// The disabled, unloaded and muted cases all return true, the same as a real start.
		if(!enabled || !loaded) return true;

		int channel = SFX_CHANNEL;

		if(( channelFlags[ 0 ] & SOUND_PLAY_TARGET_MUSIC ) != 0) channel = MUSIC_CHANNEL;
		if(( channelFlags[ 0 ] & SOUND_PLAY_TARGET_SFX ) != 0) channel = SFX2_CHANNEL;

		if (volumes[channel] == 0) return true;

		System.out.println("nacitavam zvuky");
		// release the previously playing sound(s) even if not necessary
		if (channelOwners[channel] != 0)
		{
			// The channel is held by another sound or by none, so it is cleared and given sound
			// 0's player. When sound 0 already owns it, the else branch rewinds that same player
			// instead.
			releaseChannel( channel );
			channelPlayers[channel] = sequencePlayers[0];
			System.out.println("nacitavam player");
		}
		else // zastavi sa player a znova nastavi na cas 0
		{
			try
			{
			    channelPlayers[channel].stop();

			    channelPlayers[channel].setMediaTime(-1);
			}
			catch(Throwable t)
			{
			    System.out.println("vynimka");
			}

		}

		System.out.println("player channel");
		// play the sound
		if ( channelPlayers[ channel ] == null ) return false;
		System.out.println("setloop");
		// -1 makes the player loop until stopped.
		channelPlayers[channel].setLoopCount(-1);

		try
		{
			VolumeControl volumeControl;
			channelPlayers[channel].prefetch();
			if ( ( volumeControl = (VolumeControl)channelPlayers[ channel ].getControl( "VolumeControl" ) ) != null)
			{
				volumeControl.setLevel(volumes[channel]);
			}
			channelPlayers[channel].start();
			System.out.println("prehravam");
		}
		catch(Throwable t)
		{
            System.out.println("vynimka");
			channelOwners[channel] = -1;
			return false;
		}

		// Recording sound 0 as owner sends the next play down the rewind path.
		channelOwners[channel] = 0;

		return true;
	}

	private void releaseChannel( int channel )
	{
		if ( channelPlayers[channel] == null ) return;

		try
		{
			int state = channelPlayers[channel].getState();
			if(state == Player.STARTED || state == Player.PREFETCHED)
					channelPlayers[channel].stop();
		}
		catch(Throwable e){}
		// The player is not closed here; it stays in sequencePlayers, and load closes it.
		channelPlayers[channel] = null;
		channelOwners[channel] = -1;
    }

    public final void setEnabled( boolean enable )
	{
		enabled = enable;
		if( !enabled )
		{
			for(int i = 0; i < 3; i++) releaseChannel(i);
		}
    }

    // resets the first channel to full volume; the argument is not used
    public final void setVolume( int volume )
	{
		volumes[SFX_CHANNEL] = 100;
		Player p = channelPlayers[SFX_CHANNEL];
		// Only a started player is changed now; a stopped one gets the level when play next starts
		// it.
		if(p != null && p.getState() == Player.STARTED)
		{
		  VolumeControl volumeControl;

		  if ( ( volumeControl = (VolumeControl)p.getControl( "VolumeControl" ) )
			  != null )
		  {
			volumeControl.setLevel(volumes[SFX_CHANNEL]);
		  }
		 }
	}
}
