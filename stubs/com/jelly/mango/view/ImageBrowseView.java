// Stand-in for Mango (com.jelly.mango, modified copy): ImageBrowseView, the image-browse view the presenter drives.
package com.jelly.mango.view;

import android.content.Context;
import android.content.Intent;

import com.jelly.mango.MultiplexImage;

import java.util.List;

public interface ImageBrowseView {

    /** The intent that started the browser. */
    Intent getDataIntent();

    Context getMyContext();

    /** The position of the page shown. */
    int getPosition();

    /** Shows the images, starting at position. */
    void setImageBrowse(List<MultiplexImage> images, int position);
}
