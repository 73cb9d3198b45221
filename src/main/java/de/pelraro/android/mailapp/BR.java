package de.pelraro.android.mailapp;

/** Ids of the data-binding variables (as the binding compiler numbers them). */
public class BR {
  public static final int _all = 0;

  public static final int vm = 1;
}
