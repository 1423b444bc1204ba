/*
 * Data-binding id registry that declares only _all, the id 0 that stands for every bindable
 * property.
 */
package com.valvovo.merchant;

public class BR {
  public static final int _all = 0;
}
