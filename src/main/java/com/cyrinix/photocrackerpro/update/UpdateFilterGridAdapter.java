/*
 * Binds UpdateData items to grid cells inflated from update_filter_one. Each cell shows a
 * thumbnail and a sample image from the shared ImageLoader, a square image area, a check mark, a
 * price or free label, and a new badge. getView reuses or inflates a cell, starts both image
 * loads, sizes the image area, then rewrites all state from the item, so a reused cell keeps
 * nothing from its last item. A tap flips isCheck on the UpdateData itself, so the caller's list
 * holds the selections.
 */
package com.cyrinix.photocrackerpro.update;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class UpdateFilterGridAdapter extends BaseAdapter {
    Context mContext;
    private LayoutInflater inflater = null;

    private List<UpdateData> listdata;

    int IMAGECELL_SIZE;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built once in the constructor with memory and disk caching on, and shared by every
	 * displayImage call this adapter makes.
	 */
	DisplayImageOptions options;

    public UpdateFilterGridAdapter(Context context, List<UpdateData> listdata, int unit) {
        mContext = context;
        this.listdata = listdata;
        IMAGECELL_SIZE = unit;

        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
    }

    @Override
    public int getCount() {
        return listdata.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final UpdateData mData = listdata.get(position);
        View view = convertView;
        if (convertView == null) {
            view = inflater.inflate(R.layout.update_filter_one, null);
        }

        ((ImageView) view.findViewById(R.id.img_thumb)).setImageBitmap(null);
		// The thumbnail is cleared just before this call so a reused cell is blank while the new
		// load runs. The listener sets the bitmap only when one arrives, so the cell stays blank
		// on failure or cancel.
		imageLoader.displayImage(mData.thumbnailUrl, (ImageView) view.findViewById(R.id.img_thumb), options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

				if(loadedImage != null)
					((ImageView)view).setImageBitmap(loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});

		imageLoader.displayImage(mData.sampleimg, (ImageView) view.findViewById(R.id.imgSample), options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

				if(loadedImage != null)
					((ImageView)view).setImageBitmap(loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});

        // The cast requires layoutImage to sit in a LinearLayout. Width and height both get
        // IMAGECELL_SIZE in pixels, so the area is square: a unit of 240 gives a 240 by 240 box.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.findViewById(R.id.layoutImage).getLayoutParams();
        params.width = IMAGECELL_SIZE;
        params.height = IMAGECELL_SIZE;
        view.findViewById(R.id.layoutImage).setLayoutParams(params);

        // The tag is overwritten on every bind, so the click handler reads back the item this cell
        // shows now.
        view.setTag(mData);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View fview) {

                UpdateData mData = (UpdateData)fview.getTag();
                if(!mData.isCheck) {
                    mData.isCheck = true;
                    ((ImageView)fview.findViewById(R.id.imgCheck)).setImageResource(R.drawable.img_check_on);
                } else {
                    mData.isCheck = false;
                    ((ImageView)fview.findViewById(R.id.imgCheck)).setImageResource(R.drawable.img_check_off);
                }
            }
        });
        // Reapplies the icon from isCheck on every bind, which is how a selection survives the
        // cell being reused.
        if(mData.isCheck){
            ((ImageView)view.findViewById(R.id.imgCheck)).setImageResource(R.drawable.img_check_on);
        }else{
            ((ImageView)view.findViewById(R.id.imgCheck)).setImageResource(R.drawable.img_check_off);
        }

        // Free when paygb is "N", buygb is "Y" or progb is "Y". These three are dereferenced with
        // no null check, while a null newgb below just hides the badge. Otherwise point is shown
        // with the point string: paygb "Y", buygb "N", progb "N" and point 300 give "300 "
        // followed by R.string.point.
        if( mData.paygb.equals("N") || mData.buygb.equals("Y") || mData.progb.equals("Y")){

            ((TextView) view.findViewById(R.id.txtPayment)).setText(R.string.free);
            view.findViewById(R.id.txtPayment).setBackgroundResource(R.drawable.filter_update_row_free);

        }else
        {
            ((TextView) view.findViewById(R.id.txtPayment)).setText(mData.point + " " + mContext.getString(R.string.point));
            view.findViewById(R.id.txtPayment).setBackgroundResource(R.drawable.filter_update_row_nofree);
        }

        if(mData.newgb != null && mData.newgb.equals("Y")){
            view.findViewById(R.id.tvNew).setVisibility(View.VISIBLE);
        }else{
            view.findViewById(R.id.tvNew).setVisibility(View.GONE);
        }
        return view;
    }

}
