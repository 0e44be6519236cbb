/*
 * Hosts the Sudoku board: start waits for layout, adds a PuzzlePanel sized to this view once, then
 * creates a fresh SudokuController for it on the UI queue and tells the PuzzleViewListener when
 * the puzzle is loaded. The view acts as the controller's listener. It forwards a finished puzzle
 * to its own listener and turns a hint click into a HintDialog added to the parent layout. Save
 * and time calls go to the current controller.
 */
package com.caltavex.android.sudokumobile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.apps.listener.ControllerListener;
import com.caltavex.android.apps.listener.PuzzleViewListener;
import com.caltavex.android.apps.view.PuzzlePanel;
import com.caltavex.android.apps.view.dialog.HintDialog;
import com.caltavex.android.sudokumobile.R;
import com.caltavex.android.sudokumobile.controller.SudokuController;
import com.caltavex.android.sudokumobile.model.Sudoku;

public class PuzzlePlayerView extends RelativeLayout implements ControllerListener {
	public SudokuController controller;
	PuzzlePanel panel = null;
	String puzzleId = null;
	
	boolean reset = false;
	
	PuzzleViewListener listener = null;
	
	public PuzzlePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Bitmap b = CaltavexResourceManager.getBitmapFromResource(R.drawable.gameover_bg_bw);
		setBackgroundDrawable(new BitmapDrawable(getResources(), b));
	}
	
	public void setListener(PuzzleViewListener listener){
		this.listener = listener;
	}
	
	/**
	 * Before start has created a controller, save and setTimePlayed do nothing.
	 */
	public void savePuzzle() {
		if (controller != null)
			controller.savePuzzle();
	}
	
	public void resetPuzzle(){
		// Makes the next controller reload the puzzle; the existing panel is reused.
		reset = true;
		this.start(getContext());
	}
	
	public void hintButtonPressed(){
		reset = true;
		ViewGroup parent = (ViewGroup)getParent();
		Sudoku sudoku = controller.getSudoku();
		
		App.playSound(R.raw.button);
		
		boolean showCellHints = false;
		// Cell hints are offered only when at least one cell is selected.
		if (sudoku.selectedCells!=null && sudoku.selectedCells.size()!=0) {
			showCellHints = true;
		}
		
		HintDialog hintDialog = new HintDialog(controller, showCellHints);
		parent.addView(hintDialog);
	}
	
	public void setTimePlayed(long timePlayed) {
		if (controller != null)
			controller.setTimePlayed(timePlayed);
	}
	
	/**
	 * Needs a controller, so it must not be called before start has run.
	 */
	public long getTimePlayed() {
		return controller.getTimePlayed();
	}
	
	public void start(final Context context) {
		// Posting defers the sizing until after layout, when getWidth and getHeight hold real
		// values.
		this.post(new Runnable() {
			@Override
			public void run() {
				int w = getWidth();
				int h = getHeight();
				
				if (panel == null) {
					
					removeAllViews();
					
					panel = new PuzzlePanel(context, null);
					
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
	                params.addRule(RelativeLayout.BELOW, 1);
	                
					panel.setLayoutParams(params);
					
					PuzzlePlayerView.this.addView(panel);
				}
				
				startController(reset);
				// Cleared right after the call, which is why startController receives the value as
				// an argument rather than reading reset when its posted task runs later.
				reset = false;
			}
		});
	}
	
	private void startController(final boolean forceReload) {
		this.post(new Runnable() {
			@Override
			public void run() {
				// Each start replaces any earlier controller with a new one bound to the same
				// panel.
				controller = new SudokuController(panel, PuzzlePlayerView.this);
				controller.Init(forceReload);
				controller.Start();
				
				if (listener != null)
					listener.PuzzleLoaded();
			}
		});
	}
	
	@Override
	public void PuzzleFinished() {
		// Assumes setListener has been called before the controller reports a finished puzzle.
		listener.PuzzleFinished();
	}
	@Override
	public void HintButtonClicked() {
		
		hintButtonPressed();
	}
	
	
}
