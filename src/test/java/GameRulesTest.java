import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GameRulesTest {

    @Test
    public void rulesOfPatternsRoundsTimersAndBonus() throws Exception {
        BurgerBlitz midlet = Phone.start();

        // Timer tiers: the pool of targets and their time grow with the round.
        int[][] tiers = {{0, 3, 30, 30}, {1, 3, 20, 20}, {2, 3, 10, 10}, {3, 6, 10, 30}, {4, 6, 10, 20},
            {6, 9, 10, 30}, {7, 9, 10, 20}, {8, 9, 10, 10}};
        for (int[] tier : tiers) {
            Phone.set("round", tier[0]);
            boolean newest = false;
            for (int draw = 0; draw < 40; draw++) {
                midlet.setState(1);
                int target = (Integer) Phone.get("target");
                assertTrue(target < tier[1]);
                newest |= target >= tier[1] - 3;
                assertEquals(target < tier[1] - 3 ? tier[2] : tier[3], Phone.get("timer"));
            }
            assertTrue(newest);
        }

        Phone.newGame();

        // A pattern without its end marker is wrong; keys after the marker are ignored.
        int[] pattern = Phone.patternKeys();
        Phone.serve(Arrays.copyOf(pattern, pattern.length - 1));
        Phone.waitUntil(() -> Phone.printed().contains("vibrate"));
        assertEquals(0, Phone.get("score"));
        Phone.keys('#');
        int[] extra = Arrays.copyOf(pattern, pattern.length + 1);
        extra[pattern.length] = '5';
        Phone.serve(extra);
        Phone.waitUntil(() -> midlet.subState == 1);

        // Ten right burgers end the round; a key collects the time left as points at once.
        for (int burger = 1; burger < 10; burger++) {
            Phone.keys('5');
            Phone.waitForState(2);
            Phone.serveRightBurger();
        }
        Phone.waitForState(3);
        assertEquals(1, Phone.get("round"));
        Phone.waitForState(4);
        int saved = (Integer) Phone.get("savedTimer");
        int base = (Integer) Phone.get("baseScore");
        assertTrue(saved > 30);
        Phone.waitUntil(() -> (saved - (Integer) Phone.get("timer")) % 10 == 9);
        Phone.keys('5');
        Phone.waitForState(1);
        assertEquals(base + saved / 10, Phone.get("score"));
        assertEquals(saved % 10, Phone.get("tickRemainder"));
    }
}
