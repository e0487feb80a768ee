/*
 * Starts the application through Main.main and checks that a visible window with the expected
 * title and an icon image appears.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class StartTest
{
	@Test(timeout = 30000)
	public void mainOpensTheWindowWithItsIcon() throws Exception
	{
		Main.main(new String[0]);
		// Waiting on an empty task lets any work main posted to the event dispatch thread finish
		// before the frames are scanned.
		SwingUtilities.invokeAndWait(() -> {});
		Frame window = null;
		for (Frame frame : Frame.getFrames())
		{
			if (frame.getTitle().equals("ELC Configuration Utility (Northgate Stores)"))
			{
				window = frame;
			}
		}
		assertNotNull(window);
		assertTrue(window.isVisible());
		assertNotNull(window.getIconImage());
	}
}
