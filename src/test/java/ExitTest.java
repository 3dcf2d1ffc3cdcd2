/*
 * Chooses Exit from the main menu and passes once the emulator no longer runs this MIDlet.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        BurgerBlitz midlet = Phone.start();
        Phone.select("Exit");
        Phone.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
