/*
 * Builds one map pin bitmap per fuel station brand. queryLocalIcons gathers distinct brand names
 * and runs the task, loadIcons labels copies of the pin drawable off the UI thread, and
 * onPostExecute hands the list to every listener registered through the static addListener.
 */
package com.torberio.locator.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;

import com.torberio.locator.tankerkoenig.Tanker;

import java.util.ArrayList;
import java.util.List;

public class IconLoaderTask extends AsyncTask {

	private static final String TAG = IconLoaderTask.class.getSimpleName();

	/**
	 * Static, so every task instance notifies the same listeners.
	 */
	private static List<IconListener> listeners = new ArrayList<IconListener>();

	private static int dpToPx(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 13 dp at density 1.5 is 19.5,
		// plus 0.5 is 20.0, cast to 20.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * Draws the label in white 12 dp text, horizontally centred near the top of the given bitmap,
	 * and returns that same bitmap, so the caller must pass a mutable copy.
	 */
	private Bitmap drawLabel(Context context, String label, Typeface tf,
			Bitmap bm) {

		Paint mTextPaint = new Paint();
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTypeface(tf);
		mTextPaint.setTextAlign(Paint.Align.CENTER);

		int textSize = dpToPx(context, 12);
		mTextPaint.setTextSize(textSize);

		Rect bounds = new Rect();
		mTextPaint.getTextBounds(label, 0, label.length(), bounds);
		Canvas canvas = new Canvas(bm);

		float desc = mTextPaint.descent();
		float asc = mTextPaint.ascent();

		int x = (canvas.getWidth() / 2) - 2;
		int y = (int) (((canvas.getHeight() / 4.2) - (desc + asc) / 3)) + 16;

		canvas.drawText(label, x, y, mTextPaint);

		return bm;
	}

	public static void addListener(IconListener listener) {
		listeners.add(listener);
	}

	protected List<LocalIcon> loadIcons(List<String>... params) {
		List<LocalIcon> result = new ArrayList<LocalIcon>();

		String previousBrand = "";

		List<String> brands = params[0];
		Typeface tf = Typeface.create("Helvetica", Typeface.NORMAL);

		Context context = App.getAppContext();
		Resources r = context.getResources();
		// load bitmap
		Bitmap bmImg = BitmapFactory.decodeResource(r, R.drawable.pin2)
				.copy(Bitmap.Config.ARGB_8888, true);

		// bmImg is the mutable base; each brand gets its own copy so labels are not drawn over one
		// another.
		for (String brand : brands) {
			if (brand != null) {
				String[] words = brand.split(" ");
				// previousBrand holds only the last accepted first word plus " ,", so "Alpha Plus"
				// right after "Alpha" is skipped. A name starting with a space has an empty first
				// word, which is always contained and so skipped.
				if (!previousBrand.contains(words[0])) {
					previousBrand = words[0] + " ,";
					Bitmap bm = bmImg.copy(bmImg.getConfig(), true);
					Bitmap newBm = drawLabel(context, words[0], tf, bm);

					LocalIcon icon = new LocalIcon(brand, words.hashCode());
					icon.setBitmap(newBm);

					result.add(icon);
				}
			}
		}
		return result;
	}

	public void queryLocalIcons(ArrayList<Tanker> tankers) {
		List<String> brands = new ArrayList<String>();

		// query list of brands in tankerList
		for (Tanker tanker : tankers) {

			String brandName = tanker.getBrand();
			// Case-insensitive linear scan; a match blanks brandName so the duplicate is not
			// added.
			for (String brand : brands) {
				if (brand.equalsIgnoreCase(brandName)) {
					brandName = "";
					break;
				}
			}
			if (brandName != "") {
				brands.add(brandName);
			}
		}
		if (brands.size() == 0) {
			Log.i(TAG, "queryLocalIcons on TankerCache size is 0");
		} else {
			// start a asyncTask to load bitmaps asynchronously
			try {
				// The list is the single element of params, which loadIcons reads as params[0].
				this.execute(new List[] { brands });
			} catch (IllegalStateException e) {
				// thrown if the task has already been executed
				Log.i(TAG, e.getMessage());
			}
		}
	}

	protected void notifyListeners(List<LocalIcon> icons) {
		// A null result produces no callbacks; an empty list is still delivered.
		if (icons == null) {
			return;
		}
		// notify all listeners
		for (IconListener listener : listeners) {
			listener.onIconsLoaded(icons);
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return loadIcons((List<String>[]) params);
	}

	@Override
	protected void onPostExecute(Object o) {
		notifyListeners((List<LocalIcon>) o);
	}
}
