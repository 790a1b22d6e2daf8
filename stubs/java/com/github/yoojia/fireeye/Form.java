// Stand-in for FireEye 2.x's com.github.yoojia.fireeye.Form (the library is not available here):
// finds the input fields inside a form view.
package com.github.yoojia.fireeye;

import android.view.View;
import android.widget.TextView;

public class Form {

    private final View form;

    public Form(View form) {
        this.form = form;
    }

    @SuppressWarnings("unchecked")
    public <T extends TextView> T byId(int id) {
        return (T) form.findViewById(id);
    }
}
