// Stand-in for the Android-Autowire library's @AndroidLayout annotation (no registry serves it).
package com.cardinalsolutions.android.arch.autowire;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the layout resource an Activity or Fragment class is shown with.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AndroidLayout {
    int value();
}
