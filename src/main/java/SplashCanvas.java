/*
 * Runs the start-up sequence and the main menu: an optional brand logo, a second logo, a splash
 * with a blinking prompt, a circular wipe and a loading message, then it hands over to the game. A
 * background thread calls update every 50 ms to move between phases, while commandAction drives
 * the menu, settings, about and help forms. Settings are kept as one flag byte in a record store
 * and copied into GameCanvas flags.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

public class SplashCanvas extends Canvas
	implements CommandListener, Runnable
{
	/**
	 * 0 brand logo, 1 second logo, 2 splash with prompt, 3 circular wipe, 4 loading text followed
	 * by game start.
	 */
	public byte phase;
	public Image logoImage;
	public Image brandImage = null;
	public Image anykeyImage;
	public Image splashImage;
	public MainMidlet midlet;
	
	/**
	 * circleX and circleY are the horizontal and vertical radii of the wipe in phase 3 and grow
	 * from zero.
	 */
	public short screenHeight, screenWidth, circleX = 0, circleY = 0;
	public boolean running = true;
	/**
	 * Counts in fixed 50 ms steps per shown tick rather than by the real clock, so phase timings
	 * are measured in ticks.
	 */
	private int elapsed = 0;

	public static Command backCommand = new Command(TextResources.getText(12), Command.BACK, 1);
	public static Command settingsBackCommand = new Command(TextResources.getText(12), Command.BACK, 1);
	public static Command menuCommand = new Command(TextResources.getText(0), Command.SCREEN, 1);
	/**
	 * The menu and forms are static, so each new SplashCanvas rebuilds them and points their
	 * listeners at itself.
	 */
	public static List menuList;
	public static String[] menuItems = {
		TextResources.getText(1), //new game
		TextResources.getText(2), //local highscores
		TextResources.getText(3), //online highscores
		TextResources.getText(4), //settings
		TextResources.getText(5), //about
		TextResources.getText(6), //how to play
		TextResources.getText(7), //quit
		};

	/**
	 * Keys and the menu command only open the menu once this is true, so they are ignored while
	 * logos or the wipe are showing.
	 */
	public boolean menuReady = false;
	public boolean blinkOn = true;
	/**
	 * Tick count at which the current blink state began; the on and off durations are measured
	 * from here.
	 */
	public long phaseStart = 0;

	public static Form optionsForm, aboutForm, helpForm;
	public static ChoiceGroup optionsGroup;

	
	public SplashCanvas(MainMidlet midlet, boolean first)
	{
		this.midlet = midlet;
		screenHeight = (short)getHeight();
		screenWidth = (short)getWidth();

		try
		{
			splashImage = Image.createImage("/images/splash.png");
			anykeyImage = Image.createImage("/images/anykey.png");

			if ( first )
			{
				logoImage = Image.createImage("/images/ms_logo.png");
				try
				{
					brandImage = Image.createImage("/images/brand_logo.png");
				}
				catch (Exception e) {}
				// With no brand image the sequence starts at the second logo; a non-first splash
				// jumps straight to the prompt.
				if ( brandImage == null )
					phase = 1;
				else
					phase = 0;
			}
			else
				phase = 2;
			
			//load or initialize settings
			try
			{
				RecordStore store = null;
				byte[] bytes;

				store = RecordStore.openRecordStore("settings", true);
				// Settings are one byte of bit flags: 1 music, 2 sound effects, 4 third option. A
				// new store starts at 7 with all of them on.
				if ( store.getNumRecords() == 0 )
				{
					bytes = new byte[1];
					bytes[0] = 7;
					store.addRecord(bytes, 0, 1);
				}
				else
				{
					bytes = store.getRecord(1);
				}
				store.closeRecordStore();

				// Each flag is tested with its own bit, for example a stored 5 turns music and the
				// third option on and sound effects off.
				GameCanvas.musicEnabled = ( (bytes[0]&1) == 1 );
				GameCanvas.soundEffectsEnabled = ( (bytes[0]&2) == 2 );
				GameCanvas.thirdOptionEnabled = ( (bytes[0]&4) == 4 );
			}
			catch (Exception e) {}

			//load menu icons
			Image[] menuIcons = new Image[menuItems.length];
			for ( int i = 0; i < menuIcons.length; i++ )
				menuIcons[i] = Image.createImage("/images/icon" + i + ".png");
			Image[] settingIcons = new Image[3];
			settingIcons[0] = Image.createImage("/images/setting_icon0.png");
			settingIcons[1] = Image.createImage("/images/setting_icon1.png");
			settingIcons[2] = Image.createImage("/images/setting_icon2.png");

			//create forms
			aboutForm = new Form(TextResources.getText(5));
			aboutForm.append(TextResources.getText(13));
			aboutForm.addCommand(backCommand);
			aboutForm.setCommandListener(this);

			helpForm = new Form(TextResources.getText(6));
			helpForm.append(TextResources.getText(14));
			helpForm.addCommand(backCommand);
			helpForm.setCommandListener(this);

			optionsForm = new Form(TextResources.getText(4));
			String[] strings = { TextResources.getText(15), TextResources.getText(16), TextResources.getText(17) };
			// Selections are set before the third entry is removed, so thirdOptionEnabled keeps
			// its loaded value and is written back unchanged.
			optionsGroup = new ChoiceGroup("", Choice.MULTIPLE, strings, settingIcons);
			optionsGroup.setSelectedIndex(0, GameCanvas.musicEnabled);
			optionsGroup.setSelectedIndex(1, GameCanvas.soundEffectsEnabled);
			optionsGroup.setSelectedIndex(2, GameCanvas.thirdOptionEnabled);
			optionsGroup.delete(2); //the third option is not offered to the user
			
			optionsForm.append( optionsGroup );
			optionsForm.addCommand(settingsBackCommand);
			optionsForm.setCommandListener(this);
		
			menuList = new List(TextResources.getText(0), Choice.IMPLICIT, menuItems, menuIcons);
			menuList.setCommandListener(this);
			//hide the online highscores entry when uploads are disabled
			if ( HighScoreCanvas.uploadEnabled != 1 )
				menuList.delete(2);
			// The menu command is attached to this canvas so the menu can also be opened by soft
			// key.
			addCommand(menuCommand);
			setCommandListener(this);
			
			// Phase 2 skips the logo timers, so the menu is ready and the menu music starts at
			// once.
			if ( phase == 2 )
			{
				menuReady = true;
				GameCanvas.playSound(4, 0);
			}

			new Thread(this).start();
		}
		catch (Exception e) {}
	}


	/**
	 * Only the two visible options are compared, since the third was removed from the group and is
	 * never changed by the user.
	 */
	public static void saveSettings()
	{
		//don't bother saving if state hasn't changed
		if ( optionsGroup.isSelected(0) == GameCanvas.musicEnabled && optionsGroup.isSelected(1) == GameCanvas.soundEffectsEnabled )
			return;
		
		GameCanvas.musicEnabled = optionsGroup.isSelected(0);
		GameCanvas.soundEffectsEnabled = optionsGroup.isSelected(1);
		try
		{
			RecordStore store = RecordStore.openRecordStore("settings", true);
			byte[] bytes = { 0 };
			if ( GameCanvas.musicEnabled ) bytes[0] |= 1;
			if ( GameCanvas.soundEffectsEnabled ) bytes[0] |= 2;
			if ( GameCanvas.thirdOptionEnabled ) bytes[0] |= 4;
			// Writes record 1, the single record that the constructor adds when the store is
			// empty.
			store.setRecord(1, bytes, 0, 1);
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	public void commandAction(Command c, Displayable d)
	{
		if ( c == menuCommand )
		{
			if ( menuReady )
			{
				Display.getDisplay(midlet).setCurrent(menuList);
			}
		}
		else if ( c == backCommand )
		{
			Display.getDisplay(midlet).setCurrent(menuList);
		}
		else if ( c == settingsBackCommand )
		{
			//save settings
			saveSettings();

			//return to menu
			Display.getDisplay(midlet).setCurrent(menuList);
			
			//play or stop music depending on settings
			if ( GameCanvas.musicEnabled == false ) GameCanvas.stopSound(4);
			else GameCanvas.playSound(4, 0);
		}
		else if ( c == List.SELECT_COMMAND )
		{
			// Entries are matched by text, not index, because the online scores entry may have
			// been removed, which shifts every later index down by one.
			String text = menuList.getString( menuList.getSelectedIndex() );
			
			if ( text.equals(TextResources.getText(1)) )
			{
				// Blocking the menu here stops key presses from leaving the canvas during the
				// wipe.
				menuReady = false;
				Display.getDisplay(midlet).setCurrent(this);
				// The canvas is made current before the phase changes, since update only advances
				// while the canvas is shown.
				phase = 3;
			}
			else if ( text.equals(TextResources.getText(2)) )
			{
				midlet.highScoreCanvas.requestScores((byte) 0, menuList);
			}
			else if ( text.equals(TextResources.getText(3)) )
			{
				midlet.highScoreCanvas.requestScores((byte) 1, menuList);
			}
			else if ( text.equals(TextResources.getText(4)) )
			{
				Display.getDisplay(midlet).setCurrent(optionsForm);	
			}
			else if ( text.equals(TextResources.getText(5)) )
			{
				Display.getDisplay(midlet).setCurrent(aboutForm);	
			}
			else if ( text.equals(TextResources.getText(6)) )
			{
				Display.getDisplay(midlet).setCurrent(helpForm);	
			}
			else if ( text.equals(TextResources.getText(7)) )
			{
				// Stopping the loop first ends the update thread before the MIDlet is destroyed.
				running = false;
				MainMidlet.quit();
			}
		}
	}


	public void paint(Graphics g)
	{
		Font font;
		switch ( phase )
		{
			case 0:
				g.setColor(255, 255, 255);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.drawImage(brandImage, screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 1:
				font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
				g.setFont(font);
				g.setColor(255, 255, 255);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(0, 0, 0);
				g.drawImage(logoImage, screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 2:
				g.drawImage(splashImage, screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
				if ( blinkOn )
					g.drawImage(anykeyImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				break;
			case 3:
				g.setColor(0xFFF0F0FF);
				g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				// The ellipse is centred on the screen with width circleX*2 and height circleY*2,
				// so it grows out from the middle.
				g.fillArc(screenWidth/2 - circleX, screenHeight/2 - circleY, circleX*2, circleY*2, 0, 360);
				break;
			case 4:
				font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
				g.setFont(font);
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(0, 0, 0);
				g.drawString(TextResources.getText(34) + "...",
					screenWidth/2, (screenHeight - font.getHeight())/2, Graphics.HCENTER | Graphics.TOP);
				break;
		}
	}


	/**
	 * Any key opens the menu once it is ready; earlier presses do nothing.
	 */
	public void keyPressed(int key)
	{
		if ( menuReady )
			Display.getDisplay(midlet).setCurrent(menuList);
	}


	//framerate control
	public void run()
	{
		try
		{
			while ( running )
			{
				long time = System.currentTimeMillis();
				
				update();
				
				//framerate control
				time = System.currentTimeMillis() - time;
				// Sleeps only for the rest of the 50 ms frame, for example an update taking 20 ms
				// is followed by a 30 ms sleep; longer updates get no sleep.
				if ( time < 50 )
				{
					try { Thread.sleep(50 - time ); }
					catch (Exception e) {}
				}
			}
		}
		catch (Exception e)
		{
		}
	}


	//called repeatedly by run()
	public void update()
	{
		// While a form or the menu is on screen the timers stop, so the blink and transitions
		// pause rather than running on unseen.
		if ( !isShown() )
			return;
		
		elapsed += 50;

		//do transition
		switch ( phase )
		{
			// Both logo phases last 1500 ms, which is 30 ticks of 50.
			case 0:
				//view splash for 1.5 seconds
				if ( elapsed >= 1500 )
				{
					brandImage = null;
					phase = 1;
					elapsed = 0;
					repaint();
					serviceRepaints();
				}
				break;
			case 1:
				//view splash for 1.5 seconds
				if ( elapsed >= 1500 )
				{
					logoImage = null;
					phase = 2;
					// The prompt starts visible, and its first 800 ms are measured from this tick.
					phaseStart = elapsed;
					menuReady = true;
					repaint();
					serviceRepaints();

					//start menu music
					GameCanvas.playSound(4, 0);
				}
				break;
			case 2:
				//display press any key
				//toggle 0.8 sec on, 0.2 sec off
				if ( blinkOn )
				{
					// The prompt shows for 800 ms (16 ticks) and hides for 200 ms (4 ticks).
					if ( elapsed - phaseStart >= 800 )
					{
						blinkOn = false;
						repaint();
						serviceRepaints();
						phaseStart = elapsed;
					}
				}
				else
				{
					if (  elapsed - phaseStart >= 200 )
					{
						blinkOn = true;
						repaint();
						serviceRepaints();
						phaseStart = elapsed;
					}
				}
				break;
			// Each tick adds one sixteenth of the screen size, so on a 176 pixel wide screen
			// circleX grows by 11 and reaches the width after 16 ticks.
			case 3:
				//circular wipe transition
				circleX += screenWidth/16;
				circleY += screenHeight/16;
				// The repaint below draws phase 4, the loading text, before the next tick starts
				// the game.
				if ( circleX >= screenWidth )
					phase = 4;
				repaint();
				serviceRepaints();
				break;
			// This case runs once, on the tick after the loading text appears, because running is
			// cleared and the loop ends.
			case 4:
				//initialize game and put up loading screen
				running = false;
				
				//release mem
				anykeyImage = null;
				splashImage = null;
				logoImage = null;
				
				//remove menu button
				removeCommand(menuCommand);
				// Dropping the listener stops menu commands from reaching this canvas after the
				// game has started.
				setCommandListener(null);
				
				//stop menu music
				GameCanvas.stopSound(4);
				
				// The game canvas takes over the display; its setup happens in startGame.
				midlet.startGame();
				break;
		}

	}
	
}
