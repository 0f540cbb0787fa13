// Stand-in for Matisse (com.zhihu.matisse): OnCheckedListener, told when the "original image" box changes.
package com.zhihu.matisse.listener;

public interface OnCheckedListener {
    void onCheck(boolean isChecked);
}
