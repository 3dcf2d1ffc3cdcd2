import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class PauseTest {

    @Test
    public void noResumesTheSameGameAndYesSavesTheScoreAndQuits() throws Exception {
        Phone.start();
        Phone.newGame();
        Phone.serveRightBurger();
        Object score = Phone.get("score");
        Object game = Phone.get("canvas");

        Phone.keys(-7);
        Phone.waitForScreen(14);
        Phone.command("No");
        Phone.waitForScreen(13);
        assertSame(game, Phone.current());
        assertEquals(score, Phone.get("score"));
        // The game goes on: state 1 passes to state 2 by itself.
        Phone.waitForState(2);

        Phone.keys(-7);
        Phone.waitForScreen(14);
        Phone.command("Yes");
        Phone.waitForScreen(4);
        assertEquals(score, Phone.get("highScore"));
        Phone.select("New game");
        Phone.waitForState(1);
        assertEquals(0, Phone.get("score"));
        // The quit game's loop ends, so the new game's timer ticks once a second.
        Thread.sleep(1100);
        assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof GameLoop).count());
    }
}
