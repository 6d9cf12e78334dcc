package com.privetec.ultimatebatterywidget;

import android.widget.Button;
import android.widget.ImageView;

/**
 * Holds references to important controls at the bottom icon area in the
 * main activity. To improve performance, all instances of this class are
 * tagged in their views instead of looking them up via findViewById.
 */
class GridItemHolder {

	// Reference to the button control within the grid item
	Button button;
	
	// Reference to the image (icon) control within the grid item
	ImageView icon;
}
