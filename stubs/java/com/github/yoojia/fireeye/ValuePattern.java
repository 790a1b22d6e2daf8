// Stand-in for FireEye 2.x's com.github.yoojia.fireeye.ValuePattern (the library is not
// available here): the checks the app registers, those with a bound taking it from setValue.
// setValue returns a copy holding the bound, so the shared constants never change.
package com.github.yoojia.fireeye;

public final class ValuePattern {
    /** text not empty */
    public static final ValuePattern Required = new ValuePattern(0, 0);
    /** length at least the value */
    public static final ValuePattern MinLength = new ValuePattern(1, 0);
    /** length at most the value */
    public static final ValuePattern MaxLength = new ValuePattern(2, Long.MAX_VALUE);

    private final int kind;
    private final long value;

    private ValuePattern(int kind, long value) {
        this.kind = kind;
        this.value = value;
    }

    public ValuePattern setValue(long value) {
        return new ValuePattern(kind, value);
    }

    boolean test(String text) {
        switch (kind) {
            case 1:
                return text.length() >= value;
            case 2:
                return text.length() <= value;
            default:
                return text.length() > 0;
        }
    }

    String message() {
        switch (kind) {
            case 1:
                return "长度不能少于" + value + "个字符";
            case 2:
                return "长度不能超过" + value + "个字符";
            default:
                return "此项为必填项";
        }
    }
}
