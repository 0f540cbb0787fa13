// Stand-in for Mango (com.jelly.mango, modified copy): the image-selected listener (told the position of the page shown); takes the name the code calls.
package com.jelly.mango;

public interface a_2 {
    void a(int position);
}
