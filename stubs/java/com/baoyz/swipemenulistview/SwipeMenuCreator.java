// Stand-in for the SwipeMenuCreator interface of the swipemenulistview library (com.baoyz), not served by any registry.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
