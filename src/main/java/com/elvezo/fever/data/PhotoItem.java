/*
 * Plain holder for one photo's paths, bitmap and related ids, with no persistence or parcelling of
 * its own. Strings start empty, input_type starts at -1 and the isDate flag starts false.
 */
package com.elvezo.fever.data;

import android.graphics.Bitmap;

public class PhotoItem
{
    private int _id;
    private int data_id;
    private int part;
    private String url_loc = "";
    private String url_server = "";
    private Bitmap photo;
    /**
     * Starts at -1 rather than 0, unlike the other int fields.
     */
    private int input_type = -1;
    private int baby_id;
    private String date = "";
    private boolean isDate = false;

    public PhotoItem(){
    }

    public int get_id()
    {
        return _id;
    }

    public void set_id(int _id)
    {
        this._id = _id;
    }

    public int getData_id()
    {
        return data_id;
    }

    public void setData_id(int data_id)
    {
        this.data_id = data_id;
    }

    public int getPart()
    {
        return part;
    }

    public void setPart(int part)
    {
        this.part = part;
    }

    public String getUrl_loc()
    {
        return url_loc;
    }

    public void setUrl_loc(String url_loc)
    {
        this.url_loc = url_loc;
    }

    public String getUrl_server()
    {
        return url_server;
    }

    public void setUrl_server(String url_server)
    {
        this.url_server = url_server;
    }

    public Bitmap getPhoto()
    {
        return photo;
    }

    public void setPhoto(Bitmap photo)
    {
        this.photo = photo;
    }

    public int getInput_type()
    {
        return input_type;
    }

    public void setInput_type(int input_type)
    {
        this.input_type = input_type;
    }

    public int getBaby_id()
    {
        return baby_id;
    }

    public void setBaby_id(int baby_id)
    {
        this.baby_id = baby_id;
    }

    public String getDate()
    {
        return date;
    }

    /**
     * Overloaded with setDate(boolean): passing a String sets the date text, which getDate reads.
     */
    public void setDate(String date)
    {
        this.date = date;
    }


    public boolean isDate()
    {
        return isDate;
    }

    /**
     * Passing a boolean sets the isDate flag, which isDate() reads; it leaves the date string
     * unchanged.
     */
    public void setDate(boolean date)
    {
        isDate = date;
    }
}
