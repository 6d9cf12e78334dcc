package com.privetec.ultimatebatterywidget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

/**
 * Adapter for the GridView control that will display the clickable icons
 * at the bottom of the main activity
 */
public class ButtonGridAdapter extends BaseAdapter {
	
	/** Reference to the main activity that will be using this adapter */
	final MainActivity activity;

    /** Reference to the parent context */
	final Context context;
	
	/** Layout parameters for the items in the grid */
	private AbsListView.LayoutParams itemLayoutParams;
	
	/** Layout inflator for creating grid item views */
	private final LayoutInflater inflater;
	
	/** Reference to the app's resources */
	private final Resources resources;
	
	/** The current height of an item */
	private int itemHeight = 0;

	/** The currently selected item */
	private int selectedItem = 0;

	/** The number of columns that the grid was laid out with; 0 until its size is known */
	private int numColumns = 0;
	
	/** The resource IDs to be used for the button backgrounds (icons) */
	private final Integer[] backgroundIds = new Integer[] {
        	R.drawable.icon_mybattery_normal,
            R.drawable.icon_refresh_normal,
            R.drawable.icon_notification_normal,
            R.drawable.icon_apps_normal, 
            R.drawable.icon_about_normal,
            R.drawable.icon_settings_normal
    };

	/** The resource IDs to be used for the button labels (icons) */
	private final Integer[] labelIds = new Integer[] {
			R.string.icon_labelmybattery,
			R.string.button_layoutrefresh,
			R.string.button_layoutnotification,
			R.string.icon_labelapps,
			R.string.button_labelabout,
			R.string.button_labelsettings,
    };
       
    /**
     * Constructor
     * 
     * @param activity
     *            Reference to the main activity
     * @param context
     *            Reference to the parent context
     */
    public ButtonGridAdapter(MainActivity activity, Context context) {
    
      	// Copy parameters
    	this.activity = activity;
    	// The context supplies resources and the inflater. The activity supplies the button
    	// bitmaps and is handed to click listeners through this adapter.
    	this.context = context;
    	
    	// Cache the application's resources
    	this.resources = this.context.getResources();
		
		// Create an initial layout parameter object that will be updated once
		// we know our height and we know how to calculate the desired height
		this.itemLayoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		
    	// Get the inflater service
    	this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   }
        
	/**
	 * Returns the id of the currently selected item
	 */
	public int getSelectedItem() {
		
		// Return the id of the selected item
		return this.selectedItem;
	}
    
	/**
	 * Returns the number of columns, or 0 before the grid has been measured
	 */
	public int getNumColumns() {
		return this.numColumns;
	}

	/**
	 * Records the number of columns that the grid was laid out with.
	 * 
	 * @param numColumns
	 *            The number of columns
	 */
	public void setNumColumns(int numColumns) {
		this.numColumns = numColumns;
	}

	/**
	 * Updates the height that each of our grid items will be.
	 * 
	 * @param height
	 *            The new height each grid item should be.
	 */
	public void setItemHeight(int height) {
		
		// Check if the new height is different than what it currently is
		if(height != this.itemHeight) {
			
			// Yes; record the new height
			this.itemHeight = height;
			
			// Create new layout parameters having the correct size
			this.itemLayoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, this.itemHeight);
		
			// Notify the grid that the items have changed
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Updates the selected item id
	 * 
	 * @param selectedItem The currently selected item
	 */
	public void setSelectedItem(int selectedItem) {

		// Record the id of the selected item, for later lookups
		this.selectedItem = selectedItem;
	}
	
    /**
     * Returns the count of grid items in total
     */
	@Override
	public int getCount() {
		
		// Return the count
		return this.backgroundIds.length;
	}

	/**
     * Required by interface; not used, always returns null.
     * 
     * @param position	The position of the item to obtain
     */
	@Override
	public Object getItem(int position)
	{
		// Items are identified only by position. getView indexes backgroundIds and labelIds
		// directly, so both arrays must keep the same length as getCount.
		return null;
	}

	/**
     * Used to return the row ID of the specified item.
     * 
     * @param position	The position of the item to obtain
     */
	@Override
	public long getItemId(int position) {
		
		// Not used
		return 0;
	}

    /**
     * Creates the view associated with the GridView item at the specified position.
     * 
     * @param position
     * 		The zero-based position of the item
     * @param convertView
     * 		A view to reuse if you need it
     * @param parent
     * 		Not used
     * 
     * @return A view that will actually be displayed where the item is on screen
     */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Assume we will be returning the current view until we find otherwise
		View viewToReturn = convertView;
		
		// Check if we need to create a new view
		if(viewToReturn == null) {
			
	        // Create the view for the grid item.  Then create the inner controls of that grid item
			viewToReturn = this.inflater.inflate(R.layout.grid_button_layout, null);
			// A new view starts with the current params. Until setItemHeight is first called with
			// a nonzero height, those params fill the parent's height.
			viewToReturn.setLayoutParams(this.itemLayoutParams);
						
			// Get the button and icon references
			GridItemHolder gridItem = new GridItemHolder();
			// The lookups run once per inflated view, and recycled views reuse them through the
			// tag. The click listener is not cached, because a recycled view may come back at a
			// different position.
			gridItem.button = (Button) viewToReturn.findViewById(R.id.Button);
			gridItem.icon = (ImageView) viewToReturn.findViewById(R.id.ButtonIcon);

			// Store the components we just found away for later
			viewToReturn.setTag(gridItem);
		}
		
		// Now obtain the component references we got back
		final GridItemHolder gridItem = (GridItemHolder) viewToReturn.getTag();

		// Set up the click event for the item (button)
		gridItem.button.setOnClickListener(new GridItemClickListener(this, position));
		
		// Set the drawable for the button depending on the state 
		StateListDrawable states = new StateListDrawable();
		// Pressed must be added before WILD_CARD. StateListDrawable uses the first matching state,
		// and WILD_CARD matches every state, so reversing the order would never show the glare
		// bitmap.
		states.addState(new int[] {android.R.attr.state_pressed}, new BitmapDrawable(this.activity.glareBitmap));
		states.addState(StateSet.WILD_CARD, new BitmapDrawable(this.activity.faceBitmap));
		gridItem.button.setBackgroundDrawable(states);
		
		// Update the background (icon) and the button's label
		gridItem.icon.setBackgroundResource(this.backgroundIds[position]);
		// position must be below 6, the length of both id arrays. Otherwise the lookups throw
		// ArrayIndexOutOfBoundsException.
		gridItem.button.setText(this.resources.getString(this.labelIds[position]));
		
		// Check that the item has the correct layout parameters
		if(viewToReturn.getLayoutParams().height != this.itemHeight) {
			
			// The height of the item is not correct; update it
			viewToReturn.setLayoutParams(this.itemLayoutParams);
		}
		
		// Return the created/reused view
		return viewToReturn;
	}
}
