/*
 * Keeps an ordered set of selected images with no duplicates, and offers membership checks, a
 * 1-based position lookup and list copies of the selection.
 */
package com.sina.mail.list.controller.imagebrowser;

import com.jelly.mango.MultiplexImage;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class CheckedImageSelector {

    /**
     * LinkedHashSet keeps insertion order for indexOfImage and toList, and drops an image already
     * present as judged by MultiplexImage equals and hashCode.
     */
    private Set<MultiplexImage> images = new LinkedHashSet<>();

    public CheckedImageSelector(MultiplexImage image) {
        if(image!=null){
            images.add(image);
        }
    }

    public CheckedImageSelector(ArrayList<MultiplexImage> images) {
        if(images!=null&&images.size()>0) this.images.addAll(images);

    }

    public void addImage(MultiplexImage image) {
        images.add(image);
    }

    public void removeImage(MultiplexImage image) {
        images.remove(image);
    }

    public void clearImages() {
        images.clear();
    }

    public boolean containsImage(MultiplexImage image) {
        return images.contains(image);
    }

    public int indexOfImage(MultiplexImage image) {
        List<MultiplexImage> list = new ArrayList<>(images);
        int index = list.indexOf(image);

        // Positions start at 1, so with [a, b] indexOfImage(b) gives 2; an absent image gives
        // Integer.MIN_VALUE.
        return index == -1 ? Integer.MIN_VALUE : index + 1;
    }

    public ArrayList<MultiplexImage> toList() {
        return new ArrayList<MultiplexImage>(images);
    }

    public int size() {
        return images.size();
    }
}
