/**
 * Takes one tick a second off the game timer while the game screen (13) waits for the player's
 * pattern (state 2). Ends when the game stops its thread.
 */
public class GameLoop extends Thread {

    private BurgerBlitz midlet;

    public GameLoop(BurgerBlitz midlet) {
        this.midlet = midlet;
    }

    public void run() {
        while (BurgerBlitz.isThreadRunning(this.midlet)) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }

            if (BurgerBlitz.getScreenId(this.midlet) == 13 && this.midlet.subState == 2) {
                BurgerBlitz.decrementTimer(this.midlet);
            }
        }
    }
}
