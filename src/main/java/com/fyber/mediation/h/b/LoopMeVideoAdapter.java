/*
 * Adapts a LoopMe interstitial as a rewarded video source. a(Context) posts an availability check
 * to the main thread, creating the instance on first use. It answers through a(c_2): Success when
 * the instance is ready or a load succeeds, and NoVideoAvailable otherwise. a(Activity) shows the
 * instance, or calls h() when none exists.
 */
package com.fyber.mediation.h.b;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fyber.ads.videos.b.c_2;
import com.fyber.mediation.h.c.LoopMeInterstitialFactory;
import com.fyber.utils.a_2;
import com.loopme.IntegrationType;
import com.loopme.LoopMeInterstitial;

/**
 * Rewarded video adapter for LoopMe. Loads and shows video media through a {@link LoopMeInterstitial}.
 */
public class LoopMeVideoAdapter extends com.fyber.ads.videos.b.a_2<com.fyber.mediation.h.a_2>
        implements LoopMeInterstitial.Listener {

    private static final String tag = LoopMeVideoAdapter.class.getSimpleName();
    private LoopMeInterstitial interstitial;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String placementId;

    public LoopMeVideoAdapter(com.fyber.mediation.h.a_2 adapter, String placementId) {
        super(adapter);
        this.placementId = placementId;
    }

    @Override
    public void a(final Context context) {
        a_2.c(tag, "videosAvailable()");
        // Posting keeps every read and write of interstitial in this check on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (interstitial == null) {
                    // Only the constructor's placementId is used here. A null result from the
                    // factory is answered by loadVideo as no video.
                    interstitial = LoopMeInterstitialFactory.createInterstitial(context,placementId);
                    loadVideo();
                } else {
                    // A ready instance answers Success without starting another load.
                    if (interstitial.isReady()) {
                        a(c_2.Success);
                    } else {
                        loadVideo();
                    }
                }
            }

        });
    }

    @Override
    public void a(final Activity activity) {
        a_2.c(tag, "startVideo()");
        if (interstitial != null) {
            interstitial.show();
        } else {
            h();
        }
    }

    private void loadVideo() {
        if (interstitial != null) {
            // The listener is attached before each load, so the callbacks report this load's
            // outcome.
            interstitial.setListener(this);
            interstitial.load(IntegrationType.FYBER);
        } else {
            // Without an instance there is no video to offer.
            a(c_2.NoVideoAvailable);
        }
    }

    @Override
    public void onLoadSuccess(LoopMeInterstitial loopMeInterstitial) {
        a(c_2.Success);
    }

    @Override
    public void onLoadFail(LoopMeInterstitial loopMeInterstitial, String error) {
        // The error text is dropped, and every load failure maps to NoVideoAvailable.
        a(c_2.NoVideoAvailable);
    }

}
