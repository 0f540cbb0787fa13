/*
 * Reuses DefaultElementBinder and changes only the text style to a bold default typeface at the
 * textTitleS pixel size; BinderRegistry returns it for type 2.
 */
package com.sina.mail.list.controller.slist

import android.graphics.Typeface
import android.support.v7.widget.AppCompatEditText
import android.util.TypedValue
import com.sina.mail.list.R
import com.sina.mail.list.model.entity.MailElement

class TitleBinder : DefaultElementBinder() {
    override fun applyTextStyle(et: AppCompatEditText, element: MailElement) {
        et.setTextSize(TypedValue.COMPLEX_UNIT_PX, et.context.resources.getDimension(R.dimen.textTitleS))
        et.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
    }
}
