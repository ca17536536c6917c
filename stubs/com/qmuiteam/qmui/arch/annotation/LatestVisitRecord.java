// Stand-in for QMUI's LatestVisitRecord annotation (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.arch.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks an activity or fragment whose visit QMUILatestVisit records. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LatestVisitRecord {
}
