/*
 * Holds shared helpers for the game screen: drawing and measuring newline-separated text in the
 * GameScreen font, and saving or restoring GameScreen statics in the "asterix" record store.
 * Record 1 holds five settings and board values; any other record number holds five values of the
 * game in progress. saveState and loadState must write and read the same fields in the same order.
 * Both return false on failure rather than throwing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class SaveUtil {

	public static int livesFound = 2;
	public static int livesTotal = 2;
	public static int specialsFound = 20;
	public static int specialsTotal = 20;
	public static int coinsFound = 10;
	public static int coinsTotal = 10;

	/**
	 * @return System.currentTimeMillis();
	 */
	public static final long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * Renders lines of text, one per '\n'-separated segment.
	 */
	public static final void drawLines(String text, int centerX, int bottomY, Graphics g) {
		// Each line is drawn font height plus two pixels below the previous one, anchored by its
		// bottom edge and centred on centerX.
		final int stride = GameScreen.font.getHeight() + 2;
		bottomY += GameScreen.textOffset;
		int subLen, offset = 0, len = text.length();

		while (true) {
			subLen = offset;
			char ch;

			// Breaks text lines
			while (true) {
				// text must be non-empty, because a character is read before any length check.
				ch = text.charAt(offset++);
				if (offset == len || ch == '\n') {
					break;
				}
			}

			// When a segment ends on '\n', offset is already past it, so offset - 1 drops it: for
			// "ab\ncd" the first pass draws substring(0, 2) = "ab". A trailing '\n' ends the loop
			// without drawing an empty line.
			g.drawString(text.substring(subLen, ch == '\n' ? offset - 1 : offset), centerX, bottomY, Graphics.BOTTOM | Graphics.HCENTER);
			bottomY += stride;
			if (offset == len) {
				break;
			}
		}
	}

	/**
	 * Measures modal's height wrt text lines.
	 */
	public static final int measureLines(String text, Graphics g) {
		int h = GameScreen.font.getHeight() + 2;
		int offset = 0, len = text.length(), totalH = 0;

		while (true) {
			if (text.charAt(offset++) == '\n') {
				totalH += h;
			}

			if (offset == len) {
				break;
			}
		}

		// Each '\n' adds one line and the last line is added here, so "ab\ncd" measures 2 * (font
		// height + 2).
		return totalH + h;
	}

	/*
	 * Store current record to RMS.
	 */
	public static final synchronized boolean saveState(int recordNumber) {
		boolean stored = false;
		RecordStore rs = null;

		try {
			rs = RecordStore.openRecordStore("asterix", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream os = new DataOutputStream(baos);

			if (recordNumber == 1) {
				os.writeInt(GameScreen.sound);
				os.writeInt(GameScreen.boardScore);
				os.writeInt(GameScreen.boardRank);
				os.writeInt(GameScreen.bonusLevels);
				os.writeInt(GameScreen.progress);
			} else {
				os.writeInt(GameScreen.worldIndex);
				os.writeInt(GameScreen.levelIndex);
				os.writeInt(GameScreen.delay);
				os.writeInt(GameScreen.totalScore);
				os.writeInt(GameScreen.lives);
			}

			os.flush();
			byte[] data = baos.toByteArray();

			// RMS record IDs start at 1 and addRecord takes the next free ID, so empty records fill
			// the IDs below recordNumber first.
			if (rs.getNumRecords() < recordNumber) {
				while (rs.getNumRecords() < recordNumber - 1) rs.addRecord(null, 0, 0);
				// For example, saving record 2 to an empty store first adds an empty record with
				// ID 1, then the data as ID 2.
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(recordNumber, data, 0, data.length);
			}

			os.close();
			// Reached only if every write succeeded; any exception skips this line and is
			// swallowed, and finally still closes the store.
			stored = true;
		} catch (Exception ex) {
			// Do nothing
		} finally {
			try { if (rs != null) rs.closeRecordStore(); } catch (Exception ex) { }
		}

		return stored;
	}

	/*
	 * Retrieve state from RMS.
	 */
	public static final synchronized boolean loadState(int recordNumber) {
		boolean stored = false;
		RecordStore rs = null;

		try {
			// The store is not created here, so loading before any save fails and returns false.
			rs = RecordStore.openRecordStore("asterix", false);
			byte[] data = rs.getRecord(recordNumber);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream is = new DataInputStream(bais);

			if (recordNumber == 1) {
				GameScreen.sound = is.readInt();
				GameScreen.boardScore = is.readInt();
				GameScreen.boardRank = is.readInt();
				GameScreen.bonusLevels = is.readInt();
				// The byte casts keep only the low eight bits of the stored int.
				GameScreen.progress = (byte) is.readInt();
			} else {
				GameScreen.worldIndex = (byte) is.readInt();
				GameScreen.levelIndex = (byte) is.readInt();
				GameScreen.delay = is.readInt();
				GameScreen.totalScore = is.readInt();
				GameScreen.lives = is.readInt();
			}

			stored = true;
		} catch (Exception ex) {
			// Do nothing
		} finally {
			try { if (rs != null) rs.closeRecordStore(); } catch (Exception ex) { }
		}

		return stored;
	}

}
