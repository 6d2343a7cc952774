/*
 * Runs once per process before any screen. It registers the three ParseObject subclasses, then
 * initializes the Parse client with an application id, a client key and a server URL. The server
 * comes from the parseServer system property when that property is set, and from a built-in
 * default otherwise. Last, it sets up the shared ImageLoader with the default configuration.
 */
package com.bravano.pricematchhelperlite;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;
import com.parse.ParseObject;

// Starts the Parse backend and the image loader once for the whole app.
public class PriceMatchApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Parse requires subclasses to be registered before initialize so that queries hand back
		// these typed objects.
		ParseObject.registerSubclass(FlyerObject.class);
		ParseObject.registerSubclass(ItemObject.class);
		ParseObject.registerSubclass(StoreObject.class);
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId("YOUR_PARSE_APPLICATION_ID")
				.clientKey("YOUR_PARSE_CLIENT_KEY")
				.server(System.getProperty("parseServer", "https://parseapi.back4app.com/")).build());
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
