/*
 * Shows a grid of 60 layout previews and passes each tap to the hosting CollageActivity. The
 * adapter binds preview i+1 to position i, tags the row with that number for onButtonGridItem, and
 * highlights the layout that WorkSpace._gridNumber holds when the row is bound.
 */
package com.cyrinix.photocrackerpro.collage.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.cyrinix.photocrackerpro.CollageActivity;
import com.cyrinix.photocrackerpro.R;

/**
 * The layout picker over the collage: the previews of the grid layouts 1..60, the current one
 * marked. A tap hands the item, tagged with its Integer layout number, to
 * CollageActivity.onButtonGridItem; the bar's back and clear buttons call onBackSelectCollage and
 * onButtonGridClear through android:onClick.
 */
public class SelectCollageFragment extends Fragment {
	/** the grid layouts on offer, numbered 1..GRID_COUNT */
	public static final int GRID_COUNT = 60;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_select_collage, container, false);
		GridView grid = (GridView) view.findViewById(R.id.gridSelectCollage);
		grid.setAdapter(new LayoutAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
				((CollageActivity) getActivity()).onButtonGridItem(item);
			}
		});
		return view;
	}

	class LayoutAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return GRID_COUNT;
		}

		@Override
		public Object getItem(int position) {
			// Items and ids are 1-based: position 0 is layout 1.
			return position + 1;
		}

		@Override
		public long getItemId(int position) {
			return position + 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are reused when the list hands back an old view, so every field below is
				// set again on each bind.
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.line_collage_select, parent, false);
			}
			int gridNumber = position + 1;
			// onButtonGridItem reads the layout number from the tag of the tapped view.
			convertView.setTag(Integer.valueOf(gridNumber));
			ImageView preview = (ImageView) convertView.findViewById(R.id.imgCollageSelect);
			preview.setImageResource(WorkSpace.getFrameResourceId(gridNumber));
			// Both colours are set explicitly, so a reused row that was selected loses its
			// highlight.
			preview.setBackgroundResource(gridNumber == WorkSpace._gridNumber
					? R.color.collage_item_selected : R.color.collage_item_normal);
			return convertView;
		}
	}
}
