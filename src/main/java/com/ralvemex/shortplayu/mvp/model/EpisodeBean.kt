/*
 * Holds one episode's lock, playing and title values, and can travel either by Java serialization
 * or as a Parcel. writeToParcel stores the two flags as 1 or 0 ints and then the title, and
 * CREATOR reads them back in that same order.
 */
package com.ralvemex.shortplayu.mvp.model

import android.os.Parcel
import android.os.Parcelable

import java.io.Serializable

data class EpisodeBean(var lock: Boolean = false, var playing: Boolean = false, var title: String = "") :
    Parcelable, Serializable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (lock) 1 else 0)
        parcel.writeInt(if (playing) 1 else 0)
        parcel.writeString(title)
    }

    companion object CREATOR : Parcelable.Creator<EpisodeBean> {
        override fun createFromParcel(parcel: Parcel): EpisodeBean {
            // Each nonzero int becomes true, in the order writeToParcel wrote them, and a null
            // string read for the title throws at the !! check.
            return EpisodeBean(parcel.readInt() != 0, parcel.readInt() != 0,
                parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<EpisodeBean?> {
            return arrayOfNulls(size)
        }
    }

}
