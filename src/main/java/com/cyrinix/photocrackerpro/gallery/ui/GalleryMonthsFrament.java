/*
 * Builds a month-by-month summary of every image in the external media store and shows it in a
 * list. onCreateView inflates the layout, measures the screen, and then setGirdView attaches a
 * GalleryMonthListAdapter that shares mListData; setGirdView then runs loadData, which fills that
 * list from one MediaStore query and notifies the adapter. Tapping a thumbnail reads three integer
 * tags off the tapped view and passes them to the host activity's showImagesOfMonth. The host must
 * be a GalleryAllActivity, because getActivity() is cast to it.
 */
package com.cyrinix.photocrackerpro.gallery.ui;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.cyrinix.photocrackerpro.CommonUtils;
import com.cyrinix.photocrackerpro.GalleryAllActivity;
import com.cyrinix.photocrackerpro.R;
import com.cyrinix.photocrackerpro.gallery.utils.GalleryMonthData;
import com.cyrinix.photocrackerpro.gallery.utils.GalleryMonthListAdapter;
import com.cyrinix.photocrackerpro.gallery.utils.ImageClickCallBack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class GalleryMonthsFrament extends Fragment implements View.OnClickListener {
	GalleryAllActivity mParent;
	FrameLayout mFrameContainer;
	ListView mListView;
	GalleryMonthListAdapter mAdapter;
	/**
	 * Shared by reference with the adapter, so rows appended in loadData appear after
	 * notifyDataSetChanged.
	 */
	List<GalleryMonthData> mListData;
	/**
	 * These three stay zero until getDisplaySize runs.
	 */
	int SCREEN_WIDTH = 0;
	int MARGIN_SIZE = 0;
	int CELL_SIZE = 0;

	View mParentView;
	int mSelCount;

	/**
	 * The list is allocated here so it exists before the adapter is built around it.
	 */
	public GalleryMonthsFrament() {
		mListData = new ArrayList<GalleryMonthData>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mParentView = inflater.inflate(
				R.layout.fragment_gallery_month, container,
				false);
		mParent = (GalleryAllActivity) getActivity();

		// Must run before setGirdView, because CELL_SIZE is passed into the adapter's constructor.
		getDisplaySize();

		mListView = (ListView) mParentView.findViewById(R.id.listMonth);

		setGirdView();

		return mParentView;
	}

	private void getDisplaySize() {
		SCREEN_WIDTH = (int) CommonUtils.getDisplaySize(getActivity()).x;
		MARGIN_SIZE = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 3,
				getResources().getDisplayMetrics());
		// Four cells and three gaps across the width. For example, 1080 px at density 3 gives a 9
		// px margin, so the cell is (1080 - 27) / 4 = 263 after integer division.
		CELL_SIZE = (SCREEN_WIDTH - MARGIN_SIZE * 3) / 4;
	}

	private void setGirdView() {
		ImageClickCallBack callBack;

		callBack = new ImageClickCallBack() {
			public void clickImage(View view) {
				int family;
				int year;
				int month;

				// Unboxing a missing tag (null) throws NullPointerException, so every clickable
				// view must carry all three Integer tags.
				family = (Integer) view.getTag(R.string.key_param1);
				year = (Integer) view.getTag(R.string.key_param2);
				month = (Integer) view.getTag(R.string.key_param3);

				mParent.showImagesOfMonth(family, year, month);
			}
		};
		mAdapter = new GalleryMonthListAdapter(getActivity(), mListData,
				CELL_SIZE, callBack);
		mListView.setAdapter(mAdapter);
		// The adapter is set first so that the notifyDataSetChanged at the end of loadData reaches
		// it.
		loadData();
	}

	private void loadData() {
		String[] projection = new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE };
		Cursor cursor;
		int column_data;
		int column_dateadded;
		int iPrevyear, iPrevmonth, iPrevday;
		long datemilisecond;
		Calendar cal;
		int iYear, iMonth, iDay;
		String strFilepath;
		GalleryMonthData monthdata;
		int iFolderId;
		int iRealCnt;

		// Sorting by DATE_ADDED descending keeps each month's rows together, which the grouping
		// below depends on.
		cursor = mParent.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		cursor.getColumnIndex(MediaStore.Images.Media._ID);
		column_data = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		column_dateadded = cursor
				.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);

		// With zero rows the loop never runs and the list stays empty.
		iRealCnt = cursor.getCount();

		cursor.moveToFirst();
		// Zeros mean "no previous month", so the first row always opens a new entry and monthdata
		// is set before the same-month branch uses it.
		iPrevyear = iPrevmonth = iPrevday = 0;
		monthdata = null;
		for (int i = 0; i < iRealCnt; i++) {
			strFilepath = cursor.getString(column_data);
			// DATE_ADDED is in seconds, and Calendar needs milliseconds.
			datemilisecond = cursor.getLong(column_dateadded) * 1000;
			cal = Calendar.getInstance();
			// the calendar grid and prevWeekStart count weeks from Sunday, whatever the locale
			cal.setFirstDayOfWeek(Calendar.SUNDAY);
			cal.setTimeInMillis(datemilisecond);

			iYear = cal.get(Calendar.YEAR);
			iMonth = cal.get(Calendar.MONTH);
			iDay = cal.get(Calendar.DAY_OF_MONTH);

			if (iPrevyear == iYear && iPrevmonth == iMonth) {
				monthdata.count++;

				// Rows are newest first and a day's rows are adjacent, so only the first row of
				// each day fills its slot. For example, three images on the 5th put the newest in
				// slot 4, and the other two only raise count.
				if (iPrevday != iDay) {
					monthdata.thumbFilepaths[iDay - 1] = strFilepath;
					iPrevday = iDay;
				}
			} else {
				// first image of a new month
				monthdata = new GalleryMonthData();
				monthdata.count = 1;
				// Calendar.MONTH is 0-based, so one is added for display.
				monthdata.strDate = String.format(
						mParent.getResources().getString(R.string.month_title),
						iMonth + 1,
						iYear);

				monthdata.year = iYear;
				monthdata.month = iMonth;
				monthdata.dayCnt = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
				monthdata.weekdays = cal.get(Calendar.WEEK_OF_MONTH);
				// Moving to day 1 before adding a month avoids clamping: the 31st plus one month
				// would land on the last day of a shorter month, and the minus-one-day step would
				// then leave that month.
				cal.set(Calendar.DAY_OF_MONTH, 1);
				iFolderId = cal.get(Calendar.WEEK_OF_MONTH);
				cal.add(Calendar.MONTH, 1);
				cal.add(Calendar.DATE, -1);
				// This is the number of Sunday-start rows the month spans, and taking the
				// difference makes it independent of how week 1 is numbered. For example, a 31-day
				// month starting on a Saturday runs from row 1 to row 6, giving 6.
				monthdata.weekdays = cal.get(Calendar.WEEK_OF_MONTH) - iFolderId + 1;

				mListData.add(monthdata);

				Calendar cal1;
				cal1 = Calendar.getInstance();
				cal1.setTimeInMillis(datemilisecond);
				cal1.add(Calendar.MONTH, -1);
				// cal1 has been moved into the previous month, so this is that month's last date.
				monthdata.prevWeekEnd = cal1
						.getActualMaximum(Calendar.DAY_OF_MONTH);

				// last day of the previous month
				cal1.set(Calendar.DATE, monthdata.prevWeekEnd);
				// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so week is 0–6, and 6 means
				// the previous month ended on a Saturday.
				int week = cal1.get(Calendar.DAY_OF_WEEK) - 1;

				if (week != 6) {
					// prevWeekEnd minus prevWeekStart is the number of previous-month days in the
					// new month's first row. For example, a month ending Wednesday the 30th gives
					// week 3 and start 26, which is four days (27 to 30). A Saturday end gives
					// zero.
					monthdata.prevWeekStart = monthdata.prevWeekEnd - week
							- 1;
				} else {
					monthdata.prevWeekStart = monthdata.prevWeekEnd;
				}

				// the newest image of a new month always gives its day's thumbnail
				monthdata.thumbFilepaths[iDay - 1] = strFilepath;

				iPrevday = iDay;
				iPrevyear = iYear;
				iPrevmonth = iMonth;
			}

			cursor.moveToNext();
		} // end iterate
		cursor.close();

		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
	}
}
