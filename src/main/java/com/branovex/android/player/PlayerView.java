/*
 * Hosts a video rendering surface and the overlay views supplied by plugins inside a frame layout,
 * and links both to a PlayerController. A SurfaceView or TextureView is created on demand inside
 * an inner container. Its listeners hand the resulting Surface to whichever controller is
 * attached, and clear it again when the surface goes away. The controller reports video size
 * changes through a listener, which updates the aspect ratio that the container's measure pass
 * feeds into measureSize to fit, crop or stretch the video. Plugin component views are built once
 * at construction, ordered by elevation, and registered with each newly attached controller.
 */
package com.branovex.android.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.player.PlayerViewPlugin.PlayerViewComponent;
import com.branovex.sdk.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PlayerView extends FrameLayout implements IPlayerView {
    public static final int SCALING_MODE_FIT = 0;
    public static final int SCALING_MODE_CROP = 1;
    public static final int SCALING_MODE_STRETCH = 2;

    public static final int SURFACE_SURFACE_VIEW = 0;
    public static final int SURFACE_TEXTURE_VIEW = 1;

    /**
     * Allowed values for setScalingMode; with source retention the check is only a lint hint, and
     * any int still compiles.
     */
    @IntDef({SCALING_MODE_FIT, SCALING_MODE_CROP, SCALING_MODE_STRETCH})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScalingMode {
    }

    @IntDef({SURFACE_SURFACE_VIEW, SURFACE_TEXTURE_VIEW})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SurfaceType {
    }
    private static final String TAG = "PlayerView";
    /**
     * Current output surface, shared by both listener paths and setPlayerController; it is kept
     * even with no controller so that a controller attached later can receive it.
     */
    protected Surface surface;
    /**
     * Holds either a SurfaceView or a TextureView as a plain View, so one field serves both
     * surface types; null until createSurface and again after removeSurface.
     */
    protected View surfaceView;
    @Nullable
    protected PlayerController playerController;
    @NonNull
    protected FrameLayout videoContainer;
    private PlayerViewLifecycleDelegate lifecycleDelegate;
    /**
     * Views returned by plugin components, in elevation order; stays null in edit mode because
     * init is skipped there.
     */
    private List<View> componentViews;
    /**
     * When true, measureSize collapses the video area to 0 by 0 instead of changing the view's
     * visibility.
     */
    private boolean surfaceHidden;

    private final SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The surface is stored even when no controller is attached, so setPlayerController
            // can pass it on later.
            surface = holder.getSurface();
            if (playerController != null) {
                playerController.setSurface(holder.getSurface());
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The controller drops the surface before the field is cleared; unlike the TextureView
            // path, the Surface is only dropped here and not released.
            if (playerController != null) {
                playerController.setSurface(null);
            }
            surface = null;
        }
    };

    private TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int w, int h) {
            // This view creates the Surface that wraps the texture, so it releases it itself in
            // onSurfaceTextureDestroyed and removeSurface.
            surface = new Surface(surfaceTexture);
            if (playerController != null) {
                playerController.setSurface(surface);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int w, int h) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            if (playerController != null) {
                playerController.setSurface(null);
            }
            if (surface != null) {
                surface.release();
                surface = null;
            }
            // Returning true lets the TextureView release the SurfaceTexture itself once this
            // callback returns.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };
    /**
     * Media's aspect ratio
     */
    private float videoAspectRatio;
    private int scalingMode = SCALING_MODE_FIT;
    private int surfaceType = SURFACE_SURFACE_VIEW;

    private final AbstractPlayerListener videoSizeChangeListener = new AbstractPlayerListener() {
        @Override
        public void onVideoSizeChanged(int width, int height, float ratio) {
            // Multiplies the width by ratio and divides by the height: 1920 by 1080 with a ratio
            // of 1 gives about 1.78; a zero height falls back to 1 to avoid dividing by zero.
            float aspectRatio = height == 0 ? 1 : (width * ratio) / height;
            setAspectRatio(aspectRatio);
        }
    };
    private boolean disableAnalytics;

    public PlayerView(Context context) {
        this(context, null, 0);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Reads surfaceType from XML before init, so the attribute decides which surface kind
        // createSurface builds later.
        parseAttributeSet(context, attrs);

        // create a container for video views
        videoContainer = new FrameLayout(context, null, 0) {
            @Override
            protected void onMeasure(int wSpec, int hSpec) {
                // The first pass gives the full available size; measureSize may shrink or enlarge
                // it, and only when the result differs is a second pass run with exact specs so
                // the children take the adjusted size.
                super.onMeasure(wSpec, hSpec);
                int w = getMeasuredWidth(), h = getMeasuredHeight();
                final Pair<Integer, Integer> measured = measureSize(w, h);
                if (w != measured.first || h != measured.second) {
                    super.onMeasure(MeasureSpec.makeMeasureSpec(measured.first, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(measured.second, MeasureSpec.EXACTLY));
                }
                // The container stays hidden until a non-zero aspect ratio is known, so video is
                // not shown at the unadjusted size.
                if (videoAspectRatio != 0 && videoContainer.getVisibility() == INVISIBLE) {
                    videoContainer.setVisibility(VISIBLE);
                }
            }
        };
        // first we hide the view, since we need to measure size before rendering views to screen
        videoContainer.setVisibility(INVISIBLE);
        // Index 0 keeps the video container beneath any views that plugin components add later.
        addView(videoContainer, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));


        // Layout preview skips plugin setup, which leaves playerViewPluginProxy and componentViews
        // null in edit mode.
        if (!isInEditMode()) {
            init();
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While an ad is playing, each key event first pulls focus to this view and then goes
        // through normal dispatch.
        if(playerController != null && playerController.getPlayer() != null) {
            if(playerController.getPlayer().isPlayingAd()) {
                // Force view to be focused
                requestFocus();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyle, boolean enableAnalytics) {
        this(context, attrs, defStyle);
        // Only stored here; setPlayerController passes the flag to each controller that is
        // attached afterwards.
        disableAnalytics = !enableAnalytics;
    }

    private void init() {

        createPlayerViewPluginProxy();

        componentViews = new LinkedList<>();
        final List<PlayerViewComponent> sortedComponents = new ArrayList<>(playerViewPluginProxy.getPlugins().values());
        // Sorts by ascending elevation, so attachToPlayerView runs for POSITION_SUBTITLES 0 before
        // POSITION_THUMBNAILS 100 before POSITION_DEBUG 1000.
        Collections.sort(sortedComponents, new Comparator<PlayerViewComponent>() {
            @Override
            public int compare(PlayerViewComponent o1, PlayerViewComponent o2) {
                return o1.getViewElevation() - o2.getViewElevation();
            }
        });

        for (PlayerViewComponent component : sortedComponents) {
            // A component may return no view, one view or several views; all of them are kept for
            // setPlayerController and getComponentView.
            Collection<? extends View> views = component.attachToPlayerView(this);
            componentViews.addAll(views);

        }
    }

    @Nullable
    private PlayerViewPluginProxy playerViewPluginProxy;

    private void parseAttributeSet(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PlayerView, 0, 0);
        try {
            // 0 selects SURFACE_SURFACE_VIEW when the attribute is absent; recycling in finally
            // returns the array even if reading throws.
            this.surfaceType = a.getInt(R.styleable.PlayerView_surface, 0x00);
        } finally {
            a.recycle();
        }

    }

    /**
     * Builds the proxy only once per view, so repeated calls keep the same plugin components.
     */
    void createPlayerViewPluginProxy() {
        if(playerViewPluginProxy == null) {
            playerViewPluginProxy = PlayerViewPluginProxy.create();
        }
    }

    private void createTextureView() {
        final TextureView view = new TextureView(this.getContext(), null);
        view.setSurfaceTextureListener(textureListener);
        videoContainer.addView(view, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        this.surfaceView = view;

    }

    private void createSurfaceView() {
        final SurfaceView view = new SurfaceView(getContext());
        final SurfaceHolder holder = view.getHolder();
        holder.addCallback(surfaceHolderCallback);

        videoContainer.addView(view, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // setSecure exists only from API 17; the surface is made secure unless the SDK flag turns
        // that off, and the call is skipped in layout preview.
        if(!isInEditMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.setSecure(!PlayerSDK.SECURE_SURFACE_VIEW_DISABLED);
        }
        surfaceView = view;
        // The surface is taken from the holder straight away so setPlayerController can forward
        // it; surfaceCreated later overwrites the field from the same holder.
        surface = holder.getSurface();
    }


    private void setAspectRatio(float aspectRatio) {
        // Only a real change triggers a relayout; requestLayout on the surface view travels up to
        // the container, whose onMeasure runs measureSize again.
        if (videoAspectRatio != aspectRatio) {
            videoAspectRatio = aspectRatio;
            if(surfaceView != null) {
                surfaceView.requestLayout();
            }
        }
    }


    /**
     * A 1% tolerance: when the video and view ratios are this close, the video uses the measured
     * size unchanged.
     */
    private static final float MAX_ASPECT_RATIO_DEFORMATION_FRACTION = 0.01f;

    /**
     * Subclass can override this method and executes custom measuring algorithm for media views.
     *
     * @param originalWidth  measured width
     * @param originalHeight measured height
     * @return Pair with (width, height) to use for view measuring
     */
    public Pair<Integer, Integer> measureSize( int originalWidth, int originalHeight) {
        if(surfaceHidden) {
            return new Pair<>(0, 0);
        }
        int width = originalWidth, height = originalHeight;
        // An unknown ratio (0) or stretch mode fills the whole measured area, whatever the video's
        // shape.
        if (videoAspectRatio == 0 || scalingMode == SCALING_MODE_STRETCH) {
            return new Pair<>(width, height);
        }
        float viewAspectRatio = (float) originalWidth / originalHeight;
        // A positive value means the video is wider than the view and a negative value means it is
        // taller; for example, a 1000 by 1000 view with 16:9 video gives about 0.78.
        float aspectDeformation = videoAspectRatio / viewAspectRatio - 1f;
        if (Math.abs(aspectDeformation) <= MAX_ASPECT_RATIO_DEFORMATION_FRACTION) {
            return new Pair<>(width, height);
        }
        // fit the video into the view first, then grow both sides when cropping
        final float deformation;
        // For the 1000 by 1000, 16:9 case, height becomes (int)(1000 / 1.778) = 562 and
        // deformation becomes 1000 / 562 - 1, about 0.779, so fit mode returns 1000 by 562.
        if (aspectDeformation > 0) {
            height = (int) (width / videoAspectRatio);
            deformation = (float) originalHeight / height - 1;
        } else {
            width = (int) (height * videoAspectRatio);
            deformation = (float) originalWidth / width - 1;
        }
        // Crop scales both sides by the same factor until the short side fills the view: 1000 by
        // 562 grows to about 1779 by 1000, which overflows the width and keeps the ratio.
        if (scalingMode == SCALING_MODE_CROP) {
            width += width * deformation;
            height += height * deformation;
        }
        return new Pair<>(width, height);
    }

    @NonNull
    @Override
    public PlayerController getPlayerController() {
        // Creates and attaches a default controller on first access, so this method never returns
        // null.
        if (playerController == null) {
            setPlayerController(new PlayerController(getContext()));
        }
        //noinspection ConstantConditions
        return playerController;
    }

    @Override
    public void setPlayerController(@Nullable PlayerController playerController) {
        // Teardown runs only when a different controller replaces the current one; passing the
        // same controller again skips the teardown but repeats the attach steps.
        if (this.playerController != null && playerController != this.playerController) {
            this.playerController.removePlayerListener(videoSizeChangeListener);
            this.playerController.setPlayerView(null);
            this.playerController.setSurface(null);
            this.playerController.unsetComponentViews();
        }
        this.playerController = playerController;
        if (this.playerController != null) {
            this.playerController.setPlayerView(this);
            this.playerController.addPlayerListener(videoSizeChangeListener);
            this.playerController.setDisableAnalytics(disableAnalytics);

            // Each component view is registered under its own view id.
            for (View v : componentViews) {
                this.playerController.setComponentView(v.getId(), v);
            }
            // A surface that already exists is handed over here, since its creation callback will
            // not fire again for the new controller.
            if (surface != null) {
                playerController.setSurface(surface);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Destroying the delegate calls releasePlayer(false), which destroys the controller, and
        // then releases the ad loader.
        if (lifecycleDelegate != null) {
            lifecycleDelegate.destroy();
        }
    }

    @Nullable
    @Override
    public PlayerController tryPlayerController() {
        return playerController;
    }

    @NonNull
    @Override
    public PlayerViewLifecycleDelegate getLifecycleDelegate() {
        if (lifecycleDelegate == null) {
            // Created lazily, so onDetachedFromWindow does nothing until some caller has asked for
            // a delegate.
            lifecycleDelegate = new PlayerViewLifecycleDelegate(this);
        }
        return lifecycleDelegate;
    }

    @Override
    public int getScalingMode() {
        return scalingMode;
    }

    @Override
    public void setScalingMode(@ScalingMode int mode) {
        // Same pattern as setAspectRatio: the relayout is requested only when the mode actually
        // changes.
        if (scalingMode != mode) {
            scalingMode = mode;
            if(surfaceView != null) {
                surfaceView.requestLayout();
            }
        }
    }

    public void setSurfaceType(@SurfaceType int surfaceType) {
        // The new type takes effect only the next time createSurface finds no surface view, for
        // example after removeSurface.
        if(surfaceType != SURFACE_SURFACE_VIEW && surfaceType != SURFACE_TEXTURE_VIEW) {
            throw new IllegalArgumentException(surfaceType + " is not a valid surface type!");
        }
        this.surfaceType = surfaceType;
    }

    protected void createSurface() {
        // Does nothing while a surface view exists, so repeated prepareSurface calls keep the same
        // surface.
        if(surfaceView == null) {
            if(surfaceType == SURFACE_TEXTURE_VIEW) {
                createTextureView();
            } else {
                createSurfaceView();
            }
        }
    }

    @Override
    public void removeSurface() {
        if(this.surfaceView != null) {
            // The controller lets go of the surface before it is released, and the field is
            // cleared so it is not released twice.
            if(surface != null) {
                if(playerController != null) {
                    playerController.setSurface(null);
                }
                surface.release();
                surface = null;
            }
            // Unregistering the listeners keeps late callbacks from the removed view from touching
            // the surface field or the controller.
            if(surfaceView instanceof  SurfaceView) {
                ((SurfaceView) surfaceView).getHolder().removeCallback(surfaceHolderCallback);
            } else if(surfaceView instanceof TextureView) {
                ((TextureView) surfaceView).setSurfaceTextureListener(null);
            }
            videoContainer.removeView(this.surfaceView);
            this.surfaceView = null;
        }
    }

    /**
     * Hides or shows the surface.
     * @param visible
     */
    public void setSurfaceVisibility(boolean visible) {
        // The surface is hidden by collapsing its measured size, so the surface itself and the
        // controller's link to it are kept.
        surfaceHidden = !visible;
        if(surfaceView != null) {
            surfaceView.requestLayout();
        }
    }

    @Override
    public void setVisible(boolean visible) {
        // INVISIBLE keeps this view's space in the layout, unlike GONE.
        setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * Creates a surface for views.
     */
    @Override
    public void prepareSurface() {
        createSurface();
    }

    /**
     * @return The container that holds the video surface
     */
    @NonNull
    @Override
    public ViewGroup getVideoView() {
        return videoContainer;
    }

    @Nullable
    public <T> T getComponent(Class<T> plugin) {
        // The proxy is null before init has run, which is the case in layout preview.
        if (playerViewPluginProxy == null) {
            return null;
        }
        for (final Map.Entry<Class, PlayerViewComponent> pluginEntry : playerViewPluginProxy.getPlugins().entrySet()) {
            // Matches on the component's id(), not on the plugin class used as the map key; the
            // cast is unchecked, so a type mismatch only shows up where the caller uses the
            // result.
            final Class id = pluginEntry.getValue().id();
            if (id != null && id.equals(plugin)) {
                return (T) pluginEntry.getValue();
            }
        }
        return null;
    }

    @Nullable
    public View getComponentView(@IdRes final int id) {
        // Linear scan in elevation order; if several views share an id, the first one wins.
        for (View view : componentViews) {
            if (view.getId() == id) {
                return view;
            }
        }
        return null;
    }

    @NonNull
    @Override
    public ViewGroup getRootView() {
        // Returns this view instead of the window root that View.getRootView normally gives.
        return this;
    }

}
