package com.bravano.pricematchhelperlite;

import android.util.Log;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.Date;

/**
 * Parse subclass for FlyersFromParse; each record is one page of a flyer. Keys are case sensitive
 * and must match the server columns, e.g. "s3ImagePath" starts lowercase while the others are
 * capitalized.
 */
@ParseClassName("FlyersFromParse")
public class FlyerObject extends ParseObject {

    public String getStoreName() { return getString("StoreName"); }

    public void setStoreName(String storeName) { //property type and then the value
        put("StoreName",storeName);
    }

    public void setDateCodeFlyerExpires(Date dateCodeFlyerExpires) { //property type and then the value so DateCodeFlyerExpires is a date time value.
        put("DateCodeFlyerExpires",dateCodeFlyerExpires);
    }

    public String getStoreLocationInfo() { return getString("StoreLocationInfo"); }

    public void setStoreLocationInfo(String StoreLocationInfo) { //property type and then the value
        put("StoreLocationInfo",StoreLocationInfo);
    }

    /**
     * Stored as a string; callers parse it with Integer.valueOf.
     */
    public String getPageCount() { return getString("PageCount"); }

    public void setPageCount(String PageCount) { //property type and then the value
        put("PageCount",PageCount);
    }

    public String getExpiryDate() { return getString("ExpiryDate"); }

    public void setExpiryDate(String ExpiryDate) { //property type and then the value
        put("ExpiryDate", ExpiryDate);
    }

    public String getFlyerSerialNumber() { return getString("FlyerSerialNumber"); }

    public void setPictureNumber(String pictureNumber) { //property type and then the value
        put("pictureNumber",pictureNumber);
    }

    public String getStoreSerialNumber() { return getString("StoreSerialNumber"); }

    public void setFlyerSerialNumber(String FlyerSerialNumber) { //property type and then the value
        put("FlyerSerialNumber",FlyerSerialNumber);
    }

    /**
     * Changes only the local copy and does not save. A missing count reads as 0, so the first call
     * stores 1.
     */
    public void incrementDownloads(){

        int currentNumberOfDownloads = getInt("numberOfDownloads");
        Log.i("PMH_LOG", "The value of numberOfDownloads is " + currentNumberOfDownloads);
        put("numberOfDownloads", currentNumberOfDownloads + 1);

    }

    public void setStoreSerialNumber(String StoreSerialNumber) { //property type and then the value
        put("StoreSerialNumber",StoreSerialNumber);
    }

    public String getSharedItems() { return getString("SharedItems"); }

    public void setS3ImagePath(String S3ImagePath) { //property type and then the value
        put("s3ImagePath",S3ImagePath);
    }




}
