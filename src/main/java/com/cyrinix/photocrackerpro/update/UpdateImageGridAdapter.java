/*
 * Fills grid cells from update_image_one, each with one thumbnail, an image area of fixed width
 * and ratio-scaled height, a check mark, an optional price label and a new badge. getView reuses
 * or inflates a cell, starts the thumbnail load, sizes the image area, then rewrites every piece
 * of state from the item, so a reused cell keeps nothing from before. Taps on the image area flip
 * isCheck on the UpdateData in the caller's list, where selections persist.
 */
package com.cyrinix.photocrackerpro.update;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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

public class UpdateImageGridAdapter extends BaseAdapter {
    Context mContext;
    private LayoutInflater inflater = null;

    private List<UpdateData> listdata;

    int IMAGECELL_SIZE;
    /**
     * Height-to-width ratio for the image area; 1.0 gives a square.
     */
    float mRule = 1.0f;
    /**
     * Whether cells show the price label. The four-argument constructor always leaves it true; the
     * five-argument one takes it from payment.
     */
    boolean mPayment = true;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

    public UpdateImageGridAdapter(Context context, List<UpdateData> listdata, int unit, float fRule) {
        mContext = context;
        this.listdata = listdata;
        IMAGECELL_SIZE = unit;
        mRule = fRule;

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();

        mPayment = true;
    }

    public UpdateImageGridAdapter(Context context, List<UpdateData> listdata, int unit, float fRule, boolean payment){
        mContext = context;
        this.listdata = listdata;
        IMAGECELL_SIZE = unit;
        mRule = fRule;

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        mPayment = payment;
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
            view = inflater.inflate(R.layout.update_image_one, null);
        }

        ((ImageView) view.findViewById(R.id.img_thumb)).setImageBitmap(null);

		// The thumbnail is cleared just before this call so a reused cell is blank until the new
		// bitmap arrives; on failure or cancel it stays blank.
		imageLoader.displayImage( mData.thumbnailUrl, (ImageView) view.findViewById(R.id.img_thumb), options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

				if (loadedImage != null)
					((ImageView) view).setImageBitmap(loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.findViewById(R.id.layoutImage).getLayoutParams();
        params.width = IMAGECELL_SIZE;
        // Height is width times mRule, truncated by the int cast. A unit of 200 with fRule 1.5
        // gives 300, and 201 with 0.75 gives 150.75, stored as 150.
        params.height = (int)(IMAGECELL_SIZE * mRule);
        view.findViewById(R.id.layoutImage).setLayoutParams(params);

        // Only the image area takes taps here. Its tag is refreshed on every bind, so the handler
        // acts on the item shown now.
        view.findViewById(R.id.layoutImage).setTag(mData);
        view.findViewById(R.id.layoutImage).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View fview) {

                // fview is layoutImage, so imgCheck must sit inside that area for this lookup to
                // find it.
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
        // Reapplies the stored check state on each bind, keeping selections right after a cell is
        // reused.
        if(mData.isCheck){

            ((ImageView)view.findViewById(R.id.imgCheck)).setImageResource(R.drawable.img_check_on);
        }else{

            ((ImageView)view.findViewById(R.id.imgCheck)).setImageResource(R.drawable.img_check_off);
        }

        // Visibility is set both ways on every bind, so the label never relies on its layout
        // default.
        if(mPayment) {
            view.findViewById(R.id.txtPayment).setVisibility(View.VISIBLE);

            // Free, in white, when paygb is "N", buygb is "Y" or progb is "Y"; these three fields
            // get no null check. Otherwise the point count and R.string.point show in 0xFFFFD802:
            // point 500 gives "500 " plus that string.
            if( mData.paygb.equals("N") || mData.buygb.equals("Y") || mData.progb.equals("Y")){
                ((TextView) view.findViewById(R.id.txtPayment)).setText(R.string.free);
                ((TextView) view.findViewById(R.id.txtPayment)).setTextColor(Color.WHITE);

            }else
            {
                ((TextView) view.findViewById(R.id.txtPayment)).setText(mData.point + " " + mContext.getString(R.string.point));
                ((TextView)view.findViewById(R.id.txtPayment)).setTextColor(0xFFFFD802);
            }
        }else {
            view.findViewById(R.id.txtPayment).setVisibility(View.GONE);
        }

        // A null newgb hides the badge.
        if(mData.newgb != null && mData.newgb.equals("Y")){
            view.findViewById(R.id.tvNew).setVisibility(View.VISIBLE);
        }else{
            view.findViewById(R.id.tvNew).setVisibility(View.GONE);
        }

        return view;
    }

}
