/*
 * Supplies thumbnail rows for an Android list of photo filters and frames, switching between six
 * categories by the CATE_MODE code: 41 to 43 for filters and 70 to 72 for frames. Each list
 * position becomes a numeric id by adding a category base of 200, 300 or 400, and that id picks
 * the drawable and label from the switch tables at the end. In categories 42 and 43, stored
 * entries are inserted after the first row. Their counts, names and thumbnail paths come from
 * SharedPreferences, and their images load asynchronously from files through Universal Image
 * Loader. Callers switch category with setCATE_MODE, which reloads the stored entries, and the
 * selected filter id is kept in a separate numbering that the two convert methods translate.
 */
package com.cyrinix.photocrackerpro.filtercamera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrinix.photocrackerpro.R;
import com.cyrinix.photocrackerpro.filtercamera.utils.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class EditFilterAdapter extends BaseAdapter {
	/**
	 * Context used to inflate rows, read drawables and open the preferences file.
	 */
	private Context c;
	private Resources res;
	private Typeface face;

	/**
	 * Current category code: 41, 42 and 43 select the common, art and light filter lists, and 70,
	 * 71 and 72 the modern, pattern and vintage frame lists. Any other value makes getCount return
	 * 0.
	 */
	private int CATE_MODE = 41;
	/**
	 * Remembered selections per category, each starting at 200. Only filterSelPosition is read by
	 * getView; the others are only stored and returned.
	 */
	private int artSelPosition = 200;
	private int filterSelPosition = 200;
	private int lightSelPosition = 200;
	private int patternSelPosition = 200;
	private int simpleSelPosition = 200;
	private int themaSelPosition = 200;
	/**
	 * Opened by updateRefresh, which the constructor runs, so it is set before any row is drawn.
	 * The light-filter branch of getView reads it directly.
	 */
	SharedPreferences prefs;
	/**
	 * Names and thumbnail file paths of stored art or light filters for the current category,
	 * indexed from 0 to count minus 1. They stay null until loadUpdateInfo runs in mode 42 or 43.
	 */
	String[] update_names;
	String[] update_thumbs;

	/**
	 * Built-in row counts per category, each including the first row. The art list therefore holds
	 * ids 400 through 416 and the light list 300 through 317.
	 */
	public static int COMMON_FILTER_COUNT = 20;
	public static int ART_FILTER_COUNT = 17;
	public static int LIGHT_FILTER_COUNT = 18;

	public static int FRAME_MODERN_COUNT = 8;
	public static int FRAME_PATTERN_COUNT = 8;
	public static int FRAME_VINTAGE_COUNT = 8;

	/**
	 * Counts of stored entries placed among the built-ins. The art and light counts are read from
	 * preferences in updateRefresh, while the frame counts start at 0 and are not changed in this
	 * class.
	 */
	public int UPDATE_MODERN_FRAME_COUNT = 0;
	public int UPDATE_PATTERN_FRAME_COUNT = 0;
	public int UPDATE_VINTAGE_FRAME_COUNT = 0;
	public int UPDATE_ART_FILTER_COUNT = 0;
	public int UPDATE_LIGHT_FILTER_COUNT = 0;
	
	/**
	 * Caches loaded thumbnails in memory and on disk, so rows that scroll back into view do not
	 * reread the file.
	 */
	DisplayImageOptions options;
	
	public EditFilterAdapter(Context c) {
		super();
		this.c = c;
		res = this.c.getResources();
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		
		// Runs while CATE_MODE is still 41, so only the counts are read here. The name and path
		// arrays are filled once setCATE_MODE switches to 42 or 43.
		updateRefresh();
	}
	
	/**
	 * Re-reads the stored art and light counts and reloads the arrays for the current mode.
	 * getCount and getView depend on these counts, so the list must be refreshed afterwards to
	 * show a change.
	 */
	public void updateRefresh() {
		prefs = this.c.getSharedPreferences("PhotoCrackerPro", Context.MODE_PRIVATE);
		UPDATE_ART_FILTER_COUNT = prefs.getInt("Update_Filter_Art_Count", 0);
		UPDATE_LIGHT_FILTER_COUNT = prefs.getInt("Update_Filter_Light_Count", 0);
		
		loadUpdateInfo();
	}
	
	/**
	 * Fills update_names and update_thumbs from keys suffixed with the index; for example, index 2
	 * reads Update_Filter_Art_Name2. A missing key yields an empty string, and in any mode other
	 * than 42 and 43 the arrays keep their previous contents.
	 */
	public void loadUpdateInfo() {
		if(CATE_MODE == 42) {
			update_names = new String[UPDATE_ART_FILTER_COUNT];
			update_thumbs = new String[UPDATE_ART_FILTER_COUNT];
			
			for(int ii=0; ii<UPDATE_ART_FILTER_COUNT; ii++) {
				update_names[ii] = prefs.getString("Update_Filter_Art_Name"+ii, "");
				update_thumbs[ii] = prefs.getString("Update_Filter_Art_ThumbUrl"+ii, "");
			}
		} else if(CATE_MODE == 43) {
			update_names = new String[UPDATE_LIGHT_FILTER_COUNT];
			update_thumbs = new String[UPDATE_LIGHT_FILTER_COUNT];
			
			for(int ii=0; ii<UPDATE_LIGHT_FILTER_COUNT; ii++) {
				update_names[ii] = prefs.getString("Update_Filter_Light_Name"+ii, "");
				update_thumbs[ii] = prefs.getString("Update_Filter_Light_ThumbUrl"+ii, "");
			}
		}
	}

	public int getArtSelPosition() {
		return artSelPosition;
	}

	public int getCATE_MODE() {
		return CATE_MODE;
	}

	@Override
	public int getCount() {
		if(CATE_MODE == 41)
			return COMMON_FILTER_COUNT;
		if(CATE_MODE == 42)
			return ART_FILTER_COUNT + UPDATE_ART_FILTER_COUNT;
		if(CATE_MODE == 43)
			return LIGHT_FILTER_COUNT + UPDATE_LIGHT_FILTER_COUNT;
		
		if(CATE_MODE == 70)
			return FRAME_MODERN_COUNT + UPDATE_MODERN_FRAME_COUNT;
		if(CATE_MODE == 71)
			return FRAME_PATTERN_COUNT + UPDATE_PATTERN_FRAME_COUNT;
		if(CATE_MODE == 72)
			return FRAME_VINTAGE_COUNT + UPDATE_VINTAGE_FRAME_COUNT;
		
		return 0;
	}

	public int getFilterSelPosition() {
		return filterSelPosition;
	}

	@Override
	public Object getItem(int position) {		
		return position;
	}

	public int getLightSelPosition() {
		return lightSelPosition;
	}

	public int getPatternSelPosition() {
		return patternSelPosition;
	}

	public int getSimpleSelPosition() {
		return simpleSelPosition;
	}

	public int getThemaSelPosition() {
		return themaSelPosition;
	}

	/**
	 * Builds one row. It reuses a recycled view through its ViewHolder, turns the position into a
	 * category id and draws a highlight border when that id matches the selection. It then fills
	 * the thumbnail and label from either a stored entry or the built-in switch tables.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		
		View vv = null;

		if (v == null) {
			holder = new ViewHolder();
			// Filter categories inflate line_filter and frame categories inflate line_frame. Both
			// are searched for the same two child ids, and img_filter is used by every branch
			// below.
			if (CATE_MODE < 70) {
				vv = View.inflate(c, R.layout.line_filter, null);
			} else {
				vv = View.inflate(c, R.layout.line_frame, null);
			}

			holder.img_filter = (RoundedImageView) vv.findViewById(R.id.img_filter);
			holder.tv_filter = (TextView) vv.findViewById(R.id.tv_filter);
			
			// Storing the holder as the tag lets a recycled row skip the findViewById lookups.
			vv.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
			vv = v;
		}
		
		// A recycled row may still have a pending file load from the position it showed before.
		// Cancelling it stops that older thumbnail from landing on this row after the new one is
		// set.
		imageLoader.cancelDisplayTask(holder.img_filter);
		
		/* Render of view and data */
		if(CATE_MODE < 70) {
			// Turns the position into the category id: position 5 becomes 205 in mode 41, 405 in
			// mode 42 and 305 in mode 43.
			int tempMode = position+200;
			if(CATE_MODE == 41) {
				tempMode = position+200;
			} else if(CATE_MODE == 42) {
				tempMode = position+400;
			} else if(CATE_MODE == 43) {
				tempMode = position+300;
			}
			// filterSelPosition uses the numbering where built-ins come before stored entries, so
			// in modes 42 and 43 it is converted to row ids before the comparison. With the
			// default 200, no row in those two lists matches, while in mode 41 the first row is
			// highlighted.
			int temp = filterSelPosition;
			if(CATE_MODE == 42 || CATE_MODE == 43) {
				temp = convertVToRPos(CATE_MODE, filterSelPosition);
			}
			if (tempMode == temp) {
				holder.img_filter.setBorderColor(Color.parseColor("#ffff874c"));
			} else {
				holder.img_filter.setBorderColor(Color.WHITE);
			}
			
			// Downloaded filters are listed right after the first item, newest first
			if(CATE_MODE == 42 && tempMode <= 400 + UPDATE_ART_FILTER_COUNT && tempMode > 400) {
				// Example with three stored art filters: positions 1, 2 and 3 give idx 2, 1 and 0,
				// while position 0 keeps the built-in first row.
				int idx = UPDATE_ART_FILTER_COUNT - (tempMode - 400);
				String url = update_thumbs[idx];
				String temp_name = update_names[idx];
				
				// Clears the recycled image so the previous row's thumbnail is not shown while the
				// file loads.
				holder.img_filter.setImageBitmap(null);
				
				// The stored value is a file path, so the file scheme is prepended for the loader.
				// On completion the bitmap is set and faded in over 500 ms; failures and
				// cancellations leave the image empty.
				imageLoader.displayImage("file://" + url, holder.img_filter, options, new ImageLoadingListener() {
	                @Override
	                public void onLoadingStarted(String imageUri, View view) {
	                }

	                @Override
	                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	                }

	                @Override
	                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	                    if (loadedImage != null) {
	                        ImageView imageView = (ImageView) view;
	                        imageView.setImageBitmap(loadedImage);
	                        FadeInBitmapDisplayer.animate(imageView, 500);
	                    }
	                }

	                @Override
	                public void onLoadingCancelled(String imageUri, View view) {
	                }
	            });
				
				holder.tv_filter.setText(temp_name);
			} else if(CATE_MODE == 42 && tempMode > 400 + UPDATE_ART_FILTER_COUNT) {
				// Built-ins are shifted down by the stored count. With three stored filters,
				// position 4 gives 404 and shows built-in 401.
				holder.img_filter.setImageDrawable(res.getDrawable(getFilterImage(tempMode-UPDATE_ART_FILTER_COUNT)));
				holder.tv_filter.setText(getFilterName(tempMode-UPDATE_ART_FILTER_COUNT));
			} else if(CATE_MODE == 43 && tempMode <= 300 + UPDATE_LIGHT_FILTER_COUNT && tempMode > 300) {
				// Uses the same index arithmetic as the art branch, but the name and path are read
				// straight from preferences instead of from the arrays loaded by loadUpdateInfo.
				int idx = UPDATE_LIGHT_FILTER_COUNT - (tempMode - 300);
				String url = prefs.getString("Update_Filter_Light_ThumbUrl"+idx, "");
				String temp_name = prefs.getString("Update_Filter_Light_Name"+idx, "");
				
				holder.img_filter.setImageBitmap(null);
				
				imageLoader.displayImage("file://" + url, holder.img_filter, options, new ImageLoadingListener() {
	                @Override
	                public void onLoadingStarted(String imageUri, View view) {
	                }

	                @Override
	                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	                }

	                @Override
	                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	                    if (loadedImage != null) {
	                        ImageView imageView = (ImageView) view;
	                        imageView.setImageBitmap(loadedImage);
	                        FadeInBitmapDisplayer.animate(imageView, 500);
	                    }
	                }

	                @Override
	                public void onLoadingCancelled(String imageUri, View view) {
	                }
	            });
				
				holder.tv_filter.setText(temp_name);
			} else if(CATE_MODE == 43 && tempMode > 300 + UPDATE_LIGHT_FILTER_COUNT) {
				holder.img_filter.setImageDrawable(res.getDrawable(getFilterImage(tempMode-UPDATE_LIGHT_FILTER_COUNT)));
				holder.tv_filter.setText(getFilterName(tempMode-UPDATE_LIGHT_FILTER_COUNT));
			} else {
				// Reached for every row in mode 41, where ids map directly, and for position 0 in
				// modes 42 and 43, which gives id 400 or 300, the Update entry.
				holder.img_filter.setImageDrawable(res.getDrawable(getFilterImage(tempMode)));
				holder.tv_filter.setText(getFilterName(tempMode));
			}
		} else {
			// Frames use bases 200, 300 and 400 for modes 70, 71 and 72. Ids past the eight
			// built-in frames fall back to the no-image thumbnail, and frame rows get no label.
			int tempMode = position+200;
			if(CATE_MODE == 70) {
				tempMode = position+200;
			} else if(CATE_MODE == 71) {
				tempMode = position+300;
			} else if(CATE_MODE == 72) {
				tempMode = position+400;
			}
			
			holder.img_filter.setImageDrawable(res.getDrawable(getFrameThumb(tempMode)));
		}

		return vv;
	}
	
	// Maps a filter id to its position in the list, where downloaded filters come first
	public int convertRToVPos(int CATE_MODE, int position) {
		// Example with three stored art filters and ART_FILTER_COUNT 17: row id 401 holds stored
		// index 2 and becomes 417 + 2 = 419, while row id 404 holds built-in 401 and becomes 401.
		// Ids at or below the base, such as 400, and any id in other categories are returned
		// unchanged.
		int tmp = position;
		if(CATE_MODE == 42) {
			tmp = position - 400;
			if(tmp > 0 && tmp <= UPDATE_ART_FILTER_COUNT) {
				tmp = ART_FILTER_COUNT + (UPDATE_ART_FILTER_COUNT - tmp);
			} else if(tmp > 0 && tmp > UPDATE_ART_FILTER_COUNT) {
				tmp = tmp - UPDATE_ART_FILTER_COUNT;
			}
			tmp +=  400;
		} else if(CATE_MODE == 43) {
			tmp = position - 300;
			if(tmp > 0 && tmp <= UPDATE_LIGHT_FILTER_COUNT) {
				tmp = LIGHT_FILTER_COUNT + (UPDATE_LIGHT_FILTER_COUNT - tmp);
			} else if(tmp > 0 && tmp > UPDATE_LIGHT_FILTER_COUNT) {
				tmp = tmp - UPDATE_LIGHT_FILTER_COUNT;
			}
			tmp += 300;
		}
		
		return tmp;
	}
	
	// Inverse of convertRToVPos
	public int convertVToRPos(int CATE_MODE, int vview) {
		// Example with three stored art filters: 401 becomes row id 404, 417 (stored index 0)
		// becomes 403, and 419 becomes 401. Stored entries are thus numbered from the base plus
		// ART_FILTER_COUNT upward, and the highest of them maps to the first row after position 0.
		int tmp = vview;
		if(CATE_MODE == 42) {
			tmp = vview - 400;
			if(tmp > 0 && tmp < ART_FILTER_COUNT) {
				tmp = UPDATE_ART_FILTER_COUNT + tmp;
			} else if(tmp > 0 && tmp >= ART_FILTER_COUNT) {
				tmp = tmp - ART_FILTER_COUNT;
				tmp = UPDATE_ART_FILTER_COUNT - tmp;
			}
			tmp +=  400;
		} else if(CATE_MODE == 43) {
			tmp = vview - 300;
			if(tmp > 0 && tmp < LIGHT_FILTER_COUNT) {
				tmp = UPDATE_LIGHT_FILTER_COUNT + tmp;
			} else if(tmp > 0 && tmp >= LIGHT_FILTER_COUNT) {
				tmp = tmp - LIGHT_FILTER_COUNT;
				tmp = UPDATE_LIGHT_FILTER_COUNT - tmp;
			}
			tmp += 300;
		}
		
		return tmp;
	}

	/**
	 * Reloads the stored names and paths for the new category. getView in mode 42 indexes those
	 * arrays, so setting the field any other way would leave them stale or null.
	 */
	public void setCATE_MODE(int cATE_MODE) {
		CATE_MODE = cATE_MODE;
		loadUpdateInfo();
	}
	
	/**
	 * Expects an id in the numbering produced by convertRToVPos, since getView converts it back
	 * with convertVToRPos before comparing.
	 */
	public void setFilterSelPosition(int position) {
		filterSelPosition = position;
	}
	
	public void setArtSelPosition(int artSelPosition) {
		this.artSelPosition = artSelPosition;
	}

	public void setLightSelPosition(int lightSelPosition) {
		this.lightSelPosition = lightSelPosition;
	}

	public void setPatternSelPosition(int patternSelPosition) {
		this.patternSelPosition = patternSelPosition;
	}

	/**
	 * A new simple selection also resets the pattern and theme selections to their default of 200.
	 */
	public void setSimpleSelPosition(int simpleSelPosition) {
		this.simpleSelPosition = simpleSelPosition;
		patternSelPosition = 200;
		themaSelPosition = 200;
	}

	public void setThemaSelPosition(int themaSelPosition) {
		this.themaSelPosition = themaSelPosition;
	}

	/**
	 * Child views looked up once per inflated row and reused through the view tag.
	 */
	class ViewHolder {
		RoundedImageView img_filter;
		TextView tv_filter;
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so in modes 42 and 43 the same built-in filter gets a different id
		// when the stored count changes.
		return position;
	}
	
	/**
	 * Maps a category id to its thumbnail drawable. Ids 300 and 400 give the download button
	 * image, and any id without a case falls back to filter_thumb_0.
	 */
	public int getFilterImage(int num) {
		int id = R.drawable.filter_thumb_0;
		switch (num) {
		case 200:			
			id = R.drawable.filter_thumb_0;
			break;
		case 201:			
			id = R.drawable.filter_thumb_201;
			break;
		case 202:			
			id = R.drawable.filter_thumb_202;
			break;
		case 203:			
			id = R.drawable.filter_thumb_203;
			break;
		case 204:			
			id = R.drawable.filter_thumb_204;
			break;
		case 205:			
			id = R.drawable.filter_thumb_205;
			break;
		case 206:			
			id = R.drawable.filter_thumb_206;
			break;
		case 207:			
			id = R.drawable.filter_thumb_207;
			break;
		case 208:			
			id = R.drawable.filter_thumb_208;
			break;
		case 209:			
			id = R.drawable.filter_thumb_209;
			break;
		case 210:			
			id = R.drawable.filter_thumb_210;
			break;
		case 211:			
			id = R.drawable.filter_thumb_211;
			break;
		case 212:			
			id = R.drawable.filter_thumb_212;
			break;
		case 213:			
			id = R.drawable.filter_thumb_213;
			break;
		case 214:			
			id = R.drawable.filter_thumb_214;
			break;
		case 215:			
			id = R.drawable.filter_thumb_215;
			break;
		case 216:			
			id = R.drawable.filter_thumb_216;
			break;
		case 217:			
			id = R.drawable.filter_thumb_217;
			break;
		case 218:			
			id = R.drawable.filter_thumb_218;
			break;
		case 219:			
			id = R.drawable.filter_thumb_220;
			break;
		case 220:			
			id = R.drawable.filter_thumb_219;
			break;
		case 300:			
			id = R.drawable.btn_down_filter;
			break;
		case 301:			
			id = R.drawable.filter_thumb_301;
			break;
		case 302:			
			id = R.drawable.filter_thumb_302;
			break;
		case 303:			
			id = R.drawable.filter_thumb_303;
			break;
		case 304:			
			id = R.drawable.filter_thumb_304;
			break;
		case 305:			
			id = R.drawable.filter_thumb_305;
			break;
		case 306:			
			id = R.drawable.filter_thumb_306;
			break;
		case 307:			
			id = R.drawable.filter_thumb_307;
			break;
		case 308:			
			id = R.drawable.filter_thumb_308;
			break;
		case 309:			
			id = R.drawable.filter_thumb_309;
			break;
		case 310:			
			id = R.drawable.filter_thumb_310;
			break;
		case 311:			
			id = R.drawable.filter_thumb_311;
			break;
		case 312:			
			id = R.drawable.filter_thumb_312;
			break;
		case 313:			
			id = R.drawable.filter_thumb_313;
			break;
		case 314:			
			id = R.drawable.filter_thumb_314;
			break;
		case 315:			
			id = R.drawable.filter_thumb_315;
			break;
		case 316:			
			id = R.drawable.filter_thumb_316;
			break;
		case 317:			
			id = R.drawable.filter_thumb_317;
			break;			
		case 400:			
			id = R.drawable.btn_down_filter;
			break;
		case 401:			
			id = R.drawable.filter_thumb_401;
			break;
		case 402:			
			id = R.drawable.filter_thumb_402;
			break;
		case 403:			
			id = R.drawable.filter_thumb_403;
			break;
		case 404:			
			id = R.drawable.filter_thumb_404;
			break;
		case 405:			
			id = R.drawable.filter_thumb_405;
			break;
		case 406:			
			id = R.drawable.filter_thumb_406;
			break;
		case 407:			
			id = R.drawable.filter_thumb_407;
			break;
		case 408:			
			id = R.drawable.filter_thumb_408;
			break;
		case 409:			
			id = R.drawable.filter_thumb_409;
			break;
		case 410:			
			id = R.drawable.filter_thumb_410;
			break;
		case 411:			
			id = R.drawable.filter_thumb_411;
			break;
		case 412:			
			id = R.drawable.filter_thumb_412;
			break;
		case 413:			
			id = R.drawable.filter_thumb_413;
			break;
		case 414:			
			id = R.drawable.filter_thumb_414;
			break;
		case 415:			
			id = R.drawable.filter_thumb_415;
			break;
		case 416:			
			id = R.drawable.filter_thumb_416;
			break;
		
		}
		return id;
	}
	
	/**
	 * Labels for the same ids used by getFilterImage. Ids 300 and 400 are the Update rows, and an
	 * id without a case gives an empty label.
	 */
	public String getFilterName(int num) {
		String name = "";
		switch (num) {
		case 200:			
			name = "ORIGIN";
			break;
		case 201:			
			name = "SUGAR";
			break;
		case 202:			
			name = "ELEGANT";
			break;
		case 203:			
			name = "MUNCH";
			break;
		case 204:			
			name = "PURE";
			break;
		case 205:			
			name = "GRAPE";
			break;
		case 206:			
			name = "B&W";
			break;
		case 207:			
			name = "CURTAIN";
			break;
		case 208:			
			name = "VIVID";
			break;
		case 209:			
			name = "MIST";
			break;
		case 210:			
			name = "NATURAL";
			break;
		case 211:			
			name = "MORNING";
			break;
		case 212:			
			name = "BRONZE";
			break;
		case 213:			
			name = "BROWN";
			break;
		case 214:			
			name = "ORANGE";
			break;
		case 215:			
			name = "OLD";
			break;
		case 216:			
			name = "MELLOW";
			break;
		case 217:			
			name = "PRINT";
			break;
		case 218:			
			name = "SKETCH";
			break;
		case 219:			
			name = "ANDY";
			break;
		case 220:			
			name = "W-CROSS";
			break;
		case 300:			
			name = "Update";
			break;
		case 301:			
			name = "SNOW_F";
			break;
		case 302:			
			name = "FOREST";
			break;
		case 303:			
			name = "INK_P";
			break;
		case 304:			
			name = "HEAVEN";
			break;
		case 305:			
			name = "INK_O";
			break;
		case 306:			
			name = "TRIANGLE";
			break;
		case 307:			
			name = "DOT";
			break;
		case 308:			
			name = "INK_N";
			break;
		case 309:			
			name = "BEE";
			break;
		case 310:			
			name = "FANTASY";
			break;
		case 311:			
			name = "STAR";
			break;
		case 312:			
			name = "INK_G";
			break;
		case 313:			
			name = "SKYFALL";
			break;
		case 314:			
			name = "SNOW";
			break;
		case 315:			
			name = "BUBBLE";
			break;
		case 316:			
			name = "INK_B";
			break;
		case 317:			
			name = "INK_S";
			break;
		case 400:			
			name = "Update";
			break;
		case 401:			
			name = "INDIAN";
			break;
		case 402:			
			name = "THUNDER";
			break;
		case 403:			
			name = "MAGIC";
			break;
		case 404:			
			name = "MUSIC";
			break;
		case 405:			
			name = "SEA";
			break;
		case 406:			
			name = "STRIPE";
			break;
		case 407:			
			name = "RAIN";
			break;
		case 408:			
			name = "STEEL";
			break;
		case 409:			
			name = "ORIENT";
			break;
		case 410:			
			name = "DREAM";
			break;
		case 411:			
			name = "WALL";
			break;
		case 412:			
			name = "GRASS";
			break;
		case 413:			
			name = "PURPLE";
			break;
		case 414:			
			name = "MIDNITE";
			break;
		case 415:			
			name = "GALLERY";
			break;
		case 416:			
			name = "PAINT";
			break;
		
		}
		return name;
	}
	
	/**
	 * Full-size frame drawable for a frame id, in the same 200, 300 and 400 numbering as
	 * getFrameThumb. Ids without a case give the transparent back drawable.
	 */
	public int getFrameImageId(int id) {
		int res_id = R.drawable.preview_btn_back_transparent;
		switch(id) {
			case 200:
				res_id = R.drawable.frame_modern_1;
				break;
			case 201:
				res_id = R.drawable.frame_modern_2;
				break;
			case 202:
				res_id = R.drawable.frame_modern_3;
				break;
			case 203:
				res_id = R.drawable.frame_modern_4;
				break;
			case 204:
				res_id = R.drawable.frame_modern_5;
				break;
			case 205:
				res_id = R.drawable.frame_modern_6;
				break;
			case 206:
				res_id = R.drawable.frame_modern_7;
				break;
			case 207:
				res_id = R.drawable.frame_modern_8;
				break;
			
			case 300:
				res_id = R.drawable.frame_pattern_1;
				break;
			case 301:
				res_id = R.drawable.frame_pattern_2;
				break;
			case 302:
				res_id = R.drawable.frame_pattern_3;
				break;
			case 303:
				res_id = R.drawable.frame_pattern_4;
				break;
			case 304:
				res_id = R.drawable.frame_pattern_5;
				break;
			case 305:
				res_id = R.drawable.frame_pattern_6;
				break;
			case 306:
				res_id = R.drawable.frame_pattern_7;
				break;
			case 307:
				res_id = R.drawable.frame_pattern_8;
				break;
				
			case 400:
				res_id = R.drawable.frame_vintage_1;
				break;
			case 401:
				res_id = R.drawable.frame_vintage_2;
				break;
			case 402:
				res_id = R.drawable.frame_vintage_3;
				break;
			case 403:
				res_id = R.drawable.frame_vintage_4;
				break;
			case 404:
				res_id = R.drawable.frame_vintage_5;
				break;
			case 405:
				res_id = R.drawable.frame_vintage_6;
				break;
			case 406:
				res_id = R.drawable.frame_vintage_7;
				break;
			case 407:
				res_id = R.drawable.frame_vintage_8;
				break;
		}
		
		return res_id;
	}
	
	/**
	 * Small preview image for a frame id, used by the frame rows in getView. Ids outside the eight
	 * per category give s_frame_noimage.
	 */
	public int getFrameThumb(int id) {
		int res_id = R.drawable.s_frame_noimage;
		switch(id) {
			case 200:
				res_id = R.drawable.s_frame_modern_1;
				break;
			case 201:
				res_id = R.drawable.s_frame_modern_2;
				break;
			case 202:
				res_id = R.drawable.s_frame_modern_3;
				break;
			case 203:
				res_id = R.drawable.s_frame_modern_4;
				break;
			case 204:
				res_id = R.drawable.s_frame_modern_5;
				break;
			case 205:
				res_id = R.drawable.s_frame_modern_6;
				break;
			case 206:
				res_id = R.drawable.s_frame_modern_7;
				break;
			case 207:
				res_id = R.drawable.s_frame_modern_8;
				break;
			
			case 300:
				res_id = R.drawable.s_frame_pattern_1;
				break;
			case 301:
				res_id = R.drawable.s_frame_pattern_2;
				break;
			case 302:
				res_id = R.drawable.s_frame_pattern_3;
				break;
			case 303:
				res_id = R.drawable.s_frame_pattern_4;
				break;
			case 304:
				res_id = R.drawable.s_frame_pattern_5;
				break;
			case 305:
				res_id = R.drawable.s_frame_pattern_6;
				break;
			case 306:
				res_id = R.drawable.s_frame_pattern_7;
				break;
			case 307:
				res_id = R.drawable.s_frame_pattern_8;
				break;
				
			case 400:
				res_id = R.drawable.s_frame_vintage_1;
				break;
			case 401:
				res_id = R.drawable.s_frame_vintage_2;
				break;
			case 402:
				res_id = R.drawable.s_frame_vintage_3;
				break;
			case 403:
				res_id = R.drawable.s_frame_vintage_4;
				break;
			case 404:
				res_id = R.drawable.s_frame_vintage_5;
				break;
			case 405:
				res_id = R.drawable.s_frame_vintage_6;
				break;
			case 406:
				res_id = R.drawable.s_frame_vintage_7;
				break;
			case 407:
				res_id = R.drawable.s_frame_vintage_8;
				break;
		}
		
		return res_id;
	}
	
	/**
	 * Shared Universal Image Loader instance. Field initializers run before the constructor body,
	 * so it is set before any row is drawn, and the library must be initialised with a
	 * configuration before displayImage is called.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
}
