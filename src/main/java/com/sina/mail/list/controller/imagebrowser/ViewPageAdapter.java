/*
 * Serves one page per image to a ViewPager, showing a progress ring while Glide loads the
 * thumbnail or original file into a zoomable view. Inflated pages are cached by position behind
 * soft references, so instantiateItem, cancelLoading and updateImagePath reach the same ViewHolder
 * through the view's tag until the collector reclaims it. setCurrentPosition records which page is
 * shown. cacheCurrentImage then asks the sync task to fetch that image's attachment, and
 * updateImagePath points the matching items at the downloaded file and reloads the page if it is
 * the current one.
 */
package com.sina.mail.list.controller.imagebrowser;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jelly.mango.MultiplexImage;
import com.jelly.mango.progressGlide.GlideApp;
import com.jelly.mango.progressGlide.MangoBitmapTarget;
import com.jelly.mango.progressGlide.MangoGIFDrawableTarget;
import com.jelly.mango.progressGlide.MangoProgressTarget;
import com.jelly.mango.progressGlide.OMangoProgressTarget;
import com.jelly.mango.progressview.RingProgressView;
import com.sina.mail.list.R;
import com.sina.mail.list.account.AccountService;
import com.sina.mail.list.account.SlistSyncTask;
import com.sina.mail.list.model.entity.MailElement;
import com.sina.mail.list.model.slist.SlistStore;

import java.lang.ref.SoftReference;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewPageAdapter extends PagerAdapter {

    private static final String TAG = ViewPageAdapter.class.getCanonicalName();

    private Context context ;
    private List<MultiplexImage> images;
    private int lastPosition = 0;//上一条
    private int currentPosition = 0;//当前
    public com.jelly.mango.adapter.PageListener listener;

    /**
     * Soft references let idle pages be reclaimed under memory pressure; a cleared entry is simply
     * inflated again.
     */
    private SparseArray<SoftReference<View>> viewCache = null;

    public ViewPageAdapter(Context context, List<MultiplexImage> images){
        this.context = context;
        this.images = images;
        // images must be non-null; its size only sets the starting capacity, since SparseArray
        // grows as needed.
        viewCache = new SparseArray<>(images.size());
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View rootView = null;

        // The entry may exist while its referent was cleared, so rootView can still be null here.
        if (viewCache.get(position) != null) {
            rootView = viewCache.get(position).get();
        }

        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.vp_item_image, container, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) rootView.findViewById(R.id.image);
            viewHolder.progressView = (RingProgressView) rootView.findViewById(R.id.progress);
            viewHolder.originalImage = rootView.findViewById(R.id.oImage);
            viewHolder.progressView.initProgress();

            // An item still loading puts the zoom attacher on originalImage and hides image, then
            // requests the original path; otherwise the thumbnail goes straight into image.
            if(images.get(position).isLoading()) {
                //初始化loadOriginalImage
                viewHolder.attacher = new PhotoViewAttacher(viewHolder.originalImage);
                viewHolder.image.setVisibility(View.INVISIBLE);

                loadImage(viewHolder.attacher, viewHolder.progressView,viewHolder.image, position,true);

            }else {
                viewHolder.attacher = new PhotoViewAttacher(viewHolder.image);
                loadImage(viewHolder.attacher, viewHolder.progressView,viewHolder.image, position,false);
            }

            viewHolder.attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float v, float v1) {
                }
            });

            // The tag carries the ViewHolder that cancelLoading and updateImagePath read back; the
            // cache entry is added only after it is set.
            rootView.setTag(viewHolder);
            viewCache.put(position, new SoftReference<View>(rootView));
        }

        // A reused cached view must have been removed by destroyItem first, as addView throws
        // IllegalStateException for a view that already has a parent.
        container.addView(rootView);

        return rootView;
    }


    @Override
    public int getCount() {
        return images.size();
    }


    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the root view itself as the page key, so identity is the right
        // test.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in viewCache, so coming back to this page reuses it without reloading.
        container.removeView((View) object);
    }

    public void cancelLoading(int position){
        View rootView=null;
        // Does nothing when the page was never built or its view was reclaimed.
        if (viewCache.get(position) != null) {
            rootView = viewCache.get(position).get();
        }
        if(rootView!=null){
            ViewHolder viewHolder = (ViewHolder)rootView.getTag();
            PhotoViewAttacher attacher = viewHolder.attacher;
            attacher.cleanup();
        }
    }


    public int getLastPosition(){
        return lastPosition;
    }

    public int getCurrentPosition(){
        return currentPosition;
    }

    public void setCurrentPosition(int position){
        // With currentPosition 3, setCurrentPosition(5) leaves lastPosition 3 and currentPosition
        // 5.
        lastPosition = currentPosition;
        currentPosition = position;
    }

    /**
     * 加载图片
     */
    public void loadImage(PhotoViewAttacher attacher, RingProgressView progressView, ImageView image, int position, boolean loadOriginal) {
        // getType() of 2 selects the GIF path below; any other value loads a bitmap.
        int op = images.get(position).getType();
        final String url;

        // Each branch prefers one of getOPath() and getTPath() and falls back to the other when it
        // is null or empty.
        if(loadOriginal){
            // For instance, loadOriginal true with an empty OPath and TPath "t.jpg" loads "t.jpg".
            url = TextUtils.isEmpty(images.get(position).getOPath()) ? images.get(position).getTPath() : images.get(position).getOPath();
        }else{
            url = TextUtils.isEmpty(images.get(position).getTPath()) ? images.get(position).getOPath():images.get(position).getTPath() ;
        }

        // Only this branch skips DiskCacheStrategy.DATA and wraps the attacher in MangoGIFDrawableTarget
        // instead of MangoBitmapTarget.
        if (op == 2) {

            if(loadOriginal){
                // The original-file variants also get image, and every target receives the url
                // through setModel before into starts the request.
                OMangoProgressTarget target = new OMangoProgressTarget<>(context, new MangoGIFDrawableTarget(attacher), progressView, image);
                target.setModel(url);
                GlideApp.with(context)
                        .asGif()
                        .load(url)
                        .dontAnimate()
                        .into(target);
            }else {
                MangoProgressTarget target = new MangoProgressTarget<>(context, new MangoGIFDrawableTarget(attacher), progressView);
                target.setModel(url);
                GlideApp.with(context)
                        .asGif()
                        .load(url)
                        .dontAnimate()
                        .into(target);
            }

        } else {

            if(loadOriginal){
                OMangoProgressTarget target = new OMangoProgressTarget<>(context, new MangoBitmapTarget(attacher), progressView, image);
                target.setModel(url);
                GlideApp.with(context)
                        .asBitmap()
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .dontAnimate()
                        .into(target);
            }else {
                MangoProgressTarget target = new MangoProgressTarget<>(context, new MangoBitmapTarget(attacher), progressView);
                target.setModel(url);
                GlideApp.with(context)
                        .asBitmap()
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .dontAnimate()
                        .into(target);
            }

        }
    }

    //同步当前图片的附件
    public void cacheCurrentImage() {
        // Nothing is synced when getRootUuid() or getElementUuid() is empty, or when isLoading() is
        // true.
        if (TextUtils.isEmpty(images.get(currentPosition).getRootUuid()) || TextUtils.isEmpty(images.get(currentPosition).getElementUuid())) {
            return;
        }
        if(images.get(currentPosition).isLoading()){
            return;
        }
        // Reads the item at currentPosition, so setCurrentPosition must already reflect the shown
        // page.
        String slistId  = images.get(currentPosition).getRootUuid();
        // Looks the element up by its uuid within the list named by getRootUuid().
        MailElement element = SlistStore.INSTANCE.findElement(images.get(currentPosition).getElementUuid(),slistId);
        if(element!=null){
            String attUuid = element.getAttUuid();
            if(!TextUtils.isEmpty(attUuid)){
                // Syncs only when a stored element exists and has a non-empty attachment uuid.
                SlistSyncTask.INSTANCE.syncSlistAttachment(AccountService.instance.getDefaultAccount(), slistId,attUuid);
            }
        }
    }

    /**
     * elementUuid must not be null. Every item whose getElementUuid() equals it is updated, but only
     * the page at currentPosition is reloaded, and only if its cached view still exists.
     */
    public void updateImagePath(String fileId, String elementUuid, String fileUrl) {
        // Scans all items rather than stopping at the first match, since several can share an
        // elementUuid.
        for(int i =0;i<images.size();i++){
            if(elementUuid.equals(images.get(i).getElementUuid())){
                // After setLocalPath clears elementUuid, later calls with the same uuid no longer
                // match this item, and cacheCurrentImage returns early for it.
                setLocalPath(fileUrl, i);
                if(currentPosition == i){
                    //currently reload
                    View rootView = null;
                    if (viewCache.get(currentPosition) != null) {
                        rootView = viewCache.get(currentPosition).get();
                    }
                    if (rootView != null) {
                        ViewHolder viewHolder = (ViewHolder) rootView.getTag();
                        viewHolder.progressView.setVisibility(View.VISIBLE);
                        // A fresh attacher on originalImage with loadOriginal true means the empty
                        // OPath falls back to TPath, so fileUrl is what loads; fileUrl "/a.png"
                        // gives url "/a.png".
                        viewHolder.attacher = new PhotoViewAttacher(viewHolder.originalImage);
                        viewHolder.progressView.initProgress();
                        loadImage(viewHolder.attacher,viewHolder.progressView, viewHolder.image, currentPosition, true);
                    }
                }
            }
        }
    }


    /**
     * Passes url to setTPath and empty strings to setOPath, setElementUuid and setRootUuid.
     */
    private void setLocalPath(String url,int position) {
        images.get(position).setTPath(url);
        // Clearing OPath makes loadImage's fallback pick the new TPath in either mode.
        images.get(position).setOPath("");
        images.get(position).setElementUuid("");
        images.get(position).setRootUuid("");
    }

    public void setListener(com.jelly.mango.adapter.PageListener listener){
        this.listener = listener;
    }



    /**
     * Per-page views and the current zoom attacher, kept as the root view's tag; updateImagePath
     * replaces attacher when it reloads.
     */
    private class ViewHolder {
        ImageView image;
        ImageView originalImage;
        RingProgressView progressView;
        PhotoViewAttacher attacher;
    }

}
