/*
 * Runs one sudoku game screen: it loads a puzzle, either a saved game or one parsed from the
 * puzzle XML, turns touches into cell selection, number entry, notes and footer actions, and
 * paints the grid, the number row, the note row and the footer on the panel's canvas. Touch
 * handlers change the shared Sudoku model and its selection, then call Draw, which posts an
 * invalidate to the UI thread so the panel calls back OnDraw. OnDraw recomputes the layout fields
 * (gridRect, cellSize, numpadY, notepadY, footerY and the key sizes) that the next touch uses for
 * hit testing. Two Timer tasks run fades on a background thread by changing per-cell alpha and
 * redrawing. Init must run before Start, and grid hit tests only work once the first OnDraw has
 * set gridRect and cellSize.
 */
package com.caltavex.android.sudokumobile.controller;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.controller.PlayerController;
import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.apps.general.XmlHelper;
import com.caltavex.android.apps.listener.ControllerListener;
import com.caltavex.android.apps.listener.DrawListener;
import com.caltavex.android.apps.model.Numpad;
import com.caltavex.android.apps.model.NumpadKey;
import com.caltavex.android.apps.model.Puzzle;
import com.caltavex.android.apps.view.PuzzlePanel;
import com.caltavex.android.apps.view.dialog.IIncorrectValuesDialogTarget;
import com.caltavex.android.sudokumobile.R;
import com.caltavex.android.sudokumobile.activity.PlayerActivity;
import com.caltavex.android.sudokumobile.general.SudokuSettings;
import com.caltavex.android.sudokumobile.model.Sudoku;
import com.caltavex.android.sudokumobile.model.SudokuCell;
import com.caltavex.android.sudokumobile.model.SudokuGrid;
import com.caltavex.android.sudokumobile.model.undo.UndoCellData;
import com.caltavex.android.sudokumobile.model.undo.UndoStepData;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SudokuController extends PlayerController implements IIncorrectValuesDialogTarget, DrawListener {
	/**
	 * Stack of selection snapshots: saveUndoStep pushes one and undoButtonPressed pops the newest.
	 * OpenPuzzle replaces it so undo never reaches into a previous puzzle.
	 */
	ArrayList<UndoStepData> undoList = new ArrayList<UndoStepData>();
	/**
	 * When true, selected cells are filled with a solid colour; when false, selectionBmp is
	 * stretched over the cell rect instead.
	 */
	boolean fullSelection = true;
	Bitmap selectionBmp = CaltavexResourceManager.getBitmapFromResource(R.drawable.selection);
	
	Paint paint = null;
	Paint bmpPaint = null;
	Sudoku sudoku;
	RectF gridRect;
	float cellSize;
	
	/**
	 * Number under the finger while dragging over the numpad overlay in default input mode, looked
	 * up through numRects. ACTION_UP writes it into the single selected cell, where 10 clears the
	 * cell, -1 means none and values below 1 are ignored.
	 */
	int selectedNum = -1;
	/**
	 * Top y of the number row, the note row and the footer, in canvas pixels. OnDraw sets them and
	 * the touch listener compares event y against them.
	 */
	public int numpadY;
	public int notepadY;
	public int footerY;
	
	/**
	 * Overlay flag: set when an editable cell is touched in default input mode, cleared on
	 * ACTION_UP or when a drag grows the selection.
	 */
	boolean drawNumpad = false;
	int BG_COLOR = android.graphics.Color.rgb(241, 248, 233);
	int BLACK_COLOR = android.graphics.Color.rgb(47, 47, 47);
	int GREY_COLOR = android.graphics.Color.rgb(123, 123, 123);
	
	int COLOR_GREEN_LIGHT = android.graphics.Color.rgb(241, 248, 233);
	int COLOR_GREEN = android.graphics.Color.rgb(108, 182, 21);
	int COLOR_BLUE = android.graphics.Color.rgb(1, 114, 230);
	int COLOR_BLUE_LIGHT = android.graphics.Color.rgb(109, 181, 255);
	int COLOR_DARK_GREY = android.graphics.Color.rgb(75, 75, 77);
	
	/**
	 * State of the completed-number highlight. isNumberAnimationRunning blocks checkNumberCount
	 * and FillCell while it is true. At 40 frames of 17 ms the fade lasts about 680 ms, and
	 * deltaAlpha is 255 / 40 = 6.375 per frame. AnimateFill also writes deltaAlpha, with 255 / 30
	 * = 8.5.
	 */
	int animatingNumber = -1;
	Boolean isNumberAnimationRunning = false;
	ArrayList<SudokuCell> sameCells = null;
	Timer animationTimer = null;
	float fadeFrameCount = 40;
	float pauseFrameCount = 30;
	int currentTimerFrame = 0;
	float deltaAlpha = 0;
	float currentAnimAlpha = 0;
	
	/**
	 * State of the start-up fade of the giveaway digits, in frames of 17 ms. Each cell starts
	 * startUpNumberDelay frames after the one before it and takes startUpNumberFadeTime frames to
	 * reach full alpha.
	 */
	Timer startUpAnimationTimer = null;
	ArrayList<SudokuCell> giveAwayCells = null;
	float totalStartUpAnimationFrames = 0;
	float startUpNumberFadeTime = 30;
	int startUpNumberDelay = 3;
	int currentStartUpAnimFrame = 0;
	/**
	 * Arms the long-press highlight. ACTION_UP sets it, and ACTION_DOWN clears it only when at
	 * most one cell is selected.
	 */
	boolean checkSameCells = false;
	
	/**
	 * Layout sizes in pixels, all derived from the canvas width in OnDraw and shared by the draw
	 * methods and the touch hit tests.
	 */
	public int footerPanelHeight;
	private int keyBuffer;
	private int verticalBuffer;
	private int numKeySize;
	private int noteKeySize;
	private int footerBtnSize;
	private int footerBuffer;
	/**
	 * Event times of the last ACTION_DOWN and ACTION_UP. Their difference decides whether a press
	 * counts as a long press.
	 */
	private long startTime;
	private long endTime;

	/**
	 * When not null, drawPuzzle paints this text in green at numX, numY on top of the grid.
	 */
	String animatedNum = null;
	/**
	 * Result of the last CheckSolved. While true, checkNumberCount keeps the selection and starts
	 * no highlight, and savePuzzle reports it with the progress.
	 */
	boolean solved = false;
	/**
	 * False while OnDraw runs. Draw(false) skips its invalidate during that time, so timer frames
	 * and move events do not queue redraws on top of a draw still in progress.
	 */
	private boolean drawComplete = true;
	
	public SudokuController(PuzzlePanel panel, ControllerListener listener) {
		super(panel, listener);
	}

	/**
	 * Creates the hit-test maps that setNumpad and the drag handling read, then loads the puzzle;
	 * Start relies on both having happened.
	 */
	public void Init(boolean resetBoard) {
		keyRects = new HashMap<RectF,NumpadKey>();
		noteKeyRects = new HashMap<RectF,NumpadKey>();
		numRects = new HashMap<RectF,Integer>();
		OpenPuzzle(resetBoard);
	}
	
	/**
	 * Keeps the saved puzzle unless resetBoard is set. On a reset, the saved hint and note counts
	 * are carried into the fresh board, so a reset does not wipe them. The new-puzzle sound only
	 * plays when no saved puzzle exists and no reset was asked for; in that case both counts start
	 * at 0.
	 */
	private void OpenPuzzle(boolean resetBoard) {
		int itemId = App.getCurrentItemId();
		Puzzle existingPuzzle = App.LoadPuzzle(itemId);
		int hintsUsed = 0;
		int notesUsed = 0;
		undoList = new ArrayList<UndoStepData>();
		
		if(existingPuzzle != null && resetBoard == false) {
			sudoku = (Sudoku) existingPuzzle;
			
			// A saved puzzle whose level is missing or "0" gets its difficulty read again from the
			// puzzle XML.
			if(sudoku.level == null || sudoku.level.equalsIgnoreCase("0")) {
				reParseLevel(itemId);
			}
			
			hintsUsed = existingPuzzle.getHintsUsedCount();
			notesUsed = existingPuzzle.getNotesUsedCount();
			
			sudoku.init();
			// Restored boards may already hold nine copies of a digit, so the keys are disabled
			// again from the saved values.
			checkAllNumberCounts();
		} else {
			if(resetBoard == false) {
				playNewPuzzleSound();
			} else {
				if(existingPuzzle != null) {
					hintsUsed = existingPuzzle.getHintsUsedCount();
					notesUsed = existingPuzzle.getNotesUsedCount();
				}
			}
			sudoku = new Sudoku();
			LoadFromXml(itemId);

		}
		// Applied after both branches, because a freshly built Sudoku carries no counts of its
		// own.
		sudoku.setHintsUsedCount(hintsUsed);
		sudoku.setNotesUsedCount(notesUsed);
		
		if(App.context() instanceof PlayerActivity) {
			((PlayerActivity) App.context()).headerView.setDifficulty(sudoku.level);
		}
	}
	
	/**
	 * Reads only the difficulty attribute. When parsing fails, the exception is swallowed and the
	 * level is left as it was. When the first node is a puzzlexml wrapper, the puzzle element is
	 * taken to be its first child.
	 */
	private void reParseLevel(int itemId) {
		String puzzleXml = App.getPuzzleXml(itemId);
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		Document document = null;
		try {
			builder  = documentBuilderFactory.newDocumentBuilder();
			document = builder.parse(new ByteArrayInputStream(puzzleXml.getBytes()));
		} catch (Exception ex) { }

		if (document == null) {
			return;
		}
		Node rootNode = document.getFirstChild();
		if (rootNode.getNodeName().equalsIgnoreCase("puzzlexml")) {
			rootNode = rootNode.getFirstChild();
		}
		
		sudoku.level = rootNode.getAttributes().getNamedItem("difficulty").getNodeValue();
	}

	/**
	 * Stores the model first, then the fill percentage together with the solved flag from the last
	 * CheckSolved.
	 */
	public void savePuzzle() {
		App.SavePuzzle(sudoku);
		int progress = sudoku.GetFilledPercentage();
		App.saveProgress(sudoku, progress, solved);
	}
	
	public void setTimePlayed(long timePlayed) {
		sudoku.setTimePlayed(timePlayed);
	}
	public long getTimePlayed() {
		return sudoku.getTimePlayed();
	}
	
	public Sudoku getSudoku() {
		return sudoku;
	}

	/**
	 * Pops the newest snapshot and restores filledValue and notes for each cell it recorded. It
	 * then refreshes every digit key with onlyCheckOld set, which updates enabled states without
	 * starting a highlight. The redraw happens even when there is nothing to undo.
	 */
	public void undoButtonPressed() {
		if(undoList.size() > 0) {
			playButtonSound();
			UndoStepData undoStep = undoList.get(undoList.size()-1);
			undoList.remove(undoList.size()-1);
			
			for (UndoCellData uCell : undoStep.stepCells) {
				SudokuCell osCell = sudoku.grid.cellAt(uCell.cellX, uCell.cellY);
				osCell.filledValue = uCell.filledValue;
				osCell.notes = uCell.notes;
			}
			
			for (int i = 1; i <= 9; i++) {
				checkNumberCount(i, false, true);
			}
		}
		Draw(true);
	}
	
	
	/**
	 * Only opens the confirmation dialog, and casts the context to PlayerActivity to do it.
	 */
	public void resetButtonPressed() {
		playButtonSound();
		PlayerActivity activity = (PlayerActivity) App.context();
		activity.headerView.showConfirmResetDialog();
	}
	
	/**
	 * Pushes a snapshot even when nothing is selected. If any selected non-fixed cell holds a
	 * value, the values of every selected cell are cleared and the notes kept. Fixed cells cleared
	 * this way get their solution back in drawCell. Only when no such value exists are the notes
	 * cleared. For example, an empty cell with notes next to a cell holding 5 keeps its notes and
	 * loses nothing else.
	 */
	public void eraseButtonPressed() {
		saveUndoStep();
		if (sudoku.selectedCells != null && sudoku.selectedCells.size() > 0) {
			playButtonSound();
			Boolean hasFilledCells = false;
			for (SudokuCell cell : sudoku.selectedCells) {
				if (cell.filledValue != null && !cell.isFixed) {
					hasFilledCells = true;
				}
			}
			if (hasFilledCells) {
				for (SudokuCell cell : sudoku.selectedCells) {
					cell.filledValue = null;
				}
				checkAllNumberCounts();
			}
			else if (!hasFilledCells) {
				for (SudokuCell cell : sudoku.selectedCells) {
					cell.notes = new ArrayList<Integer>();
				}
			}
		}
	}
	
	@Override
	public void solveCell() {
		// Each selected cell costs one hint. FillCell is told not to check for a solve, so
		// CheckSolved runs once after the loop instead of once per cell.
		saveUndoStep();
		ArrayList<Integer> numbers = new ArrayList<Integer>();
		if (sudoku.selectedCells != null) {
			for (SudokuCell cell : sudoku.selectedCells) {
				FillCell(cell, cell.value, false);
				sudoku.addHintsUsed(1);
				sudoku.setHasUsedHints(true);
				int num = Integer.parseInt(cell.value);
				if (!numbers.contains(num)){
					numbers.add(numbers.size(), num);
				}
			}
			CheckSolved();
		}
		
		// Each distinct digit that was filled is checked once, which can start the highlight for a
		// digit that has just reached nine. The full recount after the loop then syncs every key.
		for (int i = 0; i < numbers.size(); i++) {
			checkNumberCount(numbers.get(i), false, false);
		}
		
		checkAllNumberCounts();
	}
	
	/**
	 * The snapshot covers only the currently selected cells, built by the UndoStepData
	 * constructor.
	 */
	public void saveUndoStep() {
		UndoStepData undoStep = new UndoStepData(sudoku.selectedCells);
		undoList.add(undoStep);
	}
	/**
	 * Draws once, starts the giveaway fade, then attaches the touch listener. Touches on the grid
	 * only resolve after OnDraw has set gridRect.
	 */
	public void Start() {
		Draw(true);
		AnimateFill();
		
		panel.invalidate();
		
    	panel.setOnTouchListener(new View.OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			// Once the highlight timer has finished, the first touch of any kind zeroes the
    			// highlighted cells' alpha and unlocks checkNumberCount and FillCell.
    			if(isHighlightfinished) {    					
    				for (int i = 0; i < sameCells.size(); i ++) {
    					sameCells.get(i).animationAlpha = 0;
    					isHighlightfinished = false;
    					isNumberAnimationRunning = false;
    				}
    			}
    			
    			float x = event.getX();
    			float y = event.getY();
    			int id = -1;

    			if (event.getAction() == MotionEvent.ACTION_DOWN) {
    				startTime = event.getEventTime();
    				// With one or no selected cell, the long-press highlight is disarmed until
    				// ACTION_UP arms it again.
    				if (sudoku.selectedCells.size() > 1) {
    				} else {
    					checkSameCells = false;
    				}
    				
    				SudokuCell cell = getCellByPoint(x, y);
    				// Touches off the grid or on fixed cells go to the control rows. The footer is
    				// tested first because it sits lowest and takes everything from footerY down.
    				// A y that falls in a gap between rows does nothing.
    				if (cell == null || cell.isFixed == true) {
    					if (y >= footerY) {
    						touchFooterPanel(x);
    					}
    					else if (y >= notepadY && y <= notepadY + noteKeySize) {
    						touchNotepad(x);
    					} else if (y >= numpadY && y <= numpadY + numKeySize){
    						touchNumpad(x);
    					}
    				}
    				else {
    					// Default input selects the cell and brings up the overlay. Alternate
    					// input applies the number or note already chosen on the pads to the cell.
    					if (SudokuSettings.useDefaultInput) {
    						touchDownCell(cell);
    					}
    					else {
    						applyAlternateInput(x, y);
    					}
    				}
    			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
    				SudokuCell cell = getCellByPoint(x, y);
    				if (cell != null && cell.isFixed == false) {
    					touchMoveCell(cell);
    				}
    				
					// While the overlay is up, the drag picks the number whose rect in numRects
					// contains the finger, or -1 when none does.
					if (drawNumpad) {
						id = -1;
						for (RectF rect: numRects.keySet()) {
							if (rect.contains(x, y)) {
								id = numRects.get(rect);
							}
						}
						if (id != selectedNum) {
							selectedNum = id;
						}
					}
					// Draw(false) so a stream of move events is dropped rather than queued while a
					// draw is still running.
					Draw(false);
    			} else if(event.getAction() == MotionEvent.ACTION_UP) {
    				endTime = event.getEventTime();
    				
    				SudokuCell cell = getCellByPoint(x, y);
    				if (sudoku.selectedCells.size() > 1) {
    				} else {
    					checkSameCells = true;
    				}
    				
    				if (checkSameCells) {
	    				// A press lasting 500 ms or more on a filled cell highlights every copy of
	    				// its digit. For example, down at 1000 and up at 1620 gives 620, which
	    				// counts as a long press.
	    				if (endTime - startTime >= 500) {
	    					if (cell != null && cell.filledValue != null) {
	    						int num = Integer.parseInt(cell.filledValue);
	    			    		checkNumberCount(num, true, false);
	    					}
	    				}
    				}
    				
    				// With several cells selected the flag is left set, and the next ACTION_DOWN
    				// does not clear it.
    				if (sudoku.selectedCells.size() > 1) {
    					checkSameCells = true;
    				} 
    				
    				if (SudokuSettings.useDefaultInput) {
    					// Commits the overlay pick to the first selected cell, then hides the
    					// overlay.
    					if(drawNumpad && selectedNum > 0) {
							SudokuCell selCell = sudoku.selectedCells.get(0);
							if(selectedNum == 10) {
								selCell.filledValue = null;
							} else {
								selCell.filledValue = "" + selectedNum;
							}
						}
						selectedNum = -1;
						drawNumpad = false;
    				}
    				else {
    					if (cell == null || cell.isFixed != true) {
    					}
    				}
					Draw(true);
    			}
    			return true;
    		}

			// Buttons sit at x from footerBuffer*k + footerBtnSize*(k-1) to
			// (footerBuffer+footerBtnSize)*k for k = 1..4, the same positions the draw methods
			// use. For a 1080-pixel width, footerBtnSize is 95 and footerBuffer is 140, so undo
			// covers 140–235, reset 375–470, hint 610–705 and erase 845–940.
			private void touchFooterPanel(float x) {
				if (x >= footerBuffer && x <= footerBuffer+footerBtnSize) {
					undoButtonPressed();
				} else if (x >= (footerBuffer*2) + footerBtnSize && x <= (footerBuffer+footerBtnSize)*2) {
					resetButtonPressed();
				} else if (x >= (footerBuffer*3) + (footerBtnSize*2) && x <= (footerBuffer+footerBtnSize)*3) {
					listener.HintButtonClicked();
				} else if (x >= (footerBuffer*4) + (footerBtnSize*3) && x <= (footerBuffer+footerBtnSize)*4) {
					eraseButtonPressed();
				}
			}

			private void touchNotepad(float x) {
				// Each slot is noteKeySize+keyBuffer wide. Slot 0 holds the notes icon, so slot n
				// maps to note key n-1. For a 1080-pixel width the stride is 97+12 = 109, and x =
				// 300 gives slot 2, which is note key index 1.
				int column = (int) Math.floor(x/ (float) (noteKeySize+keyBuffer));
				if(column >= 1) {
					NumpadKey key = sudoku.numpad.getNoteKeys().get(column-1);
					int num = Integer.parseInt(key.value);
					
					// In alternate input mode, a note key only arms or disarms a note and clears
					// the cell selection and any chosen number; the note is applied on the next
					// cell tap.
					if (!SudokuSettings.useDefaultInput) {
						for (SudokuCell cell : sudoku.selectedCells) {
							cell.isSelected = false;
						}
						sudoku.selectedCells = new ArrayList<SudokuCell>();
						selectedInput = -1;
						if (selectedNote == num) {
							selectedNote = -1;
						} else {
							selectedNote = num;
						}
					} else {
						if (column > 0 && sudoku.selectedCells != null) {
							sudoku.setHasUsedNotes(true);
							saveUndoStep();
							// The key shows as selected when the toggle is an addition, which
							// holds if any selected cell lacked the note. Every toggle for which
							// toggleNote returns true adds one to the notes-used count.
							boolean addNote = false;
							for (SudokuCell cell : sudoku.selectedCells) {
								if (!cell.notes.contains(num)) {
									addNote = true;
								}
							}
							key.isSelected = addNote;
							for (SudokuCell cell : sudoku.selectedCells) {
								if (cell.toggleNote(key.value)) {
									sudoku.addNotesUsed(1);
								}
							}
						}
					}
				}
			}

			private void touchNumpad(float x) {
				try {
					// Each slot is numKeySize+keyBuffer wide. For a 1080-pixel width the stride is
					// 109+12 = 121, and x = 500 gives column 4. A column beyond the key list
					// throws and lands in the catch below.
					int column = (int) Math.floor(x/ (float) (numKeySize+keyBuffer));
					NumpadKey key = sudoku.numpad.getKeys().get(column);
					
					saveUndoStep();
					int num = Integer.parseInt(key.value);
					
					// In alternate input mode, a number key arms or disarms that number and drops
					// the cell selection and any chosen note.
					if (!SudokuSettings.useDefaultInput) {
						for (SudokuCell cell : sudoku.selectedCells){
							cell.isSelected = false;
						}
						sudoku.selectedCells = new ArrayList<SudokuCell>();
						selectedNote = -1;
						if (selectedInput == num) {
							selectedInput = -1;
						} else {
							selectedInput = num;
						}
					} else {
						// Default input only edits a single selected cell. Tapping the digit it
						// already holds clears it and counts as a correction. Any other digit is
						// written, and both the new digit's key and the replaced digit's key are
						// recounted.
						if (sudoku.selectedCells != null && sudoku.selectedCells.size() == 1) {
							boolean addNum = false;
							int existingValue = -1;
							for (SudokuCell cell: sudoku.selectedCells) {
								if (cell.filledValue != null && Integer.parseInt(cell.filledValue) == num) {
									addNum =true;
								}
							}
							key.isSelected = addNum;
							
							for (SudokuCell sudokuCell : sudoku.selectedCells) {
								if (addNum) {
									existingValue = Integer.parseInt(sudokuCell.filledValue);
									sudokuCell.filledValue = null;
									sudoku.setHasUsedCorrections(true);
									checkNumberCount(Integer.parseInt(key.value), false, true);
								}
								else {
									if (sudokuCell.filledValue != null && !sudokuCell.filledValue.equals(""))
										existingValue = Integer.parseInt(sudokuCell.filledValue);
									FillCell(sudokuCell, key.value, true);
									checkNumberCount(Integer.parseInt(key.value), false, false);
									if(existingValue != -1) {
										checkOldNumberCount(existingValue);
									}
								}
							}
						}
					}
				}catch(Exception e) {
					//sink exception, finger out of bounds
				}
			}

			// Makes the touched cell the only selection and raises the numpad overlay.
			private void touchDownCell(SudokuCell cell) {
				if (SudokuSettings.useDefaultInput) {
					drawNumpad = true;
					if (sudoku.selectedCells != null) {
						for (SudokuCell c: sudoku.selectedCells) {
							c.isSelected = false;
						}
						cell.isSelected = true;
						sudoku.selectedCells.clear();
						sudoku.selectedCells.add(cell);
					}
				}
			}

			// In alternate input mode the single selection follows the finger. In default mode,
			// dragging onto a new cell adds it to the selection and drops the overlay, since the
			// overlay only writes to one cell.
			private void touchMoveCell(SudokuCell cell) {
				if (!SudokuSettings.useDefaultInput) {
					if (sudoku.selectedCells != null) {
						for (SudokuCell c: sudoku.selectedCells) {
							c.isSelected = false;
						}
					}
					cell.isSelected = true;
					sudoku.selectedCells.clear();
					sudoku.selectedCells.add(cell);
				}
				else {
					drawNumpad = true;
					if (sudoku.selectedCells == null || sudoku.isCellSelected(cell)) return;
					
					cell.isSelected = true;
					sudoku.addCellToSelection(cell);
					selectedNum = -1;
					drawNumpad = false;
				}
			}

			// Selects the tapped cell. With a chosen number, a tap on a cell already holding that
			// number clears it; otherwise the number is written and the keys of both the new and
			// the replaced digit are recounted. With a chosen note, the tap toggles that note.
			private void applyAlternateInput(float x, float y) {
				if (!SudokuSettings.useDefaultInput) {
				SudokuCell cell = getCellByPoint(x, y);
				for (SudokuCell c: sudoku.selectedCells) {
					c.isSelected = false;
				}
				sudoku.selectedCells.clear();
				SudokuCell selectedCell = getCellByPoint(x, y);
				
				sudoku.selectedCells.add(selectedCell);
				selectedCell.isSelected = true;
				if (selectedInput != -1) {
					saveUndoStep();
					if (selectedCell.filledValue != null) {
						if (Integer.parseInt(selectedCell.filledValue) == selectedInput) {
							selectedCell.filledValue = null;
							checkNumberCount(selectedInput, false, true);
						} else {
							int existingValue = Integer.parseInt(selectedCell.filledValue);
							FillCell(selectedCell, Integer.toString(selectedInput), true);
							checkNumberCount(selectedInput, false, false);
							checkOldNumberCount(existingValue);
						}
					} else {
						FillCell(selectedCell, Integer.toString(selectedInput), true);
						checkNumberCount(selectedInput, false, false);
					}
				} else if (selectedNote != -1) {
					saveUndoStep();
					if (selectedCell.toggleNote(Integer.toString(selectedNote))) {
						sudoku.addNotesUsed(1);
					}
				}	
				}
			}
    	});
	}
	
	/**
	 * Tallies every filled digit into index num-1 and disables the matching numpad key once the
	 * digit appears nine or more times. For example, nine 5s give numberCounts[4] = 9, which
	 * disables key index 4. Filled values must be 1..9 and the first nine keys must be in digit
	 * order.
	 */
	private void checkAllNumberCounts() {
		int[] numberCounts = new int[]{0,0,0,0,0,0,0,0,0};
		
		SudokuGrid grid = sudoku.grid;
		for (int y = 0; y < grid.height; y++) {
			for (int x = 0; x < grid.width; x++) {
				SudokuCell cell = grid.cellAt(x, y);
				if (cell.filledValue != null && !cell.filledValue.equals("")) {
					int num = Integer.parseInt(cell.filledValue);
					numberCounts[num-1]++;
				}
			}
		}

		Numpad pad = sudoku.numpad;
		for (int i = 0; i < 9; i++) {
			NumpadKey key = pad.getKeys().get(i);
			key.isDisabled = (numberCounts[i] >= 9) ? true : false;
		}
	}
	/**
	 * Does nothing while a highlight runs. Otherwise it rebuilds sameCells, which the timer task
	 * then fades, with every cell holding num. Reaching nine, or a long press, clears the
	 * selection unless the puzzle is solved, and starts the highlight unless onlyCheckOld is set.
	 * For example, placing the ninth 7 counts 9 and starts the fade. The key is disabled at nine
	 * and enabled below.
	 */
	private void checkNumberCount(int num, boolean longPress, boolean onlyCheckOld) {
		if (!isNumberAnimationRunning) {
			sameCells = new ArrayList<SudokuCell>();
		
			SudokuGrid grid = sudoku.grid;
			int numberCount = 0;
			for (int y = 0; y < grid.height; y++) {
				for (int x = 0; x < grid.width; x++) {
					SudokuCell cell = grid.cellAt(x, y);
					if (cell.filledValue != null && !cell.filledValue.equals("")) {
						if(Integer.parseInt(cell.filledValue) == num) {
							numberCount++;
							sameCells.add(sameCells.size(), cell);
						}
					}
				}
			}
	
			Numpad pad = sudoku.numpad;
			NumpadKey key = pad.getKeys().get(num-1);
			if (numberCount == 9 || longPress) {
				if (numberCount == 9 && !longPress) {
					// In alternate input mode a digit that has just been completed is disarmed, so
					// it cannot be placed a tenth time by tapping.
					if (!SudokuSettings.useDefaultInput) {
						if (selectedInput == num) {
							selectedInput = -1;
							Draw(false);
						}
					}
				}
				
				if (solved != true) {
					for (SudokuCell cell : sudoku.selectedCells) {
						cell.isSelected = false;
					}
					sudoku.selectedCells = new ArrayList<SudokuCell>();
					
					if (!onlyCheckOld) {
						for (int i = 0; i < sameCells.size(); i++) {
							SudokuCell cell = sameCells.get(i);
							cell.animationAlpha = 0;
							cell.isNumCompleteAnimating = true;
						}
						deltaAlpha = 255 / fadeFrameCount;
						currentTimerFrame = 0;
						currentAnimAlpha = 0;
						isNumberAnimationRunning  = true;
						animatingNumber = num;
						
						playAnimationSound();
						
						animationTimer = new Timer();
						animationTimer.scheduleAtFixedRate(new HighlightNumberTask(), 0, 17);
					}
				}
				if (numberCount == 9) {
					key.isDisabled = true;
				}
			} else if (numberCount >= 9) {
				key.isDisabled = true;
			} else if (numberCount < 9) {
				key.isDisabled = false;
			}
		}
	}
	
	/**
	 * Recount without any animation, used for a digit that a cell just lost, so its key is enabled
	 * again once it drops below nine.
	 */
	private void checkOldNumberCount(int num) {
		SudokuGrid grid = sudoku.grid;
		int numberCount = 0;
		for (int y = 0; y < grid.height; y++) {
			for (int x = 0; x < grid.width; x++) {
				SudokuCell cell = grid.cellAt(x, y);
				if (cell.filledValue != null && !cell.filledValue.equals("")) {
					if(Integer.parseInt(cell.filledValue) == num) {
						numberCount++;
					}
				}
			}
		}

		Numpad pad = sudoku.numpad;
		NumpadKey key = pad.getKeys().get(num-1);
		if (numberCount >= 9) {
			key.isDisabled = true;
		} else if (numberCount < 9) {
			key.isDisabled = false;
		}
	}
	
	/**
	 * Runs on the Timer thread every 17 ms. Frames 1 to 40 each raise the alpha of the sameCells
	 * cells by deltaAlpha, so 40 × 6.375 reaches 255. On frame 41 the timer stops and
	 * isHighlightfinished is set. The cells stay lit until the next touch resets them.
	 */
	public class HighlightNumberTask extends TimerTask{
		@Override
		public void run() {
			currentTimerFrame++;
			Boolean isFinished = false;
			if (currentTimerFrame <= fadeFrameCount) {
				currentAnimAlpha += deltaAlpha;
				for (int i = 0; i < sameCells.size(); i++) {
					SudokuCell cell = sameCells.get(i);
					cell.animationAlpha = currentAnimAlpha;
				}
				Draw(false);
			} else{	
				isFinished = true;			
				animationTimer.cancel();
				animationTimer.purge();
				isHighlightfinished = true;
			}
		}
	}
	
	/**
	 * Set by the timer thread and read by the touch listener, which resets the highlight and the
	 * running flag.
	 */
	boolean isHighlightfinished = false;
	/**
	 * Syncs key isSelected with the selection: note keys follow each cell's notes, and number keys
	 * match when the cell holds that digit. With several cells selected, each cell overwrites the
	 * previous result, so the last cell decides.
	 */
	private void setNumpad() {
		if (sudoku.selectedCells == null) return;
		if (sudoku.selectedCells.size() == 0) {
			for (NumpadKey key:keyRects.values()) {
				key.isSelected = false;
			}
		}
		
		for (SudokuCell cell: sudoku.selectedCells) {
			for (NumpadKey key:noteKeyRects.values()) {
				key.isSelected = cell.notes.contains(Integer.parseInt(key.value));
			}
		}
		
		for (SudokuCell cell: sudoku.selectedCells) {
			for (NumpadKey key:keyRects.values()) {
				if (cell.filledValue == null) {
					key.isSelected = false;
					continue;
				}
				key.isSelected = cell.filledValue.equalsIgnoreCase(key.value);
			}
		}
	}
	
	HashMap<RectF, NumpadKey> keyRects;
	HashMap<RectF, NumpadKey> noteKeyRects;
	HashMap<RectF, Integer> numRects;
	
	/**
	 * When parsing fails the method returns before building a grid. Otherwise it reads size, type,
	 * variation code and difficulty from the puzzle element, the title when the first title node
	 * has text, and one grid|cells|cell node per cell. Giveaway cells are filled, fixed and hidden
	 * at alpha 0 so the start-up fade can reveal them.
	 */
	private void LoadFromXml(int itemId) {
		String puzzleXml = App.getPuzzleXml(itemId);
		sudoku.setId(itemId);
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		Document document = null;
		try {
			builder  = documentBuilderFactory.newDocumentBuilder();
			document = builder.parse(new ByteArrayInputStream(puzzleXml.getBytes()));
		} catch (Exception ex) { }

		if (document == null) {
			return;
		}
		Node rootNode = document.getFirstChild();
		if (rootNode.getNodeName().equalsIgnoreCase("puzzlexml")) {
			rootNode = rootNode.getFirstChild();
		}
		
		int width = Integer.parseInt(rootNode.getAttributes().getNamedItem("width").getNodeValue());
		int height = Integer.parseInt(rootNode.getAttributes().getNamedItem("height").getNodeValue());
		String puzzleType = rootNode.getAttributes().getNamedItem("variation").getNodeValue();
		String variation = rootNode.getAttributes().getNamedItem("variationcode").getNodeValue();
		sudoku.puzzleType = puzzleType;
		sudoku.variation = variation;
		sudoku.level = rootNode.getAttributes().getNamedItem("difficulty").getNodeValue();
		
		SudokuGrid grid = new SudokuGrid(width, height);
		sudoku.grid = grid;
		
		Node sTitle = XmlHelper.getSubNodes("title", rootNode).get(0);
		if (sTitle.hasChildNodes()) {
			sudoku.title = XmlHelper.getSubNodes("title", rootNode).get(0).getFirstChild().getNodeValue();
		}

		List<Node> puzzleCells = XmlHelper.getSubNodes("grid|cells|cell", rootNode);
		
		for (Node puzzleCell : puzzleCells) {
			int x = Integer.parseInt(puzzleCell.getAttributes().getNamedItem("x").getNodeValue());
			int y = Integer.parseInt(puzzleCell.getAttributes().getNamedItem("y").getNodeValue());
			int giveaway = Integer.parseInt(puzzleCell.getAttributes().getNamedItem("giveaway").getNodeValue());
			String content = puzzleCell.getAttributes().getNamedItem("content").getNodeValue();
			
			SudokuCell cell = grid.cellAt(x, y);
			cell.value = content;
			
			if(giveaway == 1) {
				cell.filledValue = content;
				cell.hideValue = true;
				cell.animationAlpha = 0;
			}
			cell.isFixed = giveaway == 1;
		}
	}
	
	/**
	 * Returns null until OnDraw has set gridRect and cellSize. For example, with left 0 and
	 * cellSize 120, x = 250 gives floor(2.08) = 2. A touch left of or above the grid gives -1 and
	 * is rejected.
	 */
	private SudokuCell getCellByPoint(float x, float y) {
		if (gridRect == null || cellSize == 0) {
			return null;
		}
		
		int cellX = (int)Math.floor((x - gridRect.left) / cellSize);
		int cellY = (int)Math.floor((y - gridRect.top) / cellSize);
		
		if (cellX >= 0 && cellX < sudoku.grid.width &&
			cellY >= 0 && cellY < sudoku.grid.height) {
			return sudoku.grid.cellAt(cellX, cellY);
		} else {
			return null;
		}
	}
	
	/**
	 * Ignored while the highlight runs. Overwriting a different non-empty value marks a
	 * correction. setNumpad and the forced redraw follow, and checkSolved decides whether
	 * CheckSolved runs here or is left to the caller.
	 */
	public void FillCell(SudokuCell cell, String value, boolean checkSolved) {
		if (isNumberAnimationRunning) {
			return;
		}
		if (cell.filledValue != null && cell.filledValue.equals("") == false && cell.filledValue.equals(value) == false) {
			sudoku.setHasUsedCorrections(true);
		}
		
		cell.filledValue = value;
		setNumpad();
		Draw(true);
		
		if(checkSolved) {
			CheckSolved();
		}
	}
	
	/**
	 * Collects every hidden giveaway cell in a shuffled order, so the fade reveals them in random
	 * order. Each cell starts three frames after the previous one and fades over 30 frames, at 255
	 * / 30 = 8.5 per frame. For 30 cells the run lasts 30*3 + 30 = 120 frames, about 2 s.
	 */
	private void AnimateFill() {
		giveAwayCells = new ArrayList<SudokuCell>();
		SudokuGrid grid = sudoku.grid;
		for (int y = 0; y < grid.height; y++) {
			for (int x = 0; x < grid.width; x++) {
				SudokuCell cell = grid.cellAt(x, y);
				if (cell.hideValue) {
					giveAwayCells.add(giveAwayCells.size(), cell);
					cell.animationAlpha = 0;
				}
			}
		}
		
		giveAwayCells = shuffleArray(giveAwayCells);		
		totalStartUpAnimationFrames = (giveAwayCells.size() * startUpNumberDelay) + startUpNumberFadeTime;
		currentStartUpAnimFrame = 0;
		deltaAlpha = 255 / startUpNumberFadeTime;
		
		startUpAnimationTimer = new Timer();
		startUpAnimationTimer.scheduleAtFixedRate(new StartUpAnimationTask(), 0, 17);
	}
	
	/**
	 * Cell i joins the fade at frame 3*i, and each frame adds deltaAlpha until the cell reaches
	 * 255. On the last frame hideValue is cleared and the alpha reset to 0, so drawCell goes back
	 * to its normal text colours, and the timer stops. Frames are skipped while a draw is running,
	 * except the last one.
	 */
	public class StartUpAnimationTask extends TimerTask{

		@Override
		public void run() {
			Boolean isFinished = false;
			currentStartUpAnimFrame++;
			for (int i = 0; i < giveAwayCells.size(); i++) {
				SudokuCell cell = giveAwayCells.get(i);
				
				int startFrame = startUpNumberDelay * i;
				if (currentStartUpAnimFrame >= startFrame) {
					float a = cell.animationAlpha + deltaAlpha;
					if (a < 255) {
						cell.animationAlpha = a;
					} else if(a > 255) {
						cell.animationAlpha = 255;
					}
				}
			}
			
			if(currentStartUpAnimFrame >= totalStartUpAnimationFrames) {
				isFinished = true;
				
				for (int i = 0; i < giveAwayCells.size(); i++) {
					SudokuCell cell = giveAwayCells.get(i);
					cell.hideValue = false;
					cell.animationAlpha = 0;
				}
				
				startUpAnimationTimer.cancel();
				startUpAnimationTimer.purge();
			}
			
			if (drawComplete || isFinished) {
				Draw(true);
			}
		}
	}
	
	/**
	 * Canvas position where drawPuzzle paints animatedNum.
	 */
	float numX, numY;
	/**
	 * Copies the solution into every cell except column 4, row 3, leaving exactly one cell to
	 * fill.
	 */
	private void AlmostSolve() {
		SudokuGrid grid = sudoku.grid;
		for (int y = 0; y < grid.height; y++) {
			for (int x = 0; x < grid.width; x++) {
				SudokuCell cell = grid.cellAt(x, y);
				if (x == 4 && y == 3) {
				} else {
					cell.filledValue = cell.value;
				}
			}
		}
		Draw(true);
	}
	
	/**
	 * A cell blocks solved when it is empty or differs from its solution, and blocks filled only
	 * when it is empty. Solved plays the sound, notifies the listener, tracks the event and
	 * reports completion. A full board with any wrong cell shows the filled-but-wrong dialog
	 * instead. The local solved shadows the field, which is then updated from it.
	 */
	private void CheckSolved() {
		SudokuGrid grid = sudoku.grid;
		boolean filled = true;
		boolean solved = true;
		for (int y = 0; y < grid.height; y++) {
			for (int x = 0; x < grid.width; x++) {
				SudokuCell cell = grid.cellAt(x, y);
				
				if (cell.filledValue == null || cell.filledValue.equals(cell.value) == false) {
					if (cell.filledValue == null) {
						filled = false;
					}
					solved = false;
				}
			}
		}
		
		this.solved = solved;
		
		if (solved || (filled && !solved)) {
			if(solved) {
				playPuzzleCompleteSound();
				listener.PuzzleFinished();
				App.trackCategory("puzzle-solved");
				if(App.context() instanceof PlayerActivity) {
					((PlayerActivity) App.context()).puzzleCompleted(sudoku.level, sudoku.getHintsUsedCount());
				}
			} else {
				if(App.context() instanceof PlayerActivity) {
					((PlayerActivity) App.context()).showFilledButWrongDialog();
				}
			}
		}
	}
	
	/**
	 * In-place Fisher–Yates shuffle: each position from the end swaps with a random index at or
	 * below it. The same list is returned.
	 */
	static ArrayList<SudokuCell> shuffleArray(ArrayList<SudokuCell> ar)
	{
	  Random rnd = new Random();
	  for (int i = ar.size() - 1; i > 0; i--)
	  {
	    int index = rnd.nextInt(i + 1);
	    SudokuCell a = ar.get(index);
	    ar.set(index, ar.get(i));
	    ar.set(i, a);
	  }
	  return ar;
	}

	/**
	 * Writes the solution into every empty or wrong cell, one hint per cell written, then marks
	 * hints and corrections and lets CheckSolved report the solve.
	 */
	@Override
	public void solvePuzzle() {
		SudokuGrid grid = sudoku.grid;
		for (int y = 0; y < grid.height; y++) {
			for (int x = 0; x < grid.width; x++) {
				SudokuCell cell = grid.cellAt(x, y);
				if (cell.filledValue == null || cell.filledValue.equals(cell.value) == false) {
					cell.filledValue = cell.value;
					sudoku.addHintsUsed(1);
				}
			}
		}
		sudoku.setHasUsedHints(true);
		sudoku.setHasUsedCorrections(true);
		Draw(true);
		CheckSolved();
	}
	
	@Override
	public void clearIncorrectFields() {
		SudokuGrid grid = sudoku.grid;
		for (int y = 0; y < grid.height; y++) {
			for (int x = 0; x < grid.width; x++) {
				SudokuCell cell = grid.cellAt(x, y);
				if (cell.filledValue != null && cell.filledValue.equals(cell.value) == false) {
					cell.filledValue = null;
					sudoku.setHasUsedCorrections(true);
					sudoku.setHasUsedHints(true);
				}
			}
		}
		checkAllNumberCounts();
		Draw(true);
	}
	
	@Override
	public void ShowIncorrectFields() {
		if (sudoku.selectedCells != null) {
			for (SudokuCell cell: sudoku.selectedCells) {
				cell.isSelected = false;
			}
		}
		sudoku.selectedCells.clear();
		SudokuGrid grid = sudoku.grid;
			for (int y = 0; y < grid.height; y++) {
			for (int x = 0; x < grid.width; x++) {
				SudokuCell cell = grid.cellAt(x, y);
				if (cell.filledValue != null && cell.filledValue.equals(cell.value) == false) {
					sudoku.setHasUsedCorrections(true);
					sudoku.setHasUsedHints(true);
					cell.isSelected = true;
					sudoku.selectedCells.add(cell);
				}
			}
		}
		Draw(true);
	}
	
	/**
	 * Timer tasks call this from background threads, so the invalidate is posted to the UI thread.
	 * drawComplete is read when the Runnable runs, not when it is posted.
	 */
	private void Draw(boolean forceDraw) {
	   App.context().runOnUiThread(new Runnable() {
		   @Override
		   public void run() {
			   if (drawComplete || forceDraw) {
					SudokuController.this.panel.setDrawListener(SudokuController.this);
					SudokuController.this.panel.invalidate();
			   }
		   }
	   });
	}
	
	/**
	 * Number or note armed in alternate input mode, -1 when none. Arming one disarms the other.
	 */
	private int selectedInput = -1;
	private int selectedNote = -1;
	
	/**
	 * Recomputes the whole layout from the canvas on every frame, then paints the footer, the note
	 * row, the number row and the grid, in that order.
	 */
	@Override
	public void OnDraw(Canvas canvas) {
		drawComplete = false;
		if (paint == null) {
			paint = new Paint();
			bmpPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		}
		paint.setAntiAlias(false);
		
		verticalBuffer = Math.round(canvas.getWidth() * 0.025f);
		keyBuffer = Math.round(canvas.getWidth() * 0.0111f);
		// The division is integer division before Math.round. For a 1080 width, keyBuffer = 12 and
		// noteKeySize = 972/10 = 97. numKeySize = 984/9 = 109.
		noteKeySize = Math.round((canvas.getWidth() - (keyBuffer * 9)) / 10);
		numKeySize = Math.round((canvas.getWidth() - (keyBuffer * 8)) / 9);
		footerPanelHeight = Math.round(canvas.getWidth() * 0.125f);
		footerBtnSize = Math.round(footerPanelHeight * 0.7f);
		footerBuffer = Math.round((canvas.getWidth() - (footerBtnSize * 4)) / 5);

		footerY = canvas.getHeight() - footerPanelHeight;

		
		// Height left for the grid after the two key rows, their buffers and the footer. For
		// 1080×1920 this is 1920-97-109-24-135 = 1555, which is at least 1080, so the grid is a
		// 1080 square at the top. Otherwise the grid shrinks to the leftover height and is centred
		// horizontally.
		int totalHeight = canvas.getHeight() - noteKeySize - numKeySize - (keyBuffer * 2) - footerPanelHeight;
		if (totalHeight >= canvas.getWidth()) {
			gridRect = new RectF(0, 0, canvas.getWidth(), canvas.getWidth());
			totalHeight = canvas.getWidth();
		} else {
			totalHeight = canvas.getHeight() - noteKeySize - numKeySize - (keyBuffer * 2) - footerPanelHeight;
			int gridX = Math.round((canvas.getWidth() - totalHeight)/2);
			gridRect = new RectF(gridX, 0, gridX + totalHeight, totalHeight);
		}

		// numpad and notepad rows sit directly below the grid
		numpadY = totalHeight + keyBuffer;
		// For 1080×1920, numpadY = 1092 and notepadY = 1092+109+12 = 1213.
		notepadY = numpadY + numKeySize + keyBuffer;

		drawFooterPanel(canvas);
		drawNotepadButtons(canvas);
		drawNumpadButtons(canvas);
		drawPuzzle(gridRect, canvas);
		
		drawComplete = true;
	}
	
	/**
	 * Paints the white strip and centres the buttons vertically. For a 135-pixel footer with
	 * 95-pixel buttons at footerY 1785, the icons start at y = 1805.
	 */
	private void drawFooterPanel(Canvas canvas) {
		RectF rect = new RectF(0, footerY, canvas.getWidth(), footerY + footerPanelHeight);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(rect, paint);
		
		int y = Math.round(footerY + ((footerPanelHeight - footerBtnSize) / 2));
		drawUndoButton(y, canvas);
		drawResetButton(y, canvas);
		drawHintButton(y, canvas);
		drawEraseButton(y, canvas);
	}
	

	@Override
	public int getFooterPanelHeight() {
		return footerPanelHeight;
	}

	/**
	 * Slot 0 is a transparent square holding the notes icon, and slots 1..n are the note keys. In
	 * alternate input mode the slot whose index equals selectedNote is light blue. In default mode
	 * a key is light blue when any selected cell already has that note.
	 */
	private void drawNotepadButtons(Canvas canvas) {
		Numpad pad = sudoku.numpad;
		for (int i = 0; i < pad.getNoteKeys().size()+1; i++) {				
			boolean isHeld = false;
			if (i > 0) {
				int number = Integer.parseInt(pad.getNoteKeys().get(i-1).value);
				for(int j = 0; j < sudoku.selectedCells.size(); j++) { 
					if(sudoku.selectedCells.get(j).notes.contains(number)) {
						isHeld = true;
					}
				}
				
				if (!SudokuSettings.useDefaultInput) {
					if (selectedNote == i) {
						paint.setColor(COLOR_BLUE_LIGHT);
					} else { 
						paint.setColor(COLOR_BLUE);
					}
				} else {
					if(isHeld) {
						paint.setColor(COLOR_BLUE_LIGHT);
					} else {
						paint.setColor(COLOR_BLUE);
					}
				}
			} else {
				paint.setColor(Color.TRANSPARENT);
			}
			float x = (noteKeySize + keyBuffer) * i;
			RectF rectF = new RectF(x, notepadY, x + noteKeySize, notepadY + noteKeySize);
			
			canvas.drawRect(rectF, paint);
			
			if(i > 0) {
				NumpadKey key = pad.getNoteKeys().get(i-1);
				float fontSize = noteKeySize * 0.7f;
				paint.setTypeface(CaltavexResourceManager.getBoldItalicFont());
				paint.setTextSize(fontSize);
				paint.setAntiAlias(true);
				paint.setTextAlign(Align.CENTER);
				paint.setColor(Color.WHITE);
				canvas.drawText(key.value, x+(noteKeySize*0.5f), notepadY+(noteKeySize*0.7157f), paint);
			} else {
				// The icon takes the middle 70% of the slot's width, with 15% padding top and
				// bottom.
				float padding = noteKeySize * 0.15f;
				float paddingX = (noteKeySize - (noteKeySize * 0.7f)) / 2;
				int left = Math.round(paddingX); 
				int top = Math.round(notepadY + padding);
				int right = Math.round(noteKeySize - paddingX);
				int bottom = Math.round(notepadY + noteKeySize - padding);
				Drawable d = App.context().getResources().getDrawable(R.drawable.button_notes);
				if (d != null) {
					d.setBounds(left, top, right, bottom);
					d.draw(canvas);
				}
			}
		}
	}

	private void drawNumpadButtons(Canvas canvas) {
		Numpad pad = sudoku.numpad;
		
		// Background: in alternate input mode the armed number stays green even when disabled. In
		// default mode disabled (dark grey) wins over held (green), meaning a selected cell holds
		// the digit. The text turns white on the coloured keys and stays black on white ones.
		for (int i = 0; i < pad.getKeys().size(); i++) {
			NumpadKey key = pad.getKeys().get(i);
			String keyValue = key.value;
			boolean isHeld = false;
			
			if(sudoku.selectedCells != null) { 
				for(int j = 0; j < sudoku.selectedCells.size(); j++) { 
					SudokuCell cell = sudoku.selectedCells.get(j);
					if(cell.filledValue != null && cell.filledValue.equalsIgnoreCase(keyValue)) {
						isHeld = true;
					}
				}
			}
			
			paint.setStyle(Paint.Style.FILL);
			if (!SudokuSettings.useDefaultInput) {
				if ((i + 1) == selectedInput) {
					paint.setColor(COLOR_GREEN);
				} else {
					if (key.isDisabled) {
						paint.setColor(COLOR_DARK_GREY);
					} else {
						paint.setColor(Color.WHITE);
					}
				}
			} else {
				if (key.isDisabled) {
					paint.setColor(COLOR_DARK_GREY);
				} else if(isHeld) {
					paint.setColor(COLOR_GREEN);
				} else {
					paint.setColor(Color.WHITE);
				}
			}

			
			float x = (numKeySize + keyBuffer) * i;
			RectF rectF = new RectF(x, numpadY, x + numKeySize, numpadY + numKeySize);
			
			canvas.drawRect(rectF, paint);
			
			float fontSize = numKeySize * 0.8f;
			float offset = numKeySize * 0.8f;
			paint.setTypeface(CaltavexResourceManager.getBoldFont());
			paint.setTextSize(fontSize);
			paint.setTextAlign(Align.CENTER);
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			if (!SudokuSettings.useDefaultInput) {
				if ((i + 1) == selectedInput) {
					paint.setColor(Color.WHITE);
				} else {
					paint.setColor(BLACK_COLOR);
				}
			} else {
				if (isHeld || key.isDisabled) {
					paint.setColor(Color.WHITE);
				} else {
					paint.setColor(BLACK_COLOR);
				}
			}
	
			canvas.drawText(keyValue, x+(numKeySize*0.5f), numpadY+offset, paint);
		}
		
	}

	/**
	 * Each footer icon is drawn at x = footerBuffer*k + footerBtnSize*(k-1), the span
	 * touchFooterPanel tests: k = 1 here, 2 for reset, 3 for hint and 4 for erase.
	 */
	private void drawUndoButton(int y, Canvas canvas) {
		Drawable d = App.context().getResources().getDrawable(R.drawable.icon_undo);
		if (d != null) {
			d.setBounds(footerBuffer, y, footerBuffer+footerBtnSize, y+footerBtnSize);
			d.draw(canvas);
		}
	}

	private void drawResetButton(int y, Canvas canvas) {
		Drawable d = App.context().getResources().getDrawable(R.drawable.icon_reset);
		int x = (footerBuffer*2) + footerBtnSize;
		if (d != null) {
			d.setBounds(x, y, x+footerBtnSize, y+footerBtnSize);
			d.draw(canvas);
		}
	}
	

	private void drawHintButton(int y, Canvas canvas) {
		Drawable d = App.context().getResources().getDrawable(R.drawable.icon_hint);
		int x = (footerBuffer*3) + (footerBtnSize*2);
		if (d != null) {
			d.setBounds(x, y, x+footerBtnSize, y+footerBtnSize);
			d.draw(canvas);
		}
	}
	

	private void drawEraseButton(int y, Canvas canvas) {
		Drawable d = App.context().getResources().getDrawable(R.drawable.icon_erase);
		int x = (footerBuffer*4) + (footerBtnSize*3);
		if (d != null) {
			d.setBounds(x, y, x+footerBtnSize, y+footerBtnSize);
			d.draw(canvas);
		}
	}
	
	/**
	 * Sets cellSize, which getCellByPoint uses for the next touch. Tints the four edge-centre
	 * boxes so the 3×3 boxes alternate in colour. Cells are drawn before the box lines so those
	 * lines sit on top. The lines at 3 and 6 cells assume a 9-cell side.
	 */
	private void drawPuzzle(RectF puzzleRect, Canvas canvas) {
		SudokuGrid grid = sudoku.grid;
		cellSize = puzzleRect.width() / grid.width;
		
		paint.setAntiAlias(false);
		
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(puzzleRect, paint);
		
		paint.setColor(BG_COLOR);
		float boxSize = puzzleRect.width() / 3f;
		canvas.drawRect(new RectF(puzzleRect.left + boxSize, puzzleRect.top, puzzleRect.left + boxSize*2, puzzleRect.top + boxSize), paint);
		canvas.drawRect(new RectF(puzzleRect.left, puzzleRect.top + boxSize, puzzleRect.left + boxSize, puzzleRect.top + boxSize * 2), paint);
		canvas.drawRect(new RectF(puzzleRect.left + boxSize*2, puzzleRect.top + boxSize, puzzleRect.left + boxSize*3, puzzleRect.top + boxSize * 2), paint);
		canvas.drawRect(new RectF(puzzleRect.left + boxSize, puzzleRect.top + boxSize * 2, puzzleRect.left + boxSize*2, puzzleRect.top + boxSize * 3), paint);
		
		float lineWidth = puzzleRect.width() * 0.005f;
		paint.setColor(BLACK_COLOR);
		paint.setStrokeWidth(Math.round(0.25f * lineWidth));
		float fontSize = puzzleRect.width() * 0.01f;
		paint.setTextSize(fontSize);
		paint.setTextAlign(Align.CENTER);
		
		for (int x = 0; x < grid.width; x++) {
			for (int y = 0; y < grid.height; y++) {
				RectF cellRect = new RectF(puzzleRect.left + (x*cellSize), puzzleRect.top + (y*cellSize), puzzleRect.left + (x*cellSize) + cellSize, 
																			puzzleRect.top + (y*cellSize) + cellSize);
				drawCell(grid.cellAt(x, y), cellRect, canvas, grid.width);
			}
		}
		
		paint.setColor(GREY_COLOR);
		float boxLineWidth = puzzleRect.width() * 0.004f;
		paint.setStrokeWidth(boxLineWidth);
		canvas.drawLine(puzzleRect.left, puzzleRect.top + (cellSize * 3), puzzleRect.right, puzzleRect.top + (cellSize * 3), paint);
		canvas.drawLine(puzzleRect.left, puzzleRect.top + (cellSize * 6), puzzleRect.right, puzzleRect.top + (cellSize * 6), paint);
		canvas.drawLine(puzzleRect.left + (cellSize*3), puzzleRect.top, puzzleRect.left + (cellSize*3), puzzleRect.bottom, paint);
		canvas.drawLine(puzzleRect.left + (cellSize*6), puzzleRect.top, puzzleRect.left + (cellSize*6), puzzleRect.bottom, paint);
		// The top edge is moved down by half the stroke width so the whole line lands inside the
		// canvas.
		canvas.drawLine(puzzleRect.left, puzzleRect.top + boxLineWidth/2, puzzleRect.right, puzzleRect.top + boxLineWidth/2, paint);
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(lineWidth);
		paint.setColor(GREY_COLOR);
		
		
		
		if(animatedNum != null) {
			paint.setColor(android.graphics.Color.rgb(106, 176, 35));
			paint.setTextSize(cellSize*0.7f);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Align.CENTER);
			canvas.drawText(animatedNum, numX+(cellSize*0.55f), numY+(cellSize*0.63f), paint);
		}
		
	}

	/**
	 * A fixed cell found empty gets its solution back here, which restores fixed values cleared by
	 * erase. The background comes from the first that applies: the isAnimated colours, the
	 * completion highlight, or backColor. Selection then paints blue for a multi-selection or for
	 * an empty cell with notes, and green otherwise.
	 */
	private void drawCell(SudokuCell cell, RectF rect, Canvas canvas, int boardCellCount) {
		paint.setAntiAlias(false);
		if (cell.isFixed && cell.filledValue == null) {
			cell.filledValue = cell.value;
		}
		float fontSize = rect.width() * 0.65f;
		float offset = rect.height() * 0.22f;
		
		
		if (cell.isAnimated) {
			paint.setStyle(Paint.Style.FILL);
			paint.setTypeface(CaltavexResourceManager.getBoldFont());
			if (cell.filledValue != null) {
				paint.setColor(cell.animationColor);
			} else {
				paint.setColor(COLOR_GREEN_LIGHT);
			}
			canvas.drawRect(rect, paint);
			
			if(cell.filledValue != null) {
				paint.setColor(cell.animationTextColor);
				paint.setTextSize(fontSize);
				paint.setAntiAlias(true);
				canvas.drawText(cell.filledValue, rect.centerX(), rect.centerY()+offset, paint);
				paint.setAntiAlias(false);
				return;
			}
			
		} else if (cell.isNumCompleteAnimating) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(COLOR_GREEN);
			paint.setAlpha(Math.round(cell.animationAlpha));
			canvas.drawRect(rect, paint);
		} else if (cell.backColor != -1) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(cell.backColor);
			canvas.drawRect(rect, paint);
		}
		
		if (cell.isSelected) {
			if (sudoku.selectedCells.size() > 1) {
				paint.setColor(COLOR_BLUE);
			} else {
				if ((cell.filledValue == null && cell.notes.size() > 0)) {
					paint.setColor(COLOR_BLUE);
				} else {
					paint.setColor(COLOR_GREEN);
				}
			}

			paint.setStyle(Paint.Style.FILL);
			if (fullSelection) {
				canvas.drawRect(rect, paint);
			} else {
				Rect bmpRect = new Rect(0, 0, selectionBmp.getWidth(), selectionBmp.getHeight());
				canvas.drawBitmap(selectionBmp, bmpRect, rect, bmpPaint);
			}
		}
		
		paint.setColor(GREY_COLOR);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(rect, paint);
		
		if (cell.filledValue != null && cell.filledValue.length() > 0) {
			if (cell.isFixed) {
				paint.setTypeface(CaltavexResourceManager.getBoldFont());
				// During the completion highlight an unselected fixed digit is painted grey at the
				// current alpha, fading from black to white. For example, alpha 127.5 rounds to
				// rgb(128,128,128).
				if (cell.isNumCompleteAnimating) {
					if (cell.isSelected) {
						paint.setColor(Color.WHITE);
					} else {
						int c = Math.round(cell.animationAlpha);
						paint.setColor(android.graphics.Color.rgb(c, c, c));
					}
				} else {
					if (cell.isSelected) {
						paint.setColor(Color.WHITE);
					} else {
						paint.setColor(BLACK_COLOR);
					}
				}
			} else {
				paint.setTypeface(CaltavexResourceManager.getBoldFont());
				if (cell.isSelected && fullSelection) {
					paint.setColor(Color.WHITE);
				} else {
					if (cell.isNumCompleteAnimating) {
						if(cell.animationAlpha > 0) {
							int c = Math.round(cell.animationAlpha);
							paint.setColor(android.graphics.Color.rgb(c, c, c));
						} else {
							paint.setColor(GREY_COLOR);
						}
					} else {
						paint.setColor(GREY_COLOR);
					}
				}
			}
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(fontSize);
			
			// During the start-up fade, hidden giveaway digits take their text alpha from
			// animationAlpha.
			if(cell.hideValue == false) {
				canvas.drawText(cell.filledValue, rect.centerX(), rect.centerY()+offset, paint);
			} else {
				paint.setAlpha(Math.round(cell.animationAlpha));
				canvas.drawText(cell.filledValue, rect.centerX(), rect.centerY()+offset, paint);
			}
		} else {
			
			float noteFontSize = rect.width() * 0.24f;
			float top = rect.width() * 0.30f;
			float rowOffset = rect.width() * 0.29f;
			float columnOffset = rect.width() * 0.28f;
			
			if (cell.isSelected) {
				paint.setColor(Color.WHITE);
			} else {
				paint.setColor(COLOR_BLUE);
			}
			
			float left = rect.width() * 0.22f;
			paint.setTypeface(CaltavexResourceManager.getBoldItalicFont());
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(noteFontSize);
			
			// notes are laid out in a 3x3 grid inside the cell
			int x = 0;
			int y = 0;
			// Only notes 1..boardCellCount are drawn. Note i goes to column (i-1)%3 and row
			// (i-1)/3, so note 8 lands in column 1 of row 2.
			for (int i = 1; i <= boardCellCount; i++) {
				if (cell.notes.contains(i)) {
				 x = (i-1)  % 3;
				 y = ((i-1) / 3);
				 canvas.drawText("" + i, rect.left+left+(x*columnOffset), rect.top+top+(y*rowOffset), paint);
				}
			}
		}
		
	}
	

	/**
	 * Each sound helper passes one raw resource to App.playSound.
	 */
	private void playNewPuzzleSound() {
		App.playSound(R.raw.start_new_puzzle);
	}
	
	private void playAnimationSound() {
		App.playSound(R.raw.koto);
	}
	
	private void playButtonSound() {
		App.playSound(R.raw.button);
	}
	
	private void playPuzzleCompleteSound() {
		App.playSound(R.raw.solved_puzzle);
	}
}
