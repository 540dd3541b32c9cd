package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The level's results, entered when the hero reaches the goal, and the question to save. */

public final class GameScene {

	/** The game's total score, which the score-upload offer sends. */
	public static int uploadScore;
	/** True once the last level is done. */
	public static boolean gameComplete;

	private Image items;
	private CommandBar commandBar;
	private boolean saved;

	public final void enter() {
		gameComplete = !GameScreen.advanceLevel();
		GameScreen.totalScore += GameScreen.score;
		uploadScore = GameScreen.totalScore;
		items = StreamReader.loadImage(95);
		saved = false;
		commandBar = new CommandBar();
		commandBar.setLabels(StreamReader.getText(1), StreamReader.getText(0));
		commandBar.show(true, true);
	}

	public final void exit() {
		items = null;
		commandBar = null;
	}

	public final void update() {
		if (saved) {
			if (GameScreen.lastKey != -1) toOffer();
			return;
		}
		commandBar.update();
		// the right label is yes
		if (CommandBar.lastResult == 1) {
			SaveUtil.saveState(2);
			saved = true;
			commandBar.show(false, false);
		}
		else if (CommandBar.lastResult == 0) toOffer();
	}

	// the score-upload offer
	private void toOffer() {
		GameScreen.nextScene = 11;
		GameScreen.smsType = 5;
		GameScreen.textScroll = 150;
		GameScreen.lineScroll = 0;
	}

	public final void paint(Graphics g) {
		int cx = GameScreen.screenWidth >> 1;
		int line = GameScreen.font.getHeight() + 2;
		int y = 8;
		g.setColor(0);
		g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		g.setColor(0xFFFFFF);
		g.drawString(StreamReader.getText(34) + ": " + GameScreen.score, cx, y, Graphics.TOP | Graphics.HCENTER);
		g.drawString(StreamReader.getText(36) + GameScreen.playTime / 1000, cx, y += line, Graphics.TOP | Graphics.HCENTER);
		g.drawString(StreamReader.getText(35) + GameScreen.totalScore, cx, y += line, Graphics.TOP | Graphics.HCENTER);
		// coins, lives and enemies beaten (each left a special), beside their item frames
		drawCount(g, 0, SaveUtil.coinsFound, SaveUtil.coinsTotal, cx, y += line);
		drawCount(g, 2, SaveUtil.livesFound, SaveUtil.livesTotal, cx, y += line);
		drawCount(g, 5, SaveUtil.specialsFound, SaveUtil.specialsTotal, cx, y += line);
		SaveUtil.drawLines(StreamReader.getText(saved ? 47 : 46), cx, y + 2 * line, g);
		commandBar.render(g);
	}

	private void drawCount(Graphics g, int frame, int found, int total, int cx, int y) {
		ResourceLoader.drawClipped(g, items, frame * 8, 0, 8, 8, 0, cx - 24, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(found + "/" + total, cx - 12, y, Graphics.TOP | Graphics.LEFT);
	}
}
