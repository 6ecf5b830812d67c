import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator's headless device, as the phone starts it.
 */
public class Emulator
{
	public static MainMidlet start() throws Exception
	{
		// Only the first call boots the emulator; later tests in the same JVM get the running
		// instance.
		if ( MainMidlet.instance == null )
		{
			System.setProperty("java.awt.headless", "true");
			org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "MainMidlet" });
			waitFor(SplashCanvas.class);
		}
		return MainMidlet.instance;
	}

	public static Displayable current()
	{
		return Display.getDisplay(MainMidlet.instance).getCurrent();
	}

	/**
	 * Waits up to ten seconds for a screen of the given class to be shown, and returns it.
	 */
	public static Displayable waitFor(Class type) throws Exception
	{
		// 200 tries 50 ms apart make the ten seconds.
		for ( int i = 0; i < 200; i++ )
		{
			if ( MainMidlet.instance != null && type.isInstance(current()) )
				return current();
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getName() + " shown, but " + current());
	}
}
