/*
 * Contract for turning an input of type T and a data-type label into a ResultParameter.
 */
package com.obvovan.diagnosis.gt.dev.dbclient;

public interface ConnectionUtilInterface<T> {

    ResultParameter outputResult(T value, String dataType);

}
