/*
 * Entry MIDlet that loads text, builds the shared high-score canvas and hands the display to a
 * splash screen on first start. The static instance lets other screens reach it, and startGame
 * later runs the game canvas on its own thread.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet
{
	public static MainMidlet instance = null;
	public GameCanvas gameCanvas = null;
	public HighScoreCanvas highScoreCanvas;
	
	/**
	 * MIDlet entry point.
	 */
	public void startApp()
	{
		// Guarding on instance means a second startApp call, such as a resume after pauseApp,
		// keeps the existing screens instead of rebuilding them.
		if ( instance == null )
		{
			instance = this;
			
			// Text must load first because HighScoreCanvas and SplashCanvas build their command
			// labels from TextResources when they are created.
			try
			{
				//load up text
				TextResources.load("/local.bin");
				
				//initialize high score graphics and load current scores
				highScoreCanvas = new HighScoreCanvas(this);

				GameCanvas.initialize();
				//display the loading screen
				Display.getDisplay(this).setCurrent( new SplashCanvas(this, true) );
			}
			catch (Exception e)
			{
				e.printStackTrace();
				showError(e.toString());
			}
		}
	}


	/**
	 * MIDlet exit point.
	 */
	public void destroyApp(boolean unconditional)
	{
		// Clearing instance lets a later startApp run the full setup again.
		instance = null;
		GameCanvas.shutdown();
	}


	public void pauseApp()
	{
	}

	
	public static void quit()
	{
		MainMidlet midlet = instance;
		midlet.destroyApp(true);
		midlet.notifyDestroyed();
	}


	public void showError(String msg)
	{
		Alert alert = new Alert("fatal error!", msg, null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(this).setCurrent(alert);
	}


	public void startGame()
	{
		try
		{
			gameCanvas = new GameCanvas(this);
			new Thread(gameCanvas).start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			showError(e.toString());
		}
	}

}
