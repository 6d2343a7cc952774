package com.bravano.pricematchhelperlite;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

//This class is used to apply a font to all the text views inside a view
public class FontApplier {

    /**
     * Walks the view tree depth first and loads the asset font for every TextView, including
     * subclasses such as Button and EditText. An exception, e.g. a missing asset, is caught at the
     * view where it happens, so the other views are still visited.
     */
    public static void applyFont(final Context context, final View root, final String fontName) {

        try {

            if (root instanceof ViewGroup) { //if this root is a view group

                ViewGroup viewGroup = (ViewGroup) root; //cast it as a view group so that we can use the methods

                int childCount = viewGroup.getChildCount(); //get the number of child objects
                for (int i = 0; i < childCount; i++) //and for each one of them
                    applyFont(context, viewGroup.getChildAt(i), fontName); //we want to apply the font to each child object.

            } else if (root instanceof TextView) //then if the current root->child is an instance of TextView

                ((TextView) root).setTypeface(Typeface.createFromAsset(context.getAssets(), fontName));

                //when you call setTypeface on a TextView you can give it a typeface and we can extract one from the font using the context

        } catch (Exception error) {

            Log.e("PMH_LOG", String.format("Error occured when trying to apply %s font for %s view", fontName, root));
            error.printStackTrace();

        }

    }

}
