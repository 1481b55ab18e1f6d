package com.Calvibex.parentApp.activitys;

import android.widget.GridView;
import android.widget.LinearLayout;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;

/** Helpers of the course tests. */
public abstract class CourseTest extends AppTest {

	/** Opens the course home and waits until its types, banners and both grids are shown. */
	protected ClassicHomePageActivity openHome() {
		ClassicHomePageActivity screen = launch(ClassicHomePageActivity.class, null);
		GridView live = (GridView) screen.findViewById(R.id.gridView_live);
		GridView videos = (GridView) screen.findViewById(R.id.gridView);
		LinearLayout types = (LinearLayout) screen.findViewById(R.id.typesGroup);
		LinearLayout dots = (LinearLayout) screen.findViewById(R.id.viewGroup);
		waitFor(() -> types.getChildCount() > 0 && dots.getChildCount() > 0 && live.getChildCount() > 0
				&& videos.getChildCount() > 0);
		return screen;
	}

	/** From the course home, taps the course in the live grid or the video grid and opens it as the home asks. */
	protected CourseDetailActivity openCourse(boolean live, int position) {
		ClassicHomePageActivity home = openHome();
		GridView grid = (GridView) home.findViewById(live ? R.id.gridView_live : R.id.gridView);
		grid.performItemClick(grid.getChildAt(position), position, position);
		return launch(CourseDetailActivity.class, nextStarted(home));
	}

}
