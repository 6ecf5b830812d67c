import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The pipe game: a board of 16-pixel cells under a strip with the score and the next piece. Water
 * leaves the source after a delay and moves on one cell at a time through the laid pipes. Its
 * static side holds the settings flags and the sound players that the menu uses too.
 */
public class GameCanvas extends Canvas
	implements Runnable
{
	//settings bits 1, 2 and 4 of the "settings" record store
	public static boolean musicEnabled = true;
	public static boolean soundEffectsEnabled = true;
	public static boolean thirdOptionEnabled = true;

	//sound ids 0 to 3 are effects, 4 is the menu music
	public static Player[] players = new Player[5];

	public static final int CELL = 16;
	//sides a piece opens, as bits of its mask
	public static final byte SIDE_UP = 1, SIDE_RIGHT = 2, SIDE_DOWN = 4, SIDE_LEFT = 8;
	//horizontal, vertical, the four corners and the cross
	public static final byte[] KINDS = { SIDE_RIGHT|SIDE_LEFT, SIDE_UP|SIDE_DOWN, SIDE_UP|SIDE_RIGHT, SIDE_RIGHT|SIDE_DOWN, SIDE_DOWN|SIDE_LEFT, SIDE_LEFT|SIDE_UP, 15 };
	/**
	 * A tick takes at least 50 ms (see run), so there are about 20 ticks a second. The first flow
	 * comes after about 8 s, each later one about 2 s on, and the end screen stays about 2 s.
	 */
	public static final int SOURCE_DELAY = 160, FLOW_TICKS = 40, GAME_OVER_TICKS = 40, POINTS = 10;

	public MainMidlet midlet;
	public boolean running = true;
	public int cols, rows, top = CELL;
	//per cell: the mask of the laid piece, and the sides water has passed through
	public byte[] pieces, water;
	public int cursorCol = 0, cursorRow = 0;
	public byte next;
	//the cell the water is in, the side it leaves by, and the ticks until it moves on
	public int waterCell, waterSide, flowTicks = SOURCE_DELAY;
	public int score = 0;
	public boolean gameOver = false;
	public Vector tweens = new Vector();
	public Vector popups = new Vector();
	public TileImage tileImage;
	public AnimatedSprite cursor;
	public Random random = new Random();
	private int tick = 0;


	public GameCanvas(MainMidlet midlet) throws Exception
	{
		this.midlet = midlet;
		// Pixels left over right of or below whole cells are not part of the board. A 176x208
		// screen gives 11 columns and (208 - 16) / 16 = 12 rows.
		cols = getWidth() / CELL;
		rows = (getHeight() - top) / CELL;
		pieces = new byte[cols * rows];
		water = new byte[cols * rows];

		tileImage = new TileImage(Image.createImage("/images/bgtiles.png"), 0, 0, CELL, CELL);
		cursor = new AnimatedSprite("cursor");

		//the source sits away from the edges, its water already in it
		waterCell = (1 + random.nextInt(rows - 2)) * cols + 1 + random.nextInt(cols - 2);
		waterSide = 1 << random.nextInt(4);
		// The source opens only on its exit side and already has water there, so water led back
		// into it ends the game.
		pieces[waterCell] = (byte)waterSide;
		water[waterCell] = (byte)waterSide;
		next = (byte)random.nextInt(KINDS.length);

		Display.getDisplay(midlet).setCurrent(this);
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
				// Realized once here so playSound only restarts it. Any failure, such as a missing
				// resource, leaves the slot null.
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
			// A null slot makes later playSound and stopSound calls return silently.
			players[i] = null;
		}
	}


	/**
	 * loop is how many times the sound plays; 0 repeats it until stopSound.
	 */
	public static void playSound(int id, int loop)
	{
		if ( id == 4 ? !musicEnabled : !soundEffectsEnabled )
			return;
		Player player = players[id];
		if ( player == null )
			return;
		try
		{
			// MMAPI refuses setLoopCount on a started player, so it is stopped first. Rewinding
			// makes a repeat start from the beginning, and a loop count of -1 repeats until
			// stopped.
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


	public void keyPressed(int key)
	{
		if ( gameOver )
			return;
		switch ( getGameAction(key) )
		{
			case UP:
				if ( cursorRow > 0 ) cursorRow--;
				break;
			case DOWN:
				if ( cursorRow < rows - 1 ) cursorRow++;
				break;
			case LEFT:
				if ( cursorCol > 0 ) cursorCol--;
				break;
			case RIGHT:
				if ( cursorCol < cols - 1 ) cursorCol++;
				break;
			case FIRE:
				//the next piece flies from the strip to the cursor's cell, unless water is in it
				if ( water[cursorRow * cols + cursorCol] != 0 )
					return;
				// The piece can be laid over a dry piece, which it replaces.
				tweens.addElement(new Tween(next, (short)(getWidth() - CELL), (short)0,
					(short)(cursorCol * CELL), (short)(top + cursorRow * CELL), (short)CELL, (short)CELL, 6));
				// The next piece is drawn at once, so several pieces can fly together. The last
				// one to land on a cell stays.
				next = (byte)random.nextInt(KINDS.length);
				playSound(0, 1);
				break;
		}
	}


	public void paint(Graphics g)
	{
		int width = getWidth();
		int height = getHeight();
		g.setClip(0, 0, width, height);

		//score and next piece
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, width, top);
		g.setColor(0x000000);
		// tokens also serves the score on the end screen below.
		String[] tokens = { "" + score };
		g.drawString(TextResources.getFormattedText(8, tokens), 2, (top - font.getHeight())/2, Graphics.LEFT | Graphics.TOP);
		drawPiece(g, KINDS[next], 0, width - CELL, 0);

		//board
		for ( int x = 0; x < width; x += CELL )
			for ( int y = top; y < height; y += CELL )
				tileImage.drawTile(g, x, y);
		for ( int i = 0; i < pieces.length; i++ )
			if ( pieces[i] != 0 )
				drawPiece(g, pieces[i], water[i], (i % cols) * CELL, top + (i / cols) * CELL);
		for ( int i = 0; i < tweens.size(); i++ )
		{
			Tween tween = (Tween)tweens.elementAt(i);
			drawPiece(g, KINDS[tween.type], 0, tween.getX(), tween.getY());
		}
		cursor.paint(g, cursorCol * CELL, top + cursorRow * CELL);

		//points rising from the filled pipes
		g.setColor(0x000000);
		for ( int i = 0; i < popups.size(); i++ )
		{
			Countdown popup = (Countdown)popups.elementAt(i);
			g.drawString(popup.name, popup.x, popup.remaining, Graphics.LEFT | Graphics.TOP);
		}

		if ( gameOver )
		{
			g.setColor(0xFFFFFF);
			g.fillRect(0, height/2 - font.getHeight(), width, font.getHeight()*2);
			g.setColor(0x000000);
			g.drawString(TextResources.getText(9), width/2, height/2 - font.getHeight(), Graphics.HCENTER | Graphics.TOP);
			g.drawString(TextResources.getFormattedText(8, tokens), width/2, height/2, Graphics.HCENTER | Graphics.TOP);
		}
	}


	/**
	 * Draws the arms of the sides in mask from the cell's middle, those with water in them in blue.
	 */
	public static void drawPiece(Graphics g, int mask, int waterMask, int x, int y)
	{
		// The centre turns blue once any side has water. Arms are 6x6 squares at offsets 0, 5 and
		// 10, so a mask of 15 draws a full cross.
		g.setColor(waterMask != 0 ? 0x2060FF : 0x606060);
		g.fillRect(x + 5, y + 5, 6, 6);
		for ( int side = SIDE_UP; side <= SIDE_LEFT; side <<= 1 )
		{
			if ( (mask & side) == 0 )
				continue;
			g.setColor((waterMask & side) != 0 ? 0x2060FF : 0x606060);
			g.fillRect(x + (side == SIDE_RIGHT ? 10 : side == SIDE_LEFT ? 0 : 5), y + (side == SIDE_DOWN ? 10 : side == SIDE_UP ? 0 : 5), 6, 6);
		}
	}


	//framerate control
	public void run()
	{
		while ( running )
		{
			long time = System.currentTimeMillis();

			update();
			repaint();
			serviceRepaints();

			time = System.currentTimeMillis() - time;
			// A frame that takes 50 ms or longer runs with no sleep, so the game slows rather than
			// skipping updates.
			if ( time < 50 )
			{
				try { Thread.sleep(50 - time); }
				catch (Exception e) {}
			}
		}
	}


	//called repeatedly by run()
	public void update()
	{
		// While hidden, no timer counts down, so the water waits too.
		if ( !isShown() )
			return;

		if ( gameOver )
		{
			//text 9 and the score stay up, then the score goes to the high score table
			if ( --flowTicks == 0 )
			{
				// Clearing running ends run's loop once this pass returns.
				running = false;
				SplashCanvas menu = new SplashCanvas(midlet, false);
				// On false the menu is shown here; otherwise the high score screen goes on to it.
				if ( !midlet.highScoreCanvas.insertScore(score, menu) )
					Display.getDisplay(midlet).setCurrent(menu);
			}
			return;
		}

		if ( ++tick % 5 == 0 )
			cursor.nextFrame();

		//laid pieces land when their flight ends
		for ( int i = tweens.size() - 1; i >= 0; i-- )
		{
			Tween tween = (Tween)tweens.elementAt(i);
			tween.step();
			if ( tween.finished )
			{
				// The cell comes from the tween's end point, not from the cursor, which may have
				// moved. Water that reached the cell during the flight drops the piece.
				int cell = ((tween.endY >> 4) - top) / CELL * cols + (tween.endX >> 4) / CELL;
				if ( water[cell] == 0 )
					pieces[cell] = KINDS[tween.type];
				tweens.removeElementAt(i);
			}
		}

		// Walked backwards, like the tweens, so removing one doesn't skip the next.
		for ( int i = popups.size() - 1; i >= 0; i-- )
		{
			Countdown popup = (Countdown)popups.elementAt(i);
			popup.tick();
			if ( !popup.active )
				popups.removeElementAt(i);
		}

		// flowTicks starts at SOURCE_DELAY, so the first flow waits longer; each later one waits
		// FLOW_TICKS.
		if ( --flowTicks == 0 )
		{
			flowTicks = FLOW_TICKS;
			flow();
		}
	}


	/**
	 * Moves the water on one cell: it fills the next pipe if that opens toward it and has no water
	 * on that side yet, else the game ends.
	 */
	public void flow()
	{
		// The neighbour can lie off the board (column -1 or cols). The bounds are tested before
		// pieces[cell] is read, since row * cols + col would then name a wrong cell or fall
		// outside the array.
		int col = waterCell % cols + (waterSide == SIDE_RIGHT ? 1 : waterSide == SIDE_LEFT ? -1 : 0);
		int row = waterCell / cols + (waterSide == SIDE_DOWN ? 1 : waterSide == SIDE_UP ? -1 : 0);
		//the side the water comes in by is opposite the one it left by
		int entry = ((waterSide << 2) | (waterSide >> 2)) & 15;
		int cell = row * cols + col;
		// Water that has already passed this side ends the game, so a pipe can't be entered the
		// same way twice.
		if ( col < 0 || col >= cols || row < 0 || row >= rows || (pieces[cell] & entry) == 0 || (water[cell] & entry) != 0 )
		{
			gameOver = true;
			flowTicks = GAME_OVER_TICKS;
			// Sound 2 plays at the end, 1 for each filled pipe and 0 for a laid piece.
			playSound(2, 1);
			return;
		}

		//a cross passes the water straight on, the other pipes out by their other side
		if ( pieces[cell] != 15 )
			waterSide = pieces[cell] & ~entry;
		// For a cross only the axis passed is marked, leaving the other way open for one crossing.
		water[cell] |= entry | waterSide;
		waterCell = cell;
		score += POINTS;
		popups.addElement(new Countdown("+" + POINTS, col * CELL, top + row * CELL));
		playSound(1, 1);
	}

}
