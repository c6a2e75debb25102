/*
 * A paragraph span that carries a text Layout.Alignment. Standard stores one, writes it to a
 * Parcel as the enum constant's name, and reports span type id 1 through both its public and
 * internal methods.
 */
package com.tencent.mtt.uifw2.base.ui.edittext;

import android.os.Parcel;
import android.text.ParcelableSpan;
import android.text.style.ParagraphStyle;

public interface AlignmentSpan extends ParagraphStyle
{
    android.text.Layout.Alignment getAlignment();

    public static class Standard implements ParcelableSpan, AlignmentSpan
    {

        private android.text.Layout.Alignment alignment;

        public Standard()
        {
        }

        public Standard(android.text.Layout.Alignment align)
        {
            alignment = align;
        }

        @Override
        public android.text.Layout.Alignment getAlignment()
        {
            return alignment;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public int getSpanTypeId()
        {
            return 1;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i)
        {
            // Requires an alignment, since name() is called on it; the no-argument constructor
            // leaves it null, which would throw here.
            parcel.writeString(alignment.name());
        }

        @Override
        public int getSpanTypeIdInternal()
        {
            return getSpanTypeId();
        }

        @Override
        public void writeToParcelInternal(Parcel parcel, int flags)
        {
            writeToParcel(parcel, flags);
        }
    }
}
