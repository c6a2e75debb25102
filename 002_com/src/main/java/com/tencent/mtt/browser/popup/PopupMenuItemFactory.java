/*
 * Turns numeric menu ids into QBImageTextView entries for popup menus. createItem maps each known
 * id to a string resource and an image name through one switch. It then hands them to a small bind
 * helper that sets the text and stamps the id onto the view, so click handlers can tell items
 * apart. createItemWithIcon does the same for caller-supplied text, tag and drawable. Neither path
 * attaches a click listener or layout parameters, so callers must add both.
 */
package com.tencent.mtt.browser.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class PopupMenuItemFactory {

    /**
     * An id with no case falls through to default and comes back as a blank view with no text and
     * no id set. For example, 502 yields a view with id 502 and the text of R.string.gw, while 999
     * yields an empty view.
     */
    public static QBImageTextView createItem(Context context, int id) {
        QBImageTextView view = new QBImageTextView(context);
        // Each case ends in break, so the order of cases has no effect; supporting a new id means
        // adding a case with its string resource and image name.
        switch (id) {
            case 305:
                // The image name is applied only when the last argument is true; in this switch
                // that holds for 403 and 404 alone, so every other item gets text and id only.
                bindText(view, id, R.string.gs, "popup_icon_textsize", false);
                break;
            case 403:
                // 403 is the only entry given a second, pressed-state image name, which
                // bindTextAndIcons applies together with the first.
                bindTextAndIcons(view, id, R.string.pb, "theme_menu_btn_mk_qrcode_fg_normal",
                        "theme_menu_btn_mk_qrcode_fg_pressed", true);
                break;
            case 404:
                bindText(view, id, R.string.av, "popup_icon_tel_save_contact", true);
                break;
            case 500:
                bindText(view, id, R.string.ga, "popup_icon_open_back", false);
                break;
            case 501:
                bindText(view, id, R.string.g_, "popup_icon_open_new", false);
                break;
            case 502:
                bindText(view, id, R.string.gw, "popup_icon_share", false);
                break;
            case 503:
                bindText(view, id, R.string.gb, "popup_icon_copy_link", false);
                break;
            case 504:
                bindText(view, id, R.string.gj, "popup_icon_copy_link", false);
                break;
            case 505:
                bindText(view, id, R.string.g9, "popup_icon_open_new", false);
                break;
            case 506:
                bindText(view, id, R.string.gk, "popup_icon_copy_link", false);
                break;
            case 600:
                bindText(view, id, R.string.gl, "popup_icon_image_save", false);
                break;
            case 601:
                bindText(view, id, R.string.o_, "popup_icon_image_share", false);
                break;
            case 602:
                bindText(view, id, R.string.gm, "popup_icon_image_show", false);
                break;
            case 605:
                bindText(view, id, R.string.gx, "popup_icon_image_qrcode", false);
                break;
            case 606:
                bindText(view, id, R.string.gn, "popup_icon_show_image", false);
                break;
            case 607:
                bindText(view, id, R.string.gy, "popup_icon_image_qrcode", false);
                break;
            case 700:
                bindText(view, id, R.string.gp, "popup_icon_select_copy", false);
                break;
            case 701:
                bindText(view, id, R.string.gq, "popup_icon_select_copy", false);
                break;
            case 704:
                bindText(view, id, R.string.x5_pop_menu_choose_text, "popup_icon_select_copy", false);
                break;
            case 705:
                bindText(view, id, R.string.x5_pop_menu_select_alltext, "popup_icon_select_all", false);
                break;
            case 706:
                bindText(view, id, R.string.b8, "popup_icon_select_copy", false);
                break;
            case 707:
                bindText(view, id, R.string.b9, "popup_icon_select_copy", false);
                break;
            case 708:
                bindText(view, id, R.string.x5_pop_menu_paste, "popup_icon_paste", false);
                break;
            case 709:
                bindText(view, id, R.string.a95, "popup_icon_clipboard", false);
                break;
            case 710:
                bindText(view, id, R.string.g5, "popup_icon_expand_edittext", false);
                break;
            case 711:
                bindText(view, id, R.string.x5_pop_menu_switch_ime, "popup_icon_select_inputmethod", false);
                break;
            case 800:
                bindText(view, id, R.string.ac5, "popup_icon_delete", false);
                break;
            case 811:
                bindText(view, id, R.string.axa, "x5_add_to_favplus", false);
                break;
            case 812:
                bindText(view, id, R.string.axb, "x5_add_to_favplus", false);
                break;
            case 814:
                bindText(view, id, R.string.axb, "x5_save_page", false);
                break;
            case 900:
                bindText(view, id, R.string.h0, "popup_icon_tel_call", false);
                break;
            case 901:
                bindText(view, id, R.string.h1, "popup_icon_tel_sms", false);
                break;
            case 902:
                bindText(view, id, R.string.h2, "popup_icon_tel_save_contact", false);
                break;
            case 903:
                bindText(view, id, R.string.h3, "popup_icon_select_copy", false);
                break;
            case 1000:
                bindText(view, id, R.string.h4, "popup_icon_tel_call", false);
                break;
            case 1001:
                bindText(view, id, R.string.h5, "popup_icon_tel_sms", false);
                break;
            case 1002:
                bindText(view, id, R.string.h6, "popup_icon_tel_save_contact", false);
                break;
            case 3010:
                bindText(view, id, R.string.h7, "x5_readmode_popupmenu_add_favplus", false);
                break;
            case 3011:
                bindText(view, id, R.string.h8, "x5_readmode_popupmenu_share", false);
                break;
            case 3100:
                bindText(view, id, R.string.alu, "find_within_page", false);
                break;
            case 3200:
                bindText(view, id, R.string.nd, "popup_icon_delete", false);
                break;
            default:
                break;
        }

        return view;
    }

    /**
     * Returns null unless tag, text and b are all non-null, but icon may be null, in which case no
     * image is set. Every view built here gets the same id 604, so the tag is what tells such
     * items apart.
     */
    public static QBImageTextView createItemWithIcon(Context context, String tag, String text, Drawable icon, Bundle b) {
        if (tag != null && text != null && b != null) {
            QBImageTextView view = new QBImageTextView(context);
            bindIconAndTag(view, 604, tag, text, icon, b);
            return view;
        }
        return null;
    }

    /**
     * With fixIcon false only text and id are set; with true, both image names are applied in one
     * call alongside ViewBackgroundHelper.NONE.
     */
    private static void bindTextAndIcons(QBImageTextView view, int id, int res, String image, String pressImage, boolean fixIcon) {
        if (fixIcon) {
            view.setImageNormalPressIds(image, ViewBackgroundHelper.NONE, pressImage, ViewBackgroundHelper.NONE);
        }
        view.setText(ResourceHelper.getStringById(res));
        view.setId(id);
    }

    /**
     * Like bindTextAndIcons but with a single image name, again applied only when fixIcon is true;
     * the text is looked up from the string resource res.
     */
    private static void bindText(QBImageTextView view, int id, int res, String image, boolean fixIcon) {
        if (fixIcon) {
            view.setImageId(image);
        }
        view.setText(ResourceHelper.getStringById(res));
        view.setId(id);
    }

    /**
     * Text and tag are used exactly as given rather than looked up as resources, unlike the other
     * two bind helpers.
     */
    private static void bindIconAndTag(QBImageTextView view, int id, String tag, String text, Drawable icon, Bundle b) {
        if (icon != null) {
            view.setImageDrawable(icon);
        }
        view.setTag(tag);
        view.setText(text);
        view.setId(id);
    }
}
