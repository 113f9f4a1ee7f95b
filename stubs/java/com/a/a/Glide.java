/* Stand-in for the image loader (not the real library): a request that puts the drawable resource
 * it was given into an ImageView. Size and decode format need no work for local drawables. */
package com.a.a;

import android.app.Fragment;
import android.content.Context;
import android.widget.ImageView;

import com.a.a.d.DecodeFormat;

public final class Glide {
    private Integer resource;

    private Glide() {
    }

    public static Glide a(Context context) {
        return new Glide();
    }

    public static Glide a(Fragment fragment) {
        return new Glide();
    }

    public static Glide b(Context context) {
        return new Glide();
    }

    public Glide a(Integer resource) {
        this.resource = resource;
        return this;
    }

    public Glide a() {
        return this;
    }

    public Glide a(int width, int height) {
        return this;
    }

    public Glide a(DecodeFormat format) {
        return this;
    }

    public void a(ImageView view) {
        view.setImageResource(resource);
    }
}
