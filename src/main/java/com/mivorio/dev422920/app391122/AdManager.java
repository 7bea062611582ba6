/*
 * Chooses which banner ad network to show and where to fall back when it fails. pickAd draws a
 * number from 0 to 99 against running cut-offs built from per-network percentages, returns one of
 * the lazily created singleton units and sets the fallback cursor. loadFallbackAd then walks the
 * fixed slots past that cursor (AdMob 1, LeadBolt 4, StartApp 8) and binds the first unit it finds
 * into its layout under the given view. All selection state is static, so every AdManager instance
 * shares the percentages, cut-offs and cursor. Static lifecycle methods forward resume, pause and
 * destroy to whichever units exist, and initSdk starts the StartApp SDK once.
 */
package com.mivorio.dev422920.app391122;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.startapp.android.publish.StartAppSDK;

import java.util.Random;

final public class AdManager implements AdController {
    //region Ad Units (singletons) if needed
    private static AdMobAd admobAd;
    private static EmptyNativeAd emptyNativeAd;
    private static EmptyBannerAd emptyBannerAd;
    private static SamsungAdHubAd samsungAdHubAd;
    private static StaticAd staticAd;
    private static LeadBoltAd leadBoltAd;
    private static AdZerkAd adZerkAd;
    private static AirpushAd airpushAd;
    private static EmptyInterstitialAd emptyInterstitialAd;
    private static Media152Ad media152Ad;
    private static StartAppBannerAd startAppBanner;
    private static MobPartnerAd mobPartnerAd;
    private static EmptyPopupAd emptyPopupAd;
    //endregion

    //region Variables
    // for keeping track of fallback ads
    private static int currentFallbackIndex;

    /**
     * When true, AdMob is left out of the network count, the percentage spread, the cut-offs and
     * fallback slot 1; resetCutOffs turns it back off.
     */
    private static boolean adMobDisabled    = false;
    /**
     * Constant false, so every LeadBolt branch below is skipped and computeMaxIndex counts only
     * AdMob and StartApp.
     */
    private static final boolean leadBoltEnabled  = false;
    /**
     * Constant true, so pickAd always runs its selection.
     */
    private static final boolean adsEnabled       = true;

    /**
     * -1 means not yet assigned; on the first pickAd the sum of these is not 100, so the values
     * pickAd uses are replaced with an even split.
     */
    static private int adMobPercentage          = -1;
    static private int millennialPercentage     = -1;
    static private int mobPartnerPercentage     = -1;
    static private int adZerkPercentage         = -1;
    static private int media152Percentage       = -1;
    static private int staticAdPercentage       = -1;
    static private int leadBoltPercentage       = -1;
    static private int adIQuityPercentage       = -1;
    static private int amazonPercentage         = -1;
    static private int samsungAdHubPercentage   = -1;
    static private int appLovinPercentage       = -1;
    static private int startAppPercentage       = -1;
    static private int airpushPercentage        = -1;

    /**
     * Running upper bounds on the 0 to 99 draw: a network wins when the draw is below its cut-off
     * but not below an earlier one, e.g. AdMob 50 and StartApp 100 split the draw in half.
     */
    static private int adMobCutOff          = -1;
    static private int millennialCutOff     = -1;
    static private int mobPartnerCutOff     = -1;
    static private int adZerkCutOff         = -1;
    static private int media152CutOff       = -1;
    static private int leadBoltCutOff       = -1;
    static private int adIQuityCutOff       = -1;
    static private int amazonCutOff         = -1;
    static private int samsungAdHubCutOff   = -1;
    static private int appLovinCutOff       = -1;
    static private int startAppCutOff       = -1;
    static private int airpushCutOff        = -1;
    static private int staticAdCutOff       = -1;

    /**
     * While false, pickAd rebuilds the cut-offs from the current percentages on every call;
     * resetCutOffs clears it so AdMob is counted again.
     */
    static private boolean percentagesInitialized = false;

    /**
     * Evaluated once at class load. With AdMob enabled and LeadBolt off, computeMaxIndex gives 2,
     * so this is 8, the StartApp slot, and later changes to adMobDisabled do not move it.
     */
    private final static int maxFallbackIndex = Math.max(computeMaxIndex(), 8);
    //endregion

    static void resetCutOffs() {
        // The cut-offs are dropped only when AdMob had been disabled, so the next pickAd rebuilds
        // them with AdMob included; percentages stay, e.g. StartApp at 100 plus AdMob at 50 totals
        // 150, so pickAd re-spreads them to 50 and 50.
        if (adMobDisabled) {
            percentagesInitialized = false;

            adMobCutOff = -1;
            millennialCutOff = -1;
            mobPartnerCutOff = -1;
            adZerkCutOff = -1;
            media152CutOff = -1;
            leadBoltCutOff = -1;
            adIQuityCutOff = -1;
            amazonCutOff = -1;
            samsungAdHubCutOff = -1;
            appLovinCutOff = -1;
            startAppCutOff = -1;
            airpushCutOff = -1;
            staticAdCutOff = -1;
        }
        // Runs in both branches, so after this call AdMob is eligible again.
        adMobDisabled = false;
    }

    @Override
    public void resetFallback() {
        // With the cursor at 0, the next loadFallbackAd starts at slot 1, AdMob.
        currentFallbackIndex = 0;
    }

    @Override
    public void loadFallbackAd(View baseView) {
        // A null view makes the call a no-op, and the cursor does not advance.
        if (baseView != null) {
            AdUnit ad = null;
            // The cursor moves by one per call, not to the slot found: from 0 with AdMob enabled
            // the first call gives AdMob, the next seven land on StartApp at slot 8, and once the
            // cursor passes 8 no ad is returned; empty slots leave ad null so the loop moves on.
            for (int i = ++currentFallbackIndex, max = maxFallbackIndex; i <= max; ++i) {
                if (!adMobDisabled && i == 1) {
                    ad = getAdMobAd();
                } else if (leadBoltEnabled && i == 4) {
                    ad = getLeadBoltAd();
                } else if (i == 8) {
                    ad = getStartAppAd();
                }
                if (ad != null) {
                    break;
                }
            }

            // The unit is a shared singleton, so its controller and loaded flag are reset before
            // reuse, as in pickAd.
            if (ad != null) {
                ad.controller = this;
                ad.loaded = false;
            }

            if (ad != null) {
                // The unit's layout must already sit under baseView; if findLayoutView finds
                // nothing, controller and loaded are still set but no view is bound and nothing
                // reports it.
                View view = AdViewUtils.findLayoutView(baseView, ad.getLayoutId());
                if (view != null) {
                    ad.bindView(view);
                }
            }
        }
    }

    public AdUnit pickAd() {
        AdUnit ad = null;
        if (adsEnabled) {
            // The draw runs from 0 to 99, matching the cap of 100, so cut-offs read as
            // percentages.
            final int randomValue = (new Random()).nextInt(100);

            // Number of eligible networks; StartApp always counts, so this is at least 1 and the
            // adCount > 0 guard holds.
            int adCount = computeMaxIndex();
            final int cap = 100;
            int currentTotal = 0;
            // Only eligible networks are summed, so disabling or re-enabling AdMob changes the
            // total and triggers a re-spread on the next call.
            if (!adMobDisabled) currentTotal += adMobPercentage;
            if (leadBoltEnabled) currentTotal += leadBoltPercentage;
            currentTotal += startAppPercentage;
            // spread the percentages evenly when they don't add up to 100
            if (currentTotal != cap && adCount > 0) {
                // The remainder cap % adCount goes to the first eligible network, e.g. three
                // networks get 34, 33 and 33; two get 50 and 50, and one gets 100.
                final int percentage = adCount == 1 ? cap : cap / adCount;
                final int missingPercentage = cap % adCount;
                int currentValue = missingPercentage;
                if (!adMobDisabled) {
                    adMobPercentage = percentage + currentValue;
                    currentValue = 0;
                }
                if (leadBoltEnabled) {
                    leadBoltPercentage = percentage + currentValue;
                    currentValue = 0;
                }
                startAppPercentage = percentage + currentValue;
            }

            // Cut-offs are running sums in the same order as the checks below, and the eligible
            // percentages add up to 100 here, so the last cut-off is 100 and every draw picks a
            // network.
            if (!percentagesInitialized) {
                int totalPercentage = 0;
                if (!adMobDisabled) {
                    totalPercentage += adMobPercentage;
                    adMobCutOff = totalPercentage;
                }
                if (leadBoltEnabled) {
                    totalPercentage += leadBoltPercentage;
                    leadBoltCutOff = totalPercentage;
                }
                totalPercentage += startAppPercentage;
                startAppCutOff = totalPercentage;
            }

            // Checked in cut-off order; with AdMob at 50 and StartApp at 100, a draw of 49 picks
            // AdMob and a draw of 50 picks StartApp.
            if (!adMobDisabled && randomValue < adMobCutOff) {
                ad = getAdMobAd();
            } else if (leadBoltEnabled && randomValue < leadBoltCutOff) {
                ad = getLeadBoltAd();
            } else if (randomValue < startAppCutOff) {
                ad = getStartAppAd();
            }

            if (ad != null) {
                ad.controller = this;
                ad.loaded = false;
                // A fresh pick restarts fallback at slot 1, or after it when AdMob, slot 1, was
                // picked, so the network that just failed is not chosen again.
                currentFallbackIndex = ad == admobAd ? 1 : 0;
            }
        }
        return ad;
    }

    /*
    * This method only computes the max index of ads without regard to
    * actually available ads, and is called to precompute the number of ads so the various
    * percentages can be set before actually loading an ad.
    */
    private static int computeMaxIndex() {
        // Counts one for AdMob unless it is disabled, one for LeadBolt if it is enabled and one
        // for StartApp in every case, giving 1 or 2 here.
        int maxIndex = 0;
        if (!adMobDisabled) maxIndex++;
        if (leadBoltEnabled) maxIndex++;
        maxIndex++;
        return maxIndex;
    }

    //region activity lifecycle
    static void clearAdRefs() {
        if (admobAd != null) {
            AdMobAd unit = admobAd;
        }
        if (emptyNativeAd != null) {
            EmptyNativeAd unit = emptyNativeAd;
        }
        if (emptyBannerAd != null) {
            EmptyBannerAd unit = emptyBannerAd;
        }
        if (samsungAdHubAd != null) {
            SamsungAdHubAd unit = samsungAdHubAd;
        }
        if (staticAd != null) {
            StaticAd unit = staticAd;
        }
        if (leadBoltAd != null) {
            LeadBoltAd unit = leadBoltAd;
        }
        if (adZerkAd != null) {
            AdZerkAd unit = adZerkAd;
        }
        if (airpushAd != null) {
            AirpushAd unit = airpushAd;
        }
        if (emptyInterstitialAd != null) {
            EmptyInterstitialAd unit = emptyInterstitialAd;
        }
        if (media152Ad != null) {
            Media152Ad unit = media152Ad;
        }
        if (startAppBanner != null) {
            StartAppBannerAd unit = startAppBanner;
        }
        if (mobPartnerAd != null) {
            MobPartnerAd unit = mobPartnerAd;
        }
        if (emptyPopupAd != null) {
            EmptyPopupAd unit = emptyPopupAd;
        }
    }

    static void onActivityResume(Activity activity) {
        // Forwards the event only to units already created; a network that was never picked has no
        // instance and is skipped.
        if (admobAd != null) {
            admobAd.onActivityResume(activity);
        }
        if (emptyNativeAd != null) {
            emptyNativeAd.onActivityResume(activity);
        }
        if (emptyBannerAd != null) {
            emptyBannerAd.onActivityResume(activity);
        }
        if (samsungAdHubAd != null) {
            samsungAdHubAd.onActivityResume(activity);
        }
        if (staticAd != null) {
            staticAd.onActivityResume(activity);
        }
        if (leadBoltAd != null) {
            leadBoltAd.onActivityResume(activity);
        }
        if (adZerkAd != null) {
            adZerkAd.onActivityResume(activity);
        }
        if (airpushAd != null) {
            airpushAd.onActivityResume(activity);
        }
        if (emptyInterstitialAd != null) {
            emptyInterstitialAd.onActivityResume(activity);
        }
        if (media152Ad != null) {
            media152Ad.onActivityResume(activity);
        }
        if (startAppBanner != null) {
            startAppBanner.onActivityResume(activity);
        }
        if (mobPartnerAd != null) {
            mobPartnerAd.onActivityResume(activity);
        }
        if (emptyPopupAd != null) {
            emptyPopupAd.onActivityResume(activity);
        }
    }

    static void onActivityPause(Activity activity) {
        // Same forwarding as onActivityResume, for pause.
        if (admobAd != null) {
            admobAd.onActivityPause(activity);
        }
        if (emptyNativeAd != null) {
            emptyNativeAd.onActivityPause(activity);
        }
        if (emptyBannerAd != null) {
            emptyBannerAd.onActivityPause(activity);
        }
        if (samsungAdHubAd != null) {
            samsungAdHubAd.onActivityPause(activity);
        }
        if (staticAd != null) {
            staticAd.onActivityPause(activity);
        }
        if (leadBoltAd != null) {
            leadBoltAd.onActivityPause(activity);
        }
        if (adZerkAd != null) {
            adZerkAd.onActivityPause(activity);
        }
        if (airpushAd != null) {
            airpushAd.onActivityPause(activity);
        }
        if (emptyInterstitialAd != null) {
            emptyInterstitialAd.onActivityPause(activity);
        }
        if (media152Ad != null) {
            media152Ad.onActivityPause(activity);
        }
        if (startAppBanner != null) {
            startAppBanner.onActivityPause(activity);
        }
        if (mobPartnerAd != null) {
            mobPartnerAd.onActivityPause(activity);
        }
        if (emptyPopupAd != null) {
            emptyPopupAd.onActivityPause(activity);
        }
    }

    static void onActivityDestroy(Activity activity) {
        // Same forwarding as onActivityResume, for destroy.
        if (admobAd != null) {
            admobAd.onActivityDestroy(activity);
        }
        if (emptyNativeAd != null) {
            emptyNativeAd.onActivityDestroy(activity);
        }
        if (emptyBannerAd != null) {
            emptyBannerAd.onActivityDestroy(activity);
        }
        if (samsungAdHubAd != null) {
            samsungAdHubAd.onActivityDestroy(activity);
        }
        if (staticAd != null) {
            staticAd.onActivityDestroy(activity);
        }
        if (leadBoltAd != null) {
            leadBoltAd.onActivityDestroy(activity);
        }
        if (adZerkAd != null) {
            adZerkAd.onActivityDestroy(activity);
        }
        if (airpushAd != null) {
            airpushAd.onActivityDestroy(activity);
        }
        if (emptyInterstitialAd != null) {
            emptyInterstitialAd.onActivityDestroy(activity);
        }
        if (media152Ad != null) {
            media152Ad.onActivityDestroy(activity);
        }
        if (startAppBanner != null) {
            startAppBanner.onActivityDestroy(activity);
        }
        if (mobPartnerAd != null) {
            mobPartnerAd.onActivityDestroy(activity);
        }
        if (emptyPopupAd != null) {
            emptyPopupAd.onActivityDestroy(activity);
        }
    }
    //endregion

    // initializes the StartApp SDK once
    static void initSdk(Context application) {
        // The flag is the static field on StartAppBannerAd, so once it is set every later call
        // skips init.
        if (!StartAppBannerAd.sdkInitialized) {
            StartAppSDK.init(application, "YOUR_STARTAPP_ID_1", "YOUR_STARTAPP_ID_2", false);
            StartAppBannerAd.sdkInitialized = true;
        }
    }

    private static AdUnit getAdMobAd() {
        // Lazy singleton: each pick and fallback returns this same instance, which is why callers
        // reset controller and loaded each time.
        if (admobAd == null) admobAd = new AdMobAd();
        return admobAd;
    }

    private static AdUnit getLeadBoltAd() {
        if (leadBoltAd == null) leadBoltAd = new LeadBoltAd();
        return leadBoltAd;
    }

    private static AdUnit getStartAppAd() {
        // Built with the same two ids that initSdk passes to StartAppSDK.init.
        if (startAppBanner == null) startAppBanner = new StartAppBannerAd("YOUR_STARTAPP_ID_1", "YOUR_STARTAPP_ID_2");
        return startAppBanner;
    }
}
