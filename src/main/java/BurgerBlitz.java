/*
 * Runs a sequence-entry game as a MIDlet, in which the player keys in the layer sequence of a
 * target recipe before the time runs out. A packed table drives the building of canvases, forms,
 * lists, commands and alerts, while a stack of screen ids and remembered list selections give menu
 * navigation. Command and key events reach handleCommand and handleKey, which change screens
 * through leaveScreen then applyScreen and, on the game canvas, change phases through leaveState
 * then enterState. Repeated calls to update step the phase and redraw a 96x64 offscreen image
 * through drawScreen, and paintCurrent copies that image out. Option flags and the high score
 * persist in two record stores, and getText reads texts from a language file.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Acts as the command listener for every form and list that buildScreen creates. The canvas and
 * loop objects receive this instance and read private state through the static accessors at the
 * end.
 */
public class BurgerBlitz extends MIDlet implements CommandListener {

    /**
     * Current screen id, -1 until startApp shows the first screen. leaveScreen and applyScreen
     * switch on it, and it is changed only in the constructor, setScreen and switchScreen.
     */
    private int screenId;
    private List menuList;
    private Form form;
    private Sprite[] sprites;
    /**
     * Action code for each list item, in append order, so the list's selected index picks its
     * entry in commandAction.
     */
    private Vector menuActions;
    /**
     * Remembered list selections, one Integer per screen, with the screen id shifted left 8 bits
     * and the selected index in the low 8 bits.
     */
    private Vector savedEntries;
    /**
     * Screen ids pushed by handleCommand before a push-flagged move and popped by the back
     * command.
     */
    private Vector screenStack;

    /**
     * The whole language file minus its 2-byte header: byte 0 selects the text encoding and an
     * offset table follows (see getText). It is static so that the static getText can read it.
     */
    public static byte[] languageData;

    /**
     * Persisted checkbox states of the options list. Index 1 gates vibration on a wrong answer.
     */
    public static boolean[] optionFlags;
    /**
     * Screen table read in pairs. The even element packs an entry kind and its fields; the odd one
     * holds the owning screen id in its low 10 bits plus flag bits 1024 to 8192 (mask 15360). For
     * each screen the container entry must come first, because command and item entries add to the
     * displayable built before them.
     */
    private int[] screenData = {49152032, 1025, 49152064, 1026, 274, 4, -16744091, 4, -16695083, 1028, -16678635, 1028, -16662347, 1028, -16646139, 2052, -16760507, 4, 209, 5, -16776907, 5, 16842803, 1029, 33734819, 1029, 161, 11, -16777179, 11, 33685939, 11, 16859395, 1035, 4402, 6, -16776875, 6, -16776795, 6, 16842803, 1030, 
        409606, 8, 2834, 7, -16531275, 1031, -16613243, 7, -16613291, 7, -16613275, 7, -16613307, 7, -16613259, 7, -16613227, 7, -16612987, 7, -16613131, 7, -16613003, 7, 16842803, 1031, 177, 15, -16777019, 15, 16891955, 
        1039, 0, 4108, 0, 4109, 0, 4112, 321, 14, -16777179, 14, 33702323, 14, 16957699, 14};
    private SoundPlayer soundPlayer;
    /**
     * Screen to open once the loading screen has been painted. switchScreen sets it, and update on
     * screen 12 consumes it and resets it to -1.
     */
    public int nextScreen;
    
    /**
     * Set by startPuzzle and cleared by clearFlags or by leaving the preview with a key.
     * applyScreen on screen 4 keeps the game canvas only while this is true.
     */
    public boolean playing;   
 
    /**
     * Together with playing and awaitingInput, enables the animated preview. It is cleared when
     * key -7 pauses the game and set again when the kept canvas is shown.
     */
    public boolean ready;
        
    /**
     * Read in phase 2 to jump to the preview. leaveState(6) and action 11 clear it.
     */
    public boolean stopped = false;
    private Random random;
    /**
     * Game canvas kept across pauses. Null means the next visit to screen 12 or 13 starts a new
     * game.
     */
    GameCanvas canvas;
    /**
     * Offscreen image that drawScreen, drawPuzzle and drawMessage draw into through
     * bufferGraphics. paintCurrent copies it out on screens 13 and 16.
     */
    Image buffer;
    Graphics bufferGraphics;
    Sprite currentSprite;
    Font font = Font.getDefaultFont();
    /**
     * Game phase on screen 13, from 1 to 6: show target, take input, round complete, bonus
     * countdown, game over, recipe preview. Change it with setState so that the leave and enter
     * actions run.
     */
    public int subState;
    /**
     * Frames spent in the current timed phase. update moves on after 25 frames, and a key press
     * may skip once the count exceeds 12.
     */
    private int frameCounter = 0;

    /**
     * One layer sequence per recipe index. Each starts with 0 and ends with 9, the value
     * inputDigit writes to close an answer. Lengths grow from 4 to 12.
     */
    private int[][] sequences = {{0, 7, 1, 9}, {0, 2, 4, 6, 9}, {0, 2, 3, 4, 9}, {0, 2, 5, 8, 4, 9}, {0, 2, 3, 8, 1, 6, 9}, {0, 7, 3, 1, 8, 6, 9}, {0, 3, 1, 8, 6, 4, 3, 9}, {0, 2, 1, 3, 0, 6, 8, 5, 3, 4, 9}, {0, 2, 8, 5, 0, 1, 6, 2, 5, 8, 2, 9}};

    /**
     * Pixels by which a layer of value 0 to 8 lifts every layer drawn after it. Layers of weight 0
     * leave the next layer on the same line.
     */
    private int[] digitWeights = {2, 0, 2, 0, 0, 0, 0, 2, 0};
    /**
     * The (x, y) position of recipe picture sprite 7 + index on the target screen. startPuzzle
     * reuses it shifted by (-15, -17).
     */
    private int[][] spritePositions = {{18, 17}, {21, 15}, {17, 23}, {18, 13}, {21, 12}, {20, 19}, {21, 15}, {22, 15}, {20, 20}, {18, 26}, {15, 17}, {27, 14}};

    /**
     * Points for a correct answer on each recipe, also shown as one digit on the preview.
     */
    private int[] stepValues = {1, 2, 2, 3, 4, 4, 5, 5, 6};
    /**
     * Becomes true once startPuzzle has prepared the preview. While it is false, screen 16
     * restarts the preview and drawPuzzle draws only the loading text.
     */
    private boolean awaitingInput;
    /**
     * Set before the loop object starts, cleared on game over or by clearFlags, and exposed
     * through isThreadRunning.
     */
    private boolean threadRunning;
    /**
     * Recipe index the preview shows. It comes from the level menu for screen 16, or is copied
     * from target when the preview opens in a game.
     */
    private int level;
    /**
     * Correct answers in the current round. Reaching 10 advances round.
     */
    private int stepCount;
    private int score;
    /**
     * Score when the bonus countdown began. collectBonus uses it so that points are not counted
     * twice.
     */
    private int baseScore;
    /**
     * Recipe index the player must build now, chosen in enterState(1).
     */
    private int target;
    /**
     * Completed rounds. It widens the recipe pool at 3 and 6 and scales how much time is carried
     * over.
     */
    private int round;
    /**
     * Next slot of playerSequence to fill.
     */
    private int inputIndex;
    private int timer;
    /**
     * Timer value when the bonus countdown began.
     */
    private int savedTimer;
    /**
     * Leftover time banked from each order for the next bonus countdown. It is cleared when the
     * countdown phase is left.
     */
    private int accumulatedTime;
    /**
     * Countdown ticks not yet turned into a point; ten ticks make one point.
     */
    private int tickRemainder;
    /**
     * The player's answer, 15 slots with -1 for empty. inputDigit never fills the last slot.
     */
    private int[] playerSequence;
    /**
     * Preview animation clock. advanceCount reveals one more step every 10 ticks.
     */
    private int tick;
    /**
     * Number of recipe steps drawPuzzle currently shows.
     */
    private int visibleSteps;
    private int highScore;

    /**
     * Displayable last shown by applyScreen. commandAction ignores commands from any other.
     */
    private Displayable currentDisplayable;

    

    /**
     * Loads the texts with an English fallback, creates the containers and the 96x64 offscreen
     * buffer, and reads the stored options and high score. Missing records give defaults: every
     * flag true and a score of 0.
     */
    public BurgerBlitz() {
        System.out.println("Compiled on 08/05/03 14:07:13");
        this.loadLanguage(System.getProperty("microedition.locale"));
        if (this.languageData == null) {
            this.loadLanguage("en");
        }
        if (this.languageData == null) {
            this.loadLanguage("en");
        }
        if (this.languageData == null) {
            this.destroyApp(true);
        }
        this.screenId = -1;
        this.screenStack = new Vector();
        this.savedEntries = new Vector();
        this.sprites = new Sprite[19];

        this.optionFlags = this.loadBooleans(1, 3);

        try {
            DeviceControl.setLights(0, 100);

        } catch (Exception e) {
        }
        
        this.soundPlayer = new SoundPlayer();
        this.random = new Random(System.currentTimeMillis());
        this.buffer = Image.createImage(96, 64);
        this.bufferGraphics = this.buffer.getGraphics();
        this.playerSequence = new int[15];

        byte[] record = this.readRecord(1, 2);
        // Rebuilds the 16-bit high score from two little-endian bytes. (b + 256) % 256 turns a
        // signed byte into 0..255, so bytes 44 and 1 give 1 * 256 + 44 = 300.
        this.highScore = (record[1] + 256) % 256 << 8 | (record[0] + 256) % 256;
    }

    /**
     * The -1 check keeps a resume after pauseApp on the current screen instead of starting over at
     * screen 1.
     */
    protected void startApp() {
        if (this.screenId == -1) //Application is just loaded
        {
            this.setScreen(1);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        this.notifyDestroyed();
    }

    /**
     * For list selections the action comes from menuActions; other commands carry it in the
     * priority that buildScreen packed. The 16383 mask keeps the 10-bit target id and the flag
     * bits 1024 to 8192 and drops higher bits.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (displayable != this.currentDisplayable) {
            return;
        }

        if (command == List.SELECT_COMMAND) {
            this.handleCommand(((Integer) this.menuActions.elementAt(this.menuList.getSelectedIndex())).intValue() & 16383, false);
        } else {
            this.handleCommand(command.getPriority() & 16383, command.getCommandType() == Command.BACK);
        }
    }

    /**
     * Linear search on the id stored above bit 8. Returns -1 when the screen has no saved
     * selection.
     */
    private int findSlot(int menuId) {
        for (int i = 0; i < this.savedEntries.size(); i++) {
            if (((Integer) this.savedEntries.elementAt(i)).intValue() >>> 8 == menuId) {
                return i;
            }
        }
        return -1;
    }
    //Set the selected menu entry for a screen

    private void putEntry(int id, int value) {
        // The index must stay below 256, or it spills into the id bits. For example, screen 6 with
        // index 2 is stored as 6 * 256 + 2 = 1538.
        int entry = value | id << 8;
        int slot = this.findSlot(id);
        if (slot == -1) {
            this.savedEntries.addElement(new Integer(entry));
        } else {
            this.savedEntries.setElementAt(new Integer(entry), slot);
        }
    }

    /**
     * Returns 0 for a screen with no saved selection, so its list starts on the first item.
     */
    private int getEntry(int id) {
        int slot = this.findSlot(id);
        if (slot == -1) {
            return 0;
        }
        return ((Integer) this.savedEntries.elementAt(slot)).intValue() & 255;
    }

    public void pushScreen(int currentScreen) {
        this.screenStack.addElement(new Integer(currentScreen));
    }

    /**
     * The stack must not be empty, because Vector.lastElement throws NoSuchElementException then.
     */
    private int popScreen() {
        int currentScreen = ((Integer) this.screenStack.lastElement()).intValue();
        this.screenStack.removeElement(this.screenStack.lastElement());
        return currentScreen;
    }
    //Change screen

    public void setScreen(int currentScreen) {
        // leaveScreen must run while screenId still names the old screen, because its teardown
        // switches on it.
        this.leaveScreen();
        this.screenId = currentScreen;
        this.applyScreen();
    }
    //Changes the screen immediately and remembers the screen to follow

    public void switchScreen(int screen, int endScreen) {
        // Forces the new screen to paint synchronously before nextScreen is set, so update on
        // screen 12 loads the sprites only after the loading text is visible. applyScreen for 12
        // or 13 assigns canvas, which these repaint calls use.
        this.leaveScreen();
        this.screenId = screen;
        this.applyScreen();
        this.canvas.repaint();
        this.canvas.serviceRepaints();
        this.canvas.flush();
        this.nextScreen = endScreen;
    }
    
    private int screenFlags;
    /**
     * Scans the whole table for entries of screen rId and builds them in table order, with the low
     * 4 bits of each data word selecting the kind. screenFlags keeps the last container's word for
     * applyScreen and leaveScreen. Returns null when no entry matches.
     */
    private Displayable buildScreen(int rId) {
        Displayable displayable = null;
        for (int i = 0; i < this.screenData.length; i += 2) {
            int data = this.screenData[i];
            int screenBits = this.screenData[i + 1];

            if (rId != (screenBits & 1023)) {
                continue;
            }

            switch (data & 15) {
            case 0:
                displayable = new GameCanvas(this, data >>> 14, screenBits & 15360 | data >> 4 & 1023);
                this.screenFlags = data;
                break;

            case 1:
                // The form title is the text whose id sits in bits 4 to 13.
                this.form = new Form(this.getText(data >> 4 & 1023));
                displayable = this.form;
                displayable.setCommandListener(this);
                this.screenFlags = data;
                break;

            case 2:
                int listType = 0;

                // Bits 4 to 7 pick the list type. Type 1, implicit, is the one whose selection
                // applyScreen and leaveScreen remember.
                switch (data >> 4 & 15) {
                case 0:
                default:
                    listType = 0;
                    break;

                case 1:
                    listType = List.IMPLICIT;
                    break;

                case 2:
                    listType = List.EXCLUSIVE;
                    break;

                case 3:
                    listType = List.MULTIPLE;
                    break;
                }

                // The title text id comes from bits 8 to 17, above the type field.
                this.menuList = new List(this.getText(data >> 8 & 1023), listType);
                this.menuActions = new Vector();
                displayable = this.menuList;
                displayable.setCommandListener(this);
                this.screenFlags = data;
                break;

            case 3:
                // Command entry: the label id is in bits 4 to 13, and bit 24 set makes a BACK
                // command. The priority packs bits 25 and up above bit 13, then the entry's flag
                // bits, then the action id from bits 14 to 23, which commandAction unpacks.
                displayable.addCommand(new Command(this.getText(data >> 4 & 1023), (data >> 24 & 1) != 1 ? Command.SCREEN : Command.BACK, (data >>> 25) << 13 | screenBits & 15360 | data >> 14 & 1023));
                break;

            
            case 5:
                Image image = null;

                // A top byte of 255 means text only. Other values index sprites, which must
                // already hold a sprite, or getImage is called on null.
                if (data >>> 24 != 255) {
                    image = this.sprites[data >>> 24].getImage();
                }

                // Items go to whichever container is open. A form shows the image in place of the
                // text; a list shows both and records the item's action code with the entry's flag
                // bits.
                if (this.form != null) {
                    if (image != null) {
                        this.form.append(image);
                    } else {
                        this.form.append(this.getText(data >> 4 & 1023));
                    }
                } else if (this.menuList != null) {
                    this.menuList.append(this.getText(data >> 4 & 1023), image);
                    this.menuActions.addElement(new Integer(data >> 14 & 1023 | screenBits & 15360));
                }
                break;

            case 6:
                Alert alert = new Alert(this.getText(data >> 4 & 1023));
                // The alert text id is in bits 14 to 23; screen 8 gets a version line appended.
                if (rId == 8)
                    alert.setString(this.getText(data >> 14 & 1023) + "\n" +  "1.0");
                else
                    alert.setString(this.getText(data >> 14 & 1023));
                // The timeout is the top byte times 50 ms, so 40 gives 2000 ms. A value of 0 keeps
                // the alert until it is dismissed.
                int timeout = (data >>> 24) * 50;
                alert.setTimeout(timeout == 0 ? Alert.FOREVER : timeout);
                displayable = alert;
                break;
            }
        }

        return displayable;
    }

    /**
     * Shows a table screen without touching screenId, the stack or currentDisplayable. An Alert
     * shown this way returns to the current screen when dismissed.
     */
    private void showDisplayable(int rId) {
        Display.getDisplay(this).setCurrent(this.buildScreen(rId));
    }

    /**
     * Builds the screen's displayable, runs per-screen setup, restores a remembered list selection
     * and shows the result. Screens 12 and 13 skip the up-front build so that an existing game
     * canvas can be shown again.
     */
    private void applyScreen() {
        Displayable displayable = null;
        if (!(this.screenId == 12 || this.screenId == 13)) {
            displayable = this.buildScreen(this.screenId);
        }

        switch (this.screenId) {
        case 1:
            this.soundPlayer.playSound(0);
            this.currentSprite = this.loadSprite(0, 1);
            // Centres the splash image on the 96x64 screen, so a 40x20 image lands at (28, 22).
            this.currentSprite.setPosition(48 - this.currentSprite.width / 2, 32 - this.currentSprite.height / 2);
            ((GameCanvas) displayable).flush();
            break;

        case 2:
            this.currentSprite = this.loadSprite(1, 1);
            this.currentSprite.setPosition(48 - this.currentSprite.width / 2, 32 - this.currentSprite.height / 2);
            ((GameCanvas) displayable).flush();
            break;

        

        case 4:
            // Going to screen 4 without a game in progress drops the canvas, so the next start
            // builds a new game. While playing, the canvas is kept for resuming.
            if (!this.playing)
                this.canvas = null;
            break;

        case 5:
            // Replaces the form's first item with the high score line, so the form built from the
            // table must already have one item.
            StringItem stringItem = new StringItem(null, this.getText(19) + " " + this.highScore + " $");
            this.form.set(0, stringItem);
            break;

        case 6:
            // The checkboxes show the stored flags; leaveScreen reads them back.
            this.menuList.setSelectedFlags(this.optionFlags);
            break;

        case 12:
        case 13:
            // A kept canvas means a paused game: it is shown again and ready is restored.
            // Otherwise newGame resets the counters and starts the loop before the canvas is
            // built, and setState(1) runs the entry actions of phase 1.
            if (this.canvas != null) {
                this.ready = true;
                displayable = this.canvas;
            } else {
                this.newGame();
                this.canvas = (GameCanvas) this.buildScreen(this.screenId);
                displayable = this.canvas;
                this.setState(1);
            }
            break;

        

        case 16:
            this.resetLevel();
            ((GameCanvas) displayable).flush();
            break;
        }

        if (displayable != null) {
            // Only implicit lists restore a selection. A saved index past the end is clamped, so 5
            // on a three-item list selects 2.
            if (displayable instanceof List && (this.screenFlags >> 4 & 15) == 1 && ((List) displayable).size() > 0) {
                int entry = this.getEntry(this.screenId);
                if (entry >= ((List) displayable).size()) {
                    entry = ((List) displayable).size() - 1;
                }

                try {
                    ((List) displayable).setSelectedIndex(entry, true);
                } catch (Exception e) {
                }
            }
            this.currentDisplayable = displayable;
            Display.getDisplay(this).setCurrent(displayable);
        }
    }

    /**
     * Undoes the setup of the screen being left, then drops the container references by kind so
     * that buildScreen starts from null for the next screen.
     */
    private void leaveScreen() {
        switch (this.screenId) {
        case 1:
            this.currentSprite = null;
            break;

        case 2:
            this.currentSprite = null;
            break;

        case 6:
            // Reads the checkboxes back, sets the backlight again and saves the flags to record 1
            // of the boolean store.
            this.menuList.getSelectedFlags(this.optionFlags);

            try {
                DeviceControl.setLights(0, 100);
            } catch (Exception e) {
            }
            this.saveBooleans(this.optionFlags, 1);
            break;

        case 7:
            this.resetLevel();
            break;
        }

        switch (this.screenFlags & 15) {
        case 1:
            this.form = null;
            break;

        case 2:
            // Remembers the menu position so the next visit resumes there. On back, handleCommand
            // clears the type bits to skip this step.
            if ((this.screenFlags >> 4 & 15) == 1 && this.menuList != null) {
                this.putEntry(this.screenId, this.menuList.getSelectedIndex());
            }

            this.menuList = null;
            this.menuActions = null;
            break;
        }
    }
    /**
     * Flag bit 1024 pushes the current screen and opens the target, and 2048 shows the target on
     * top. A BACK command with code 6 returns to the popped screen. Any other code is a game
     * action read from the low 10 bits.
     */
    public void handleCommand(int command, boolean isBack) {
        if ((command & 1024) != 0) // Push
        {
            this.pushScreen(this.screenId);
            this.setScreen(command & 1023);
            return;
        } else if ((command & 2048) != 0) // Show displayable
        {
            this.showDisplayable(command & 1023);
            return;
        } else if (isBack && command == 6) // 6 = back  go back in menus
        {
            // Resets this menu's remembered position and clears list-type bits 4 to 7 (-241 is
            // ~240). Without this, leaveScreen would store the position again before the pop.
            this.putEntry(this.screenId, 0);
            this.screenFlags &= -241;

            this.setScreen(this.popScreen());
            return;
        }

        switch (command & 1023) {
        case 1:
            this.destroyApp(true);
            break;

        case 2:
            // Shows the loading screen at once; update moves on to 13 after loading the game
            // sprites.
            this.switchScreen(12, 13);
            break;   

        case 8:
            // Zeroing score first makes saveScore write 0, which resets the stored high score
            // before screen 5 shows it.
            this.score = 0;
            this.saveScore();
            this.setScreen(5);
            break;

        case 9:
            // Keeps a better score, then tears the game down. resetScene clears playing, so
            // applyScreen(4) drops the canvas.
            if (this.score > this.highScore)
                this.saveScore();
            this.resetScene();
            this.setScreen(4);
            break;

        case 10:
            // The selection index minus one becomes the recipe index previewed on screen 16, so
            // item 3 previews recipe 2.
            this.level = this.menuList.getSelectedIndex() - 1;
            this.setScreen(16);
            break;

        case 11:
            // Resumes the kept canvas. Clearing stopped keeps phase 2 from jumping straight to the
            // preview.
            this.stopped = false;
            this.setScreen(13);
            break;
        }
    }

    /**
     * Drops the preview sprites and clears awaitingInput, so the next update on screen 16 runs
     * startPuzzle again and reloads them.
     */
    private void resetLevel() {
        this.sprites[4] = null;
        this.clearPuzzleSprites();
        this.sprites[5] = null;
        this.sprites[6] = null;
        this.clearBackground();
        this.awaitingInput = false;
    }

    /**
     * Steps one frame. Screen 12 finishes loading, screen 13 steps the current phase and redraws
     * the buffer, and screen 16 animates the preview. Output reaches the display only through
     * paintCurrent.
     */
    public void update() {
        

        switch (this.screenId) { 
        case 12:
            switch (this.nextScreen) {   
            case 13:
               // Loads the background, the layer strip with 10 frames and the digit strip with 12
               // frames before the game screen shows. drawScreen reads sprites[6].width directly,
               // so the digit strip must exist.
               this.sprites[2] = this.loadSprite(2, 1);
                this.sprites[2].setPosition(0, 0);
               this.sprites[4] = this.loadSprite(4, 10);
   				this.sprites[4].setPosition(0, 0);

  				this.sprites[6] = this.loadSprite(6, 12);
                this.sprites[6].setPosition(0, 0);

               this.setScreen(13);
                break;
            }

            // Reset after handling so that the load runs once.
            this.nextScreen = -1;
            break;

        case 13:
            switch (this.subState) {
            case 1:
                this.frameCounter++;
                if (this.frameCounter > 25) {
                    this.setState(2);
                }

                break;
//Press a key
            case 2:
                    // The timer is not counted down here. This phase only watches for a preview
                    // request and for time running out.
                    if (this.stopped) {
                        this.setState(6);
                        return;
                        }
                    if (this.timer <= 0) // no more time to play to next level
					{
                        this.setState(5);
                    }
            break;     
	


            case 3:
                this.frameCounter++;
                if (this.frameCounter > 25) {
                    this.setState(4);
                }   
                break;

            case 4:
                // Drains the remaining time one unit per frame, and every tenth tick adds a point.
                // For example, 35 units from a remainder of 0 give 3 points and leave 5.
                if (this.timer > 0) {
                    this.timer--;
                    this.tickRemainder++;
                    if (this.tickRemainder % 10 == 0 && this.tickRemainder > 0) {
                        this.score++;
                        this.tickRemainder -= 10;

                    }
                } else {
                    // enterState(4) does not reset frameCounter, so it still holds its count from
                    // phase 3.
                    this.frameCounter++;
                    if (this.frameCounter > 25) {
                        this.setState(1);
                    }
                }
                break;

            case 5:
                this.frameCounter++;
                if (this.frameCounter > 25) {
                    this.resetScene();
                    this.setScreen(4);
                }
                break;

            case 6:
                this.advanceCount();
                break;
            }

            this.drawScreen();
            break;

        case 16:
            // After startPuzzle has run, the preview animates every frame. Before that, one pass
            // draws the loading text and prepares the preview.
            if (this.playing && this.ready && this.awaitingInput) {
                this.advanceCount();
                this.drawScreen();
                break;
            }
            if (!this.awaitingInput) {
                if (this.currentDisplayable instanceof Canvas) {
                    this.drawMessage(this.bufferGraphics, (Canvas) this.currentDisplayable);
                }
                this.startPuzzle();
            }
            break;
        }
    }

    /**
     * On screen 13, key -7 pauses to screen 14 from any phase and keeps the canvas for a later
     * resume; other keys depend on the phase. On screen 16, a key pressed after the preview is
     * ready returns to screen 7.
     */
    public void handleKey(int key) {
        switch (this.screenId) {  

        case 13:
            if (key == -7) {
                this.ready = false;
                this.setScreen(14);
                break;
            }

            switch (this.subState) {
            case 1:
                // Key 0 passes through phase 2 so that its entry actions run before the preview
                // opens; any other key skips the wait.
                if (key == '0') {
                    this.setState(2);
                    this.setState(6); //Skip/Cancel
                } else
                    this.setState(2);
                break;      
                


            case 2:
                switch (key) {
                case -3:
                    // Key code -3 submits the answer like star, but a wrong answer gets no sound
                    // or vibration.
                    if (this.checkSequence()) {
                        this.correctHit();
                    }
                    break;

                case Canvas.KEY_POUND:
                    this.resetPattern();
                    break;

                case Canvas.KEY_STAR:
                    if (this.checkSequence()) {
                        this.correctHit();
                    } else {
                        this.soundPlayer.playSound(4);
                        // Vibrates only when option flag 1 is on.
                        if (this.optionFlags[1]) {
                            try {
                                DeviceControl.startVibra(50, 100L);
                            } catch (Exception e) {
                            }
                        }
                    }
                    break;

                case Canvas.KEY_NUM0:
                    // Opens the preview phase for the current target.
                    this.setState(6);
                    break;

                default:
                    this.inputDigit(key);
                    break;
                }

                break;

           

           
            case 3:
                // Phases 3 to 5 ignore keys until frameCounter exceeds 12.
                if (this.frameCounter > 12) {
                    this.setState(4);
                }
                break;

            case 4:
                if (this.frameCounter > 12) {
                    // Skipping the countdown credits the rest of the time at once, before the next
                    // order.
                    this.collectBonus();
                    this.setState(1);
                }
                break;

            case 5:
                if (this.frameCounter > 12) {
                    this.resetScene();
                    this.setScreen(4);
                }
                break;

            case 6:
                this.setState(2);
                break;
            }
            break;

        case 16:
            // Acts only once the preview is ready; clearing playing and ready stops the animation.
            if (this.awaitingInput) {
                this.playing = false;
                this.ready = false;
                this.setScreen(7);
            }
            break;

       
        }
    }

    public void handleKeyRelease(int key) {
    }

    /**
     * Repaints the offscreen buffer for the current phase. Screen 13 starts from a white clear,
     * and screen 16 draws only while the preview is active.
     */
    private void drawScreen() {
        switch (this.screenId) {

        case 13:
            this.bufferGraphics.setColor(16777215);
            this.bufferGraphics.fillRect(0, 0, 96, 64);
            this.bufferGraphics.setColor(0);

            switch (this.subState) {
            

            case 1:
                if (this.sprites[2] != null) {
                    this.sprites[2].draw(this.bufferGraphics);
                }
                   
                // The timer shows two digits at x = 2: with range 2, drawNumber skips the first
                // two digit slots, and starting 2 * width to the left cancels them. The score
                // shows four digits from x = 30, followed by the suffix glyph.
                this.drawNumber(this.bufferGraphics, this.timer, 2 - 2 * this.sprites[6].width, -1, 2, false);
                this.drawNumber(this.bufferGraphics, this.score, 30, -1, 0, true);

                // The target picture needs both sprite 3 and its own sprite 7 + target, loaded in
                // enterState(1).
                if (this.sprites[7 + this.target] != null && this.sprites[3] != null) {
                    this.sprites[3].draw(this.bufferGraphics);
                    this.sprites[7 + this.target].draw(this.bufferGraphics);
                }

                break;

            case 2:
                if (this.sprites[2] != null) {
                    this.sprites[2].draw(this.bufferGraphics);
                }

                // Draws the answer so far as a stack; empty slots hold -1 and are skipped.
                for (int i = 0; i < this.playerSequence.length; i++) {
                    if (this.playerSequence[i] >= 0) {
                        this.drawLayer(this.bufferGraphics, this.playerSequence[i], i, false);
                    }
                }

                
                this.drawNumber(this.bufferGraphics, this.timer, 2 - 2 * this.sprites[6].width, -1, 2, false);
                this.drawNumber(this.bufferGraphics, this.score, 30, -1, 0, true);
                break;

            case 3:
                if (this.sprites[2] != null) {
                    this.sprites[2].draw(this.bufferGraphics);
                }

                
                    this.drawNumber(this.bufferGraphics, this.timer, 2 - 2 * this.sprites[6].width, -1, 2, false);
                    this.drawNumber(this.bufferGraphics, this.score, 30, -1, 0, true);

                if (this.sprites[3] != null) {
                    this.sprites[3].draw(this.bufferGraphics);
                }

                if (this.sprites[18] != null) {
                    this.sprites[18].draw(this.bufferGraphics);
                }
                
                break;

            case 4:
                if (this.sprites[2] != null) {
                    this.sprites[2].draw(this.bufferGraphics);
                }

                if (this.sprites[3] != null) {
                    this.sprites[3].draw(this.bufferGraphics);
                }

                if (this.sprites[16] != null) {
                    this.sprites[16].draw(this.bufferGraphics);
                }

                // Draws a filled strip behind the numbers, with a black edge along its bottom and
                // right sides.
                this.bufferGraphics.setColor(14695463);
                this.bufferGraphics.fillRect(0, 0, 70, 13);
                this.bufferGraphics.setColor(0);
                this.bufferGraphics.drawLine(0, 13, 70, 13);
                this.bufferGraphics.drawLine(70, 0, 70, 13);

                this.drawNumber(this.bufferGraphics, this.timer, 2 - 2 * this.sprites[6].width, -1, 2, false);
                this.drawNumber(this.bufferGraphics, this.score, 30, -1, 0, true);
                break;

            case 5:
                if (this.sprites[2] != null) {
                    this.sprites[2].draw(this.bufferGraphics);
                }

                this.drawNumber(this.bufferGraphics, this.timer, 2 - 2 * this.sprites[6].width, -1, 2, false);

                if (this.sprites[3] != null) {
                    this.sprites[3].draw(this.bufferGraphics);
                }

                if (this.sprites[17] != null) {
                    this.sprites[17].draw(this.bufferGraphics);
                }

                this.bufferGraphics.setColor(14695463);
                this.bufferGraphics.fillRect(0, 0, 70, 13);
                this.bufferGraphics.setColor(0);
                this.bufferGraphics.drawLine(0, 13, 70, 13);
                this.bufferGraphics.drawLine(70, 0, 70, 13);

                this.drawNumber(this.bufferGraphics, this.score, 30, -1, 0, true);
                break;

            case 6:
                this.drawPuzzle();
                break;
            }
            break;

        case 16:
            if (this.playing && this.ready && this.awaitingInput) {
                this.drawPuzzle();
            }
            break;
        }
    }

    /**
     * Draws into the given Graphics: the splash sprite on screens 1 and 2, the loading text on 12,
     * and the finished buffer on 13 and 16.
     */
    public void paintCurrent(Graphics graphics) {
        switch (this.screenId) {
       
        case 1:
        case 2: 
            if (this.currentSprite != null) {
                this.currentSprite.draw(graphics);
            }

            break;
        
           
         
        case 12: 
            // Uses the same background value as clearBackground, since 22193 is 0x56B1.
            graphics.setColor(22193);
            graphics.fillRect(0, 0, 96, 64);
            graphics.setColor(0);
            String text = this.getText(18);
            // The offsets centre the text on the 96x64 buffer.
            graphics.drawString(text, 48 - this.font.stringWidth(text) / 2, 32 - this.font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            break;

        case 13:
        case 16:
            if (this.buffer != null) {
                graphics.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            break;
        }
    }

    /**
     * Record store for the high score; record 1 holds it as two little-endian bytes.
     */
    private static String storeName = "ByteStorage";
    /**
     * Opens the store without creating it, so a first run lands in the catch and gets a
     * zero-filled array. A stored record of a different length is also replaced by zeros, so
     * callers can always index size bytes.
     */
    private byte[] readRecord(int index, int size) {
        byte[] data;
        try {
            RecordStore store = RecordStore.openRecordStore(this.storeName, false);
            data = store.getRecord(index);
            store.closeRecordStore();
        } catch (Exception e) {
            return new byte[size];
        }

        if (size != data.length) {
            data = new byte[size];
        }

        return data;
    }

    /**
     * Creates the store if needed and pads it with one-byte records until record id index exists,
     * because setRecord only updates existing ids. For an empty store and index 1, one filler is
     * added and then overwritten. Exceptions are caught and ignored.
     */
    private void saveBytes(byte[] data, int index) {
        try {
            RecordStore store = RecordStore.openRecordStore(this.storeName, true);
            while (store.getNumRecords() < index) {
                store.addRecord(data, 0, 1);
            }

            store.setRecord(index, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Record store for option flags, one byte per flag, with 0 meaning true.
     */
    private static String boolStoreName = "BooleanStorage";

    /**
     * Uses an inverted encoding: a stored 0 means true, so {0, 1, 0} loads as {true, false, true}.
     * A missing store or a record shorter than size ends in the catch, which sets every flag true.
     */
    private boolean[] loadBooleans(int index, int size) {
        boolean[] output = new boolean[size];
        try {
            RecordStore store = RecordStore.openRecordStore(this.boolStoreName, false);
            byte[] record = store.getRecord(index);

            for (int i = 0; i < size; i++) {
                if (record[i] == 0) {
                    output[i] = true;
                }
            }

            store.closeRecordStore();
        } catch (Exception e) {
            for (int i = 0; i < size; i++) {
                output[i] = true;
            }
        }
        return output;
    }

    private void saveBooleans(boolean[] flags, int index) {
        byte[] toSave = new byte[flags.length];
        for (int i = 0; i < flags.length; i++) {
            // Inverse of loadBooleans: true is written as 0.
            toSave[i] = (byte) (flags[i] ? 0 : 1);
        }

        try {
            RecordStore store = RecordStore.openRecordStore(this.boolStoreName, true);
            // Same padding as saveBytes, so record index exists before setRecord.
            while (store.getNumRecords() < index) {
                store.addRecord(toSave, 0, 1);
            }

            store.setRecord(index, toSave, 0, toSave.length);
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Reads lang/<code>.lng next to the class. languageData is set only when the whole body
     * arrives in one read, so a null stream, a short file or an I/O error leaves it unchanged.
     */
    private void loadLanguage(String lang) {
        InputStream stream = null;
        try {
            stream = this.getClass().getResourceAsStream("lang/" + lang + ".lng"); //Read Lang from the jar
            // The first two bytes hold the little-endian file length
            byte[] header = new byte[2];
            stream.read(header, 0, 2);
            // The length counts the header, hence the minus 2. Header bytes 16 and 39 mean 39 *
            // 256 + 16 = 10000, so 9998 bytes are read.
            int length = ((header[1] + 256) % 256 << 8 | (header[0] + 256) % 256) - 2;
            byte[] data = new byte[length];
            if (stream.read(data) == length) {
                this.languageData = data;
            }
        } catch (Exception e) {

        } finally {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Leave actions run under the old phase number and enter actions under the new one; writing
     * subState directly would skip both.
     */
    public void setState(int newState) {
        leaveState();
        this.subState = newState;
        enterState();
    }

    /**
     * Drops what the old phase loaded: the round banner for 3, the target sprites and banked time
     * for 4, and the preview state for 6.
     */
    private void leaveState() {
        switch (this.subState) {
        case 3:
            this.clearSprite(18);
            break;

        case 4:
            this.clearPuzzleSprites();
            this.accumulatedTime = 0;
            break;

        case 6:
            this.stopped = false;
            this.clearSprite(5);
            this.awaitingInput = false;
            break;
        
        }
    }

    private void enterState() {
        switch (this.subState) {
        
        

        case 1:
            // Before the new timer is set, part of the last order's leftover time is banked for
            // the bonus: a third in rounds 0 to 2, a half in rounds 3 to 5, and all of it later.
            // For example, 12 left in round 1 banks 4.
            if (this.round < 3) {
                this.accumulatedTime += this.timer / 3;
            } else if (this.round < 6) {
                this.accumulatedTime += this.timer / 2;
            } else {
                this.accumulatedTime += this.timer;
            }

            this.frameCounter = 0;
            this.resetPattern();

            // Rounds 0 to 2 draw from the first 3 recipes, rounds 3 to 5 from the first 6, and
            // later rounds from all 9.
            if (this.round < 3) {
                this.target = this.randomBelow(3);
            } else if (this.round < 6) {
                this.target = this.randomBelow(6);
            } else {
                this.target = this.randomBelow(9);
            }

            // The time is 30 in the first round of the target's tier, 20 in the next round and 10
            // after that. Tier 0 to 2 starts at round 0, tier 3 to 5 at round 3, and tier 6 to 8
            // at round 6. So round 4 with target 4 gives 20, and round 4 with target 1 gives 10.
            if (this.target < 3) {
                if (this.round == 0) {
                    this.timer = 30;
                } else if (this.round == 1) {
                    this.timer = 20;
                } else {
                    this.timer = 10;
                }
            } else if (this.target < 6) {
                if (this.round == 3) {
                    this.timer = 30;
                } else if (this.round == 4) {
                    this.timer = 20;
                } else {
                    this.timer = 10;
                }
            } else if (this.round == 6) {
                this.timer = 30;
            } else if (this.round == 7) {
                this.timer = 20;
            } else {
                this.timer = 10;
            }

            this.sprites[3] = this.loadSprite(3, 1);
            
            if (this.sprites[3] != null) {
                this.sprites[3].setPosition(0, 0);
            }

            // The target's picture is sprite 7 + target, placed from spritePositions.
            this.sprites[7 + this.target] = this.loadSprite(7 + this.target, 1);
            if (this.sprites[7 + this.target] != null) {
                this.sprites[7 + this.target].setPosition(this.spritePositions[this.target][0], this.spritePositions[this.target][1]);
            }
            break;

        case 2:
            this.clearPuzzleSprites();
            break;



        case 3:
            this.soundPlayer.playSound(2);
            this.frameCounter = 0;
            

            this.sprites[3] = this.loadSprite(3, 1);
            if (this.sprites[3] != null) {
                this.sprites[3].setPosition(0, 0);
            }

            this.sprites[18] = this.loadSprite(18, 1);
            if (this.sprites[18] != null) {
                this.sprites[18].setPosition(24 + 3, 14);
            }
            break;

        case 4:
            // The countdown drains the leftover time plus everything banked during the round. The
            // snapshots let collectBonus rebuild the score if the countdown is skipped.
            this.timer += this.accumulatedTime;
            this.savedTimer = this.timer;
            this.baseScore = this.score;

            this.sprites[16] = this.loadSprite(16, 1);
            if (this.sprites[16] != null) {
                this.sprites[16].setPosition(18, 26);
            }
            break;

        case 5:
            this.soundPlayer.playSound(3);
            this.frameCounter = 0;
            // Game over: clears threadRunning and saves a new best score.
            this.threadRunning = false;

            if (this.score > this.highScore) {
                this.saveScore();
            }

            this.sprites[3] = this.loadSprite(3, 1);
            if (this.sprites[3] != null) {
                this.sprites[3].setPosition(0, 0);
            }

            this.sprites[17] = this.loadSprite(17, 1);
            if (this.sprites[17] != null) {
                this.sprites[17].setPosition(21 - 6, 17);
            }
          
            break;

        case 6:
            this.awaitingInput = false;
            this.drawMessage(this.bufferGraphics, this.canvas);
            // The preview costs 2 units of the order's time and shows the current target's recipe.
            this.timer -= 2;
            this.level = this.target;
            this.startPuzzle();
            break;
        }
    }

    /**
     * Resets the per-game counters and starts the loop. subState is set directly here, and
     * applyScreen then calls setState(1) so the entry actions of phase 1 still run.
     */
    private void newGame() {
        this.stepCount = 0;
        this.score = 0;
        this.target = 0;
        this.round = 0;
        this.inputIndex = 0;
        this.accumulatedTime = 0;
        this.timer = 0;
        this.subState = 1;
        this.stopped = false;

        this.startThread();
    }
    //Clear the background

    private void clearBackground() {
        this.bufferGraphics.setColor(0x56B1);
        this.bufferGraphics.fillRect(0, 0, 96, 64);
        this.bufferGraphics.setColor(0);
    }
    

    /**
     * Tears down a finished or abandoned game: drops every sprite, blanks the buffer and clears
     * playing, ready and threadRunning, so applyScreen(4) discards the canvas.
     */
    private void resetScene() {
        this.clearAllSprites();
        this.clearBackground();
        this.awaitingInput = false;
        this.clearFlags();
    }

    /**
     * Masks nextInt to 23 non-negative bits before the modulo, so the result lies in 0..bound-1,
     * and bound must be positive. For -5 the mask gives 8388603, and 8388603 % 3 is 0.
     */
    private int randomBelow(int bound) {
        return (this.random.nextInt() & 8388607) % bound;
    }

    /**
     * Clears sprite ids 8 to 18 and sprite 3; the other ids below 8 stay loaded.
     */
    private void clearPuzzleSprites() {
        for (int id = 8; id <= 18; id++) {
            this.clearSprite(id);
        }

        this.clearSprite(3);
    }

    private void clearAllSprites() {
        for (int id = 0; id < this.sprites.length; id++) {
            this.clearSprite(id);
        }
    }

    private void clearSprite(int id) {
        this.sprites[id] = null;
    }

    /**
     * Loads /images/<id>.png from the jar root with the given frame count and returns null on any
     * failure, so callers test for null before use.
     */
    private Sprite loadSprite(int id, int frames) {
        try {
            return new Sprite(Image.createImage("/images/" + id + ".png"), frames);
        } catch (Exception e) {
            return null;
        }
    }

    private void clearFlags() {
        this.playing = false;
        this.ready = false;
        this.threadRunning = false;
    }

    /**
     * The flag is set before start, so it is already true when the loop begins.
     */
    private void startThread() {
        this.threadRunning = true;
        new GameLoop(this).start();
    }

    /**
     * Makes the current score the high score and stores its low 16 bits little-endian, so 300 is
     * written as 44, 1. Callers decide whether the score is better.
     */
    private void saveScore() {
        this.highScore = this.score;

        byte[] data = new byte[2];
        data[0] = (byte) (this.score & 255);
        data[1] = (byte) (this.score >>> 8 & 255);

        this.saveBytes(data, 1);
    }

    /**
     * Fills graphics with the background and writes text 18 centred into the buffer. It then
     * repaints the canvas and waits for the paint, so the text is on screen before the caller
     * continues.
     */
    private void drawMessage(Graphics graphics, Canvas canvas) {
        graphics.setColor(0x56B1);
        graphics.fillRect(0, 0, 96, 64);
        graphics.setColor(0);
        String text = this.getText(18);
        this.bufferGraphics.drawString(text, 48 - this.font.stringWidth(text) / 2, 32 - this.font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        if (canvas != null) {
            canvas.repaint();
            canvas.serviceRepaints();
        }
    }

    
    /**
     * Reveals one more recipe step every 10 ticks and starts over once visibleSteps passes the
     * recipe length. A 4-step recipe reveals steps at ticks 0, 10, 20 and 30, stays complete
     * through tick 40, then loops.
     */
    private void advanceCount() {
        if (this.visibleSteps > this.sequences[this.level].length) {
            this.visibleSteps = 0;
            this.tick = 0;
        }

        if (this.tick % 10 == 0) {
            this.visibleSteps++;
        }
        this.tick++;
    }

    /**
     * Prepares the preview: restarts the animation, loads any missing layer, marker and digit
     * strips, and moves sprite 3 and the recipe picture by (-15, -17) from their target-screen
     * places. awaitingInput is set last, which switches update and drawPuzzle to the animated
     * view.
     */
    private void startPuzzle() {
        this.visibleSteps = 0;
        this.tick = 0;
        this.playing = true;
        this.ready = true;

        if (this.sprites[4] == null) {
            this.sprites[4] = this.loadSprite(4, 10);
        }

        if (this.sprites[5] == null) {
            this.sprites[5] = this.loadSprite(5, 9);
        }

        if (this.sprites[6] == null) {
            this.sprites[6] = this.loadSprite(6, 12);
        }

        if (this.sprites[3] != null) {
            this.sprites[3].setPosition(-15, -17);
        }

        if (this.sprites[7 + this.level] != null) {
            this.sprites[7 + this.level].setPosition(this.spritePositions[this.level][0] - 15, this.spritePositions[this.level][1] - 17);
        }

        this.awaitingInput = true;
    }

    /**
     * Draws the loading text first. The rest runs only once awaitingInput is set: it repaints the
     * background with a 15-pixel strip on top, then makes one pass per revealed step. The stack
     * grows on each pass, while the marker shows the newest step.
     */
    private void drawPuzzle() {
        this.bufferGraphics.setColor(0x56B1);
        this.bufferGraphics.fillRect(0, 0, 96, 64);
        this.bufferGraphics.setColor(0);
        String text = this.getText(18);
        this.bufferGraphics.drawString(text, 48 - this.font.stringWidth(text) / 2, 32 - this.font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        if (!this.awaitingInput) {
            return;
        }

        this.bufferGraphics.setColor(0x56B1);
        this.bufferGraphics.fillRect(0, 0, 96, 64);

        this.bufferGraphics.setColor(14695463);
        this.bufferGraphics.fillRect(0, 0, 96, 15);
        this.bufferGraphics.setColor(0);

        for (int step = 0; step < this.visibleSteps; step++) {
            if (step >= this.sequences[this.level].length) {
                return;
            }

            this.bufferGraphics.setColor(0x56B1);
            // Clears the marker area so that only the current step's marker remains.
            this.bufferGraphics.fillRect(58, 32, 58, 32);

            this.bufferGraphics.setColor(0);

            this.bufferGraphics.setColor(16777215);
            String burgerName = "";

            // Each recipe index has its own title text id, drawn centred at y 19.
            switch (this.level)
            {
            case 0:
                burgerName = this.getText(8);
                break;

            case 1:
               burgerName = this.getText(5);
                break;

            case 2:
              burgerName = this.getText(6);
                break;

            case 3:
               burgerName = this.getText(4);
                break;

            case 4:
                burgerName = this.getText(7);
                break;

            case 5:
               burgerName = this.getText(9);
                break;

            case 6:
                burgerName = this.getText(24);
                break;

            case 7:
                burgerName = this.getText(15);
                break;

            case 8:
                burgerName = this.getText(23);
                break;
            }

            this.bufferGraphics.drawString(burgerName, 48 - Font.getDefaultFont().stringWidth(burgerName) / 2, 19, Graphics.TOP | Graphics.LEFT);

            this.bufferGraphics.setColor(0);

            int layer = this.sequences[this.level][step];
            this.drawLayer(this.bufferGraphics, layer, step, true);

            if (this.sprites[5] != null) {
                this.sprites[5].setFrame(layer);
                int xPos = 0;
                int yPos = 0;

                // Markers sit on a 3 by 3 grid of 8-pixel cells, with column layer % 3 and row
                // layer / 3, so layer 5 lands 16 right and 8 down from (58, 32). The end value 9
                // matches no case and uses the grid origin.
                switch (layer) {
                case 0:
                    xPos = 8 - 8;
                    yPos = 0;
                    break;

                case 1:
                   xPos = 16 - 8;
                    yPos = 0;
                    break;

                case 2:
                    xPos = 24 - 8;
                    yPos = 0;
                    break;

                case 3:
                    xPos = 8 - 8;
                    yPos = 8;
                    break;

                case 4:
                    xPos = 16 - 8;
                    yPos = 8;
                    break;

                case 5:
                    xPos = 24 - 8;
                    yPos = 8;
                    break;

                case 6:
                   xPos = 8 - 8;
                    yPos = 16;
                    break;

                case 7:
                    xPos = 16 - 8;
                    yPos = 16;
                    break;

                case 8:
                   xPos = 24 - 8;
                    yPos = 16;
                    break;
                }

                this.sprites[5].setPosition(48 + 10 + xPos, 32 + yPos);
                this.sprites[5].draw(this.bufferGraphics);
            }

            // Draws the points for this recipe as one digit at (55, 0), with the suffix glyph
            // after it.
            this.drawNumber(this.bufferGraphics, this.stepValues[this.level], 55, 0, 3, true);
        }
    }

    private void collectBonus() {
        // Skipping the countdown credits the whole saved time at once. The score and the leftover
        // ticks are rebuilt from where the countdown started, so ticks it has already counted are
        // not added again. For example, 47 ticks with remainder 0 gives 4 points and leaves 7.
        this.tickRemainder -= this.savedTimer - this.timer - 10 * (this.score - this.baseScore);
        // Traced with savedTimer 47, stopped at 30 after one point with remainder 7: the first
        // subtraction removes 17 - 10 = 7 and restores the starting remainder 0. Adding 47 then
        // gives 4 points, as if the countdown had run to the end.
        this.timer = 0;
        this.tickRemainder += this.savedTimer;
        int bonus = this.tickRemainder / 10;
        this.baseScore += bonus;
        this.score = this.baseScore;
        this.tickRemainder -= bonus * 10;
    }

    /**
     * Adds the target's step value. The tenth correct answer of a round advances round and moves
     * to phase 3; any other correct answer plays a sound and returns to phase 1 for a new target.
     */
    private void correctHit() {
        this.score += this.stepValues[this.target];
        this.stepCount++;

        if (this.stepCount >= 10) {
            this.stepCount = 0;
            this.round++;
            this.setState(3);
        } else {
            this.soundPlayer.playSound(1);
            this.setState(1);
        }
    }

    /**
     * Compares only as many entries as the target recipe has, so slots past its end are ignored.
     * An empty slot holds -1 and never matches.
     */
    private boolean checkSequence() {
        boolean isCorrect = true;
        for (int i = 0; i < this.sequences[this.target].length; i++) {
            if (this.playerSequence[i] != this.sequences[this.target][i]) {
                isCorrect = false;
                break;
            }
        }

        return isCorrect;
    }

    private void resetPattern() {
        for (int i = 0; i < this.playerSequence.length; i++) {
            // -1 marks an empty slot. drawLayer skips it.
            this.playerSequence[i] = -1;
        }

        this.inputIndex = 0;
    }

    private void inputDigit(int key) {
        // With nothing entered yet it checks slot 0, which resetPattern leaves at -1.
        if (this.playerSequence[this.inputIndex - (this.inputIndex > 0 ? 1 : 0)] == 9) // sequence already ended
        {
            return;
        }

        if (this.inputIndex >= this.playerSequence.length - 1) // stop filling
        {
            return;
        }

        switch (key) {
        case Canvas.KEY_NUM1:
            // Key 1 enters layer 0, except at the recipe's last position or from slot 13 on, where
            // it writes the closing 9. So a 4-step recipe starts and ends with key 1.
            if (this.inputIndex >= 13 || this.inputIndex == this.sequences[this.target].length - 1) {
                this.playerSequence[this.inputIndex] = 9;
            } else {
               this.playerSequence[this.inputIndex] = 0;
            }
            break;

        // Keys 2 to 9 enter layers 1 to 8.
        case Canvas.KEY_NUM2:
            this.playerSequence[this.inputIndex] = 1;
            break;

        case Canvas.KEY_NUM3:
           this.playerSequence[this.inputIndex] = 2;
            break;

        case Canvas.KEY_NUM4:
            this.playerSequence[this.inputIndex] = 3;
            break;

        case Canvas.KEY_NUM5:
           this.playerSequence[this.inputIndex] = 4;
            break;

        case Canvas.KEY_NUM6:
            this.playerSequence[this.inputIndex] = 5;
            break;

        case Canvas.KEY_NUM7:
            this.playerSequence[this.inputIndex] = 6;
            break;

        case Canvas.KEY_NUM8:
           this.playerSequence[this.inputIndex] = 7;
            break;

        case Canvas.KEY_NUM9:
            this.playerSequence[this.inputIndex] = 8;
            break;

        default:
            // Other keys write nothing, and this decrement cancels the increment below.
            this.inputIndex--;
            break;
        }
        this.inputIndex++;
    }

    /**
     * Stacks a layer sprite at x = 10. Its y is 36 minus the weights of the layers before it, read
     * from the recipe when fromSequence is set and from the answer otherwise, and the preview sits
     * 3 pixels lower. In {0, 7, 1, 9}, step 2 sits at 32, or at 35 in the preview.
     */
    private void drawLayer(Graphics graphics, int layer, int index, boolean fromSequence) {
        if (layer < 0) {
            return;
        }

        int dOffset = 0;
        for (int i = 0; i < index; i++) {
            dOffset += this.digitWeights[fromSequence ? this.sequences[this.level][i] : this.playerSequence[i]];
        }

        int yOffset = 36 - dOffset + (fromSequence ? 3 : 0);

        if (this.sprites[4] != null) {
            this.sprites[4].setFrame(layer);
            this.sprites[4].setPosition(10, yOffset);
            this.sprites[4].draw(graphics);
        }
    }

    /**
     * Clamps number to what range leaves visible, splits it into four decimal digits and draws
     * them from index range onward at startx + i * width. So startx is where the thousands digit
     * would sit, and leading zeros are drawn: range 0 shows 305 as 0305. drawBase adds glyph frame
     * 10 after the fourth slot.
     */
    private void drawNumber(Graphics graphics, int number, int startx, int starty, int range, boolean drawBase) {
        if (this.sprites[6] == null) {
            return;
        }

        switch (range) {
        case 0:
            if (number > 9999) {
                number = 9999;
            }
            break;

        case 1:
           if (number > 999) {
                number = 999;
            }
            break;

        case 2:
            if (number > 99) {
                number = 99;
            }
            break;

        case 3:
            if (number > 9) {
                number = 9;
            }
            break;
        }

        int[] digits = new int[4];
        digits[0] = number / 1000;
        digits[1] = (number - digits[0] * 1000) / 100;
        digits[2] = (number - (digits[0] * 1000 + digits[1] * 100)) / 10;
        digits[3] = number - (digits[0] * 1000 + digits[1] * 100 + digits[2] * 10);

        for (int i = 0; i < digits.length; i++) {
            if (i >= range) {
                this.drawDigit(graphics, digits[i], startx + i * this.sprites[6].width, starty);
            }
        }

        if (drawBase) {
            this.sprites[6].setFrame(10);
            this.sprites[6].setPosition(startx + digits.length * this.sprites[6].width, starty);
            this.sprites[6].draw(graphics);
        }
    }

    
    private void drawDigit(Graphics graphics, int digit, int x, int y) {
        // Digits outside 0 to 9, as a negative number produces, show as 0.
        if (digit >= 0 && digit < 10) {
            this.sprites[6].setFrame(digit);
        } else {
            this.sprites[6].setFrame(0);
        }
        this.sprites[6].setPosition(x, y);
        this.sprites[6].draw(graphics);
    }

    /**
     * Static accessors that give code holding an instance read access to private state.
     */
    static boolean isThreadRunning(BurgerBlitz burgerBlitz) {
        return burgerBlitz.threadRunning;
    }

    static int getScreenId(BurgerBlitz burgerBlitz) {
        return burgerBlitz.screenId;
    }

    /**
     * Post-decrement: returns the value before lowering it, so a timer of 5 returns 5 and leaves
     * 4.
     */
    static int decrementTimer(BurgerBlitz burgerBlitz) {
        return burgerBlitz.timer--;
    }

    /**
     * Text n spans from the little-endian offset at bytes 2n+3 and 2n+4 up to the one at bytes
     * 2n+5 and 2n+6, and the offsets index languageData itself. Byte 0 picks the decoding,
     * carriage returns become newlines, and an unknown encoding or a decode failure gives null.
     */
    public static String getText(int id) {
        id++;
        int offset = id * 2;
        int end = (languageData[offset + 4] + 256) % 256 << 8 | (languageData[offset + 3] + 256) % 256;
        int start = (languageData[offset + 2] + 256) % 256 << 8 | (languageData[offset + 1] + 256) % 256;
        byte[] content = new byte[end - start];
        System.arraycopy(languageData, start, content, 0, content.length);
        switch (languageData[0]) {
        case 0: // platform default encoding
            return new String(content, 0, content.length).replace('\r', '\n');

        case 1: // Unicode
			StringBuffer buffer = new StringBuffer(content.length / 2);
			// Reads two bytes per char, low byte first, so 65, 0 gives 'A'. An odd last byte is
			// dropped.
			for (int i = 0; i < content.length - 1; i += 2) {
				buffer.append((char) ((content[i + 1] + 256) % 256 << 8 | (content[i] + 256) % 256));
			}
			return buffer.toString().replace('\r', '\n');

        case 2: // UTF-8
			// readUTF expects a big-endian 2-byte length before the bytes, so one is prepended.
			// The text length must therefore stay below 65536.
			byte[] utfData = new byte[content.length + 2];
			utfData[0] = (byte) (content.length >>> 8);
			utfData[1] = (byte) (content.length >>> 0);
			System.arraycopy(content, 0, utfData, 2, content.length);

			try {
				DataInputStream input = new DataInputStream(new ByteArrayInputStream(utfData));
				return input.readUTF().replace('\r', '\n');
			} catch (Exception e) {
			}
            break;
        }
        return null;
    }
}
