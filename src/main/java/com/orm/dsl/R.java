package com.orm.dsl;

public final class R {
    public static final class drawable {
        public static final int icon = 0x7f02008f;
    }
    public static final class id {
        public static final int sqllog = 0x7f0e0132;
    }
    public static final class layout {
        public static final int main = 0x7f030043;
    }
    public static final class string {
        public static final int app_name = 0x7f07004a;
        public static final int hello = 0x7f07005c;
    }
}
