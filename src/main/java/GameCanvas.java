import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game screen. Its static side holds the settings flags and the sound players that the menu
 * uses too.
 */
public class GameCanvas extends Canvas
	implements Runnable
{
	//settings bits 1, 2 and 4 of the "settings" record store
	public static boolean musicEnabled = true;
	public static boolean secondOptionEnabled = true;
	public static boolean thirdOptionEnabled = true;

	//sound ids 0 to 3 are effects, 4 is the menu music
	public static Player[] players = new Player[5];

	public MainMidlet midlet;


	public GameCanvas(MainMidlet midlet)
	{
		this.midlet = midlet;
	}


	/**
	 * Creates the sound players; one that can't be made stays null and that sound is silent.
	 */
	public static void initialize()
	{
		for ( int i = 0; i < players.length; i++ )
		{
			try
			{
				if ( i == 4 )
					players[i] = Manager.createPlayer(GameCanvas.class.getResourceAsStream("/sounds/4.mid"), "audio/midi");
				else
					players[i] = Manager.createPlayer(GameCanvas.class.getResourceAsStream("/sounds/" + i + ".wav"), "audio/x-wav");
				players[i].realize();
			}
			catch (Exception e)
			{
				players[i] = null;
			}
		}
	}


	public static void shutdown()
	{
		for ( int i = 0; i < players.length; i++ )
		{
			if ( players[i] != null )
				players[i].close();
			players[i] = null;
		}
	}


	/**
	 * loop is how many times the sound plays; 0 repeats it until stopSound.
	 */
	public static void playSound(int id, int loop)
	{
		if ( id == 4 ? !musicEnabled : !secondOptionEnabled )
			return;
		Player player = players[id];
		if ( player == null )
			return;
		try
		{
			player.stop();
			player.setMediaTime(0);
			player.setLoopCount(loop == 0 ? -1 : loop);
			player.start();
		}
		catch (Exception e) {}
	}


	public static void stopSound(int id)
	{
		if ( players[id] == null )
			return;
		try
		{
			players[id].stop();
		}
		catch (Exception e) {}
	}


	public void paint(Graphics g)
	{
	}


	public void run()
	{
	}

}
