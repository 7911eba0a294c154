package com.soldenor.mlplayer;

/**
 * A page inside a tabbed pager: it has no toolbar of its own, its pager's host shows the title.
 */
public class PageFragment extends BaseFragment {

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			onSelected();
		}
	}

	/** Its page was selected. */
	protected void onSelected() {
	}
}
