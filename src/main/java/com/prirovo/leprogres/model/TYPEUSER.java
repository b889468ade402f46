/*
 * Lists the three user kinds: kid, parent and teacher.
 */
package com.prirovo.leprogres.model;

public enum TYPEUSER {
    KID, PARENT, TEACHER;
}
