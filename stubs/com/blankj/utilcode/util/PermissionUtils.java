package com.blankj.utilcode.util;

/** Stand-in for utilcode PermissionUtils under its plain name: the same class as e.c.a.b.o. */
public class PermissionUtils extends e.c.a.b.o {

    public PermissionUtils(String... groups) {
        super(groups);
    }
}
