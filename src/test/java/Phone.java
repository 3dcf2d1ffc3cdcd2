import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/** Test helper: starts the MIDlet headless in MicroEmulator and uses it as the phone's user would. */
public class Phone {

    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    static BurgerBlitz midlet;

    /** Starts the MIDlet and waits for the main menu (screen 4). */
    static BurgerBlitz start() throws Exception {
        System.setOut(new PrintStream(new TeeStream(System.out), true));
        Headless.main(new String[] {"--appclassloader", "system", "BurgerBlitz"});
        waitUntil(() -> MIDletBridge.getCurrentMIDlet() instanceof BurgerBlitz);
        midlet = (BurgerBlitz) MIDletBridge.getCurrentMIDlet();
        waitForScreen(4);
        return midlet;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits until the MIDlet is on the screen and the display shows what it built for it. */
    static void waitForScreen(int screen) throws Exception {
        Callable<Boolean> shown = () -> BurgerBlitz.getScreenId(midlet) == screen && current() != null
            && current() == get("currentDisplayable");
        waitUntil(shown);
        // The screen id changes a moment before the screen built for it is shown: look again.
        Thread.sleep(100);
        waitUntil(shown);
    }

    static void waitForState(int state) throws Exception {
        waitUntil(() -> BurgerBlitz.getScreenId(midlet) == 13 && midlet.subState == state);
    }

    /** Selects the entry with this text in the current list, as the select key would. */
    static void select(String text) {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(text)) {
                list.setSelectedIndex(i, true);
                display().commandAction(List.SELECT_COMMAND, list);
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    /** Uses the command with this label on the current screen. */
    static void command(String label) throws Exception {
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        Vector commands = (Vector) getCommands.invoke(current());
        for (int i = 0; i < commands.size(); i++) {
            Command command = (Command) commands.elementAt(i);
            if (command.getLabel().equals(label)) {
                display().commandAction(command, current());
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    static void keys(int... codes) {
        for (int code : codes) {
            display().keyPressed(code);
            display().keyReleased(code);
        }
    }

    /** Starts a new game from the main menu and waits until it takes the player's pattern. */
    static void newGame() throws Exception {
        select("New game");
        waitForState(1);
        keys('5');
        waitForState(2);
    }

    /** Enters these keys and serves them with '*'. */
    static void serve(int[] codes) {
        keys(codes);
        keys('*');
    }

    /** Serves the current target's pattern and waits until the game has judged it right. */
    static void serveRightBurger() throws Exception {
        serve(patternKeys());
        waitUntil(() -> midlet.subState != 2);
    }

    /** Keys that enter the pattern of the current target, the end marker included. */
    static int[] patternKeys() throws Exception {
        int[] sequence = ((int[][]) get("sequences"))[(Integer) get("target")];
        int[] codes = new int[sequence.length];
        for (int i = 0; i < sequence.length; i++) {
            codes[i] = i == sequence.length - 1 ? '1' : '1' + sequence[i];
        }
        return codes;
    }

    static Object get(String name) throws Exception {
        Field field = BurgerBlitz.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(midlet);
    }

    static void set(String name, Object value) throws Exception {
        Field field = BurgerBlitz.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(midlet, value);
    }

    static Object call(String name, Class<?>[] types, Object... args) throws Exception {
        Method method = BurgerBlitz.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(midlet, args);
    }

    static String printed() {
        synchronized (printed) {
            return printed.toString();
        }
    }

    /** Keeps a copy of what is printed, so tests can see what the device stand-in was told. */
    static class TeeStream extends java.io.OutputStream {
        private final PrintStream out;

        TeeStream(PrintStream out) {
            this.out = out;
        }

        public void write(int b) {
            this.out.write(b);
            synchronized (printed) {
                printed.write(b);
            }
        }
    }
}
