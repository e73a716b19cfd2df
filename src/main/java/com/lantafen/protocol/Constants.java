/*
 * Holds one integer version code constant.
 */
package com.lantafen.protocol;

public final class Constants {
   public static final int VERSION_CODE = 1;
}
