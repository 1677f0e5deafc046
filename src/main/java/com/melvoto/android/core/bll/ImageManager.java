package com.melvoto.android.core.bll;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.customviews.FeedImageView;
import com.symenix.android.base.helper.FileHelper;
import com.symenix.android.base.helper.HttpHelper;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.config.activity.ImageBgActivityConfig;
import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.interfaces.AppError;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.provider.TeamAppProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads network images into views through a Volley image loader backed by an in-memory bitmap
 * cache, builds image URLs, and keeps the downloaded screen images (backgrounds and logos) in the
 * images table.
 *
 * Density-specific variants add "_[density]" (ldpi ... xxxhdpi) before the file extension and
 * thumbnails add "_thumb_[density]", e.g. "img/a.jpg" on an xhdpi screen becomes
 * "[ImageBaseUrl]/img/a_xhdpi.jpg" and "[ImageBaseUrl]/img/a_thumb_xhdpi.jpg".
 */
public enum ImageManager {
    Instance;

    private static final String mLogTag = "IMAGE_MGR";

    /** image_type of a stored screen background and of a stored logo. */
    private static final int IMAGE_TYPE_BACKGROUND = 1;
    private static final int IMAGE_TYPE_LOGO = 2;

    private RequestQueue mRequestQueue;
    private LruCache<String, Bitmap> mMemoryCache;
    private ImageLoader mImageLoader;

    public void init(CoreApplication application) {
        // an eighth of the heap for decoded bitmaps
        mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Must use the same unit as the limit; without this override every bitmap would
                // count as 1 and the limit would become a number of bitmaps.
                return bitmap.getByteCount();
            }
        };
        mRequestQueue = Volley.newRequestQueue(application);
        // Volley asks this cache before queuing a request, and the key it passes is its own cache
        // key for the request rather than the bare URL.
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return mMemoryCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mMemoryCache.put(url, bitmap);
            }
        });
    }

    /**
     * Empties the in-memory bitmaps and Volley's and Universal Image Loader's disk caches.
     */
    public void clearImageCache(Context context) {
        // init must have run first, since both the memory cache and the request queue are created
        // there.
        mMemoryCache.evictAll();
        mRequestQueue.getCache().clear();
        com.nostra13.universalimageloader.core.ImageLoader uil = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // Clearing a Universal Image Loader that has not been initialised throws, so it is cleared
        // only once it has been set up.
        if (uil.isInited()) {
            uil.clearMemoryCache();
            uil.clearDiskCache();
        }
    }

    //region Network images into views

    public void setNetworkViewImage(String url, NetworkImageView view) {
        view.setImageUrl(url, mImageLoader);
    }

    /**
     * @param defaultResId shown while loading and for a missing URL
     * @param errorResId shown when loading fails
     */
    public void setNetworkViewImage(String url, NetworkImageView view, int defaultResId, int errorResId) {
        view.setDefaultImageResId(defaultResId);
        view.setErrorImageResId(errorResId);
        view.setImageUrl(url, mImageLoader);
    }

    /**
     * @param aspectRatio image height / width that sizes the view; 0 keeps its own height
     */
    public void setNetworkViewImage(String url, FeedImageView view, float aspectRatio) {
        view.setAspectRatio(aspectRatio);
        view.setImageUrl(url, mImageLoader);
    }

    public void setNetworkViewImage(String url, FeedImageView view, int defaultResId, int errorResId, float aspectRatio) {
        view.setAspectRatio(aspectRatio);
        setNetworkViewImage(url, view, defaultResId, errorResId);
    }

    /**
     * Loads a bitmap; the listener gets it with status 0, or null with NetworkError.
     */
    public void getImage(String url, final OperationDataListener<Bitmap> listener) {
        mImageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
                // an immediate call without a bitmap only means the request is under way
                if (container.getBitmap() != null) {
                    listener.onOperationComplete(AppError.Success, null, container.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // getMessage can be null.
                listener.onOperationComplete(AppError.NetworkError, error.getMessage(), null);
            }
        });
    }

    //endregion

    //region Image URLs

    /**
     * Full URL (ImageBaseUrl + path, or the path itself when it is a URL) of the image variant for
     * the screen density.
     */
    public String getDensitySpecUrl(String path) throws IOException {
        // The suffix is added after the base URL is applied, so it lands in the file name:
        // "img/a.jpg" at density 3.0 gives "[ImageBaseUrl]/img/a_xxhdpi.jpg".
        return getDensitySpecificUrl(getImageUrl(path));
    }

    /**
     * Density variant of a full image URL.
     */
    public String getDensitySpecificUrl(String url) throws IOException {
        // Uses the application's display density, not that of a particular activity.
        return FileHelper.addFileNameSuffix(url, "_" + getDensityName(CoreApplication.getInstance()));
    }

    /**
     * Full URL of the thumbnail variant for the screen density.
     */
    public String getDensitySpecThumbUrl(String path) throws IOException {
        return FileHelper.addFileNameSuffix(getImageUrl(path), "_thumb_" + getDensityName(CoreApplication.getInstance()));
    }

    public String getDensitySpecThumbUrlforEvents(String path) throws IOException {
        return getDensitySpecThumbUrl(path);
    }

    public String getDensitySpecUrlthumnails(String path) throws IOException {
        return getDensitySpecThumbUrl(path);
    }

    /**
     * Density variant of a venue image file name, to be appended to a base URL.
     */
    public String getVenuesDensitySpecUrl(String fileName, Context context) {
        return FileHelper.addFileNameSuffix(fileName, "_" + getDensityName(context));
    }

    /**
     * Density variant of a category image file name, to be appended to the category image base.
     */
    public String getOlemissDensitySpecUrl(String fileName, Context context) {
        return FileHelper.addFileNameSuffix(fileName, "_" + getDensityName(context));
    }

    /**
     * Fills the environment name (dev, demo, staging, qa or prod, from config 200) into a base URL
     * template, e.g. "https://images.example.com/%s/venues/".
     */
    public String getEnvSpecBaseUrl(String baseUrl, Context context) {
        String env;
        // Any other value, including 0 and 4, yields "prod".
        switch (Config.Instance.getConfigIntVal(200)) {
            case 1:
                env = "dev";
                break;
            case 2:
                env = "demo";
                break;
            case 3:
                env = "staging";
                break;
            case 5:
                env = "qa";
                break;
            default:
                env = "prod";
                break;
        }
        // A template without %s comes back unchanged; one with a second %s throws
        // MissingFormatArgumentException.
        return String.format(baseUrl, env);
    }

    private String getImageUrl(String path) throws IOException {
        return HttpHelper.getValidUrl(path, ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl));
    }

    /**
     * Density bucket name, with the same thresholds as CoreApplication.setupDisplayInfo.
     */
    private String getDensityName(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Checked from the highest bucket down, so a density goes to the largest bucket it
        // reaches: 2.625 gives "xhdpi", 0.75 gives "ldpi".
        if (density >= 4.0f) {
            return "xxxhdpi";
        } else if (density >= 3.0f) {
            return "xxhdpi";
        } else if (density >= 2.0f) {
            return "xhdpi";
        } else if (density >= 1.5f) {
            return "hdpi";
        } else if (density >= 1.0f) {
            return "mdpi";
        }
        return "ldpi";
    }

    //endregion

    //region Blur

    /**
     * Gaussian blur with RenderScript (API 17+); radius is clamped to 1..25.
     */
    public Bitmap blurBitmap(Bitmap source, int radius, Context context) {
        // ARGB_8888 matches the U8_4 element the intrinsic works on, and the copy is mutable so
        // the result can be copied back into it; the source bitmap is left untouched.
        Bitmap output = source.copy(Bitmap.Config.ARGB_8888, true);
        RenderScript rs = RenderScript.create(context);
        Allocation in = Allocation.createFromBitmap(rs, output);
        Allocation out = Allocation.createTyped(rs, in.getType());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        // The intrinsic rejects radii outside 0 < r <= 25, so 0 becomes 1 and 40 becomes 25.
        script.setRadius(Math.max(1, Math.min(25, radius)));
        script.setInput(in);
        script.forEach(out);
        out.copyTo(output);
        // Destroying the context releases the allocations and the script made on it; a new context
        // is created on every call.
        rs.destroy();
        return output;
    }

    /**
     * Box blur in plain Java, for devices without RenderScript intrinsics.
     */
    public static Bitmap blurBitmap(Bitmap source, int radius) {
        Bitmap output = source.copy(Bitmap.Config.ARGB_8888, true);
        int w = output.getWidth();
        int h = output.getHeight();
        // Two int arrays of w * h pixels: a 1000 x 1000 bitmap takes about 8 MB on top of the
        // copy.
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        output.getPixels(pixels, 0, w, 0, 0, w, h);
        // The first pass runs along rows (h lines of w pixels, line starts w apart, neighbours 1
        // apart) into temp; the second runs down columns (w lines of h pixels, starts 1 apart,
        // neighbours w apart) back into pixels.
        blurPass(pixels, temp, h, w, w, 1, radius);
        blurPass(temp, pixels, w, h, 1, w, radius);
        output.setPixels(pixels, 0, w, 0, 0, w, h);
        return output;
    }

    /**
     * Averages every pixel with its neighbours within radius along one axis: lines of length
     * pixels, lineStep apart, with pixelStep between neighbours.
     */
    private static void blurPass(int[] in, int[] out, int lines, int length, int lineStep, int pixelStep, int radius) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges, so a border pixel averages fewer neighbours.
                // radius must be at least 0: a negative one leaves the window empty, n stays 0 and
                // the division throws.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[base + k * pixelStep];
                    // The unsigned shift keeps alpha in 0..255; a signed shift would make it
                    // negative for alpha of 128 or more.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // Each average is within 0..255, so the channels pack back without masking.
                out[base + i * pixelStep] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    //endregion

    //region Screen images in the database

    /**
     * Downloads the screen's background image, or its logo when it has no background, and stores it
     * in the images table: the background under imageId, the logo under imageId + 1. Runs the
     * download on the calling thread.
     */
    public void saveImageToTheDataBase(Activity activity, ImageBgActivityConfig config, int imageId) {
        String url;
        int version;
        int id;
        int type;
        // Without a background URL the logo URL is used as it is; one that does not parse ends in
        // the logged IOException and nothing is stored.
        if (!TextUtils.isEmpty(config.getBgImageUrl())) {
            url = config.getBgImageUrl();
            version = config.getBgImageVersion();
            id = imageId;
            type = IMAGE_TYPE_BACKGROUND;
        } else {
            url = config.getLogoUrl();
            version = config.getLogoVersion();
            // Each screen takes two ids, so the imageId values of different screens must be at
            // least 2 apart, or one screen's logo replaces the next screen's background.
            id = imageId + 1;
            type = IMAGE_TYPE_LOGO;
        }

        try {
            // The download comes before the delete, so a failed download keeps the image stored
            // before. On the main thread Android throws NetworkOnMainThreadException, which is not
            // caught here.
            byte[] data = download(url);

            ContentValues cv = new ContentValues();
            cv.put(DatabaseManager.TABLE_IMAGES.IMAGE_ID, id);
            cv.put(DatabaseManager.TABLE_IMAGES.IMAGE_TYPE, type);
            cv.put(DatabaseManager.TABLE_IMAGES.IMAGE_VERSION, version);
            cv.put(DatabaseManager.TABLE_IMAGES.IMAGE_URL, url);
            cv.put(DatabaseManager.TABLE_IMAGES.REC_STATUS, DatabaseManager.DB_REC_STATUS.ready.toString());
            cv.put(DatabaseManager.TABLE_IMAGES.IMAGE_DATA, data);

            ContentResolver resolver = activity.getContentResolver();
            Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.Images);
            // Deleting by id first keeps a single row per image id.
            resolver.delete(uri, DatabaseManager.TABLE_IMAGES.IMAGE_ID + " = ?", new String[]{String.valueOf(id)});
            resolver.insert(uri, cv);
            Logger.d(mLogTag, String.format("Stored image %d version %d from %s", id, version, url));
        } catch (IOException e) {
            Logger.logException(mLogTag, e);
        }
    }

    /**
     * Stored image bytes for the id, or null.
     */
    public byte[] getImageFromDB(Activity activity, int imageId, Uri uri, ContentResolver resolver) {
        byte[] data = null;
        Cursor cursor = queryImage(DatabaseManager.TABLE_IMAGES.IMAGE_DATA, imageId, uri, resolver);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Index 0 is the only column in the projection.
                data = cursor.getBlob(0);
            }
            cursor.close();
        }
        return data;
    }

    /**
     * Version of the stored image for the id, or 0 when none is stored.
     */
    public int getCurrentImageVersionFromDB(Activity activity, int imageId, Uri uri, ContentResolver resolver) {
        int version = 0;
        Cursor cursor = queryImage(DatabaseManager.TABLE_IMAGES.IMAGE_VERSION, imageId, uri, resolver);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                version = cursor.getInt(0);
            }
            cursor.close();
        }
        return version;
    }

    private Cursor queryImage(String column, int imageId, Uri uri, ContentResolver resolver) {
        return resolver.query(uri, new String[]{column}, DatabaseManager.TABLE_IMAGES.IMAGE_ID + " = ?",
                new String[]{String.valueOf(imageId)}, null);
    }

    private byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // For an HTTP error status this throws instead of returning the error body, so error
            // pages are never stored.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 only at the end of the stream; a 0-byte read just loops again.
            while ((len = in.read(buffer)) > -1) {
                bytes.write(buffer, 0, len);
            }
            in.close();
            return bytes.toByteArray();
        } finally {
            // Runs also when reading fails.
            connection.disconnect();
        }
    }

    //endregion
}
