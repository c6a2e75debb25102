/*
 * Chooses and creates the list row view for a suggestion. getViewType gives a kind 7 entry with a
 * payload its serviceType; every other entry gets 6. createView maps types 1 to 8 to concrete row
 * views.
 */
package com.tencent.mtt.browser.addressbar.input;

import android.content.Context;

public class SuggestViewFactory
{

    public SuggestViewFactory()
    {
    }

    public static int getViewType(SearchSuggestion suggestion)
    {
        // The same test as hasPayload plus kind 7; for example, serviceType 3 with a payload
        // selects the astro view.
        if (suggestion.kind == 7 && suggestion.payload != null && suggestion.serviceType > 0)
        {
            return suggestion.serviceType;
        } else
        {
            return 6;
        }
    }

    public static SuggestionItemView createView(Context context, int viewType)
    {
        SuggestionItemView view = null;
        // Types 5 to 8 share the address row. Any other value, such as a serviceType above 8,
        // returns null, so callers must check the result.
        switch (viewType)
        {
        case 1:
            view = new ListAnswerView(context);
            break;
        
        case 2:
            view = new LotteryInputView(context);
            break;
        
        case 3:
            view = new AstroSuggestionView(context);
            break;
        
        case 4:
            view = new DirectAnswerView(context);
            break;
        
        case 5:
        case 6:
        case 7:
        case 8:
            view = new AddressInputView(context);
            break;
        }
        return view;
    }
}
