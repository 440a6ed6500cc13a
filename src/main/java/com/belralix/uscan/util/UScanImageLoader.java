/*
 * Loads images into Android views off the main thread and keeps decoded bitmaps in one
 * process-wide LRU cache, sized in bytes, which initializeCache must create before any load call.
 * Each public load method wraps its view and source (a resource id, a resource name or a URL) in a
 * provider, then checks the cache under that provider's key. A hit is applied at once on the
 * calling thread; a miss starts an AsyncTask that fetches in the background, caches the result and
 * hands it back to the provider. The view's tag is the shared state linking a view to its latest
 * task, so a newer request cancels the older one and late results from stale tasks are dropped.
 */
package com.belralix.uscan.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import com.belralix.uscan.R;
import com.belralix.uscan.view.AnimationListImageView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class UScanImageLoader
{
    /**
     * Shared by every task and load call. It is null until initializeCache runs, and the cache
     * helpers below use it without a null check, so initialization has to come first.
     */
    private static LruCache<String, Bitmap> oBitmapCache = null;

    /**
     * Callback for callers of loadAnimationResourceFromPath. It fires only after a background
     * drawable load is applied, never when a cached bitmap is set directly.
     */
    public interface UScanImageLoaderDelegate
    {
        public void drawableChanged();
    }

    /**
     * Contract used by LoadBitmapTask: getBitmap runs on the worker thread, onPostExecute and
     * setBitmap on the main thread, and getTag lets the task compare itself with the view's
     * current owner.
     */
    private interface BitmapProvider
    {
        public void setParentTask(LoadBitmapTask inTask);

        public Bitmap getBitmap();

        public void onPostExecute(Bitmap inBitmap);

        public void setBitmap(Bitmap inBitmap);

        public String getLogName();

        public String getResourceKey();

        public Object getTag();
    }

    /**
     * Same contract as BitmapProvider but producing a Drawable, so an AnimationDrawable can be
     * returned whole. setBitmap still takes a Bitmap because the cache only stores bitmaps.
     */
    private interface DrawableProvider
    {
        public void setParentTask(LoadDrawableTask inTask);

        public Drawable getDrawable();

        public void onPostExecute(Drawable inDrawable);

        public void setBitmap(Bitmap inBitmap);

        public String getLogName();

        public String getResourceKey();

        public Object getTag();
    }

    private static class LoadBitmapTask extends AsyncTask<Void, Void, Bitmap>
    {
        BitmapProvider mIconProvider = null;

        public LoadBitmapTask(BitmapProvider inIconProvider)
        {
            super();
            mIconProvider = inIconProvider;
            // Registering here makes the provider store this task in its view's tag, which is what
            // later lets onPostExecute tell whether it is still the current request.
            mIconProvider.setParentTask(this);
        }

        @Override
        protected Bitmap doInBackground(Void... params)
        {
            Bitmap icon = null;
            try
            {
                icon = mIconProvider.getBitmap();
                // Runs on the worker thread. LruCache rejects null keys and values, so a provider
                // that yields null lands in the catch below, which logs and still returns null.
                putBitmapIntoCache(mIconProvider.getResourceKey(), icon);
            }
            catch (Exception e)
            {
                Log.e("UScan", mIconProvider.getLogName() + " Error getting image: " + e.getMessage());
                Log.e("UScan", mIconProvider.getResourceKey());
            }
            return icon;
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            // Identity check on the view's tag. If a newer request has replaced the tag, or a
            // cache hit cleared it, this result is stale and is discarded rather than overwriting
            // the newer image.
            if (mIconProvider.getTag() == this)
            {
                mIconProvider.onPostExecute(result);
            }
        }
    }

    private static class LoadDrawableTask extends AsyncTask<Void, Void, Drawable>
    {
        DrawableProvider mIconProvider = null;

        public LoadDrawableTask(DrawableProvider inIconProvider)
        {
            super();
            mIconProvider = inIconProvider;
            mIconProvider.setParentTask(this);
        }

        @Override
        protected Drawable doInBackground(Void... params)
        {
            Drawable drawable = null;
            try
            {
                drawable = mIconProvider.getDrawable();
                // Only bitmap-backed drawables can be cached. An AnimationDrawable is returned
                // uncached, so it is loaded again on every request.
                if (drawable instanceof BitmapDrawable)
                {
                    BitmapDrawable b = (BitmapDrawable) drawable;
                    putBitmapIntoCache(mIconProvider.getResourceKey(), b.getBitmap());
                }
            }
            catch (Exception e)
            {
                Log.e("UScan", mIconProvider.getLogName() + " Error getting drawable: " + e.getMessage());
                Log.e("UScan", mIconProvider.getResourceKey());
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(Drawable result)
        {
            if (mIconProvider.getTag() == this)
            {
                mIconProvider.onPostExecute(result);
            }
        }
    }

    /**
     * Base for bitmap providers that target a plain ImageView, keeping the view's tag in step with
     * the task that is loading it.
     */
    private abstract static class ImageViewBitmapProvider implements BitmapProvider
    {
        protected ImageView mImageView = null;
        protected LoadBitmapTask mParentTask = null;

        public ImageViewBitmapProvider(ImageView inView)
        {
            super();
            mImageView = inView;
            Object tag = mImageView.getTag();
            // A reused view may still be owned by an earlier task of either kind. Clearing the tag
            // and cancelling that task without interrupting it keeps its result from being shown,
            // and subclasses check isCancelled before doing work.
            if (tag instanceof LoadBitmapTask)
            {
                mImageView.setTag(null);
                ((LoadBitmapTask) tag).cancel(false);
            }
            else if (tag instanceof LoadDrawableTask)
            {
                mImageView.setTag(null);
                ((LoadDrawableTask) tag).cancel(false);
            }
        }

        @Override
        public abstract Bitmap getBitmap();

        @Override
        public Object getTag()
        {
            return mImageView.getTag();
        }

        /**
         * Called from the task constructor, so mParentTask is set before doInBackground calls
         * getBitmap, which reads it.
         */
        @Override
        public void setParentTask(LoadBitmapTask inParentTask)
        {
            mImageView.setTag(inParentTask);
            mParentTask = inParentTask;
        }

        /**
         * Reached only after the tag check in LoadBitmapTask; clearing the tag marks the view as
         * no longer owned by a pending task.
         */
        @Override
        public void onPostExecute(Bitmap inBitmap)
        {
            mImageView.setTag(null);
            mImageView.setImageBitmap(inBitmap);
        }

        /**
         * Same effect as onPostExecute, but reached synchronously on a cache hit, with no task
         * attached to the view.
         */
        @Override
        public void setBitmap(Bitmap inBitmap)
        {
            mImageView.setTag(null);
            mImageView.setImageBitmap(inBitmap);
        }

        @Override
        public abstract String getLogName();
    }

    /**
     * Base for drawable providers targeting AnimationListImageView, which can show a still image
     * or an animation. It also holds the optional delegate to notify.
     */
    private abstract static class AnimationListImageViewDrawableProvider implements DrawableProvider
    {
        protected AnimationListImageView mImageView = null;
        protected LoadDrawableTask mParentTask = null;
        protected UScanImageLoaderDelegate mDelegate = null;

        public AnimationListImageViewDrawableProvider(AnimationListImageView inView, UScanImageLoaderDelegate inDelegate)
        {
            super();
            mDelegate = inDelegate;
            mImageView = inView;
            Object tag = mImageView.getTag();
            // Same cancellation of an earlier owner task as in ImageViewBitmapProvider.
            if (tag instanceof LoadDrawableTask)
            {
                mImageView.setTag(null);
                ((LoadDrawableTask) tag).cancel(false);
            }
            else if (tag instanceof LoadBitmapTask)
            {
                mImageView.setTag(null);
                ((LoadBitmapTask) tag).cancel(false);
            }
        }

        @Override
        public abstract Drawable getDrawable();

        @Override
        public Object getTag()
        {
            return mImageView.getTag();
        }

        @Override
        public void setParentTask(LoadDrawableTask inParentTask)
        {
            mImageView.setTag(inParentTask);
            mParentTask = inParentTask;
        }

        @Override
        public void onPostExecute(Drawable inDrawable)
        {
            mImageView.setTag(null);
            // An animation is installed and started. Any other drawable replaces the content after
            // a running animation is stopped, so the old frames stop cycling.
            if (inDrawable instanceof AnimationDrawable)
            {
                mImageView.setAnimationDrawable((AnimationDrawable) inDrawable);
                mImageView.turnAnimationOn();
            }
            else
            {
                if (mImageView.getIsAnimationOn())
                {
                    mImageView.turnAnimationOff();
                }
                mImageView.setImageDrawable(inDrawable);
            }

            if (mDelegate != null)
            {
                mDelegate.drawableChanged();
            }
        }

        /**
         * Cache-hit path: a cached entry is always a still bitmap, so any running animation is
         * stopped first, and the delegate is not notified here.
         */
        @Override
        public void setBitmap(Bitmap inBitmap)
        {
            mImageView.setTag(null);
            if (mImageView.getIsAnimationOn())
            {
                mImageView.turnAnimationOff();
            }
            mImageView.setImageBitmap(inBitmap);
        }

        @Override
        public abstract String getLogName();
    }

    private static class IconResourceByIdProvider extends ImageViewBitmapProvider
    {
        private int mResourceId = 0;

        public IconResourceByIdProvider(ImageView inView, int inResourceId)
        {
            super(inView);
            mResourceId = inResourceId;
        }

        @Override
        public Bitmap getBitmap()
        {
            Bitmap bitmap = null;

            // A request cancelled before its background work starts returns null without decoding.
            if (!mParentTask.isCancelled())
            {
                // An id of zero or below yields null, so the view ends up with a null bitmap.
                if (mResourceId > 0)
                {
                    Resources iconResources = mImageView.getContext().getResources();
                    bitmap = BitmapFactory.decodeResource(iconResources, mResourceId);
                }
            }

            return bitmap;
        }

        @Override
        public String getResourceKey()
        {
            // The key is the id in decimal, so an id of 42 becomes "42". It shares one key space
            // with names and URLs.
            return Integer.toString(mResourceId);
        }

        @Override
        public String getLogName()
        {
            return "IconResourceByNameProvider";
        }
    }

    /**
     * Loads a bitmap by drawable name, with an optional prefix, and resolves the name to an id at
     * load time.
     */
    private static class IconResourceByNameProvider extends ImageViewBitmapProvider
    {
        private String mResourceName = null;
        private String mResourcePrefix = null;

        public IconResourceByNameProvider(ImageView inView, String inResourceName, String inResourcePrefix)
        {
            super(inView);
            // Parentheses are removed before both lookup and keying, so "Foo(2)" is looked up and
            // cached as "Foo2".
            String cleanIconName = inResourceName.replace("(", "");
            cleanIconName = cleanIconName.replace(")", "");
            mResourceName = cleanIconName;
            mResourcePrefix = inResourcePrefix;
        }

        /**
         * UScanConvert turns the name into a full resource path. With null type and package
         * arguments, getIdentifier takes everything from that path string.
         */
        public int getResourceId(Resources iconResources)
        {
            return iconResources.getIdentifier(UScanConvert.resourceNameToResourcePath(mImageView.getContext(), "drawable",
                    UScanConvert.leoStringToResourceString(mResourceName), mResourcePrefix), null, null);
        }

        @Override
        public Bitmap getBitmap()
        {
            Bitmap bitmap = null;
            if (!mParentTask.isCancelled())
            {
                if (mResourceName != null && mResourceName.length() > 0)
                {
                    Resources iconResources = mImageView.getContext().getResources();
                    bitmap = BitmapFactory.decodeResource(iconResources, getResourceId(iconResources));
                }
            }

            return bitmap;
        }

        /**
         * With a prefix the key is prefix, underscore, name, so "make" and "Foo2" give
         * "make_Foo2". Without a prefix the key is the bare name, so an unprefixed image and an
         * unprefixed animation with the same name share one entry.
         */
        @Override
        public String getResourceKey()
        {
            String resourceKey = mResourceName;
            if (mResourcePrefix != null && mResourcePrefix.length() > 0)
            {
                resourceKey = mResourcePrefix + '_' + mResourceName;
            }
            return resourceKey;
        }

        @Override
        public String getLogName()
        {
            return "IconResourceByNameProvider";
        }
    }

    /**
     * Loads a drawable by name for an AnimationListImageView. Unlike IconResourceByNameProvider,
     * it keeps parentheses in the name.
     */
    private static class AnimationResourceByNameProvider extends AnimationListImageViewDrawableProvider
    {
        private String mResourceName = null;
        private String mResourcePrefix = null;

        public AnimationResourceByNameProvider(AnimationListImageView inView, String inResourceName, String inResourcePrefix,
                UScanImageLoaderDelegate inDelegate)
        {
            super(inView, inDelegate);
            mResourceName = inResourceName;
            mResourcePrefix = inResourcePrefix;
        }

        public int getResourceId(Resources iconResources)
        {
            return iconResources.getIdentifier(UScanConvert.resourceNameToResourcePath(mImageView.getContext(), "drawable",
                    UScanConvert.leoStringToResourceString(mResourceName), mResourcePrefix), null, null);
        }

        @Override
        public Drawable getDrawable()
        {
            Drawable drawable = null;
            if (!mParentTask.isCancelled())
            {
                if (mResourceName != null && mResourceName.length() > 0)
                {
                    Resources iconResources = mImageView.getContext().getResources();
                    // getDrawable returns whatever the resource defines, so an animation-list
                    // resource comes back as an AnimationDrawable and reaches onPostExecute
                    // intact.
                    drawable = iconResources.getDrawable(getResourceId(iconResources));
                }
            }

            return drawable;
        }

        @Override
        public String getResourceKey()
        {
            String resourceKey = mResourceName;
            if (mResourcePrefix != null && mResourcePrefix.length() > 0)
            {
                resourceKey = mResourcePrefix + '_' + mResourceName;
            }
            return resourceKey;
        }

        @Override
        public String getLogName()
        {
            return " AnimationResourceByNameProvider";
        }
    }

    /**
     * Downloads an image over HTTP and decodes it. The URL itself is the cache key.
     */
    private static class RemoteImageProvider extends ImageViewBitmapProvider
    {
        private String mMediaURL = null;

        public RemoteImageProvider(ImageView inView, String inMediaURL)
        {
            super(inView);
            mMediaURL = inMediaURL;
        }

        @Override
        public Bitmap getBitmap()
        {
            Bitmap bitmap = null;
            // A failed download gives null bytes, so the decode line throws; LoadBitmapTask's
            // catch then logs the error and delivers null.
            if (!mParentTask.isCancelled())
            {
                byte[] mediaData = getImageByteArray(mMediaURL);
                bitmap = BitmapFactory.decodeByteArray(mediaData, 0, mediaData.length);
            }
            return bitmap;
        }

        /**
         * Reads the whole response body into memory. Any failure in execute or in reading is
         * printed and turned into null.
         */
        private byte[] getImageByteArray(String url)
        {
            byte[] returnBytes = null;
            AndroidHttpClient httpclient = AndroidHttpClient.newInstance(USER_AGENT_DESCRIPTION);
            HttpGet request = new HttpGet(url);
            try
            {
                HttpResponse response = httpclient.execute(request);
                HttpEntity responseEntity = response.getEntity();
                returnBytes = EntityUtils.toByteArray(responseEntity);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                returnBytes = null;
            }

            // Reached after both success and a caught exception, so the client is closed on either
            // path.
            httpclient.close();
            return returnBytes;
        }

        @Override
        public String getResourceKey()
        {
            return mMediaURL;
        }

        @Override
        public String getLogName()
        {
            return "RemoveImageProvider";
        }
    }

    protected static final String USER_AGENT_DESCRIPTION = "Android";

    public static synchronized boolean isCacheInitialized()
    {
        return oBitmapCache != null;
    }

    /**
     * The class lock and the null check make repeated or concurrent calls create the cache only
     * once.
     */
    @SuppressLint("NewApi")
    public static synchronized void initializeCache(Context context)
    {
        if (oBitmapCache == null)
        {
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            int memoryClass = am.getMemoryClass();
            // getMemoryClass is in megabytes, so this converts it to bytes. For a memory class of
            // 48 that is 50331648 bytes, and a third of it is 16777216.
            long cacheSize = memoryClass * 1024L * 1024L;

            // Use 1/3 of the available memory for this memory cache.
            cacheSize /= 3;

            oBitmapCache = new LruCache<String, Bitmap>((int) cacheSize)
            {
                // Bitmap sizes are counted in bytes to match the budget. getByteCount exists from
                // API 12; older versions multiply row bytes by height.
                @Override
                protected int sizeOf(String key, Bitmap bitmap)
                {
                    // The cache size will be measured in bytes rather than number of items.
                    if (Build.VERSION.SDK_INT >= 12)
                    {
                        return bitmap.getByteCount();
                    }
                    else
                    {
                        return bitmap.getRowBytes() * bitmap.getHeight();
                    }
                }
            };
        }
    }

    /**
     * Locks on the cache and adds only when the key is absent. The first bitmap stored for a key
     * stays until it is evicted, and later loads of that key never replace it.
     */
    private static void putBitmapIntoCache(String key, Bitmap bitmap)
    {
        synchronized (oBitmapCache)
        {
            if (oBitmapCache.get(key) == null)
            {
                oBitmapCache.put(key, bitmap);
            }
        }
    }

    /**
     * A hit also marks the entry as most recently used, which delays its eviction.
     */
    private static Bitmap getBitmapFromCache(String key)
    {
        return oBitmapCache.get(key);
    }

    public static void loadImageViewFromURL(ImageView inView, String inURL)
    {
        RemoteImageProvider downloader = new RemoteImageProvider(inView, inURL);
        createAndExecuteLoadBitmapTask(downloader);
    }

    public static void loadImageViewFromResource(ImageView inView, int resId)
    {
        IconResourceByIdProvider downloader = new IconResourceByIdProvider(inView, resId);
        createAndExecuteLoadBitmapTask(downloader);
    }

    /**
     * A null or empty path falls back to a fixed default drawable loaded by id. Otherwise the name
     * is looked up under the "make" prefix.
     */
    public static void loadManufacturerIconFromResource(ImageView inView, String inResourcePath)
    {
        if (inResourcePath == null || inResourcePath.length() == 0)
        {
            IconResourceByIdProvider downloader = new IconResourceByIdProvider(inView, R.drawable.make_obdii_eobd);
            createAndExecuteLoadBitmapTask(downloader);
        }
        else
        {
            IconResourceByNameProvider downloader = new IconResourceByNameProvider(inView, inResourcePath, "make");
            createAndExecuteLoadBitmapTask(downloader);
        }
    }

    public static void loadAnimationResourceFromPath(AnimationListImageView inView, String inResourcePath,
            UScanImageLoaderDelegate inDelegate)
    {
        AnimationResourceByNameProvider downloader = new AnimationResourceByNameProvider(inView, inResourcePath, null, inDelegate);
        createAndExecuteLoadDrawableTask(downloader);
    }

    public static void loadImageResourceFromPath(ImageView inView, String inResourcePath)
    {
        IconResourceByNameProvider downloader = new IconResourceByNameProvider(inView, inResourcePath, null);
        createAndExecuteLoadBitmapTask(downloader);
    }

    /**
     * A null key skips the lookup, since LruCache does not accept null keys. A hit applies the
     * cached bitmap at once; a miss starts a background drawable load.
     */
    private static void createAndExecuteLoadDrawableTask(DrawableProvider downloader)
    {
        Bitmap bitmap = downloader.getResourceKey() == null ? null : getBitmapFromCache(downloader.getResourceKey());
        if (bitmap == null)
        {
            LoadDrawableTask task = new LoadDrawableTask(downloader);
            task.execute();
        }
        else
        {
            downloader.setBitmap(bitmap);
        }
    }

    /**
     * A hit is applied synchronously on the calling thread. A miss creates a task whose
     * constructor claims the view's tag before execute starts it.
     */
    private static void createAndExecuteLoadBitmapTask(BitmapProvider downloader)
    {
        Bitmap bitmap = getBitmapFromCache(downloader.getResourceKey());
        if (bitmap == null)
        {
            LoadBitmapTask task = new LoadBitmapTask(downloader);
            task.execute();
        }
        else
        {
            downloader.setBitmap(bitmap);
        }
    }
}
