/*
 * Displays one full-screen, pinch-zoomable image chosen by a mode argument: a photo from a media
 * record, the first snapshot of a video record, or a local icon file. The generated subclass binds
 * imageView, progressBar and descView, then calls loadMedia. loadMedia wraps the image in a
 * PhotoViewAttacher and starts asynchronous loads through the shared ImageLoader. For remote
 * images a first load fetches a preview bitmap; only when it completes is the full image
 * displayed, with options built from that preview. Views are nulled on detach, which is why many
 * load callbacks test them for null first.
 */
package com.zallato.gallery.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.zallato.gallery.R;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.Icon;
import com.zallato.gallery.entity.MediaInfo;
import com.zallato.gallery.entity.media.PhotoMetadata;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil2;
import com.zallato.gallery.util.ImageLoaderHelper;
import com.zallato.gallery.view.CollapsibleTextView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageShowFragment extends BaseFragment {

    /**
     * Bound by the generated subclass from the layout and cleared in onDetach; holds the zoomable
     * image.
     */
    ImageView imageView;

    ProgressBar progressBar;

    CollapsibleTextView descView;

    private MediaInfo mediaInfo;
    private Icon icon;
    /**
     * Screen-sized target, so the photo thumbnail is decoded no larger than the display.
     */
    private ImageSize targetSize;
    /**
     * 0 is a media record (photo or video), 1 a local icon, 2 a media record whose video snapshot
     * is shown; any other value loads nothing.
     */
    private int mode;
    /**
     * URI of the first, preview load; for videos the second load reuses the same snapshot URI.
     */
    private String currentUri;

    /**
     * Called once per created view, after the three views are bound; everything else it needs
     * comes from the arguments bundle.
     */
    void loadMedia() {

        targetSize = new ImageSize(GalleryApplication.screenWidth, GalleryApplication.screenHeight);

        Bundle args = getArguments();
        mode = args.getInt("bundle_key_mode_image_show");

        // The attacher adds pinch-zoom to imageView. It must be told through update() whenever the
        // drawable changes, so its matrix fits the new image.
        final PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageView);
        mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);

        switch (mode) {
            case 0:
                mediaInfo = (MediaInfo) args.get("bundle_key_media_info");
                // A photo takes precedence when the record has both a photo and a video.
                if (mediaInfo.media.photo != null) {

                    // Both URIs are needed because the thumb loads first and the origin replaces
                    // it. If either is empty nothing loads and the description view is left as the
                    // layout set it.
                    if (TextUtils.isEmpty(mediaInfo.media.photo.getThumb()) || TextUtils.isEmpty(mediaInfo.media.photo.getOrigin())) {
                        AppLogger.logDebug("ImageShowFragment:", "small thumb is empty or origin is empty , so return.");
                        return;
                    }

                    currentUri = mediaInfo.media.photo.getThumb();
                    // Loads the thumbnail into memory without a target view; the full-size load
                    // starts only from this listener's completion callback.
                    ImageLoader.getInstance().loadImage(currentUri, targetSize,
                            new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            if (progressBar != null)
                                progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String s, final View view, final Bitmap bitmap) {
                            // Wraps the thumbnail so it can be turned into display options by
                            // ImageLoaderHelper.getDrawableOptions for the full-size load.
                            BitmapDrawable mbitmapDrawable = new BitmapDrawable(bitmap);
                            if (imageView != null) {
                                // Displays the origin image into imageView; calling update() on
                                // start and on completion keeps the zoom matrix in step with the
                                // drawable.
                                ImageLoader.getInstance().displayImage(mediaInfo.media.photo.getOrigin(), imageView, ImageLoaderHelper.getDrawableOptions(mbitmapDrawable), new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String s, View view) {
                                        mAttacher.update();
                                    }

                                    @Override
                                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                                        AppLogger.logDebug("ImageShowFragment:", "onLoadingFailed:photo:real:scan:uri:" + s + ":failReason:" + failReason.getType());
                                        progressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                        AppLogger.logDebug("ImageShowFragment:", "onLoadingComplete:uri:" + s);
                                        progressBar.setVisibility(View.GONE);
                                        mAttacher.update();
                                    }

                                    @Override
                                    public void onLoadingCancelled(String s, View view) {
                                    }
                                });
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });

                    // The description is URL-decoded and shown in white; the view is hidden when
                    // there is no text.
                    if (TextUtils.isEmpty(mediaInfo.description)) {
                        descView.setVisibility(View.GONE);
                    } else {
                        descView.setTextColor(getResources().getColor(R.color.white));
                        descView.setDesc(AppUtil2.urlDecode(mediaInfo.description));
                        descView.setVisibility(View.VISIBLE);
                    }
                } else if (mediaInfo.media.video != null) {
                    // A video without snapshots shows nothing; otherwise only the first snapshot's
                    // origin URI is used.
                    if (mediaInfo.media.video.getMySnapshot() == null || mediaInfo.media.video.getMySnapshot().size() < 1) return;
                    currentUri = ((PhotoMetadata) mediaInfo.media.video.getMySnapshot().get(0)).getOrigin();
                    AppLogger.logDebug("ImageShowFragment:", "pre load:" + currentUri);
                    // Unlike the photo branch this load has no target size, and the same URI is
                    // loaded again for display once it completes.
                    ImageLoader.getInstance().loadImage(currentUri, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            AppLogger.logDebug("ImageShowFragment:", "onLoadingStarted:uri:" + s);
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            AppLogger.logDebug("ImageShowFragment:", "onLoadingFailed:video:pre:scan:uri:" + s + ":failReason:" + failReason.getType());
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String s, final View view, final Bitmap bitmap) {
                            // Keeps the bitmap from the first load. It feeds the display options
                            // and is also shown directly while the second load starts and if that
                            // load fails.
                            BitmapDrawable mbitmapDrawable = new BitmapDrawable(bitmap);
                            if (imageView == null) return;
                            ImageLoader.getInstance().displayImage(((PhotoMetadata) mediaInfo.media.video.getMySnapshot().get(0)).getOrigin(), imageView, ImageLoaderHelper.getDrawableOptions(mbitmapDrawable), new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {
                                    // Shows the already-loaded bitmap at once, so the view is not
                                    // blank while the display task runs.
                                    imageView.setImageBitmap(bitmap);
                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {
                                    AppLogger.logDebug("ImageShowFragment:", "onLoadingFailed:video:real:scan:uri:" + s + ":failReason:" + failReason.getType());
                                    if (progressBar != null)
                                        progressBar.setVisibility(View.GONE);
                                    // Falls back to the first bitmap when the display load fails.
                                    if (imageView != null)
                                        imageView.setImageBitmap(bitmap);
                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    AppLogger.logDebug("ImageShowFragment:", "onLoadingComplete:uri:" + s);
                                    if (progressBar != null)
                                        progressBar.setVisibility(View.GONE);
                                    mAttacher.update();
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {
                                    AppLogger.logDebug("ImageShowFragment:", "onLoadingCancelled:s:" + s);
                                    if (progressBar != null)
                                        progressBar.setVisibility(View.GONE);
                                }
                            }, new ImageLoadingProgressListener() {
                                // Re-shows the bar on each progress update while bytes arrive; the
                                // completion, failure and cancel callbacks above hide it.
                                @Override
                                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });

                    if (TextUtils.isEmpty(mediaInfo.description)) {
                        descView.setVisibility(View.GONE);
                    } else {
                        descView.setTextColor(getResources().getColor(R.color.white));
                        descView.setDesc(AppUtil2.urlDecode(mediaInfo.description));
                        descView.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case 1:
                // Icons are shown at a fixed scale, so zooming is turned off.
                mAttacher.setZoomable(false);
                // Same bundle key as the media modes, but here it carries an Icon.
                icon = (Icon) args.get("bundle_key_media_info");
                AppLogger.logDebug("ImageShowFragment:", "icon path:" + icon.iconPath);
                ImageLoader.getInstance().displayImage("file://" + icon.iconPath, imageView, ImageLoaderHelper.getPlaceholderOptions());
                descView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                break;

            case 2:
                mediaInfo = (MediaInfo) args.get("bundle_key_media_info");

                // This mode expects a record with a video; only the record itself is checked for
                // null here.
                if (mediaInfo == null) {
                    AppLogger.logDebug("ImageShowFragment:", " mediaInfo is null ! ! !");
                    return;
                }

                if (mediaInfo.media.video.getMySnapshot() == null || mediaInfo.media.video.getMySnapshot().size() < 1) return;
                currentUri = ((PhotoMetadata) mediaInfo.media.video.getMySnapshot().get(0)).getOrigin();
                AppLogger.logDebug("ImageShowFragment:", "pre load:" + currentUri);
                // Same two-stage preview-then-display flow as the video branch of mode 0, with
                // different log tags.
                ImageLoader.getInstance().loadImage(currentUri, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        AppLogger.logDebug("ImageShowFragment:", "onLoadingFailed:pre:defend:uri:" + s + ":failReason:" + failReason.getType());
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String s, final View view, final Bitmap bitmap) {
                        BitmapDrawable mbitmapDrawable = new BitmapDrawable(bitmap);
                        if (imageView == null) return;
                        ImageLoader.getInstance().displayImage(((PhotoMetadata) mediaInfo.media.video.getMySnapshot().get(0)).getOrigin(), imageView, ImageLoaderHelper.getDrawableOptions(mbitmapDrawable), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                imageView.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                AppLogger.logDebug("ImageShowFragment:", "onLoadingFailed:real:defend:uri:" + s + ":failReason:" + failReason.getType());
                                if (progressBar != null)
                                    progressBar.setVisibility(View.GONE);
                                if (imageView != null)
                                    imageView.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                if (progressBar != null)
                                    progressBar.setVisibility(View.GONE);
                                mAttacher.update();
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                if (progressBar != null)
                                    progressBar.setVisibility(View.GONE);
                            }
                        }, new ImageLoadingProgressListener() {
                            @Override
                            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                    }
                });

                if (TextUtils.isEmpty(mediaInfo.description)) {
                    descView.setVisibility(View.GONE);
                } else {
                    descView.setTextColor(getResources().getColor(R.color.white));
                    descView.setDesc(AppUtil2.urlDecode(mediaInfo.description));
                    descView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppLogger.logDebug("ImageShowFragment:", "onDetach");
        // Views are cleared on detach so load callbacks that finish later find null instead of a
        // dead view.
        imageView = null;
        progressBar = null;
        descView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy runs before onDetach, so imageView is still set here and its pending display
        // task can be cancelled.
        ImageLoader.getInstance().cancelDisplayTask(imageView);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        AppLogger.logDebug("ImageShowFragment:", "onLowMemory");
    }

    public void onEvent(Events.StatusTargetEvent e) {
        
    }

    public void onEvent(Events.TextValueEvent e) {
        AppLogger.logDebug("ImageShowFragment:", "onEvent:MessageEvent:" + e.getText());
        // Empty texts are ignored; any other text is shown as an application-wide toast.
        if (!TextUtils.isEmpty(e.getText())) {
            GalleryApplication.getInstance2().showToast(e.getText());
        }
    }
}
