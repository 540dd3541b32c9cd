/*
 * Runs the title menus: initialize loads art and enters state 0, and update reads
 * GameScreen.lastKey each frame to move the selection or confirm. activateSelection maps the
 * current state plus selectedItem or CommandBar.lastResult to the next state, a save, or a scene
 * change in GameScreen. setState builds each screen's items, message and command bar. render draws
 * the scrolling backdrop, title, list, message and bar. After 130000 on SaveUtil.currentTimeMillis
 * without a key, a three-page idle splash replaces the menu until a key is pressed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Title menu state machine. state picks the list or message shown; backState is where the back
 * key (64) goes, with -1 meaning back does nothing. While splashShowing is set, update and render
 * run the idle splash instead.
 */
public final class MenuScreen {

 
    private Image titleLeft;
    private Image titleRight;
    private Image[] introImages;
    private Image selectorImage;
    
    /**
     * menuItems has maxItems slots, of which the first itemCount are filled; selectedItem indexes
     * them and wraps in update.
     */
    private String[] menuItems;
    private byte itemCount;
    private byte maxItems;
    private byte selectedItem;
    
    private CommandBar commandBar;
    private String messageText;
    
    /**
     * Five equal-width frames side by side; in state 10, carouselIndex (0 to 4) picks the shown
     * frame.
     */
    private AnimatedSprite carousel;
    private byte carouselIndex;
    private Image[] arrowImages;
    
    /**
     * isScrolling marks a message that scrolls up; scrollOffset is how far in pixels, scrollLimit
     * the text height measured in render (0 until measured), and scrollTime the last step.
     */
    private boolean isScrolling;
    private int scrollOffset;
    private int scrollLimit;
    private long scrollTime;
    
    public static boolean splashShowing;
    /**
     * Time of the last key; update compares it with the clock to start the splash.
     */
    private long idleSince;
    private DialogBox splash;
    /**
     * Next splash page to show: 0 to 2 are pages, and 3 ends the splash.
     */
    private byte splashStep;
    
    private byte state;
    private byte backState;
    
    /**
     * Null when GameScreen.canInput is false; every use checks for null first.
     */
    private InputHandler input;

    public MenuScreen() {
    }

    public final void initialize() {
        // Load title images only on tall enough screens
        if (GameScreen.screenHeight < 112) {
            titleLeft = null;
            titleRight = null;
        } else {
            titleLeft = StreamReader.loadImage(110);
            titleRight = StreamReader.loadImage(109);
        }
        
        selectorImage = StreamReader.loadImage(112);
        
        Image carouselImage = StreamReader.loadImage(113);
        if (carouselImage != null) {
            carousel = new AnimatedSprite(
                carouselImage,
                carouselImage.getWidth() / 5,
                carouselImage.getHeight()
            );
            
            // Puts the carousel's bottom at the screen bottom, or 64 below centre on screens
            // taller than 128, then lifts it by its height plus an eighth. Example: height 208 and
            // frame height 40 give 168 - 45 = 123 as its top.
            int bottomY = GameScreen.screenHeight;
            if (bottomY > 128) {
                bottomY = (GameScreen.screenHeight >> 1) + 64;
            }
            bottomY -= carousel.getHeight() + (carousel.getHeight() >> 3);
            
            // Centres one frame, since the image is five frames wide.
            int carouselX = (GameScreen.screenWidth - (carouselImage.getWidth() / 5)) / 2;
            carousel.setPosition(carouselX, bottomY);
        }
        
        arrowImages = new Image[2];
        arrowImages[0] = StreamReader.loadImage(115);
        arrowImages[1] = StreamReader.loadImage(116);
        
        commandBar = new CommandBar();
        messageText = null;
        isScrolling = false;
        
        Background.loadImage(111);
        Background.setScrolling(1, 1, 30L);
        
        splashShowing = false;
        
        introImages = new Image[3];
        introImages[0] = StreamReader.loadImage(119);
        introImages[1] = StreamReader.loadImage(121);
        introImages[2] = StreamReader.loadImage(120);
        
        // Starts the idle timer that triggers the splash.
        idleSince = SaveUtil.currentTimeMillis();
        
        if (GameScreen.canInput) {
            input = new InputHandler();
        } else {
            input = null;
        }
        
        // Loads save slot 1, writing it from current values when loading fails, so slot 1 has a
        // record from here on.
        if (!SaveUtil.loadState(1)) {
            SaveUtil.saveState(1);
        }
        
        // Comes last because setState uses commandBar, created above.
        setState((byte) 0);
    }

    public final void dispose() {
        input = null;
        
        arrowImages[1] = null;
        arrowImages[0] = null;
        arrowImages = null;
        
        for (int i = 0; i < 3; i++) {
            introImages[i] = null;
        }
        introImages = null;
        
        splash = null;
        carousel = null;
        selectorImage = null;
        titleRight = null;
        titleLeft = null;
        commandBar = null;
        messageText = null;
        
        clearItems();
    }

    private void allocateItems(int capacity) {
        itemCount = 0;
        selectedItem = 0;
        maxItems = (byte) capacity;
        // Slots are filled with empty strings; addItem then overwrites them from index 0.
        menuItems = new String[capacity];
        
        for (byte i = 0; i < capacity; i++) {
            menuItems[i] = new String();
        }
    }

    /**
     * Entering any state clears the list, hides the bar and sets backState to -1; list states
     * then set their own back target. messageText is not cleared here, so callers clear it first.
     */
    private void setState(byte newState) {
        // clearItems drops the old list, so a state that does not call allocateItems shows no
        // items.
        clearItems();
        // The bar is hidden first; each message state turns it back on, which also resets
        // CommandBar.lastResult to -1.
        commandBar.show(false, false);
        
        state = newState;
        backState = -1;
        
        switch (state) {
            // Root list: its four items lead to states 1, 9, 18 and 2 in activateSelection.
            case 0:
                allocateItems(4);
                addItem(StreamReader.getText(2));
                addItem(StreamReader.getText(4));
                addItem(StreamReader.getText(5));
                addItem(StreamReader.getText(6));
                break;
                
            // Two items, leading to states 4 and 5.
            case 1:
                allocateItems(2);
                addItem(StreamReader.getText(7));
                addItem(StreamReader.getText(8));
                backState = 0;
                break;
                
            // show(true, true) starts with the left (top) label highlighted; states using
            // show(true, false) start on the right.
            case 2:
                messageText = StreamReader.getText(51);
                commandBar.show(true, true);
                commandBar.setLabels(
                    StreamReader.getText(1),
                    StreamReader.getText(0)
                );
                break;
                
            case 3:
                allocateItems(2);
                addItem(StreamReader.getText(11));
                addItem(StreamReader.getText(12));
                backState = 0;
                break;
                
            case 4:
                messageText = StreamReader.getText(25);
                commandBar.show(true, true);
                commandBar.setLabels(
                    StreamReader.getText(1),
                    StreamReader.getText(0)
                );
                break;
                
            case 5:
                messageText = StreamReader.getText(26);
                commandBar.show(true, true);
                commandBar.setLabels(
                    StreamReader.getText(1),
                    StreamReader.getText(0)
                );
                break;
                
            case 6:
                // Saves slot 1 before building the message from text 17, boardRank, text 18,
                // boardScore, a space and text 14; with a null left label only the right choice is
                // available.
                SaveUtil.saveState(1);
                messageText = StreamReader.getText(17);
                messageText += GameScreen.boardRank;
                messageText += StreamReader.getText(18);
                messageText += GameScreen.boardScore;
                messageText += " " + StreamReader.getText(14);
                commandBar.show(true, false);
                commandBar.setLabels(null, StreamReader.getText(15));
                break;
                
            case 7:
                messageText = StreamReader.getText(19);
                commandBar.show(true, false);
                commandBar.setLabels(
                    StreamReader.getText(1),
                    StreamReader.getText(0)
                );
                break;
                
            case 8:
                messageText = StreamReader.getText(49);
                commandBar.show(true, false);
                commandBar.setLabels(null, StreamReader.getText(50));
                break;
                
            case 9:
                allocateItems(2);
                addItem(StreamReader.getText(23));
                addItem(StreamReader.getText(58));
                backState = 0;
                break;
                
            // Carousel screen: no bar and no items, so only the carousel keys and confirm, which
            // leads to 11, do anything here.
            case 10:
                messageText = StreamReader.getText(21);
                carouselIndex = 0;
                break;
                
            case 11:
                messageText = StreamReader.getText(53);
                commandBar.show(true, false);
                commandBar.setLabels(
                    StreamReader.getText(1),
                    StreamReader.getText(0)
                );
                break;
                
            case 12:
                messageText = StreamReader.getText(54);
                commandBar.show(true, false);
                commandBar.setLabels(null, StreamReader.getText(15));
                break;
                
            case 13:
                messageText = StreamReader.getText(55);
                commandBar.show(true, false);
                commandBar.setLabels(null, StreamReader.getText(15));
                break;
                
            case 14:
                messageText = StreamReader.getText(56);
                commandBar.show(true, false);
                commandBar.setLabels(
                    StreamReader.getText(1),
                    StreamReader.getText(0)
                );
                break;
                
            case 15:
                messageText = StreamReader.getText(49);
                commandBar.show(true, false);
                commandBar.setLabels(null, StreamReader.getText(50));
                break;
                
            case 16:
                messageText = StreamReader.getText(57);
                commandBar.show(true, false);
                commandBar.setLabels(null, StreamReader.getText(15));
                break;
                
            case 17:
                // Scrolling text: when it runs out, activateSelection moves on; back (64) jumps to
                // backState instead.
                showText(37);
                backState = 9;
                break;
                
            case 18:
                showText(52);
                backState = 0;
                break;
                
            // Same text as 18, but back returns to 18 instead of the root.
            case 19:
                showText(52);
                backState = 18;
                break;
                
            case 20:
                messageText = StreamReader.getText(59);
                commandBar.show(true, true);
                commandBar.setLabels(
                    StreamReader.getText(1),
                    StreamReader.getText(0)
                );
                break;
        }
    }

    private void activateSelection() {
        messageText = null;
        // Hiding the bar does not reset CommandBar.lastResult, so the cases below still read the
        // choice that triggered this call.
        commandBar.show(false, false);
        clearText();
        
        switch (state) {
            case 0:
                // selectedItem still holds the chosen index here, because setState resets it only
                // after the switch has read it.
                switch (selectedItem) {
                    case 0:
                        setState((byte) 1);
                        break;
                    case 1:
                        setState((byte) 9);
                        break;
                    case 2:
                        setState((byte) 18);
                        break;
                    case 3:
                        setState((byte) 2);
                        break;
                }
                break;
                
            case 1:
                switch (selectedItem) {
                    case 0:
                        setState((byte) 4);
                        break;
                    case 1:
                        setState((byte) 5);
                        break;
                    case 2:
                        setState((byte) 0);
                        break;
                }
                break;
                
            case 2:
                backState = 2;
                // setState(0) resets backState to -1, so the 2 set above lasts only on the
                // other branch.
                if (CommandBar.lastResult == 0) {
                    setState((byte) 0);
                } else {
                    GameScreen.nextScene = 4;
                }
                break;
                
            case 3:
                switch (selectedItem) {
                    case 0:
                        setState((byte) 6);
                        break;
                    case 1:
                        setState((byte) 7);
                        break;
                    case 2:
                        setState((byte) 0);
                        break;
                }
                break;
                
            // Left (0) goes back to state 1; any other result resets the counters and starts
            // transition 5.
            case 4:
                if (CommandBar.lastResult == 0) {
                    setState((byte) 1);
                } else {
                    GameScreen.resetCounters(true);
                    GameScreen.startTransition(5, false);
                }
                break;
                
            // Right (1) tries save slot 2: on success the saved progress picks scene 9 or 10 with
            // its message type, and otherwise counters reset and transition 5 starts, as in state
            // 4.
            case 5:
                if (CommandBar.lastResult == 1) {
                    if (SaveUtil.loadState(2)) {
                        // Compares progress with the loaded level's number, world * 3 + level:
                        // world 1, level 1 sends anything below 4 to scene 10.
                        if (GameScreen.progress < GameScreen.worldIndex * 3 + GameScreen.levelIndex) {
                            GameScreen.nextScene = 10;
                            GameScreen.smsType = 4;
                            GameScreen.textScroll = 150;
                            GameScreen.lineScroll = 0;
                        } else {
                            GameScreen.nextScene = 9;
                            GameScreen.smsType = 3;
                            GameScreen.textScroll = 150;
                            GameScreen.lineScroll = 0;
                        }
                    } else {
                        GameScreen.resetCounters(true);
                        GameScreen.startTransition(5, false);
                    }
                } else {
                    setState((byte) 1);
                }
                break;
                
            case 6:
                setState((byte) 3);
                break;
                
            // Left returns to 3; otherwise state 8 opens only when an input handler exists and
            // reports ready, else back to 3.
            case 7:
                if (CommandBar.lastResult == 0) {
                    setState((byte) 3);
                } else if (input != null && input.isReady()) {
                    setState((byte) 8);
                } else {
                    setState((byte) 3);
                }
                break;
                
            case 8:
                // Any choice made in the bar returns to state 3.
                if (CommandBar.lastResult != -1) {
                    setState((byte) 3);
                    return;
                }
                break;
                
            case 9:
                switch (selectedItem) {
                    case 0:
                        setState((byte) 17);
                        break;
                    case 1:
                        setState((byte) 20);
                        break;
                    case 2:
                        setState((byte) 0);
                        break;
                }
                break;
                
            case 10:
                setState((byte) 11);
                break;
                
            case 11:
                // Left goes to 9 and right to 12.
                if (CommandBar.lastResult == 0) {
                    setState((byte) 9);
                } else if (CommandBar.lastResult == 1) {
                    setState((byte) 12);
                }
                break;
                
            case 12:
                setState((byte) 9);
                break;
                
            case 13:
                setState((byte) 9);
                break;
                
            case 14:
                // Right goes to 15 and left to 9.
                if (CommandBar.lastResult == 1) {
                    setState((byte) 15);
                } else if (CommandBar.lastResult == 0) {
                    setState((byte) 9);
                }
                break;
                
            case 15:
                if (CommandBar.lastResult != -1) {
                    setState((byte) 9);
                    return;
                }
                break;
                
            case 16:
                // Set the lowest clear bit of the two
                for (int i = 0; i < 2; i++) {
                    if ((GameScreen.bonusLevels & (1 << i)) == 0) {
                        GameScreen.bonusLevels += 1 << i;
                        break;
                    }
                }
                // Saves even when both bits were already set and nothing changed. E.g. bonusLevels
                // 1 becomes 3; bonusLevels 3 stays 3.
                SaveUtil.saveState(1);
                setState((byte) 9);
                break;
                
            case 17:
                setState((byte) 9);
                break;
                
            case 18:
                setState((byte) 0);
                break;
                
            case 19:
                setState((byte) 18);
                break;
                
            case 20:
                // Left sets sound to 0 and anything else to 1; the choice is saved to slot 1
                // before returning to 9.
                if (CommandBar.lastResult == 0) {
                    GameScreen.sound = 0;
                } else {
                    GameScreen.sound = 1;
                }
                SaveUtil.saveState(1);
                setState((byte) 9);
                break;
        }
    }

    private void showText(int stringId) {
        messageText = StreamReader.getText(stringId);
        isScrolling = true;
        scrollOffset = 0;
        // scrollLimit 0 makes render measure the new text before update can end the scroll.
        scrollLimit = 0;
        scrollTime = SaveUtil.currentTimeMillis();
    }

    private void clearText() {
        messageText = null;
        isScrolling = false;
    }

    private void clearItems() {
        // Guarded on maxItems, so a second call, with menuItems already null, only resets
        // selectedItem.
        if (maxItems > 0) {
            for (byte i = 0; i < maxItems; i++) {
                menuItems[i] = null;
            }
            menuItems = null;
            maxItems = 0;
            itemCount = 0;
        }
        selectedItem = 0;
    }

    private void addItem(String text) {
        // Items beyond capacity are dropped silently.
        if (itemCount >= maxItems) {
            return;
        }
        menuItems[itemCount] = text;
        itemCount++;
    }

    public final void update() {
        if (!splashShowing) {
            // -1 means no key this frame; any other value, 0 included, restarts the idle timer.
            if (GameScreen.lastKey != -1) {
                idleSince = SaveUtil.currentTimeMillis();
            }
            
            // After 130000 without a key, the splash starts at page 0 with a fresh DialogBox.
            if (SaveUtil.currentTimeMillis() > idleSince + 130000L) {
                splash = new DialogBox();
                splashShowing = true;
                splashStep = 0;
            }
            
            // The backdrop keeps scrolling during a screen transition, while input is ignored
            // until GameScreen.transitionMode is -1 again.
            Background.scroll();
            
            if (GameScreen.transitionMode != -1) {
                return;
            }
            
            // Runs before the checks below and zeroes lastKey while visible, so with a bar shown
            // the list and back keys do nothing, and confirming comes through
            // CommandBar.lastResult.
            if (commandBar != null) {
                commandBar.update();
            }
            
            if (state == 10 && !commandBar.visible) {
                // Key 2 steps the frame forward and key 1 back, wrapping within 0 to 4: 4 plus one
                // gives 0, and 0 minus one gives 4.
                if (GameScreen.lastKey == 2) {
                    carouselIndex++;
                    if (carouselIndex > 4) {
                        carouselIndex = 0;
                    }
                } else if (GameScreen.lastKey == 1) {
                    carouselIndex--;
                    if (carouselIndex < 0) {
                        carouselIndex = 4;
                    }
                }
                carousel.frameIndex = carouselIndex;
                
            } else if (state == 8) {
                // States 8 and 15 wait on the input handler: a primary press in 8 leads to 6, and
                // a secondary press in 15 leads to 16.
                if (input != null && input.isActionPressed(InputHandler.ACTION_PRIMARY)) {
                    setState((byte) 6);
                }
            } else if (state == 15 && input != null && 
                      input.isActionPressed(InputHandler.ACTION_SECONDARY)) {
                setState((byte) 16);
            }
            
            // With four items, 0 minus one wraps to 3. With itemCount 0, key 4 leaves selectedItem
            // at -1 and key 8 sets it to 0; no items are drawn either way.
            if (GameScreen.lastKey == 4) {
                selectedItem--;
                if (selectedItem < 0) {
                    selectedItem = (byte) (itemCount - 1);
                }
            } else if (GameScreen.lastKey == 8) {
                selectedItem++;
                if (selectedItem >= itemCount) {
                    selectedItem = 0;
                }
            }
            
            // Keys 16 and 32 confirm the list; a bar choice confirms through lastResult, counted
            // only while the bar is visible.
            if (GameScreen.lastKey == 16 || 
                GameScreen.lastKey == 32 || 
                (commandBar.visible && CommandBar.lastResult != -1)) {
                activateSelection();
                
            } else if (GameScreen.lastKey == 64) {
                // Back (64) always clears the message and bar; the state changes only when
                // backState is not -1.
                messageText = null;
                commandBar.show(false, false);
                clearText();
                
                if (backState != -1) {
                    setState(backState);
                }
            }
            
            // At most once per 10 clock units the text moves up a quarter line: font height 14
            // gives (14 + 2) >> 2 = 4 pixels. It ends once scrollLimit is measured and reached.
            if (isScrolling && SaveUtil.currentTimeMillis() >= 
                scrollTime + 10L) {
                
                scrollTime = SaveUtil.currentTimeMillis();
                scrollOffset += (GameScreen.font.getHeight() + 2) >> 2;
                
                if (scrollLimit != 0 && scrollOffset >= scrollLimit) {
                    activateSelection();
                }
            }
            
        } else {
            // Any key leaves the splash. Otherwise, each time the box finishes, the next page
            // shows text 38, 39 or 40 with its intro image for 3000, and at step 3 the splash
            // ends.
            boolean exitSplash = false;
            
            if (GameScreen.lastKey != -1) {
                exitSplash = true;
            } else if (splash.isFinished()) {
                switch (splashStep) {
                    case 0:
                        splash.show(
                            StreamReader.getText(38),
                            introImages[0],
                            3000
                        );
                        break;
                    case 1:
                        splash.show(
                            StreamReader.getText(39),
                            introImages[1],
                            3000
                        );
                        break;
                    case 2:
                        splash.show(
                            StreamReader.getText(40),
                            introImages[2],
                            3000
                        );
                        break;
                    default:
                        exitSplash = true;
                        break;
                }
                splashStep++;
            }
            
            if (exitSplash) {
                splash = null;
                splashShowing = false;
                // Restarting the idle timer means the full idle time must pass again before the
                // splash returns.
                idleSince = SaveUtil.currentTimeMillis();
            }
        }
    }

    public final void render(Graphics graphics) {
        if (!splashShowing) {
            Background.render(graphics);
            
            if (state == 10) {
                carousel.render(graphics);
                
                // Arrows sit one frame width left and right of screen centre, vertically centred
                // on the carousel.
                int arrowOffset = carousel.width;
                graphics.drawImage(
                    arrowImages[0],
                    (GameScreen.screenWidth / 2) - arrowOffset,
                    carousel.posY + (carousel.getHeight() / 2),
                    Graphics.VCENTER | Graphics.HCENTER
                );
                graphics.drawImage(
                    arrowImages[1],
                    (GameScreen.screenWidth / 2) + arrowOffset,
                    carousel.posY + (carousel.getHeight() / 2),
                    Graphics.VCENTER | Graphics.HCENTER
                );
            }
            
            int menuStart = 0;
            // On screens taller than 120 the menu block starts 64 above centre, so height 176
            // gives 24.
            if (GameScreen.screenHeight > 120) {
                menuStart = (GameScreen.screenHeight / 2) - 64;
            }
            
            // Titles are drawn only when both loaded, which needs a screen height of at least 112;
            // they push the list down 48 pixels.
            if (titleLeft != null && titleRight != null) {
                // The BOTTOM anchor at menuStart + 24 + half the image height centres the image on
                // menuStart + 24.
                graphics.drawImage(
                    titleLeft,
                    GameScreen.screenWidth / 2,
                    menuStart + 24 + (titleLeft.getHeight() / 2),
                    Graphics.BOTTOM | Graphics.HCENTER
                );
                graphics.drawImage(
                    titleRight,
                    GameScreen.screenWidth / 2,
                    menuStart + 24 + (titleRight.getHeight() / 2),
                    Graphics.BOTTOM | Graphics.HCENTER
                );
                menuStart += 48;
            }
            
            int lineHeight = GameScreen.font.getHeight() + 2;
            menuStart += 13;
            
            for (int i = 0; i < itemCount; i++) {
                // The selected row gets the selector image behind it and black text; the others
                // are white.
                if (i == selectedItem) {
                    graphics.drawImage(
                        selectorImage,
                        GameScreen.screenWidth / 2,
                        menuStart + (selectorImage.getHeight() / 2),
                        Graphics.BOTTOM | Graphics.HCENTER
                    );
                    graphics.setColor(0);
                } else {
                    graphics.setColor(0xFFFFFF);
                }
                
                int textY = menuStart + (lineHeight >> 1) + GameScreen.textOffset;
                graphics.drawString(
                    menuItems[i],
                    GameScreen.screenWidth / 2,
                    textY,
                    Graphics.BOTTOM | Graphics.HCENTER
                );
                
                menuStart += lineHeight;
            }
            
            if (messageText != null) {
                menuStart += 4;
                
                // Measured here because it needs the Graphics, and only while 0, so once per text;
                // showText resets it.
                if (scrollLimit == 0) {
                    scrollLimit = SaveUtil.measureLines(messageText, graphics);
                }
                
                graphics.setColor(0xFFFFFF);
                
                // The clip starts one line above the message and runs to the screen bottom, so
                // scrolled text vanishes above that line; it is not restored, so the command bar
                // is drawn inside it.
                int clipY = menuStart - lineHeight + 1;
                graphics.setClip(0, clipY, GameScreen.screenWidth, GameScreen.screenHeight - clipY);
                
                if (isScrolling) {
                    menuStart -= scrollOffset;
                }
                
                SaveUtil.drawLines(messageText, GameScreen.screenWidth / 2, menuStart, graphics);
            }
            
            if (commandBar != null) {
                commandBar.render(graphics);
            }
            
        } else if (splash != null) {
            splash.paint(graphics);
        }
    }
}
