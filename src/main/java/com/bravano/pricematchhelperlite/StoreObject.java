package com.bravano.pricematchhelperlite;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * Parse subclass for StoresFromParse that only writes fields. Coordinates are stored as strings,
 * and keys such as "MapURLString" must match the server columns exactly.
 */
@ParseClassName("StoresFromParse")
public class StoreObject extends ParseObject {

    public void setStoreName(String storeName) { //property type and then the value
        put("StoreName",storeName);
    }

    public void setCityName(String cityName) { //property type and then the value
        put("CityName",cityName);
    }

    public void setStateName(String StateName) { //property type and then the value
        put("StateName",StateName);
    }

    public void setCountryName(String CountryName) { //property type and then the value
        put("CountryName",CountryName);
    }

    public void setLatitude(String Latitude) { //property type and then the value
        put("Latitude",Latitude);
    }

    public void setLongitude(String longitude) { //property type and then the value
        put("Longitude",longitude);
    }

    public void setMapUrlString(String MapURLString) { //property type and then the value
        put("MapURLString", MapURLString);
    }

    public void setFriendlyName(String friendlyName) { //property type and then the value
        put("FriendlyName",friendlyName);
    }

    public void setSerialNumber(String serialNumber) { //property type and then the value
        put("SerialNumber",serialNumber);
    }

}
