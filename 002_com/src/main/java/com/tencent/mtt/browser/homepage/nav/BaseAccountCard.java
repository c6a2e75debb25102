/*
 * Provides the shared loading path for home-page navigation cards: load hands a NaviCard to
 * loadInternal, which first asks HomepageConfig for page groups and, if the subclass rejects or
 * lacks them, parses the card's own XML source from openStream with HomeXmlParser. Subclasses
 * supply the parse mode and consume the parsed groups through onCardData, whose boolean decides
 * success. Any non-zero result hides the view and posts a removal of the card from CardManager.
 * The account field is set before any parsing, so openStream and getAccount read the card
 * currently being loaded.
 */
package com.tencent.mtt.browser.homepage.nav;

import android.content.Context;
import android.view.ViewParent;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.base.account.cache.HomepageConfig;
import com.tencent.mtt.base.account.cache.CardManager;
import com.tencent.mtt.base.account.cache.NaviCard;
import com.tencent.mtt.base.utils.MttUtils;
import com.tencent.mtt.browser.homepage.HomeSiteList;
import com.tencent.mtt.browser.homepage.content.HomeXmlParser;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public abstract class BaseAccountCard extends SkinLinearLayout {
    private static final String TAG = BaseAccountCard.class.getSimpleName();
    protected NaviCard account = null;

    public BaseAccountCard(Context context) {
        super(context);
    }

    protected abstract int getParseMode();

    // Returns 0 on success, 2 when there is no source to read, 3 on failure
    private int loadInternal(NaviCard naviCard) {
        Object extra = null;
        int result = 3;
        // Stored first because openStream reads this.account to find the source.
        this.account = naviCard;
        if (naviCard != null) {
            System.currentTimeMillis();
            ArrayList<HomeSiteList> pageGroups = HomepageConfig.getInstance().getPageGroups(naviCard);
            if (pageGroups != null && pageGroups.size() > 0) {
                // Only cards of type 3 receive the config header as the extra argument; other
                // types get null.
                if (onCardData(pageGroups, naviCard.type == 3 ? HomepageConfig.getInstance().header : null)) {
                    return 0;
                }
                // The cached config was rejected, so it is cleared before falling back to parsing
                // the card's source.
                HomepageConfig.getInstance().clearConfig();
            }
            // Fall back to parsing the card's own source
            InputStream openStream = openStream();
            HomeXmlParser homeXmlParser = new HomeXmlParser();
            int parseMode = getParseMode();
            int status;
            if (openStream != null) {
                try {
                    pageGroups = homeXmlParser.parse(openStream, parseMode);
                    status = 0;
                } catch (Exception e) {
                    status = 3;
                } finally {
                    try {
                        openStream.close();
                    } catch (IOException e2) {
                    }
                }
            } else {
                status = 2;
            }
            // A parse that throws keeps status 3, and a missing stream keeps 2; both skip
            // onCardData and are returned as they are.
            if (status == 0) {
                // Mode 2 passes whether the parser found the card closable as 1 or 0; mode 1
                // passes the parser's more link; other modes pass null.
                if (parseMode == 2) {
                    extra = homeXmlParser.isClosable() ? 1 : 0;
                } else if (parseMode == 1) {
                    extra = homeXmlParser.getMoreLink();
                }
                // A successful parse that the subclass rejects still reports failure, through
                // result, which is still 3.
                if (!onCardData(pageGroups, extra)) {
                    return result;
                }
            }
            result = status;
        }
        return result;
    }

    /**
     * Returns the loadInternal code unchanged; for a null card it is 3, the view is hidden and no
     * removal is posted.
     */
    public int load(final NaviCard naviCard) {
        int loadInternal = loadInternal(naviCard);
        if (loadInternal != 0) {
            hideCard();
            if (naviCard != null) {
                RoutineDaemon2.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // naviCard is captured as final, so the card removed is the one passed in,
                        // even if account changes before the task runs.
                        CardManager.getInstanceWithoutInit().removeCard(naviCard.id);
                    }
                });
            }
        }
        return loadInternal;
    }

    protected abstract boolean onCardData(ArrayList<HomeSiteList> arrayList, Object obj);

    protected void hideCard() {
        setVisibility(8);
    }

    protected void showCard() {
        setVisibility(0);
    }

    public NaviCard getAccount() {
        return this.account;
    }

    protected InputStream openStream() {
        if (this.account != null && !StringUtils.isEmpty(this.account.icon)) {
            String navAssetUrl = MttUtils.getNavAssetUrl();
            String source = this.account.icon;
            InputStream stream = null;
            try {
                if (source.startsWith(navAssetUrl)) {
                    stream = MttUtils.openNavAsset(source.substring(navAssetUrl.length()));
                } else if (source.startsWith("file://")) {
                    String substring = source.substring("file://".length());
                    stream = new FileInputStream(substring);
                }
            } catch (IOException e) {
            }
            return stream;
        }
        return null;
    }

    /**
     * Returns -1 unless the direct parent is a CardList, in which case the list's visible index of
     * this view is used.
     */
    private int getPosition() {
        CardList cardList;
        ViewParent parent = getParent();
        if (parent != null && (parent instanceof CardList) && (cardList = (CardList) parent) != null) {
            return cardList.getVisibleIndex(this);
        }
        return -1;
    }

    public byte getCardType() {
        int position = getPosition();
        // Positions 0 to 20 map to 90 to 110, so position 3 gives 93; position 21, or -1 off a
        // CardList, gives 5.
        if (position > -1 && position <= 20) {
            return (byte) (position + 90);
        }
        return (byte) 5;
    }
}
