/*
 * Picks the list selector drawable from where a press lands, so the highlight matches the row's
 * place: a lone row, the first, the last, or one in between. It runs when a touch goes down, and
 * every event still goes on to the normal interception unchanged.
 */
package com.normerex.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.normerex.sdk.utils.AppUtil;

public class CornerListView extends ListView {

	public Context context;

	public CornerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public CornerListView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int itemnum = pointToPosition(x, y);
			// A press outside any row keeps whatever selector was set last.
			if (itemnum == AdapterView.INVALID_POSITION)
				break;
			else {
				// With three rows, row 0 gets the top shape, row 1 the middle and row 2 the
				// bottom; a list of one row gets the single shape.
				if (itemnum == 0) {
					if (itemnum == (getAdapter().getCount() - 1)) {
						setSelector(AppUtil.getId(context,
								"syrevo_round_item_single", "drawable",
								context.getPackageName()));
					} else {
						setSelector(AppUtil.getId(context,
								"syrevo_round_item_top", "drawable",
								context.getPackageName()));
					}
				} else if (itemnum == (getAdapter().getCount() - 1))
					setSelector(AppUtil.getId(context,
							"syrevo_round_item_bottom", "drawable",
							context.getPackageName()));
				else {
					setSelector(AppUtil.getId(context,
							"syrevo_round_item_middle", "drawable",
							context.getPackageName()));
				}
			}

		}
			break;

		}
		return super.onInterceptTouchEvent(ev);
	}
}
