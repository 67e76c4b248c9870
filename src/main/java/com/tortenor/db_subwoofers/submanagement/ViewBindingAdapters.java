/*
 * Static helpers that apply bound values to views: alpha, an image looked up by drawable name,
 * RelativeLayout alignment rules, a right-hand compound drawable, and a value-chosen listener. The
 * methods share no state. Only setImageResourceName relies on getResourceId, which reads a static
 * int field of AppResources.DrawableResources by reflection to turn a name into a resource id.
 */
package com.tortenor.db_subwoofers.submanagement;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortenor.db_subwoofers.submanagement.customViews.RepeatClickImageView;
import com.tortenor.db_subwoofers.submanagement.detail.action.OutOfBoxView;

import java.lang.reflect.Field;
import timber.log.Timber;

public final class ViewBindingAdapters {

    // Looks up a resource id by its field name in the given resource class, -1 if it is missing
    private static int getResourceId(String name, Class<?> classObject) {
        int resId = -1;

        try {
            Field field = classObject.getDeclaredField(name);
            // For a static field, the object passed to getInt is ignored, so passing the Field
            // itself still reads the static value.
            resId = field.getInt(field);
        } catch (Exception e) {
            Timber.e("Error getting the data for resource - %1$s", name);
        }

        return resId;
    }

    public static void setViewAlpha(View view, float alpha){
        view.setAlpha(alpha);
    }

    public static void setImageResourceName(ImageView view, String resourceName) {
        // A null name skips the lookup, so the view's image is cleared.
        Drawable image = null;

        if(resourceName != null) {
            image = android.support.v4.content.ContextCompat.getDrawable(view.getContext(), getResourceId(resourceName, AppResources.DrawableResources.class));
        }

        view.setImageDrawable(image);
    }

    public static void setAlignParentBottom(ImageView imageView, boolean alignToBottom) {
        // The cast requires the view's parent to be a RelativeLayout; layout params of any other
        // type throw ClassCastException here.
        RelativeLayout.LayoutParams mlParams = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
        // Passing false adds nothing and does not remove a rule added earlier.
        if(alignToBottom) {
            mlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        // Setting the params again makes the view pick up the added rule on its next layout.
        imageView.setLayoutParams(mlParams);
    }

    public static void setRightDrawable(TextView textView, Integer drawable) {
        // A null id clears all four compound drawables, not only the right one.
        if(drawable == null) {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, android.support.v4.content.ContextCompat.getDrawable(textView.getContext(), drawable), null);
        }
    }

    public static void bindValueChosenListener(RepeatClickImageView repeatClickView, OutOfBoxView outOfBoxView) {
        // The OutOfBoxView itself is registered as the listener, so values chosen on the
        // repeat-click view are delivered to it.
        repeatClickView.setOnValueChosenListener(outOfBoxView);
    }

    public static void setCenterVertical(ImageView imageView, boolean alignToCenterVeritcal) {
        // Same pattern as setAlignParentBottom: only true adds the rule, and false leaves existing
        // rules in place.
        RelativeLayout.LayoutParams mlParams = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
        if(alignToCenterVeritcal) {
            mlParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        imageView.setLayoutParams(mlParams);
    }

    public static void setCenterHorizontal(ImageView imageView, boolean alignToCenterHorizontal) {
        RelativeLayout.LayoutParams mlParams = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
        if(alignToCenterHorizontal) {
            mlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        imageView.setLayoutParams(mlParams);
    }
}
