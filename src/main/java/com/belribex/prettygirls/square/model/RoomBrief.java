/*
 * Carries a matched room's id, privacy type and postype as three strings. It implements Parcelable
 * so it can travel between Android components, and writeToParcel and the Parcel constructor must
 * stay in step.
 */
package com.belribex.prettygirls.square.model;

import android.os.Parcel;
import android.os.Parcelable;

/** The room a match found: its id, privacy and the seat (postype) given to the player. */
public class RoomBrief implements Parcelable {
    private String roomId;
    private String privateType;
    private String postype;

    public RoomBrief() {
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getPrivateType() {
        return privateType;
    }

    public void setPrivateType(String privateType) {
        this.privateType = privateType;
    }

    public String getPostype() {
        return postype;
    }

    public void setPostype(String postype) {
        this.postype = postype;
    }

    /**
     * Reads the strings in the exact order writeToParcel writes them. A new field must be added at
     * the same position in both methods, or every later value shifts.
     */
    protected RoomBrief(Parcel in) {
        roomId = in.readString();
        privateType = in.readString();
        postype = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roomId);
        dest.writeString(privateType);
        dest.writeString(postype);
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written to the parcel.
        return 0;
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild single instances and arrays when
     * unparceling.
     */
    public static final Creator<RoomBrief> CREATOR = new Creator<RoomBrief>() {
        @Override
        public RoomBrief createFromParcel(Parcel in) {
            return new RoomBrief(in);
        }

        @Override
        public RoomBrief[] newArray(int size) {
            return new RoomBrief[size];
        }
    };
}
