/*
 * Turns a list of Parse flyer records into rows of the online flyer picker, one row per
 * FlyerObject, reusing a recycled row view when the list passes one in. Each row shows the store
 * name, expiry date and page count, says whether Utilities finds matching sale items stored
 * locally, and colours the expiry text red once Utilities reports the date as past.
 */
package com.bravano.pricematchhelperlite;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class FlyerListAdapter extends ArrayAdapter<FlyerObject> {


    private Context context;
    /**
     * The same list handed to ArrayAdapter, so getView reads the record at the position the
     * adapter counts over.
     */
    private List<FlyerObject> flyers;

    public FlyerListAdapter(Context context, List<FlyerObject> flyers) {
        super(context, R.layout.choose_online_flyers_row_item, flyers);

        this.context = context;
        this.flyers = flyers;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Only a fresh row is inflated; a recycled convertView still carries the texts and colours
        // of another flyer, so every field below is set again on each call.
        if (view == null) {

            LayoutInflater inflater = LayoutInflater.from(context);

            view = inflater.inflate(R.layout.choose_online_flyers_row_item, null);

        }

        // object item based on the position
        FlyerObject objectItem = flyers.get(position);

        // get the TextViews of the row
        TextView choose_online_flyers_store_name = (TextView) view.findViewById(R.id.choose_online_flyers_store_name);
        TextView expires_on_text = (TextView) view.findViewById(R.id.choose_online_flyers_expires_on_text);
        // This looks up the same view id as the zip code view fetched further down, so whatever
        // the local item branch writes last is what that view shows.
        TextView flyer_type = (TextView) view.findViewById(R.id.choose_online_flyers_store_zipcode);
        TextView choose_online_flyers_expires_on_prefix = (TextView) view.findViewById(R.id.choose_online_flyers_expires_on_prefix);

        //populate flyer picker dialog
        choose_online_flyers_store_name.setText(objectItem.getStoreName());

        String flyerValidUntil = objectItem.getExpiryDate();

        expires_on_text.setText(flyerValidUntil);

        //this is true or false depending on the date.
        Boolean expiredFlyer = Utilities.isAdExpired(flyerValidUntil);
        String singleSharedItem = objectItem.getSharedItems();

        Boolean localItem = Utilities.hasLocalItem(singleSharedItem, context);

        TextView choose_online_flyers_store_zipcode = (TextView) view.findViewById(R.id.choose_online_flyers_store_zipcode);
        choose_online_flyers_store_zipcode.setText(objectItem.getStoreLocationInfo());
        // Hiding it here is undone by the local item branch, which makes the same view visible
        // again with its own text.
        choose_online_flyers_store_zipcode.setVisibility(View.GONE);
        TextView choose_online_flyers_number_of_pages = (TextView) view.findViewById(R.id.choose_online_flyers_number_of_pages);
        choose_online_flyers_number_of_pages.setText(objectItem.getPageCount());

        if (localItem == false){

            flyer_type.setText("Click to browse!");
            flyer_type.setTextColor(Color.RED);
            flyer_type.setVisibility(TextView.VISIBLE);

        }else {

            // The text is the count from Utilities followed by a fixed suffix, for example 4 gives
            // "4 sale items found."
            flyer_type.setText(Utilities.getLocalItemCount(singleSharedItem, context) + " sale items found.");
            flyer_type.setTextColor(Color.BLUE);
            flyer_type.setVisibility(TextView.VISIBLE);

        }

        // Both branches set text and colour so a recycled row from an expired flyer does not stay
        // red for a current one.
        if (expiredFlyer){

            //color expiry date text red. this is middle text
            expires_on_text.setTextColor(Color.rgb(170,1,20)); //red -170-1-20
            choose_online_flyers_expires_on_prefix.setText("Expired!! ->");
            choose_online_flyers_expires_on_prefix.setTextColor(Color.rgb(170,1,20));

        }else{

            //color expiry date text black. this is middle text
            expires_on_text.setTextColor(Color.rgb(0,0,0)); //black -0-0-0
            choose_online_flyers_expires_on_prefix.setText("Expires on ");
            choose_online_flyers_expires_on_prefix.setTextColor(Color.rgb(0,0,0));


        }

        return view;

    }


}
