/*
 * Checks the splash, the score table, the settings record and the text tokens on the one MIDlet
 * that Emulator starts per JVM. The tests share that MIDlet and the static state of SplashCanvas
 * and GameCanvas, so a test that builds a SplashCanvas clears its running flag.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// the start is checked before another test covers the splash with a menu screen
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
	@Test
	public void menuFollowsSplashPhasesOnAKey() throws Exception
	{
		Emulator.start();
		SplashCanvas splash = (SplashCanvas) Emulator.current();
		// brand and logo take 1.5 s each before the press-any-key phase
		for ( int i = 0; i < 100 && !splash.menuReady; i++ )
			Thread.sleep(50);
		// Up to 100 polls of 50 ms, five seconds in all, give the two 1.5 s phases time to pass
		// before the phase is checked.
		assertEquals(2, splash.phase);
		// keyPressed is called directly with a raw key code, since any key ends this phase.
		splash.keyPressed(-5);
		assertSame(SplashCanvas.menuList, Emulator.waitFor(List.class));
	}

	@Test
	public void scoreTableDrawsItsTilesOnlyInsideTheClip() throws Exception
	{
		MainMidlet midlet = Emulator.start();
		Image image = Image.createImage(176, 176);
		Graphics g = image.getGraphics();
		//a clip that starts inside the background tile at (32, 56)
		g.setClip(40, 60, 40, 40);
		midlet.highScoreCanvas.paint(g);
		int[] outside = new int[1], inside = new int[1];
		// Pixel (35, 58) lies in that tile but left of and above the clip, so it must keep the
		// white of a new image; (79, 99) is the clip's last pixel (40 + 40 - 1, 60 + 40 - 1), so
		// it must be drawn on.
		image.getRGB(outside, 0, 1, 35, 58, 1, 1);
		image.getRGB(inside, 0, 1, 79, 99, 1, 1);
		assertEquals(0xFFFFFF, outside[0] & 0xFFFFFF);
		assertTrue((inside[0] & 0xFFFFFF) != 0xFFFFFF);
	}

	@Test
	public void settingsAreSavedOnBackAndReadAtStart() throws Exception
	{
		MainMidlet midlet = Emulator.start();
		SplashCanvas splash = new SplashCanvas(midlet, false);
		SplashCanvas.optionsGroup.setSelectedIndex(0, false);
		SplashCanvas.optionsGroup.setSelectedIndex(1, true);
		splash.commandAction(SplashCanvas.settingsBackCommand, SplashCanvas.optionsForm);
		// Clearing running stops this splash's loop so it leaves the display to later tests.
		splash.running = false;

		RecordStore store = RecordStore.openRecordStore("settings", false);
		// Music off and the other two options on leave bits 2 and 4 set in the record's first
		// byte.
		assertEquals(2 | 4, store.getRecord(1)[0]);
		store.closeRecordStore();

		// Music is set on first, so reading it as off after the new SplashCanvas can only come
		// from the saved record.
		GameCanvas.musicEnabled = true;
		splash = new SplashCanvas(midlet, false);
		splash.running = false;
		assertFalse(GameCanvas.musicEnabled);
		assertFalse(SplashCanvas.optionsGroup.isSelected(0));
		assertTrue(SplashCanvas.optionsGroup.isSelected(1));
	}

	@Test
	public void formattedTextFillsTokensInOrder() throws Exception
	{
		Emulator.start();
		String[] tokens = { "3", "120" };
		// The two tokens fill text 20's places in the order given.
		assertEquals("Rank 3 with 120 points. Your name:", TextResources.getFormattedText(20, tokens));
		String[] one = { "45" };
		assertEquals("Score: 45", TextResources.getFormattedText(8, one));
	}
}
