/*
 * Holds one SinglePickAdapter row and can be written to and rebuilt from a Parcel. The default
 * visibility of -1 is not a View constant, so the adapter decides how those icons are shown.
 */
package com.sina.lib.common.widget.recyclerview

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.DrawableRes

/***
 * SinglePickAdapter专用数据源
 */
class SinglePickDataInfo(
        @DrawableRes val leftIconRes: Int,
        @DrawableRes val rightIconRes: Int,
        val content: String,
        val subContent: String? = null,
        val leftVisibility: Int = -1,
        moreVisibility: Int = -1,
        data: String? = null
) : Parcelable {
    val rightVisibility: Int = moreVisibility
    /**
     * Payload handed back to the adapter's listener.
     */
    val value: String? = data

    /**
     * The companion is named CREATOR, the static field that Parcel looks up to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<SinglePickDataInfo> {
        override fun createFromParcel(parcel: Parcel): SinglePickDataInfo {
            return SinglePickDataInfo(parcel)
        }

        override fun newArray(size: Int): Array<SinglePickDataInfo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: two ints, two strings, two
     * ints, then one string. A null content becomes an empty string.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()?:"",
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()
    )


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(leftIconRes)
        parcel.writeInt(rightIconRes)
        parcel.writeString(content)
        parcel.writeString(subContent)
        parcel.writeInt(leftVisibility)
        parcel.writeInt(rightVisibility)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }


}
