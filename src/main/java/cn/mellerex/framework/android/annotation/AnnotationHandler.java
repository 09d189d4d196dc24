/*
 * Injects views into a target's @ViewItem fields by reflection and attaches the listeners each
 * annotation asks for. handleAnnotation climbs the class chain, resolves each id through the
 * target's own findViewById, stores the view, then attaches the target itself or a
 * MethodClickListener that calls a named method. It must run after the target's views exist, e.g.
 * after setContentView, or every field is logged as not found.
 */
package cn.mellerex.framework.android.annotation;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Fills the @ViewItem fields of a target from its own findViewById and wires their listeners.
 */
public class AnnotationHandler {

	private static final String TAG = "AnnotationHandler";

	/**
	 * Anything that can find its views. The method is generic so that Activity and View, whose
	 * findViewById is generic, implement it as they are.
	 */
	public interface AnnotationHandleable {
		<T extends View> T findViewById(int id);
	}

	/**
	 * Walks the target's class and its superclasses up to the first android class. A field whose
	 * view is not found is logged and skipped, and gets no listener.
	 */
	public static void handleAnnotation(AnnotationHandleable target) {
		// Stopping at the first android.* class skips the platform's own fields; a chain with none
		// stops after Object.
		for (Class<?> clazz = target.getClass(); clazz != null && !clazz.getName().startsWith("android."); clazz = clazz.getSuperclass()) {
			for (Field field : clazz.getDeclaredFields()) {
				ViewItem viewItem = field.getAnnotation(ViewItem.class);
				if (viewItem == null) {
					continue;
				}
				View view = target.findViewById(viewItem.id());
				if (view == null) {
					Log.w(TAG, clazz.getSimpleName() + "." + field.getName() + " not found");
					continue;
				}
				try {
					field.setAccessible(true);
					// A failed set is only logged, and the listeners below are still attached to
					// the view.
					field.set(target, view);
				} catch (IllegalAccessException e) {
					Log.e(TAG, e.getMessage(), e);
				}
				// setOnClickListener is called only for clickable views, since an AdapterView
				// throws on it.
				if (viewItem.clickable()) {
					// An empty clickMethod needs a target that implements View.OnClickListener, or
					// the cast throws ClassCastException.
					if (viewItem.clickMethod().length() == 0) {
						view.setOnClickListener((View.OnClickListener) target);
					} else {
						// The method is searched from the target's runtime class, not the class
						// declaring the field, so a subclass may supply it; a missing method fails
						// now, while binding, not at click time.
						view.setOnClickListener(new MethodClickListener(target, findClickMethod(target.getClass(), viewItem.clickMethod())));
					}
				}
				if (viewItem.itemClickable()) {
					((AdapterView<?>) view).setOnItemClickListener((AdapterView.OnItemClickListener) target);
				}
				if (viewItem.checkChangeable()) {
					((CompoundButton) view).setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) target);
				}
			}
		}
	}

	/**
	 * The method may be private and overloaded, so it is looked up by name and a single View
	 * parameter among the declared methods of the class and its superclasses.
	 */
	private static Method findClickMethod(Class<?> clazz, String name) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				Method method = c.getDeclaredMethod(name, View.class);
				method.setAccessible(true);
				return method;
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		throw new IllegalArgumentException(clazz.getName() + " has no method " + name + "(View)");
	}

	private static class MethodClickListener implements View.OnClickListener {

		private final Object target;

		private final Method method;

		MethodClickListener(Object target, Method method) {
			this.target = target;
			this.method = method;
		}

		@Override
		public void onClick(View v) {
			try {
				// Any failure, including an exception thrown inside the called method, comes back
				// wrapped in a RuntimeException.
				method.invoke(target, v);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
}
