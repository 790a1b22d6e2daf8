// Stand-in for FireEye 2.x's com.github.yoojia.fireeye.MessageDisplay (the library is not
// available here): how FireEye shows and clears the message of a field that fails its check.
package com.github.yoojia.fireeye;

import android.widget.TextView;

public interface MessageDisplay {

    void dismiss(TextView field);

    void show(TextView field, String message);
}
