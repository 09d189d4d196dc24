/*
 * Annotation kept at runtime for AnnotationHandler; each flag picks which listener the handler
 * attaches to the found view.
 */
package cn.mellerex.framework.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a view field that AnnotationHandler fills from findViewById(id) and wires to its target.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewItem {

	/**
	 * Resolved once per handleAnnotation call; an id with no view leaves the field unset instead
	 * of failing.
	 */
	int id();

	/**
	 * With no clickMethod the target itself is the View.OnClickListener.
	 */
	boolean clickable() default false;

	/**
	 * Name of a method of the target taking one View, called on click instead of onClick.
	 */
	String clickMethod() default "";

	/**
	 * The target is the AdapterView.OnItemClickListener.
	 */
	boolean itemClickable() default false;

	/**
	 * The target is the CompoundButton.OnCheckedChangeListener.
	 */
	boolean checkChangeable() default false;
}
