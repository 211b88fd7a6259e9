/*
 * Stand-in for the Sugar ORM's annotation: no served version of that ORM has the API the app
 * is written against. Marks a field whose column is UNIQUE.
 */
package com.orm.dsl;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Unique {
}
