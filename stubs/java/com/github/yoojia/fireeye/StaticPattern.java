// Stand-in for FireEye 2.x's com.github.yoojia.fireeye.StaticPattern (the library is not
// available here): the value-less checks the app registers.
package com.github.yoojia.fireeye;

public enum StaticPattern {
    /** text not empty */
    Required("此项为必填项"),
    /** text not empty after trimming */
    NotBlank("不能只输入空白字符");

    final String message;

    StaticPattern(String message) {
        this.message = message;
    }

    boolean test(String text) {
        return this == Required ? text.length() > 0 : text.trim().length() > 0;
    }
}
