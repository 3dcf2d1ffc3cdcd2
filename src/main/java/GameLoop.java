/**
 * Takes one tick a second off the game timer while the game screen (13) waits for the player's
 * pattern (state 2). Ends when the game stops its thread or a newer game starts its own.
 */
public class GameLoop extends Thread {

    private static GameLoop current;

    private BurgerBlitz midlet;

    public GameLoop(BurgerBlitz midlet) {
        this.midlet = midlet;
        GameLoop.current = this;
    }

    public void run() {
        while (GameLoop.current == this && BurgerBlitz.isThreadRunning(this.midlet)) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }

            if (GameLoop.current == this && BurgerBlitz.getScreenId(this.midlet) == 13 && this.midlet.subState == 2) {
                BurgerBlitz.decrementTimer(this.midlet);
            }
        }
    }
}
