import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Uploads and downloads through the running MIDlet's HighScoreCanvas, against the stand-in server
 * from stubs/, which the proxy settings make every HTTP request go to.
 */
public class OnlineTest
{
	static Process server;
	static int port;
	static HighScoreCanvas scores;

	@BeforeClass
	public static void startServer() throws Exception
	{
		port = freePort();
		server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
			"stubs/HighScoreServer.java", "" + port).inheritIO().start();
		// Connects up to 201 times, 100 ms apart, until the server accepts, and rethrows the last
		// failure if it never does.
		for ( int i = 0; ; i++ )
		{
			try
			{
				new Socket("localhost", port).close();
				break;
			}
			catch ( Exception e )
			{
				if ( i == 200 ) throw e;
				Thread.sleep(100);
			}
		}
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + port);
		scores = Emulator.start().highScoreCanvas;
	}

	private static int freePort() throws Exception
	{
		// Binding port 0 lets the system pick a port; closing the socket leaves nothing listening
		// there.
		ServerSocket free = new ServerSocket(0);
		free.close();
		return free.getLocalPort();
	}

	@AfterClass
	public static void stopServer()
	{
		server.destroy();
	}

	private static void command(String name) throws Exception
	{
		// The command is read from its field by name and fired at the current screen, as a softkey
		// press would fire it.
		Field field = HighScoreCanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		scores.commandAction((Command)field.get(scores), Emulator.current());
	}

	/**
	 * Enters a score under a name and answers the upload prompt with OK.
	 */
	private static void upload(String name, int score) throws Exception
	{
		// insertScore must return true; GameCanvas shows the menu itself only on false.
		assertTrue(scores.insertScore(score, SplashCanvas.menuList));
		scores.nameField.setString(name);
		command("saveCommand");
		command("uploadCommand");
	}

	private static void waitForOnlineRow(int row, String name) throws Exception
	{
		// Row 1 of names is the online table; this polls up to five seconds for the server's
		// answer.
		for ( int i = 0; i < 100 && !name.equals(scores.names[1][row]); i++ )
			Thread.sleep(50);
		assertEquals(name, scores.names[1][row]);
		Emulator.waitFor(HighScoreCanvas.class);
	}

	@Test
	public void uploadThenDownloadShowTheServersTable() throws Exception
	{
		upload("ann", 120);
		waitForOnlineRow(0, "ann");
		assertEquals(120, scores.scores[1][0]);

		// With 200 beating 120, the server's best-first table puts bob first and moves ann to row
		// 1.
		upload("bob", 200);
		waitForOnlineRow(0, "bob");
		assertEquals("ann", scores.names[1][1]);

		// Blanking row 0 makes the next wait prove that requestScores filled it again from the
		// server.
		scores.names[1][0] = scores.emptyName;
		scores.requestScores((byte)1, SplashCanvas.menuList);
		waitForOnlineRow(0, "bob");
		assertEquals(200, scores.scores[1][0]);
		assertEquals(120, scores.scores[1][1]);
		assertEquals(1, scores.mode);
	}

	@Test
	public void failuresShowAlertOrOfferUploadAgain() throws Exception
	{
		//no server listens there, as when the stand-in is down
		System.setProperty("http.proxyPort", "" + freePort());
		try
		{
			scores.requestScores((byte)1, SplashCanvas.menuList);
			// With nothing listening, the download shows an Alert and then the menu list.
			Emulator.waitFor(Alert.class);
			assertSame(SplashCanvas.menuList, Emulator.waitFor(javax.microedition.lcdui.List.class));

			upload("cy", 50);
			String text = null;
			// Polls up to five seconds for a Form whose first item shows text 23.
			for ( int i = 0; i < 100 && !TextResources.getText(23).equals(text); i++ )
			{
				Thread.sleep(50);
				Displayable current = Emulator.current();
				if ( current instanceof Form )
					text = ((StringItem)((Form)current).get(0)).getText();
			}
			assertEquals(TextResources.getText(23), text);
			command("skipCommand");
			assertSame(scores, Emulator.waitFor(HighScoreCanvas.class));
			// Skipping goes back to the score canvas in mode 0.
			assertEquals(0, scores.mode);
		}
		finally
		{
			// The real port is restored even on failure so later tests reach the server.
			System.setProperty("http.proxyPort", "" + port);
		}
	}
}
