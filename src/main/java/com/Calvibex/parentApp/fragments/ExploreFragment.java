/*
 * Inflates the explore layout and logs the width and height set in its image view's layout params.
 */
package com.Calvibex.parentApp.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.Calvibex.parentApp.R;

public class ExploreFragment extends Fragment {

    private ImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View explorelayout = inflater.inflate(R.layout.explore_layout, container, false);
        imageView=(ImageView)explorelayout.findViewById(R.id.imageView1);
        // These are layout-param values, so MATCH_PARENT and WRAP_CONTENT show as -1 and -2, not
        // pixels.
        Log.i("ExploreFragment", "width:"+imageView.getLayoutParams().width+"; height:"+imageView.getLayoutParams().height);
        return explorelayout;
    }
}
