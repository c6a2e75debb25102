package com.tencent.mtt.browser.homepage.nav;

/**
 * A call from one navigation card's page to another card: the card's id, the function to call
 * in it and the data passed (its argument).
 */
public class CardEvent {
    public final int cardId;
    public final String functionName;
    public final String argument;
    public final String eventData;

    public CardEvent(int cardId, String functionName, String data) {
        this.cardId = cardId;
        this.functionName = functionName;
        this.argument = data;
        this.eventData = data;
    }
}
