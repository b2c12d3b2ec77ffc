/*
 * Carries a list of junk items across Android parcels and Java serialization. writeToParcel writes
 * the list with writeList, and the Parcel constructor reads it back with readArrayList using
 * JunkItem's class loader, so the write and the read must stay in the same order. CREATOR rebuilds
 * single instances and arrays through the nested creator, whose interface methods delegate to
 * create and createArray.
 */
package com.gallabex.android.boost.inside.junk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallabex.android.boost.inside.junk.model.JunkItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JunkItemNode implements Parcelable, Serializable {
    private List items;

    public JunkItemNode() {
        super();
        items = new ArrayList();
    }


    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeList(items);

    }

    public JunkItemNode(Parcel parcel) {
        items = parcel.readArrayList(JunkItem.class.getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator CREATOR = new JunkItemNodeCreator();
    static final class JunkItemNodeCreator implements
            Parcelable.Creator {

        public JunkItemNode[] createArray(int size) {
            return new JunkItemNode[size];
        }

        public JunkItemNode create(Parcel parcel) {
            return new JunkItemNode(parcel);
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return create(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

    }

}
