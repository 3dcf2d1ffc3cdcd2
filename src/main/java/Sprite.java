/*
 * Draws one frame of a horizontal strip image: the constructor splits the image width evenly by
 * the frame count, and draw clips to that one frame's box at the set position, then shifts the
 * image left so only the chosen frame falls inside the clip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A strip of equal frames laid side by side in one image. Only the current frame is drawn.
 */
public class Sprite {

    public int width;
    public int height;
    private Image image;
    private int x;
    private int y;
    private int frame;

    public Sprite(Image image, int frames) {
        this.image = image;
        this.width = image.getWidth() / frames;
        this.height = image.getHeight();
    }

    public Image getImage() {
        return this.image;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public void draw(Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.clipRect(this.x, this.y, this.width, this.height);
        // With width 16, frame 2 draws the image at x - 32, so its third frame lines up with the
        // clip; the old clip is restored afterwards.
        graphics.drawImage(this.image, this.x - this.frame * this.width, this.y, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
