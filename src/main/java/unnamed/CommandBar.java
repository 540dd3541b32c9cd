/*
 * Shows a two-row choice at the bottom of the screen and reports the pick through the static
 * lastResult: -1 until confirmed, 0 for the left (top row) label and 1 for the right (bottom row).
 * update moves the highlight on keys 4 and 8 and confirms on 16 or 32. render draws the highlight
 * box behind the active row. Both do nothing while visible is false.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CommandBar {

    /**
     * Static, so it stays readable after the bar is hidden; only the constructor and show(true,
     * ...) reset it to -1.
     */
    public static int lastResult;
    
    private String leftLabel;
    private String rightLabel;
    private boolean leftActive = true;
    public boolean visible = false;

    public CommandBar() {
        lastResult = -1;
        leftLabel = null;
        rightLabel = null;
    }

    public final void update() {
        if (!visible) {
            return;
        }
        
        switch (GameScreen.lastKey) {
            // A row is selectable only while it has a label, so a bar with a null left label stays
            // on the right row.
            case 4:
                if (leftLabel != null) {
                    leftActive = true;
                }
                break;
                
            case 8:
                if (rightLabel != null) {
                    leftActive = false;
                }
                break;
                
            case 16:
            case 32:
                if (leftActive) {
                    lastResult = 0;
                } else {
                    lastResult = 1;
                }
                break;
        }
        
        // While the bar is visible every key is consumed here, so code that reads lastKey later in
        // the same frame sees 0.
        GameScreen.lastKey = 0;
    }

    public final void render(Graphics graphics) {
        if (!visible) {
            return;
        }
        
        int lineHeight = GameScreen.font.getHeight() + 2;
        int boxX = (GameScreen.screenWidth >> 1) - 33;
        int boxY, textColor1, textColor2;
        
        if (leftActive) {
            boxY = GameScreen.screenHeight - (lineHeight << 1);
            textColor1 = 0;
            textColor2 = 0xFFFFFF;
        } else {
            boxY = GameScreen.screenHeight - lineHeight;
            textColor1 = 0xFFFFFF;
            textColor2 = 0;
        }
        
        graphics.setColor(0);
        graphics.fillRect(boxX, boxY, 66, lineHeight);
        graphics.setColor(255, 200, 170);
        graphics.fillRect(
            boxX + 1,
            boxY,
            64,
            lineHeight - 2
        );
        
        int textYOffset = 0;
        
        // On screens 120 pixels wide or less the inactive, white label is not drawn, leaving only
        // the highlighted row.
        if (textColor1 != 0xFFFFFF || GameScreen.screenWidth > 120) {
            graphics.setColor(textColor1);
            if (leftLabel != null) {
                graphics.drawString(
                    leftLabel,
                    GameScreen.screenWidth >> 1,
                    GameScreen.screenHeight - (lineHeight << 1),
                    Graphics.TOP | Graphics.HCENTER
                );
            }
        }
        
        if (textColor2 != 0xFFFFFF || GameScreen.screenWidth > 120) {
            graphics.setColor(textColor2);
            if (rightLabel != null) {
                graphics.drawString(
                    rightLabel,
                    GameScreen.screenWidth >> 1,
                    GameScreen.screenHeight - lineHeight,
                    Graphics.TOP | Graphics.HCENTER
                );
            }
        }
    }

    public final void show(boolean enabled, boolean showLeft) {
        visible = enabled;
        leftActive = showLeft;
        if (enabled) {
            lastResult = -1;
        }
    }

    public final void setLabels(String left, String right) {
        leftLabel = left;
        rightLabel = right;
    }
}
