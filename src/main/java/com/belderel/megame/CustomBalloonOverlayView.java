/*
 * Fills a reusable map balloon with a CustomOverlayItem's name, score, comment and, when several
 * items share a point, a rank:count page label with a page-turner icon. setupView inflates the
 * layout once and keeps the child views in fields. fillBubbleWithItemData then rewrites those same
 * views for each item. Images are looked up by URL in a memory cache; on a miss, FetchImageTask
 * downloads them off the UI thread.
 */
package com.belderel.megame;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class CustomBalloonOverlayView<Item extends OverlayItem> extends BalloonOverlayView<CustomOverlayItem> {
	public TextView nameTextView;
	public TextView scoreTextView;
	public TextView commentTextView;
	public ImageView image;
	public TextView pageNumberTextView;
	private LruCache<String, Bitmap> mMemoryCache;
	public View bubbleView;
	public ImageView pageTurnerImageView;
	public GeoPoint previousPoint;
	/**
	 * Counts how many links past the tapped item are shown; CustomItemizedOverlay advances it on
	 * taps and resets it to 0 when previousPoint changes.
	 */
	public int depthIndexSameLocation = 0;
	
	public CustomBalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context, balloonBottomOffset);
		final int memClass = ((ActivityManager) context.getSystemService(
	                Context.ACTIVITY_SERVICE)).getMemoryClass();
		// getMemoryClass is in megabytes, so this is one thirty-second of the app's heap in bytes;
		// a class of 32 gives 1,048,576.
		int cacheSize = (1024 * 1024 * memClass) / 32;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
	        @Override
	        protected int sizeOf(String key, Bitmap bitmap)
	        {
	                // Weighs each entry by its pixel bytes so it is measured in the same unit as
	                // cacheSize.
	                return bitmap.getRowBytes() * bitmap.getHeight();
	        }
		};
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
	    // Keeps the first bitmap stored under a URL; a later one for the same key is dropped.
	    if (getBitmapFromMemCache(key) == null) {
	        mMemoryCache.put(key, bitmap);
	    }
	}

	public Bitmap getBitmapFromMemCache(String key) {
	    return mMemoryCache.get(key);
	}
	
	// downloads the bitmap at the given URL, returns null on failure
	private class FetchImageTask extends AsyncTask<String, Integer, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... urls) {
			Bitmap b = null;
			try {
				InputStream in = (InputStream) new URL(urls[0]).getContent();
				b = BitmapFactory.decodeStream(in);
				in.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return b;
		}
	}
	
	@Override 
	protected void setupView(Context context, final ViewGroup parent) {
		// inflate our custom layout into parent
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

	  	// With a non-null root, inflate attaches the layout to parent and returns parent, so the
	  	// lookups below search inside it.
	  	bubbleView = inflater.inflate(R.layout.balloon_overlay_example2, parent);
	  	
	  	// setup our fields for later use.  we are reusing this popup and just filling in data on the fly as it's tapped
	  	
	  	nameTextView = (TextView) bubbleView.findViewById(R.id.nameTextView);
	  	scoreTextView = (TextView) bubbleView.findViewById(R.id.scoreTextView);
	  	commentTextView = (TextView) bubbleView.findViewById(R.id.commentTextView);
	  	pageNumberTextView = (TextView) bubbleView.findViewById(R.id.pageNumberTextView);
	  	image = (ImageView) bubbleView.findViewById(R.id.balloon_item_image);
	  	pageTurnerImageView = (ImageView) bubbleView.findViewById(R.id.pageTurnerImageView);
	}
	
	@Override
	protected void setBalloonData(CustomOverlayItem item, ViewGroup parent) {
		// Uses the same refill that the overlay calls when cycling through items at one point.
		fillBubbleWithItemData(item);
	}
	
	public void showNext(CustomOverlayItem item) {
   		Toast.makeText(getContext(), "Success ", Toast.LENGTH_LONG).show();
	}
	
	public void fillBubbleWithItemData(CustomOverlayItem item) {
		nameTextView.setText(item.name);
		scoreTextView.setText(Integer.toString(item.score));
		commentTextView.setText(item.comment);
		boolean moreThanOne = false;
		if(item.numberInTheSameLocation>1)
			moreThanOne = true;
		if(moreThanOne){
			pageNumberTextView.setVisibility(ImageView.VISIBLE);
			pageTurnerImageView.setVisibility(ImageView.VISIBLE);
			// Shows position and total; rank 2 of 3 items reads 2:3.
			pageNumberTextView.setText(new StringBuilder().append(item.rankInSameLocationLink).append(":").append(item.numberInTheSameLocation).toString());
		}
		// A count of 0 or 1 means a lone item, so the paging label and icon are hidden.
		if(!moreThanOne){
			pageNumberTextView.setVisibility(ImageView.INVISIBLE);
			pageTurnerImageView.setVisibility(ImageView.INVISIBLE);
		}
		final String imageKey = item.getImageURL();
		// Marks the image view with the item it shows, so that a late download for another item
		// is not shown.
		image.setTag(imageKey);
		Bitmap bitmap = getBitmapFromMemCache(imageKey);
		if (bitmap != null) {
		    image.setImageBitmap(bitmap);
		} else {
			// The default icon covers the download and stays if it fails, since a null result
			// changes nothing.
			image.setImageResource(R.drawable.icon); //default 
			new FetchImageTask() {
				@Override
				protected void onPostExecute(Bitmap result) {
					if (result != null) {
						if (imageKey.equals(image.getTag()))
							image.setImageBitmap(result);
						// onPostExecute runs on the UI thread; the bitmap is cached even when the
						// view now shows another URL, so that URL hits the cache next time.
						addBitmapToMemoryCache(imageKey, result);
	    	        }
				}
			}.execute(item.getImageURL());
		}
	}
	
}
