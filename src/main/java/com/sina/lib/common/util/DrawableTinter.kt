package com.sina.lib.common.util

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.support.annotation.ColorInt
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat

class DrawableTinter {
    companion object {

        @JvmStatic
        fun tint(drawable: Drawable, @ColorInt color: Int): Drawable {
            // Tint is applied to the wrapped drawable, so callers must use the returned instance
            // rather than the argument; it is mutated, so other drawables of the same resource
            // keep their colour.
            val wrappedDrawable = DrawableCompat.wrap(drawable).mutate()
            DrawableCompat.setTintList(wrappedDrawable, ColorStateList.valueOf(color))
            return wrappedDrawable
        }

        fun getTintedDrawable(context: Context, @DrawableRes drawableRes: Int, @ColorRes colorRes: Int): Drawable {
            // Throws if the resource cannot be loaded instead of returning null.
            val drawableStub = ContextCompat.getDrawable(context, drawableRes)!!
            val wrappedDrawable = DrawableCompat.wrap(drawableStub).mutate()
            // The colour resource is resolved against this context, so themed colours follow the
            // context's theme.
            DrawableCompat.setTintList(wrappedDrawable, ColorStateList.valueOf(ContextCompat.getColor(context, colorRes)))
            return wrappedDrawable
        }
    }
}
