/*
 * Declares an empty public class with no fields or methods.
 */
package com.obvovan.diagnosis.gt;

public class DataBindingInfo {}
