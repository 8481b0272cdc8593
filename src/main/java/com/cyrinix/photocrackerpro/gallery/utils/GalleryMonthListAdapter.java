/*
 * Fills a list in which each item is one month drawn as a calendar grid of seven-day rows: 5 rows
 * when weekdays is 5, 4 when it is 4, and 6 otherwise. getView binds a recycled or newly inflated
 * layout and gathers the day cells into flat text and image arrays. It then walks one shared cell
 * cursor through three passes: greyed trailing days of the previous month, this month's days, and
 * greyed leading days of the next month. Days with a thumbnail path show the picture and pass taps
 * to the ImageClickCallBack given at construction.
 */
package com.cyrinix.photocrackerpro.gallery.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrinix.photocrackerpro.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GalleryMonthListAdapter extends BaseAdapter {
	

	private LayoutInflater inflater=null;
	private List<GalleryMonthData> listdata;
	Context mContext;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	int IMAGECELL_SIZE;
	ImageClickCallBack mCallBack;
	
	public GalleryMonthListAdapter(Context c, List<GalleryMonthData> ld, int imgsize, ImageClickCallBack imgcallback) {
		
		mContext = c;
		listdata = ld;
		IMAGECELL_SIZE = imgsize;
		mCallBack = imgcallback; 
		inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
	}
	
	public int getCount() {
		// There is one list item per GalleryMonthData. The list is held as passed in, not copied,
		// so the caller must call notifyDataSetChanged after changing it.
		return listdata.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}


	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		final GalleryMonthData row=listdata.get(position);

		// A recycled view keeps the state left by its last month, which is why each branch below
		// resets visibility, text and bitmap for every cell it touches.
		if(convertView==null) {
			vi = inflater.inflate(R.layout.gallery_month_one, null);
		}
		
		TextView txtdate; 
		txtdate = (TextView) vi.findViewById(R.id.txtDate);
		txtdate.setText(row.strDate);
		TextView txtcount;
		txtcount = (TextView) vi.findViewById(R.id.txtCount);
		txtcount.setText(String.format(mContext.getResources().getString(R.string.number_comment), row.count));
		
		LinearLayout rows[], row1, row2, row3, row4, row5, row6;
		row1 = (LinearLayout) vi.findViewById(R.id.layoutRow1);
		row2 = (LinearLayout) vi.findViewById(R.id.layoutRow2);
		row3 = (LinearLayout) vi.findViewById(R.id.layoutRow3);
		row4 = (LinearLayout) vi.findViewById(R.id.layoutRow4);
		row5 = (LinearLayout) vi.findViewById(R.id.layoutRow5);
		row6 = (LinearLayout) vi.findViewById(R.id.layoutRow6);
		if (row.weekdays == 5) {
			rows = new LinearLayout[]{row1, row2, row3, row4, row5};
			row5.setVisibility(View.VISIBLE);
			row6.setVisibility(View.GONE);
		}
		else if (row.weekdays == 4) {
			rows = new LinearLayout[]{row1, row2, row3, row4};
			row5.setVisibility(View.GONE);
			row6.setVisibility(View.GONE);
		}
		else {
			rows = new LinearLayout[]{row1, row2, row3, row4, row5, row6};
			row5.setVisibility(View.VISIBLE);
			row6.setVisibility(View.VISIBLE);
		}
		
		TextView txtdays[];
		ImageView imgdays[];
		// The array holds seven cells per week, so weekdays 5 gives 35 slots. The nested loop
		// fills them row by row, so index k runs left to right and then top to bottom.
		txtdays = new TextView[7 * row.weekdays];
		imgdays = new ImageView[7 * row.weekdays];
		int daylayouts[] = new int[]{R.id.itemDay1, R.id.itemDay2, 
				R.id.itemDay3, R.id.itemDay4, R.id.itemDay5,
				R.id.itemDay6, R.id.itemDay7};
		
		int k=0;
		for (int i=0; i<rows.length; i++) {
			for (int j=0; j<daylayouts.length; j++) {
				txtdays[k] = (TextView) rows[i].findViewById(daylayouts[j]).findViewById(R.id.txtItemDay);
				imgdays[k] = (ImageView) rows[i].findViewById(daylayouts[j]).findViewById(R.id.imgItemThumb);
				k++;
			}
		}
		
		// trailing days of the previous month
		int i,j;		
		// j is the cell cursor that the next two loops continue from. The label is i+1, so
		// prevWeekStart 29 and prevWeekEnd 31 put 30 and 31 in the first two cells.
		for (i=row.prevWeekStart, j=0; i<row.prevWeekEnd && j<txtdays.length; i++,j++) {
			txtdays[j].setVisibility(View.VISIBLE);
			txtdays[j].setText(String.valueOf(i+1));
			txtdays[j].setTextColor(0xff98939d);
			imgdays[j].setVisibility(View.GONE);
			imgdays[j].setImageBitmap(null);
		}
		
		// days of this month, with a thumbnail where one exists
		for (i=0; i<row.dayCnt && j<txtdays.length; i++,j++) {
			if (row.thumbFilepaths[i] != null && row.thumbFilepaths[i].equals("") == false) {
				txtdays[j].setVisibility(View.GONE);
				imgdays[j].setVisibility(View.VISIBLE);
				// Loads the local file centre-cropped to an IMAGECELL_SIZE square, with the
				// no_image drawable while loading and on failure.
				MyImageLoader.loadImageWithPicasso(mContext, imgdays[j], "file://"+row.thumbFilepaths[i], R.drawable.no_image, R.drawable.no_image, true, IMAGECELL_SIZE, IMAGECELL_SIZE);
				// Year, month and day travel on the view as tags, so the callback can tell which
				// day was tapped from the view alone.
				imgdays[j].setTag(R.string.key_param1, row.year);
				imgdays[j].setTag(R.string.key_param2, row.month);
				imgdays[j].setTag(R.string.key_param3, i+1);
				imgdays[j].setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mCallBack.clickImage(v);
					}
				});
			}
			else {
				txtdays[j].setVisibility(View.VISIBLE);
				imgdays[j].setVisibility(View.GONE);
				imgdays[j].setImageBitmap(null);
				txtdays[j].setTextColor(0xffffffff);
				txtdays[j].setText(String.valueOf(i+1));
			}
		}

		// leading days of the next month
		for (int s=1; j<txtdays.length; j++,s++) {
			txtdays[j].setVisibility(View.VISIBLE);
			txtdays[j].setText(String.valueOf(s));
			txtdays[j].setTextColor(0xff98939d);
			imgdays[j].setVisibility(View.GONE);
			imgdays[j].setImageBitmap(null);
		}
		
		
		return vi;
	}	
	

}
