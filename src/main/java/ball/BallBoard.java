/*
 * Runs a 7 by 7 colour-matching board: the player moves a cursor, picks a ball and swaps it with a
 * neighbour, and runs of three or more in a row or column are scored, cleared, dropped and
 * refilled. updateState is a per-frame state machine driven by elapsed milliseconds and key
 * presses. Each state waits on stateTime before handing over to trySwap, finishClear, dropColumns
 * and refillColumns, and cascades loop back through matchTiles until no run remains. Three
 * parallel 7 by 7 grids hold the board: sTile keeps each cell's colour, iQueue marks cells to
 * clear, and hTile holds the drawn tiles with their special modes. getLevel() 2 plays preset
 * layouts with no refill and ends when the board is empty or stuck, while other levels deal random
 * boards and offer hint, bomb and colour-clear powers on a shared cooldown.
 */
package ball;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class BallBoard extends BaseScreen
		implements Constants {

	/**
	 * Points per run, indexed by run length minus one, so runs shorter than 3 give nothing and a
	 * full line of 7 gives 110 before the combo multiplier.
	 */
	private static final byte RUN_SCORES[] = {
			0, 0, 30, 50, 70, 90, 110
	};

	/*
	 * Preset boards for level mode 2, aligned to the bottom rows. The low nibble
	 * of each cell is the colour plus one (0 = empty), the high nibble a special mode.
	 */
	private static byte layouts[][][] = {
			{{0, 1, 7, 2, 3, 4, 5},
					{0, 7, 1, 3, 2, 5, 4},
					{0, 7, 1, 3, 2, 5, 4}
			},

			{{0, 0, 0, 5, 7, 0, 0},
					{0, 0, 0, 2, 3, 0, 0},
					{0, 0, 0, 3, 2, 0, 0},
					{0, 5, 5, 3, 2, 7, 7}
			},

			{{3, 2, 5, 6, 7, 4, 1},
					{1, 3, 2, 5, 6, 7, 4},
					{3, 2, 5, 6, 7, 4, 1}
			},

			{{3, 0, 0, 0},
					{2, 5, 0, 0},
					{2, 5, 0, 0},
					{5, 2, 1, 7},
					{2, 4, 2, 7},
					{4, 2, 7, 2},
					{4, 3, 3, 7},
			},

			{{0, 0, 0, 7, 7, 0},
					{0, 0, 0, 6, 3, 6},
					{0, 0, 0, 3, 6, 3},
					{0, 0, 0, 6, 3, 6},
					{0, 0, 0, 3, 6, 3},
					{0, 0, 2, 6, 3, 6},
					{2, 2, 7, 3, 6, 3},
			},

			{{0, 1, 1, 2, 1, },
					{0, 2, 2, 1, 2, },
					{0, 1, 1, 2, 1, },
					{0, 2, 2, 1, 2, },
					{0, 1, 1, 2, 1, },
			},

			{{0, 0, 0, 0, 0, 2, 0, },
					{0, 0, 0, 0, 0, 1, 2, },
					{0, 0, 0, 0, 0, 1, 2, },
					{2, 6, 4, 5, 1, 2, 7, },
					{23, 2, 6, 4, 5, 1, 2, },
					{2, 6, 4, 5, 1, 2, 7, },
			},

			{{0, 0, 7, 0, 0, 0, 0, },
					{0, 0, 7, 0, 0, 0, 0, },
					{0, 6, 5, 6, 0, 0, 0, },
					{0, 2, 6, 2, 0, 0, 0, },
					{0, 6, 2, 6, 0, 0, 0, },
					{5, 5, 6, 5, 5, 0, 0, },
					{6, 5, 6, 5, 6, 0, 7, },
			},

			{{0, 3, 0, 0, 0, 0, },
					{0, 3, 0, 0, 0, 0, },
					{0, 1, 0, 0, 0, 0, },
					{0, 3, 1, 1, 0, 0, },
					{4, 5, 2, 6, 7, 3, },
					{7, 3, 5, 2, 6, 7, },
					{2, 3, 5, 2, 6, 7, },
			},

			{{0, 0, 0, 0, 0, },
					{0, 0, 5, 1, 5, },
					{0, 0, 1, 5, 1, },
					{0, 0, 5, 1, 5, },
					{0, 0, 5, 1, 5, },
					{0, 0, 1, 4, 1, },
					{0, 0, 6, 1, 7, },
			},

			{{0, 3, 3, 0, 0, 0, 0, },
					{7, 7, 6, 0, 0, 0, 0, },
					{6, 6, 2, 0, 0, 0, 0, },
					{2, 2, 5, 0, 0, 0, 0, },
					{5, 5, 1, 0, 5, 1, 4, },
					{1, 1, 4, 0, 5, 1, 4, },
					{4, 4, 7, 5, 1, 4, 3, },
			},

			{{2, 1, 0, 1, 2, },
					{1, 2, 1, 2, 1, },
					{2, 1, 2, 1, 2, },
					{1, 2, 1, 2, 1, },
					{2, 1, 2, 1, 2, },
			},

	};

	public static int level = -1;
	/**
	 * Frames since the title caption appeared; drawBoard advances it once per draw and drops the
	 * images after frame 30.
	 */
	private int captionFrame;
	private boolean showCaption;
	private Image captionImages[];
	private Image resultImage;
	/**
	 * Five score thresholds for the title captions, checked in order as level rises.
	 */
	private static final int titleScores[] = {
			500000,
			1000000,
			5000000,
			9999999,
			10000000
	};
	private GameCanvas input;
	/**
	 * Game-wide score and tallies; this class writes stepCount, hitCount, timerCount, bonusCount
	 * and the other counters directly.
	 */
	private GameScreen stats;

	private TimerScreen scoring;

	/**
	 * Cursor cell; in state 6 it may step one cell off the board until trySwap notices and
	 * restores it.
	 */
	private int cursorRow;

	private int cursorCol;

	/**
	 * Cell picked before the swap; trySwap swaps it with the cursor cell.
	 */
	private int selRow;

	private int selCol;

	/**
	 * Drawn tiles indexed [row][col]; each also carries the special mode that follows its colour
	 * through swaps and drops.
	 */
	private Hero hTile[][];

	private Hero selected;

	/**
	 * Colour per cell, from 0 to colourCount - 1, or 100 for empty.
	 */
	private byte sTile[][];

	/**
	 * Clear marks: a cell holds its colour while queued for clearing, else 100.
	 */
	private byte iQueue[][];

	/**
	 * Whether the last swap made a run; it picks the 350 or 700 ms wait in state 7 and the plain
	 * clear sound.
	 */
	private boolean swapMatched;

	private byte columnGaps[];

	private int deepestGap;

	private boolean pendingFill;

	/**
	 * Run starts summed over every clear pass since the last swap; above 2 and above 5 it raises
	 * the score multiplier, and above 1 it shows the combo popup.
	 */
	private byte comboCount;

	/**
	 * Clear passes since the last swap; the highest value from a cascade is kept in
	 * stats.bonusCount.
	 */
	private byte chainCount;

	public int cooldownLength = 500;

	/**
	 * Power cooldowns are counted in updateState calls, not milliseconds.
	 */
	private int bombCooldown = 500;

	private int hintCooldown = 100;

	private int colourCooldown = 500;

	/**
	 * Remaining cooldown; decremented each update and stops at -1.
	 */
	public int cooldown;

	private Image comboImage;

	private Image comboDigits;

	private static Image cursorImage;

	/**
	 * Combo popup frame, -1 when hidden; finishClear restarts it at 0.
	 */
	private int comboFrame = -1;

	public static boolean idle = false;

	private int menuSelection;

	private long cycle;

	/**
	 * Steps left in the current power: one bomb per update in state 13, one colour sweep in state
	 * 14.
	 */
	private int effectCount;

	BallBoard(GameCanvas canvas, GameScreen game, final TimerScreen bar) {
		input = canvas;
		stats = game;

		scoring = bar;
	}

	/**
	 * Sets all 49 tiles to the same state, used for whole-board phases such as the deal and the
	 * stuck-board pause.
	 */
	private void setBoardState(byte state) {
		for (int i1 = 0; i1 < 7; i1++)
			for (int j = 0; j < 7; j++)
				hTile[i1][j].setState(state);

	}

	/**
	 * Places the cursor on its start cell, lower in getLevel() 2 because layouts sit on the bottom
	 * rows, and enters state 5.
	 */
	private void createCursor() {
		setState((byte) 5);
		if (stats.getLevel() == 2) {
			cursorCol = 2;
			cursorRow = 6;
		} else {
			cursorCol = 2;
			cursorRow = 2;
		}
		selected = hTile[cursorRow][cursorCol];
		selected.setMoving(true);
	}

	/**
	 * Loops until the colour differs, so Hero.colourCount must be at least 2.
	 */
	private byte otherColour(byte colour) {
		byte newType;
		do
			newType = (byte) GameUtils.nextRandom(Hero.colourCount);
		while (newType == colour);
		return newType;
	}

	/**
	 * Stuck-board pause: state 11 with all tiles in state 6; after 2000 ms updateState ends the
	 * round in getLevel() 1 or deals a new board.
	 */
	private void disableCursor() {
		setState((byte) 11);
		setBoardState((byte) 6);
		if (selected != null)
			selected.setMoving(false);
	}

	/**
	 * Redeals until the board has no ready-made run but at least one move that makes one, so play
	 * never starts on a board that clears itself or has no move.
	 */
	private void initTiles() {
		setState((byte) 1);
		do {
			for (int i1 = 0; i1 < 7; i1++) {
				for (int j = 0; j < 7; j++) {
					byte a1 = (byte) GameUtils.nextRandom(Hero.colourCount);
					hTile[i1][j].start(a1, (byte) 1);
					hTile[i1][j].reset();
					sTile[i1][j] = a1;
				}

			}

		} while (matchTiles(false) > 0 || findHint()[0] == 0);
		setState((byte) 2);
	}

	/**
	 * Measures the same-colour run starting at (y, x), going down when down is set and right
	 * otherwise. With mark set it also marks the run in iQueue and scores it. Empty cells
	 * (100) never start a run.
	 */
	private boolean check(int y, int x, boolean down, boolean mark) {
		int i = 1;
		byte a1;
		if ((a1 = sTile[y][x]) == 100)
			return false;
		boolean flag = false;
		for (int j = (down ? y : x) + 1; j < 7; j++) {
			int i1 = down ? j : y;
			int k1 = down ? x : j;
			// The second test matters only when the start is already marked: it then stops at any
			// cell with the same mark. Example: a horizontal run at columns 0 to 3 is marked from
			// column 0; starting at column 1, column 2 holds the same mark and the count stays at
			// 1, so the run is not scored twice.
			if (sTile[i1][k1] == a1
					&& (iQueue[y][x] == 100 || iQueue[y][x] != iQueue[i1][k1])) {
				i++;
			} else {
				break;
			}
		}

		if (i >= 3) {
			flag = true;
			if (mark) {
				for (int k = 0; k < i; k++)
					iQueue[down ? y + k : y][down ? x : x + k] = a1;

				// The multiplier is in halves: a run of 4 with comboCount 4 scores 50 * 3 / 2 =
				// 75.
				byte multiplier = 2;
				if (comboCount > 5)
					multiplier = 4;
				else if (comboCount > 2)
					multiplier = 3;
				stats.addScore(RUN_SCORES[i - 1] * multiplier / 2);
				// scoring gets run length minus 2, so a run of 3 gives 1 and a run of 7 gives 5.
				scoring.addBonus(i - 2);

				// timerCount keeps the longest run seen.
				if (i > stats.timerCount)
					stats.timerCount = (byte) i;
			}
		}
		return flag;
	}

	/**
	 * Each attempt counts in stepCount and resets comboCount and chainCount for the new cascade.
	 * With no run the colours are swapped back at once and state 7 only plays the bounce back.
	 */
	private void trySwap() {
		setState((byte) 7);
		stats.stepCount++;
		comboCount = 0;
		chainCount = 0;
		pendingFill = true;
		if (cursorRow >= 0 && cursorRow < 7 && cursorCol >= 0
				&& cursorCol < 7) {
			swapTile(sTile, selRow, selCol,
					cursorRow, cursorCol);
			// matchTiles(true) also marks and scores the runs, so points are added at swap time,
			// before the clear animation.
			swapMatched = matchTiles(true) > 0;
			hTile[selRow][selCol].startBounce(swapMatched,
					cursorRow, cursorCol);
			hTile[cursorRow][cursorCol].startBounce(swapMatched,
					selRow, selCol);
			if (!swapMatched) {
				swapTile(sTile, cursorRow,
						cursorCol, selRow, selCol);
				input.playSound(257);
			} else {
				// i1 counts the current streak, j1 keeps the longest in the selected cell's column
				// and k1 the longest in its row; both scan the whole line, not only runs through
				// the cell.
				int i1 = 0;
				int j1 = 0;
				int k1 = 0;
				if (hTile[selRow][selCol]
						.getMode() == 0) {
					byte a1 = sTile[selRow][selCol];
					for (int j = 0; j < 7; j++)
						if (sTile[j][selCol] == a1)
							i1++;
						else {
							if (j1 < i1)
								j1 = i1;
							i1 = 0;
						}

					if (j1 < i1)
						j1 = i1;
					i1 = 0;
					for (int k = 0; k < 7; k++)
						if (sTile[selRow][k] == a1)
							i1++;
						else {
							if (k1 < i1)
								k1 = i1;
							i1 = 0;
						}

					if (k1 < i1)
						k1 = i1;
					i1 = 0;
					// Five in a line, or runs of at least 3 both ways, make a mode 3 tile; a run
					// of 4 makes mode 1 in getLevel() 2 or a random mode 1 or 2 elsewhere. Setting
					// iQueue back to 100 keeps this cell on the board as the special instead of
					// clearing it.
					if (k1 >= 5 || j1 >= 5 || k1 >= 3 && j1 >= 3) {
						hTile[selRow][selCol].setMode((byte) 3);
						/* Give the special tile a new random colour. */
						if (idle) {
							a1 = otherColour(sTile[selRow][selCol]);
							sTile[selRow][selCol] = a1;
						}
						iQueue[selRow][selCol] = (byte) 100;
					} else if (k1 == 4 || j1 == 4) {
						if (stats.getLevel() == 2)
							hTile[selRow][selCol].setMode((byte) 1);
						else if (GameUtils.nextRandom(2) == 0)
							hTile[selRow][selCol].setMode((byte) 1);
						else
							hTile[selRow][selCol].setMode((byte) 2);
						/* Give the special tile a new random colour. */
						if (idle) {
							a1 = otherColour(sTile[selRow][selCol]);
							sTile[selRow][selCol] = a1;
						}
						iQueue[selRow][selCol] = (byte) 100;
					}
				}
				// Same test for the cell the selection moved into.
				if (hTile[cursorRow][cursorCol].getMode() == 0) {
					int l1 = 0;
					int i2 = 0;
					byte a2 = sTile[cursorRow][cursorCol];
					for (int l = 0; l < 7; l++)
						if (sTile[l][cursorCol] == a2)
							i1++;
						else {
							if (l1 < i1)
								l1 = i1;
							i1 = 0;
						}

					if (l1 < i1)
						l1 = i1;
					i1 = 0;
					for (int i3 = 0; i3 < 7; i3++)
						if (sTile[cursorRow][i3] == a2)
							i1++;
						else {
							if (i2 < i1)
								i2 = i1;
							i1 = 0;
						}

					if (i2 < i1)
						i2 = i1;
					if (i2 >= 5 || l1 >= 5 || i2 >= 3 && l1 >= 3) {
						hTile[cursorRow][cursorCol]
								.setMode((byte) 3);
						/* Give the special tile a new random colour. */
						if (idle) {
							byte a1 = otherColour(sTile[cursorRow][cursorCol]);
							sTile[cursorRow][cursorCol] = a1;
						}
						iQueue[cursorRow][cursorCol] = (byte) 100;
					} else if (i2 == 4 || l1 == 4) {
						if (stats.getLevel() == 2)
							hTile[cursorRow][cursorCol]
									.setMode((byte) 1);
						else if (GameUtils.nextRandom(2) == 0)
							hTile[cursorRow][cursorCol]
									.setMode((byte) 1);
						else
							hTile[cursorRow][cursorCol]
									.setMode((byte) 2);
						/* Give the special tile a new random colour. */
						if (idle) {
							byte a1 = otherColour(sTile[cursorRow][cursorCol]);
							sTile[cursorRow][cursorCol] = a1;
						}
						iQueue[cursorRow][cursorCol] = (byte) 100;
					}
				}

			}
		} else {
			// Off-board target: restore the cursor and reject without touching the grids.
			cursorRow = selRow;
			cursorCol = selCol;
			undoSwap();
		}
	}

	/**
	 * Rejects a swap: back to state 5 with both tiles in state 2 and the cursor shown; levelCount
	 * counts each rejected swap.
	 */
	private void undoSwap() {
		setState((byte) 5);
		hTile[cursorRow][cursorCol].setState((byte) 2);
		selected.setState((byte) 2);
		selected.setMoving(true);
		stats.levelCount++;
	}

	/**
	 * Enters state 8 and sets every marked tile to state 7, which drawBoard paints last. swapped
	 * is false for cascade passes, which count in missCount and update the best chain in
	 * bonusCount.
	 */
	private void finishClear(boolean swapped) {
		setState((byte) 8);
		// Highest special mode among the cleared cells; it picks a single sound, so a mode 3 among
		// them overrides modes 1 and 2.
		byte byte1 = 0;
		for (int i1 = 0; i1 < 7; i1++) {
			for (int j = 0; j < 7; j++)
				if (iQueue[i1][j] != 100) {
					if (byte1 < hTile[i1][j].getMode())
						byte1 = hTile[i1][j].getMode();
					hTile[i1][j].setState((byte) 7);
					if (stats.getLevel() == 2)
						sTile[i1][j] = 100;
				}

		}

		chainCount++;
		comboFrame = 0;
		if (!swapped) {
			if (chainCount > stats.bonusCount)
				stats.bonusCount = chainCount;
			stats.missCount++;
		}
		if (byte1 > 0)
			switch (byte1) {
				case 2: // '\002'
					input.playSound(514);
					break;

				case 1: // '\001'
					input.playSound(520);
					break;

				case 3: // '\003'
					input.playSound(516);
					break;
			}
		else if (swapMatched)
			input.playSound(519);
	}

	/**
	 * Compacts each column downward, working bottom-up in alternating stretches: unmarked cells at
	 * the bottom stay, each stretch of marked cells adds to byte1, and the unmarked cells above
	 * slide down by byte1. Example: rows 4 and 5 marked; row 6 stays, byte1 becomes 2, rows 3 to 0
	 * move to rows 5 to 2, and rows 0 and 1 become empty.
	 */
	private void dropColumns() {
		setState((byte) 9);
		deepestGap = 0;
		for (int i = 0; i < 7; i++) {
			int j = 6;
			byte byte1 = 0;
			while (j >= 0) {
				for (; j >= 0 && iQueue[j][i] == 100; j--)
					;
				for (; j >= 0 && iQueue[j][i] != 100; j--)
					byte1++;
				for (; j >= 0 && iQueue[j][i] == 100; j--) {
					int i1 = j + byte1;
					byte a1 = sTile[j][i];
					hTile[i1][i].startLane(byte1, a1);
					// A special mode moves with its tile and is cleared at the source, so it is
					// not left behind in the vacated cell.
					if (hTile[j][i].getMode() != 0) {
						hTile[i1][i].setMode(hTile[j][i].getMode());
						hTile[j][i].reset();
					} else
						hTile[i1][i].reset();
					sTile[i1][i] = a1;
				}

			}

			for (int k = 0; k < byte1; k++) {
				hTile[k][i].start((byte) 100, (byte) 0);
				sTile[k][i] = 100;
			}
			// columnGaps tells refillColumns how many cells to fill. deepestGap sets how long the
			// falls are given.
			columnGaps[i] = byte1;
			if (byte1 > deepestGap)
				deepestGap = byte1;
		}

		pendingFill = false;
	}

	/**
	 * Fills the cells dropColumns emptied with new random colours, each falling from its column's
	 * gap height; runs among them are found in state 10.
	 */
	private void refillColumns() {
		setState((byte) 10);
		for (int i1 = 0; i1 < 7; i1++) {
			for (int j = 0; j < columnGaps[i1]; j++) {
				byte byte1 = (byte) GameUtils.nextRandom(Hero.colourCount);
				hTile[j][i1].startLane(columnGaps[i1], byte1);

				hTile[j][i1].reset();
				sTile[j][i1] = byte1;
			}

		}

	}

	/**
	 * Tries swapping (y, x) with the cell below (down) or to the right. It tests only start
	 * cells whose run could pass through a swapped cell, then swaps back, so sTile and the modes
	 * end up unchanged.
	 */
	private boolean match(boolean down, int y, int x) {
		boolean flag = false;
		int dx = down ? y + 1 : y;
		int dy = down ? x : x + 1;
		// dx and dy are the neighbour's row and column; a swap past the last row or column is
		// skipped.
		if (dx < 7 && dy < 7) {
			swapTile(sTile, y, x, dx, dy);
			// A vertical run through a swapped cell starts at most two rows above it, a horizontal
			// one at most two columns left of it. Example: swapping (3, 3) right tests vertical
			// starts in rows 1 to 5, columns 3 to 5, then horizontal starts in rows 3 to 4,
			// columns 1 to 6.
			int ctx = Math.max(y - 2, 0);
			int cty = Math.min(y + (down ? 3 : 2), 6);
			int cdy = Math.min(x + (down ? 1 : 2), 6);
			for (int ty = ctx; ty <= cty; ty++) {
				for (int tx = x; tx <= cdy; tx++)
					if (check(ty, tx, true, false)) {
						flag = true;
						break;
					}

			}

			if (!flag) {
				int x2 = Math.max(x - 2, 0);
				int k2 = Math.min(x + (down ? 2 : 3), 6);
				int l2 = Math.min(y + (down ? 2 : 1), 6);
				for (int j3 = y; j3 <= l2; j3++) {
					for (int y2 = x2; y2 <= k2; y2++)
						if (check(j3, y2, false, false)) {
							flag = true;
							break;
						}

				}

			}
			swapTile(sTile, dx, dy, y, x);
		}
		return flag;
	}

	/**
	 * Returns the count of cells that start a run plus the cells swept in by specials, not the
	 * total cleared; a lone run of 3 gives 1. Without mark nothing is marked, so specials
	 * never fire.
	 */
	private int matchTiles(boolean mark) {
		// Clearing old marks lets check count runs from any start in this pass.
		fillEmpty(iQueue);
		int chain = 0;
		for (int i1 = 0; i1 < 7; i1++) {
			for (int j = 0; j < 7; j++) {
				boolean x = check(i1, j, false, mark);
				boolean y = check(i1, j, true, mark);
				if (x || y)
					chain++;
			}

		}

		if (mark)
			comboCount += chain;
		// Specials sweep: mode 1 takes the eight neighbours, mode 2 the whole row, mode 3 the row
		// and column, and each newly marked cell adds one to the count. Example: a mode 2 tile
		// inside a horizontal run of 3 adds the row's other 4 cells.
		if (chain > 0) {
			for (int posX = 0; posX < 7; posX++)
				for (int posY = 0; posY < 7; posY++) {
					byte mode;
					if (iQueue[posX][posY] == 100
							|| (mode = hTile[posX][posY].getMode()) == 0
							|| hTile[posX][posY].isPending())
						continue;
					switch (mode) {
						case 1: // '\001'
							if (posX > 0) {
								if (iQueue[posX - 1][posY] == 100) {
									chain++;
									iQueue[posX - 1][posY] = sTile[posX - 1][posY];
								}
								if (posY > 0 && iQueue[posX - 1][posY - 1] == 100) {
									chain++;
									iQueue[posX - 1][posY - 1] = sTile[posX - 1][posY - 1];
								}
								if (posY < 6 && iQueue[posX - 1][posY + 1] == 100) {
									chain++;
									iQueue[posX - 1][posY + 1] = sTile[posX - 1][posY + 1];
								}
							}
							if (posX < 6) {
								if (iQueue[posX + 1][posY] == 100) {
									chain++;
									iQueue[posX + 1][posY] = sTile[posX + 1][posY];
								}
								if (posY > 0 && iQueue[posX + 1][posY - 1] == 100) {
									chain++;
									iQueue[posX + 1][posY - 1] = sTile[posX + 1][posY - 1];
								}
								if (posY < 6 && iQueue[posX + 1][posY + 1] == 100) {
									chain++;
									iQueue[posX + 1][posY + 1] = sTile[posX + 1][posY + 1];
								}
							}
							if (posY > 0 && iQueue[posX][posY - 1] == 100) {
								chain++;
								iQueue[posX][posY - 1] = sTile[posX][posY - 1];
							}
							if (posY < 6 && iQueue[posX][posY + 1] == 100) {
								chain++;
								iQueue[posX][posY + 1] = sTile[posX][posY + 1];
							}
							break;

						case 2: // '\002'
							for (int k = 0; k < 7; k++)
								if (iQueue[posX][k] == 100) {
									chain++;
									iQueue[posX][k] = sTile[posX][k];
								}

							break;

						case 3: // '\003'
							for (int l = 0; l < 7; l++)
								if (iQueue[posX][l] == 100) {
									chain++;
									iQueue[posX][l] = sTile[posX][l];
								}

							for (int j1 = 0; j1 < 7; j1++)
								if (iQueue[j1][posY] == 100) {
									chain++;
									iQueue[j1][posY] = sTile[j1][posY];
								}
							break;
					}
					// Restarting the scan lets specials caught in this blast fire as well.
					// markPending limits each special to one firing, so the rescans end. posY
					// starts at -1 because the loop's increment follows, so (0, 0) is scanned too.
					if (!hTile[posX][posY].isPending()) {
						hTile[posX][posY].markPending();
						posY = -1;
						posX = 0;
					}
				}

		}
		if (mark)
			stats.hitCount += chain;
		
		return chain;
	}

	/**
	 * Returns {direction, row, col} for the first working swap in row-major order, testing down
	 * before right at each cell: 2 means swap with the cell below, 1 with the cell to the right,
	 * and 0 means none, leaving row and col at 7.
	 */
	private int[] findHint() {
		fillEmpty(iQueue);
		int ai[];
		(ai = new int[3])[0] = 0;
		ai[1] = 0;
		while (ai[1] < 7) {
			ai[2] = 0;
			while (ai[2] < 7) {
				if (match(true, ai[1], ai[2])) {
					ai[0] = 2;
					return ai;
				}
				if (match(false, ai[1], ai[2])) {
					ai[0] = 1;
					return ai;
				}
				ai[2]++;
			}
			ai[1]++;
		}
		return ai;
	}

	/**
	 * Swaps two cells' colours in the given grid and their tiles' modes: both tiles are reset
	 * after the modes are read, then each non-zero mode is set on the other tile.
	 */
	private void swapTile(final byte bi[][], int p, int s, int i1, int p2) {
		byte byte1 = bi[p][s];
		bi[p][s] = bi[i1][p2];
		bi[i1][p2] = byte1;
		byte byte2 = hTile[p][s].getMode();
		byte byte3 = hTile[i1][p2].getMode();
		hTile[p][s].reset();
		hTile[i1][p2].reset();
		if (byte2 != 0)
			hTile[i1][p2].setMode(byte2);
		if (byte3 != 0)
			hTile[p][s].setMode(byte3);
	}

	private static void fillEmpty(byte grid[][]) {
		for (int i = 0; i < 7; i++)
			for (int k = 0; k < 7; k++)
				grid[i][k] = 100;

	}

	/**
	 * Builds the 49 tiles on a 30-pixel grid from viewX and viewY, plus the three byte grids; it
	 * must run before startLevel or reset.
	 */
	public final void initGrid() {
		hTile = new Hero[7][7];
		for (byte i = 0; i < 7; i++)
			for (byte i2 = 0; i2 < 7; i2++) {
				Hero h = new Hero(i, i2);
				h.setBounds(viewX + i2 * 30, viewY + i * 30, 30, 30);
				Hero.loadImages();
				hTile[i][i2] = h;
			}

		sTile = new byte[7][7];
		iQueue = new byte[7][7];
		columnGaps = new byte[7];
	}

	public final void startLevel() {
		setState((byte) 0);
		setBoardState((byte) 1);
		fillEmpty(sTile);
		if (stats.getLevel() == 2) {
			loadLayout();
			setState((byte) 5);
			createCursor();
		} else {
			// Example: display value 9 gives 5 + 9 / 4 = 7 colours; 12 would give 8, capped to 7.
			Hero.colourCount = (byte) (5 + PuzzleBoard.getInstance().getDisplayValue(stats
					.getLevel()) / 4);
			if (Hero.colourCount > 7)
				Hero.colourCount = 7;
			initTiles();
		}
		comboCount = 0;
		cooldown = 0;
		cycle = 0;
		for (int i1 = 0; i1 < 7; i1++) {
			for (int j = 0; j < 7; j++) {
				Hero.loadImages();
				// Zeroing each tile's time starts its animation fresh.
				hTile[i1][j].time = 0L;
			}

		}

	}

	/**
	 * Loads the preset picked by PuzzleBoard's display value for level 2, aligned to the bottom: a
	 * three-row layout fills rows 4 to 6, and columns past the layout width stay empty. Every tile
	 * is first started empty in state 2.
	 */
	private void loadLayout() {
		int level = PuzzleBoard.getInstance().getDisplayValue(2);
		byte layout[][] = layouts[level];
		int delta = 7 - layout.length;
		fillEmpty(sTile);
		for (int i = 0; i < 7; i++)
			for (int j = 0; j < 7; j++) {
				hTile[i][j].start((byte) 100, (byte) 2);
				hTile[i][j].reset();
			}

		for (int i1 = delta; i1 < 7; i1++) {
			for (int j1 = 0; j1 < layout[0].length; j1++) {
				byte byte1 = (byte) ((layout[i1 - delta][j1] & 0xf) - 1);
				byte byte2 = (byte) ((layout[i1 - delta][j1] & 0xf0) >> 4);
				if (byte1 == -1)
					byte1 = 100;
				hTile[i1][j1].start(byte1, (byte) 2);
				if (byte2 != 0)
					hTile[i1][j1].setMode(byte2);
				sTile[i1][j1] = byte1;
			}

		}
	}

	/**
	 * Level 2 end check: the loop only finds the first non-empty cell, so findHint runs at most
	 * once; no move there opens the retry menu (state 16), while an all-empty board is cleared
	 * (state 15).
	 */
	private void checkNoMoves() {
		for (int i1 = 0; i1 < 7; i1++)
			for (int j = 0; j < 7; j++)
				if (sTile[i1][j] != 100) {
					if (findHint()[0] == 0) {
						selected.setMoving(false);
						setState((byte) 16);
						menuSelection = 0;
					}
					return;
				}

		selected.setMoving(false);
		setState((byte) 15);
	}

	/**
	 * Paints tiles in two passes so the ones being cleared (state 7) lie above the rest, then the
	 * combo popup, the cursor, the end screens and the title caption.
	 */
	public final void drawBoard(Graphics g) {
		for (int i = 0; i < 7; i++)
			for (int k = 0; k < 7; k++)
				if (hTile[i][k].getState() != 7)
					hTile[i][k].draw(g);

		for (int j = 0; j < 7; j++)
			for (int l = 0; l < 7; l++)
				if (hTile[j][l].getState() == 7)
					hTile[j][l].draw(g);

		if (stats.getLevel() != 2 && comboCount > 0) {
			if (comboCount > 1 && comboFrame >= 0) {
				int x;
				int y;
				// Slide-in: over frames 0 to 4 x moves toward the centre, then holds; frame 2 puts
				// it at viewX + viewWidth / 4 plus half the image width plus 10. comboFrame
				// advances per draw call and hides the popup after frame 16.
				if (comboFrame <= 4) {
					x = viewX + viewWidth * comboFrame / 4 / 2
							+ (comboImage.getWidth() + 20) / 2;
					y = viewY + (viewHeight >> 1) - 20;
				} else {
					x = viewX + (viewWidth >> 1)
							+ (comboImage.getWidth() + 20) / 2;

					y = viewY + (viewHeight >> 1) - 20;
				}
				int n;

				// Digits are drawn right to left, each clipped to one 20-pixel cell of the strip.
				// Combo 12 draws 2 at x-20, then 1 at x-40. The combo image is then anchored
				// TOP|RIGHT at the leftmost digit.
				for (n = comboCount; n > 0; n /= 10) {
					int digit = n % 10;
					x -= 20;
					g.setClip(x, y, 20, 24);
					g.drawImage(comboDigits, x - digit * 20, y, 0);
				}

				// Restores a 320 by 240 clip after the per-digit clipping.
				g.setClip(0, 0, 320, 240);
				g.drawImage(comboImage, x, y, 24);
				if (comboFrame >= 16)
					comboFrame = -1;
				else
					comboFrame++;
			}
		}
		
		if (selected != null && selected.isMoving())
			GameUtils.drawClipped(g, cursorImage, selected.viewX - 1 - 1 + 53,
					selected.viewY - 1, 33, 33, selected.animFrame * 33, 0);
		if (getState() == 15) {
			if (resultImage == null)
				resultImage = GameUtils.loadImage("gongxiguoguan.png");
			// Anchor 33 is HCENTER | BOTTOM in MIDP Graphics, so the picture sits just above the
			// board centre; resultImage is loaded lazily and shared by states 15 and 16.
			g.drawImage(resultImage, viewX + viewWidth / 2, viewY + viewHeight / 2, 33);
			GameCanvas.drawSoftIcon(g, 0, 0);
		}
		if (getState() == 16) {
			if (resultImage == null)
				resultImage = GameUtils.loadImage("tuichuchonglai.png");
			// Left box is retry (menuSelection 0), right box is exit; the chosen one is green, the
			// other red.
			g.setColor(menuSelection == 0 ? 0xFF00 : 0xFF0000);
			g.fillRect(viewX + viewWidth / 2 - 60, viewY + viewHeight / 2 - 35, 60, 35);
			g.setColor(menuSelection == 1 ? 0xFF00 : 0xFF0000);
			g.fillRect(viewX + viewWidth / 2, viewY + viewHeight / 2 - 35, 60, 35);
			g.drawImage(resultImage, viewX + viewWidth / 2, viewY + viewHeight / 2, 33);
			GameCanvas.drawSoftIcon(g, 0, 0);
		}

		// Caption timeline in draw calls: frames 0 to 9 drop the first image from y 0 to 90,
		// frames 10 to 19 slide the second in from the left edge at y 135, frames 20 to 30 hold
		// both centred, then the images are released.
		if (showCaption) {
			if (captionFrame > 30) {
				captionImages = null;
				showCaption = false;
			} else if (captionFrame < 10)
				g.drawImage(captionImages[0], 160, captionFrame * 10, 17);
			else if (captionFrame < 20) {
				g.drawImage(captionImages[0], 160, 100, 17);
				g.drawImage(captionImages[1], (captionFrame - 10) * 12, 135, 17);
			} else {
				g.drawImage(captionImages[0], 160, 100, 17);
				g.drawImage(captionImages[1], 160, 135, 17);
			}
			captionFrame++;
		}
	}

	/**
	 * Advances one frame by elapsed ms: title caption check, power keys, one step of the state
	 * machine, then every tile's animation. Returns -1 to stay, or 11 when the player leaves from
	 * the cleared screen or the stuck menu.
	 */
	public final int updateState(final long elapsed) {
		cycle += elapsed;
		stateTime += elapsed;
		// level starts at -1, so the first threshold checked is titleScores[0]. Passing 500000
		// raises level to 0 and shows ec0.png. level is static and carries over to new boards.
		if (stats.getLevel() == 3
				&& stats.score > titleScores[level + 1]) {
			level++;
			showCaption = true;
			captionFrame = 0;
			captionImages = new Image[2];
			captionImages[0] = GameUtils.loadImage("caption.png");
			captionImages[1] = GameUtils.loadImage(new StringBuffer().append("ec").append(level).append(".png").toString());
			input.playSound(521);
		}
		
		// Power keys work only once cooldown reaches 0. Each use reloads it with that power's own
		// length, which cooldownLength keeps.
		if (cooldown >= 0)
			cooldown--;
		
		if (stats.getLevel() != 2 && cooldown <= 0
				&& (getState() == 5 || getState() == 6)) {
			// Hint blinks the first movable pair and returns to state 5 from either cursor state.
			if (input.isKeyPressed(2048)) {
				
				int dir;
				int p[];
				if ((dir = (p = findHint())[0]) != 0) {
					int n20 = p[1];
					int mx = p[2];
					hTile[n20][mx].setBlink(true);
					switch (dir) {
						case 1:
							hTile[n20][mx + 1].setBlink(true);
							break;

						case 2:
							hTile[n20 + 1][mx].setBlink(true);
							break;
					}
				}
				setState((byte) 5);
				cooldownLength = hintCooldown;
				cooldown = cooldownLength;
			} else if (input.isKeyPressed(2) && getState() != 0xd && getState() != 0xe) {
				effectCount = 10;
				setState((byte) 0xd);
				cooldownLength = bombCooldown;
				cooldown = cooldownLength;
			} else if (input.isKeyPressed(4096) && getState() != 0xd && getState() != 0xe) {
				effectCount = 1;
				setState((byte) 0xe);
				cooldownLength = colourCooldown;
				cooldown = cooldownLength;
			}
		}
		
		switch (getState()) {
			case 2: // '\002'
				if (stateTime > 100L) {
					setState((byte) 3);
					setBoardState((byte) 2);
				}
				break;

			case 3: // '\003'
				if (stateTime > 1L)
					createCursor();
				break;

			// Arrow keys wrap around the board edges here; the select key moves to state 6 only on
			// a tile that is not finished.
			case 5: // '\005'
				if (input.isKeyPressed(32800))
					cursorCol = cursorCol == 0 ? 6 : cursorCol - 1;
				else if (input.isKeyPressed(65664))
					cursorCol = (cursorCol + 1) % 7;
				else if (input.isKeyPressed(8200))
					cursorRow = cursorRow == 0 ? 6 : cursorRow - 1;
				else if (input.isKeyPressed(16896))
					cursorRow = (cursorRow + 1) % 7;
				selected.setMoving(false);
				selected = hTile[cursorRow][cursorCol];
				selected.setMoving(true);
				if (input.isKeyPressed(131136) && !selected.isFinished()) {
					selected.setState((byte) 3);
					setState((byte) 6);
				}
				break;

			// Select again cancels; a direction moves the cursor one cell with no wrap, possibly
			// off the board, and trySwap validates it.
			case 6: // '\006'
				if (input.isKeyPressed(131136)) {
					setState((byte) 5);
					selected.setState((byte) 2);
					break;
				}
				selRow = cursorRow;
				selCol = cursorCol;
				selected.setMoving(false);
				if (input.isKeyPressed(32800)) {
					cursorCol--;
					trySwap();
				} else if (input.isKeyPressed(65664)) {
					cursorCol++;
					trySwap();
				} else if (input.isKeyPressed(8200)) {
					cursorRow--;
					trySwap();
				} else if (input.isKeyPressed(16896)) {
					cursorRow++;
					trySwap();
				}
				break;

			// The bounce back waits twice as long as a matching swap; on a match both tiles
			// restart with their new colours before clearing.
			case 7: // '\007'
				if (stateTime > (swapMatched ? 350 : 700))
					if (swapMatched) {
						Hero picked = hTile[selRow][selCol];
						selected = hTile[cursorRow][cursorCol];
						picked.start(sTile[selRow][selCol], (byte) 2);
						selected.start(sTile[cursorRow][cursorCol],
								(byte) 2);
						finishClear(true);
					} else {
						undoSwap();
						cursorRow = selRow;
						cursorCol = selCol;
					}
				break;

			// 800 ms of clear animation before the columns collapse.
			case 8: // '\b'
				if (stateTime > 800L)
					dropColumns();
				break;

			case 9: // '\t'
				// The wait scales with the longest fall: a gap of 3 waits 250 ms. Level 2 has no
				// refill, so it rechecks runs at once and otherwise checks for an empty or stuck
				// board.
				if (stateTime > 100 + deepestGap * 50)
					if (stats.getLevel() == 2) {
						setState((byte) 5);
						selected.setMoving(true);
						if (matchTiles(true) > 0)
							finishClear(false);
						else
							checkNoMoves();
					} else {
						refillColumns();
					}
				break;

			case 10: // '\n'
				int fallTime = deepestGap * 50;
				// Cascade loop: new runs go back to state 8; otherwise after another 150 ms a
				// board with no move counts in rowCount and is redealt via state 11, a bar above
				// 98 percent ends the level and submits the score, and anything else returns
				// control to the player.
				if (stateTime > fallTime)
					if (matchTiles(true) > 0)
						finishClear(false);
					else if (stateTime > fallTime + 150) {
						fillEmpty(iQueue);
						if (findHint()[0] == 0) {
							stats.rowCount++;
							disableCursor();
						} else if (stats.barPercent > 98) {
							setState((byte) 0xf);
							ScoreStore.playerName = ScoreStore.nameInput;
							ScoreStore.submitScore(GameCanvas.getGameScreen().score,
									GameCanvas.getGameScreen().getLevel());
						} else {
							setState((byte) 5);
							selected.setMoving(true);
						}
					}
				break;

			case 11: // '\013'
				if (stateTime > 2000L) {
					if (stats.getLevel() == 1) {
						stats.endRound();
						break;
					}
					initTiles();
				}
				break;

			// Bomb: one random cell per update while effectCount lasts, then after 800 ms the
			// bonus and the drop; zeroed combo counters keep the popup hidden.
			case 13: // '\r'
				if (effectCount > 0) {
					bombRandomCell();
				} else {
					comboCount = 0;
					chainCount = 0;
					comboFrame = -1;
					if (stateTime > 800L) {
						scoring.addBonus(6);
						dropColumns();
					}
				}
				break;

			// Colour clear sweeps once, then follows the same drop path as the bomb without the
			// bonus.
			case 14: // '\016'
				if (effectCount > 0) {
					clearColorGroup();
				} else {
					comboCount = 0;
					chainCount = 0;
					comboFrame = -1;
					if (stateTime > 800L)
						dropColumns();
				}
				break;
			// Cleared screen: confirm advances PuzzleBoard progress for this level and leaves with
			// 11.
			case 15: // '\017'
				if (input.isKeyPressed(655360)) {
					resultImage = null;
					PuzzleBoard puzzleBoard = PuzzleBoard.getInstance();
					puzzleBoard.increment(stats.getLevel());
					return 11;
				}
				break;
			case 16: // '\020'
				// Retry rebuilds the preset board through reset; exit returns 11; left and right
				// choose between them.
				if (input.isKeyPressed(655360)) {
					if (menuSelection == 0) {
						reset();
						resultImage = null;
						break;
					}
					return 11;
				}
				if (input.isKeyPressed(32800)) {
					menuSelection = 0;
					break;
				}
				if (input.isKeyPressed(65664))
					menuSelection = 1;
				break;
		}
		for (int i1 = 0; i1 < 7; i1++)
			for (int j = 0; j < 7; j++)
				hTile[i1][j].update(elapsed);

		return -1;
	}

	/**
	 * Loads the shared images once each; cursorImage is static, so every board uses the same copy.
	 */
	public final void loadImages() {
		cycle = 0L;
		for (int i1 = 0; i1 < 7; i1++)
			for (int j = 0; j < 7; j++)
				Hero.loadImages();

		if (comboImage == null)
			comboImage = GameUtils.loadImage("hit.png");
		if (comboDigits == null)
			comboDigits = GameUtils.loadImage("hitnum.png");
		if (cursorImage == null)
			cursorImage = GameUtils.loadImage("light.png");
	}

	/**
	 * Marks every not-yet-marked cell of one random colour for clearing, 10 points each, with a
	 * bonus of count minus 2 as a run would give.
	 */
	private void clearColorGroup() {
		int targetColor = GameUtils.nextRandom(Hero.colourCount);
		int count = 0;
		for (int row = 0; row < 7; row++) {
			for (int col = 0; col < 7; col++) {
				if (sTile[row][col] == targetColor && iQueue[row][col] == 100) {
					iQueue[row][col] = sTile[row][col];
					count++;
					hTile[row][col].setState((byte) 7);
					stats.addScore(10);
				}
			}
		}
		scoring.addBonus(count - 2);
		effectCount--;
	}

	/**
	 * Picks a random cell and, if already marked, walks down its column and on through the next
	 * columns, wrapping from (6, 6) to (0, 0), to the first unmarked cell; when all 49 are marked
	 * it stops back at the start and marks nothing.
	 */
	private void bombRandomCell() {
		setState((byte) 13);
		int startRow = GameUtils.nextRandom(7);
		int startCol = GameUtils.nextRandom(7);
		int row = startRow;
		int col = startCol;
		while (iQueue[row][col] != 100) {
			row++;
			if (row >= 7) {
				row = 0;
				col++;
				if (col >= 7)
					col = 0;
			}
			if (row == startRow && col == startCol)
				break;
		}
		if (iQueue[row][col] == 100) {
			iQueue[row][col] = sTile[row][col];
			hTile[row][col].setState((byte) 7);
			stats.addScore(10);
		}
		effectCount--;
	}

	/**
	 * Restarts the preset board in place for the retry choice; clearing resultImage lets the next
	 * end screen load its own picture.
	 */
	public final void reset() {
		resultImage = null;
		setState((byte) 0);
		setBoardState((byte) 1);
		fillEmpty(sTile);
		loadLayout();
		setState((byte) 5);
		createCursor();
	}
}
