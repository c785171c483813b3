// OnPerListener: answer to a permission request: all granted, and the first refused permission
// ("" when all are granted).
package com.brabevel.yypermissionlibrary.SDK;

public interface OnPerListener {
    void result(boolean isAllTrue, String realNeedPer);
}
