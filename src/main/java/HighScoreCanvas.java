import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * Shows the local table (row 0, kept in the record store) or the downloaded table (row 1), and
 * drives name entry, upload and download.
 */
public class HighScoreCanvas extends Canvas
	implements CommandListener, ResponseListener
{
	public final String uploadUrl = "http://highscores.example/highstore/up";
	public final String gameName = "Pipeworks";
	public final int visibleRows = 5;
	public final int requestMode = 1;
	public int portalId = 1;
	public int gameId = 5;
	public final String recordStoreName = "Pipeworks HighScore";
	/**
	 * Read when the object is built, so TextResources must already be loaded.
	 */
	public final String emptyName = TextResources.getText(18);
	public final int rowCount = 6;

	/**
	 * Save and upload share the same label text but are told apart by identity in commandAction.
	 */
	private Command saveCommand = new Command(TextResources.getText(10), Command.BACK, 1);
	private Command uploadCommand = new Command(TextResources.getText(10), Command.SCREEN, 1);
	private Command skipCommand = new Command(TextResources.getText(11), Command.BACK, 1);
	private Command backCommand = new Command(TextResources.getText(12), Command.BACK, 1);
	public MainMidlet midlet;
	public Displayable returnScreen = null;
	public int selectedRow;	//the selected row when user adds a high score
	public TextField nameField;

	public String playerName = "";
	
	//row 0 holds the stored local scores, row 1 the downloaded online scores
	public String[][] names;
	public int[][] scores;

	public Image panelImage;
	public TileImage tileImage;
	public byte mode; //0 shows the local scores, 1 the online scores

	public Display display;

	public static int uploadEnabled = 1;
	
	
	public HighScoreCanvas(MainMidlet midlet) throws Exception
	{
		this.midlet = midlet;
		this.display = Display.getDisplay(this.midlet);

		//read settings from the application descriptor
		try
		{
			// Descriptor values override the defaults; a value that does not parse stops the rest
			// from being read and leaves the remaining defaults in place.
			String id = midlet.getAppProperty("ms-gameId");
			if ( id != null ) gameId = Integer.parseInt(id);

			id = midlet.getAppProperty("ms-portalId");
			if ( id != null ) portalId = Integer.parseInt(id);

			id = midlet.getAppProperty("ms-highscoreUpload");
			if ( id != null ) uploadEnabled = Integer.parseInt(id);
		}
		catch (Exception e) {}

		
		// rowCount is 6 while visibleRows is 5; paint draws all rowCount rows.
		names = new String[2][rowCount];
		scores = new int[2][rowCount];

		//load tile pattern for background
		tileImage = new TileImage(Image.createImage("/images/bgtiles.png"), 0, 0, 16, 16);

		panelImage = Image.createImage("/images/hiscore_panel.png");

		//set default scores in case we create a new record store
		for ( int i = 0; i < rowCount; i++ )
		{
			scores[0][i] = 0;
			names[0][i] = emptyName;
			scores[1][i] = 0;
			names[1][i] = emptyName;
		}

		addCommand(backCommand);
		setCommandListener(this);

		//try to load record store
		//if the store does not hold exactly one record, recreate it with default scores
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore(recordStoreName, true);
			// Record layout: rowCount pairs of (int score, UTF name), then the last entered player
			// name. Any store that does not hold exactly one record is rebuilt with empty rows,
			// which keeps record id 1 as the only record for later setRecord calls.
			if ( store.getNumRecords() != 1 )
			{
				store.closeRecordStore();
				RecordStore.deleteRecordStore(recordStoreName);
				
				store = RecordStore.openRecordStore(recordStoreName, true);
				ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(byteOut);

				for ( int i = 0; i < rowCount; i++ )
				{
					scores[0][i] = 0;
					names[0][i] = emptyName;
					out.writeInt(scores[0][i]);
					out.writeUTF(names[0][i]);
				}
				out.writeUTF(playerName);
				byte[] bytes = byteOut.toByteArray();
				store.addRecord(bytes, 0, bytes.length);
				
				store.closeRecordStore();
			}
			else
			{
				// Record id 1 is the first record added to a new store.
				ByteArrayInputStream byteIn = new ByteArrayInputStream(store.getRecord(1));
				DataInputStream in = new DataInputStream(byteIn);
				
				for ( int i = 0; i < rowCount; i++ )
				{
					scores[0][i] = in.readInt();
					names[0][i] = in.readUTF();
				}
				playerName = in.readUTF();
				
				store.closeRecordStore();
			}
		}
		catch ( Exception e )
		{
			System.out.println( e.toString() );
			e.printStackTrace();
		}
	}


	public void showUploadPrompt()
	{
		Form form = new Form(TextResources.getText(21));
		form.append(TextResources.getText(22));
		form.addCommand(uploadCommand);
		form.addCommand(skipCommand);
		form.setCommandListener(this);
		display.setCurrent(form);
	}


	public void commandAction(Command command, Displayable screen)
	{
		if ( command == saveCommand )
		{
			RecordStore store = null;
			try
			{
				// The name goes into the row that insertScore opened, and is also kept as the
				// default for the next entry.
				playerName = nameField.getString();
				names[0][ selectedRow ] = playerName;
				store = RecordStore.openRecordStore(recordStoreName, true);
				ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(byteOut);

				// Same layout as the one written in the constructor, so the reader in the
				// constructor can parse it.
				for ( byte i = 0; i < rowCount; i++ )
				{
					out.writeInt(scores[0][i]);
					out.writeUTF(names[0][i]);
				}
				out.writeUTF(playerName);
				byte[] bytes = byteOut.toByteArray();
				store.setRecord(1, bytes, 0, bytes.length);

				store.closeRecordStore();
			}
			catch ( Exception e )
			{
				System.out.println( e.toString() );
				e.printStackTrace();
			}
			if ( uploadEnabled == 1 )
				showUploadPrompt();
			else
				display.setCurrent(this);
		}
		else if ( command == uploadCommand )
		{
			// Switches to the online table so the scores from the server are shown once they
			// arrive.
			mode = 1;
			Form form = new Form(TextResources.getText(21));
			form.append(TextResources.getText(24));
			form.setCommandListener(this);
			display.setCurrent(form);
			String [] tokens = { "" + rowCount };
			// Request type 1 marks an upload; the reply comes back through onResponse as origin 2.
			new HttpPostTask(this, uploadUrl, gameName, names[0][ selectedRow ], "", scores[0][ selectedRow ], gameId, 1, portalId, tokens);
		}
		else if ( command == skipCommand )
		{
			mode = 0;
			display.setCurrent(this);
		}
		else if ( command == backCommand )
		{
			display.setCurrent(returnScreen);
		}
	}


	public void paint(Graphics g)
	{
		final int startX = 2, startY = 0;
		int x = startX, y = startY;
		final int leadingY = 18;
		
		y += panelImage.getHeight() + 3*2;

		//draw background
		g.drawImage(panelImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		short tileWidth = tileImage.tileWidth;
		short tileHeight = tileImage.tileHeight;
		// Rounds up so a partial last column or row still fills the edge; a 100-pixel width with
		// 16-pixel tiles gives 7 columns.
		int horz = getWidth() / tileWidth;
		int vert = ( getHeight() - panelImage.getHeight() ) / tileHeight;
		if ( getWidth() % tileWidth != 0 )
			horz++;
		if ( (getHeight() - panelImage.getHeight()) % tileHeight != 0 )
			vert++;
		
		int tileX = 0;
		for (int i = 0; i < horz; i++)
		{
			int tileY = panelImage.getHeight();
			for (int j = 0; j < vert; j++)
			{
				tileImage.drawTile(g, tileX, tileY);
				tileY += tileHeight;
			}
			tileX += tileWidth;
		}

		//print header
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
		g.setColor(0xFFFFFFFF);
		if ( mode == 0 )
			g.drawString(TextResources.getText(27), 74, (panelImage.getHeight() - font.getHeight())/2, Graphics.LEFT | Graphics.TOP);
		else if ( mode == 1 )
			g.drawString(TextResources.getText(28), 74, (panelImage.getHeight() - font.getHeight())/2, Graphics.LEFT | Graphics.TOP);

		g.setColor(0xFF000000);
		for ( int i = 0; i < rowCount; i++ )
		{
			// Rows are drawn from the table chosen by mode, so mode must be 0 or 1.
			g.drawString( "" + (i+1) + ". " + names[mode][i], x + 1, y, Graphics.LEFT | Graphics.TOP );
			g.drawString( "" + scores[mode][i], getWidth() - x - 1, y, Graphics.RIGHT | Graphics.TOP );
			y += leadingY;
		}
	}


	//adds score to high scores and returns true if high score list changed
	public boolean insertScore(int score, Displayable returnTo)
	{
		//starting from top of table, compare score to see whether it is higher than the score
		//it occupies. If so, replace the score and bump all other scores down a row.
		//the score in the last row falls off
		this.returnScreen = returnTo;
		
		// The first row with a lower score takes the new score; equal scores stay above it. The
		// loop variable is a byte, so rowCount has to stay below 128.
		for ( byte i = 0; i < rowCount; i++ )
		{
			if ( score > scores[0][i] )
			{
				//bump scores down
				for ( byte j = (byte)(rowCount - 1); j > i; j-- )
				{
					scores[0][j] = scores[0][j-1];
					names[0][j] = names[0][j-1];
				}
				selectedRow = i;
				scores[0][i] = score;
				
				Form form = new Form(TextResources.getText(19));
				String [] tokens = { "" + (i+1), "" + score };
				// Tokens fill the rank (1-based) and the score into text 20; the name is limited
				// to 10 characters.
				nameField = new TextField(TextResources.getFormattedText(20, tokens), playerName, 10, TextField.ANY);
				form.append(nameField);
				form.addCommand(saveCommand);
				form.setCommandListener(this);
				display.setCurrent(form);
				
				return true;
			}
		}
		
		return false;
	}

	
	/**
	 * Mode 0 shows the local table at once; mode 1 first requests the table from the server.
	 */
	public void requestScores(byte mode, Displayable returnTo)
	{
		this.mode = mode;
		returnScreen = returnTo;
	
		//online scores are downloaded before they are shown
		if ( this.mode == 1 )
		{
			//show message while downloading
			Form form = new Form(TextResources.getText(3));
			form.append(TextResources.getText(25));
			display.setCurrent(form);

			String [] tokens = { "" + rowCount };
			new HttpPostTask(this, uploadUrl, gameName, "", "", 0, gameId, 2, portalId, tokens);
		}
		else
		{
			display.setCurrent(this);
		}
	}


	/**
	 * Origin 2 is the table that uploads and downloads get back. Reply layout: a byte count,
	 * clamped to rowCount, then for each entry a UTF name, an int score and a further UTF string
	 * that is read and ignored. On success it returns early; any other origin or a parse failure
	 * falls through to the code below.
	 */
	public void onResponse(int requestType, int origin, byte[] data)
	{
		try
		{
			switch ( origin )
			{
				//response after downloading highscores
				case 2:
					DataInputStream in = new DataInputStream( new ByteArrayInputStream(data) );
					byte totalItems = in.readByte();
					if ( totalItems > rowCount )
						totalItems = (byte)rowCount;

					for ( int i = 0; i < totalItems; i++ )
					{
						names[1][i] = in.readUTF();
						scores[1][i] = in.readInt();
						in.readUTF();
					}
					for ( int i = totalItems; i < rowCount; i++ )
					{
						names[1][i] = emptyName;
						scores[1][i] = 0;
					}
					display.setCurrent(this);
					return;
				default:
					break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// Request type 2, a download, shows a short error alert and then returns to the screen
		// that asked; every other request type offers the upload again.
		if ( requestType == 2 )
		{
			//show error message when downloading
			Alert alert = new Alert(TextResources.getText(3), TextResources.getText(26), null, AlertType.ERROR);
			alert.setTimeout(1000);
			display.setCurrent(alert, returnScreen);
		}
		else
		{
			//prompt when uploading
			Form form = new Form(TextResources.getText(21));
			form.append(TextResources.getText(23));
			form.addCommand(uploadCommand);
			form.addCommand(skipCommand);
			form.setCommandListener(this);
			display.setCurrent(form);
		}
	}

}
