// Stand-in for FireEye 2.x's com.github.yoojia.fireeye.FireEye (the library is not available
// here). Working replacement: test() checks the registered fields in the order added, stops at the
// first failure, clears each checked field's message and shows the failing one's through the
// MessageDisplay (by default TextView.setError), and returns whether all passed.
package com.github.yoojia.fireeye;

import android.content.Context;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FireEye {

    public static class Result {
        public final boolean passed;

        Result(boolean passed) {
            this.passed = passed;
        }
    }

    private final List<TextView> fields = new ArrayList<TextView>();
    private final List<List<Object>> patterns = new ArrayList<List<Object>>();
    private MessageDisplay display = new MessageDisplay() {
        @Override
        public void dismiss(TextView field) {
            field.setError(null);
        }

        @Override
        public void show(TextView field, String message) {
            field.setError(message);
        }
    };

    public FireEye(Context context) {
    }

    public void setMessageDisplay(MessageDisplay display) {
        this.display = display;
    }

    public FireEye add(TextView field, StaticPattern... checks) {
        fields.add(field);
        patterns.add(Arrays.<Object>asList(checks));
        return this;
    }

    public FireEye add(TextView field, ValuePattern... checks) {
        fields.add(field);
        patterns.add(Arrays.<Object>asList(checks));
        return this;
    }

    public Result test() {
        for (int i = 0; i < fields.size(); i++) {
            TextView field = fields.get(i);
            String text = String.valueOf(field.getText());
            display.dismiss(field);
            for (Object check : patterns.get(i)) {
                String message = null;
                if (check instanceof StaticPattern && !((StaticPattern) check).test(text)) {
                    message = ((StaticPattern) check).message;
                } else if (check instanceof ValuePattern && !((ValuePattern) check).test(text)) {
                    message = ((ValuePattern) check).message();
                }
                if (message != null) {
                    display.show(field, message);
                    return new Result(false);
                }
            }
        }
        return new Result(true);
    }
}
