package com.bravano.pricematchhelperlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class PriceMatchDatabase {

    //Column names for the sqlite3 views (In case I need to change a column name/value)
    public static final String[] flyersColumns = {
            "_id", "store_name", "store_location", "local_storage_location", "expires_on",
            "number_of_pages", "image_page_number", "flyer_thumbnail_local_storage_location",
            "flyer_serial_number", "flyer_store_serial_number", "flyer_shared_serial_number" };
    public static final String[] itemsColumns = {
            "_id", "item", "price", "original_price", "long_description",
            "Xcord_YCord_PageNumber", "store_favorite_list", "expires_on",
            "flyer_serial_number", "flyer_shared_serial_number", "online_item_value_index",
            "online_item_number_of_downloads", "online_item_date_it_was_added",
            "online_item_object_id" };

    public static final String[] storesColumns = {
            "id", "name", "city_location", "state_location", "country_location",
            "latitude_location", "longitude_location", "image_url_location",
            "friendly_name", "serial_number", "last_updated" };

    /**
     * Static so the static query methods can reach it. Every open() replaces it, so the most
     * recently opened connection serves all PriceMatchDatabase objects. open() must run before any
     * query, or this field is still null.
     */
    private static SQLiteDatabase database;

    private DatabaseHelper dbHelper;

    private final Context context;




    public PriceMatchDatabase(Context c) {
        context = c;
    }

    public static Cursor searchOnlineItems(String sortBy, String searchTerm) {
        String useSortBy = "";
        if (sortBy == "BestDeal") {
            useSortBy = "online_item_value_index";
        } else if (sortBy == "MostPopular") {
            useSortBy = "online_item_number_of_downloads DESC";
        } else if (sortBy == "StoreName") {
            useSortBy = "store_favorite_list";
        } else if (sortBy == "ItemName") {
            useSortBy = "item";
        } else if (sortBy == "SalePrice") {
            useSortBy = "price";
        } else if (sortBy == "OriginalPrice") {
            useSortBy = "original_price";
        } else if (sortBy == "MostRecent") {
            useSortBy = "online_item_date_it_was_added DESC";
        } else {
            useSortBy = "online_item_value_index";
        }

        // DATE(julianday(date('now')) - 1) yields yesterday as YYYY-MM-DD. The comparison with
        // expires_on is textual, so it only orders correctly when expires_on uses that same form.
        String search = "item like ? AND expires_on < DATE( julianday(date('now')) -1)";

        String useSearch = search;
        // The term is wrapped in % so it matches anywhere in the item name. A % or _ typed into
        // the term also acts as a wildcard.
        String[] searchArgs = new String[]{"%" + searchTerm + "%"};
        // With no term, both the name filter and the date condition are dropped, so every online
        // item is returned in the chosen order.
        if (searchTerm == null || searchTerm.isEmpty()) {
            // This is a default to show the best deals when nothing else has been selected.
            useSearch = null;
            searchArgs = null;
        }
        // This puts everything together to make the cursor.
        Cursor c = database.query(
                "online_items", // The name of the table
                itemsColumns, // Get all columns
                useSearch,  //These describe the WHERE clause
                searchArgs, //These describe the arguments for the WHERE clause
                null, //These describe the GROUP BY clause (So far we don't
                //need a group by. I know it seems unnecessary, but it's needed.)
                null, //These describe the HAVING clause (So far we don't
                //need a having. I know it seems unnecessary, but it's needed.)
                useSortBy);

        if (c!= null) {
            // Cursors from these query methods come back already on the first row, so callers read
            // that row before any moveToNext.
            c.moveToFirst();
        }

        return c;
    }

    public static Cursor getStores() {
        String[] useColumns = {"friendly_name", "serial_number"};

        // This puts everything together to make the cursor.
        Cursor c = database.query(
                "stores", // The name of the table
                useColumns, // Only the friendly name and serial number columns
                null,  //These describe the WHERE clause
                null, //These describe the arguments for the WHERE clause
                null, //These describe the GROUP BY clause (So far we don't
                //need a group by. I know it seems unnecessary, but it's needed.)
                null, //These describe the HAVING clause (So far we don't
                //need a having. I know it seems unnecessary, but it's needed.)
                "friendly_name");

        if (c!= null) {
            c.moveToFirst();
        }

        return c;
    }

    public int findFlyerId(String serial, int visiblePageNumber) {
        int rowToFind = -1;

        //Query the database for the flyer using the image page number and the unique flyerSerialNumber created when created.
        String flyerSearch = "SELECT _id from flyers WHERE image_page_number = ? AND flyer_serial_number = ? ;";
        Cursor c = database.rawQuery(flyerSearch, new String[]{String.valueOf(visiblePageNumber), serial});
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            // -1 means no flyer page matched both the page number and the serial.
            rowToFind = c.getInt(0);
        }
        c.close();

        return rowToFind;
    }

    public int findFlyerIdBySharedSerial(String sharedSerial, String flyerStoreSerial, int visiblePageNumber) {
        // -3 is returned when no page matches.
        int rowToFind = -3;
        flyerStoreSerial.replace("'","");
        //Query the database for the flyer using the image page number and the unique flyerSerialNumber created when created.
        String flyerSearch = "SELECT _id from flyers WHERE image_page_number = ? AND flyer_shared_serial_number = ? ;";
        Cursor c = database.rawQuery(flyerSearch, new String[]{String.valueOf(visiblePageNumber), sharedSerial});

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            rowToFind = c.getInt(0);
        }

        return rowToFind;
    }

    //Insert a flyer image into the database
    public long insertFlyer (String s, String l, int n, String e,
                             String lsl, int ipn, String pfp,
                             String fsn, String fssn, String sssl) {
        // Counts and page numbers are stored as text because every flyers column is TEXT. Lookups
        // pass page numbers through String.valueOf to match them.
        String numberOfPages = String.valueOf(n);
        String imagePageNumber = String.valueOf(ipn);
        String flyerpath = String.valueOf(pfp);

        ContentValues initialValues = new ContentValues();

        initialValues.put("store_name", s);
        initialValues.put("store_location", l);
        initialValues.put("local_storage_location", lsl);
        initialValues.put("expires_on", e);
        initialValues.put("number_of_pages", numberOfPages);
        initialValues.put("image_page_number", imagePageNumber);
        initialValues.put("flyer_thumbnail_local_storage_location", flyerpath);
        initialValues.put("flyer_serial_number", fsn);
        initialValues.put("flyer_store_serial_number", fssn);
        initialValues.put("flyer_shared_serial_number", sssl);

        // Returns the new row id, or -1 if the insert fails. Every flyers column is NOT NULL, so a
        // null for any of these values makes the insert return -1.
        return database.insert("flyers", null, initialValues);
    }

    //Insert a item entry into the database
    public long insertItem (String it, String pr, String orgP, String desc,
                            int x, int y, int threeDimPageNumber, int flyerPageNumber,
                            String ifp, String fl, String exp, String fsn, String sssl) {

        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        //Clean text to make it more pretty.
        String item = String.valueOf(it).replace("'","");
        String description = String.valueOf(desc).replace("'","");
        String keyX = String.valueOf(x);
        String keyY = String.valueOf(y);
        String keyZ = String.valueOf(threeDimPageNumber);
        String flipperPageNumber = String.valueOf(flyerPageNumber);
        //Create one long string for three dimensions of the item.
        String threeDimensionLocation = keyX + "/" + keyY + "/" + keyZ;
        //Build the equivalent sql command as a string.
        String sql = "INSERT INTO items( item, price, original_price, long_description, " +
                "item_location_on_flyer_page, flyer_page_number, expires_on" +
                "in_shopping_cart ) VALUES ( '" + item + "', '" +
                pr + "', '" + orgP + "', '" + description + "', '" + threeDimensionLocation + "', '" +
                flipperPageNumber + "', '" + exp + "', ' ');";
        {
            //Create the content and send it to the database to be added
            ContentValues cv = new ContentValues();
            cv.put("item", item);
            cv.put("price", pr);
            cv.put("original_price", orgP);
            cv.put("long_description", description);
            cv.put("item_location_on_flyer_page", threeDimensionLocation );
            cv.put("flyer_page_number", flipperPageNumber );
            cv.put("item_file_location", ifp );
            cv.put("store_favorite_list", fl );
            cv.put("expires_on", exp );
            // New items start with an empty cart mark, which isItemInShoppingCart reads as not in
            // the cart.
            cv.put("in_shopping_cart", "" );
            cv.put("flyer_serial_number", fsn);
            cv.put("flyer_shared_serial_number", sssl);
            //Return the id of the new row.
            return database.insert("items", null, cv);
        }
    }

    //Insert all the information needed for an online search.
    public long insertOnlineItem (String it, String fl, String pr, String orgP,
                                  String fsn, String exp, String desc, String threeDimLoc,
                                  String fssn, int itemDownloads,
                                  String iddItemObjectId, String importantDate) {

        //Clean text to make it more pretty.
        String favoriteList = fl.replace("'","'");
        String itemDescription = desc.replace("'","'");
        String itemName = it.replace("'","'");
        Float originalPrice = Float.parseFloat(orgP);
        Float salePrice = Float.parseFloat(pr);
        // The value index is the sale price as a fraction of the original price.
        Float valueIndex = salePrice / originalPrice;
        String valueIndexText = String.valueOf(valueIndex);

        //Create the content and send it to the database to be added
        ContentValues cv = new ContentValues();
        cv.put("item", itemName);
        cv.put("price", pr);
        cv.put("original_price", orgP);
        cv.put("long_description", itemDescription);
        cv.put("Xcord_YCord_PageNumber", threeDimLoc );
        cv.put("store_favorite_list", favoriteList );
        cv.put("expires_on", exp );
        cv.put("flyer_serial_number", fsn );
        cv.put("flyer_shared_serial_number", fssn );
        cv.put("online_item_value_index", valueIndexText);
        cv.put("online_item_number_of_downloads", itemDownloads);
        cv.put("online_item_object_id", iddItemObjectId);
        cv.put("online_item_date_it_was_added", importantDate);
        //Return the content to be added.
        return database.insert("online_items", null, cv);
    }

    //Insert the information about each store into the store's table.
    public long insertStore (String n, String cL, String sL, String c,
                             String l, String lo, String iL, String fn,
                             String sN, String siLg) {

        //Clean text to make it more pretty.
        String name = n.replace("'","'");
        String friendlyName = fn.replace("'","'");

        //Create the content and send it to the database to be added
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("city_location", cL);
        cv.put("state_location", sL);
        cv.put("country_location", c );
        cv.put("latitude_location", l );
        cv.put("longitude_location", lo );
        cv.put("image_url_location", iL);
        cv.put("friendly_name", friendlyName );
        cv.put("serial_number", sN);
        // last_updated is always set to the time of insertion rather than taken from the caller.
        cv.put("last_updated", Utilities.getCurrentTimestamp());
        cv.put("shared_items", siLg);

        //Return the content to be added.
        return database.insert("stores", null, cv);
    }

    public Cursor getFlyer(long rowId) {
        // Builds the where clause from the row id.
        String where = "_id=" + rowId;

        // Returns a cursor which points to the row of data with that id.
        Cursor c =
                database.query(true, "flyers", flyersColumns,
                        where, null, null, null, null, null);

        //Check for a null cursor before moving to the first row.
        if (c!= null) {
            c.moveToFirst();
        }

        return c;
    }

    public Boolean itemExists (String name, int keyX, int keyY, int keyZ) {
        boolean doesExist;
        // Strips every character other than word characters, whitespace and &, then trims, before
        // matching the item column. Apostrophes go too, as insertItem drops them.
        String item = name.replaceAll("[^\\w\\s\\&]", "").trim();
        // The location key must use the same "x/y/z" text that insertItem stores, or no row will
        // ever match.
        String sql = "SELECT * FROM items WHERE item = ? AND item_location_on_flyer_page" +
                " = '" + keyX + "/" + keyY + "/" + keyZ + "';";
        Cursor cursor = database.rawQuery(sql, new String[]{item});

        // rawQuery returns a cursor here, so the count alone decides the result. Zero rows means
        // the item does not exist.
        cursor.moveToFirst();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                doesExist = true;
            } else {
                doesExist = false;
            }
        } else {
            doesExist = false;
        }
        cursor.close();
        return doesExist;
    }

    public String getItemName(Long id) {
        String sql = "SELECT item from ITEMS WHERE _id = '" + id + "' ;";
        Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToFirst();
        String name = cursor.getString(0);
        cursor.close();
        return name;
    }

    public String getFlyerStoragePath(String flyerId) {
        String sql = "SELECT FLYERS.local_storage_location from FLYERS WHERE FLYERS._id = ?;";
        Cursor cursor = database.rawQuery(sql, new String[]{flyerId});
        cursor.moveToFirst();
        String flyerPath = "";
        try {
            // A missing id makes getString throw, and the path stays empty.
            flyerPath = cursor.getString(0);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        // If there is no match, an empty string will be returned.
        return flyerPath;
    }

    public String getPreviousPagePath(String flyerSerial, int startPage, int numOfPages) {
        int pageId = startPage;
        // Example with 5 pages: page 1 wraps back to 5, and page 3 goes back to 2. Page numbers
        // are assumed to run from 1 to numOfPages.
        if (pageId == 1) {
            //Back out of the beginning of the ad. Set it to return to the last page.
            pageId = numOfPages;
        } else {
            pageId--;
        }
        // Without wildcards, like acts as equality that ignores ASCII case. A % or _ inside the
        // serial would still act as a wildcard. If no page matches, getString below throws.
        String sql = "SELECT local_storage_location from flyers WHERE image_page_number like ? AND flyer_serial_number like ?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(pageId), flyerSerial});
        cursor.moveToFirst();
        return cursor.getString(0);
    }

    public void updateItem(Long itemID, String newItemName,
                           String newItemPrice, String itemFileLocation,
                           String itemDescription, String itemFavoriteList,
                           int itemPageNumber) {
        Log.i("PMH_LOG", "Editing an item. Update values for " + newItemName + " flyerId = " + itemPageNumber);
        ContentValues values = new ContentValues();
        values.put("item", newItemName);
        values.put("price", newItemPrice);
        values.put("long_description", itemDescription);
        values.put("store_favorite_list", itemFavoriteList);
        values.put("item_file_location", itemFileLocation);
        values.put("flyer_page_number", itemPageNumber);
        // Only the listed columns change. original_price, expires_on and the cart mark keep their
        // stored values.
        database.update("items", values,"_id = " + itemID, null );
    }

    public boolean isOpen() {
        return database != null && database.isOpen();
    }

    public boolean deleteFlyers(long rowId, String nameOfStore, int numberOfPages) {
        Boolean result = false;
        // Apostrophes are doubled because the name is spliced into a quoted SQL literal, so
        // "Baker's" becomes "Baker''s".
        String correctedStoreName = nameOfStore.replace("'","''");
        // We assume there were 'numberOfPages' flyers added at the same time. (and have sequential id numbers).
        int holdRow = (int) rowId;
        // Example: rowId 10 with 3 pages deletes ids 10, 11 and 12, each only if its store_name
        // also matches. The flag is overwritten on every pass, so the returned value reports only
        // the last id.
        int countPages = (int) rowId + numberOfPages;
        while(holdRow < countPages) {
            Log.i("PMH_LOG", "DELETE from flyers WHERE _id = '" + holdRow + "';");
            String where = "_id = '" + Long.valueOf(holdRow).toString() + "' AND store_name = '"
                    + correctedStoreName + "'";
            if (database.delete("flyers", where, null) == 1) {
                String message = "The delete of the flyer was successful. _id=" + holdRow;
                result = true;
            } else {
                String message = "The delete of the flyer was NOT SUCCESSFUL!!!!!! _id=" + holdRow;
                result = false;
            }
            holdRow++;
        }
        return result;
    }

    public Boolean flyerExists(String flyerSerialNumber) {
        Boolean doesItExist=true;
        Cursor c;
        //Query the database for the flyer using the unique flyerSerialNumber created when created.
        String flyerSearch = "SELECT * from flyers WHERE flyer_serial_number = ? ;";
        c = database.rawQuery(flyerSearch, new String[]{flyerSerialNumber});
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            doesItExist = true;
        } else {
            doesItExist = false;
        }
        c.close();
        return doesItExist;
    }

    public Boolean flyerExistsForPage(String flyerSerialNumber, int pageNumber) {
        Boolean doesItExist=true;
        Cursor c;
        //Query the database for the flyer using the image page number and the unique flyerSerialNumber created when created.
        String flyerSearch = "SELECT * from flyers WHERE flyer_serial_number = ?  AND image_page_number = ? ;";
        c = database.rawQuery(flyerSearch, new String[]{flyerSerialNumber, String.valueOf(pageNumber)});
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            doesItExist = true;
        } else {
            doesItExist = false;
        }
        return doesItExist;
    }

    public String getItemDescription(Long id) {
        String sql = "SELECT long_description from ITEMS WHERE _id = '" + id + "' ;";
        Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToFirst();
        return cursor.getString(0);
    }

    public String getNextPagePath(String flyerSerial, int startPage, int numOfPages) {
        int pageId = startPage;
        // Example with 5 pages: page 5 wraps to 1, and page 3 goes to 4. Page numbers are assumed
        // to run from 1 to numOfPages.
        if (pageId == numOfPages) {
            //Advance past the end of the ad... set it back to one.
            pageId = 1;
        } else {
            pageId++;
        }
        // Same matching as getPreviousPagePath. If no page matches, getString below throws.
        String sql = "SELECT local_storage_location from flyers WHERE image_page_number like ? AND flyer_serial_number like ?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(pageId), flyerSerial});
        cursor.moveToFirst();
        return cursor.getString(0);
    }


    public void clearOnlineItems(){
        //Clear the old list.
        database.delete("online_items", null, null );
    }

    public boolean deleteItem(long rowId) {
        // Deletes a single row from the items table.
        return database.delete("items", "_id=?", new String[]{Long.valueOf(rowId).toString()}) == 1;
    }

    public Long getItemPrice(String id) {
        String sql = "SELECT flyer_page_number from ITEMS WHERE _id = ? ;";
        Cursor cursor = database.rawQuery(sql, new String[]{id});
        cursor.moveToFirst();
        Long number = cursor.getLong(0);
        if (number == -2) {
        }
        return number;
    }


    public String getItemFilePath(long rowId)  {
        String tableName = "ITEMS";
        String idColumnName = "_id";
        String columnName = "item_file_location";
        long id = rowId;
        String path = "0";
        String sql = "SELECT " + columnName + " from " + tableName + " WHERE "
                + idColumnName + " = '" + id + "' ;";
        Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToFirst();
        try {
            // A missing row leaves path as "0".
            path = cursor.getString(0);
        }
        catch (Exception e) {
            e.printStackTrace();
            return path;
        }
        return path;
    }

    public String getItemFlyerPageNumber(Long id) {
        String sql = "SELECT price from ITEMS WHERE _id = '" + id + "' ;";
        Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToFirst();
        return cursor.getString(0);
    }

    public String getFlyerSharedSerial(String flyerSerialNumber, int numberOfPages) {
        // numberOfPages is matched against image_page_number, so this reads the shared serial
        // stored on the flyer's last page. "-2" means no such page exists.
        String sharedSerial = "-2";
        //Query the database for the shared flyer using the image page number and the unique flyerSerialNumber created when created.
        String flyerSearch = "SELECT flyer_shared_serial_number from flyers WHERE image_page_number = ? AND flyer_serial_number = ? ;";
        Cursor c = database.rawQuery(flyerSearch, new String[]{String.valueOf(numberOfPages), flyerSerialNumber});
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            sharedSerial = c.getString(0);
        } else {
            sharedSerial = "-2";
        }
        return sharedSerial;
    }

    public double getStoreLatitude(String serialNumber) {
        String sql = "SELECT latitude_location FROM stores WHERE serial_number like ?;";
        Cursor cursor = database.rawQuery(sql, new String[]{serialNumber});
        cursor.moveToFirst();
        String s = "0";
        double lat = 0.0;
        try {
            s = cursor.getString(0);
        } catch (Exception e) {

        }
        // A missing store leaves the text at "0", giving 0.0. A stored value that is not a number
        // makes Double.valueOf throw.
        lat = Double.valueOf(s).doubleValue();
        return lat;
    }

    public Boolean clearStores() {
        return database.delete(
                "stores", null, null) !=0;
    }

    public String getFlyerPathBySharedSerial(String sharedSerial, int startPage) {
        int startPageChange = startPage;
        String sql = "SELECT local_storage_location from flyers WHERE image_page_number = ? AND flyer_shared_serial_number = ? ;";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(startPageChange), sharedSerial});
        cursor.moveToFirst();
        String flyerPath = "";
        try {
            flyerPath = cursor.getString(0);
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return flyerPath;
    }

    public boolean isItemInShoppingCart(Long rowId) {
        String sql = "SELECT * FROM items WHERE _id = " + rowId.intValue() + ";";
        Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToFirst();
        // Index 10 is in_shopping_cart only because of the column order in the items CREATE TABLE,
        // so reordering those columns changes what this reads. Only "X" counts as in the cart: the
        // empty string from insertItem and the single space from removeItemFromCart both read as
        // not in the cart. A missing row makes getString throw.
        String shoppingCart = cursor.getString(10);
        if (shoppingCart.equals("X")) {
            return true;
        } else {
            return false;
        }
    }

    public double getStoreLongitude(String serialNumber) {
        String sql = "SELECT longitude_location FROM stores WHERE serial_number like ?;";
        Cursor cursor = database.rawQuery(sql, new String[]{serialNumber});
        cursor.moveToFirst();
        String s = "0";
        double lng = 0.0;
        try {
            s = cursor.getString(0);
        } catch (Exception e) {

        }
        // A missing store gives 0.0, and a non-numeric stored value makes Double.valueOf throw, as
        // in getStoreLatitude.
        lng = Double.valueOf(s).doubleValue();
        return lng;
    }

    public PriceMatchDatabase open() {
        // Each call creates a new helper and replaces the static connection shared by all
        // instances.
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void addItemToCart(Long userRowID) {
        int rowId = (int) userRowID.longValue();
        // Define the updated row content.
        ContentValues updatedValues = new ContentValues();
        // Assign values for each column.
        updatedValues.put("in_shopping_cart", "X");
        String where = "_id=" + rowId;
        database.update("items", updatedValues, where, null);
    }

    public String getFlyerStoreSerial(String flyerSerialNumber) {
        String sql = "SELECT flyer_store_serial_number FROM flyers WHERE flyer_serial_number = ?;";
        Cursor cursor = database.rawQuery(sql, new String[]{flyerSerialNumber});
        cursor.moveToFirst();
        String s = "0";
        try {
            // No matching flyer leaves the result as "0".
            s = cursor.getString(0);
        } catch (Exception e) {

        }
        return s;
    }

    public void close() {
        // Closes only the helper made by this instance's open(), if it made one. The static
        // connection it produced becomes unusable for every instance.
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    public void removeItemFromCart(Long userRowID) {
        int rowId = (int) userRowID.longValue();
        // Define the updated row content.
        ContentValues updatedValues = new ContentValues();
        // Assign values for each column.
            updatedValues.put("in_shopping_cart", " ");
            // A single space marks an item taken out of the cart, and "X" marks one in it.
            String where = "_id=" + rowId;
            database.update("items", updatedValues, where, null);
    }

    public Cursor getFirstPageFlyers() {
        // Returns the information of the first page of every ad.
        Cursor c = database.rawQuery(
                "SELECT * FROM flyers WHERE image_page_number = 1 ORDER BY store_name COLLATE NOCASE ASC ",
                null);
        //Check for a null cursor before moving to the first row.
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public String getItemFavoriteList(Long id) {
        String sql = "SELECT store_favorite_list from ITEMS WHERE _id = '" + id + "' ;";
        Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToFirst();
        return cursor.getString(0);
    }

    public String getFlyerExpiry(String flyerSerialNumber) {
        String sql = "SELECT expires_on FROM flyers WHERE flyer_serial_number = ?;";
        Cursor cursor = database.rawQuery(sql, new String[]{flyerSerialNumber});
        cursor.moveToFirst();
        // No matching flyer returns "0" instead of a date.
        String s = "0";
        try {
            s = cursor.getString(0);
        } catch (Exception e) {

        }
        return s;
    }

    public Cursor getAllItems() {
        Cursor c = database.rawQuery(
                "SELECT items._id, items.item_file_location, items.item," +
                        " items.store_favorite_list, items.original_price, items.price," +
                        " items.long_description, items.expires_on, items.in_shopping_cart," +
                        " items.flyer_page_number, items.flyer_serial_number," +
                        " items.item_location_on_flyer_page," +
                        " items.flyer_shared_serial_number FROM items ORDER BY items.item COLLATE NOCASE ASC;",
                null);
        //Check for a null cursor before moving to the first row.
        if (c!= null) {
            c.moveToFirst();
        }

        return c;
    }

    public String getStoreSharedItems(String serialNumber) {
        String sql = "SELECT shared_items FROM stores WHERE serial_number = ?;";
        Cursor cursor = database.rawQuery(sql, new String[]{serialNumber});
        cursor.moveToFirst();
        String s = "0";
        try {
            s = cursor.getString(0);
        } catch (Exception e) {

        }
        return s;
    }

    public Cursor getItemFilesAndExpiry() {
        Cursor c = database.rawQuery(
                "SELECT item_file_location, expires_on, _id FROM items",
                null);
        //Check for a null cursor before moving to the first row.
        if (c!= null) {
            c.moveToFirst();
        }

        return c;
    }

    public String getStoreSerialBySharedItems(String itemSharedSerial) {
        String sql = "SELECT serial_number FROM stores WHERE shared_items = ?;";
        Cursor cursor = database.rawQuery(sql, new String[]{itemSharedSerial});
        cursor.moveToFirst();
        String s = "0";
        try {
            s = cursor.getString(0);
        } catch (Exception e) {
        }
        return s;
    }

    public String getStoreFriendlyName(String serialNumber) {
        String sql = "SELECT friendly_name FROM stores WHERE serial_number = ?;";
        Cursor cursor = database.rawQuery(sql, new String[]{serialNumber});
        cursor.moveToFirst();
        String s = "0";
        try {
            s = cursor.getString(0);
        } catch (Exception e) {

        }
        return s;
    }

    //Clear old flyer table and all associated flyer data
    public boolean clearFlyers() {
        return database.delete(
                "flyers", null, null) !=0;
    }

    //Count the online items that carry a shared serial number
    public int countOnlineItemsBySharedSerial(String sharedSerialNumber) {
        // Without wildcards, like matches the serial exactly apart from ASCII case.
        String sql = "SELECT * from online_items WHERE flyer_shared_serial_number like ?";
        Cursor cursor = database.rawQuery(sql, new String[]{sharedSerialNumber});
        cursor.moveToFirst();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    //Clear all items that are not favorites
    public boolean deleteNonFavoriteItems() {
        // Only rows marked "Favorite" survive. Rows marked "List" are deleted along with the rest.
        // Returns true when at least one row went.
        return database.delete(
                "items", "store_favorite_list!=?", new String[]{"Favorite"}) !=0;
    }

    public int getLastFlyerId() {
        int result;
        String sql = "SELECT * FROM flyers ORDER BY _id DESC LIMIT 1";
        Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToFirst();
        try {
            // Column 0 of SELECT * on flyers is _id. An empty table makes getInt throw, which
            // turns into 0.
            result  = cursor.getInt(0);
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    //Get each expired flyer and delete it from the database.
    public int deleteExpiredFlyers(){

        String getUnfilteredItems = "SELECT _id, expires_on, local_storage_location FROM flyers";
        Cursor cursor = database.rawQuery(getUnfilteredItems,null);
        // Ids are collected first and deleted only after the cursor has been read to the end, so
        // no rows vanish while it is still being walked. A flyer's row is still deleted when its
        // image file could not be removed.
        ArrayList<Long> iddArrayList = new ArrayList<Long>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                String curExpiresOn = cursor.getString(cursor.getColumnIndex("expires_on"));
                String curFileToDelete = cursor.getString(cursor.getColumnIndex("local_storage_location"));
                String idHold = cursor.getString(cursor.getColumnIndex("_id"));
                            Long curItemId = Long.valueOf(idHold);
                //If the flyer has expired, add it to be deleted in the loop after.
                if (Utilities.isAdExpired(curExpiresOn)) {

                    iddArrayList.add(curItemId);
                    // If there is a possibility to delete the main file, delete the file,
                    //   then try to remove the folder if it has no files.
                    File tempFile = new File(curFileToDelete);
                    boolean deleted = false;
                    try {
                        deleted = tempFile.delete();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (deleted) {
                        // The parent folder is only deleted when it holds no more files.
                        String folderName = tempFile.getParent();
                        File folderFile = new File(folderName);
                        if (folderFile.listFiles().length == 0) {
                            folderFile.delete();
                        }
                    }
                }

            } while (cursor.moveToNext());
        }
        cursor.close();

        //Make the changes to the database, if the flyers have expired.
        int deleted = 0;
        for (int i = 0; i < iddArrayList.size(); i++) {
            // Only deletes that remove exactly one row are counted in the result.
            if (database.delete("flyers", "_id=?", new String[]{iddArrayList.get(i).toString()}) == 1)
            {
                deleted++;
            }
        }
        return deleted;
    }

    public Cursor getListItems() {
        // Returns only rows marked "List" or "Favorite".
        String useSearch="SELECT _id, item, price from ITEMS WHERE store_favorite_list "
                + " = 'List' OR store_favorite_list  = 'Favorite' ;";

        Cursor c = database.rawQuery(useSearch, null);

        c.moveToFirst();

        return c;
    }

    public void deleteAllStores() {
        // Deletes all the stores in the table stores and does nothing else.
        database.delete("stores", null, null);
    }

    public Cursor getSharedItems(){
        return database.rawQuery("SELECT shared_items FROM stores;",null);
    }

    public Cursor getOnlineSharedSerials(){
        return database.rawQuery("SELECT flyer_shared_serial_number FROM online_items;",null);
    }
    private static class DatabaseHelper extends SQLiteOpenHelper {

        // Version of the database schema.
        private static final int databaseVersion = 37;

        public DatabaseHelper(Context context) {
            // Changing databaseVersion makes onUpgrade run on existing installs, and onUpgrade
            // discards every table.
            super(context, "PriceMatchHelper", null, databaseVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            //Setting up the flyers Table
            //The flyers table stores the path to the stored images (flyers)
            db.execSQL("CREATE TABLE flyers (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "store_name TEXT NOT NULL, " +
                    "store_location TEXT NOT NULL, " +
                    "local_storage_location TEXT NOT NULL, " +
                    "expires_on TEXT NOT NULL, " +
                    "number_of_pages TEXT NOT NULL, " +
                    "flyer_thumbnail_local_storage_location TEXT NOT NULL, " +
                    "image_page_number TEXT NOT NULL, " +
                    "flyer_serial_number TEXT NOT NULL, " +
                    "flyer_store_serial_number TEXT NOT NULL, " +
                    "flyer_shared_serial_number TEXT NOT NULL);");

            Log.i("PMH_LOG", "Should be building the SQL Databases!!!!!!!!!!!!!!!!!!!!");

            //Setting up the items table.
            //The items table stores the paths to item files and category information
            db.execSQL("CREATE TABLE items (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "item TEXT NOT NULL, " +
                    "price TEXT NOT NULL, " +
                    "original_price TEXT NOT NULL, " +
                    "long_description TEXT NOT NULL, " +
                    "item_location_on_flyer_page TEXT NOT NULL, " +
                    "flyer_page_number TEXT NOT NULL, " +
                    "item_file_location TEXT NOT NULL, " +
                    "store_favorite_list TEXT NOT NULL, " +
                    "expires_on TEXT NOT NULL, " +
                    "in_shopping_cart TEXT NOT NULL, " +
                    "flyer_serial_number TEXT NOT NULL, " +
                    "flyer_shared_serial_number TEXT NOT NULL);");

            //Setting up the stores table.
            //The stores table contains information for shared stores, city, and so on.
            db.execSQL("CREATE TABLE stores (" +
                    "id INTEGER PRIMARY KEY, " +
                    "name TEXT NOT NULL, " +
                    "city_location TEXT NOT NULL, " +
                    "state_location TEXT NOT NULL, " +
                    "country_location TEXT NOT NULL, " +
                    "latitude_location TEXT NOT NULL, " +
                    "longitude_location TEXT NOT NULL, " +
                    "image_url_location TEXT NOT NULL, " +
                    "friendly_name TEXT NOT NULL, " +
                    "serial_number TEXT NOT NULL, " +
                    "last_updated TEXT NOT NULL, " +
                    "shared_items TEXT NOT NULL );");

            //Setting up the online_items table.
            //The online_items table stores downloaded items date, key, and calculated value index.
            db.execSQL("CREATE TABLE online_items (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "item TEXT NOT NULL, " +
                    "price TEXT NOT NULL, " +
                    "original_price TEXT NOT NULL, " +
                    "long_description TEXT NOT NULL, " +
                    "Xcord_YCord_PageNumber TEXT NOT NULL, " +
                    "store_favorite_list TEXT NOT NULL, " +
                    "expires_on TEXT NOT NULL, " +
                    "flyer_serial_number TEXT NOT NULL, " +
                    "flyer_shared_serial_number TEXT NOT NULL, " +
                    "online_item_value_index TEXT NOT NULL, " +
                    "online_item_number_of_downloads TEXT NOT NULL, " +
                    "online_item_date_it_was_added TEXT NOT NULL, " +
                    "online_item_object_id TEXT NOT NULL);");
        }

        // Called when the database needs to be upgraded. The method will only be called if a database
        // already exists on disk with the same name, but its version is different than
        // the version of the database that exists on disk.
        // This one drops the tables, losing the old data.
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Delete the old databases and make a new one.
            db.execSQL("DROP TABLE IF EXISTS flyers");
            db.execSQL("DROP TABLE IF EXISTS items");
            db.execSQL("DROP TABLE IF EXISTS stores");
            db.execSQL("DROP TABLE IF EXISTS online_items");
            // Every table is dropped before being recreated, so any version change erases all
            // saved flyers, items, stores and online items.
            onCreate(db);
        }
    }

}
