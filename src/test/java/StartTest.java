/*
 * Starts the MIDlet and checks that the opening screens lead to a six-entry main menu, from New
 * game to Exit, and that the printed output shows the light was set to full.
 */
import javax.microedition.lcdui.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest {

    @Test
    public void splashAndTitleLeadToTheMainMenuWithTheLightsOn() throws Exception {
        Phone.start();
        List menu = (List) Phone.current();
        assertEquals("Main menu", menu.getTitle());
        assertEquals(6, menu.size());
        assertEquals("New game", menu.getString(0));
        assertEquals("Exit", menu.getString(5));
        assertTrue(Phone.printed().contains("light 0 set to level 100"));
    }
}
