package com.privetec.ultimatebatterywidget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Finds a button by its label, as a user would, in views that give their buttons no id.
 */
final class Ui {

	private Ui() {
	}

	static Button button(View root, String label) {
		if (root instanceof Button && label.contentEquals(((Button) root).getText())) {
			return (Button) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				Button found = button(group.getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
