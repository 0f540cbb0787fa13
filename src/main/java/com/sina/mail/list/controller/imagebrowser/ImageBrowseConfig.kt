package com.sina.mail.list.controller.imagebrowser

/**
 * The browser's listener settings under the names ImageBrowseActivity reads; they are the static
 * fields of [ImageBrowseState].
 */
object ImageBrowseConfig {

    /** Page listener handed to ViewPageAdapter (= ImageBrowseState.listener). */
    var pageListener: com.jelly.mango.adapter.PageListener?
        get() = ImageBrowseState.listener
        set(value) {
            // Nothing is stored here; the value lives in ImageBrowseState's static field and stays
            // there until set to null.
            ImageBrowseState.listener = value
        }

    /** Told the selected page position (= ImageBrowseState.imageSelectListener). */
    var browseListener: com.jelly.mango.ImageSelectListener?
        get() = ImageBrowseState.imageSelectListener
        set(value) {
            ImageBrowseState.imageSelectListener = value
        }
}
