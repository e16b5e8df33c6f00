/*
 * Assigns each bindable property name a fixed integer id from 0 to 19, with _all at 0.
 * convertBrIdToString in DataBinderMapperImpl maps exactly these numbers back to the same names,
 * so the two must stay in step when a property is added or renamed.
 */
package com.obvovan.diagnosis.gt;

public class BR {
  public static final int _all = 0;

  public static final int allContentDownload = 1;

  public static final int click = 2;

  public static final int downloadCompleted = 3;

  public static final int downloadEnabled = 4;

  public static final int downloading = 5;

  public static final int functionSelect = 6;

  public static final int logged = 7;

  public static final int passwordClickable = 8;

  public static final int pinUnlock = 9;

  public static final int preDownload = 10;

  public static final int progress = 11;

  public static final int progressLeftValue = 12;

  public static final int recommendContentsCanDownload = 13;

  public static final int selectDevice = 14;

  public static final int title = 15;

  public static final int typePIN = 16;

  public static final int userLogin = 17;

  public static final int userName = 18;

  public static final int verificationClickable = 19;
}
