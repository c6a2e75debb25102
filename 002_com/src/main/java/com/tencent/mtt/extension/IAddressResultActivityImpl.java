package com.tencent.mtt.extension;

import android.view.View;

import com.tencent.mtt.external.qrcode.inhost.AddressResultActivity;

/** The QR plug-in's side of the page that shows a scanned contact card. */
public interface IAddressResultActivityImpl {
    void setActivity(AddressResultActivity activity);

    void showPopupDialog(View anchor, String text);

    void addContact(String[] names, String pronunciation, String[] phoneNumbers, String[] phoneTypes, String[] emails,
                    String[] emailTypes, String note, String instantMessenger, String address, String addressType,
                    String org, String title, String url, String birthday);
}
