/*
 * Launches the game three times: after one frame it is still on the loading scene 1; a full launch
 * reaches the title showing the welcome; and once user.dat exists, a launch reaches the title with
 * no dialog.
 */
package net.rennedor.kittenwalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.rennedor.host.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startsToTheTitleWithAndWithoutASavedFile() {
		GameHost host = new GameHost(true, false);
		host.frames(1); // a launch that ends on the loading screen
		assertEquals(1, GameHost.scene());
		host.end();

		host = new GameHost(true, false);
		assertTrue(host.runUntil(2, 20000));
		assertTrue(GameHost.dialog().contains("へようこそ"));
		host.end();

		// The welcome launch left the save file, which the third launch reads.
		assertTrue(host.activity.getFileStreamPath("user.dat").exists());
		host = new GameHost(true, false);
		assertTrue(host.runUntil(2, 20000));
		assertEquals("", GameHost.dialog());
		host.end();
	}
}
