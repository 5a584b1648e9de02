/*
 * Runs a game loop on its own thread over a ScreenHandler: while the canvas is shown and not
 * stopped, each pass calls update and render under a lock on the handler, copies an off-screen
 * buffer to the screen, sleeps 20 ms and then checks for exit. Key events are folded into a bit
 * mask that getKeyStates hands out and clears.
 */
package engine;

import com.siemens.mp.game.ExtendedImage;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends javax.microedition.lcdui.game.GameCanvas implements Runnable {
    /**
     * Bits gathered from keyPressed and keyRepeated since the last getKeyStates call, guarded by
     * this object's lock.
     */
    private int keyMask;
    
    public final int getWidth() {
        return 176;
    }
    
    public final int getHeight() {
        return 220;
    }
    
    public boolean paintSuspended;
    public boolean exitRequested;
    public boolean stopped;
    /**
     * Must be set before the canvas is shown: showNotify calls onShow on it and the loop
     * synchronizes on it.
     */
    public ScreenHandler game;
    private final ExtendedImage extImage;
    private Image buffer;
    private Graphics bufferGraphics;

    public GameCanvas() {
        // false keeps key events flowing to keyPressed and keyRepeated, which build keyMask.
        super(false);

        setFullScreenMode(true);
        getGraphics();
        // The buffer, 184 by 224, is larger than the reported 176 by 220; render draws into it and
        // the ExtendedImage wrapping it is copied to the screen at 0,0.
        buffer = Image.createImage(184, 224);
        bufferGraphics = buffer.getGraphics();
        extImage = new ExtendedImage(buffer);
    }

    public final void startThread() {
        new Thread(this).start();
    }

    public final void run() {
        
        while (true) {
            // While hidden or stopped the thread spins with yield, and exitRequested is not
            // checked.
            if (!isShown() || stopped) {
                Thread.yield();
            } else {
                synchronized (game) {
                    game.update();
                    if (!paintSuspended) {
                        flushGraphics();
                    }
                }
                
                try {
                    Thread.sleep(20L);
                } catch (Exception iex) {
                    
                }
                
                // Exit is checked only after a frame and its sleep; onExit then runs on this
                // thread and the loop ends.
                if (exitRequested) {
                    game.onExit();
                    return;
                }
            }
        }
    }

    public final void flushGraphics() {
        game.render(bufferGraphics);
        extImage.blitToScreen(0, 0);
    }

    protected final void showNotify() {
        game.onShow();
    }

    protected final void hideNotify() {      
    }

    // Maps a device key code to its bit in the key state mask
    private static int keyToMask(int keyCode) {
        // Unlisted codes give 0, which adds nothing to the mask. Digit keys get 1024 shifted by
        // the digit, e.g. KEY_NUM5 gives 1024 << 5 = 32768.
        int mask = 0;
        
        switch (keyCode) {
        case -62:
            mask = 128;
            break;
            
        case -61:
            mask = 64;
            break;
            
        case -60:
            mask = 32;
            break;
            
        case -59:
            mask = 16;
            break;
            
        case -26:
            mask = 1;
            break;
            
        case -12:
        case -4:
            mask = 4;
            break;
            
        case -8:
            mask = 8;
            break;
            
        case -1:
            mask = 2;
            break;
            
        case KEY_POUND:
            mask = 512;
            break;
            
        case KEY_STAR:
            mask = 256;
            break;
            
        case KEY_NUM0:
            mask = 1024;
            break;
            
        case KEY_NUM1:
            mask = 2048;
            break;
            
        case KEY_NUM2:
            mask = 4096;
            break;
            
        case KEY_NUM3:
            mask = 8192;
            break;
            
        case KEY_NUM4:
            mask = 16384;
            break;
            
        case KEY_NUM5:
            mask = 32768;
            break;
            
        case KEY_NUM6:
            mask = 65536;
            break;
            
        case KEY_NUM7:
            mask = 131072;
            break;
            
        case KEY_NUM8:
            mask = 262144;
            break;
            
        case KEY_NUM9:
            mask = 524288;
        }

        return mask;
    }

    /**
     * Returns every bit set since the previous call and clears them, so a press between polls is
     * reported once even if the key is already up.
     */
    public final synchronized int getKeyStates() {
        int keys = this.keyMask;
        this.keyMask = 0;
        return keys;
    }

    private synchronized void addKeyMask(int keyMask) {
        this.keyMask |= keyMask;
    }

    protected final void keyPressed(int keyCode) {
        addKeyMask(keyToMask(keyCode));
    }

    protected final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    /**
     * Release is ignored; a held key shows up again only through keyRepeated.
     */
    protected final void keyReleased(int keyCode) {
    }
}
