/*
 * Lists fonts from a TextFontInfo list. Each row shows the same sample string drawn in that font,
 * with a light blue background on the entry flagged isSelect.
 */
package com.cyrinix.photocrackerpro.edit.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrinix.photocrackerpro.CommonUtils;
import com.cyrinix.photocrackerpro.R;

import java.util.List;

public class TextFontAdapter extends BaseAdapter {

	public TextFontAdapter(Context c,List<TextFontInfo> infoList) {
		this.c = c;
		this.listData = infoList;
		
	}

	@Override
	public int getCount() {

		return listData.size();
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

		ViewHolder holder;

		if (convertView == null) {

			holder = new ViewHolder();

			convertView = View.inflate(c, R.layout.line_textfont_one, null);

			holder.txtName = (TextView) convertView
					.findViewById(R.id.txt_name);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		TextFontInfo info = listData.get(position);
		holder.txtName.setText(R.string.font_sample);
		if(info.isSelect){
			holder.txtName.setBackgroundColor(0xFF83BBE5);
		}else{
			// Fully transparent, so unselected rows show the list behind them.
			holder.txtName.setBackgroundColor(0x00000000);
		}
		// type picks the source: 0 is the default system face, 1 is a file under fonts/ in this
		// app's assets, and 2 is an asset of the package CommonUtils.FONT_PACKAGE. Any other value
		// leaves the recycled row's typeface.
		if(info.type == 0){
			holder.txtName.setTypeface(Typeface.create("System", Typeface.NORMAL));
		}else if(info.type == 1){
			holder.txtName.setTypeface(Typeface.createFromAsset(c.getAssets(), String.format("fonts/%s", info.path)));
		}else if(info.type == 2){
			
			Typeface font;
			try {
				// createPackageContext throws if that package is not installed, and the row then
				// keeps whatever typeface it had.
				Context fontContext = 
						c.createPackageContext(CommonUtils.FONT_PACKAGE, 0);
				font = Typeface.
						createFromAsset(fontContext.getAssets(), info.path);
				holder.txtName.setTypeface(font);
				
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return convertView;
	}

	class ViewHolder {
		TextView txtName;
	}

	private Context c;
	List<TextFontInfo> listData = null;
}
