import javax.microedition.media.Manager;

/**
 * Plays the game's sounds as short tones while the sound switch (option 0) is on: 0 start,
 * 1 right burger, 2 round over, 3 game over, 4 wrong pattern.
 */
public class SoundPlayer {

    private int[] notes = {72, 76, 79, 55, 48};

    public void playSound(int id) {
        if (!BurgerBlitz.optionFlags[0]) {
            return;
        }

        try {
            Manager.playTone(this.notes[id], 200, 80);
        } catch (Exception e) {
        }
    }
}
