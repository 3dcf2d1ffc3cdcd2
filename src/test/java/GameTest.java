/*
 * Plays one game through the Phone helper: a right burger adds the target's step value to the
 * score, key '0' takes two ticks off the timer, a wrong serve vibrates without scoring, and
 * running out of time ends the game and saves the high score.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GameTest {

    @Test
    public void rightBurgerScoresRecipeCostsTwoTicksWrongOneVibratesAndTimeoutEndsTheGame() throws Exception {
        BurgerBlitz midlet = Phone.start();
        Phone.newGame();
        int value = ((int[]) Phone.get("stepValues"))[(Integer) Phone.get("target")];
        Phone.serveRightBurger();
        assertEquals(1, midlet.subState);
        assertEquals(value, Phone.get("score"));

        int timer = (Integer) Phone.get("timer");
        Phone.keys('0');
        Phone.waitForState(6);
        assertEquals(timer - 2, Phone.get("timer"));
        Phone.keys('5');
        Phone.waitForState(2);

        // The left key serves only a right pattern: an empty one scores nothing.
        Phone.keys(-3, '#', '2', '*');
        Phone.waitUntil(() -> Phone.printed().contains("vibrate"));
        assertEquals(value, Phone.get("score"));
        assertEquals(2, midlet.subState);

        // With the timer at 1, the next one-second tick ends the game, so state 5 and then the
        // main menu follow.
        Phone.set("timer", 1);
        Phone.waitForState(5);
        Phone.waitForScreen(4);
        assertEquals(value, Phone.get("highScore"));
        Phone.select("New game");
        Phone.waitForState(1);
        assertEquals(0, Phone.get("score"));
        assertTrue(BurgerBlitz.isThreadRunning(midlet));
    }
}
