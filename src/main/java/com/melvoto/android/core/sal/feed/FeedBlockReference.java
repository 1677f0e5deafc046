/*
 * Pairs a model definition ID with an array of BaseObject references and makes the pair
 * Parcelable. The ID is turned into a ModelType on request, and the accessors build parallel ID
 * and title arrays from the items. Null and empty item arrays are treated alike: both are
 * parcelled as a count of 0 and come back as null.
 */
package com.melvoto.android.core.sal.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.symenix.android.base.sal.BaseObject;
import com.melvoto.android.core.ui.ModelType;

public class FeedBlockReference implements Parcelable {
    private int modeldefinitionid;
    private BaseObject items[];

    public FeedBlockReference() {
    }

    public FeedBlockReference(Parcel in) {
        this.modeldefinitionid = in.readInt();

        final int arrSize = in.readInt();
        // A 0 count restores null, so an empty array does not survive a round trip as empty.
        if (arrSize == 0)
            this.items = null;
        else {
            this.items = new BaseObject[arrSize];
            for (int i = 0; i < arrSize; i++)
                this.items[i] = in.readParcelable(BaseObject.class.getClassLoader());
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.modeldefinitionid);
        if ((this.items == null) || (this.items.length == 0))
            dest.writeInt(0);
        else {
            dest.writeInt(this.items.length);
            for (BaseObject obj : this.items)
                dest.writeParcelable(obj, 0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ModelType getModelType() {
        return ModelType.fromViewType(modeldefinitionid);
    }

    public BaseObject[] getReferences() {
        return this.items;
    }

    public int[] getReferenceIDs() {
        int[] idArr = null;

        if ((this.items != null) && (this.items.length != 0)) {
            idArr = new int[this.items.length];
            // Keeps positions aligned with items: a null entry yields 0 in the same slot, and a
            // null or empty items array yields null rather than an empty array.
            for (int i = 0; i < this.items.length; i++)
                idArr[i] = (this.items[i] == null) ? 0 : this.items[i].getId();
        }

        return idArr;
    }

    public String[] getReferenceTitles() {
        String[] titleArr = null;

        if ((this.items != null) && (this.items.length != 0)) {
            titleArr = new String[this.items.length];
            // A null entry gives a null title at its index, keeping this array parallel with
            // getReferenceIDs.
            for (int i = 0; i < this.items.length; i++)
                titleArr[i] = (this.items[i] == null) ? null : this.items[i].getTitle();
        }

        return titleArr;
    }

    public static final Parcelable.Creator<FeedBlockReference> CREATOR = new Parcelable.Creator<FeedBlockReference>() {
        public FeedBlockReference createFromParcel(Parcel in) {
            return new FeedBlockReference(in);
        }

        public FeedBlockReference[] newArray(int size) {
            return new FeedBlockReference[size];
        }
    };

}
