// Stand-in for Mango (com.jelly.mango, modified copy): ImageSelectListener, told the position of the page shown.
package com.jelly.mango;

public interface ImageSelectListener {
    void select(int position);
}
