/*
 * Carries one baby's profile, including an optional Bitmap, as a Parcelable so it can be passed
 * between Android components. A new item starts with empty strings, 0 ids and a gender of -1.
 * writeToParcel and readFromParcel must handle the fields in exactly the same order and with the
 * same types. That order does not follow the field declarations: born_to_day is written after
 * photo.
 */
package com.elvezo.fever.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class BabyItem implements Parcelable
{
    private int baby_id = 0;
    private String baby_name = "";
    private String baby_birth = "";
    /**
     * Starts at -1 rather than 0, unlike the other int fields.
     */
    private int baby_gender = -1;
    /**
     * Has no initializer, so it starts at 0.
     */
    private int born_to_day;
    private String baby_weight = "";
    private int baby_convulsion = 0;
    private String url_baby_photo = "";
    private String local_baby_photo = "";
    /**
     * Parcelled together with the other fields, so a large bitmap makes the parcel large too.
     */
    private Bitmap photo = null;
    private int sensing_gaps = 0;
    private String event_case = "";
    private int local_id = 0;

    public BabyItem(){
    }

    /**
     * Used by CREATOR to rebuild an item on the receiving side.
     */
    public BabyItem(Parcel parcel ){
        readFromParcel(parcel);
    }

    @Override
    public int describeContents()
    {
        // Returns 0 because none of the parcelled fields carries a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeInt(baby_id);
        parcel.writeString(baby_name);
        parcel.writeString(baby_birth);
        parcel.writeInt(baby_gender);
        parcel.writeString(baby_weight);
        parcel.writeInt(baby_convulsion);
        parcel.writeString(url_baby_photo);
        parcel.writeString(local_baby_photo);
        // A null photo is written as a null marker and is read back as null.
        parcel.writeParcelable(photo, i);
        parcel.writeInt(born_to_day);
        parcel.writeInt(sensing_gaps);
        parcel.writeString(event_case);
        parcel.writeInt(local_id);
    }

    /**
     * Reads back in the same order writeToParcel writes. Any difference shifts every read that
     * follows, so later fields would get the wrong data.
     */
    private void readFromParcel( Parcel in ){
        baby_id = in.readInt();
        baby_name = in.readString();
        baby_birth = in.readString();
        baby_gender = in.readInt();
        baby_weight = in.readString();
        baby_convulsion = in.readInt();
        url_baby_photo = in.readString();
        local_baby_photo = in.readString();
        // A null loader makes the framework use its default loader, which can find framework
        // classes such as Bitmap.
        photo = in.readParcelable(null);
        born_to_day = in.readInt();
        sensing_gaps = in.readInt();
        event_case = in.readString();
        local_id = in.readInt();
    }

    /**
     * Android finds this static field by its name, CREATOR, when it unparcels a BabyItem.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<BabyItem>()
    {
        @Override
        public BabyItem createFromParcel(Parcel parcel)
        {
            return new BabyItem(parcel);
        }

        @Override
        public BabyItem[] newArray(int i)
        {
            return new BabyItem[i];
        }
    };

    public int getBaby_id()
    {
        return baby_id;
    }

    public void setBaby_id(int baby_id)
    {
        this.baby_id = baby_id;
    }

    public String getBaby_name()
    {
        return baby_name;
    }

    public void setBaby_name(String baby_name)
    {
        this.baby_name = baby_name;
    }

    public String getBaby_birth()
    {
        return baby_birth;
    }

    public void setBaby_birth(String baby_birth)
    {
        this.baby_birth = baby_birth;
    }

    public int getBaby_gender()
    {
        return baby_gender;
    }

    public void setBaby_gender(int baby_gender)
    {
        this.baby_gender = baby_gender;
    }

    public String getBaby_weight()
    {
        return baby_weight;
    }

    public void setBaby_weight(String baby_weight)
    {
        this.baby_weight = baby_weight;
    }

    public int getBaby_convulsion()
    {
        return baby_convulsion;
    }

    public void setBaby_convulsion(int baby_convulsion)
    {
        this.baby_convulsion = baby_convulsion;
    }

    public String getUrl_baby_photo()
    {
        return url_baby_photo;
    }

    public void setUrl_baby_photo(String url_baby_photo)
    {
        this.url_baby_photo = url_baby_photo;
    }

    public String getLocal_baby_photo()
    {
        return local_baby_photo;
    }

    public void setLocal_baby_photo(String local_baby_photo)
    {
        this.local_baby_photo = local_baby_photo;
    }

    public Bitmap getPhoto()
    {
        return photo;
    }

    public void setPhoto(Bitmap photo)
    {
        this.photo = photo;
    }

    public int getBorn_to_day()
    {
        return born_to_day;
    }

    public void setBorn_to_day(int born_to_day)
    {
        this.born_to_day = born_to_day;
    }

    public int getSensing_gaps()
    {
        return sensing_gaps;
    }

    public void setSensing_gaps(int sensing_gaps)
    {
        this.sensing_gaps = sensing_gaps;
    }

    public String getEvent_case()
    {
        return event_case;
    }

    public void setEvent_case(String event_case)
    {
        this.event_case = event_case;
    }

    public int getLocal_id()
    {
        return local_id;
    }

    public void setLocal_id(int local_id)
    {
        this.local_id = local_id;
    }
}
