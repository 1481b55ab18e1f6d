package com.Calvibex.parentApp;

/**
 * Holds the custom permission name as a constant field.
 */
public final class Manifest {
/* This class is never initialized */
public Manifest() {}
public static final class permission {
    /* This class is never initialized */
    public permission() {}
    public static final java.lang.String parentApp="getui.permission.GetuiService.com.Calvibex.parentApp";
}
}
