package de.talvelia.simplenotes.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;

/**
 * Base adapter for note lists with a slide-in intro animation
 */
public abstract class NoteAdapter extends BaseAdapter {

    /**
     * The animation state is static and shared by every adapter instance.
     */
    private static boolean animate = false;
    private static int animationCount;
    private static int animationDelay;
    protected static boolean initializeAnimation= false;
    protected Context context;

    protected NoteAdapter(Context context) {
        this.context= context;
    }

    /**
     * Requests a list intro-animation
     *
     * @param viewCount Number of items that should be animated at most
     */
    public static void initializeAnimation(int viewCount) {
        // Only flags a pending animation; the instance overload later caps the count to what fits
        // on screen.
        initializeAnimation= true;
        animationCount= viewCount;
    }
    /**
     * Prepares the list intro-animation
     * <p>
     * Limits the number of animated items to the ones that fit into the list view and enables the animation.
     * </p>
     */
    protected void initializeAnimation(int listViewHeight, int noteHeight) {
        // Clears the request flag and restarts the delay from 0 for the first animated item.
        initializeAnimation= false;
        animationDelay= 0;
        //Calculates how many items will fill the whole list
        int availableViews= (int) Math.ceil((double) listViewHeight / (double)noteHeight);
        //Only the visible items are animated
        animationCount= Math.min(animationCount, availableViews);
        // Example: height 1000 and note height 180 give ceil(5.56) = 6, so a requested 10 becomes
        // 6. A note height of 0 gives Integer.MAX_VALUE, which leaves the count unchanged. With a
        // list height of 0 nothing fits, so nothing is animated.
        animate = animationCount > 0;
    }
    /**
     * Sets the animation to the given View if {@link #animate} is enabled
     * <p>
     * Animates all Views until {@link #animationCount} is zero<br/>
     * For more information see {@link #initializeAnimation}
     * </p>
     * @param view The view to animate
     */
    protected void listAnimation(View view) {
        if (animate) {
            Animation listAnimation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            listAnimation.setDuration(500); //For x ms
            // Offsets grow 0, 50, 100 ms, so the sixth item starts after 250 ms.
            listAnimation.setStartOffset(animationDelay);
            view.startAnimation(listAnimation);

            animationDelay += 50; //Every other item should be moved with 50ms delay
            animationCount--;
            // animate is only set for a count above zero, so the count reaches zero here.
            if(animationCount==0){
                animate=false; //Stop all animations
            }
        }
    }
}
