import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The MIDlet's drawing screen. With a delay it waits that long once and then hands its action to
 * the MIDlet; without one it updates and repaints the game about every 100 ms while it is shown.
 */
public class GameCanvas extends Canvas implements Runnable {

    private BurgerBlitz midlet;
    private int delay;
    private int action;
    private Thread thread;

    public GameCanvas(BurgerBlitz midlet, int delay, int action) {
        this.midlet = midlet;
        this.delay = delay;
        this.action = action;
    }

    protected void showNotify() {
        // MicroEmulator may call showNotify again while the canvas stays current: one thread only.
        if (this.thread == null || !this.thread.isAlive()) {
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    public void run() {
        if (this.delay > 0) {
            this.sleep(this.delay);
            this.midlet.handleCommand(this.action, false);
            return;
        }

        // isShown turns true a little after showNotify, so the first frame runs before the check.
        do {
            this.sleep(100);
            this.midlet.update();
            this.repaint();
        } while (this.isShown());
    }

    private void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    protected void paint(Graphics graphics) {
        // The game draws 96x64; the rest of a larger screen is cleared.
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        this.midlet.paintCurrent(graphics);
    }

    protected void keyPressed(int keyCode) {
        this.midlet.handleKey(keyCode);
    }

    protected void keyReleased(int keyCode) {
        this.midlet.handleKeyRelease(keyCode);
    }

    public void flush() {
        this.repaint();
        this.serviceRepaints();
    }
}
