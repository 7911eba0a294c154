package com.soldenor.mlplayer;

/**
 * The rows of the right-aligned pop-up menus.
 */
public class PopAdapterRight {

	/** A menu row: its title and icon resources and whether it is marked. */
	public static class PopItem {
		public int titleId;
		public int iconId;
		public boolean isSelected;
	}
}
