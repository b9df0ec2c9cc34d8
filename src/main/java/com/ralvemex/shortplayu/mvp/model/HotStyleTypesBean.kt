/*
 * Carries a type name, its numeric id and an ordering value. They are flattened into a Parcel as
 * one string and then two ints, and CREATOR rebuilds the bean by reading them in that same
 * sequence.
 */
package com.ralvemex.shortplayu.mvp.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class HotStyleTypesBean(    var type: String = "",
                                 var typeId: Int = 0,
                                 var torder : Int = 0) :
    Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(type)
        out.writeInt(typeId)
        out.writeInt(torder)
    }

    companion object CREATOR : Parcelable.Creator<HotStyleTypesBean> {
        override fun createFromParcel(parcel: Parcel): HotStyleTypesBean {
            // Reads type, typeId and then torder to match writeToParcel. Swapping the two readInt
            // calls would silently exchange typeId and torder, because a Parcel holds no field
            // names.
            return HotStyleTypesBean(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt())
        }

        override fun newArray(size: Int): Array<HotStyleTypesBean?> {
            return arrayOfNulls(size)
        }
    }
}
