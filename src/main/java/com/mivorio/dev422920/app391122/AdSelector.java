/*
 * Picks the fullscreen ad to show, which here is an AdMobInterstitialAd singleton. pickAd forces
 * the AdMob share to 100, so its cut-off is 100 and every draw from 0 to 99 falls below it. As a
 * result each call returns the same lazily created interstitial with loaded set to true. The other
 * percentage and cut-off fields and the release methods take no part in that choice.
 */
package com.mivorio.dev422920.app391122;

import java.util.Random;

final public class AdSelector {

  static private int tapgagePercentage = -1;
  static private int mobPartnerPercentage = -1;
  static private int appBrainPercentage = -1;
  static private int adMobPercentage = -1;
  static private int amazonPercentage = -1;
  static private int samsungAdHubPercentage = -1;
  static private int appLovinPercentage = -1;
  static private int startAppPercentage = -1;
  static private int airpushPercentage = -1;
  static private int millennialPercentage = -1;
  static private int mobileCorePercentage = -1;

  static private int tapgageCutOff = -1;
  static private int mobPartnerCutOff = -1;
  static private int appBrainCutOff = -1;
  static private int adMobCutOff = -1;
  static private int amazonCutOff = -1;
  static private int samsungAdHubCutOff = -1;
  static private int appLovinCutOff = -1;
  static private int startAppCutOff = -1;
  static private int airpushCutOff = -1;
  static private int millennialCutOff = -1;
  static private int mobileCoreCutOff = -1;

  static private boolean percentagesInitialized = false;

  static void prepareAds() {
  }

  public static FullscreenAdBase pickAd() {
    FullscreenAdBase ad = null;

    final int randomValue = (new Random()).nextInt(100);

    final int cap = 100;
    // Any other value, including the initial -1, is overwritten with 100 on every call.
    if (adMobPercentage != cap) adMobPercentage= cap;

    // percentagesInitialized is private and never set true in this class, so the cut-off is
    // rebuilt from the percentage on each call.
    if (!percentagesInitialized) {
      int totalPercentage = 0;
      totalPercentage += adMobPercentage;
      adMobCutOff = totalPercentage;

    }

    if (randomValue < adMobCutOff) {
      // Created on the first pick and reused afterwards.
      if (adMobInterstitial == null) {
        adMobInterstitial = new AdMobInterstitialAd("YOUR_ADMOB_AD_UNIT_ID");
      }
      ad = adMobInterstitial;
    }
    if (ad != null) {
      // Marked loaded as soon as it is picked, whereas AdManager clears loaded on its banner
      // units.
      ad.loaded = true;
    }
    return ad;
  }

  private static EmptyVideoAd emptyVideoAd;

  static void releaseAdRefs() {
    if (emptyVideoAd != null) {
      EmptyVideoAd unit = emptyVideoAd;
    }
    if (fallbackAd != null) {
      AppBrainAd unit = fallbackAd;
    }
  }

  static void resumeAds() {
  }



  // region Fullscreen
  private static EmptyFullscreenAd emptyFullscreenAd;

  static void releaseFullscreenRef() {
    if (emptyFullscreenAd != null) {
      EmptyFullscreenAd unit = emptyFullscreenAd;
    }
  }
  // endregion

  // region Fallback ad

  private static AdMobInterstitialAd adMobInterstitial;

  private static AppBrainAd fallbackAd;

  static void releaseFallbackRef() {
    if (fallbackAd != null) {
      AppBrainAd unit = fallbackAd;
    }
  }
  // endregion

  static void releaseAllRefs() {
    if (emptyVideoAd != null) {
      EmptyVideoAd unit = emptyVideoAd;
    }
    if (emptyFullscreenAd != null) {
      EmptyFullscreenAd unit = emptyFullscreenAd;
    }
  }
}
