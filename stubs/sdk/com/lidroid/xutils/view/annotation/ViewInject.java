/*
 * Stand-in for xUtils (a library no registry serves): marks an activity field to be set to the
 * view with id value() by ViewUtils.inject.
 */
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {

	/**
	 * xUtils' ViewInject also has parentId(), which is absent here.
	 */
	int value();
}
