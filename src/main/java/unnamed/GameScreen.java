/*
 * Runs the game's whole screen from one canvas. A timer task calls updateFrame and then repaints,
 * and paint hands each frame to renderScene, which draws into backBuffer first when the device
 * does not double buffer. Scenes are plain integers: code anywhere sets nextScene, and updateFrame
 * calls switchScene to release the old scene's objects and build the new one, while zoom
 * transitions grow a clip rectangle over several frames first. Scenes 7 to 11 are text offer
 * screens that send an SMS through SmsSender and poll its sent and failed flags during paint. Key
 * events are folded into the keyFlags bitmask and lastKey, which the per-frame code reads and
 * clears.
 */
package unnamed;

import Asterix.Asterix_2;

import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas
{
    private static Asterix_2 app;
    public static Font font;
    public static int textOffset;
    public static boolean canInput;
    public static boolean suspended;
    public static boolean transitioning;
    /**
     * Bitmask of held keys built by keyToFlag: bits 1, 2, 4, 8 and 16 come from number keys 4, 6,
     * 2, 8 and 5 or the matching negative codes, and bits 32 and 64 come from codes -6 and -7.
     */
    public static byte keyFlags;
    /**
     * Flag of the most recent press, kept only until the end of the next updateFrame, which resets
     * it to -1; an unmapped key stores 0.
     */
    public static byte lastKey;
    public static byte progress;
    /**
     * Scene that should be shown. renderScene draws by this value, and updateFrame calls
     * switchScene whenever it differs from activeScene.
     */
    public static int nextScene;
    /**
     * Scene whose objects are currently built; it starts at -1, so the first updateFrame finds it
     * different from nextScene 0 and builds the splash scene.
     */
    private static int activeScene;
    /**
     * -1 means no transition; 0 is a reveal where the scene is clipped to a growing centred
     * window; 1 is a cover where a black box grows over the scene and then nextScene becomes
     * pendingScene.
     */
    public static int transitionMode;
    private static int pendingScene;
    private static boolean timedTransition;
    /**
     * Time, in SaveUtil.currentTimeMillis units, before which a timed cover keeps its box at full
     * size; startTransition sets it 5000 ms ahead.
     */
    private static long transitionDeadline;
    public static int[] worldScenery;
    public static int[] levelFiles;
    /**
     * Half the width of the transition rectangle in 16.16 fixed point; renderScene uses zoomX >>
     * 16 as the offset from the screen centre and zoomX >> 15 as the full width.
     */
    private static int zoomX;
    private static int zoomY;
    /**
     * Growth of zoomX per frame, 4 pixels in 16.16; zoomStepY scales the same growth by height
     * over width so the rectangle keeps the screen's proportions.
     */
    private static int zoomStepX;
    private static int zoomStepY;
    private SplashScreen splashScreen;
    private MenuScreen menuScreen;
    private GameScene gameScene;
    private IntroScreen introScreen;
    private Image digitImage;
    private Image iconImage;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean menuOpen;
    /**
     * Highlighted row of the two-row pause box in scene 2, kept at 0 or 1 by wrapping in
     * updateFrame.
     */
    private int menuSelection;
    public static GameWorld world;
    public static Sprite hero;
    public static int lives;
    public static int health;
    public static int score;
    public static int powerTicks;
    public static int totalScore;
    public static int boardScore;
    public static int boardRank;
    public static int bonusLevels;
    public static int delay;
    public static int sound;
    public static byte worldIndex;
    public static byte levelIndex;
    public static long playTime;
    public static long playStart;
    public static boolean showMessage;
    public static boolean messageArmed;
    public static boolean sendPending;
    public static int tickCount;
    public static int textScroll;
    /**
     * Selects the offer drawMessage shows and the body sendSms composes: 1 and 5 send a score, 2
     * to 4 send fixed suffixes, and sendSms sets it back to 0.
     */
    public static int smsType;
    public static int arrowPhase;
    public static int lineScroll;
    public static boolean canScrollUp;
    public static boolean canScrollDown;
    /**
     * Counts paints after SmsSender reports sent or failed; each message scene applies the outcome
     * when it reaches 5 and then resets it to 0.
     */
    public static int messageTimer;
    public static int reserveEnabled;
    /**
     * Number of imageCache slots counted as in use; reserveImageSlot raises it to at most 2 and
     * clearImages nulls that many entries.
     */
    private static byte imageCount;
    private static byte[][] imageCache;
    /**
     * Set to 1 by openMenu so the next scene-2 paint blacks out the whole screen before the world
     * is drawn.
     */
    private static int clearPending;
    public static Canvas current;
    /**
     * Read by the timer task through isRunning; when false, any run still queued returns without
     * updating or repainting.
     */
    private boolean timerRunning;
    private boolean secondaryRunning;
    private Timer timer;
    private Timer secondTimer;
    private TimerTask mainTask;
    private TimerTask secondTask;
    private int period;
    /**
     * 1 schedules the task with fixed delay; any other value uses fixed rate, and 3 also drops
     * runs that start a full period late.
     */
    private int repeatMode;
    public static Image backBuffer;
    private Graphics bufferGraphics;
    /**
     * Makes paint ignore its very first call.
     */
    private boolean firstPaint;

    {
        timerRunning = false;
        firstPaint = true;
    }

    public GameScreen(Asterix_2 midlet)
    {
        Display.getDisplay(midlet).setCurrent(this);

        current = this;

        // The screen-sized image that drawClipped clips to. Without hardware double buffering, the
        // scene is drawn into it first.
        backBuffer = Image.createImage(getWidth(), getHeight());
        // bufferGraphics exists only when the platform lacks double buffering, and paint draws
        // through it only in that case.
        if (!isDoubleBuffered())
        {
            bufferGraphics = backBuffer.getGraphics();
        }

        app = midlet;
        screenWidth = getWidth();
        screenHeight = getHeight();

        world = null;
        splashScreen = null;
        menuScreen = null;
        gameScene = null;
        introScreen = null;

        zoomY = -1;
        zoomX = zoomY;
    }

    /**
     * Blacks out the screen and draws the two-line sending notice in white; the message scenes
     * paint it over drawMessage while a send is in progress or just confirmed.
     */
    public static final void drawSending(Graphics g)
    {
        g.setColor(0);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(255, 255, 255);
        g.drawString("短信发送中", 35, 50, 0);
        g.drawString("请等待...", 35, 70, 0);
    }

    /**
     * Blacks out the screen and draws the one-line send failure notice; the message scenes show it
     * for five paints before moving on.
     */
    public static final void drawSendFailed(Graphics g)
    {
        g.setColor(0);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(255, 255, 255);
        g.drawString("短信发送失败", 25, 60, 0);
    }

    /**
     * Splits text into lines no wider than maxWidth, measured with textFont's character widths,
     * breaking at spaces or newlines. Returns null for null text and an empty array for empty
     * text.
     */
    public static final String[] wrapText(String text, Font textFont, int maxWidth)
    {
        String[] lines = null;

        if (text != null)
        {
            Vector vector = new Vector();
            int next;

            for (int start = 0; start < text.length(); start = next)
            {
                // inSpace is 1 while scanning a run of spaces; end is the exclusive end of the
                // current line and next is where the following line starts, with 0 meaning no
                // break point has been found yet.
                int inSpace = 0;
                int width = 0;
                int end = 0;
                next = 0;
                int pos = start;

                while (pos < text.length())
                {
                    char ch;

                    // A newline ends the line. When it follows spaces, end stays at the first
                    // space of that run so trailing spaces are dropped, and next skips the newline
                    // itself.
                    if ((ch = text.charAt(pos)) == '\n')
                    {
                        if (inSpace == 0)
                        {
                            end = pos;
                        }

                        next = pos + 1;
                        break;
                    }

                    // Each space marks a break before it, and the first non-space after a run
                    // moves the break past the run, so a wrapped line keeps its trailing spaces
                    // and the next line starts at the next word.
                    if (ch == ' ')
                    {
                        end = pos;
                        next = pos;
                        inSpace = 1;
                    }
                    else
                    {
                        if (inSpace != 0)
                        {
                            end = pos;
                            next = pos;
                        }

                        inSpace = 0;
                    }

                    // Spaces never force a wrap even past maxWidth. The first non-space character
                    // that overflows ends the line at the last break point, or just before itself
                    // when the line has none.
                    if ((width += textFont.charWidth(ch)) <= maxWidth || ch == ' ')
                    {
                        pos++;
                        continue;
                    }

                    if (end == 0)
                    {
                        end = pos;
                    }

                    if (next == 0)
                    {
                        next = pos;
                    }

                    break;
                }

                // Running out of text takes every remaining character and overrides any break
                // point found on the way.
                if (pos == text.length())
                {
                    end = pos;
                    next = pos;
                }

                // Example with charWidth 1 and maxWidth 4: "ab cd" gives "ab " and "cd". The 'd'
                // at index 4 brings the width to 5, the break after the space is 3, and the second
                // line runs from 3 to the end.
                vector.addElement(text.substring(start, end));
            }

            lines = new String[vector.size()];

            for (int index = 0; index < vector.size(); index++)
            {
                lines[index] = (String) vector.elementAt(index);
            }

            return lines;
        }

        return lines;
    }

    /**
     * Paints the offer screen for smsType: a black background, wrapped body text centred at x 64,
     * scroll arrows and two soft-key labels in a bar at y 112. It also advances tickCount,
     * textScroll and arrowPhase and scrolls on lastKey, so every call changes state. The layout
     * uses fixed positions for a 128-pixel screen.
     */
    public static final void drawMessage(Graphics g)
    {
        g.setColor(0);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(255, 255, 255);
        String message = "";

        switch (smsType)
        {
            case 1:
            case 5:
                message = "选择‘上传积分’，您的成绩可以参加排名，即可赢得每月及季度年度玩家俱乐部大奖哦；选择‘返回’您将继续游戏。上传积分" + Asterix_2.feeNotice;
                break;
            case 2:
                message = "真可惜，您死亡了，但没关系，您可以选择复活继续游戏人物复活" + Asterix_2.feeNotice;
                break;
            case 3:
                message = "对手非常强大，购买无敌能够使您在一段时间里增加移动速度并且自身处于无敌状态，轻而易举打败对手，试一下吧！购买无敌" + Asterix_2.feeNotice;
                break;
            case 4:
                message = "想要继续挑战吗？后面的关卡更精彩，它将带给您无穷的快乐，试试吧！关卡开启" + Asterix_2.feeNotice;
                break;
            default:
                break;
        }

        g.setColor(2224896);

        String[] lines = wrapText(message, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE), screenHeight - 40);

        // textScroll drops by 3 on every third call and wraps from -200 back to 150.
        ++tickCount;

        if (tickCount % 3 == 0)
        {
            textScroll -= 3;
        }

        if (textScroll <= -200)
        {
            textScroll = 150;
        }

        // Example: with a line height of 17, top is 37 and bottom 91, so lines go at y 37, 54, 71
        // and 88, and the fifth line at 105 stops the loop and sets canScrollDown.
        int lineHeight = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight() + 4;
        int top = 20 + lineHeight;
        int bottom = 128 - lineHeight - 20;
        canScrollDown = false;

        // Drawing starts from lineScroll, the index of the first visible wrapped line.
        for (int line = lineScroll; line < lines.length; line++)
        {
            int lineY;

            if ((lineY = top + lineHeight * (line - lineScroll)) > bottom)
            {
                canScrollDown = true;
                break;
            }

            g.drawString(lines[line], 64, lineY, Graphics.TOP | Graphics.HCENTER);
        }

        if (lineScroll > 0)
        {
            canScrollUp = true;
        }
        else
        {
            canScrollUp = false;
        }

        // Both arrows bob by arrowPhase, which cycles 0, 1, 2 across calls; the up arrow sits just
        // above the text area and the down arrow just below it.
        if (canScrollUp)
        {
            g.setColor(16711680);
            drawArrow(g, 64, top - lineHeight - 4 - arrowPhase, 0, 16777215, 0);
        }

        if (canScrollDown)
        {
            g.setColor(16711680);
            drawArrow(g, 64, bottom + lineHeight - 4 + 3 + arrowPhase, 1, 16777215, 0);
        }

        ++arrowPhase;

        if (arrowPhase > 2)
        {
            arrowPhase = 0;
        }

        // lastKey 4 scrolls back one line, clamped at 0, and lastKey 8 scrolls forward only while
        // a line is still hidden below the text area.
        if (lastKey == 4)
        {
            if (canScrollUp)
            {
                --lineScroll;

                if (lineScroll < 0)
                {
                    lineScroll = 0;
                }
            }
        }
        else if (lastKey == 8 && canScrollDown)
        {
            ++lineScroll;
        }

        // The bar is cleared before its labels are drawn so body text that reaches it is covered.
        g.setColor(0);
        g.fillRect(0, 112, 128, 20);
        g.setColor(255, 255, 255);

        // After sendSms sets smsType to 0, the body is empty and no labels are drawn until a
        // handler sets a new type.
        switch (smsType)
        {
            case 1:
            case 5:
                g.drawString("上传积分", 5, 112, 0);
                g.drawString("返回", 100, 112, 0);
                return;
            case 2:
                g.drawString("复活", 5, 112, 0);
                g.drawString("返回", 100, 112, 0);
                return;
            case 3:
            case 4:
                g.drawString("确定", 5, 112, 0);
                g.drawString("返回", 100, 112, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Draws a filled six-row triangle with its tip at (x, y): direction 0 widens downward into an
     * up arrow and 1 widens upward into a down arrow; other values draw nothing. When innerColor
     * differs, a four-row triangle shifted one row inward is drawn over it, leaving a one-pixel
     * outer border.
     */
    public static final void drawArrow(Graphics g, int x, int y, int direction, int outerColor, int innerColor)
    {
        g.setColor(outerColor);

        switch (direction)
        {
            case 0:
                for (int row = 0; row < 6; ++row)
                {
                    g.drawLine(x - row, y + row, x + row, y + row);
                }

                if (outerColor != innerColor)
                {
                    g.setColor(innerColor);

                    for (int row = 0; row < 4; ++row)
                    {
                        g.drawLine(x - row, y + 1 + row, x + row, y + 1 + row);
                    }

                    return;
                }

                break;
            case 1:
                for (int row = 0; row < 6; ++row)
                {
                    g.drawLine(x - row, y - row, x + row, y - row);
                }

                if (outerColor != innerColor)
                {
                    g.setColor(innerColor);

                    for (int row = 0; row < 4; ++row)
                    {
                        g.drawLine(x - row, y - 1 - row, x + row, y - 1 - row);
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Composes the SMS body for smsType from the number, prefix and code fields of Asterix_2 and
     * runs SmsSender on a new thread, so the caller, usually renderScene, does not wait for the
     * send. The outcome arrives later through SmsSender.sent and SmsSender.failed, which the
     * message scenes poll on each paint.
     */
    public static final void sendSms()
    {
        SmsSender sender = SmsSender.getInstance();

        switch (smsType)
        {
            case 1:
                sender.send(Asterix_2.smsNumber, Asterix_2.smsPrefix + "SC" + Asterix_2.gameCode + " " + Asterix_2.channelCode + Asterix_2.productCode + " " + score);
                break;
            case 2:
                sender.send(Asterix_2.smsNumber, Asterix_2.smsPrefix + "BY" + Asterix_2.gameCode + " " + Asterix_2.channelCode + Asterix_2.productCode + " IF5");
                break;
            case 3:
                sender.send(Asterix_2.smsNumber, Asterix_2.smsPrefix + "BY" + Asterix_2.gameCode + " " + Asterix_2.channelCode + Asterix_2.productCode + " IF12");
                break;
            case 4:
                sender.send(Asterix_2.smsNumber, Asterix_2.smsPrefix + "BY" + Asterix_2.gameCode + " " + Asterix_2.channelCode + Asterix_2.productCode + " IF12");
                break;
            case 5:
                // Type 5 reports GameScene.uploadScore, the total kept at the level's end.
                sender.send(Asterix_2.smsNumber, Asterix_2.smsPrefix + "SC" + Asterix_2.gameCode + " " + Asterix_2.channelCode + Asterix_2.productCode + " " + GameScene.uploadScore);
                break;
            default:
                break;
        }

        Thread thread = new Thread(sender);
        thread.start();
        // Clearing sendPending stops renderScene from sending again on the next paint, and
        // messageArmed lets the next sent flag count as this send's success.
        smsType = 0;
        messageArmed = true;
        sendPending = false;
    }

    /**
     * Starts a cover transition to scene. updateFrame grows the box each frame and, once it passes
     * half the screen width plus 8 pixels, sets nextScene; when timed, the box stays full size
     * until the 5-second deadline. Example: on a 128x128 screen both steps are 4 pixels, so the
     * box passes 72 after 19 frames.
     */
    public static final void startTransition(int scene, boolean timed)
    {
        pendingScene = scene;
        transitionMode = 1;
        timedTransition = timed;

        if (timed)
        {
            transitionDeadline = SaveUtil.currentTimeMillis() + 5000L;
        }

        // Zoom sizes are 16.16 fixed point
        zoomX = 0;
        zoomY = 0;
        zoomStepX = 262144;
        zoomStepY = (screenHeight * 4 << 16) / screenWidth;
        SaveUtil.currentTimeMillis();
    }

    /**
     * Starts a reveal transition: switchScene calls it after building the menu or scene 3 so they
     * appear through a growing centred window, and it ends at transitionMode -1 without changing
     * nextScene.
     */
    public static final void resetTransition()
    {
        transitionMode = 0;
        zoomX = 0;
        zoomY = 0;
        zoomStepX = 262144;
        zoomStepY = (screenHeight * 4 << 16) / screenWidth;
    }

    /**
     * Nulls the imageCache entries counted by imageCount and sets the count back to 0; switchScene
     * calls it first on every scene change.
     */
    public static final void clearImages()
    {
        for (int index = 0; index < imageCount; index++)
        {
            imageCache[index] = null;
        }

        imageCount = 0;
    }

    /**
     * Counts one more cache slot while reserveEnabled is nonzero, stopping at the two slots
     * imageCache holds.
     */
    public static final void reserveImageSlot(int resourceId)
    {
        if (reserveEnabled != 0 && imageCount < 2)
        {
            ++imageCount;
        }
    }

    /**
     * Marks the start of a stretch of counted play; accumulatePlayTime adds the time since this
     * mark, so every accumulate must be followed by a new mark before the next, or the same
     * stretch is counted twice.
     */
    public final void recordStartTime()
    {
        playStart = SaveUtil.currentTimeMillis();
    }

    public final void accumulatePlayTime()
    {
        playTime += SaveUtil.currentTimeMillis() - playStart;
    }

    /**
     * Advances to the next level. A world has three levels when its bit in bonusLevels is set,
     * otherwise two. Returns false only when the last level of world 1 wraps back to world 0,
     * level 0.
     */
    public static final boolean advanceLevel()
    {
        boolean wrapped = false;
        int limit = 3;
        ++levelIndex;

        if ((bonusLevels & 1 << worldIndex) == 0)
        {
            --limit;
        }

        // Example: bonusLevels 1, worldIndex 1, levelIndex 1 becomes 2, which equals the limit of
        // 2. worldIndex goes to 2, wraps to 0, and the method returns false.
        if (levelIndex == limit)
        {
            levelIndex = 0;
            ++worldIndex;

            if (worldIndex == 2)
            {
                worldIndex = 0;
                wrapped = true;
            }
        }

        if (wrapped)
        {
            return false;
        }

        return true;
    }

    /**
     * Restores three lives and clears delay and totalScore, and with resetLevel also returns to
     * world 0, level 0.
     */
    public static final void resetCounters(boolean resetLevel)
    {
        if (resetLevel)
        {
            worldIndex = 0;
            levelIndex = 0;
        }

        delay = 0;
        totalScore = 0;
        lives = 3;
    }

    /**
     * Releases the objects of activeScene, makes nextScene active and builds its objects.
     * transitioning makes renderScene draw nothing while objects are null or half-built. Scenes 4
     * and 7 to 11 have no objects to build or release.
     */
    public final void switchScene()
    {
        transitioning = true;

        clearImages();

        Background.unload();

        switch (activeScene)
        {
            case 0:
                splashScreen.releaseImages();
                splashScreen = null;
                break;
            case 1:
                menuScreen.dispose();
                menuScreen = null;
                break;
            case 2:
                iconImage = null;
                digitImage = null;

                world.unload();
                world = null;

                // Only definitions with a nonzero id are released, the same test the scene-2 load
                // uses, so the loaded and released sets match.
                for (int setIndex = 0; setIndex < AnimationSet.sets.length; ++setIndex)
                {
                    AnimationSet table = AnimationSet.sets[setIndex];

                    for (int entry = 0; entry < table.defs.length; ++entry)
                    {
                        if (table.defs[entry].id != 0)
                        {
                            table.defs[entry].releaseImage();
                        }
                    }
                }

                break;
            case 3:
                gameScene.exit();
                gameScene = null;
                break;
            case 5:
                introScreen.release();
                introScreen = null;
                break;
            default:
                break;
        }

        activeScene = nextScene;

        switch (activeScene)
        {
            case 0:
                splashScreen = new SplashScreen();
                splashScreen.start();
                break;
            case 1:
                menuScreen = new MenuScreen();
                menuScreen.initialize();
                resetTransition();
                break;
            case 2:
                try
                {
                    // System.gc runs before each set and after each image, freeing memory between
                    // the large image loads.
                    for (int setIndex = 0; setIndex < AnimationSet.sets.length; ++setIndex)
                    {
                        System.gc();
                        AnimationSet table = AnimationSet.sets[setIndex];

                        for (int entry = 0; entry < table.defs.length; ++entry)
                        {
                            if (table.defs[entry].id != 0)
                            {
                                table.defs[entry].loadImage();
                                System.gc();
                            }
                        }
                    }

                    world = new GameWorld();

                    // worldScenery holds four entries per world, so worldIndex must be 0 or 1 for
                    // the eight-entry table.
                    int sheetIndex = worldIndex * 4;
                    world.setTileSheet(new int[] { worldScenery[sheetIndex], worldScenery[sheetIndex + 1], worldScenery[sheetIndex + 2], worldScenery[sheetIndex + 3] });

                    // Three level files per level and nine per world: worldIndex 1, levelIndex 2
                    // gives fileIndex 15 and loads entries 15, 16 and 17.
                    int fileIndex = worldIndex * 3 * 3 + levelIndex * 3;
                    world.load(new int[] { levelFiles[fileIndex], levelFiles[fileIndex + 1], levelFiles[fileIndex + 2] });

                    world.tallyItems();

                    digitImage = StreamReader.loadImage(106);
                    iconImage = StreamReader.loadImage(114);

                    // A new world restarts playTime at 0 and starts counting from this moment.
                    reserveImageSlot(84);
                    reserveImageSlot(85);
                    playTime = 0L;
                    recordStartTime();
                    menuOpen = false;
                    break;
                }
                catch (Exception exception)
                {
                    // Any load failure becomes an unchecked RuntimeException carrying the original
                    // message, thrown out of updateFrame into the timer task's run.
                    throw new RuntimeException("Unable to load: " + exception);
                }
            case 3:
                // Time since the last mark is added to playTime before GameScene is built.
                accumulatePlayTime();
                gameScene = new GameScene();
                gameScene.enter();
                resetTransition();
                break;
            case 5:
                introScreen = new IntroScreen();
                introScreen.init();
                break;
            default:
                break;
        }

        // Clearing input after the switch keeps a key pressed in the old scene from acting in the
        // new one.
        keyFlags = 0;
        lastKey = -1;
        transitioning = false;
    }

    /**
     * Advances one frame: handles the pause box shown outside scene 2, otherwise grows an active
     * transition, otherwise switches scene if needed and updates the active scene. Scenes 7 to 11
     * handle the offer keys here, while the sends themselves happen in renderScene.
     */
    public final void updateFrame()
    {
        // While the pause box is open outside scene 2, the frame waits for bit 16 or 32 to be held
        // and does nothing else, transitions included.
        if (menuOpen && activeScene != 2)
        {
            if ((keyFlags & 16) == 0 && (keyFlags & 32) == 0)
            {
                return;
            }

            menuOpen = false;
            keyFlags = 0;
            lastKey = -1;
        }

        // During a transition only the rectangle grows; scenes neither update nor switch until
        // transitionMode is back to -1.
        if (transitionMode != -1)
        {
            zoomX += zoomStepX;
            zoomY += zoomStepY;

            // Past half the screen width plus 8 pixels the transition ends, unless a timed one is
            // still before its deadline; either way the size is clamped to exactly half the
            // screen, so a held box stays full size.
            if (zoomX > (screenWidth << 15) + 524288)
            {
                boolean finished = true;

                if (timedTransition && SaveUtil.currentTimeMillis() < transitionDeadline)
                {
                    finished = false;
                }

                if (finished)
                {
                    timedTransition = false;

                    if (transitionMode == 1)
                    {
                        nextScene = pendingScene;
                    }

                    transitionMode = -1;
                }

                zoomX = screenWidth << 15;
                zoomY = screenHeight << 15;
            }
        }
        else
        {
            // Switching before the update lets a newly built scene receive its first update in the
            // same frame.
            if (nextScene != activeScene)
            {
                switchScene();
            }

            switch (activeScene)
            {
                case 0:
                    splashScreen.update();
                    break;
                case 1:
                    menuScreen.update();
                    break;
                case 2:
                    // In the pause box, bits 4 and 8 move the highlight and wrap between rows 0
                    // and 1, and bit 16 or 32 closes the box.
                    if (menuOpen)
                    {
                        if ((keyFlags & 4) != 0)
                        {
                            keyFlags ^= 4;
                            --menuSelection;

                            if (menuSelection < 0)
                            {
                                menuSelection = 1;
                            }
                        }
                        else if ((keyFlags & 8) != 0)
                        {
                            keyFlags ^= 8;
                            ++menuSelection;

                            if (menuSelection >= 2)
                            {
                                menuSelection = 0;
                            }
                        }
                        else if ((keyFlags & 16) != 0 && (keyFlags & 32) != 0)
                        {
                            // With both 16 and 32 held, only 16 is toggled off. The next branch
                            // toggles both bits, which can set a bit that was not held, but
                            // keyFlags is cleared below whenever the box closes.
                            keyFlags ^= 16;
                            menuOpen = false;

                            // Row 0 resumes play and row 1 sets nextScene to 1.
                            if (menuSelection != 0)
                            {
                                nextScene = 1;
                            }
                        }
                        else if ((keyFlags & 32) != 0 || (keyFlags & 16) != 0)
                        {
                            keyFlags ^= 32;
                            keyFlags ^= 16;
                            menuOpen = false;

                            if (menuSelection != 0)
                            {
                                nextScene = 1;
                            }
                        }

                        // Closing the box clears input and starts a new play-time mark, pairing
                        // with the accumulate done when it opened.
                        if (!menuOpen)
                        {
                            keyFlags = 0;
                            lastKey = -1;
                            recordStartTime();
                        }

                        break;
                    }

                    // Bit 32 opens the pause box with row 0 highlighted.
                    if ((keyFlags & 32) != 0)
                    {
                        keyFlags ^= 32;
                        menuOpen = true;
                        menuSelection = 0;
                        // Opening the pause box adds the play time since the last recordStartTime
                        // to playTime.
                        accumulatePlayTime();
                    }

                    // The world still updates on the frame the box opens.
                    world.updateSprites();
                    break;
                case 3:
                    gameScene.update();
                    break;
                case 4:
                    // Scene 4 asks the midlet to exit.
                    app.exitGame();
                    break;
                case 5:
                    introScreen.update();
                    break;
                // Offer scenes: lastKey 32 requests a send that renderScene performs on its next
                // paint, and lastKey 64 declines. Declining scene 7 moves to the scene-8 offer
                // with smsType 2 and the text scrolled back to the top.
                case 7:
                    if (lastKey == 32)
                    {
                        smsType = 1;
                        sendPending = true;
                        showMessage = true;
                    }

                    if (lastKey == 64)
                    {
                        smsType = 2;
                        textScroll = 150;
                        lineScroll = 0;
                        nextScene = 8;
                    }

                    // Up and down scroll the offer text with the same clamps drawMessage uses.
                    if (lastKey == 4)
                    {
                        if (canScrollUp)
                        {
                            --lineScroll;

                            if (lineScroll < 0)
                            {
                                lineScroll = 0;
                            }
                        }
                    }
                    else if (lastKey == 8 && canScrollDown)
                    {
                        ++lineScroll;
                    }

                    break;
                case 8:
                    if (lastKey == 32)
                    {
                        smsType = 2;
                        sendPending = true;
                        showMessage = true;
                    }

                    // Declining scene 8 returns to the menu scene.
                    if (lastKey == 64)
                    {
                        nextScene = 1;
                    }

                    if (lastKey == 4)
                    {
                        if (canScrollUp)
                        {
                            --lineScroll;

                            if (lineScroll < 0)
                            {
                                lineScroll = 0;
                            }
                        }
                    }
                    else if (lastKey == 8 && canScrollDown)
                    {
                        ++lineScroll;
                    }

                    break;
                case 9:
                    if (lastKey == 32)
                    {
                        smsType = 3;
                        sendPending = true;
                        showMessage = true;
                    }

                    // Declining here restarts the game scene with powerTicks cleared.
                    if (lastKey == 64)
                    {
                        startTransition(2, false);
                        powerTicks = 0;
                    }

                    if (lastKey == 4)
                    {
                        if (canScrollUp)
                        {
                            --lineScroll;

                            if (lineScroll < 0)
                            {
                                lineScroll = 0;
                            }
                        }
                    }
                    else if (lastKey == 8 && canScrollDown)
                    {
                        ++lineScroll;
                    }

                    break;
                case 10:
                    if (lastKey == 32)
                    {
                        smsType = 4;
                        sendPending = true;
                        showMessage = true;
                    }

                    // Declining scene 10 returns to the menu scene.
                    if (lastKey == 64)
                    {
                        nextScene = 1;
                    }

                    if (lastKey == 4)
                    {
                        if (canScrollUp)
                        {
                            --lineScroll;

                            if (lineScroll < 0)
                            {
                                lineScroll = 0;
                            }
                        }
                    }
                    else if (lastKey == 8 && canScrollDown)
                    {
                        ++lineScroll;
                    }

                    break;
                case 11:
                    if (lastKey == 32)
                    {
                        smsType = 5;
                        sendPending = true;
                        showMessage = true;
                    }

                    // Declining scene 11 routes by progress. Example: worldIndex 1 and levelIndex
                    // 0 give 3, so progress 2 leads to the scene-10 offer and progress 3 to the
                    // scene-9 offer.
                    if (lastKey == 64)
                    {
                        if (GameScene.gameComplete)
                        {
                            // gameComplete goes straight to a timed transition back to the menu
                            // scene.
                            startTransition(1, true);
                        }
                        else if (progress < worldIndex * 3 + levelIndex)
                        {
                            nextScene = 10;
                            smsType = 4;
                            textScroll = 150;
                            lineScroll = 0;
                        }
                        else
                        {
                            nextScene = 9;
                            smsType = 3;
                            textScroll = 150;
                            lineScroll = 0;
                        }
                    }

                    if (lastKey == 4)
                    {
                        if (canScrollUp)
                        {
                            --lineScroll;

                            if (lineScroll < 0)
                            {
                                lineScroll = 0;
                            }
                        }
                    }
                    else if (lastKey == 8 && canScrollDown)
                    {
                        ++lineScroll;
                    }

                    break;
                default:
                    break;
            }
        }

        // A press acts in one frame only; a held key keeps its bit in keyFlags.
        lastKey = -1;
    }

    /**
     * Draws value as 8x8 digits from digitImage, where digit d is the cell at x = d*8, left to
     * right from (x, y). The loop finds the largest power of ten not above value, starting at
     * 1,000,000; for 305 it stops at 100 and draws 3, 0 and 5 at x, x+8 and x+16. For 0 the loop
     * runs divisor down to 0, so it is reset to 1 to draw a single 0.
     */
    public final void drawNumber(Graphics g, int value, int x, int y)
    {
        int divisor;

        for (divisor = 1000000; divisor > value; divisor /= 10) {}

        if (value == 0)
        {
            divisor = 1;
        }

        while (divisor != 0)
        {
            int digit = value / divisor;

            ResourceLoader.drawClipped(g, digitImage, digit * 8, 0, 8, 8, 0, x, y, Graphics.TOP | Graphics.LEFT);

            value -= digit * divisor;
            divisor /= 10;
            x += 8;
        }
    }

    /**
     * Draws the frame for nextScene, clipped to the reveal window in mode 0, then adds the cover
     * box in mode 1 and the pause box outside scene 2. It reads nextScene rather than activeScene,
     * so it can select a scene whose object is not yet built, hence the null checks.
     */
    public final void renderScene(Graphics g)
    {
        if (transitioning)
        {
            return;
        }

        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);

        if (transitionMode == 0)
        {
            g.setClip((screenWidth >> 1) - (zoomX >> 16), (screenHeight >> 1) - (zoomY >> 16), zoomX >> 15, zoomY >> 15);
        }
        else
        {
            g.setClip(0, 0, screenWidth, screenHeight);
        }

        switch (nextScene)
        {
            case 0:
                if (splashScreen != null)
                {
                    splashScreen.paint(g);
                }

                break;
            case 1:
                if (menuScreen != null)
                {
                    menuScreen.render(g);
                }

                break;
            case 2:
            {
                if (clearPending == 1)
                {
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    clearPending = 0;
                }

                if (world == null)
                {
                    break;
                }

                world.render(g);

                // HUD text sits 2 pixels below the top of the world's view.
                int hudY = world.viewY + 2;

                g.setColor(240, 120, 150);
                drawNumber(g, lives, 21, hudY);

                if (!menuOpen)
                {
                    g.drawImage(iconImage, iconImage.getWidth(), world.viewY + world.viewHeight - 3, Graphics.BOTTOM | Graphics.HCENTER);
                }

                // Score is right-aligned for up to three digits: score 42 counts 2 digits and
                // starts at screenWidth - 18.
                int digits = 1;

                if (score >= 10)
                {
                    digits++;
                }

                if (score >= 100)
                {
                    digits++;
                }

                int scoreX = screenWidth - 8 * digits - 2;
                drawNumber(g, score, scoreX, hudY);

                // Health bar: a black 16x4 outline at x 1, then one 5x3 segment per health point
                // coloured by segment index, so health must stay within 0 to 3 to index
                // healthColors.
                int[] healthColors = { -52736, -27136, -256 };
                int barX = 2;
                hudY += 2;
                g.setColor(0, 0, 0);
                g.drawRect(1, hudY++, 16, 4);

                for (int segment = 0; segment < health; segment++)
                {
                    g.setColor(healthColors[segment]);
                    g.fillRect(barX, hudY, 5, 3);
                    barX += 5;
                }

                if (menuOpen)
                {
                    // The box fits the widest label, text 42 with both arrow markers, plus 16
                    // pixels, and is two font lines plus 24 pixels tall, centred on screen; rows
                    // are 16 pixels apart.
                    int textY = font.getBaselinePosition() / 2 + textOffset;
                    String label = StreamReader.getText(42) + "-><-";
                    int boxWidth = font.stringWidth(label) + 16;
                    int boxHeight = font.getHeight() * 2 + 16 + 8;
                    int boxX = screenWidth - boxWidth >> 1;
                    int boxY = screenHeight - boxHeight >> 1;

                    g.setColor(0);
                    g.drawRect(boxX, boxY, boxWidth + 1, boxHeight + 1);
                    g.setColor(16777215);
                    g.drawRect(boxX - 1, boxY - 1, boxWidth + 1, boxHeight + 1);
                    g.setColor(0, 115, 170);
                    g.fillRect(boxX, boxY, boxWidth, boxHeight);

                    int lineY = boxY + (4 + font.getHeight());

                    for (int option = 0; option < 2; option++)
                    {
                        switch (option)
                        {
                            case 0:
                                label = StreamReader.getText(42);
                                break;
                            case 1:
                                label = StreamReader.getText(43);
                                break;
                            default:
                                break;
                        }

                        if (option == menuSelection)
                        {
                            label = "->" + label + "<-";
                        }

                        // Each label is drawn in black 1 px down-right and then in white, as a
                        // shadow.
                        g.setColor(0);
                        g.drawString(label, (screenWidth >> 1) + 1, lineY + textY + 1, Graphics.BOTTOM | Graphics.HCENTER);
                        g.setColor(16777215);
                        g.drawString(label, screenWidth >> 1, lineY + textY, Graphics.BOTTOM | Graphics.HCENTER);
                        lineY += 16;
                    }
                }

                break;
            }
            case 3:
                if (gameScene != null)
                {
                    gameScene.paint(g);
                }

                break;
            case 5:
                if (introScreen != null)
                {
                    introScreen.paint(g);
                }

                break;
            case 7:
                // Scene 7 sends on the paint after the key press, then polls SmsSender on every
                // paint. After five paints, failure or success both lead to the scene-8 offer with
                // smsType 2.
                drawMessage(g);

                if (sendPending)
                {
                    sendSms();
                    messageArmed = true;
                }

                if (SmsSender.failed)
                {
                    ++messageTimer;
                    showMessage = false;
                    drawSendFailed(g);

                    if (messageTimer >= 5)
                    {
                        smsType = 2;
                        textScroll = 150;
                        lineScroll = 0;
                        nextScene = 8;
                        SmsSender.failed = false;
                        messageTimer = 0;
                    }
                }

                if (showMessage)
                {
                    drawSending(g);
                }

                // The sent check needs messageArmed, which sendSms sets and the success branch
                // clears, so one send triggers one success action even though SmsSender.sent is
                // not cleared here.
                if (SmsSender.sent && messageArmed)
                {
                    ++messageTimer;
                    showMessage = true;

                    if (messageTimer >= 5)
                    {
                        showMessage = false;
                        smsType = 2;
                        textScroll = 150;
                        lineScroll = 0;
                        nextScene = 8;
                        messageTimer = 0;
                        messageArmed = false;
                    }
                }

                break;
            case 8:
                drawMessage(g);

                if (sendPending)
                {
                    sendSms();
                    drawSending(g);
                    messageArmed = true;
                }

                if (SmsSender.failed)
                {
                    ++messageTimer;
                    showMessage = false;
                    drawSendFailed(g);

                    // A failed scene-8 send returns to the menu with scrolling reset.
                    if (messageTimer >= 5)
                    {
                        canScrollUp = false;
                        canScrollDown = false;
                        lineScroll = 0;
                        nextScene = 1;
                        SmsSender.failed = false;
                        messageTimer = 0;
                    }
                }

                if (showMessage)
                {
                    drawSending(g);
                }

                if (SmsSender.sent && messageArmed)
                {
                    ++messageTimer;
                    showMessage = true;
                    drawSending(g);

                    if (messageTimer >= 5)
                    {
                        showMessage = false;
                        canScrollUp = false;
                        canScrollDown = false;
                        lineScroll = 0;
                        // A successful send here refills health and lives to 3, sets
                        // Sprite.blinkTicks to 50 and returns to the game scene.
                        health = 3;
                        lives = 3;
                        Sprite.blinkTicks = 50;
                        startTransition(2, false);
                        messageTimer = 0;
                        messageArmed = false;
                    }
                }

                break;
            case 9:
                drawMessage(g);

                if (sendPending)
                {
                    sendSms();
                    drawSending(g);
                    messageArmed = true;
                }

                if (SmsSender.failed)
                {
                    ++messageTimer;
                    showMessage = false;
                    drawSendFailed(g);

                    if (messageTimer >= 5)
                    {
                        canScrollUp = false;
                        canScrollDown = false;
                        lineScroll = 0;
                        startTransition(2, false);
                        powerTicks = 0;
                        SmsSender.failed = false;
                        messageTimer = 0;
                    }
                }

                if (showMessage)
                {
                    drawSending(g);
                }

                if (SmsSender.sent && messageArmed)
                {
                    ++messageTimer;
                    showMessage = true;
                    drawSending(g);

                    if (messageTimer >= 5)
                    {
                        showMessage = false;
                        canScrollUp = false;
                        canScrollDown = false;
                        lineScroll = 0;
                        startTransition(2, false);
                        // Success adds 100 to powerTicks before the game scene restarts. Failure
                        // restarts it with powerTicks 0.
                        powerTicks += 100;
                        messageTimer = 0;
                        messageArmed = false;
                    }
                }

                break;
            case 10:
                drawMessage(g);

                if (sendPending)
                {
                    sendSms();
                    drawSending(g);
                    messageArmed = true;
                }

                if (SmsSender.failed)
                {
                    ++messageTimer;
                    showMessage = false;
                    drawSendFailed(g);

                    if (messageTimer >= 5)
                    {
                        canScrollUp = false;
                        canScrollDown = false;
                        lineScroll = 0;
                        nextScene = 1;
                        SmsSender.failed = false;
                        messageTimer = 0;
                    }
                }

                if (showMessage)
                {
                    drawSending(g);
                }

                if (SmsSender.sent && messageArmed)
                {
                    ++messageTimer;
                    showMessage = true;
                    drawSending(g);

                    // A successful scene-10 send raises progress, saves through SaveUtil.saveState
                    // and then shows the scene-9 offer.
                    if (messageTimer >= 5)
                    {
                        ++progress;
                        SaveUtil.saveState(1);
                        smsType = 3;
                        textScroll = 150;
                        lineScroll = 0;
                        nextScene = 9;
                        showMessage = false;
                        messageTimer = 0;
                        messageArmed = false;
                    }
                }

                break;
            case 11:
                drawMessage(g);

                if (sendPending)
                {
                    sendSms();
                    drawSending(g);
                    messageArmed = true;
                }

                if (SmsSender.failed)
                {
                    ++messageTimer;
                    showMessage = false;
                    drawSendFailed(g);

                    if (messageTimer >= 5)
                    {
                        // After a scene-11 send, either outcome follows the same route as
                        // declining in updateFrame: a timed cover to the menu when the game is
                        // complete, else the scene-10 or scene-9 offer by progress.
                        if (GameScene.gameComplete)
                        {
                            canScrollUp = false;
                            canScrollDown = false;
                            lineScroll = 0;
                            startTransition(1, true);
                        }
                        else if (progress < worldIndex * 3 + levelIndex)
                        {
                            nextScene = 10;
                            smsType = 4;
                            textScroll = 150;
                            lineScroll = 0;
                        }
                        else
                        {
                            nextScene = 9;
                            smsType = 3;
                            textScroll = 150;
                            lineScroll = 0;
                        }

                        SmsSender.failed = false;
                        messageTimer = 0;
                    }
                }

                if (showMessage)
                {
                    drawSending(g);
                }

                if (SmsSender.sent && messageArmed)
                {
                    ++messageTimer;
                    showMessage = true;
                    drawSending(g);

                    if (messageTimer >= 5)
                    {
                        showMessage = false;

                        if (GameScene.gameComplete)
                        {
                            canScrollUp = false;
                            canScrollDown = false;
                            lineScroll = 0;
                            startTransition(1, true);
                        }
                        else if (progress < worldIndex * 3 + levelIndex)
                        {
                            nextScene = 10;
                            smsType = 4;
                            textScroll = 150;
                            lineScroll = 0;
                        }
                        else
                        {
                            nextScene = 9;
                            smsType = 3;
                            textScroll = 150;
                            lineScroll = 0;
                        }

                        messageTimer = 0;
                        messageArmed = false;
                    }
                }

                break;
            default:
                break;
        }

        // The cover box is drawn last over the scene, clipped to the growing rectangle: text 44
        // for a timed cover, otherwise text 41 followed by "...".
        if (transitionMode == 1)
        {
            g.setClip((screenWidth >> 1) - (zoomX >> 16), (screenHeight >> 1) - (zoomY >> 16), zoomX >> 15, zoomY >> 15);
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(16777215);

            if (timedTransition)
            {
                g.drawString(StreamReader.getText(44), screenWidth >> 1, screenHeight >> 1, Graphics.BOTTOM | Graphics.HCENTER);
            }
            else
            {
                g.drawString(StreamReader.getText(41) + "...", screenWidth >> 1, screenHeight >> 1, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }

        // Pause box shown over scenes other than the game itself
        if (menuOpen && activeScene != 2)
        {
            int textY = font.getBaselinePosition() / 2 + textOffset;
            String label = "->" + StreamReader.getText(42) + "<-";
            int boxWidth = font.stringWidth(label) + 16;
            int boxHeight = font.getHeight() + 24;
            int boxX = screenWidth - boxWidth >> 1;
            int boxY = screenHeight - boxHeight >> 1;

            g.setColor(0);
            g.drawRect(boxX, boxY, boxWidth + 1, boxHeight + 1);
            g.setColor(16777215);
            g.drawRect(boxX - 1, boxY - 1, boxWidth + 1, boxHeight + 1);
            g.setColor(0, 115, 170);
            g.fillRect(boxX, boxY, boxWidth, boxHeight);

            int lineY = boxY + (4 + font.getHeight());
            g.setColor(0);
            g.drawString(label, (screenWidth >> 1) + 1, lineY + textY + 1, Graphics.BOTTOM | Graphics.HCENTER);
            g.setColor(16777215);
            g.drawString(label, screenWidth >> 1, lineY + textY, Graphics.BOTTOM | Graphics.HCENTER);
            return;
        }
    }

    /**
     * Runs updateFrame and a repaint every 66 ms with fixed-delay scheduling.
     */
    public final void startLoop()
    {
        startTimer(66, 1);
    }

    public final void releaseLoop()
    {
        stopTimer();
    }

    /**
     * Stops the loop the same way releaseLoop does; startLoop builds a new Timer afterwards.
     */
    public final void disposeLoop()
    {
        stopTimer();
    }

    /**
     * Maps a key code to its flag bits. KEY_NUM1 gives 5 and KEY_NUM3 gives 6, setting the up bit
     * 4 together with bit 1 or 2 as a diagonal. Unlisted codes give 0.
     */
    public final byte keyToFlag(int keyCode)
    {
        try
        {
            switch (keyCode)
            {
                case -7:
                    return 64;
                case -6:
                    return 32;
                case -5:
                case KEY_NUM5:
                    return 16;
                case -4:
                case KEY_NUM6:
                    return 2;
                case -3:
                case KEY_NUM4:
                    return 1;
                case -2:
                case KEY_NUM8:
                    return 8;
                case -1:
                case KEY_NUM2:
                    return 4;
                case KEY_NUM1:
                    return 5;
                case KEY_NUM3:
                    return 6;
                default:
                    break;
            }
        }
        catch (Exception exception) {}

        return 0;
    }

    /**
     * ORs the flag into keyFlags and stores it as lastKey; an unmapped key stores 0 in lastKey.
     */
    public final void pressKey(int keyCode)
    {
        byte flag = keyToFlag(keyCode);
        keyFlags |= flag;
        lastKey = flag;
    }

    /**
     * Clears every bit of the key's flag, so releasing KEY_NUM1 also clears bit 4 even while
     * KEY_NUM2 is still held.
     */
    public final void releaseKey(int keyCode)
    {
        keyFlags &= ~keyToFlag(keyCode);
    }

    /**
     * Clears input and sets suspended; the call is ignored when already suspended. showNotify
     * calls it.
     */
    public final void markSuspended()
    {
        if (suspended)
        {
            return;
        }

        keyFlags = 0;
        lastKey = -1;
        suspended = true;
    }

    /**
     * Opens the pause box with row 0 highlighted; does nothing if it is already open.
     */
    private void openMenu()
    {
        if (menuOpen)
        {
            return;
        }

        // Makes the next game-scene paint clear the whole screen before drawing. Play time is
        // counted only for the game scene.
        clearPending = 1;
        menuOpen = true;
        menuSelection = 0;

        if (activeScene == 2)
        {
            accumulatePlayTime();
        }
    }

    /**
     * Only when suspended, opens the pause box and clears the flag; hideNotify calls it during
     * scene 2 or a cover transition.
     */
    public final void resumeGame()
    {
        if (!suspended)
        {
            return;
        }

        openMenu();
        suspended = false;
    }

    public final void setSize(int width, int height)
    {
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * The first paint is skipped. Without double buffering, the scene is drawn into backBuffer and
     * then copied to the screen in one drawImage.
     */
    public final void paint(Graphics g)
    {
        if (firstPaint)
        {
            firstPaint = false;
            return;
        }

        if (isDoubleBuffered())
        {
            renderScene(g);
            return;
        }

        renderScene(bufferGraphics);
        g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public final void keyPressed(int keyCode)
    {
        pressKey(keyCode);
    }

    public final void keyRepeated(int keyCode)
    {
    }

    public final void keyReleased(int keyCode)
    {
        releaseKey(keyCode);
    }

    public final void pointerPressed(int x, int y)
    {
    }

    public final void pointerReleased(int x, int y)
    {
    }

    public final void pointerDragged(int x, int y)
    {
    }

    /**
     * Outside scene 2 and cover transitions this only runs System.gc; otherwise it calls
     * resumeGame, which acts only if showNotify marked the screen suspended.
     */
    public final void hideNotify()
    {
        if (activeScene != 2 && transitionMode != 1)
        {
            System.gc();
            return;
        }

        resumeGame();
    }

    public final void showNotify()
    {
        markSuspended();
    }

    public final void sizeChanged(int width, int height)
    {
        setSize(width, height);
    }

    /**
     * Replaces any running task, then schedules a new one on a new Timer from time 0 every
     * periodMillis; a cancelled Timer cannot be rescheduled, so each start builds a fresh one.
     */
    public final void startTimer(int periodMillis, int mode)
    {
        if (mainTask != null)
        {
            stopTimer();
        }

        repeatMode = mode;
        period = periodMillis;

        timerRunning = true;
        secondaryRunning = false;

        // Each run checks timerRunning, drops late runs in mode 3, updates the frame and, unless
        // secondaryRunning is set, repaints. serviceRepaints waits for the paint, so a frame is
        // drawn before the task returns.
        mainTask = new TimerTask()
        {
            public final GameScreen owner;

            {
                owner = GameScreen.this;
            }

            public final void run()
            {
                if (!isRunning(owner))
                {
                    return;
                }

                // Skip frames that are already a full period late
                if (getRepeatMode(owner) == 3 && System.currentTimeMillis() - scheduledExecutionTime() >= getPeriod(owner))
                {
                    return;
                }

                owner.updateFrame();

                if (!isSecondaryRunning(owner))
                {
                    owner.repaint();
                    owner.serviceRepaints();
                }
            }
        };

        timer = new Timer();

        if (mode == 1)
        {
            timer.schedule(mainTask, 0L, periodMillis);
            return;
        }

        timer.scheduleAtFixedRate(mainTask, 0L, periodMillis);
    }

    /**
     * Cancels the timer and main task, and the secondary pair when secondaryRunning is set, then
     * clears the running flags so any run still queued returns at once.
     */
    public final void stopTimer()
    {
        if (timer != null)
        {
            timer.cancel();
        }

        if (mainTask != null)
        {
            mainTask.cancel();
        }

        if (secondaryRunning)
        {
            if (secondTimer != null)
            {
                secondTimer.cancel();
            }

            if (secondTask != null)
            {
                secondTask.cancel();
            }
        }

        timerRunning = false;
        secondaryRunning = false;

        secondTimer = null;
        secondTask = null;
        timer = null;
    }

    /**
     * Static accessors through which the anonymous timer task reads its owner's private fields.
     */
    public static final boolean isRunning(GameScreen screen)
    {
        return screen.timerRunning;
    }

    public static final int getRepeatMode(GameScreen screen)
    {
        return screen.repeatMode;
    }

    public static final int getPeriod(GameScreen screen)
    {
        return screen.period;
    }

    public static final boolean isSecondaryRunning(GameScreen screen)
    {
        return screen.secondaryRunning;
    }

    /**
     * Scene 0 against activeScene -1 makes the first frame build the splash scene, and
     * transitionMode -1 lets that frame reach switchScene.
     */
    static
    {
        nextScene = 0;
        activeScene = -1;
        transitionMode = -1;
        pendingScene = -1;

        // Four entries per world for the tile sheet, two worlds.
        worldScenery = new int[] { 80, 82, 40, 13172735, 81, 83, 56, 9895935 };

        // Three files per level, three levels per world and two worlds, 18 entries in all, indexed
        // by switchScene.
        levelFiles = new int[] { 61, 60, 62, 64, 63, 65, 67, 66, 68, 70, 69, 71, 73, 72, 74, 76, 75, 77 };

        textScroll = 130;
        reserveEnabled = 1;

        // Two slots, matching the cap in reserveImageSlot.
        imageCache = new byte[2][];
    }
}
