/*
 * Adapts a LoopMe interstitial to the mediation interstitial base class. a(Context) requests an
 * ad: the first call creates the instance, and later calls report it ready or load it again.
 * a(Activity) shows the instance. Creation and loading are posted to a main-thread handler, and
 * load results come back through the Listener callbacks. The interstitial field is shared by the
 * posted runnables and the show path, so a show before creation has run goes to c(String).
 */
package com.fyber.mediation.h.a;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fyber.mediation.h.c.LoopMeInterstitialFactory;
import com.fyber.utils.a_2;
import com.fyber.utils.c_2;
import com.loopme.IntegrationType;
import com.loopme.LoopMeInterstitial;

/**
 * Interstitial adapter for LoopMe. Creates, loads and shows a {@link LoopMeInterstitial}.
 */
public class LoopMeInterstitialAdapter extends com.fyber.ads.interstitials.c.a_2<com.fyber.mediation.h.a_2>
        implements LoopMeInterstitial.Listener {
    private static final String tag = LoopMeInterstitialAdapter.class.getSimpleName();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private LoopMeInterstitial interstitial;

    public LoopMeInterstitialAdapter(com.fyber.mediation.h.a_2 adapter, String placementId) {
        super(adapter);
        this.placementId = placementId;
    }

    @Override
    protected void a(Activity activity) {
        a_2.c(tag, "show()");
        if (interstitial != null) {
            interstitial.show();
        } else {
            c("Interstitial is not initialized ");
        }
    }

    @Override
    protected void a(Context context) {
        if (interstitial == null) {
            initInterstitial(context);
        } else {
            // An instance that has already loaded is answered at once with c(), with no second
            // load.
            if (interstitial.isReady()) {
                c();
            } else {
                loadInterstitial();
            }
        }
    }

    private void loadInterstitial() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                // This line is only reached after interstitial has been set, from the non-null
                // branch of a(Context) or right after creation, so it is not null here.
                interstitial.load(IntegrationType.FYBER);
            }
        });
    }

    private void initInterstitial(final Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The tpn_placement_id in the context data takes precedence. The constructor's
                // placementId is used only when c_2.a holds for that value.
                String placement = (String) k().get("tpn_placement_id");
                if (c_2.a(placement)) {
                    a_2.b(tag, "No placement id found in context data, falling back to configs.");
                    placement = placementId;
                }
                if (c_2.a(placement)) {
                    a_2.d(tag, "no_placement_id");
                    a("no_placement_id");
                } else {
                    interstitial = LoopMeInterstitialFactory.createInterstitial(context, placement);
                    if (interstitial != null) {
                        // The listener must be set before loadInterstitial, so that onLoadSuccess
                        // and onLoadFail reach this adapter.
                        interstitial.setListener(LoopMeInterstitialAdapter.this);
                        loadInterstitial();
                    } else {
                        a("Interstitial is not ready");
                    }
                }
            }
        });

    }

    @Override
    public void onLoadSuccess(LoopMeInterstitial loopMeInterstitial) {
        c();
    }

    @Override
    public void onLoadFail(LoopMeInterstitial loopMeInterstitial, String error) {
        a(error);
    }

}
