/*
 * Parcels a list of HotStyleTypesBean by writing the count and then each bean's fields inline.
 * CREATOR reads the count back and rebuilds that many beans from the same Parcel, using the bean's
 * own CREATOR.
 */
package com.ralvemex.shortplayu.mvp.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

@SuppressLint("ParcelCreator")
data class HotStyleTypesList(val list: List<HotStyleTypesBean> ) :Parcelable {
    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The count goes first so createFromParcel knows how many beans follow. For an empty list
        // only this zero is written and an empty list comes back.
        out.writeInt(list.size)
        for(item in list) {
            item.writeToParcel(out, flags)
        }
    }

    companion object CREATOR: Parcelable.Creator<HotStyleTypesList> {
        override fun createFromParcel(parcel: Parcel): HotStyleTypesList {
            val size : Int = parcel.readInt()
            val tempList = ArrayList<HotStyleTypesBean>(size)
            repeat(size) {
                tempList.add(HotStyleTypesBean.CREATOR.createFromParcel(parcel))
            }
            return HotStyleTypesList(tempList)
        }

        override fun newArray(size: Int): Array<HotStyleTypesList?> {
            return arrayOfNulls(size)
        }
    }
}
