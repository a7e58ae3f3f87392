package welritor.com.kooki.welritor.helper;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

//in-memory bitmap cache for the image loader, sized in kilobytes
public final class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    private BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    //---- an eighth of the maximum heap, in kilobytes
    public BitmapLruCache() {
        // Example: a 256 MB heap is 262144 KB, which gives a 32768 KB limit.
        this((int)(Runtime.getRuntime().maxMemory()/ 1024)/8);
    }

	@Override
	//size of one cache entry in kilobytes
	protected int sizeOf(String key, Bitmap bitmap) {
		// Integer division rounds down: 400 row bytes × 100 rows = 40000 bytes gives 39, and under
		// 1024 bytes gives 0.
		return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
	}


	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}

}
