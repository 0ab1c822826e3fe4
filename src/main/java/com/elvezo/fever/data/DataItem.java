package com.elvezo.fever.data;

/**
 * One record of the server's data list (type 1 temperature, 2 fever reducer, 4 memo). The field
 * names are the server's JSON keys and the AppData.DB_CR_NM_* column names, since Gson sends the
 * item under them. Strings start as "" so comparisons on them never meet null.
 */
public class DataItem {
    private int _id = 0;
    private int baby_id = 0;
    private int type = 0;
    private String data_1 = "";
    private String data_2 = "";
    private String data_3 = "";
    private String data_4 = "";
    private String data_5 = "";
    private String data_6 = "";
    private String memo = "";
    private String date = "";

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public void setBaby_id(int baby_id) {
        this.baby_id = baby_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData_1() {
        return data_1;
    }

    public void setData_1(String data_1) {
        this.data_1 = data_1;
    }

    public String getData_2() {
        return data_2;
    }

    public void setData_2(String data_2) {
        this.data_2 = data_2;
    }

    public void setData_3(String data_3) {
        this.data_3 = data_3;
    }

    public String getData_4() {
        return data_4;
    }

    public void setData_4(String data_4) {
        this.data_4 = data_4;
    }

    public void setData_5(String data_5) {
        this.data_5 = data_5;
    }

    public void setData_6(String data_6) {
        this.data_6 = data_6;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
