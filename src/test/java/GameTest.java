import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GameTest {

    @Test
    public void rightBurgerScoresRecipeCostsTwoTicksWrongOneVibratesAndTimeoutEndsTheGame() throws Exception {
        BurgerBlitz midlet = Phone.start();
        Phone.select("New game");
        Phone.waitForState(1);
        Phone.keys('5');
        Phone.waitForState(2);
        int value = ((int[]) Phone.get("stepValues"))[(Integer) Phone.get("target")];
        Phone.keys(Phone.patternKeys());
        Phone.keys('*');
        Phone.waitUntil(() -> midlet.subState == 1);
        assertEquals(value, Phone.get("score"));

        int timer = (Integer) Phone.get("timer");
        Phone.keys('0');
        Phone.waitForState(6);
        assertEquals(timer - 2, Phone.get("timer"));
        Phone.keys('5');
        Phone.waitForState(2);

        Phone.keys('#', '2', '*');
        Phone.waitUntil(() -> Phone.printed().contains("vibrate"));
        assertEquals(value, Phone.get("score"));
        assertEquals(2, midlet.subState);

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
