package com.tencent.mtt.base.account.cache;

import java.util.ArrayList;

/**
 * Hears the result of a navigation-card request. The requesters send onRequestStart, onSuccess,
 * onCardsLoaded and onFailed; by default onCardsLoaded reaches the listener as onCardsChanged and
 * onSuccess as onCardsUpdated.
 */
public interface CardCallback {
    void onCardsChanged(ArrayList<NaviCard> cards);

    void onCardsUpdated(ArrayList<NaviCard> cards);

    void onCardsRemoved(ArrayList<NaviCard> cards);

    default void onRequestStart(ArrayList<NaviCard> cards) {
    }

    default void onCardsLoaded(ArrayList<NaviCard> cards) {
        onCardsChanged(cards);
    }

    default void onSuccess(ArrayList<NaviCard> cards) {
        onCardsUpdated(cards);
    }

    default void onFailed(ArrayList<NaviCard> cards) {
    }
}
