/*
 * Shows one page of a four-page intro guide. The page index from the arguments picks two images
 * and a background colour, and the last page also reveals a start button that hands control back
 * to the host MainActivity. onViewCreated must run before updateViews, because it fills the
 * resource fields that updateViews reads. The generated subclass keeps that order by calling
 * updateViews from its view-binding callback after super.onViewCreated.
 */
package com.zallato.gallery.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.zallato.gallery.R;
import com.zallato.gallery.activity.MainActivity;
import com.zallato.gallery.util.AppLogger;

public class GuideFragment extends Fragment implements View.OnClickListener {

    ImageView firstImage;
    ImageView secondImage;
    View startButton;

    /**
     * Drawable and colour resource ids chosen per page; 0 means none was chosen, so the matching
     * setter is skipped.
     */
    int firstImageRes = 0;
    int secondImageRes = 0;
    int backgroundColor = 0;
    boolean showStartButton = false;
    private int position ;
    private Activity activity;

    /**
     * Needs firstImage, secondImage and startButton already bound. It sets each image only when a
     * resource was chosen and shows the button only on the last page.
     */
    void updateViews(){
        AppLogger.logDebug("GuideFrag:","afterViews");
        if (firstImageRes != 0) firstImage.setImageResource(firstImageRes);
        if (secondImageRes != 0) secondImage.setImageResource(secondImageRes);
        startButton.setVisibility(showStartButton ? View.VISIBLE : View.GONE);
        startButton.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A missing "position" key reads as 0 through Bundle.getInt, giving the first page. An
        // index outside 0–3 leaves every field at its default: no images, no background and a
        // hidden button.
        Bundle arguments = getArguments();
        position = arguments.getInt("position");
        switch (position){
            case 0:
                firstImageRes = R.drawable.guide_01_01;
                secondImageRes = R.drawable.guide_01_02;
                backgroundColor = R.color.cff8053;
                break;
            case 1:
                firstImageRes = R.drawable.guide_02_01;
                secondImageRes = R.drawable.guide_02_02;
                backgroundColor = R.color.c3d3a71;
                break;
            case 2:
                firstImageRes = R.drawable.guide_03_01;
                secondImageRes = R.drawable.guide_03_02;
                backgroundColor = R.color.c039c63;
                break;
            case 3:
                firstImageRes = R.drawable.guide_04_01;
                secondImageRes = R.drawable.guide_04_02;
                backgroundColor = R.color.cc2261a;
                showStartButton = true;
                break;
        }
        // backgroundColor holds a colour resource id, so it is resolved to a colour value before
        // being applied to the root view.
        if (backgroundColor != 0) view.setBackgroundColor(getResources().getColor(backgroundColor));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to its activity once detached.
        activity = null;
    }

    /**
     * Reached only through the start button wired in updateViews; the host activity is cast to
     * MainActivity.
     */
    @Override
    public void onClick(View v) {
        ((MainActivity)activity).routeOnLaunch();
    }
}
