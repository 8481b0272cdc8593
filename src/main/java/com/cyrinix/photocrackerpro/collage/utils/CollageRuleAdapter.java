/*
 * Lists the eight fixed ratios as rows; RATIO_NAMES and RATIOS are parallel arrays read by
 * position. Each row sizes a shape view to its ratio inside a square box and colours both the
 * shape and the label by whether the position equals the static WorkSpace.selectedRatio.
 */
package com.cyrinix.photocrackerpro.collage.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrinix.photocrackerpro.R;
import com.cyrinix.photocrackerpro.collage.ui.WorkSpace;

/**
 * The collage ratios of the Rule tab, in the order CollageActivity applies them by position: each
 * item a box of that shape and its name, the one in WorkSpace.selectedRatio highlighted. Made in
 * a field initialiser, so the Context is first used in getView.
 */
public class CollageRuleAdapter extends BaseAdapter {
	private static final String[] RATIO_NAMES = {"5:7", "3:4", "1:1", "2:3", "4:3", "1:2", "3:2", "2:1"};
	/** width / height of each ratio */
	private static final float[] RATIOS = {5f / 7f, 3f / 4f, 1f, 2f / 3f, 4f / 3f, 1f / 2f, 3f / 2f, 2f};
	/** side of the box the ratio shape is fitted into, in dp */
	private static final int SHAPE_BOX = 40;

	private final Context mContext;

	public CollageRuleAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return RATIOS.length;
	}

	@Override
	public Object getItem(int position) {
		return RATIO_NAMES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = View.inflate(mContext, R.layout.line_collage_rule, null);
		}
		View shape = row.findViewById(R.id.viewCollageRuleShape);
		TextView name = (TextView) row.findViewById(R.id.txtCollageRule);

		// The box in pixels, for example 80 at density 2.
		float box = SHAPE_BOX * mContext.getResources().getDisplayMetrics().density;
		ViewGroup.LayoutParams params = shape.getLayoutParams();
		// The longer side fills the box and the shorter one shrinks by the ratio: at an 80 px box,
		// 3:4 (0.75) gives 60 x 80 and 2:1 gives 80 x 40.
		params.width = (int) (box * Math.min(1f, RATIOS[position]));
		params.height = (int) (box * Math.min(1f, 1f / RATIOS[position]));
		shape.setLayoutParams(params);

		// The selection is read on each getView, so a new choice shows only once the list is drawn
		// again, for example after notifyDataSetChanged.
		int color = mContext.getResources().getColor(position == WorkSpace.selectedRatio
				? R.color.collage_item_selected : R.color.collage_item_normal);
		shape.setBackgroundColor(color);
		name.setTextColor(color);
		name.setText(RATIO_NAMES[position]);
		return row;
	}
}
