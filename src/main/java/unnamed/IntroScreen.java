/*
 * Plays the intro story as five timed dialog lines that alternate between the druid and hero
 * faces. When the lines are done, it hands off to the next scene by setting shared GameScreen
 * fields. init must run before update or paint, because both use the dialog that init creates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Intro story, shown as a sequence of dialogs. */

public final class IntroScreen {

	private int state;

	private Image druidFace, heroFace;
	private DialogBox dialog;
	private int step;

	/* ------------------------------- */

	public final void init() {
		druidFace = StreamReader.loadImage(120);
		heroFace = StreamReader.loadImage(119);
		step = 0;
		state = 0;

		dialog = new DialogBox();
	}

	public final void release() {
		heroFace = druidFace = null;
		dialog = null;
	}

	public final void update() {
		switch(state) {
			// A new line is shown only after the current dialog reports it has finished, so step
			// advances at most once per finished dialog.
			case 0: if(!dialog.isFinished()) break;
				if(step == 0) dialog.show(StreamReader.getText(27), druidFace, 3000); 
				else if(step == 1) dialog.show(StreamReader.getText(28), heroFace, 3000); 
				else if(step == 2) dialog.show(StreamReader.getText(29), druidFace, 3000); 
				else if(step == 3) dialog.show(StreamReader.getText(30), heroFace, 3000); 
				else if(step == 4) dialog.show(StreamReader.getText(31), druidFace, 3000); 
				else {
					// After the fifth line the dialog is dropped, so paint draws nothing from then
					// on.
					dialog = null;
					state++; // will go to state 1
				}
				step++;
			break;
			// Once the sequence ends, every later update writes the same GameScreen values again.
			default:
				GameScreen.nextScene = 9;
				GameScreen.textScroll = 150;
				GameScreen.smsType = 3;
				GameScreen.lineScroll	= 0;
		}
	}

	public final void paint(Graphics g) { if(dialog != null) dialog.paint(g); }
}
