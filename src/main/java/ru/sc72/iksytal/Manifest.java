/*
 * Holds one permission name string as a nested constant, C2D_MESSAGE.
 */
package ru.sc72.iksytal;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.ksytal.permission.C2D_MESSAGE";
  }
}
