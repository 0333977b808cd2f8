// Stand-in for the iOSDialog library (not served by Maven Central): the positive button's listener.
package com.iOSDialog;

public interface iOSDialogClickListener {
    void onClick(iOSDialog dialog);
}
