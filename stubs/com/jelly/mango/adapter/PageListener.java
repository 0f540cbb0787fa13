// Stand-in for Mango (com.jelly.mango, modified copy): the listener a page adapter holds; the code only stores it, so it declares nothing.
package com.jelly.mango.adapter;

public interface PageListener {
}
