/*
 * Stand-in for xUtils 2's view injection (not served by any registry here): the id of the
 * AdapterView whose item clicks ViewUtils.inject(Activity) routes to the annotated method, which
 * takes (AdapterView<?>, View, int, long).
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnItemClick {
    int value();
}
