// Stand-in for Lottie's LottieAnimationView (served only as an AAR): it shows the first image of
// the animation's image folder and runs the animation's length (frames "ip" to "op" at "fr"
// frames a second, from the asset JSON) as an animator, so listeners, repeats and setFrame behave
// as in the library. It draws no vector shapes.
package com.airbnb.lottie;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LottieAnimationView extends ImageView {

    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private JSONObject composition;

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator.setInterpolator(new LinearInterpolator());
    }

    /** Loads the animation JSON from the assets; a running animation stops. */
    public void setAnimation(String assetName) {
        animator.cancel();
        // Loads synchronously and throws on a bad asset, whereas Lottie parses in the background
        // and reports failures through its failure listener.
        try (InputStream in = getContext().getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            composition = new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException("Unable to load animation " + assetName, e);
        }
        float frames = (float) (composition.optDouble("op") - composition.optDouble("ip"));
        animator.setDuration((long) (1000f * frames / (float) composition.optDouble("fr", 30)));
    }

    /** Shows the first image of the animation set last, from this folder. */
    public void setImageAssetsFolder(String imageFolder) {
        // Unlike Lottie, which only stores the folder, this reads the composition, so setAnimation
        // must come first; an animation with no image assets shows nothing.
        JSONArray assets = composition.optJSONArray("assets");
        if (assets == null || assets.length() == 0) return;
        String folder = imageFolder.endsWith("/") ? imageFolder : imageFolder + "/";
        try (InputStream in = getContext().getAssets().open(folder + assets.optJSONObject(0).optString("p"))) {
            setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            throw new IllegalStateException("Missing animation image in " + folder, e);
        }
    }

    public void setRepeatCount(int count) {
        animator.setRepeatCount(count);
    }

    public void setFrame(int frame) {
        float first = (float) composition.optDouble("ip");
        float frames = (float) composition.optDouble("op") - first;
        animator.setCurrentFraction(frames <= 0 ? 0 : (frame - first) / frames);
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    public void playAnimation() {
        animator.start();
    }
}
