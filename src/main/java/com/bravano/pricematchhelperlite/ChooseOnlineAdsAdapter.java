/*
 * Builds each row of a list of ads from ItemObject entries. Each row shows the store, item, sale
 * and original prices, description and expiry date. The expiry line turns red when
 * Utilities.isAdExpired reports the date has passed, and black otherwise. Rows handed back through
 * convertView are reused, and a new row is inflated only when none is given.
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

public class ChooseOnlineAdsAdapter extends ArrayAdapter<ItemObject>{


    /**
     * Context used to get the LayoutInflater for new rows.
     */
    private Context context;
    /**
     * The same list is passed to super, so the positions the adapter reports always index into it.
     */
    private List<ItemObject>  items;

    public ChooseOnlineAdsAdapter(Context context, List<ItemObject> items) {
            super(context, R.layout.choose_online_ads_row_item, items);
            this.context = context;
            this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Android passes back a row this method returned earlier, so every text and colour below
    	// must be set on each call, or a reused row would keep another ad's values.
    	View rowView = convertView;
    	if (rowView==null) {
    		
        	
    		LayoutInflater li = LayoutInflater.from(context); 
            
    		
             rowView = li.inflate(R.layout.choose_online_ads_row_item, null);
             
        }
    
        // Reads from the stored list by position, the same list the superclass counts.
        ItemObject item = items.get(position);

        TextView ad_store_name_textview = (TextView)rowView.findViewById(R.id.choose_online_ads_store_name);
        TextView ad_item_name_textview = (TextView)rowView.findViewById(R.id.choose_online_ads_item_name);
        TextView ad_sale_price_textview = (TextView)rowView.findViewById(R.id.choose_online_ads_sale_price);
        TextView ad_original_price_textview = (TextView)rowView.findViewById(R.id.choose_online_ads_original_price);
        TextView ad_expires_date_textview = (TextView)rowView.findViewById(R.id.choose_online_ads_valid_until);
        TextView ad_expires_prefix_textview = (TextView)rowView.findViewById(R.id.choose_online_ads_valid_until_prefix);
        TextView ad_long_description_textview = (TextView)rowView.findViewById(R.id.choose_online_ads_long_description);
        
        ad_item_name_textview.setText(item.getItemName());
        ad_store_name_textview.setText(item.getStoreName());
        ad_sale_price_textview.setText(item.getCurrentPrice());
        ad_original_price_textview.setText(item.getOrigPrice());
        ad_long_description_textview.setText(item.getLongDescription());
        String expiration_date = item.getFlyerValidUntil();
        ad_expires_date_textview.setText(expiration_date);
        
        //Begin colors
        
        Boolean isAdExpired = Utilities.isAdExpired(expiration_date);
        
        TextView store_zipcode_textview = (TextView)rowView.findViewById(R.id.choose_online_flyers_store_zipcode);
        
        // Both branches set the prefix text and both colours, so a reused red row turns black
        // again when its new ad is still valid.
        if(isAdExpired){
        	ad_expires_date_textview.setTextColor(Color.rgb(170, 1, 20));
        	ad_expires_prefix_textview.setText("Expired!! ->");
        	ad_expires_prefix_textview.setTextColor(Color.rgb(170, 1, 20));
        }else{
        	ad_expires_date_textview.setTextColor(Color.rgb(0, 0, 0));
        	ad_expires_prefix_textview.setText("Expires on ");
        	ad_expires_prefix_textview.setTextColor(Color.rgb(0, 0, 0));
        }

        return rowView;
    }

	    
	    

}
