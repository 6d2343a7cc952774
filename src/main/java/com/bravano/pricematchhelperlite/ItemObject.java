package com.bravano.pricematchhelperlite;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.Date;

/**
 * Parse subclass for ItemsFromParse, one sale item. Key casing is mixed ("SharedItems" vs
 * "storeName"), and each key must match its server column exactly.
 */
@ParseClassName("ItemsFromParse")
public class ItemObject extends ParseObject {

    public String getItemName() { return getString("itemName"); }

    /**
     * Adds total to the local count, reading a missing value as 0. Nothing is saved here.
     */
    public void addDownloads(int total){

        int currentDownloads = getInt("numberOfDownloads");
        int sum = currentDownloads + total;
        put("numberOfDownloads", sum);

    }

    public void setItemName(String itemName) { //property type and then the value
        put("itemName",itemName);
    }

    public void setDateCodeItemsFlyerExpires(Date dateCodeItemsFlyerExpires) { //property type and then the value so DateCodeItemsFlyerExpires is a date time value.
        put("DateCodeItemsFlyerExpires",dateCodeItemsFlyerExpires);
    }

    public String getCurrentPrice() { return getString("currentPrice"); }

    public void setCurrentPrice(String currentPrice) { //property type and then the value
        put("currentPrice",currentPrice);
    }

    public String getOrigPrice() { return getString("origPrice"); }

    public void setOrigPrice(String origPrice) { //property type and then the value
        put("origPrice",origPrice);
    }

    public String getLongDescription() { return getString("longDescription"); }

    public void setLongDescription(String longDescription) { //property type and then the value
        put("longDescription",longDescription);
    }

    /**
     * The server key stays "realXRealYcurrentPageNumber" whatever the accessor is called; the
     * value is returned as stored.
     */
    public String getCurrentPageNumber() { return getString("realXRealYcurrentPageNumber"); }

    public void setCurrentPageNumber(String realXRealYcurrentPageNumber) { //property type and then the value
        put("realXRealYcurrentPageNumber",realXRealYcurrentPageNumber);
    }

    public String getFlyerSerialNumber() { return getString("flyerSerialNumber"); }

    public void setFlyerSerialNumber(String flyerSerialNumber) { //property type and then the value
        put("flyerSerialNumber",flyerSerialNumber);
    }

    public String getStoreName() { return getString("storeName"); }

    public void setStoreName(String storeName) { //property type and then the value
        put("storeName",storeName);
    }

    public String getFlyerValidUntil() { return getString("flyerValidUntil"); }

    public void setFlyerValidUntil(String flyerValidUntil) { //property type and then the value
        put("flyerValidUntil",flyerValidUntil);
    }

    /**
     * Returns 0 when the field is unset.
     */
    public int getNumberOfDownloads() { return getInt("numberOfDownloads"); }

    public void setSharedItems(String SharedItems) { //property type and then the value
        put("SharedItems",SharedItems);
    }

    public String getSharedItems() { return getString("SharedItems"); }


}
