/*
 * Static helpers that move, scale and fade views using fixed pixel offsets and timings. The slides
 * and fades use the legacy view Animation classes with fill-after, so a view stays drawn at its
 * last transform. The pulse effects use ObjectAnimator on scaleX and scaleY. Multi-stage effects
 * start each next stage from the previous stage's end callback. Some methods report completion by
 * posting an empty message with what 3 or 9 to a Handler the caller supplies, and no state is kept
 * between calls.
 */
package com.lenovo.safecenter.antivirus.support;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.lenovo.safecenter.antivirus.R;
import com.zenderen.utils.Interpolator.QuadInterpolator;
import com.zenderen.utils.Interpolator.QuartInterpolator;
import com.zenderen.utils.log.LogUtil;

import zui.widget.ListViewX;

/**
 * Holds no fields. The synchronized static methods lock on the class only while they build and
 * start an animation. Their end callbacks run later, after the lock is released, so the lock does
 * not stop two animations from overlapping on screen.
 */
public class AnimationUtils {

    /**
     * Slides the view one 180-pixel slot further left, from -180*num to -180*(num+1). For num = 2
     * it moves from -360 to -540 in 50 ms. View animations move only the drawing, so the view's
     * layout position and touch area stay where they were.
     */
    public static void scanTransAnimation(View view,int num){

        // Arguments are fromX, toX, fromY, toY in absolute pixels relative to the view's laid-out
        // position. Only X changes.
        TranslateAnimation transLater = new TranslateAnimation(
                num*-180, (num+1)*-180, 0, 0);
        transLater.setDuration(50);
        transLater.setRepeatCount(0);
        // Fill-after holds the end offset once the 50 ms run is over. Without it, the view would
        // snap back to offset 0.
        transLater.setFillAfter(true);
        transLater.setFillEnabled(true);
        // setAnimation followed by start() marks the animation to begin on the view's next drawn
        // frame. Unlike startAnimation, it does not itself request a redraw.
        view.setAnimation(transLater);
        transLater.start();

    }

    /**
     * Same single 50 ms step as scanTransAnimation(view, 0): from 0 to -180.
     */
    public static synchronized void scanTransAnimation(View view){

        TranslateAnimation transLater = new TranslateAnimation(
                0, -180, 0, 0);
        transLater.setDuration(50);
        transLater.setRepeatCount(0);
        transLater.setFillAfter(true);
        transLater.setFillEnabled(true);
        view.setAnimation(transLater);
        transLater.start();
    }

    /**
     * Places the view num slots to the left of a 900-pixel offset, from 900 to 900-180*num. For
     * example, num = 3 ends at 360 and num = 5 ends at 0.
     */
    public static void scanTransAnimation2(View view,int num){

        TranslateAnimation transLater = new TranslateAnimation(
                900, 900-180*num, 0, 0);
        // A duration of 0 makes the animation land on its end value on its first frame, so the
        // view jumps rather than slides, and fill-after keeps it there.
        transLater.setDuration(0);
        transLater.setRepeatCount(0);
        transLater.setFillAfter(true);
        transLater.setFillEnabled(true);
        view.setAnimation(transLater);
        transLater.start();
    }

    /**
     * Moves the view left in two 180-pixel hops, 390 to 210 and then 210 to 30. Each hop follows a
     * 50 ms start offset and lasts 1 ms, so the hops land about 50 ms apart. Message 3 is posted
     * only after the second hop ends.
     */
    public static synchronized void scanTransAnimation2(final View scan_items,final Handler handler){
        TranslateAnimation transLater = new TranslateAnimation(
                390, 210, 0, 0);
        transLater.setDuration(1);
        transLater.setRepeatCount(0);
        transLater.setFillAfter(true);
        transLater.setFillEnabled(true);
        // The 50 ms offset is the pause before the hop. The 1 ms duration makes the hop itself
        // effectively instant.
        transLater.setStartOffset(50);

        scan_items.setAnimation(transLater);
        // The listener is attached before start(), so it is in place when the first hop ends.
        transLater.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // Installing the second hop on the same view replaces the first one, which is what
            // chains them. Its start X of 210 equals the first hop's end, so the view does not
            // jump between hops.
            @Override
            public void onAnimationEnd(Animation animation) {

                // second step of the slide, chained after the first one ends
                TranslateAnimation transLater = new TranslateAnimation(
                        210, 30, 0, 0);
                transLater.setDuration(1);
                transLater.setRepeatCount(0);
                transLater.setFillAfter(true);
                transLater.setFillEnabled(true);
                transLater.setStartOffset(50);

                scan_items.setAnimation(transLater);
                // start() here resets the animation's start to the next frame, and the 50 ms
                // offset counts from there.
                transLater.start();
                // The listener is attached just after start(). It still catches the end because
                // the offset and duration finish on a later frame.
                transLater.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // With a null handler the chain simply ends, leaving the view resting at X
                        // offset 30.
                        if (handler != null) {
                            Log.i("Morgan", "handler.sendEmptyMessage(3);");
                            handler.sendEmptyMessage(3);
                        }
                    }
                });

            }
        });


        // The first hop is started only after its listener chain is wired, so no stage can end
        // before its follow-up exists.
        transLater.start();

    }

    /**
     * Slides the view from X offset 900 to 30 in one 300 ms eased move, ending at the same offset
     * 30 as the two-hop method above, then posts message 3. The handler is called without a null
     * check, so callers must pass a non-null one.
     */
    public static synchronized void scanTransMiddleAnimation(View view,final Handler handler){

        TranslateAnimation transLater = new TranslateAnimation(
                900, 30, 0, 0);
        transLater.setDuration(300);
        transLater.setRepeatCount(0);
        transLater.setFillAfter(true);
        transLater.setFillEnabled(true);
        transLater.setInterpolator(new QuadInterpolator((byte) 1));
        // The end callback fires once, after the whole 300 ms slide.
        transLater.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                handler.sendEmptyMessage(3);
            }
        });

        view.setAnimation(transLater);
        transLater.start();

    }

    /**
     * Moves one slot left, from -180*(i+1) to -180*(i+2), over 300 ms with easing. For i = 0 this
     * is -180 to -360, the same span as scanTransAnimation(view, 1) but six times slower. Its
     * listener is empty, so no completion signal is given.
     */
    public static void scanTransdispAnimation(View view,int i){
        TranslateAnimation transLater = new TranslateAnimation(
                -180-180*i, -360-180*i, 0, 0);
        transLater.setDuration(300);
        transLater.setRepeatCount(0);
        transLater.setFillAfter(true);
        transLater.setFillEnabled(true);
        transLater.setInterpolator(new QuadInterpolator((byte) 1));

        transLater.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        view.setAnimation(transLater);
        transLater.start();

    }

    /**
     * Gives each image a pulse in three chained stages: scale 1.0 to 0.97 over 270 ms, 0.97 to
     * 1.03 over 180 ms, and 1.03 back to 1.0 over 300 ms. The first image settles after 750 ms.
     * The second image runs the same pulse 90 ms behind and settles at about 840 ms. Nothing is
     * reported to the caller.
     */
    public static void AnimationZoomStart(ImageView iv,ImageView iv1){

        // shrink, overshoot, then settle back; the second view follows with a delay
        PropertyValuesHolder k = PropertyValuesHolder.ofFloat("scaleX", 1.0f,0.97f);
        PropertyValuesHolder k1 = PropertyValuesHolder.ofFloat("scaleY", 1.0f,0.97f);
        // One ObjectAnimator drives scaleX and scaleY together through the view's setters. This
        // scales about the view's pivot, which defaults to its centre.
        final ObjectAnimator kk = ObjectAnimator.ofPropertyValuesHolder(iv,k,k1);
        kk.setDuration(270).start();

        // The listener is added just after start(). The 270 ms run ends on a later frame, so the
        // end callback still arrives and launches the next stage.
        kk.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // Starts at 0.97, the value the shrink left, so the change into the grow stage is
                // continuous.
                PropertyValuesHolder k = PropertyValuesHolder.ofFloat("scaleX", 0.97f,1.03f);
                PropertyValuesHolder k1 = PropertyValuesHolder.ofFloat("scaleY", 0.97f,1.03f);
                final ObjectAnimator kk1 = ObjectAnimator.ofPropertyValuesHolder(iv,k,k1).setDuration(180);
                kk1.start();
                // Chaining from this stage's end keeps the overshoot and the settle in strict
                // order on the same view.
                kk1.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The settle back to full size has no listener, so the chain for this view
                        // stops here.
                        PropertyValuesHolder k = PropertyValuesHolder.ofFloat("scaleX", 1.03f,1.0f);
                        PropertyValuesHolder k1 = PropertyValuesHolder.ofFloat("scaleY", 1.03f,1.0f);
                        ObjectAnimator kk2 = ObjectAnimator.ofPropertyValuesHolder(iv,k,k1).setDuration(300);
                        kk2.start();
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
            };
            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });


        PropertyValuesHolder k_2 = PropertyValuesHolder.ofFloat("scaleX", 1.0f,0.97f);
        PropertyValuesHolder k1_2 = PropertyValuesHolder.ofFloat("scaleY", 1.0f,0.97f);
        // Built from the holders k and k1, so iv1 gets the same 1.0 to 0.97 shrink values as iv.
        final ObjectAnimator kk_2 = ObjectAnimator.ofPropertyValuesHolder(iv1,k,k1);
        // The 90 ms start delay is what staggers iv1 behind iv. It is set before start() so that
        // it applies to this run.
        kk_2.setStartDelay(90);
        kk_2.setDuration(270).start();

        // Same grow-then-settle chain as for iv, driven from iv1's own end callbacks, so the two
        // views never wait on each other.
        kk_2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                PropertyValuesHolder k = PropertyValuesHolder.ofFloat("scaleX", 0.97f,1.03f);
                PropertyValuesHolder k1 = PropertyValuesHolder.ofFloat("scaleY", 0.97f,1.03f);
                final ObjectAnimator kk1 = ObjectAnimator.ofPropertyValuesHolder(iv1,k,k1).setDuration(180);
                kk1.start();
                kk1.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        PropertyValuesHolder k = PropertyValuesHolder.ofFloat("scaleX", 1.03f,1.0f);
                        PropertyValuesHolder k1 = PropertyValuesHolder.ofFloat("scaleY", 1.03f,1.0f);
                        ObjectAnimator kk2 = ObjectAnimator.ofPropertyValuesHolder(iv1,k,k1).setDuration(300);
                        kk2.start();

                    }
                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
            };
            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

    }

    /**
     * Pops a single view out to 110% over 200 ms and back to 100% over another 200 ms, 400 ms in
     * all. The return stage is started from the grow stage's end callback.
     */
    public static void AnimationZoomStart(final View iv){

        PropertyValuesHolder k = PropertyValuesHolder.ofFloat("scaleX", 1.0f,1.1f);
        PropertyValuesHolder k1 = PropertyValuesHolder.ofFloat("scaleY", 1.0f,1.1f);
        ObjectAnimator kk = ObjectAnimator.ofPropertyValuesHolder(iv,k,k1);
        // Both stages use the same interpolator setting, so the grow and the return have matching
        // easing.
        kk.setInterpolator(new QuadInterpolator((byte) 2));
        kk.setDuration(200).start();

        kk.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                PropertyValuesHolder k = PropertyValuesHolder.ofFloat("scaleX", 1.1f,1.0f);
                PropertyValuesHolder k1 = PropertyValuesHolder.ofFloat("scaleY", 1.1f,1.0f);
                // Starts at 1.1, where the grow stage stopped, so there is no visible jump. Its
                // listener is empty, so the caller gets no signal.
                ObjectAnimator kk1 = ObjectAnimator.ofPropertyValuesHolder(iv,k,k1);
                kk1.setInterpolator(new QuadInterpolator((byte) 2));
                kk1.setDuration(200).start();
                kk1.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });

            };
            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    public static void AnimationZoomStart2(ImageView iv,ImageView iv1,final Handler handler){

        // same as AnimationZoomStart, but notifies the handler once the first view settles
        PropertyValuesHolder k = PropertyValuesHolder.ofFloat("scaleX", 1.0f,0.97f);
        PropertyValuesHolder k1 = PropertyValuesHolder.ofFloat("scaleY", 1.0f,0.97f);
        final ObjectAnimator kk = ObjectAnimator.ofPropertyValuesHolder(iv,k,k1);
        kk.setDuration(270).start();

        kk.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // Same 0.97 to 1.03 overshoot as in AnimationZoomStart. This chain differs only in
                // the handler call below.
                PropertyValuesHolder k = PropertyValuesHolder.ofFloat("scaleX", 0.97f,1.03f);
                PropertyValuesHolder k1 = PropertyValuesHolder.ofFloat("scaleY", 0.97f,1.03f);
                final ObjectAnimator kk1 = ObjectAnimator.ofPropertyValuesHolder(iv,k,k1).setDuration(180);
                kk1.start();
                kk1.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        PropertyValuesHolder k = PropertyValuesHolder.ofFloat("scaleX", 1.03f,1.0f);
                        PropertyValuesHolder k1 = PropertyValuesHolder.ofFloat("scaleY", 1.03f,1.0f);
                        ObjectAnimator kk2 = ObjectAnimator.ofPropertyValuesHolder(iv,k,k1).setDuration(300);
                        kk2.start();
                        // Message 9 is posted as iv's final 300 ms settle starts, at about 450 ms
                        // (270 + 180), not when the settle ends. iv1's pulse, 90 ms behind, is
                        // still running at that point.
                        if (handler != null) {
                            handler.sendEmptyMessage(9);
                        }
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
            };
            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });


        PropertyValuesHolder k_2 = PropertyValuesHolder.ofFloat("scaleX", 1.0f,0.97f);
        PropertyValuesHolder k1_2 = PropertyValuesHolder.ofFloat("scaleY", 1.0f,0.97f);
        final ObjectAnimator kk_2 = ObjectAnimator.ofPropertyValuesHolder(iv1,k,k1);
        kk_2.setStartDelay(90);
        kk_2.setDuration(270).start();

        // iv1's chain posts nothing, so the handler hears only from iv's chain.
        kk_2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                PropertyValuesHolder k = PropertyValuesHolder.ofFloat("scaleX", 0.97f,1.03f);
                PropertyValuesHolder k1 = PropertyValuesHolder.ofFloat("scaleY", 0.97f,1.03f);
                final ObjectAnimator kk1 = ObjectAnimator.ofPropertyValuesHolder(iv1,k,k1).setDuration(180);
                kk1.start();
                kk1.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        PropertyValuesHolder k = PropertyValuesHolder.ofFloat("scaleX", 1.03f,1.0f);
                        PropertyValuesHolder k1 = PropertyValuesHolder.ofFloat("scaleY", 1.03f,1.0f);
                        ObjectAnimator kk2 = ObjectAnimator.ofPropertyValuesHolder(iv1,k,k1).setDuration(300);
                        kk2.start();

                    }
                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
            };
            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

    }

    /**
     * Lifts the view 180 pixels while fading it from opaque to transparent, both over 210 ms, run
     * together as one set. Fill-after on the set leaves the view drawn transparent and raised. Its
     * layout slot and its visibility flag are unchanged.
     */
    public static synchronized void TransAlphaAnimation(final View view){
        TranslateAnimation transLater = new TranslateAnimation(
                0, 0, 0, -180);
        transLater.setDuration(210);
        transLater.setRepeatCount(0);
        transLater.setFillAfter(true);
        transLater.setFillEnabled(true);
        transLater.setInterpolator(new QuartInterpolator((byte) 0));

        AlphaAnimation alphaLater = new AlphaAnimation( 1,0);
        alphaLater.setRepeatCount(0);
        alphaLater.setDuration(210);
        alphaLater.setFillAfter(true);
        transLater.setFillEnabled(true);
        alphaLater.setInterpolator(new LinearInterpolator());

        // Both children start at the same moment, because the set, not each child, is what is
        // started on the view.
        AnimationSet set1 = new AnimationSet(true);
        set1.addAnimation(alphaLater);
        set1.addAnimation(transLater);
        set1.setFillAfter(true);
        set1.setFillEnabled(true);

        // startAnimation installs the set and requests a redraw, so the set begins on the next
        // frame. The listener attached just after it still catches the end.
        view.startAnimation(set1);
        set1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
    }

    /**
     * Runs the same 210 ms lift-and-fade as the one-view overload, then scrolls the scroller's
     * content. scrollTo is absolute: scroll_length = 360 lands at scrollX 360 whatever the offset
     * was before, and it also resets any vertical scroll to 0.
     */
    public static synchronized void TransAlphaAnimation(final View view, final View scroller, final int scroll_length ){
        TranslateAnimation transLater = new TranslateAnimation(
                0, 0, 0, -180);
        transLater.setDuration(210);
        transLater.setRepeatCount(0);
        transLater.setFillAfter(true);
        transLater.setFillEnabled(true);
        transLater.setInterpolator(new QuartInterpolator((byte) 0));

        AlphaAnimation alphaLater = new AlphaAnimation( 1,0);
        alphaLater.setRepeatCount(0);
        alphaLater.setDuration(210);
        alphaLater.setFillAfter(true);
        transLater.setFillEnabled(true);
        alphaLater.setInterpolator(new LinearInterpolator());

        AnimationSet set1 = new AnimationSet(true);
        set1.addAnimation(alphaLater);
        set1.addAnimation(transLater);
        set1.setFillAfter(true);
        set1.setFillEnabled(true);

        // The set is started before its listener is attached. This works because the set ends on a
        // later frame, not during this call.
        view.startAnimation(set1);
        set1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs only once the fade has finished, so the scroll change waits for the whole
                // 210 ms.
                scroller.scrollTo(scroll_length, 0);
            }
        });
    }
    /**
     * Slides the view in from 390 pixels left of its layout position, arriving there over 210 ms.
     * Because it ends at offset 0, fill-after leaves the view drawn at its own position.
     */
    public static void TransbackAnimation(final View view){
        TranslateAnimation transLater = new TranslateAnimation(
                -390, 0, 0, 0);
        transLater.setDuration(210);
        transLater.setRepeatCount(0);
        transLater.setInterpolator(new QuadInterpolator((byte) 1));
        transLater.setFillAfter(true);
        transLater.setFillEnabled(true);

        view.startAnimation(transLater);
    }

    /**
     * Runs the lift-and-fade on v, lifting it 180 pixels, then on v1 to v4 in turn, each lifting
     * 99 pixels. Each stage takes 210 ms, so five stages finish after about 1050 ms. v is animated
     * without a visibility check.
     */
    public static synchronized void TransAlphaAnimation5(final View v,final View v1,final View v2,final View v3,final View v4){
        // fade out v, then each following visible view in turn
        TranslateAnimation transLater = new TranslateAnimation(
                0, 0, 0, -180);
        transLater.setDuration(210);
        transLater.setRepeatCount(0);
        transLater.setFillAfter(true);
        transLater.setFillEnabled(true);
        transLater.setInterpolator(new QuartInterpolator((byte) 0));

        AlphaAnimation alphaLater = new AlphaAnimation( 1,0);
        alphaLater.setRepeatCount(0);
        alphaLater.setDuration(210);
        alphaLater.setFillAfter(true);
        transLater.setFillEnabled(true);
        alphaLater.setInterpolator(new LinearInterpolator());

        // Stage one is built the same way as in TransAlphaAnimation, and every later stage is
        // started from this set's end callback.
        AnimationSet set1 = new AnimationSet(true);
        set1.addAnimation(alphaLater);
        set1.addAnimation(transLater);
        set1.setFillAfter(true);
        set1.setFillEnabled(true);

        v.startAnimation(set1);
        set1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // v1's visibility is read when v's fade ends, not when the method was called. If
                // v1 is INVISIBLE or GONE, the chain stops here and v2 to v4 never animate, even
                // if they are visible.
                if(v1.getVisibility()== View.VISIBLE){
                    // Later views rise 99 pixels instead of the 180 used for v, so they travel a
                    // shorter distance over the same 210 ms.
                    TranslateAnimation transLater = new TranslateAnimation(
                            0, 0, 0, -99);
                    transLater.setDuration(210);
                    transLater.setRepeatCount(0);
                    transLater.setFillAfter(true);
                    transLater.setFillEnabled(true);
                    transLater.setInterpolator(new QuartInterpolator((byte) 0));

                    AlphaAnimation alphaLater = new AlphaAnimation( 1,0);
                    alphaLater.setRepeatCount(0);
                    alphaLater.setDuration(210);
                    alphaLater.setFillAfter(true);
                    transLater.setFillEnabled(true);
                    alphaLater.setInterpolator(new LinearInterpolator());

                    // Each stage builds its own set, hiding the outer names. Each view therefore
                    // keeps its own fill-after state and listener.
                    AnimationSet set1 = new AnimationSet(true);
                    set1.addAnimation(alphaLater);
                    set1.addAnimation(transLater);
                    set1.setFillAfter(true);
                    set1.setFillEnabled(true);

                    v1.startAnimation(set1);
                    set1.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            // A v2 that is not VISIBLE ends the chain here, leaving v3 and v4
                            // untouched.
                            if(v2.getVisibility()== View.VISIBLE){


                                TranslateAnimation transLater = new TranslateAnimation(
                                        0, 0, 0, -99);
                                transLater.setDuration(210);
                                transLater.setRepeatCount(0);
                                transLater.setFillAfter(true);
                                transLater.setFillEnabled(true);
                                transLater.setInterpolator(new QuartInterpolator((byte) 0));

                                AlphaAnimation alphaLater = new AlphaAnimation( 1,0);
                                alphaLater.setRepeatCount(0);
                                alphaLater.setDuration(210);
                                alphaLater.setFillAfter(true);
                                transLater.setFillEnabled(true);
                                alphaLater.setInterpolator(new LinearInterpolator());

                                AnimationSet set1 = new AnimationSet(true);
                                set1.addAnimation(alphaLater);
                                set1.addAnimation(transLater);
                                set1.setFillAfter(true);
                                set1.setFillEnabled(true);

                                v2.startAnimation(set1);
                                set1.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {

                                        // A v3 that is not VISIBLE ends the chain here, leaving v4
                                        // untouched.
                                        if(v3.getVisibility()== View.VISIBLE){
                                            TranslateAnimation transLater = new TranslateAnimation(
                                                    0, 0, 0, -99);
                                            transLater.setDuration(210);
                                            transLater.setRepeatCount(0);
                                            transLater.setFillAfter(true);
                                            transLater.setFillEnabled(true);
                                            transLater.setInterpolator(new QuartInterpolator((byte) 0));

                                            AlphaAnimation alphaLater = new AlphaAnimation( 1,0);
                                            alphaLater.setRepeatCount(0);
                                            alphaLater.setDuration(210);
                                            alphaLater.setFillAfter(true);
                                            transLater.setFillEnabled(true);
                                            alphaLater.setInterpolator(new LinearInterpolator());

                                            AnimationSet set1 = new AnimationSet(true);
                                            set1.addAnimation(alphaLater);
                                            set1.addAnimation(transLater);
                                            set1.setFillAfter(true);
                                            set1.setFillEnabled(true);

                                            v3.startAnimation(set1);
                                            set1.setAnimationListener(new Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart(Animation animation) {

                                                }

                                                @Override
                                                public void onAnimationRepeat(Animation animation) {

                                                }

                                                @Override
                                                public void onAnimationEnd(Animation animation) {

                                                    // Final check. A v4 that is not VISIBLE is simply
                                                    // skipped.
                                                    if(v4.getVisibility()== View.VISIBLE){
                                                        TranslateAnimation transLater = new TranslateAnimation(
                                                                0, 0, 0, -99);
                                                        transLater.setDuration(210);
                                                        transLater.setRepeatCount(0);
                                                        transLater.setFillAfter(true);
                                                        transLater.setFillEnabled(true);
                                                        transLater.setInterpolator(new QuartInterpolator((byte) 0));

                                                        AlphaAnimation alphaLater = new AlphaAnimation( 1,0);
                                                        alphaLater.setRepeatCount(0);
                                                        alphaLater.setDuration(210);
                                                        alphaLater.setFillAfter(true);
                                                        transLater.setFillEnabled(true);
                                                        alphaLater.setInterpolator(new LinearInterpolator());

                                                        AnimationSet set1 = new AnimationSet(true);
                                                        set1.addAnimation(alphaLater);
                                                        set1.addAnimation(transLater);
                                                        set1.setFillAfter(true);
                                                        set1.setFillEnabled(true);

                                                        // Last stage. Its empty listener means nothing
                                                        // follows, and the caller gets no completion signal.
                                                        v4.startAnimation(set1);
                                                        set1.setAnimationListener(new Animation.AnimationListener() {
                                                            @Override
                                                            public void onAnimationStart(Animation animation) {

                                                            }

                                                            @Override
                                                            public void onAnimationRepeat(Animation animation) {

                                                            }

                                                            @Override
                                                            public void onAnimationEnd(Animation animation) {
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    });
                }



            }
        });
    }

    /**
     * Slides the view in from half its width to the right. For example, a 720-pixel-wide view
     * starts 360 pixels right of its slot and arrives there in 210 ms. getWidth() is 0 before the
     * view has been laid out, and then the slide has no horizontal travel.
     */
    public static synchronized void TransInFromRightAnimation(View view){
        TranslateAnimation transLater = new TranslateAnimation(
                view.getWidth()/2, 0, 0, 0);
        transLater.setDuration(210);
        transLater.setRepeatCount(0);
        transLater.setInterpolator(new QuadInterpolator((byte) 0));

        transLater.setFillAfter(true);
        transLater.setFillEnabled(true);

        // The view is left drawn at offset 0, its own position, when the slide ends.
        view.startAnimation(transLater);
    }

    /**
     * Slides the view right by its full width over 210 ms, then posts message 9. For example, a
     * 720-pixel view ends 720 pixels right of its slot, held there by fill-after. The handler is
     * called without a null check, so callers must pass a non-null one.
     */
    public static synchronized void TransOutToRightAnimation(View view ,final Handler mHandler){
        TranslateAnimation transLater = new TranslateAnimation(
                0, view.getWidth(), 0, 0);
        transLater.setDuration(210);
        transLater.setRepeatCount(0);
        transLater.setInterpolator(new QuadInterpolator((byte) 1));
        transLater.setFillAfter(true);
        transLater.setFillEnabled(true);

        // The translation is wrapped in a one-member set, and the end listener is attached to the
        // set rather than to the translation.
        AnimationSet set1 = new AnimationSet(true);
        set1.addAnimation(transLater);

        view.startAnimation(set1);
        set1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posted once, after the full 210 ms slide.
                mHandler.sendEmptyMessage(9);
            }
        });
    }

    /**
     * Loads the list_anim_in resource, replaces its interpolator, sets fill-after, and wraps it in
     * a LayoutAnimationController that applies it to the list's children from first to last.
     */
    public static void TransInFromRightAnimation(Context mContext,ListViewX mListView){
        // listview 进入动画
        LogUtil.i("AntiVirusMainActivity", "TransInFromRightAnimation  ##");
        Animation lAnimation = android.view.animation.AnimationUtils.loadAnimation(
                mContext, R.anim.list_anim_in);
        // An interpolator set in code replaces any interpolator the resource declares.
        lAnimation.setInterpolator(new QuadInterpolator((byte) 2));
        lAnimation.setFillAfter(true);

        // This replaces any layout-animation listener set earlier, including the one from the
        // Context overload of TransOutToRightAnimation. The listener only logs.
        mListView.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart( Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd( Animation animation) {
                LogUtil.i("AntiVirusMainActivity", "TransInFromRightAnimation end ##");

            }
        });
        LayoutAnimationController lLayoutAnimationController = new LayoutAnimationController(
                lAnimation);
        lLayoutAnimationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
        // The delay is a fraction of the child animation's duration. With a 300 ms child
        // animation, for example, each child would start 60 ms after the one before it.
        lLayoutAnimationController.setDelay(0.2f);
        // Each call replaces the list's previous controller, so the entry and exit methods
        // overwrite each other's setup on the same list.
        mListView.setLayoutAnimation(lLayoutAnimationController);
    }

    /**
     * Same staggered layout-animation setup as the entry method, but using the list_anim_out
     * resource. The end callback only logs.
     */
    public static synchronized void TransOutToRightAnimation(Context mContext,final Handler mHandler,ListViewX mListView){
        LogUtil.i("AntiVirusMainActivity", "TransOutToRightAnimation  ***");
        Animation lAnimation = android.view.animation.AnimationUtils
                .loadAnimation(mContext, R.anim.list_anim_out);
        lAnimation.setInterpolator(new QuadInterpolator((byte) 2));
        lAnimation.setFillAfter(true);

        // Setting this listener drops the one installed by the entry method, so after this call
        // only the exit log appears.
        mListView.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart( Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd( Animation animation) {
                LogUtil.i("AntiVirusMainActivity", "TransOutToRightAnimation end MSG_UI_DEAL_VIRUS ***");
            }
        });
        LayoutAnimationController lLayoutAnimationController = new LayoutAnimationController(
                lAnimation);
        lLayoutAnimationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
        // Uses the same 0.2 stagger and first-to-last order as the entry method, so items leave in
        // the order they arrived.
        lLayoutAnimationController.setDelay(0.2f);
        mListView.setLayoutAnimation(lLayoutAnimationController);
    }
}
