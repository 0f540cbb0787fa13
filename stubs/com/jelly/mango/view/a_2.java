// Stand-in for Mango (com.jelly.mango, modified copy): the image-browse view the presenter drives; takes the names the code calls.
package com.jelly.mango.view;

import android.content.Context;
import android.content.Intent;

import com.jelly.mango.MultiplexImage;

import java.util.List;

public interface a_2 {

    /** The intent that started the browser. */
    Intent a();

    Context b();

    /** The position of the page shown. */
    int c();

    /** Shows the images, starting at position. */
    void a(List<MultiplexImage> images, int position);
}
