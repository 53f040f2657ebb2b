/*
 * Data binding identifier table holding only _all, which is zero.
 */
package com.wt.zhang_yu_yun;

public class  BR {
  public static final int _all = 0;
}
