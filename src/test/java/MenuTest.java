/*
 * Walks the main-menu entries in one shared emulator session, so each test starts on screen 4 and
 * must end there for the next one. It covers the high score form and its reset confirmation, the
 * saved options and how they silence vibration, the recipe list with its help and per-burger demo
 * screens, the About alert, and the record store helpers called directly by reflection.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MenuTest {

    /**
     * Parameter types of readRecord and loadBooleans; the second int is how many values come back,
     * 2 bytes or 3 booleans below.
     */
    private static final Class<?>[] READ = {int.class, int.class};

    @Before
    public void onTheMainMenu() throws Exception {
        // Only the first test run starts the MIDlet; later tests reuse the one Phone already
        // holds.
        if (Phone.midlet == null) {
            Phone.start();
        }
        Phone.waitForScreen(4);
    }

    private static String formText() {
        return ((StringItem) ((Form) Phone.current()).get(0)).getText();
    }

    @Test
    public void highScoreIsShownAndResetOnlyOnYes() throws Exception {
        // Setting the score field and calling saveScore stores 300 without playing a game.
        Phone.set("score", 300);
        Phone.call("saveScore", new Class<?>[0]);
        Phone.select("High score");
        Phone.waitForScreen(5);
        assertEquals("High score: 300 $", formText());
        // Reset opens a confirmation screen (11), and only Yes clears the stored score; No leaves
        // 300 in place.
        Phone.command("Reset");
        Phone.waitForScreen(11);
        Phone.command("No");
        Phone.waitForScreen(5);
        assertEquals("High score: 300 $", formText());
        Phone.command("Reset");
        Phone.waitForScreen(11);
        Phone.command("Yes");
        Phone.waitForScreen(5);
        assertEquals("High score: 0 $", formText());
        Phone.command("Back");
    }

    @Test
    public void optionsAreSavedOnLeavingAndSilenceTheVibration() throws Exception {
        Phone.select("Options");
        Phone.waitForScreen(6);
        List options = (List) Phone.current();
        assertEquals("Vibration", options.getString(1));
        assertTrue(options.isSelected(0) && options.isSelected(1));
        // Unticking Vibration and leaving with Back saves the choices, which loadBooleans then
        // reads back with the second one false.
        options.setSelectedIndex(1, false);
        Phone.command("Back");
        Phone.waitForScreen(4);
        boolean[] saved = (boolean[]) Phone.call("loadBooleans", READ, 1, 3);
        assertTrue(saved[0]);
        assertFalse(saved[1]);

        Phone.newGame();
        // Marks where this game's printed output starts, so vibrate lines printed earlier in the
        // session don't count.
        int before = Phone.printed().length();
        Phone.keys('2', '*', '#', '3');
        Phone.waitUntil(() -> ((int[]) Phone.get("playerSequence"))[0] == 2);
        assertFalse(Phone.printed().substring(before).contains("vibrate"));
        // This key opens the quit confirmation (14), and Yes returns to the menu.
        Phone.keys(-7);
        Phone.waitForScreen(14);
        Phone.command("Yes");
        Phone.waitForScreen(4);

        // Vibration is ticked again so later tests find every option on, the same as the defaults
        // read when nothing is stored.
        Phone.select("Options");
        Phone.waitForScreen(6);
        ((List) Phone.current()).setSelectedIndex(1, true);
        Phone.command("Back");
    }

    @Test
    public void recipesShowHelpAndEachBurgersPattern() throws Exception {
        Phone.select("Recipes");
        Phone.waitForScreen(7);
        // Ten entries; the one also named Recipes opens the help form (15).
        assertEquals(10, ((List) Phone.current()).size());
        Phone.select("Recipes");
        Phone.waitForScreen(15);
        assertTrue(formText().startsWith("Build the burger"));
        Phone.command("Back");
        Phone.waitForScreen(7);
        Phone.select("Cheeseburger");
        Phone.waitForScreen(16);
        // Each burger entry opens the demo screen (16) at its own level: Cheeseburger 1, Mega
        // burger 8.
        assertEquals(1, Phone.get("level"));
        // Waiting for more than one step lets the demo run a while before '5' leaves it.
        Phone.waitUntil(() -> (Integer) Phone.get("visibleSteps") > 1);
        Phone.keys('5');
        Phone.waitForScreen(7);
        Phone.select("Mega burger");
        Phone.waitForScreen(16);
        assertEquals(8, Phone.get("level"));
        // The Mega burger demo ends by waiting for input, and '5' then returns to the list.
        Phone.waitUntil(() -> (Boolean) Phone.get("awaitingInput"));
        Phone.keys('5');
        Phone.waitForScreen(7);
        Phone.command("Back");
    }

    @Test
    public void aboutShowsTheVersionOverTheMenu() throws Exception {
        Phone.select("About");
        Phone.waitUntil(() -> Phone.current() instanceof Alert);
        Alert about = (Alert) Phone.current();
        assertEquals("A fast burger building game.\nVersion\n1.0", about.getString());
        Phone.command("OK");
        Phone.waitForScreen(4);
        // The menu still opens other screens after the alert is dismissed.
        Phone.select("High score");
        Phone.waitForScreen(5);
        Phone.command("Back");
    }

    @Test
    public void storesReadBackWhatWasSavedAndDefaultsWhenMissingOrWronglySized() throws Exception {
        Phone.set("score", 300);
        Phone.call("saveScore", new Class<?>[0]);
        // Scores are stored low byte first: 300 = 44 + 1 * 256 gives {44, 1}.
        assertArrayEquals(new byte[] {44, 1}, (byte[]) Phone.call("readRecord", READ, 1, 2));
        RecordStore store = RecordStore.openRecordStore("ByteStorage", false);
        // A 3-byte record where 2 are expected reads back as zeros, and so does a deleted store.
        store.setRecord(1, new byte[3], 0, 3);
        store.closeRecordStore();
        assertArrayEquals(new byte[2], (byte[]) Phone.call("readRecord", READ, 1, 2));
        RecordStore.deleteRecordStore("ByteStorage");
        assertArrayEquals(new byte[2], (byte[]) Phone.call("readRecord", READ, 1, 2));

        // Booleans round-trip as saved, while a deleted store or a 1-byte record where 3 are
        // expected reads back as all true.
        Phone.call("saveBooleans", new Class<?>[] {boolean[].class, int.class}, new boolean[] {false, true, false}, 1);
        assertArrayEquals(new boolean[] {false, true, false}, (boolean[]) Phone.call("loadBooleans", READ, 1, 3));
        RecordStore.deleteRecordStore("BooleanStorage");
        assertArrayEquals(new boolean[] {true, true, true}, (boolean[]) Phone.call("loadBooleans", READ, 1, 3));
        store = RecordStore.openRecordStore("BooleanStorage", true);
        store.addRecord(new byte[] {1}, 0, 1);
        store.closeRecordStore();
        assertArrayEquals(new boolean[] {true, true, true}, (boolean[]) Phone.call("loadBooleans", READ, 1, 3));
    }
}
