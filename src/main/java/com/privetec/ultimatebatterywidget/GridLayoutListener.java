package com.privetec.ultimatebatterywidget;

import android.content.res.Configuration;
import android.view.ViewTreeObserver;
import android.widget.GridView;

/**
 * Sizes the grid only once its real size is known, because getWidth and getHeight return 0 before
 * layout.
 */
class GridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final MainActivity activity;
	private final GridView gridView;
	
	
	GridLayoutListener(MainActivity activity, GridView gridView) {
		this.activity = activity;
		this.gridView = gridView;
	}

	// gridview's layout has completed, set number of columns and image size
    @Override
    public void onGlobalLayout() {
        // Runs on every layout pass and skips once columns are set. If neither branch sets them
        // (no column fits, or another orientation), it tries again on the next pass.
        if(activity.adapter.getNumColumns() == 0) {
            int width = gridView.getWidth();
            
            if (activity.resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {	
            	
            	// How many columns can we fit horizontally given an item's desired width?
                int colsForHorizontalFit = width / (activity.itemWidth + activity.padding);
                
	            // Example: width 720, itemWidth 200, padding 10. 720 / 210 floors to 3 columns,
	            // and each column is 720 / 3 - 10 = 230.
	            if (colsForHorizontalFit > 0) {
	                // Each button is shown actually however wide the column is, so sum of all columns will equal total view width.
	                // In order to allow padding between columns, each column needs to additionally "take away" some width
	                // to allow padding. Note that the first/last columns are only padded on one side, so slightly wider.
      	            int columnWidth = (gridView.getWidth() / colsForHorizontalFit)  - activity.padding;
	                activity.adapter.setNumColumns(colsForHorizontalFit);
	                activity.adapter.setItemHeight(columnWidth);
	                activity.rebuildBitmaps( columnWidth, columnWidth );
	            }
            
            }
            
            if (activity.resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {	// Use 2 rows

            	int totalVerticalPadding = activity.padding + 5; // get the the gap above the first button plus the actual padding between rows
            	// Example: height 600, padding 10. 600 / 3 - 15 = 185 per item.
            	int rowHeight = (gridView.getHeight() / 3) - totalVerticalPadding;	// 2 rows of buttons, so the third gap is off screen
            	activity.adapter.setNumColumns(2);
            	activity.adapter.setItemHeight(rowHeight);
            	// Items are square, so width and height both use rowHeight.
            	gridView.setColumnWidth( rowHeight );
                activity.rebuildBitmaps( rowHeight, rowHeight );
            }

        }

    }
    
}
