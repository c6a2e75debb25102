/*
 * Chooses, builds and owns the one navigation card view for a NaviCard, and relays that card's
 * events to an outer Callback. start resolves the card, falling back to the default card of the
 * same type when a type 0 or 3 card has no file and no refresh is running, then creates a web
 * card, a folder holder or a frequent-visit page from the type. Every card gets cardCallback
 * rather than the outer callback, so each event passes through a null check and, for account and
 * load events, a check of the destroyed flag. destroy flips that flag and stops the card, so start
 * must come first for destroy to have anything to stop.
 */
package com.tencent.mtt.browser.homepage.nav;

import android.content.Context;

import com.tencent.mtt.base.account.cache.CardManager;
import com.tencent.mtt.base.account.cache.NaviCard;
import com.tencent.mtt.browser.engine.BrowserEngine;

public class CardPresenter {
    private static final String TAG = CardPresenter.class.getSimpleName();
    private Context context = null;
    private NaviCard account = null;
    Callback callback = null;
    boolean destroyed = false;
    private NavCard card = null;
    /**
     * Layout queries return 0 and scroll events are dropped when no outer callback is set; unlike
     * the account and load events, they are still forwarded after destroy.
     */
    private Callback cardCallback = new Callback() {
        @Override
        public int getTitleBarHeight() {
            return CardPresenter.this.callback != null ? CardPresenter.this.callback.getTitleBarHeight() : 0;
        }

        @Override
        public void onScroll(int i, int i2) {
            if (CardPresenter.this.callback != null) {
                CardPresenter.this.callback.onScroll(i, i2);
            }
        }

        @Override
        public void onAccountChanged(NaviCard naviCard) {
            if (!CardPresenter.this.destroyed && CardPresenter.this.callback != null) {
                CardPresenter.this.callback.onAccountChanged(naviCard);
            }
        }

        @Override
        public void onAccountStateChanged(NaviCard naviCard, int i) {
            if (!CardPresenter.this.destroyed && CardPresenter.this.callback != null) {
                CardPresenter.this.callback.onAccountStateChanged(naviCard, i);
            }
        }

        @Override
        public void onCardLoaded(NavCard navCard, boolean loaded) {
            // A card that finishes loading after destroy is told it is hidden instead of being
            // reported, so it is not left displayed.
            if (CardPresenter.this.destroyed) {
                if (navCard != null) {
                    navCard.onHidden();
                    return;
                }
                return;
            }
            if (CardPresenter.this.callback != null) {
                CardPresenter.this.callback.onCardLoaded(navCard, loaded);
            }
        }

        @Override
        public int getContentWidth() {
            return CardPresenter.this.callback != null ? CardPresenter.this.callback.getContentWidth() : 0;
        }

        @Override
        public int getShadowWidth() {
            return CardPresenter.this.callback != null ? CardPresenter.this.callback.getShadowWidth() : 0;
        }
    };

    public interface Callback {
        int getTitleBarHeight();

        void onScroll(int i, int i2);

        void onAccountChanged(NaviCard naviCard);

        void onAccountStateChanged(NaviCard naviCard, int i);

        void onCardLoaded(NavCard navCard, boolean loaded);

        int getContentWidth();

        int getShadowWidth();
    }

    public CardPresenter(Context context, NaviCard naviCard, Callback callback) {
        this.context = context;
        this.account = naviCard;
        this.callback = callback;
    }

    /**
     * Each factory starts its card's loading right away, so start both builds and begins loading.
     */
    private NavCard createFirstCard() {
        WebCard webCard = new WebCard(this.context, this.account, this.cardCallback);
        webCard.startLoad();
        return webCard;
    }

    private NavCard createSecondCard() {
        NavFolderHolder navFolderHolder = new NavFolderHolder(this.context, this.account, this.cardCallback);
        navFolderHolder.loadFolder();
        return navFolderHolder;
    }

    private NavCard createThirdCard() {
        FrequentVisitPage frequentVisitPage = new FrequentVisitPage(this.context, this.account, this.cardCallback);
        frequentVisitPage.initContent();
        return frequentVisitPage;
    }

    public void start() {
        if (this.account != null) {
            if (this.account.type == 0 || this.account.type == 3) {
                // The fallback runs only when the card's file is missing and CardManager is not
                // refreshing; during a refresh the original account is kept even without a file.
                if (!CardManager.cardFileExists(this.account) && !CardManager.getInstanceWithoutInit().isRefreshing()) {
                    // The outer callback is told state 2 for the original account before it is
                    // replaced.
                    this.cardCallback.onAccountStateChanged(this.account, 2);
                    NaviCard findAccount = BrowserEngine.getInstance().getCardManager().findDefaultCard(this.account.type);
                    if (findAccount != null) {
                        this.account = findAccount;
                    } else {
                        // With no default card to fall back on, no card is created and getCardType
                        // stays -1.
                        return;
                    }
                }
            }
            // The switch reads the possibly replaced account; types other than 0, 3 and 6 leave
            // card null.
            switch (this.account.type) {
                case 0:
                    this.card = createFirstCard();
                    return;
                default:
                    return;
                case 3:
                    this.card = createSecondCard();
                    return;
                case 6:
                    this.card = createThirdCard();
                    return;
            }
        }
    }

    public void destroy() {
        // Set before stopLoading, so a load callback fired during or after the stop is turned into
        // onHidden rather than reaching the outer callback.
        this.destroyed = true;
        if (this.card != null) {
            this.card.stopLoading();
        }
    }

    /**
     * Returns -1 before start, or when start made no card.
     */
    public int getCardType() {
        if (this.card != null) {
            return this.card.getStyle();
        }
        return -1;
    }
}
